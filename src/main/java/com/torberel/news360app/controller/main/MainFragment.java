/*
 * Builds a TV browse screen with one account row and one row of headline cards per profile theme,
 * plus an extra video row before each Home theme. Each theme row is backed by a
 * HeadlinesDataHolder, kept in themeStoriesMap in theme order with its own adapter. Empty holders
 * are queued and loaded one at a time, and a row enters rowsAdapter only once its holder has
 * headlines, at a position counted from the rows already shown. Selecting a card changes the
 * activity background and restarts a two-second timer that reports fully visible cards as
 * impressions. Saved state keeps the loaded holders and the selected row and cell, and the next
 * loadHeadlines call replays them.
 */
package com.torberel.news360app.controller.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.ApplicationManager;
import com.torberel.news360app.R;
import com.torberel.news360app.managers.BusinessApp;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.command.binary.UserPicCommand;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.base.BaseHandler;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.stories.ClustersDataHolder;
import com.torberel.news360app.model.deprecated.model.videos.VideoClustersDataHolder;
import com.torberel.news360app.model.deprecated.model.videos.VideoPoster;
import com.torberel.news360app.model.entity.User;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Home;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as the listener for card image loads and, outside of state restore, for every data holder
 * it registers.
 */
public class MainFragment extends BrowseFragment
        implements ImagePresenter.Listener, HeadlinesDataHolder.HeadlinesDataHolderListener {

    private static final String TAG = "MainFragment";

    private static final String SIGN_IN_ELEMENT = "SIGN_IN_ELEMENT";
    private static final String SIGN_OUT_ELEMENT = "SIGN_OUT_ELEMENT";

    /**
     * One Rect shared by every impressions pass, reused to avoid allocating a rect per visible
     * card.
     */
    private static final Rect sRect = new Rect();

    protected static final String GRID_RESTORE_INFO_KEY = "GRID_RESTORE_INFO_KEY";
    protected static final String GRID_SELECTED_ROW_KEY = "GRID_SELECTED_ROW_KEY";
    protected static final String GRID_SELECTED_CELL_KEY = "GRID_SELECTED_CELL_KEY";

    /**
     * Maximum number of headline cards in a row. A longer list is cut to this size and followed by
     * a MoreCard.
     */
    protected static final int ROW_SIZE = 12;

    private final class ItemViewClickedListener implements OnItemViewClickedListener {

        @Override
        public void onItemClicked(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row
        ) {
            // Every row on this screen is a ListRow, so the cast holds, and the row's adapter is
            // what maps back to its data holder.
            ListRow listRow = (ListRow) row;
            ObjectAdapter adapter = listRow.getAdapter();

            MainActivity mainActivity = getMainActivity();

            if (item instanceof Headline) {
                if (mainActivity != null) {
                    Headline headline = (Headline) item;
                    // The activity gets a copy of the row's whole headline list, not only the
                    // cards shown, so it can page through stories beyond the first 12.
                    ArrayList<Headline> headlines = new ArrayList<Headline>(getHeadlinesDataHolder(adapter).getHeadlines());
                    if (headline.getVideo() != null) {
                        mainActivity.showVideoMain(headline, headlines);
                    } else {
                        mainActivity.showSummaryMain(headline, headlines);
                    }
                }

            } else if (item instanceof String) {
                // String items only come from the account row, whose single element is
                // SIGN_IN_ELEMENT or SIGN_OUT_ELEMENT.
                handleRowButtonClick((String) item);

            } else if (item instanceof MoreCard) {
                MoreCard card = (MoreCard) item;
                if (mainActivity != null) {
                    // The More card opens the full grid for the data holder of the row it sits in.
                    mainActivity.showHeadlinesGrid(getHeadlinesDataHolder(adapter));
                }
            }
        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item != null) {

                // Remembered so the impressions pass, saved state and the delayed cell selection
                // all act on the row the user is on now.
                currentRowViewHolder = (ListRowPresenter.ViewHolder) rowViewHolder;

                ListRow listRow = (ListRow) row;
                ArrayObjectAdapter adapter = (ArrayObjectAdapter)listRow.getAdapter();

                MainActivity mainActivity = getMainActivity();
                if (mainActivity != null) {
                    NewsImage backgroundImage = getBackgroundImage(item);
                    mainActivity.updateBackground(backgroundImage);
                }

                // Any selection change postpones the impressions report, so cards are only
                // reported after the focus rests for two seconds.
                restartImpressionsTracking();

                boolean isGridVisible = getMainActivity().isGridVisible();

                // A different row index means a move between categories, and the same index means
                // a move along the row. For example, going from row 1 to row 2 sends
                // categoriesSwipe, then moving right in row 2 sends gridSwipe with that row's
                // header name.
                int selectedIndex = rowsAdapter.indexOf(row);
                if (selectedIndex != lastSelectedRowIndex) {

                    // The first selection after a reset has lastSelectedRowIndex at -1, so it only
                    // records the index and sends no categoriesSwipe.
                    if (lastSelectedRowIndex >= 0 && isGridVisible) {
                        N360StatisticsDispatcher.getProxy(getActivity()).categoriesSwipe();
                    }
                    lastSelectedRowIndex = selectedIndex;
                } else {
                    if (isGridVisible) {
                        N360StatisticsDispatcher.getProxy(getActivity()).gridSwipe(listRow.getHeaderItem().getName());
                    }
                }

            }
        }
    }

    /**
     * Stops impression counting while the header list slides in and resumes it once the headers
     * are gone again and the cards have focus.
     */
    private final class BrowseTransitionListener extends BrowseFragment.BrowseTransitionListener {
        @Override
        public void onHeadersTransitionStart(boolean withHeaders) {
            if (withHeaders) {
                stopImpressionsTracking();
            }
        }

        @Override
        public void onHeadersTransitionStop(boolean withHeaders) {
            if (!withHeaders) {
                restartImpressionsTracking();
            }
        }
    }

    /**
     * How many account rows sit before the theme rows (1 when signed out) and after them (1 when
     * signed in). Row index math uses these to skip that row.
     */
    private int topIndexInset;
    private int bottomIndexInset;

    private Loader imageLoader;

    private ArrayObjectAdapter rowsAdapter;
    /**
     * Insertion order follows the profile's theme order, and getAdapterMapIndex uses that order to
     * place each row. An adapter stays empty here until its holder loads headlines.
     */
    private final LinkedHashMap<HeadlinesDataHolder, ArrayObjectAdapter> themeStoriesMap = new LinkedHashMap<>();
    /**
     * Holders that still have no headlines, waiting to be loaded one after another by
     * loadNextQueuedHeadlines.
     */
    private final List<HeadlinesDataHolder> dataHolderQueue = new ArrayList<>();

    /**
     * Index in rowsAdapter of the last selected row, or -1 before any selection since the last
     * loadHeadlines.
     */
    private int lastSelectedRowIndex = -1;

    private ListRowPresenter.ViewHolder currentRowViewHolder;

    private BaseHandler loader;
    private PresenterSelector cardPresenter;

    /**
     * Work deferred until the fragment is shown: the position to select after a restore while
     * hidden.
     */
    private Runnable onShownRunnable;
    /**
     * Set by onViewStateRestored and used once by the next loadThemeRows() to rebuild rows from
     * saved holders.
     */
    private Runnable restoreStateRunnable;

    /**
     * Reports the headlines of cards in the current row that are fully on screen. Only the first
     * ROW_SIZE layout positions count, so the More card at position 12 is never reported, and each
     * counted position maps directly to the same index in the holder's list because fillAdapter
     * adds headlines in order.
     */
    protected Runnable impressionsRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentRowViewHolder == null || currentRowViewHolder.getRow() == null) {
                return;
            }

            List<Headline> pageHeadlines = new ArrayList<Headline>();

            HorizontalGridView gridView = currentRowViewHolder.getGridView();
            HeadlinesDataHolder dataHolder = getHeadlinesDataHolder(((ListRow)currentRowViewHolder.getRow()).getAdapter());
            if (dataHolder != null) {
                List<Headline> headlines = new ArrayList<Headline>(dataHolder.getHeadlines());

                for (int i = 0; i < gridView.getChildCount(); i++) {
                    View v = gridView.getChildAt(i);
                    v.getGlobalVisibleRect(sRect);
                    // skip views that are only partly visible
                    if (v.getWidth() > sRect.width() || v.getHeight() > sRect.height()) {
                        continue;
                    }

                    int childPosition = gridView.getChildLayoutPosition(v);
                    if (childPosition < ROW_SIZE) {
                        pageHeadlines.add(headlines.get(childPosition));
                    }
                }
            }

            if (!pageHeadlines.isEmpty()) {
                ApplicationManager.getInstance().sendImpressions(pageHeadlines);
            }
        }
    };

    public ArrayObjectAdapter getRowsAdapter() {
        return rowsAdapter;
    }

    public BaseHandler getLoader() {
        return loader;
    }

    public Loader getImageLoader() {
        return imageLoader;
    }

    public ListRowPresenter.ViewHolder getCurrentRowViewHolder() {
        return currentRowViewHolder;
    }

    public LinkedHashMap<HeadlinesDataHolder, ArrayObjectAdapter> getThemeStoriesMap() {
        return themeStoriesMap;
    }

    /**
     * Null once the fragment is detached, which is why most callers check the result before use.
     */
    private MainActivity getMainActivity() {
        return (MainActivity)getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onActivityCreated(savedInstanceState);

        // The handler is made here, after the activity exists, because it is built from it.
        // onDestroy shuts it down.
        loader = new BaseHandler(getActivity()) {
        };
        imageLoader = new Loader();

        setupUIElements();
        setupEventListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (loader != null) {
            loader.shutdown();
            loader = null;
        }

        if (imageLoader != null) {
            imageLoader.destroy();
            imageLoader = null;
        }

        // Shuts down all holders and empties both the map and the load queue.
        shutdownAllDataHolders();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only holders that already have headlines are saved, so a restore rebuilds just the rows
        // that had loaded.
        ArrayList<HeadlineListRestoreInfo> gridRestoreInfo = createRestoreInfo(getThemeStoriesMap()
                .keySet());

        outState.putParcelableArrayList(GRID_RESTORE_INFO_KEY, gridRestoreInfo);
        outState.putInt(GRID_SELECTED_ROW_KEY, getCurrentSelectedRow());
        outState.putInt(GRID_SELECTED_CELL_KEY, getCurrentSelectedCell());
    }

    /**
     * The row position, or 0 when no row is current.
     */
    protected int getCurrentSelectedRow() {
        int selectedRow = 0;

        ListRowPresenter.ViewHolder rowViewHolder = getCurrentRowViewHolder();
        if (rowViewHolder != null) {
            int rowIndex = rowsAdapter.indexOf(rowViewHolder.getRow());
            if (rowIndex >= 0) {
                selectedRow = rowIndex;
            }
        }

        return selectedRow;
    }

    /**
     * Position of the focused card in the current row, or 0 when no row or grid view exists.
     */
    protected int getCurrentSelectedCell() {
        int selectedCell = 0;

        ListRowPresenter.ViewHolder rowViewHolder = getCurrentRowViewHolder();
        if (rowViewHolder != null) {
            HorizontalGridView gridView = rowViewHolder.getGridView();
            if (gridView != null) {
                selectedCell = gridView.getSelectedPosition();
            }
        }

        return selectedCell;
    }

    protected ArrayList<HeadlineListRestoreInfo> createRestoreInfo(
            Collection<HeadlinesDataHolder> dataHolders
    ) {
        ArrayList<HeadlineListRestoreInfo> gridRestoreInfo = new ArrayList<>();

        for (HeadlinesDataHolder dataHolder : dataHolders) {
            if (dataHolder.getHeadlines().size() > 0) {
                // Each entry pairs a restore copy of the holder with the cache ids that
                // restoreHeadlines later reloads from.
                List<String> cacheIdList = dataHolder.getCacheRestoreList(getActivity());
                HeadlineListRestoreInfo restoreInfo = new HeadlineListRestoreInfo(
                        dataHolder.createRestoreCopy(),
                        cacheIdList
                );

                gridRestoreInfo.add(restoreInfo);
            }
        }

        return gridRestoreInfo;
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The restore does not run here. It is kept in restoreStateRunnable until loadHeadlines
        // rebuilds the rows, since the rows adapter does not exist yet.
        if (savedInstanceState != null) {
            final ArrayList<HeadlineListRestoreInfo> gridRestoreInfo = savedInstanceState
                    .getParcelableArrayList(GRID_RESTORE_INFO_KEY);
            final int selectedRow = savedInstanceState.getInt(GRID_SELECTED_ROW_KEY);
            final int selectedCell = savedInstanceState.getInt(GRID_SELECTED_CELL_KEY);

            restoreStateRunnable = new Runnable() {
                @Override
                public void run() {
                    restoreMainGridState(gridRestoreInfo, selectedRow, selectedCell);
                }
            };
        }
    }

    private void restoreMainGridState(
            final ArrayList<HeadlineListRestoreInfo> gridRestoreInfo,
            final int selectedRow,
            final int selectedCell
    ) {
        // Nothing was saved, so it goes straight to the success path, which with an empty list
        // builds fresh rows for every theme.
        if (gridRestoreInfo.isEmpty()) {
            onRestoreMainGridSucceeded(gridRestoreInfo, selectedRow, selectedCell);
            return;
        }

        // Counts holders still loading. A success decrements it and the one that reaches 0 reports
        // success. An error sets it to -1, so failure is reported at most once and later successes
        // drive it to -2, -3 and so on, never 0. An error after every holder has already succeeded
        // sees 0 and does nothing.
        AtomicInteger restoreCount = new AtomicInteger(gridRestoreInfo.size());
        final AtomicInteger restoreCountSucceeded = restoreCount;

        HeadlinesDataHolder.HeadlinesDataHolderListener restoreListener
                = new HeadlinesDataHolder.HeadlinesDataHolderListener() {
            @Override
            public void headlinesLoaded(HeadlinesDataHolder dataHolder, Exception error) {
                if (error != null) {
                    if (restoreCountSucceeded.getAndSet(-1) > 0) {
                        onRestoreMainGridFailed(gridRestoreInfo);
                    }
                } else {
                    int remainingCount = restoreCountSucceeded.decrementAndGet();
                    if (remainingCount == 0) {
                        onRestoreMainGridSucceeded(gridRestoreInfo, selectedRow, selectedCell);
                    }
                }
            }

            @Override
            public void headlineAdded(HeadlinesDataHolder dataHolder, int index) {
            }

            @Override
            public void headlineRemoved(HeadlinesDataHolder dataHolder, int index) {
            }
        };

        for (final HeadlineListRestoreInfo info : gridRestoreInfo) {
            final List<String> cacheIdList = info.getCacheIdList();
            final HeadlinesDataHolder dataHolder = info.getDataHolder();

            // This temporary listener is replaced by the fragment itself when addDataHolder
            // registers the holder after a successful restore.
            dataHolder.setListener(restoreListener);
            dataHolder.restoreHeadlines(cacheIdList);
        }
    }

    private void onRestoreMainGridSucceeded(
            final ArrayList<HeadlineListRestoreInfo> gridRestoreInfo,
            final int selectedRow,
            final int selectedCell
    ) {
        List<HeadlinesDataHolder> restoredDataHolders = new ArrayList<HeadlinesDataHolder>();

        for (HeadlineListRestoreInfo info : gridRestoreInfo) {
            restoredDataHolders.add(info.getDataHolder());
        }

        // Rows are rebuilt from the restored holders before the position is applied, so the saved
        // row index points at rows that exist again.
        loadThemeRows(restoredDataHolders);
        updateRestoredPosition(selectedRow, selectedCell);
    }

    private void updateRestoredPosition(final int selectedRow, final int selectedCell) {
        // A hidden fragment keeps the selection in onShownRunnable, and onHiddenChanged applies it
        // when the fragment is shown.
        if (isHidden()) {
            onShownRunnable = new Runnable() {
                @Override
                public void run() {
                    updateSelectedPosition(selectedRow, selectedCell);
                }
            };
        } else {
            updateSelectedPosition(selectedRow, selectedCell);
        }
    }

    private void onRestoreMainGridFailed(
            final ArrayList<HeadlineListRestoreInfo> gridRestoreInfo
    ) {
        for (final HeadlineListRestoreInfo info : gridRestoreInfo) {
            // All restored holders are shut down, including those that loaded, and every theme
            // then gets a fresh holder.
            info.getDataHolder().shutdown();
        }

        loadThemeRows(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // On show, impression counting starts again and any deferred selection runs. On hide, it
        // stops.
        if (!hidden) {
            restartImpressionsTracking();
            onShown();

        } else {
            stopImpressionsTracking();
        }

    }

    private void onShown() {
        if (onShownRunnable != null) {
            onShownRunnable.run();
            // Cleared after running, so a deferred selection is applied at most once.
            onShownRunnable = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A fragment that starts hidden waits for onHiddenChanged before tracking impressions.
        if (!isHidden()) {
            restartImpressionsTracking();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        stopImpressionsTracking();
    }

    /**
     * The headline is looked up by id in the data holder of the currently selected row, and the
     * index found is then applied to the given row. Nothing happens when no row is current or the
     * id is absent.
     */
    public void selectHeadline(final int row, Headline headline) {
        if (currentRowViewHolder != null) {
            HeadlinesDataHolder dataHolder = getHeadlinesDataHolder(((ListRow)currentRowViewHolder.getRow()).getAdapter());
            ArrayList<Headline> headlines = new ArrayList<Headline>(dataHolder.getHeadlines());
            final int index = getHeadlineIndex(headline, headlines);
            if (index != -1) {
                updateSelectedPosition(row, index);
            }
        }
    }

    /**
     * Returns the index of the first headline with the same id, or -1 when there is none.
     */
    private int getHeadlineIndex(Headline headline, ArrayList<Headline> headlines) {
        int index = -1;
        for (int i = 0; i < headlines.size(); i++) {
            if (headlines.get(i).getId()==headline.getId()) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Moves to the row at once, without animation, then sets the cell 200 ms later on whichever
     * row view holder is current by then. A negative position only selects the row.
     */
    public void updateSelectedPosition(final int row, final int position) {
        setSelectedPosition(row, false);
        ThreadManager.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ListRowPresenter.ViewHolder currentRowViewHolder = getCurrentRowViewHolder();
                if (currentRowViewHolder != null && position >= 0) {
                    currentRowViewHolder.getGridView().setSelectedPosition(position);
                }
            }
        }, 200);
    }

    public ProfileHolder getProfileHolder() {
        return BusinessApp.getProfileHolder(getActivity());
    }

    public Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    /**
     * Rebuilds the whole screen. Old holders are shut down before new ones are made, and the
     * account row is added first so the insets are set before any theme row is placed. The adapter
     * is handed to the browse fragment last.
     */
    public void loadHeadlines() {
        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        cardPresenter = getHeadlinePresenter();

        topIndexInset = 0;
        bottomIndexInset = 0;
        currentRowViewHolder = null;

        lastSelectedRowIndex = -1;

        shutdownAllDataHolders();

        addAuthorizationRow();
        loadThemeRows();

        setAdapter(rowsAdapter);
    }

    private PresenterSelector getHeadlinePresenter() {
        final GridCardPresenter headlinePresenter = new GridCardPresenter(getActivity());
        headlinePresenter.setListener(this);

        final MorePresenter morePresenter = new MorePresenter(getActivity());
        morePresenter.setListener(this);

        // Headlines get card views and MoreCard items get the More view. Any other item gets a
        // null presenter.
        return new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object item) {
                Presenter resultPresenter = null;
                if (item instanceof Headline) {
                    resultPresenter = headlinePresenter;
                } else if (item instanceof MoreCard) {
                    resultPresenter = morePresenter;
                }
                return resultPresenter;
            }
        };
    }

    /**
     * The row is always added first, at index 0. When signed out it counts as the top inset and
     * stays first. When signed in it counts as the bottom inset, and because every theme row is
     * inserted before it, it ends up last.
     */
    private void addAuthorizationRow() {
        Presenter mGridPresenter = new AuthorizationPresenter();
        ArrayObjectAdapter gridRowAdapter = new ArrayObjectAdapter(mGridPresenter);
        HeaderItem gridHeader;

        if (SettingsManager.getInstance(getActivity()).isUserSignedIn()) {
            bottomIndexInset++;

            gridHeader = new HeaderItem(rowsAdapter.size(), getString(R.string.grid_group_title_sign_out));
            gridRowAdapter.add(SIGN_OUT_ELEMENT);

        } else {
            topIndexInset++;

            gridHeader = new HeaderItem(rowsAdapter.size(), getString(R.string.grid_group_title_sign_in));
            gridRowAdapter.add(SIGN_IN_ELEMENT);
        }

        rowsAdapter.add(new ListRow(gridHeader, gridRowAdapter));
    }

    /**
     * Returns the header name of the last selected row, or null when no row has been selected
     * since the last reset.
     */
    public String getCurrentRowName() {
        String result = null;
        if (lastSelectedRowIndex >= 0) {
            ListRow row = (ListRow) rowsAdapter.get(lastSelectedRowIndex);
            result = row.getHeaderItem().getName();
        }

        return result;
    }

    /**
     * A pending restore is taken and cleared before it runs, so it is used by only one
     * loadHeadlines call. Later calls build fresh rows.
     */
    private void loadThemeRows() {
        if (restoreStateRunnable != null) {
            Runnable restoreRunnable = restoreStateRunnable;
            restoreStateRunnable = null;
            restoreRunnable.run();
        } else {
            loadThemeRows(null);
        }
    }

    /**
     * Restored holders are used only when their themes are in profile order. Then every theme is
     * added from index 0, reusing a matching restored holder where one exists, and rows with
     * headlines are shown at once. startIndex then equals the theme count, so the second
     * addThemeRows adds nothing. Otherwise startIndex stays 0 and every theme gets a new holder.
     */
    private void loadThemeRows(final List<HeadlinesDataHolder> restoredDataHolders) {
        int startIndex = 0;

        if (restoredDataHolders != null) {
            if (isRestoredDataHoldersValid(restoredDataHolders)) {
                addThemeRows(startIndex, restoredDataHolders);
                for (HeadlinesDataHolder dataHolder: restoredDataHolders) {
                    // The map check skips restored holders that matched no current theme, since
                    // they have no adapter in the map.
                    if (themeStoriesMap.containsKey(dataHolder)) {
                        updateHeadlineGridRow(dataHolder, null);
                    }
                }
                startIndex = getProfileHolder().getAllThemesCount();
            }
        }

        addThemeRows(startIndex);
        // Only the first queued holder is started here. Each first-page load then starts the next
        // one from headlinesLoaded.
        loadNextQueuedHeadlines();

        updateRecommendations();
    }

    private void addThemeRows(int startIndex) {
        addThemeRows(startIndex, null);
    }

    /**
     * Matches a restored holder by its theme's index in the profile and by whether it is the video
     * holder, since a Home theme has two holders with the same index. Returns null when nothing
     * matches or the list is null.
     */
    private HeadlinesDataHolder findRestoredDataHolder(List<HeadlinesDataHolder> restoredDataHolders, int themeIndex, boolean video) {
        if (restoredDataHolders != null) {
            for (HeadlinesDataHolder dataHolder : restoredDataHolders) {
                ClustersDataHolder clustersDataHolder = (ClustersDataHolder)dataHolder;
                if (getProfileHolder().getProfileThemeIndex(clustersDataHolder.getTheme()) == themeIndex
                        && (dataHolder instanceof VideoClustersDataHolder) == video) {
                    return dataHolder;
                }
            }
        }
        return null;
    }

    private void addThemeRows(int startIndex, List<HeadlinesDataHolder> restoredDataHolders) {
        ProfileHolder profileHolder = getProfileHolder();
        int count = profileHolder.getAllThemesCount();

        for (int i = startIndex; i < count; i++) {
            Theme theme = profileHolder.getProfileTheme(i);
            HeadlinesDataHolder dataHolder;

            // A Home theme also gets a video holder, added before its stories holder, so the video
            // row appears above that theme's stories.
            if (theme instanceof Home) {
                dataHolder = findRestoredDataHolder(restoredDataHolders, i, true);
                if (dataHolder == null) {
                    dataHolder = createVideosDataHolder(theme);
                }
                addDataHolder(dataHolder);
            }

            dataHolder = findRestoredDataHolder(restoredDataHolders, i, false);
            if (dataHolder == null) {
                dataHolder = createStoriesDataHolder(theme);
            }
            addDataHolder(dataHolder);
        }
    }

    private void updateRecommendations() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            mainActivity.updateRecommendations();
        }
    }

    /**
     * Valid when the theme indices never go down. For example, 0, 0, 1, 3 passes (a Home theme's
     * video and stories holders share index 0), while 0, 2, 1 fails at the 1.
     */
    private boolean isRestoredDataHoldersValid(List<HeadlinesDataHolder> restoredDataHolders) {
        boolean result = true;

        ProfileHolder profileHolder = getProfileHolder();

        int lastThemeIndex = 0;
        for (HeadlinesDataHolder dataHolder: restoredDataHolders) {
            ClustersDataHolder clustersDataHolder = (ClustersDataHolder)dataHolder;
            int themeIndex = profileHolder.getProfileThemeIndex(clustersDataHolder.getTheme());
            if (themeIndex < lastThemeIndex) {
                result = false;
                break;
            }

            lastThemeIndex = themeIndex;
        }

        return result;
    }

    private void addDataHolder(HeadlinesDataHolder dataHolder) {
        final ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);

        // The row adapter starts empty and its row is not shown until insertAdapter runs after the
        // holder reports headlines.
        themeStoriesMap.put(dataHolder, listRowAdapter);

        // Restored holders that already have headlines skip the queue and are not reloaded.
        if (dataHolder.getHeadlines().size() == 0) {
            dataHolderQueue.add(dataHolder);
        }

        dataHolder.setListener(this);
    }

    private void loadNextQueuedHeadlines() {
        final int queueSize = dataHolderQueue.size();
        if (queueSize > 0) {
            final HeadlinesDataHolder dataHolder = dataHolderQueue.remove(0);
            // The queue is first in, first out, so themes load in the order they were added.
            dataHolder.reloadHeadlines(false);
        }
    }

    private void shutdownAllDataHolders() {
        for (final HeadlinesDataHolder dataHolder : themeStoriesMap.keySet()) {
            dataHolder.shutdown();
        }
        themeStoriesMap.clear();

        clearDataHolderQueue();
    }

    protected void clearDataHolderQueue() {
        dataHolderQueue.clear();
    }

    private HeadlinesDataHolder createStoriesDataHolder(Theme theme) {
        return new ClustersDataHolder(theme);
    }

    private HeadlinesDataHolder createVideosDataHolder(Theme theme) {
        return new VideoClustersDataHolder(theme);
    }

    /**
     * Finds the holder by identity of its row adapter. The account row's adapter is not in the
     * map, so it yields null.
     */
    private HeadlinesDataHolder getHeadlinesDataHolder(ObjectAdapter adapter) {
        HeadlinesDataHolder result = null;
        for (Map.Entry<HeadlinesDataHolder, ArrayObjectAdapter> entry : themeStoriesMap.entrySet()) {
            if (entry.getValue() == adapter) {
                result = entry.getKey();
                break;
            }
        }

        return result;
    }

    /**
     * When every holder has come back empty or failed, an error is shown whose retry action shows
     * progress and rebuilds the screen through loadHeadlines.
     */
    private void checkEmptyResult() {
        if (isEmptyResult()) {
            getMainActivity().showError(new Exception(), new Runnable() {
                @Override
                public void run() {
                    getMainActivity().showProgress(0);
                    loadHeadlines();
                }
            });
        }
    }

    /**
     * True only when each holder either has an empty result or failed with no headlines. Any
     * holder with headlines, or still loading without error, makes it false. An empty map counts
     * as empty.
     */
    private boolean isEmptyResult() {
        boolean result = true;

        for (final HeadlinesDataHolder dataHolder : themeStoriesMap.keySet()) {
            boolean isEmptyResult = dataHolder.hasEmptyResult();
            boolean isError = dataHolder.getHeadlines().isEmpty() && dataHolder.isError();

            if (!isEmptyResult && !isError) {
                result = false;
                break;
            }
        }

        return result;
    }

    private void setupUIElements() {
        setSearchAffordanceColor(getResources().getColor(R.color.grid_headers_menu));
        setBrandColor(getResources().getColor(R.color.grid_headers_menu));

        final Drawable badge = getResources().getDrawable(R.drawable.grid_logo);
        setBadgeDrawable(badge);

        // Shows the header list of row names, so the header transition listener gets called.
        setHeadersState(MainFragment.HEADERS_ENABLED);
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());

        setBrowseTransitionListener(new BrowseTransitionListener());
    }

    // from HeadlinesDataHolderListener
    @Override
    public void headlinesLoaded(HeadlinesDataHolder dataHolder, Exception error) {
        // Only a first-page load starts the next queued holder, after a 300 ms pause. Later pages
        // of a holder do not move the queue.
        if (dataHolder.isFirstPage()) {
            ThreadManager.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadNextQueuedHeadlines();
                }
            }, 300);
        }
        updateHeadlineGridRow(dataHolder, error);
    }

    /**
     * The change in count between holder and row decides the path. For example, a holder with 20
     * headlines and an empty adapter gives 20, so the row is inserted and filled. If no new
     * headlines arrived, the screen is checked for an all-empty result instead.
     */
    private void updateHeadlineGridRow(HeadlinesDataHolder dataHolder, Exception error) {
        final ArrayObjectAdapter adapter = themeStoriesMap.get(dataHolder);
        final int loadedCount = dataHolder.getHeadlines().size() - adapter.size();
        if (loadedCount > 0) {
            insertAdapterIfNeeded(adapter, dataHolder);
            // Filling happens only while the row is empty, so pages loaded later add nothing to
            // the row. The More card leads to the full list.
            fillAdapterIfNeeded(dataHolder, adapter);

        } else {
            checkEmptyResult();
        }
    }

    private void fillAdapterIfNeeded(HeadlinesDataHolder dataHolder, ArrayObjectAdapter adapter) {
        if (adapter.size() == 0) {
            fillAdapter(adapter, dataHolder);
        }
    }

    private void fillAdapter(final ArrayObjectAdapter adapter, HeadlinesDataHolder dataHolder) {
        List<Headline> headlines = new ArrayList<Headline>(dataHolder.getHeadlines());

        // With 20 headlines, cards 0 to 11 are shown and a MoreCard holds headline 12, the 13th.
        // With exactly 12 there is no MoreCard.
        boolean showMore = headlines.size() > ROW_SIZE;
        Headline loadMoreHeadline = null;

        if (showMore) {
            loadMoreHeadline = headlines.get(ROW_SIZE);
            headlines = headlines.subList(0, ROW_SIZE);
        }

        adapter.addAll(adapter.size(), headlines);

        if (showMore) {
            adapter.add(new MoreCard(loadMoreHeadline));
        }
    }

    private void insertAdapterIfNeeded(final ArrayObjectAdapter adapter, HeadlinesDataHolder dataHolder) {
        if (!isAdapterInserted(adapter)) {
            insertAdapter(adapter, dataHolder);
        }
    }

    private void insertAdapter(final ArrayObjectAdapter adapter, HeadlinesDataHolder dataHolder) {
        // Rows are placed by theme order, not by the order in which loads finish.
        final int insertRowIndex = getAdapterInsertIndex(adapter);
        if (insertRowIndex != -1) {
            String headerName = getHeaderName(dataHolder);
            HeaderItem header = new HeaderItem(insertRowIndex, headerName);
            ListRow listRow = new ListRow(header, adapter);
            rowsAdapter.add(insertRowIndex, listRow);

            // Called only after a real insert, so progress is hidden once the first row appears.
            onAdapterInserted(insertRowIndex);
        }
    }

    private void onAdapterInserted(final int insertRowIndex) {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            // While a sign-out is in progress, the progress indicator stays up.
            if (!mainActivity.isSigningOut()) {
                mainActivity.hideProgress();
            }
            // When signed in, topIndexInset is 0, so a row inserted first on screen gets focus 200
            // ms later. When signed out, index 1 is the first theme row, but no focus move
            // happens.
            if (insertRowIndex == topIndexInset && SettingsManager.getInstance(mainActivity).isUserSignedIn()) {
                ThreadManager.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setSelectedPosition(insertRowIndex, true);
                    }
                }, 200);
            }
        }
    }

    /**
     * Video holders share one fixed title. Every other holder is treated as a ClustersDataHolder
     * and named after its theme.
     */
    protected String getHeaderName(HeadlinesDataHolder dataHolder) {
        final String headerName;
        if (dataHolder instanceof VideoClustersDataHolder) {
            headerName = getString(R.string.grid_group_title_video);
        } else {
            ClustersDataHolder clustersDataHolder = (ClustersDataHolder)dataHolder;
            Theme theme = clustersDataHolder.getTheme();
            headerName = theme.getName();
        }

        return headerName;
    }

    private boolean isAdapterInserted(final ArrayObjectAdapter rowAdapter) {
        boolean isInserted = false;

        // Only rows between the account-row insets are searched, so the account row is never
        // matched.
        for (int i = topIndexInset; i < rowsAdapter.size() - bottomIndexInset; i++) {

            ListRow visibleRow = (ListRow) rowsAdapter.get(i);
            ObjectAdapter visibleAdapter = visibleRow.getAdapter();
            if (visibleAdapter == rowAdapter) {
                isInserted = true;
                break;
            }
        }

        return isInserted;
    }

    /**
     * Takes the adapter's position in themeStoriesMap, subtracts the earlier adapters not yet on
     * screen, and adds the top inset. For example, signed out with map A, B, C, D where only A and
     * C are shown: D is at 3, B is skipped, so 3 - 1 + 1 = 4 - 1 = 3, which is right after C. B
     * would get 1 - 0 + 1 = 2, between A and C.
     */
    private int getAdapterInsertIndex(final ArrayObjectAdapter rowAdapter) {
        int insertRowIndex = getAdapterMapIndex(rowAdapter);
        if (insertRowIndex >= 0) {

            int skipCount = 0;

            List<ArrayObjectAdapter> values = new ArrayList<>(themeStoriesMap.values());

            for (int i = 0; i < insertRowIndex; i++) {
                ArrayObjectAdapter adapter = values.get(i);
                if (!isAdapterInserted(adapter)) {
                    skipCount++;
                }
            }

            insertRowIndex-= skipCount;
            insertRowIndex+= topIndexInset;

        } else {
            // An adapter not in the map goes after the last theme row, just before any bottom
            // account row.
            insertRowIndex = rowsAdapter.size() - bottomIndexInset;
        }

        return insertRowIndex;
    }

    /**
     * Returns the adapter's position in the map's insertion order, matched by identity, or -1.
     */
    private int getAdapterMapIndex(final ArrayObjectAdapter rowAdapter) {
        int result = -1;

        int index = 0;
        Collection<ArrayObjectAdapter> values = themeStoriesMap.values();
        for (ArrayObjectAdapter adapter : values) {
            if (rowAdapter == adapter) {
                result = index;
                break;
            }

            index++;
        }

        return result;
    }

    @Override
    public void headlineAdded(HeadlinesDataHolder dataHolder, int index) {

    }

    @Override
    public void headlineRemoved(HeadlinesDataHolder dataHolder, int index) {

    }

    // from ImagePresenter.Listener
    @Override
    public void loadNewsImage(NewsImage image) {
        // The same command object comes back in the callback, so it is cast back to NewsImage. The
        // load callback fires once and is then cleared, so a later completion on this image will
        // not call it again.
        loader.doLoad(image, new BaseDataHolder.CompletionBlock<AsyncServerCommand, Exception>() {
            @Override
            public void completed(AsyncServerCommand asyncServerCommand, Exception e) {
                NewsImage newsImage = (NewsImage) asyncServerCommand;

                if (newsImage.getOnLoadCallback() != null) {
                    newsImage.getOnLoadCallback().onNewsImageLoaded(newsImage);
                    newsImage.setOnLoadCallback(null);
                }

                newsImage.clearImageIfMixedSoftReferenceImage();
            }
        });
    }

    @Override
    public void loadVideoPoster(VideoPoster poster) {
        // Follows the same steps as loadNewsImage for video posters: cast back, fire the callback
        // once, clear it, then release the image as the poster allows.
        loader.doLoad(poster, new BaseDataHolder.CompletionBlock<AsyncServerCommand, Exception>() {
            @Override
            public void completed(AsyncServerCommand asyncServerCommand, Exception e) {
                VideoPoster poster = (VideoPoster) asyncServerCommand;

                if (poster.getOnLoadCallback() != null) {
                    poster.getOnLoadCallback().onVideoPosterLoaded(poster);
                    poster.setOnLoadCallback(null);
                }

                poster.clearImageIfMixedSoftReferenceImage();
            }
        });
    }

    /**
     * Pending reports are dropped first, so only the latest selection is reported, and only once
     * it has held for two seconds. Nothing is scheduled while hidden.
     */
    public void restartImpressionsTracking() {
        if (!isHidden()) {
            stopImpressionsTracking();
            ThreadManager.getMainHandler().postDelayed(impressionsRunnable, 2000);
        }
    }

    public void stopImpressionsTracking() {
        ThreadManager.getMainHandler().removeCallbacks(impressionsRunnable);
    }

    private void handleRowButtonClick(String name) {
        if (SIGN_IN_ELEMENT.equals(name)) {
            onSignInClick();

        } else if (SIGN_OUT_ELEMENT.equals(name)) {
            onSignOutClick();
        }
    }

    private void onSignInClick() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            mainActivity.signIn();
        }
    }

    /**
     * Asks for confirmation first. Only the positive button signs out, and cancel just closes the
     * dialog.
     */
    private void onSignOutClick() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.signout_title)
                .setPositiveButton(R.string.grid_group_title_sign_out,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                signOut();
                            }
                        })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void signOut() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            mainActivity.signOut();
        }
    }

    private void loadAvatarImage(final ImageView imageView, Image avatar) {
        ImageCommand command = new UserPicCommand(avatar);
        // Any load error, or data that decodes to no bitmap, leaves the placeholder avatar in the
        // view.
        imageLoader.get(command, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception error) {
                if (error == null) {
                    ApplicationManager.getInstance().decodeImage(data, new ImageCompletion() {
                        @Override
                        public void invoke(Bitmap bitmap, Exception error) {
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            } else {
                                applyDefaultAvatar(imageView);
                            }
                        }
                    });
                } else {
                    applyDefaultAvatar(imageView);
                }
            }
        });
    }

    private void applyDefaultAvatar(ImageView imageView) {
        imageView.setImageResource(R.drawable.avatar_placeholder);
    }

    /**
     * A video poster takes priority over the headline image, and its URL is copied into a new
     * NewsImage for the background. Items that are not headlines give null.
     */
    private NewsImage getBackgroundImage(Object item) {
        NewsImage backgroundImage = null;

        Headline headline = getHeadline(item);
        if (headline != null) {
            VideoPoster poster = headline.getVideoPoster();
            if (poster != null) {
                backgroundImage = new NewsImage(0);
                backgroundImage.setServerUrl(poster.getPosterUrl());
            } else {
                backgroundImage = headline.getImage();
            }
        }

        return backgroundImage;
    }

    private Headline getHeadline(Object item) {
        Headline headline = null;
        if (item instanceof Headline) {
            headline = (Headline) item;
        } else if (item instanceof MoreCard) {
            // A More card gives the first headline past the row, so the background shows that
            // story.
            headline = ((MoreCard) item).getHeadline();
        }

        return headline;
    }

    /**
     * Draws the single sign-in or sign-out cell of the account row.
     */
    private class AuthorizationPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = View.inflate(parent.getContext(), R.layout.grid_authorization_cell, null);
            // Making the cell focusable lets the remote select and click it like a card.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            String buttonName = (String) item;

            ImageView avatar = (ImageView) viewHolder.view.findViewById(R.id.avatar);
            TextView name = (TextView) viewHolder.view.findViewById(R.id.name);
            TextView text = (TextView) viewHolder.view.findViewById(R.id.text);

            // The sign-in cell shows the placeholder and no name. The sign-out cell shows the
            // user's avatar and name from the current profile.
            if (SIGN_IN_ELEMENT.equals(buttonName)) {
                applyDefaultAvatar(avatar);
                text.setText(R.string.grid_group_title_sign_in);
                name.setText("");

            } else {
                updateAvatar(avatar);
                text.setText(R.string.grid_group_title_sign_out);
                name.setText(getUserName(getProfile().getUser()));
            }
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {

        }

        /**
         * Uses the full name and falls back to the short name when the full name is null or empty.
         * Returns null when there is no user.
         */
        private String getUserName(User user) {
            String name = null;
            if (user != null) {
                name = user.getFullName();
                if (StringUtil.isNullOrEmpty(name)) {
                    name = user.getName();
                }
            }

            return name;
        }

        /**
         * Loads the first avatar image of the profile's user. With no profile, no user or no
         * avatars, it shows the placeholder instead.
         */
        private void updateAvatar(ImageView imageView) {
            Profile profile = getProfile();

            List<Image> avatars = null;

            if (profile != null) {
                User user = profile.getUser();
                if (user != null) {
                    avatars = user.getAvatar();
                }
            }

            if (avatars != null && avatars.size() > 0) {
                Image avatar = avatars.get(0);
                loadAvatarImage(imageView, avatar);

            } else {
                applyDefaultAvatar(imageView);
            }
        }
    }

}
