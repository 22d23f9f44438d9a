/*
 * Shows headlines as a paged grid in a CollectionView, with this fragment serving as the grid's
 * datasource and listener. Layout pages live in pagesArray: updatePagesArray crops the existing
 * pages, buildPages configures a HeadlineLayoutBuilder and runs it either inline or on
 * LayoutBuilderTask, and the completion trims and appends pagesArray before running a follow-up
 * that usually reloads the grid. The datasource callbacks read pagesArray to answer page and cell
 * counts, frames and views, building the views through gridCellFactory. Headline indexes and grid
 * positions are mapped both ways through each page's index offset and headline count. Scroll
 * callbacks advance minUnscrolledPageIndex, ask for more data near the end, prefetch ads and
 * restart impression tracking, which posts a delayed runnable on the main handler.
 */
package com.torberel.news360app.controller.headline;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.application.SettingsManager.ContentDensityMode;
import com.torberel.news360app.controller.cellfactory.headline.AdvertisementViewHolder;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineCellFactory;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineViewHolder;
import com.torberel.news360app.controller.headline.gridstrategy.HeadlinesGridStrategy;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.model.command.binary.ImageCommand.ImageSize;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.AddTopicsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerWidgetCard;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.saved.SavedHeadlineDataHolder;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.deprecated.ui.CollectionView;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutBuilder;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage.CellType;
import com.torberel.news360app.model.headline.builder.SavedHeadlineLayoutBuilder;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.Size;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides feeding the CollectionView, it implements the presenter's view contract, so the
 * presenter drives rebuilds through reloadDataWithCleanUp, onHeadlineAdded and onHeadlineRemoved.
 */
public class GridHeadlineFragment extends HeadlineFragment<GridHeadlineContract.Presenter> implements
        GridHeadlineContract.View,
        CollectionView.CollectionViewDatasource,
        CollectionView.CollectionViewListener
{

    protected static final String TAG = "GridHeadlineFragment";

    @Override
    protected GridHeadlineContract.Presenter createPresenter() {
        return new GridHeadlinePresenter<>(this);
    }

    /**
     * Created in onViewCreated and set to null in onDestroyView; most methods use it directly and
     * assume they run between those two points, while onRemoveCells and getOffsetAnimator check it
     * for null first.
     */
    protected HeadlineCellFactory gridCellFactory;

    /**
     * Screen layout size captured when the view is created; when the live value differs on a
     * configuration change, every page is rebuilt instead of the grid only being reloaded.
     */
    protected int currentScreenSize;

    /**
     * Target of a scroll request that had no grid position yet; -1 means none. The completion in
     * reloadDataWithCleanUp makes one attempt with it and then resets it to -1.
     */
    protected int headlineIndexToScroll = -1;

    /**
     * Read from settings in onCreate and passed to every layout build; checkLayoutModeChanged
     * compares the live setting with this value to decide whether to rebuild.
     */
    protected ContentDensityMode contentDensityMode;

    /**
     * Posted with a delay by restartImpressionsTracking and removed by stopImpressionsTracking,
     * and each restart stops the previous post first. It therefore reports headlines only if the
     * user stays on a page for the full delay. Exceptions raised while collecting them are logged
     * and swallowed.
     */
    protected Runnable impressionsGridViewRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                try {
                    final List<Headline> trackingArticles = getVisibleHeadlines();
                    // An empty page, for example one holding only loading or ad cells, sends no
                    // impression call.
                    if (!trackingArticles.isEmpty()) {
                        listener.sendSeenImpressions(trackingArticles);
                    }
                } catch (Exception e){
                    Log.w(TAG, e);
                }
            }
        }
    };

    /**
     * Maps each visible headline holder back to its Headline through the cell factory, keeping the
     * order of the holders.
     */
    private List<Headline> getVisibleHeadlines() {
        final List<HeadlineViewHolder> headlineViewHolders = getVisibleHeadlineHolders();
        final List<Headline> headlines = new ArrayList<>();
        for (HeadlineViewHolder viewHolder : headlineViewHolders) {
            headlines.add(gridCellFactory.getHolderHeadline(viewHolder));
        }
        return headlines;
    }

    private List<HeadlineViewHolder> getVisibleHeadlineHolders() {
        List<HeadlineViewHolder> headlineViewHolders = new ArrayList<>();
        // Only views on the current page are considered, and a null result is treated as no views.
        // Holders that are not HeadlineViewHolder, such as ads, promos, loading and error cells,
        // are left out.
        final List<View> visibleViews = getHeadlineGridView().getAllViews(getHeadlineGridView().getCurrentPage());
        if (visibleViews != null) {
            for (View view : visibleViews) {
                final RecyclerView.ViewHolder viewHolder = gridCellFactory.getViewHolder(view);
                if (viewHolder instanceof HeadlineViewHolder) {
                    headlineViewHolders.add((HeadlineViewHolder)viewHolder);
                }
            }
        }
        return headlineViewHolders;
    }

    /**
     * The position of a layout page in this list is its page index in the grid. The list is
     * replaced by setLayoutPages and by the subList in the updatePagesArray completion, and it is
     * cleared on cleanup, delete-all and undo.
     */
    protected List<HeadlineLayoutPage> pagesArray = new ArrayList<>();

    public CollectionView getHeadlineGridView() {
        return (CollectionView) getChildView(R.id.headlines_grid);
    }

    @Override
    public HeadlineCellFactory getHeadlineCellFactory() {
        return gridCellFactory;
    }

    @Override
    protected List<HeadlineLayoutPage> getLayoutPages() {
        return pagesArray;
    }

    @Override
    protected void setLayoutPages(List<HeadlineLayoutPage> layoutPages) {
        pagesArray = layoutPages;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Density is read once here; later changes are picked up only through
        // checkLayoutModeChanged.
        contentDensityMode = SettingsManager.getInstance(getActivity()).getContentDensityMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                    ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a root, so the view is not attached here; the fragment machinery
        // attaches the returned view.
        return inflater.inflate(R.layout.fragment_headline, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Recording the size before the first layout gives updateGridByConfiguration a baseline to
        // compare against.
        updateCurrentScreenSize();

        // The factory must exist before prepareGridView wires the datasource, because the
        // datasource callbacks build cells through it. Registering this fragment as its listener
        // routes cell events back here.
        gridCellFactory = createCellFactory(getResources().getInteger(R.integer.headline_max_reusable_count));
        gridCellFactory.setListener(this);
        prepareGridView();
    }

    private void prepareGridView() {
        final CollectionView headlineGridView = getHeadlineGridView();
        headlineGridView.setInstantLayout(true);
        headlineGridView.setCollectionViewDatasource(this);
        headlineGridView.setCollectionViewListener(this);

        // The same grid-margin dimension is used as padding on all four sides.
        int padding = getGridViewPadding();
        headlineGridView.setPadding(padding, padding, padding, padding);
    }

    private int getGridViewPadding() {
        return getResources().getDimensionPixelOffset(R.dimen.headline_cell_margin_grid);
    }

    @Override
    public ViewGroup getParent() {
        return getHeadlineGridView();
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        // When the presenter already holds data, the old pages are dropped so the next
        // updatePagesArray builds them from an empty list.
        HeadlinesDataHolder dataHolder = presenter.getDataHolder();
        if (dataHolder != null) {
            pagesArray.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Teardown order: the factory's listener is detached and the factory released, the grid's
        // callbacks are cleared, and then any pending layout build is cancelled so its posted
        // completion does not touch the released grid.
        clearCellFactory();
        clearCollectionView();

        cancelCurrentLayoutTask();
    }

    private void clearCollectionView() {
        final CollectionView headlineGridView = getHeadlineGridView();
        headlineGridView.setCollectionViewDatasource(null);
        headlineGridView.setCollectionViewListener(null);
        headlineGridView.setCollectionViewScrollListener(null);
    }

    private void clearCellFactory() {
        if (gridCellFactory != null) {
            gridCellFactory.setListener(null);
            gridCellFactory = null;
        }
    }

    /**
     * The page's action-promo offset indexes the presenter's card list, so it must be a valid
     * index; List.get throws for any other value.
     */
    protected ActionPromoCard getActionPromoCard(HeadlineLayoutPage page) {
        int actionPromoIndex = page.getActionPromoOffset();
        return presenter.getActionPromoCards().get(actionPromoIndex);
    }

    public int getCurrentScrollPage() {
        // Returns the grid's last page reached through scrolling, which the load-more, ad and
        // promo logic use as the user's position.
        return getHeadlineGridView().getCurrentPageDidScroll();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Only the transition to visible reloads; hiding does nothing beyond the superclass.
        if (!hidden) {
            reloadGridIfFragmentVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        reloadGridIfFragmentVisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private int lastCropIndex = -1;

    private LayoutBuilderTask currentLayoutTask;

    private void reloadGridIfFragmentVisible() {
        if (!isHidden()) {
            // Only the grid re-queries its datasource; pagesArray is not rebuilt here.
            getHeadlineGridView().reloadDataWithCleanUp(false);
        }
    }

    @Override
    public void cancelCurrentLayoutTask() {
        if(currentLayoutTask != null){
            // Cancelling with interruption and clearing the field lets a new build start; the
            // task's posted completion checks isCancelled and drops its result.
            currentLayoutTask.cancel(true);
            currentLayoutTask = null;
        }
    }

    @Override
    public void reloadHeadlines(boolean viewsOnly) {
        HeadlinesDataHolder dataHolder = presenter.getDataHolder();
        // A build for the old data is cancelled before the superclass reloads, but only when a
        // data holder exists.
        if (dataHolder != null) {
            cancelCurrentLayoutTask();
        }
        super.reloadHeadlines(viewsOnly);
    }

    @Override
    public void onHeadlineAdded(final boolean needReloadGrid, final int headlineIndex) {
        // With lastCropIndex at -1, all current pages are handed to the builder as existing pages.
        // A crop left by a build still in flight is reused instead.
        updatePagesArray(lastCropIndex, new Runnable() {
            @Override
            public void run() {
                // Either the whole grid reloads, or one cell is inserted at the new headline's
                // position; if that headline was not laid out, nothing is inserted.
                if (needReloadGrid) {
                    getHeadlineGridView().reloadDataWithCleanUp(false);
                } else {
                    CollectionView.GridIndex gridIndex = getGridIndexHeadlineIndex(headlineIndex);
                    if (gridIndex != null) {
                        getHeadlineGridView().insertCell(gridIndex);
                    }
                }
            }
        });
    }

    @Override
    public void onHeadlineRemoved(final int headlineIndex) {

        // Pages from the crop index onward are rebuilt so the headlines after the removed one can
        // shift back.
        updatePagesArray(getRemovedCropIndex(), new Runnable() {
            @Override
            public void run() {
                CollectionView.GridIndex gridIndex = getGridIndexHeadlineIndex(headlineIndex);
                CollectionView collectionView = getHeadlineGridView();
                if (gridIndex != null) {
                    collectionView.removeCell(gridIndex);
                    // If removing the cell left no pages, the fragment-level reload rebuilds pages
                    // from the data holder, not just the grid.
                    if (pagesArray.isEmpty()) {
                        reloadDataWithCleanUp(false);
                    }
                } else {
                    // The removed headline had no grid position, so the whole grid is reloaded
                    // instead of removing a single cell.
                    collectionView.reloadDataWithCleanUp(false);
                }
            }
        });
    }

    @Override
    public void loadNextPageForFilteredResult() {
        // Applies only when zero or one page is laid out, so a filtered result that fits on one
        // page can still trigger loading more.
        if (pagesArray.size() <= 1) {
            loadNextGridPageIfNeeded(getHeadlineGridView().getCurrentPageDidScroll());
        }
    }

    /**
     * Example: with 5 pages and no pending crop, max(0, 3) = 3 keeps pages 0 to 2 and rebuilds the
     * last two. If a build cropped at 1 is still pending, min(1, 3) = 1. With a single page the
     * result is max(0, -1) = 0, so everything is rebuilt.
     */
    private int getRemovedCropIndex() {
        int removedCropIndex = Math.max(0, pagesArray.size() - 2);
        if (lastCropIndex >= 0) {
            removedCropIndex = Math.min(lastCropIndex, removedCropIndex);
        }
        return removedCropIndex;
    }

    private void rebuildUnscrolledPages() {
        // Keeps the pages the user has already scrolled to and rebuilds the rest, so a newly
        // loaded ad only changes pages not yet seen.
        updatePagesArray(getFirstUnscrolledPageIndex(), new Runnable() {
            @Override
            public void run() {
                getHeadlineGridView().reloadDataWithCleanUp(false);
            }
        });
    }

    private int getFirstUnscrolledPageIndex() {
        // Page 0 is always kept. For example, 0 gives 1, and 4 gives 4.
        return Math.max(minUnscrolledPageIndex, 1);
    }

    @Override
    public void loadNextGridPageIfNeeded() {
        loadNextGridPageIfNeeded(getHeadlineGridView().getCurrentPageDidScroll());
    }

    protected void loadNextGridPageIfNeeded(int pageIndex) {
        // Example: with 10 pages, page 6 gives 6 + 4 = 10 >= 10 and loads more, while page 5 gives
        // 9 and does not.
        if (pageIndex + 4 >= getHeadlineGridView().getPageCount()) {
            presenter.loadMore();
        }
    }

    @Override
    public void reloadDataWithCleanUp(final boolean cleanUp) {
        reloadDataWithCleanUp(cleanUp, null);
    }

    @Override
    public void reloadDataWithCleanUp(final boolean cleanUp, final Runnable completion) {

        // Cleanup empties the pages and resets the unscrolled marker before the listener check, so
        // the pages are emptied even when the method then returns early.
        if (cleanUp) {
            pagesArray.clear();
            minUnscrolledPageIndex = 0;
        }

        if (listener == null) {
            // Without a listener, nothing is rebuilt and the completion is never run.
            return;
        }

        updatePagesArray(lastCropIndex, new Runnable() {
            @Override
            public void run() {
                Log.d("size", "new pagesArraySize: " + pagesArray.size());

                CollectionView collectionView = getHeadlineGridView();
                if (cleanUp) {
                    // On cleanup the grid returns to page 0 whenever it shows any horizontal
                    // offset or is on a page other than the first.
                    boolean verticallyScrolled = collectionView.getScrollX() > 0
                            || collectionView.getCurrentPage() > 0;
                    if (verticallyScrolled) {
                        collectionView.scrollToPage(0);
                    }
                } else {
                    // The pending target is tried against the freshly built pages before the grid
                    // reloads. If it is still missing, scrollToHeadlineIndex stores it again, but
                    // the next line clears it, so each target gets only one retry.
                    if (headlineIndexToScroll >= 0) {
                        scrollToHeadlineIndex(headlineIndexToScroll);
                    }
                }
                headlineIndexToScroll = -1;

                collectionView.reloadDataWithCleanUp(cleanUp);

                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // An open action panel is hidden before the layout can change under it.
        gridCellFactory.hideActionPanelIfNeeded();

        updateGridByConfiguration();
    }

    private void updateGridByConfiguration() {
        // A changed layout size rebuilds every page while keeping the reading position; otherwise
        // the existing pages are reused and only the views are reloaded.
        if (isCurrentScreenSizeInvalid()) {
            updateCurrentScreenSize();
            updateLayoutByConfiguration();
        } else {
            getHeadlineGridView().reloadDataWithCleanUp(false);
        }
    }

    private void updateLayoutByConfiguration() {
        // The headline in cell 0 of the current page is captured before the pages are discarded.
        // If that cell is not a headline the index is -1, getGridIndexHeadlineIndex returns null,
        // and the later scroll does nothing.
        final int headlineIndex = getHeadlineIndexForGridIndex(new CollectionView.GridIndex(getHeadlineGridView().getCurrentPage(), 0));
        reloadDataWithCleanUp(true, new Runnable() {
            @Override
            public void run() {
                scrollToHeadlineIndex(headlineIndex);
            }
        });
    }

    private int getCurrentScreenSize() {
        return UIUtils.getScreenLayoutSizeParam(getActivity());
    }

    private float getLayoutHeightOffset() {
        DeviceManager deviceManager = DeviceManager.getInstance(getContext());
        // Smartphones get a 0.05 height offset and other devices 0; buildPages passes this value
        // to the builder.
        float singleTextHeight = deviceManager.isSmartphone() ? 0.05f : 0;

        return singleTextHeight;
    }

    private boolean isCurrentScreenSizeInvalid() {
        return getCurrentScreenSize() != currentScreenSize;
    }

    private void updateCurrentScreenSize() {
        currentScreenSize = getCurrentScreenSize();
    }

    @Override
    public void onAdLoaded(Object headlineId) {

        // Ad callbacks that arrive after the view is destroyed are ignored.
        if (getView() != null) {
            rebuildUnscrolledPages();
        }
    }

    @Override
    protected void onHeadlineChanged(long articleId) {

        final CollectionView gridView = getHeadlineGridView();
        // Updates are skipped while the grid is missing or not shown; the cell state is refreshed
        // through its action panel when it is next built.
        if (gridView == null || !gridView.isShown()) {
            return;
        }

        // Linear search by id; only the first matching headline is updated.
        for (Headline headline : presenter.getDataHolder().getHeadlines()) {
            if (headline.getId() == articleId) {
                updateActionPanelButtons(headline);
                break;
            }
        }
    }

    protected void updateActionPanelButtons(Headline headline) {
        // The cell is located by a view tag equal to the boxed headline id, matched with equals.
        View cellView = getHeadlineGridView().findViewWithTag(headline.getId());
        if (cellView != null) {
            gridCellFactory.updateActionPanelStates(cellView, headline);
        }
    }

    public void scrollToHeadline(Headline headline) {
        HeadlinesDataHolder dataHolder = presenter.getDataHolder();
        if (dataHolder != null && dataHolder.getHeadlines() != null) {
            // Copied into an ArrayList to use indexOf, which matches with Headline.equals; -1
            // means the headline is absent and nothing happens.
            int headlineIndex = (new ArrayList<Headline>(dataHolder.getHeadlines())).indexOf(headline);
            if (headlineIndex >= 0) {
                scrollToHeadlineIndex(headlineIndex);
            }
        }
    }

    @Override
    public void scrollToHeadlineIndex(int headlineIndex) {
        // If the headline is already laid out, the grid scrolls to its page. Otherwise the index
        // is kept for the next reloadDataWithCleanUp completion.
        CollectionView.GridIndex gridIndex = getGridIndexHeadlineIndex(headlineIndex);
        if (gridIndex != null) {
            getHeadlineGridView().scrollToPage(gridIndex.pageIndex);
            headlineIndexToScroll = -1;
        } else {
            headlineIndexToScroll = headlineIndex;
        }
    }

    @Override
    protected void restoreHeadlineIndex(int headlineIndex) {
        super.restoreHeadlineIndex(headlineIndex);

        // After the superclass restores the position, loading more is checked for the restored
        // page.
        loadNextGridPageIfNeeded(getHeadlineGridView().getCurrentPageDidScroll());
    }

    @Override
    public void beforeCurrentPageChanged(CollectionView collectionView, int pageIndex) {
    }

    @Override
    public void afterCurrentPageChanged(CollectionView collectionView, int pageIndex) {
        // Programmatic scrolls, such as scrollToPage, do not restart impressions or notify the
        // listener; only user-driven page changes do.
        if (!collectionView.isProgrammaticScroll()) {
            restartImpressionsTracking();
            notifyHeadlinesPageChanged();
        }
    }

    private void notifyHeadlinesPageChanged() {
        if (listener != null) {
            listener.onHeadlinesPageChanged();
        }
    }

    @Override
    public void beforeLayoutPage(CollectionView collectionView, int nextPageIndex) {
    }

    @Override
    public void onPageCountDidChange(CollectionView collectionView) {
        // do nothing here
    }

    @Override
    public void onDidScrollToPage(CollectionView collectionView, int pageIndex) {
        // hide keyboard if it is shown
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard when the grid settles on a page and a view holds focus.
        if (imm.isActive() && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        if (pagesArray.size() > 0) {
            // The marker only grows. After scrolling to page 3 it is at least 4, so
            // rebuildUnscrolledPages keeps pages 0 to 3.
            minUnscrolledPageIndex = Math.max(minUnscrolledPageIndex, pageIndex + 1);
        }

        // Loading more and ad prefetching follow only user scrolls.
        if (!collectionView.isProgrammaticScroll()) {
            loadNextGridPageIfNeeded(pageIndex);
            loadNextAdvertisementIfNeeded(pageIndex);
        }
    }

    private void loadNextAdvertisementIfNeeded(int pageIndex) {
        // Prefetches for the page after the one reached. Example: landing on page 2 uses page 3's
        // advertisement offset, but only if page 3 exists.
        int nextPageIndex = pageIndex + 1;
        if (nextPageIndex < pagesArray.size()) {
            loadNextAdViewIfNeeded(pagesArray.get(nextPageIndex).getAdvertisementOffset());
        }
    }

    @Override
    public void onDidScrollToPageMiddle(CollectionView collectionView, int pageIndex) {
        hideSnackbar();
    }

    @Override
    protected void showStickyBanner(PublisherAdView adView) {
    }

    @Override
    public int getNumberOfPages(CollectionView collectionView) {
        // The page count equals pagesArray; getNumberOfCells returns 0 for an index past its end.
        return pagesArray.size();
    }

    @Override
    public int getNumberOfCells(CollectionView collectionView, int pageIndex) {
        return (pageIndex < pagesArray.size()) ? pagesArray.get(pageIndex).getNumberOfCells() : 0;
    }

    @Override
    public RectF getCellFrame(CollectionView collectionView, int cellIndex, int pageIndex) {

        boolean landscape = UIUtils.isLandscape(getContext());
        // Each page stores separate frames for landscape and portrait, picked here by the current
        // orientation.
        RectF cellFrame = pagesArray.get(pageIndex).getCellFrame(cellIndex, landscape);

        if (cellFrame == null){ // fall back to the frame of the other orientation
            cellFrame = pagesArray.get(pageIndex).getCellFrame(cellIndex, !landscape);
        }

        return cellFrame;
    }


    @Override
    public View getCell(CollectionView collectionView, int cellIndex, int pageIndex) {
        // Dispatch order: a loading page makes every cell a loading cell, then headline types are
        // handled, then error, ad and promo types. Any other type yields a null view.
        HeadlineLayoutPage pageLayout = pagesArray.get(pageIndex);
        CellType cellType = pageLayout.getCellType(cellIndex);

        View view = null;
        if (pageLayout.isLoadingPage()) {
            view = getLoadingCell(cellIndex, pageIndex);
        } else if (HeadlineLayoutPage.isHeadlineCellType(cellType)) {
            view = createHeadlineCell(pageIndex, cellIndex, cellType);
        } else {
            switch (cellType) {
                case Error:
                    view = getErrorCell();
                    break;

                case Advertisement:
                case AdvertisementSmall:
                    view = getAdvertisementCell(pageLayout, cellType);
                    break;

                case ActionPromo:
                case ActionPromoSmall:
                case ActionPromoVertical:
                    view = createActionPromoCell(cellIndex, pageIndex, pageLayout, cellType);
                    // Padding is adjusted on every build of a promo cell; shouldReloadCell does
                    // the same for reused promo cells.
                    updateActionPromoCellPaddings(view, cellIndex, pageIndex);
                    break;
            }
        }

        return view;
    }

    private View createActionPromoCell(int cellIndex, int pageIndex, HeadlineLayoutPage pageLayout, CellType cellType) {
        // The card comes from the page's promo offset, and the factory supplies a holder shaped
        // for the cell type before the card is bound to it.
        ActionPromoCard promoCard = getActionPromoCard(pageLayout);
        View promoCardView = gridCellFactory.getActionPromoCell(promoCard, cellType).itemView;
        gridCellFactory.bindActionPromoCell(promoCardView, promoCard);

        return promoCardView;
    }

    /**
     * Empty hook called after a headline cell is built or reused; subclasses may override it.
     */
    protected void updateHeadlineCell(View cellView, int cellIndex, int pageIndex) {
    }

    protected void updateActionPromoCellPaddings(View cellView, int cellIndex, int pageIndex) {
    }

    protected View getErrorCell() {
        // The error cell reflects the presenter's current error type and grid strategy.
        final HeadlinesGridStrategy.ErrorType errorType = presenter.getCurrentErrorType();
        return gridCellFactory.getErrorCell(errorType, presenter.getGridStrategy());
    }

    private View getAdvertisementCell(HeadlineLayoutPage pageLayout, CellType cellType) {
        // The advertisement holder's native-ad flag chooses the kind of holder before the page's
        // ad is bound into it.
        AdvertisementViewHolder holder = gridCellFactory.getAdvertisementHolder(cellType, advertisementHolder.isNativeAd());
        bindAdvertisementCell(pageLayout, holder);

        return holder.itemView;
    }

    @Override
    public View getAdvertisementView(Object adId) {
        // Ad views are found by a view tag equal to the ad id.
        return getHeadlineGridView().findViewWithTag(adId);
    }

    protected View getLoadingCell(int index, int pageIndex) {
        // The placeholder is shaped by the cell type at that position, so loading cells keep the
        // layout of the final cells.
        CellType cellType = pagesArray.get(pageIndex).getCellType(index);
        return gridCellFactory.getLoadingCell(cellType);
    }

    @Override
    public void updateEmptyErrorCell() {
        boolean onEmptyErrorShown = false;
        CollectionView collectionView = getHeadlineGridView();
        List<View> gridViewShownViews =  collectionView.getAllViews(collectionView.getCurrentPage());
        View errorView = null;
        HeadlinesDataHolder dataHolder = presenter.getDataHolder();
        if(dataHolder != null && dataHolder.hasEmptyResult() && gridViewShownViews != null && gridViewShownViews.size() > 0){
            onEmptyErrorShown = true;
            errorView = gridViewShownViews.get(0);
        }
        if(onEmptyErrorShown && errorView != null){
            if (gridCellFactory.needUpdateErrorView(errorView, presenter.getGridStrategy())) {
                gridCellFactory.updateErrorView(errorView, presenter.getGridStrategy());
            }
        }
    }

    @Override
    public boolean shouldReloadCell(CollectionView collectionView, View view, int cellIndex, int pageIndex) {

        HeadlineLayoutPage pageLayout = pagesArray.get(pageIndex);
        CellType cellType = pageLayout.getCellType(cellIndex);

        boolean shouldReload;
        int headlineIndex = getHeadlineIndexForGridIndex(new CollectionView.GridIndex(pageIndex, cellIndex));
        if (headlineIndex >= 0) {
            Headline headline = presenter.getHeadlineAtIndex(headlineIndex);
            shouldReload = gridCellFactory.shouldReloadHeadlineCell(view, headline, cellType);
            if (!shouldReload) {
                updateHeadlineCell(view, cellIndex, pageIndex);
            }
        } else if (cellType == CellType.Error){
            shouldReload = gridCellFactory.shouldReloadErrorCell(view, presenter.getCurrentErrorType());
        } else if (HeadlineLayoutPage.isActionPromoCellType(cellType)) {
            ActionPromoCard promoCard = getActionPromoCard(pageLayout);
            shouldReload = gridCellFactory.shouldReloadActionPromoCell(view, promoCard);
            if (!shouldReload) {
                updateActionPromoCellPaddings(view, cellIndex, pageIndex);
            }
        } else if (pageLayout.isLoadingPage()) {
            shouldReload = gridCellFactory.shouldReloadLoadingCell(view, cellType);
        } else if (HeadlineLayoutPage.isAdvertisementCellType(cellType)) {
            shouldReload = gridCellFactory.shouldReloadAdvertisementCell(view);
        } else {
            shouldReload = true;
        }

        return shouldReload;
    }

    /**
     * A cell with no headline, because the grid index maps to -1 or the presenter returns null,
     * becomes a loading cell. The factory is given the page's portrait size in both orientations.
     */
    protected View createHeadlineCell(int pageIndex, int cellIndex, CellType cellType) {
        CollectionView.GridIndex gridIndex = new CollectionView.GridIndex(pageIndex, cellIndex);
        int headlineIndex = getHeadlineIndexForGridIndex(gridIndex);
        Headline headline = headlineIndex >= 0 ? presenter.getHeadlineAtIndex(headlineIndex) : null;

        final View cell;
        if (headline != null) {
            HeadlineLayoutPage pageLayout = pagesArray.get(gridIndex.pageIndex);
            cell = gridCellFactory.getHeadlineCell(cellType, pageLayout.getPortraitSize(), headline);
        } else {
            cell = getLoadingCell(cellIndex, pageIndex);
        }
        updateHeadlineCell(cell, cellIndex, pageIndex);

        return cell;
    }

    @Override
    public void onRemoveCells(CollectionView collectionView, List<View> cellsView) {
        HeadlineCellFactory cellFactory = getHeadlineCellFactory();
        if (cellFactory != null) {
            for (View view: cellsView) {
                cellFactory.recycleCell(view);
            }
        }
    }

    @Override
    public Animator getOffsetAnimator(final CollectionView collectionView, View cell, final CollectionView.GridIndex gridIndex) {

        HeadlineCellFactory cellFactory = getHeadlineCellFactory();
        if (cellFactory != null) {
            return getUpdateCellAnimator(cell, gridIndex);
        } else {
            return null;
        }
    }

    protected Animator getUpdateCellAnimator(View cell, CollectionView.GridIndex gridIndex) {
        return null;
    }

    /**
     * The host activity must be a MainActivity, or the cast throws ClassCastException.
     */
    @Override
    public void showOnboardingDialog() {
        ((MainActivity) getActivity()).showOnboardingDialog();
    }

    @Override
    public void showPremiumLanding() {
        ((MainActivity) getActivity()).showPremiumLanding();
    }

    /**
     * Scans for the first non-loading page whose offset plus headline count exceeds the index.
     * Example: page 0 has offset 0 and 5 headlines, and page 1 has offset 5 and 6 headlines. For
     * index 7, page 0 gives 5 > 7, which is false, and page 1 gives 11 > 7, so the page-local
     * index is 7 - 5 = 2. A negative index, an index not yet laid out, or a local index with no
     * cell gives null.
     */
    CollectionView.GridIndex getGridIndexHeadlineIndex(int headlineIndex) {

        if (headlineIndex >= 0) {

            int pageIndex = 0;
            for (HeadlineLayoutPage layoutPage : pagesArray) {
                if (!layoutPage.isLoadingPage() && (layoutPage.getIndexOffset() + layoutPage.getHeadlineCount() > headlineIndex)) {
                    break;
                }
                pageIndex++;
            }

            if (pageIndex < pagesArray.size()) {
                HeadlineLayoutPage pageLayout = pagesArray.get(pageIndex);
                int cellIndex = pageLayout.getHeadlineCellIndex(headlineIndex - pageLayout.getIndexOffset());
                if (cellIndex >= 0) {
                    return new CollectionView.GridIndex(pageIndex, cellIndex);
                }
            }
        }
        return null;
    }

    CollectionView.GridIndex getGridIndexForArticleId(long articleId) {
        return getGridIndexHeadlineIndex(presenter.getHeadlineIndex(articleId));
    }

    /**
     * Inverse mapping. Example: a cell on page 1, whose offset is 5, with page-local headline
     * index 2 gives 7. Non-headline cells and pages past the list give -1.
     */
    int getHeadlineIndexForGridIndex(CollectionView.GridIndex gridIndex) {
        if (gridIndex != null && gridIndex.pageIndex < pagesArray.size()) {
            HeadlineLayoutPage pageLayout = pagesArray.get(gridIndex.pageIndex);
            int indexOffset = pageLayout.getIndexOffset();
            int index = pageLayout.getHeadlineIndex(gridIndex.cellIndex);
            if (index >= 0) {
                return indexOffset + index;
            }
        }
        return -1;
    }

    Headline getHeadlineAtGridIndex(CollectionView.GridIndex gridIndex) {
        // When the grid index holds no headline, the presenter is asked for index -1.
        return presenter.getHeadlineAtIndex(getHeadlineIndexForGridIndex(gridIndex));
    }

    @Override
    public void onColorSchemeChanged() {
        super.onColorSchemeChanged();

        updateCellsColors();
    }

    private void updateCellsColors() {
        CollectionView collectionView = getHeadlineGridView();
        // Every view the grid holds is recoloured, not only those on the current page.
        List<View> cellViews = collectionView.getAllViews();
        for (View cellView : cellViews) {
            gridCellFactory.updateViewColors(cellView);
        }
    }

    protected HeadlineLayoutBuilder createLayoutBuilder() {
        // Saved lists use their own builder; buildPages also lays them out inline instead of in
        // the background.
        return presenter.isSaved() ? new SavedHeadlineLayoutBuilder() : new HeadlineLayoutBuilder();
    }

    /**
     * Receives the newly built pages and the builder's page count after the build;
     * updatePagesArray cuts pagesArray to that count before appending.
     */
    static interface LayoutBuilderCompletion {
        void invoke(List<HeadlineLayoutPage> layoutPages, int numberOfPagesInResult);
    }

    private void updatePagesArray(int cropIndex, final Runnable completion) {
        HeadlinesDataHolder dataHolder = presenter.getDataHolder();
        // The copy keeps the crop below from changing pagesArray while a build may still be
        // reading the existing pages.
        List<HeadlineLayoutPage> existedPages = new ArrayList<>(pagesArray);
        // The crop stays recorded until the build completes, so another rebuild started in the
        // meantime through lastCropIndex crops at the same point.
        lastCropIndex = cropIndex;
        if (cropIndex >= 0) {
            // A negative crop keeps every page, and a crop past the end keeps them all as well.
            // Example: 6 pages with crop 3 hands pages 0 to 2 to the builder.
            existedPages = existedPages.subList(0, Math.min(existedPages.size(), cropIndex));
        }
        buildPages(dataHolder, existedPages, new LayoutBuilderCompletion() {
            @Override
            public void invoke(List<HeadlineLayoutPage> layoutPages, int numberOfPagesInResult) {
                lastCropIndex = -1;
                // Example: if the builder reports 3 while pagesArray holds 6, pages 3 to 5 are
                // dropped, and the returned pages are appended after page 2.
                if (numberOfPagesInResult < pagesArray.size()) {
                    pagesArray = pagesArray.subList(0, numberOfPagesInResult);
                }
                pagesArray.addAll(layoutPages);
                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    private void buildPages(HeadlinesDataHolder dataHolder,
                            List<HeadlineLayoutPage> layoutPages,
                            final LayoutBuilderCompletion completion) {
        List<Headline> headlines = new ArrayList<>();
        if (dataHolder != null) {
            headlines.addAll(dataHolder.getHeadlines());
        }
        // The presenter decides whether the builder adds an error page or a loading page after the
        // headlines.
        boolean onError = presenter.hasLoadingError(dataHolder);
        boolean onLoading = presenter.isLoadingNeeded(dataHolder);
        //for existing pages updating
        int middleUserPageIndex = getHeadlineGridView().getCurrentPageDidScroll();
        // The loading page may be modified only if the kept pages reach past the user's current
        // page and that page is not itself a loading page. Example: on page 2 with only 2 kept
        // pages, the result is false.
        boolean canModifyLoadingPage = layoutPages.size() > middleUserPageIndex &&
                !layoutPages.get(middleUserPageIndex).isLoadingPage();

        HeadlineLayoutBuilder layoutBuilder = createLayoutBuilder();
        layoutBuilder.setPages(layoutPages);
        layoutBuilder.setHeadlines(headlines);
        layoutBuilder.setLoadingPageNeeded(onLoading);
        layoutBuilder.setErrorPageNeeded(onError);
        layoutBuilder.setCanModifyLoadingPage(canModifyLoadingPage);

        layoutBuilder.setDensityMode(contentDensityMode);
        layoutBuilder.setTextOnlyMode(isTextOnlyMode);
        layoutBuilder.setScreenLayoutSize(getCurrentScreenSize());
        layoutBuilder.setHeightOffset(getLayoutHeightOffset());
        layoutBuilder.setActionPromoCards(new ArrayList<>(presenter.getActionPromoCards()));
        layoutBuilder.setActionPromoStart(presenter.getActionPromoOffset());
        // The ad start position and repeat interval come from service settings; the available ad
        // count is passed only when an advertisement holder exists.
        layoutBuilder.setAdvertisementConfig(SettingsManager.getInstance(getContext()).getServiceSettingsAdvertisementStart(), SettingsManager.getInstance(getContext()).getServiceSettingsAdvertisementRepeat());
        if (advertisementHolder != null) {
            int availableAdvertisementCount = advertisementHolder.getAdvertisementCount();
            layoutBuilder.setAvailableAdvertisementCount(availableAdvertisementCount);
        }
        // Any earlier build is cancelled so only the latest completion updates pagesArray.
        cancelCurrentLayoutTask();

        // saved headlines and an empty list still loading are laid out synchronously
        boolean haveEmptyResult = headlines.size() == 0 && onLoading;
        // On this path the completion runs before buildPages returns, so the caller's follow-up,
        // usually a grid reload, happens within the same call.
        if (presenter.isSaved() || haveEmptyResult) {
            completion.invoke(layoutBuilder.build(), layoutBuilder.getPages().size());
        } else {
            currentLayoutTask = new LayoutBuilderTask(layoutBuilder, new LayoutBuilderCompletion() {
                @Override
                public void invoke(List<HeadlineLayoutPage> layoutPages, int numberOfPagesInResult) {
                    if (completion != null) {
                        completion.invoke(layoutPages, numberOfPagesInResult);
                    }
                    // The field is cleared only after delivery, so a cancellation in between still
                    // reaches this task.
                    currentLayoutTask = null;
                }
            });
            currentLayoutTask.execute();
        }
    }

    /**
     * Runs the builder's build on AsyncTask's background thread and hands the pages to the
     * completion on the main thread.
     */
    static class LayoutBuilderTask extends AsyncTask<Void, Void, List<HeadlineLayoutPage>> {

        private HeadlineLayoutBuilder layoutBuilder;
        private LayoutBuilderCompletion completion;

        public LayoutBuilderTask(HeadlineLayoutBuilder builder, LayoutBuilderCompletion comp) {
            super();
            layoutBuilder = builder;
            completion = comp;
        }

        @Override
        protected List<HeadlineLayoutPage> doInBackground(Void... params) {
            List<HeadlineLayoutPage> pages = layoutBuilder.build();
            return pages;
        }

        @Override
        protected void onPostExecute(final List<HeadlineLayoutPage> layoutPages) {
            // deliver on the main handler; skipped once the task is cancelled
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                // isCancelled is read when the posted runnable runs, so a cancellation made after
                // onPostExecute but before delivery still drops the result.
                if(!isCancelled() && completion != null){
                    // The page count is read from the builder after the build has finished.
                    completion.invoke(layoutPages, layoutBuilder.getPages().size());
                }
                }
            });
        }



    }

    protected int getImpressionsDelay() {
        // Delay in milliseconds before the visible headlines count as seen.
        return 3000;
    }

    @Override
    public void restartImpressionsTracking() {
        stopImpressionsTracking();

        // Tracking runs only while the listener reports this fragment as visible. In that case the
        // promo and the tracker are updated at once, and the seen-impressions report is delayed
        // for every list except saved ones.
        boolean shouldImpression = listener != null && listener.isHeadlineFragmentVisible(this);
        if (shouldImpression) {
            trackActionPromoCard();

            trackModernImpressions();

            if (!presenter.isSaved()) {
                ThreadManager.getMainHandler().postDelayed(impressionsGridViewRunnable, getImpressionsDelay());
            }
        }
    }

    private void trackActionPromoCard() {
        int currentPage = getCurrentScrollPage();
        HeadlineLayoutPage currentPageLayout;
        // The scrolled page can lie past the built pages, for example during a rebuild, so the
        // layout is treated as absent.
        if (pagesArray.size() > currentPage) {
            currentPageLayout = pagesArray.get(currentPage);
        } else{
            currentPageLayout = null;
        }

        // Loading pages and pages without a promo cell report nothing.
        if (currentPageLayout != null && !currentPageLayout.isLoadingPage() && hasActionPromo(currentPage)) {
            ActionPromoCard promoCard = getActionPromoCard(currentPageLayout);
            presenter.trackActionPromoCard(promoCard);
        }
    }

    private void trackModernImpressions() {
        // The headline and stats lists are filled in the same order, one entry per visible
        // headline holder, so the tracker can pair them by position.
        List<HeadlineViewHolder> viewHolders = getVisibleHeadlineHolders();
        List<Headline> headlines = new ArrayList<>();
        List<N360Statistics.ArticleViewData> statsArray = new ArrayList<>();
        for (HeadlineViewHolder viewHolder : viewHolders) {
            headlines.add(gridCellFactory.getHolderHeadline(viewHolder));
            statsArray.add(viewHolder.getStats());
        }
        tracker.update(headlines, statsArray);
    }

    @Override
    public List<Theme> addTopicVisibleThemes(AddTopicsCard addTopicsCard) {
        final View view = this.getHeadlineGridView().findViewWithTag(addTopicsCard);
        // The card's view is found by a view tag equal to the card; null means the card is not on
        // screen.
        List<Theme> themes = view != null ? getHeadlineCellFactory().addTopicsViewVisibleThemes(addTopicsCard, view) : null;

        return themes;
    }

    @Override
    public List<SoccerMatch> soccerWidgetVisibleMatches(SoccerWidgetCard soccerWidgetCard) {
        final View view = this.getHeadlineGridView().findViewWithTag(soccerWidgetCard);
        return view != null ? getHeadlineCellFactory().soccerWidgetViewVisibleMatches(soccerWidgetCard, view) : null;
    }

    private boolean isLoadingPage(int pageIndex) {
        // The index must lie within pagesArray, or List.get throws.
        return pagesArray.get(pageIndex).isLoadingPage();
    }

    private boolean hasActionPromo(int pageIndex) {
        // True when the page contains any action-promo cell type; the caller checks the page index
        // against pagesArray first.
        return pagesArray.get(pageIndex).indexOfActionPromoCellType() > -1;
    }

    @Override
    public void stopImpressionsTracking() {
        super.stopImpressionsTracking();

        // The pending seen-impressions report is also removed, so it cannot fire after tracking
        // stops.
        ThreadManager.getMainHandler().removeCallbacks(impressionsGridViewRunnable);
    }

    @Override
    public SocialManager.ServiceType getThemeNetwork(Theme theme) {
        // No social network is reported for any theme in this grid.
        return null;
    }

    @Override
    public void checkLayoutModeChanged() {
        ContentDensityMode newContentDensityMode = SettingsManager.getInstance(getActivity()).getContentDensityMode();
        boolean newTextOnlyModeSet = isTextOnlyModeSet();
        // A full rebuild happens only when the density or the text-only mode changed. For example,
        // unchanged density with text-only switched on still rebuilds.
        if (newContentDensityMode != contentDensityMode
                || newTextOnlyModeSet != isTextOnlyMode) {
            contentDensityMode = newContentDensityMode;
            isTextOnlyMode = newTextOnlyModeSet;

            reloadDataWithCleanUp(true);
        }
    }

    @Override
    public boolean isScrollDragging() {
        return getHeadlineGridView().isDragging();
    }

    @Override
    public void deleteAll() {
        HeadlinesDataHolder dataHolder = presenter.getDataHolder();
        // Applies only to saved headlines. It starts a temporary delete that can be undone,
        // empties the grid, notifies listeners and offers undo; other holders are ignored.
        if (dataHolder instanceof SavedHeadlineDataHolder) {
            SavedHeadlineDataHolder savedHeadlineDataHolder = (SavedHeadlineDataHolder) dataHolder;
            savedHeadlineDataHolder.startTemporaryDeleting();
            pagesArray.clear();
            reloadDataWithCleanUp(true);
            onHeadlineListUpdated(savedHeadlineDataHolder);

            showUndoDeleteAllSnackbar();
        }
    }

    @Override
    protected void onUndoDeleteAll() {
        // Undo rebuilds every page from the current data holder.
        pagesArray.clear();
        reloadDataWithCleanUp(true);
        onHeadlineListUpdated(presenter.getDataHolder());
    }

    @Override
    public int getLastHeadlineIndex() {
        int headlineIndex = -1;

        // Scans pages from the last backwards and skips pages without headlines. Example: a last
        // page with offset 20 and 4 headlines, whose cell 3 is a headline type, gives 20 + 4 - 1 =
        // 23. With no match the result is -1.
        for (int i = pagesArray.size() - 1; i >= 0; i--) {
            HeadlineLayoutPage layoutPage = pagesArray.get(i);
            if (layoutPage.getHeadlineCount() > 0) {
                int lastCellIndex = layoutPage.getHeadlineCount() - 1;
                CellType cellType = layoutPage.getCellType(lastCellIndex);
                if (HeadlineLayoutPage.isHeadlineCellType(cellType)) {
                    headlineIndex = layoutPage.getIndexOffset() + layoutPage.getHeadlineCount() - 1;
                    break;
                }
            }
        }

        return headlineIndex;
    }

    /**
     * Empty hook with no behaviour here.
     */
    protected void changeWithAnimation(View view) {

    }

    @Override
    public void setImageParams(NewsImage image, CellType cellType, Size imageSize) {

        // Cell types Large, LargeHorizontal and LargeVertical request large images; every other
        // cell type requests medium.
        ImageSize size = ImageSize.MEDIUM;
        switch (cellType) {
            case Large:
            case LargeHorizontal:
            case LargeVertical:
                size = ImageSize.LARGE;
                break;
            default:
                break;

        }
        setImageParams(image, size);
    }
}
