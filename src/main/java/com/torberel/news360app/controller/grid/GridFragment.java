/*
 * Shows news headlines in a three-column Leanback grid, fed from a private parcel copy of a
 * HeadlinesDataHolder whose loaded pages are appended to an ArrayObjectAdapter. Selecting a card
 * updates the activity background, requests the next page when the card is near the end of the
 * adapter, and restarts a two-second timer that reports impressions for the selected card's row.
 * Clicking a card hands the current headline list to MainActivity, which opens a video grid or a
 * summary grid. The holder and selected index are saved to and restored from the instance-state
 * Bundle. Card images and video posters are fetched through a BaseHandler owned by the fragment.
 */
package com.torberel.news360app.controller.grid;

import android.os.Bundle;
import android.os.Parcel;
import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.torberel.news360app.ApplicationManager;
import com.torberel.news360app.controller.main.GridCardPresenter;
import com.torberel.news360app.controller.main.HeadlineListRestoreInfo;
import com.torberel.news360app.controller.main.ImagePresenter;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.base.BaseHandler;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.videos.VideoPoster;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the card presenter's image-loading listener and as the listener of its own headline
 * holder.
 */
public class GridFragment extends VerticalGridFragment implements ImagePresenter.Listener, HeadlinesDataHolder.HeadlinesDataHolderListener{

    /**
     * Bundle key for the HeadlineListRestoreInfo written in saveDataHolder and read back in
     * onViewStateRestored.
     */
    protected static final String GRID_RESTORE_INFO_KEY = "GRID_RESTORE_INFO_KEY";
    /**
     * Bundle key for the selected adapter index; -1 is stored when nothing is selected.
     */
    protected static final String GRID_SELECTED_POSITION_KEY = "GRID_SELECTED_POSITION_KEY";

    /**
     * Used both for the grid's column count and for turning an adapter index into a row, so the
     * two always agree.
     */
    private static final int COLUMNS_COUNT = 3;

    GridCardPresenter cardPresenter;

    VerticalGridPresenter gridPresenter;

    ArrayObjectAdapter adapter;

    /**
     * Created in onCreate and shut down in onDestroy; all image and poster loads go through it.
     */
    private BaseHandler loader;

    /**
     * Private copy owned by this fragment; it is null until showHeadlinesDataHolder or a state
     * restore runs, and again after shutdownHolder.
     */
    private HeadlinesDataHolder headlineHolder;

    private Headline selectedHeadline;

    /**
     * Reports the row that holds the selected card, not only the card itself; e.g. adapter index 7
     * gives row 7 / 3 = 2, so items 6, 7 and 8 are sent.
     */
    protected Runnable impressionsRunnable = new Runnable() {
        @Override
        public void run() {
            int headlineIndex = getAdapterHeadlineIndex(selectedHeadline);
            if(headlineIndex != -1) {
                int rowIndex = headlineIndex / COLUMNS_COUNT;
                List<Headline> pageHeadlines = getHeadlinesForRow(rowIndex);
                if(!pageHeadlines.isEmpty()) {
                    ApplicationManager.getInstance().sendImpressions(pageHeadlines);
                }
            }
        }
    };

    /********** LIFECYCLE **********/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader and adapter are created before setupUIElements, because that step installs
        // the adapter on the grid.
        initializeLoader();
        initializeAdapter();
        setupUIElements();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both the loader and the holder are shut down and nulled, so later calls see null instead
        // of a stopped object.
        shutdownLoader();
        shutdownHolder();
    }

    private void shutdownLoader() {
        if(loader != null) {
            loader.shutdown();
            loader = null;
        }
    }

    private void shutdownHolder() {
        if(headlineHolder != null) {
            headlineHolder.shutdown();
            headlineHolder = null;
        }
    }

    private void initializeLoader() {
        // An empty anonymous subclass is enough here; doLoad is used as-is.
        loader = new BaseHandler(getActivity()) {};
    }

    private void initializeAdapter() {
        initializeCardPresenter();
        adapter = new ArrayObjectAdapter(cardPresenter);
    }

    private void initializeCardPresenter() {
        cardPresenter = new GridCardPresenter(getActivity());
        // The fragment receives the presenter's loadNewsImage and loadVideoPoster requests.
        cardPresenter.setListener(this);
    }

    private void setupUIElements() {
        setupVerticalGridPresenter();
        setupListeners();
        // The grid presenter is set before the adapter is attached.
        setAdapter(adapter);
    }

    private void setupListeners() {
        setOnItemViewSelectedListener(createOnItemViewSelectedListener());
        setOnItemViewClickedListener(createOnItemViewClickedListener());
    }

    private OnItemViewSelectedListener createOnItemViewSelectedListener() {
        return new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                selectedHeadline = (Headline) item;
                // The null check skips the background, paging and impression work when the
                // callback brings no item.
                if(selectedHeadline != null) {
                    updateBackground(selectedHeadline);
                    // Paging is driven by selection, so scrolling toward the end pulls in more
                    // headlines before the user gets there.
                    loadNextPageIfNeeded(selectedHeadline);
                    restartImpressionsTracking();
                }
            }
        };
    }

    private OnItemViewClickedListener createOnItemViewClickedListener() {
        return new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

                Headline headline = (Headline)item;

                MainActivity mainActivity = getMainActivity();
                if(mainActivity != null) {
                    // A new list is built so the next screen gets its own copy rather than the
                    // holder's list.
                    ArrayList<Headline> headlines = new ArrayList<>(headlineHolder.getHeadlines());
                    if(headline.getVideo() != null) {
                        mainActivity.showVideoGrid(headline, headlines);
                    }
                    else {
                        // For a non-video headline the list is passed through
                        // MainActivity.filterVideos before the summary grid opens.
                        mainActivity.showSummaryGrid(headline, mainActivity.filterVideos(headlines));
                    }
                }
            }
        };
    }

    private void updateBackground(Headline item) {
        MainActivity mainActivity = getMainActivity();
        if(mainActivity != null) {
            NewsImage backgroundImage = getBackgroundImage(item);
            mainActivity.updateBackground(backgroundImage);
        }
    }

    private NewsImage getBackgroundImage(Headline headline) {
        NewsImage backgroundImage = null;
        if(headline != null) {
            // A video poster takes precedence over the headline's own image as the background.
            VideoPoster poster = headline.getVideoPoster();
            if (poster != null) {
                // A fresh NewsImage is built only to carry the poster URL to
                // MainActivity.updateBackground.
                backgroundImage = new NewsImage(0);
                backgroundImage.setServerUrl(poster.getPosterUrl());
            }
            else {
                backgroundImage = headline.getImage();
            }
        }
        return backgroundImage;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // State is saved only when there is at least one headline, so an empty grid restores as
        // empty.
        if(headlineHolder != null && headlineHolder.getHeadlines().size() > 0) {
            saveDataHolder(outState);
        }
    }

    private void saveDataHolder(Bundle outState) {
        List<String> cacheIdList = headlineHolder.getCacheRestoreList(getActivity());
        HeadlineListRestoreInfo restoreInfo = new HeadlineListRestoreInfo(headlineHolder.createRestoreCopy(), cacheIdList);
        outState.putParcelable(GRID_RESTORE_INFO_KEY, restoreInfo);
        outState.putInt(GRID_SELECTED_POSITION_KEY, getAdapterHeadlineIndex(selectedHeadline));
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null) {
            HeadlineListRestoreInfo restoreInfo = savedInstanceState.getParcelable(GRID_RESTORE_INFO_KEY);
            // Restoration runs only if the parcel holds a data holder.
            if (restoreInfo != null && restoreInfo.getDataHolder() != null) {
                restoreDataHolder(savedInstanceState);
            }
        }
    }

    private void restoreDataHolder(Bundle savedInstanceState) {
        HeadlineListRestoreInfo restoreInfo = savedInstanceState.getParcelable(GRID_RESTORE_INFO_KEY);
        // -1 means no card was selected, and then no selection is restored.
        final int position = savedInstanceState.getInt(GRID_SELECTED_POSITION_KEY, -1);

        HeadlinesDataHolder.HeadlinesDataHolderListener listener = new HeadlinesDataHolder.HeadlinesDataHolderListener() {
            @Override
            public void headlinesLoaded(HeadlinesDataHolder dataHolder, Exception error) {
                // Once the restore completes, the fragment itself takes over as listener, so later
                // pages go through its headlinesLoaded.
                headlineHolder.setListener(GridFragment.this);
                if (error == null) {
                    onHeadlinesLoaded();
                    if(position != -1) {
                        // The adapter is filled by onHeadlinesLoaded first, so the saved index can
                        // be read back from it.
                        selectedHeadline = (Headline)adapter.get(position);
                        setPositionAfterLayout(position);
                    }
                } else {
                    // If restoring from cache fails, a normal page load is started instead.
                    headlineHolder.loadNextPage(false);
                }
            }

            @Override
            public void headlineAdded(HeadlinesDataHolder dataHolder, int index) {
                // nothing
            }

            @Override
            public void headlineRemoved(HeadlinesDataHolder dataHolder, int index) {
                // nothing
            }
        };

        headlineHolder = restoreInfo.getDataHolder();
        // The temporary listener is attached before restoreHeadlines so the completion is
        // delivered to it.
        headlineHolder.setListener(listener);
        headlineHolder.restoreHeadlines(restoreInfo.getCacheIdList());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Visible fragments track impressions; hidden ones cancel any pending report.
        if(!hidden) {
            restartImpressionsTracking();
        }
        else {
            stopImpressionsTracking();
        }

        // Hidden fragments give up focus so the remote cannot move into their cards.
        setFocusable(!hidden);
    }

    public void setFocusable(boolean value) {
        // FOCUS_BLOCK_DESCENDANTS keeps child cards from taking focus while the grid is disabled.
        int descendantFocusability = value?ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS;

        ViewGroup viewGroup = (ViewGroup)getView();
        viewGroup.setFocusable(value);
        viewGroup.setDescendantFocusability(descendantFocusability);
    }

    /**
     * Resets selection to the first card and drops the holder, so the next showHeadlinesDataHolder
     * starts clean.
     */
    public void onHidden() {
        setSelectedPosition(0);
        shutdownHolder();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Focus and impressions are only taken when the fragment is visible.
        if(!isHidden()) {
            restartImpressionsTracking();
            requestFocusIfNeeded();
        }
    }

    private void requestFocusIfNeeded() {
        View view = getView();
        if(view != null) {
            view.requestFocus();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopImpressionsTracking();
    }

    public void restartImpressionsTracking() {
        if(!isHidden()) {
            // Removing first keeps at most one pending run of impressionsRunnable.
            stopImpressionsTracking();
            // Every selection restarts the 2000 ms delay, so impressions are sent only after the
            // selection stays on a row for two seconds.
            ThreadManager.getMainHandler().postDelayed(impressionsRunnable, 2000);
        }
    }

    public void stopImpressionsTracking() {
        ThreadManager.getMainHandler().removeCallbacks(impressionsRunnable);
    }

    /********** LOADING **********/

    protected void loadNextPageIfNeeded(Headline headline) {
        int headlineIndex = getAdapterHeadlineIndex(headline);
        // Loads when within 12 cards of the end; e.g. with 30 cards index 18 triggers (18 + 12 =
        // 30), index 17 does not. An unknown headline gives -1 and triggers only when the adapter
        // holds 11 or fewer.
        if(headlineIndex + 12 >= adapter.size()) {
            loadMore(headlineHolder);
        }
    }

    private List<Headline> getHeadlinesForRow(int rowIndex) {
        int headlineIndex = rowIndex * COLUMNS_COUNT;

        // Clamped for a short last row; with 10 cards, row 3 yields only index 9.
        int lastHeadlinePos = Math.min(headlineIndex + COLUMNS_COUNT, adapter.size());
        List<Headline> pageHeadlines = new ArrayList<>();
        for (int i = headlineIndex; i < lastHeadlinePos; i++) {
            pageHeadlines.add((Headline) adapter.get(i));
        }
        return pageHeadlines;
    }

    private void loadMore(HeadlinesDataHolder dataHolder) {
        // Skips the request when there is no holder, no further pages, a load already running, or
        // a previous error.
        if (dataHolder != null && dataHolder.hasMoreHeadlines() && !dataHolder.isLoading() && !dataHolder.isError()) {
            dataHolder.loadNextPage(false);
        }
    }

    private int getAdapterHeadlineIndex(Headline headline) {
        int index = -1;
        // A linear search by id; a null headline ends the loop at once and returns -1.
        for (int i=0; headline != null && i < adapter.size(); i++) {
            Headline adapterHeadline = (Headline)adapter.get(i);
            if(adapterHeadline.getId() == headline.getId()) {
                index = i;
                break;
            }
        }
        return index;
    }

    /********** TOOLS **********/

    private void setupVerticalGridPresenter() {
        gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(COLUMNS_COUNT);
        setGridPresenter(gridPresenter);
    }

    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /********** ADAPTER DATA SOURCE **********/

    public void showHeadlinesDataHolder(HeadlinesDataHolder holder) {
        shutdownHolder();
        // The caller's holder is copied so paging and listeners here do not change it.
        headlineHolder = copyHeadlinesDataHolder(holder);
        headlineHolder.setListener(this);
        setHeadlinesDataHolder(headlineHolder);
    }

    private void setHeadlinesDataHolder(HeadlinesDataHolder holder) {
        // The adapter is emptied and refilled with the holder's current headlines, then set on the
        // grid again.
        adapter.clear();
        adapter.addAll(0, holder.getHeadlines());
        setAdapter(adapter);
    }

    public void setPositionAfterLayout(final int position) {
        // Selection waits for the next draw so the grid has laid out its items before it is moved.
        getView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself so it runs only once.
                getView().getViewTreeObserver().removeOnPreDrawListener(this);
                setSelectedPosition(position);
                // Returning false cancels this one drawing pass, so the frame is drawn after the
                // new selection is applied.
                return false;
            }
        });
    }

    public void selectHeadline(Headline headline) {
        int index = getAdapterHeadlineIndex(headline);
        // Headlines not in the adapter are ignored, and the selection stays where it is.
        if (index != -1) {
            setSelectedPosition(index);
        }
    }

    /********** IMAGE PRESENTER LISTENER **********/

    @Override
    public void loadVideoPoster(VideoPoster poster) {
        // The completion block casts the finished command back to VideoPoster, calls its callback
        // once, clears it, and then calls clearImageIfMixedSoftReferenceImage.
        loader.doLoad(poster, new BaseDataHolder.CompletionBlock<AsyncServerCommand, Exception>() {
            @Override
            public void completed(AsyncServerCommand asyncServerCommand, Exception e) {
                VideoPoster poster = (VideoPoster)asyncServerCommand;
                if(poster.getOnLoadCallback() != null) {
                    poster.getOnLoadCallback().onVideoPosterLoaded(poster);
                    poster.setOnLoadCallback(null);
                }
                poster.clearImageIfMixedSoftReferenceImage();
            }
        });
    }

    @Override
    public void loadNewsImage(NewsImage image) {
        // Same flow as loadVideoPoster, but for card images and onNewsImageLoaded.
        loader.doLoad(image, new BaseDataHolder.CompletionBlock<AsyncServerCommand, Exception>() {
            @Override
            public void completed(AsyncServerCommand asyncServerCommand, Exception e) {
                NewsImage newsImage = (NewsImage)asyncServerCommand;
                if(newsImage.getOnLoadCallback() != null) {
                    newsImage.getOnLoadCallback().onNewsImageLoaded(newsImage);
                    newsImage.setOnLoadCallback(null);
                }
                newsImage.clearImageIfMixedSoftReferenceImage();
            }
        });
    }

    private HeadlinesDataHolder copyHeadlinesDataHolder(HeadlinesDataHolder holder) {
        // Writing the holder into a Parcel and reading it back produces a separate holder object.
        Parcel p = Parcel.obtain();
        p.writeParcelable(holder, 0);
        // The read has to start from position 0, or it would begin after the data just written.
        p.setDataPosition(0);
        HeadlinesDataHolder newHolder = p.readParcelable(HeadlinesDataHolder.class.getClassLoader());
        // The Parcel is recycled only after the copy has been read out of it.
        p.recycle();
        return newHolder;
    }

    /********** HOLDER LISTENER **********/

    @Override
    public void headlinesLoaded(HeadlinesDataHolder dataHolder, Exception error) {
        // Load errors are ignored here; the adapter only grows on success.
        if (error == null) {
            onHeadlinesLoaded();
        }
    }

    private void onHeadlinesLoaded() {
        // Appends only the tail the adapter lacks; e.g. holder 40, adapter 30 adds items 30 to 39
        // at position 30. This assumes the holder's list starts with the headlines already shown.
        int newHeadlineCount = headlineHolder.getHeadlines().size() - adapter.size();
        List<Headline> headlines = new ArrayList<>(headlineHolder.getHeadlines());
        headlines = headlines.subList(adapter.size(), adapter.size() + newHeadlineCount);
        adapter.addAll(adapter.size(), headlines);
    }

    /**
     * Single adds and removals are ignored; the grid changes only through headlinesLoaded.
     */
    @Override
    public void headlineAdded(HeadlinesDataHolder dataHolder, int index) {
        // nothing
    }

    @Override
    public void headlineRemoved(HeadlinesDataHolder dataHolder, int index) {
        // nothing
    }

}
