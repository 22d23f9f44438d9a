/*
 * Shows one feed as a vertical list of headline rows and switches between that list, a full-screen
 * loading placeholder and one of four error views, depending on what the presenter reports about
 * its data holder. The presenter owns the data and decides loading, error and layout needs. The
 * fragment builds the layout builder the presenter asks for, and it owns the adapter and cell
 * factory created in onViewCreated. It also reacts to scroll, refresh, color-scheme and ad-loaded
 * events. Scrolling drives impression tracking: each newly visible headline gets a delayed
 * callback on the main handler. Only a headline still visible when its callback fires is reported
 * as seen, and it stays remembered until content is reset.
 */
package com.torberel.news360app.controller.headline;

import android.content.res.Configuration;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineCellFactory;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineViewHolder;
import com.torberel.news360app.controller.cellfactory.headline.LoadingViewHolder;
import com.torberel.news360app.controller.colorscheme.headline.HeadlineColorScheme;
import com.torberel.news360app.controller.headline.gridstrategy.HeadlinesGridStrategy;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.AddTopicsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerScheduleCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerWidgetCard;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.saved.SavedHeadlineDataHolder;
import com.torberel.news360app.model.entity.profile.theme.GeoCategory;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.Size;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.ui.utils.RecyclerUtils;
import com.torberel.news360app.ui.view.DividerDecorator;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.EmptyErrorView;
import com.torberel.news360app.view.error.ServerErrorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements both the adapter's listener and the contract's view, so the adapter and the presenter
 * call back into the same instance. Where list-only presenter methods are needed, the inherited
 * presenter field is cast to ListHeadlineContract.Presenter.
 */
public class ListHeadlineFragment extends HeadlineFragment<ListHeadlineContract.Presenter>
        implements ListHeadlineAdapter.Listener, ListHeadlineContract.View {

    /**
     * Bundle key for the adapter position of the first visible row. It is written only when that
     * row's view exists.
     */
    private static final String CELL_POSITION_KEY = "CELL_POSITION_KEY";
    /**
     * Bundle key for the pixel offset of that row from the list's top padding. It is written
     * together with CELL_POSITION_KEY.
     */
    private static final String CELL_OFFSET_KEY = "CELL_OFFSET_KEY";

    private ListHeadlineAdapter adapter;

    /**
     * Pending delayed callbacks, keyed by headline, for headlines on screen that have not yet been
     * reported. The whole map is replaced on each impression update, so a callback survives only
     * while its headline stays visible.
     */
    private HashMap<Headline, Runnable> seenImpressionsRunnableMap = new HashMap<>();
    /**
     * Headlines already reported as seen. Membership blocks both a second report and a new timer.
     * Only resetContent clears it, so restarting tracking alone does not report the same headline
     * again.
     */
    private final Set<Headline> seenHeadlines = new HashSet<>();

    @Override
    protected ListHeadlineContract.Presenter createPresenter() {
        // The presenter receives this fragment as its view, so it can drive the visibility and
        // scroll methods below.
        return new ListHeadlinePresenter(this);
    }

    @Override
    public ListHeadlineAdapter getAdapter() {
        // Stays null until onViewCreated runs initializeAdapter, which is why several methods here
        // check it before use.
        return adapter;
    }

    protected View getFullScreenLoadingView() {
        return getChildView(R.id.full_screen_loading);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means no layout params from the container are applied and
        // nothing is attached here.
        return inflater.inflate(R.layout.fragment_list_headline, null);
    }

    @Override
    public AdvertisementHolder getAdvertisementHolder() {
        return advertisementHolder;
    }

    @Override
    public View getAdvertisementView(Object tag) {
        RecyclerView recyclerView = getRecyclerView();
        // Ad views are found by tag among the list's current descendants, so the result is null
        // while the tagged row is not laid out.
        return recyclerView.findViewWithTag(tag);
    }

    @Override
    public ListHeadlineLayoutBuilder createLayoutBuilder() {
        // The loading and error flags are computed from the same data holder that
        // reloadDataWithCleanUp checks, so the built layout and the visible page agree.
        HeadlinesDataHolder dataHolder = presenter.getDataHolder();
        ListHeadlineLayoutBuilder builder = new ListHeadlineLayoutBuilder();
        builder.setLoadingPageNeeded(presenter.isFullScreenLoadingNeeded(dataHolder));
        builder.setErrorPageNeeded(presenter.isErrorViewNeeded(dataHolder));
        builder.setTextOnlyMode(isTextOnlyMode);
        builder.setLargeCellsSupported(presenter.shouldSupportLargeCells());

        Theme theme = getCurrentTheme();
        // A geo target is set only when the current theme is a GeoCategory; for any other theme
        // the builder gets none.
        if (theme instanceof GeoCategory) {
            builder.setGeo((GeoCategory) theme);
        }

        // The ad start position and repeat interval both come from the stored service settings.
        builder.setAdvertisementConfig(SettingsManager.getInstance(getContext()).getServiceSettingsAdvertisementStart(),
                SettingsManager.getInstance(getContext()).getServiceSettingsAdvertisementRepeat());

        // The cast is needed because the inherited presenter field is typed as the base contract,
        // which lacks the action-promo calls.
        List<ActionPromoCard> actionPromoCards = ((ListHeadlineContract.Presenter) presenter).getActionPromoCards();
        int actionPromoRepeat = getActionPromoRepeat(actionPromoCards);
        builder.setActionPromoRepeat(actionPromoRepeat);

        return builder;
    }

    /**
     * Returns 0 when the card at index 1 is a soccer widget or soccer schedule, and 5 otherwise.
     * Only index 1 is inspected. Example: [AddTopics, SoccerSchedule] gives 0, while a single card
     * or [SoccerWidget, AddTopics] gives 5.
     */
    private int getActionPromoRepeat(List<ActionPromoCard> actionPromoCards) {
        boolean hasSoccerCard = false;
        if (actionPromoCards.size() > 1) {
            ActionPromoCard card = actionPromoCards.get(1);
            ActionPromoCard.ActionPromoType type = card.getCardType();
            if (type == ActionPromoCard.ActionPromoType.SoccerWidget || type == ActionPromoCard.ActionPromoType.SoccerSchedule) {
                hasSoccerCard = true;
            }
        }

        return hasSoccerCard ? 0 : 5;
    }

    @Override
    protected List<HeadlineLayoutPage> getLayoutPages() {
        // Before the adapter exists this returns a fresh empty list rather than null, so callers
        // such as isDividerNeeded only need range checks.
        return adapter != null ? adapter.getPages() : new ArrayList<HeadlineLayoutPage>();
    }

    @Override
    protected void setLayoutPages(List<HeadlineLayoutPage> layoutPages) {
        // Pages passed in before the adapter exists are dropped.
        if (adapter != null) {
            adapter.setPages(layoutPages);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters. The adapter must exist before prepareRecyclerView attaches it.
        // updateLoadingColors reaches the cell factory through the adapter, so it must come after
        // initializeAdapter.
        updateByConfiguration();

        initializeAdapter();
        prepareRecyclerView();
        prepareSwipeRefresh();

        updateLoadingColors();
    }

    @Override
    public ViewGroup getParent() {
        // Cells are created with the recycler as their parent view group.
        return getRecyclerView();
    }

    private void initializeAdapter() {
        // The reusable pool size is read from an integer resource and handed to the cell factory.
        int reusablePoolSize = getResources().getInteger(R.integer.headline_max_reusable_count);
        HeadlineCellFactory cellFactory = createCellFactory(reusablePoolSize);
        cellFactory.setListMode(true);
        cellFactory.setListener(this);
        // The fragment is passed as the adapter's listener and was also set as the cell factory's
        // listener just above.
        adapter = new ListHeadlineAdapter(getActivity(), cellFactory, this);
    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);

        HeadlinesDataHolder dataHolder = presenter.getDataHolder();
        // Only on a fresh start, with no saved bundle, are the holder's current headlines pushed
        // into the presenter. With a bundle this step is skipped, and the non-clean-up reload
        // below only sets visibility.
        if (bundle == null && dataHolder != null) {
            presenter.addNewHeadlines(dataHolder);
        }
        reloadDataWithCleanUp(false);
    }

    @Override
    public HeadlineCellFactory getHeadlineCellFactory() {
        // Depends on initializeAdapter having run, because it reads the adapter without a null
        // check.
        return adapter.getCellFactory();
    }

    @Override
    protected void saveState(Bundle bundle) {
        super.saveState(bundle);
        // The scroll position is stored next to the base fragment's state and read back in
        // onHeadlinesRestoreSuccess.
        saveRecyclerPosition(bundle);
    }

    private void saveRecyclerPosition(Bundle bundle) {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            // The cast holds because prepareRecyclerView always installs a LinearLayoutManager.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // On an empty list this returns RecyclerView.NO_POSITION. findViewByPosition then
            // gives null and nothing is saved.
            int position = layoutManager.findFirstVisibleItemPosition();
            View view = layoutManager.findViewByPosition(position);
            if (view != null) {
                // The offset is negative when the first row is partly scrolled off. Example: top
                // −30 with padding 0 saves −30, and the restore then places that row 30 px above
                // the padded edge.
                int offset = view.getTop() - recyclerView.getPaddingTop();
                bundle.putInt(CELL_POSITION_KEY, position);
                bundle.putInt(CELL_OFFSET_KEY, offset);
            }
        }
    }

    @Override
    public void onHeadlinesRestoreSuccess(Bundle bundle) {
        super.onHeadlinesRestoreSuccess(bundle);
        restoreRecyclerPosition(bundle);
    }

    private void restoreRecyclerPosition(Bundle bundle) {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            // If the keys are missing, getInt yields 0 for both, so the list restores to the top
            // with no offset.
            int cellPosition = bundle.getInt(CELL_POSITION_KEY);
            int cellOffset = bundle.getInt(CELL_OFFSET_KEY);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // scrollToPositionWithOffset measures from the padded start edge, which matches how
            // the offset was saved.
            layoutManager.scrollToPositionWithOffset(cellPosition, cellOffset);
        }
    }

    private void prepareRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The vertical orientation matches the top-based offset that saveRecyclerPosition records.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // This listener feeds presenter.onScrolled and impression tracking on every scroll.
        recyclerView.addOnScrollListener(getRecyclerScrollListener());
        // The divider decoration is added here and replaced on each color-scheme change.
        updateDividerColor();
    }

    private void prepareSwipeRefresh() {
        SwipeRefreshLayout refreshLayout = getSwipeRefreshLayout();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipedToRefresh();
            }
        });

        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout swipeRefreshLayout, View view) {
                HeadlinesDataHolder holder = getDataHolder();
                // Reports that the child cannot scroll up, which lets pull-to-refresh start, only
                // when a holder exists, the feed is not saved and the holder is loaded. Every
                // other case blocks the gesture, so the decision does not depend on the list's
                // scroll offset. Example: in a saved feed this returns true, so no refresh starts.
                return !(!(holder == null || isSaved()) && holder.isLoaded());
            }
        });

        updateSwipeRefreshColors();
    }

    @Override
    public void showSwipeToRefresh() {
        SwipeRefreshLayout refreshLayout = getSwipeRefreshLayout();
        // setRefreshing(true) shows the spinner without invoking the OnRefreshListener, so no
        // refresh is triggered from here.
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void hideSwipeToRefresh() {
        SwipeRefreshLayout refreshLayout = getSwipeRefreshLayout();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showFirstHeadline() {
        // The toolbar is shown before scrolling to the first row. setToolBarVisible ignores the
        // request while this fragment isn't the visible one.
        setToolBarVisible(true);
        RecyclerView recyclerView = getRecyclerView();
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void updateEmptyErrorCell() {
        View visibleErrorView = getVisibleErrorView();
        // Rebinds an error view only when one is currently visible and the adapter says it is out
        // of date for the current grid strategy.
        if (visibleErrorView != null && adapter != null && adapter.needUpdateErrorView(visibleErrorView, presenter.getGridStrategy())) {
            adapter.updateErrorView(visibleErrorView, presenter.getGridStrategy());
        }
    }

    @Override
    public void checkLayoutModeChanged() {
        boolean textOnlyMode = isTextOnlyModeSet();
        // A full reload with clean-up happens only when the text-only setting actually changed;
        // the same value does nothing.
        if (textOnlyMode != isTextOnlyMode) {
            isTextOnlyMode = textOnlyMode;
            reloadDataWithCleanUp(true);
        }
    }

    @Override
    public void onColorSchemeChanged() {
        super.onColorSchemeChanged();

        // The list-specific pieces are recolored after the base class applies the new scheme.
        updateDividerColor();
        updateCellsColors();
        updateLoadingColors();
        updateStickyBannerColors();
        updateSwipeRefreshColors();
    }

    /**
     * The decoration at index 0 is treated as the previous divider and removed before the new one
     * is added, so repeated scheme changes do not stack dividers.
     */
    private void updateDividerColor() {
        RecyclerView recyclerView = getRecyclerView();
        RecyclerView.ItemDecoration decoration = createDividerItemDecorator(recyclerView);

        if (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }

        recyclerView.addItemDecoration(decoration);
    }

    private DividerDecorator createDividerItemDecorator(RecyclerView recyclerView) {
        HeadlineColorScheme colorScheme = getHeadlineColorScheme();
        int dividerColor = colorScheme.getDividerColor();
        // This inset is applied to the divider's left and right edges only.
        int dividerInsetOffset = getResources().getDimensionPixelSize(R.dimen.headline_feed_divider_inset);

        RecyclerView.ItemDecoration decoration;
        ShapeDrawable drawable = new ShapeDrawable();
        // The divider is 1 dp high, converted to pixels and filled with the scheme's divider
        // color.
        drawable.setIntrinsicHeight((int) UIUtils.convertDipToPixels(1.0f));
        drawable.getPaint().setColor(dividerColor);
        InsetDrawable insetDrawable = new InsetDrawable(drawable, dividerInsetOffset, 0, dividerInsetOffset, 0);
        DividerDecorator dividerDecorator = new DividerDecorator(insetDrawable);
        dividerDecorator.setListener(new DividerDecorator.Listener() {
            @Override
            public boolean needShowDivider(View child) {
                // The check runs per child when drawing, so it always uses the current pages.
                return isDividerNeeded(child);
            }
        });

        decoration = dividerDecorator;
        return (DividerDecorator) decoration;
    }

    private boolean isDividerNeeded(View child) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        // getViewAdapterPosition can be −1 for a view being removed. The range check below then
        // returns false.
        int adapterPosition = params.getViewAdapterPosition();

        // Each adapter position is treated as an index into pages, one page per row.
        List<HeadlineLayoutPage> pages = getLayoutPages();
        if (pages == null || adapterPosition >= pages.size() || adapterPosition < 0) {
            return false;
        }

        HeadlineLayoutPage page = pages.get(adapterPosition);
        // Only the first cell's type is checked. A row that starts with an action promo gets no
        // divider, and every other row gets one.
        return page.getCellType(0) != HeadlineLayoutPage.CellType.ActionPromo;
    }

    private void updateCellsColors() {
        RecyclerView recyclerView = getRecyclerView();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            // Only children currently attached to the list are recolored here.
            adapter.updateCellColors(child);
        }
    }

    private void updateLoadingColors() {
        View fullScreenLoadingView = getFullScreenLoadingView();
        // The full-screen placeholder has three wireframe rows and two dividers, and each is
        // colored from the current scheme.
        View firstLoadingView = fullScreenLoadingView.findViewById(R.id.first_loading_wireframe);
        View secondLoadingView = fullScreenLoadingView.findViewById(R.id.second_loading_wireframe);
        View thirdLoadingView = fullScreenLoadingView.findViewById(R.id.third_loading_wireframe);

        updateLoadingViewColors(firstLoadingView);
        updateLoadingViewColors(secondLoadingView);
        updateLoadingViewColors(thirdLoadingView);

        View firstDivider = fullScreenLoadingView.findViewById(R.id.first_divider);
        View secondDivider = fullScreenLoadingView.findViewById(R.id.second_divider);
        HeadlineColorScheme headlineColorScheme = getHeadlineColorScheme();
        int dividerColor = headlineColorScheme.getDividerColor();
        firstDivider.setBackgroundColor(dividerColor);
        secondDivider.setBackgroundColor(dividerColor);
    }

    private void updateStickyBannerColors() {
        StickyBannerViewHolder holder = getStickyBannerViewHolder();
        if (holder != null) {
            HeadlineColorScheme headlineColorScheme = getHeadlineColorScheme();
            int backgroundColor = headlineColorScheme.getStickyBannerBackgroundColor();
            // Only the banner's parent background follows the scheme; the container keeps its own
            // styling.
            holder.parent.setBackgroundColor(backgroundColor);
        }
    }

    private void updateLoadingViewColors(View loadingView) {
        // A throwaway holder wraps the view just so the cell factory's color method can be reused.
        LoadingViewHolder holder = new LoadingViewHolder(loadingView);
        getHeadlineCellFactory().updateLoadingColors(holder);
    }

    private void updateSwipeRefreshColors() {
        SwipeRefreshLayout refreshLayout = getSwipeRefreshLayout();
        HeadlineColorScheme colorScheme = getHeadlineColorScheme();
        refreshLayout.setProgressBackgroundColorSchemeColor(colorScheme.getSwipeRefreshBgColor());
        refreshLayout.setColorSchemeColors(colorScheme.getSwipeRefreshProgressColor());
    }

    @Override
    protected void onHeadlineChanged(long headlineId) {
        RecyclerView recyclerView = getRecyclerView();
        // Skipped while the list is not shown. Only the first headline with a matching id is
        // updated, then the loop stops.
        if (recyclerView != null && recyclerView.isShown()) {
            for (Headline headline : presenter.getDataHolder().getHeadlines()) {
                if (headline.getId() == headlineId) {
                    updateActionPanelButtons(headline);
                    break;
                }
            }
        }
    }

    protected void updateActionPanelButtons(Headline headline) {
        RecyclerView recyclerView = getRecyclerView();
        // Headline cells are found by their id tag, so nothing happens when that cell is not laid
        // out.
        View headlineView = recyclerView.findViewWithTag(headline.getId());
        if (headlineView != null && adapter != null) {
            adapter.updateActionPanelStates(headlineView, headline);
        }
    }

    @Override
    public void deleteAll() {
        HeadlinesDataHolder dataHolder = presenter.getDataHolder();
        // Only a saved-headline holder supports delete-all; for any other holder the call does
        // nothing.
        if (dataHolder instanceof SavedHeadlineDataHolder) {
            SavedHeadlineDataHolder savedHeadlineLists = (SavedHeadlineDataHolder) dataHolder;
            // Temporary deletion starts before the list update and the undo snackbar, so the list
            // shows the deletion while undo is still offered through onUndoDeleteAll.
            savedHeadlineLists.startTemporaryDeleting();
            onHeadlineListUpdated(savedHeadlineLists);
            showUndoDeleteAllSnackbar();

            if (adapter != null) {
                // The need for a loading row is recomputed because the holder's contents changed.
                boolean needLoadingCell = presenter.isLoadingRowNeeded(dataHolder);
                adapter.setNeedLoadingCell(needLoadingCell);
            }

            // The clean-up reload resets the adapter and re-adds the holder's remaining headlines.
            reloadDataWithCleanUp(true);
        }
    }

    @Override
    public void showLoading() {
        super.showLoading();
        showFullScreenLoading();
        // The list and sticky banner become INVISIBLE rather than GONE, so they keep their layout
        // space under the loading view.
        hideRecyclerView();
    }

    @Override
    public void scrollToHeadlineIndex(int index) {
        RecyclerView recyclerView = getRecyclerView();
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The index is an adapter position, and offset 0 puts that row at the top edge.
        layoutManager.scrollToPositionWithOffset(index, 0);
    }

    @Override
    public boolean smoothScrollToTop() {
        RecyclerView recyclerView = getRecyclerView();
        RecyclerUtils.smoothScrollToTop(recyclerView);
        // Always reports that it handled the request.
        return true;
    }

    @Override
    public void stopImpressionsTracking() {
        super.stopImpressionsTracking();
        // Pending callbacks are cancelled before the map is cleared. Otherwise they would still
        // fire and report headlines after tracking stopped.
        clearImpressionRunnables();
        seenImpressionsRunnableMap.clear();
    }

    @Override
    public void restartImpressionsTracking() {
        // Cancels every timer, then re-evaluates the visible rows only if the listener says this
        // fragment is visible. seenHeadlines is kept, so seen headlines are not reported again.
        stopImpressionsTracking();
        if (listener != null && listener.isHeadlineFragmentVisible(this)) {
            updateImpressionsIfNeeded();
        }
    }

    @Override
    public int getLastHeadlineIndex() {
        // Yields −1 when the holder has no headlines. It needs a non-null data holder.
        return presenter.getDataHolder().getHeadlines().size() - 1;
    }

    /**
     * Resets the adapter, page index, seen set and timers together, so headlines shown after a
     * reload can be reported again.
     */
    private void resetContent() {
        resetAdapter();
        minUnscrolledPageIndex = 0;
        seenHeadlines.clear();
        stopImpressionsTracking();
    }

    private void resetAdapter() {
        if (adapter != null) {
            adapter.reset();
        }
    }

    @Override
    public void reloadDataWithCleanUp(boolean needCleanUp) {
        // Everything is hidden except the list first. Then at most one of loading or error
        // replaces it, and loading wins when both are needed.
        hideFullScreenLoading();
        hideErrors();
        showRecyclerView();

        HeadlinesDataHolder dataHolder = presenter.getDataHolder();
        if (presenter.isFullScreenLoadingNeeded(dataHolder)) {
            showFullScreenLoading();
            hideRecyclerView();
        } else if (presenter.isErrorViewNeeded(dataHolder)) {
            showErrorView();
            hideRecyclerView();
        }

        // With false only visibility changes. With true the adapter and impression state are also
        // reset, and the headlines are re-added.
        if (needCleanUp) {
            resetContent();

            if (dataHolder != null) {
                presenter.addNewHeadlines(dataHolder);
            }

            if (adapter != null) {
                // notifyDataSetChanged comes after addNewHeadlines so every row is rebound with
                // the new data.
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void showErrorView() {
        View errorView = getErrorView();
        // A missing error view is tolerated here and simply nothing is shown.
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.bindErrorView(errorView, presenter.getGridStrategy());
            }
        }
    }

    private View getErrorView() {
        View errorView;
        // Priority: a connection error first. Next, an empty result, using the unauthorized-saved
        // variant when the grid strategy asks for it. Otherwise a server error.
        if (presenter.isConnectionError()) {
            errorView = getConnectionErrorView();
        } else {
            HeadlinesDataHolder dataHolder = presenter.getDataHolder();
            boolean hasEmptyResult = presenter.hasEmptyResult(dataHolder);
            if (hasEmptyResult) {
                HeadlinesGridStrategy gridStrategy = presenter.getGridStrategy();
                HeadlinesGridStrategy.ErrorType errorType = gridStrategy.getEmptyErrorType();
                if (errorType == HeadlinesGridStrategy.ErrorType.UNAUTHORIZED_SAVED_EMPTY_CONTENT_ERROR) {
                    errorView = getUnauthorizedSavedEmptyErrorView();
                } else {
                    errorView = getEmptyErrorView();
                }
            } else {
                errorView = getServerErrorView();
            }
        }
        return errorView;
    }

    private View getVisibleErrorView() {
        View visibleErrorView = getConnectionErrorView();
        View serverErrorView = getServerErrorView();
        View emptyErrorView = getEmptyErrorView();
        View unauthorizedSavedErrorView = getUnauthorizedSavedEmptyErrorView();

        // The connection view is kept if visible. Otherwise the first visible of server, empty and
        // unauthorized-saved is chosen, and null is returned when none is visible.
        if (visibleErrorView == null || visibleErrorView.getVisibility() != View.VISIBLE) {
            if (serverErrorView != null && serverErrorView.getVisibility() == View.VISIBLE) {
                visibleErrorView = serverErrorView;
            } else if (emptyErrorView != null && emptyErrorView.getVisibility() == View.VISIBLE) {
                visibleErrorView = emptyErrorView;
            } else if (unauthorizedSavedErrorView != null && unauthorizedSavedErrorView.getVisibility() == View.VISIBLE) {
                visibleErrorView = unauthorizedSavedErrorView;
            } else {
                visibleErrorView = null;
            }
        }

        return visibleErrorView;
    }

    private void showRecyclerView() {
        getRecyclerView().setVisibility(View.VISIBLE);
        // The sticky banner container reappears only if it already holds a banner view.
        onRecyclerViewShown();
    }

    private void onRecyclerViewShown() {
        StickyBannerViewHolder stickyBannerHolder = getStickyBannerViewHolder();
        if (stickyBannerHolder != null) {
            boolean hasBannerView = stickyBannerHolder.parent.getChildCount() > 0;
            if (hasBannerView) {
                stickyBannerHolder.container.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideRecyclerView() {
        // INVISIBLE keeps the list's size, so scroll state and layout survive while the loading or
        // error view covers it.
        getRecyclerView().setVisibility(View.INVISIBLE);
        hideStickyBanner();
    }

    private void hideStickyBanner() {
        StickyBannerViewHolder stickyBannerHolder = getStickyBannerViewHolder();
        if (stickyBannerHolder != null) {
            stickyBannerHolder.container.setVisibility(View.INVISIBLE);
        }
    }

    private void showFullScreenLoading() {
        getFullScreenLoadingView().setVisibility(View.VISIBLE);
    }

    private void hideFullScreenLoading() {
        getFullScreenLoadingView().setVisibility(View.INVISIBLE);
    }

    private void hideErrors() {
        // All four error views are hidden without null checks, so they must exist in the inflated
        // layout.
        getServerErrorView().setVisibility(View.INVISIBLE);
        getConnectionErrorView().setVisibility(View.INVISIBLE);
        getEmptyErrorView().setVisibility(View.INVISIBLE);
        getUnauthorizedSavedEmptyErrorView().setVisibility(View.INVISIBLE);
    }

    @Override
    public int getLastVisibleAdapterPosition() {
        RecyclerView recyclerView = getRecyclerView();
        // The last attached child stands in for the last visible row, which may be only partly on
        // screen.
        View lastVisibleItem = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
        return recyclerView.getChildAdapterPosition(lastVisibleItem);
    }

    @Override
    public int getMinUnscrolledPageIndex() {
        return minUnscrolledPageIndex;
    }

    @Override
    public void setMinUnscrolledPageIndex(int minUnscrolledPageIndex) {
        this.minUnscrolledPageIndex = minUnscrolledPageIndex;
    }

    @Override
    protected void onUndoDeleteAll() {
        presenter.onUndoDeleteAll();
    }

    @Override
    public void showToolbarIfNeeded() {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            View child = recyclerView.getChildAt(0);
            int position = recyclerView.getChildAdapterPosition(child);
            // Forces the toolbar visible when the whole content fits on screen: the first attached
            // row is position 0 and the last is the final item. In that case no scroll can bring
            // the toolbar back.
            if (position == 0 && getLastVisibleAdapterPosition() == adapter.getItemCount() - 1) {
                setToolBarVisible(true);
            }
        }
    }

    @Override
    public void onAdLoaded(Object object) {
        // Ignored before the adapter exists or after the view is destroyed.
        if (adapter != null && getView() != null) {
            // Only pages the user has not yet scrolled to are rebuilt, so rows already seen don't
            // shift when an ad arrives.
            int minUnscrolledIndex = getFirstUnscrolledPageIndex();
            adapter.rebuildLayout(minUnscrolledIndex);
        }
    }

    @Override
    protected void showStickyBanner(PublisherAdView adView) {
        ViewGroup recyclerView = getRecyclerView();
        // The list's bottom margin is set to the banner height so the last rows are not covered by
        // the banner.
        updateRecyclerViewBottomMargin(true);
        StickyBannerViewHolder stickyBannerHolder = getStickyBannerViewHolder();
        // The container copies the list's visibility, so the banner stays hidden while loading or
        // an error page is shown.
        stickyBannerHolder.container.setVisibility(recyclerView.getVisibility());
        // The ad view is added only if the container isn't already its parent, which avoids
        // re-adding the same view on repeated calls.
        if (adView.getParent() != stickyBannerHolder.container) {
            stickyBannerHolder.addStickyBanner(adView);
        }
    }

    private void updateRecyclerViewBottomMargin(boolean hasStickyBanner) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getRecyclerView().getLayoutParams();
        params.bottomMargin = hasStickyBanner ? getResources().getDimensionPixelOffset(R.dimen.sticky_banner_height) : 0;
    }

    private int getFirstUnscrolledPageIndex() {
        int lastVisiblePosition = getLastVisibleAdapterPosition();
        // Example: minUnscrolledPageIndex 3 with last visible 7 gives 8, while 10 with last
        // visible 7 gives 10. The result is never below the stored minimum.
        return Math.max(minUnscrolledPageIndex, lastVisiblePosition + 1);
    }

    @Override
    public void prepareNextAdView(int index) {
        // Delegates to the base class loader with the same page index.
        loadNextAdViewIfNeeded(index);
    }

    @Override
    public void setToolBarVisible(boolean visible) {
        // Ignored unless the listener reports this fragment as the visible one.
        if (listener != null && listener.isHeadlineFragmentVisible(this)) {
            if (visible) {
                listener.showToolbar(true);
            } else {
                listener.hideToolbar(true);
            }
        }
    }

    @Override
    public List<Theme> addTopicVisibleThemes(AddTopicsCard card) {
        RecyclerView recyclerView = getRecyclerView();
        View topicsView = recyclerView.findViewWithTag(card);
        // Returns null when the card's view is not currently laid out; the same holds for the two
        // soccer lookups below.
        return topicsView != null ? getHeadlineCellFactory().addTopicsViewVisibleThemes(card, topicsView) : null;
    }

    @Override
    public List<SoccerMatch> soccerWidgetVisibleMatches(SoccerWidgetCard card) {
        RecyclerView recyclerView = getRecyclerView();
        View soccerWidgetView = recyclerView.findViewWithTag(card);
        return soccerWidgetView != null ? getHeadlineCellFactory().soccerWidgetViewVisibleMatches(card, soccerWidgetView) : null;
    }

    @Override
    public List<SoccerMatch> soccerScheduleVisibleMatches(SoccerScheduleCard card) {
        RecyclerView recyclerView = getRecyclerView();
        View soccerScheduleView = recyclerView.findViewWithTag(card);
        return soccerScheduleView != null ? getHeadlineCellFactory().soccerScheduleViewVisibleMatches(card, soccerScheduleView) : null;
    }

    @Override
    public void setImageParams(NewsImage image, HeadlineLayoutPage.CellType cellType, Size cellSize) {
        // Large cells request MEDIUM images and every other cell type requests SMALL.
        ImageCommand.ImageSize imageSize = cellType == HeadlineLayoutPage.CellType.Large ? ImageCommand.ImageSize.MEDIUM : ImageCommand.ImageSize.SMALL;
        setImageParams(image, imageSize);
    }

    /**
     * The hosting activity must be a MainActivity, or the cast throws ClassCastException; the same
     * applies to showPremiumLanding.
     */
    @Override
    public void showOnboardingDialog() {
        ((MainActivity) getActivity()).showOnboardingDialog();
    }

    @Override
    public void showPremiumLanding() {
        ((MainActivity) getActivity()).showPremiumLanding();
    }

    @Override
    public boolean isScrollDragging() {
        RecyclerView recyclerView = getRecyclerView();
        // Returns false when the list view is missing.
        return recyclerView != null && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING;
    }

    private RecyclerView.OnScrollListener getRecyclerScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The qualified call is required because an unqualified onScrolled inside the
                // anonymous listener would resolve to the listener's own method and recurse.
                ListHeadlineFragment.this.onScrolled(recyclerView, dx, dy);
            }
        };
    }

    private void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Only the vertical delta is used; the recycler and dx are dropped.
        onScrolled(dy);
    }

    private void onScrolled(int dy) {
        presenter.onScrolled();
        // The presenter hears every scroll callback. Impressions update only when the fragment is
        // resumed and the list really moved vertically. RecyclerView also calls onScrolled with 0
        // after layout.
        if (isResumed() && dy != 0) {
            updateImpressionsIfNeeded();
        }
    }

    private void updateImpressionsIfNeeded() {
        RecyclerView recyclerView = getRecyclerView();
        // No tracking happens while the list is hidden behind the loading or error view.
        if (recyclerView.getVisibility() == View.VISIBLE) {
            updateImpressions(recyclerView);
        }
    }

    private void updateImpressions(RecyclerView recyclerView) {
        // Headline holders contribute their headline and stats, action-promo holders contribute
        // their card, and other holders are ignored.
        List<RecyclerView.ViewHolder> visibleHolders = RecyclerUtils.getVisibleHolders(recyclerView);
        List<ActionPromoCard> cards = new ArrayList<>();
        List<Headline> headlines = new ArrayList<>();
        List<N360Statistics.ArticleViewData> articlesStats = new ArrayList<>();

        HeadlineCellFactory cellFactory = getHeadlineCellFactory();
        for (RecyclerView.ViewHolder holder : visibleHolders) {
            if (holder instanceof HeadlineViewHolder) {
                HeadlineViewHolder headlineViewHolder = (HeadlineViewHolder) holder;
                headlines.add(cellFactory.getHolderHeadline(headlineViewHolder));
                articlesStats.add(headlineViewHolder.getStats());
            } else if (holder instanceof ActionPromoViewHolder) {
                ActionPromoViewHolder actionPromoViewHolder = (ActionPromoViewHolder) holder;
                cards.add(cellFactory.getHolderCard(actionPromoViewHolder));
            }
        }

        // Saved feeds skip promo tracking and seen impressions, but the tracker still receives
        // their visible headlines.
        if (!presenter.isSaved()) {
            ((ListHeadlineContract.Presenter) presenter).trackActionPromoCards(cards);
            updateSeenImpressions(headlines);
        }

        tracker.update(headlines, articlesStats);
    }

    private void updateSeenImpressions(List<Headline> headlines) {
        // A new map is built on each update. A visible, unseen headline either takes its existing
        // callback over from the old map or gets a fresh one.
        HashMap<Headline, Runnable> updatedSeenImpressions = new HashMap<>();
        for (Headline headline : headlines) {
            if (seenHeadlines.contains(headline)) {
                continue;
            }

            // Example: visible [A, B] posts timers for both. If [B, C] is visible 300 ms later, B
            // keeps its timer, C gets a new one and A's is cancelled.
            Runnable runnable = startTrackHeadline(headline);
            updatedSeenImpressions.put(headline, runnable);
        }

        // Headlines that left the screen lose their pending callbacks
        clearImpressionRunnables();
        // Swapping in the new map after the clear leaves only callbacks still pending for
        // headlines visible in this update.
        seenImpressionsRunnableMap = updatedSeenImpressions;
    }

    private void clearImpressionRunnables() {
        // removeCallbacks on a callback that already ran or was never posted has no effect, so
        // every entry can be cancelled blindly.
        for (Headline headline : seenImpressionsRunnableMap.keySet()) {
            Runnable runnable = seenImpressionsRunnableMap.get(headline);
            ThreadManager.getMainHandler().removeCallbacks(runnable);
        }
    }

    private Runnable startTrackHeadline(Headline headline) {
        // remove rather than get takes a surviving callback out of the old map, so
        // clearImpressionRunnables will not cancel it. The timer also keeps its original start
        // instead of restarting.
        Runnable runnable = seenImpressionsRunnableMap.remove(headline);
        if (runnable == null) {
            runnable = getTrackRunnable(headline);
            // A headline counts as seen once it stays visible for 750 ms
            ThreadManager.getMainHandler().postDelayed(runnable, 750);
        }
        return runnable;
    }

    private Runnable getTrackRunnable(final Headline visibleHeadline) {
        return new Runnable() {
            @Override
            public void run() {
                // Rechecks the seen set at run time, so each headline is reported at most once
                // until resetContent clears the set.
                if (!seenHeadlines.contains(visibleHeadline)) {
                    List<String> impressions = new ArrayList<>();
                    impressions.add(visibleHeadline.getTrackingCode());

                    List<Headline> headlines = new ArrayList<>();
                    headlines.add(visibleHeadline);
                    // Each report carries a single headline, sent as soon as its own delay
                    // expires.
                    listener.sendSeenImpressions(headlines);

                    seenHeadlines.add(visibleHeadline);
                }
            }
        };
    }

    private void updateByConfiguration() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateByConfiguration();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listeners are cleared after the base teardown, so the old recycler and the cell
        // factory no longer call back into this fragment.
        clearRecyclerViewListeners();
    }
    private void clearRecyclerViewListeners() {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            adapter.clearCellFactoryListener();
            recyclerView.clearOnScrollListeners();
        }
    }

    public RecyclerView getRecyclerView() {
        // Looked up on every call through getChildView rather than cached; the other view getters
        // below work the same way.
        return (RecyclerView) getChildView(R.id.headlines_grid);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return (SwipeRefreshLayout) getChildView(R.id.swipe_refresh);
    }

    public StickyBannerViewHolder getStickyBannerViewHolder() {
        // A new holder is built on each call. It is null when the container is absent, and callers
        // check for that.
        View view = getChildView(R.id.sticky_banner_container);
        if (view != null) {
            return new StickyBannerViewHolder(view);
        }
        return null;
    }

    public ServerErrorView getServerErrorView() {
        return (ServerErrorView) getChildView(R.id.server_error);
    }

    public ConnectionErrorView getConnectionErrorView() {
        return (ConnectionErrorView) getChildView(R.id.connection_error);
    }

    public EmptyErrorView getEmptyErrorView() {
        return (EmptyErrorView) getChildView(R.id.empty_result);
    }

    public EmptyErrorView getUnauthorizedSavedEmptyErrorView() {
        // The unauthorized-saved page reuses the EmptyErrorView type under its own layout id.
        return (EmptyErrorView) getChildView(R.id.unauthorized_saved_empty_result);
    }
}
