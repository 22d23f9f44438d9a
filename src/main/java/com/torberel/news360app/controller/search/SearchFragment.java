/*
 * Runs one search query against two sources at once, topics through themesHolder and headlines
 * through headlinesHolder, shows a progress bar until both answer, then fills two horizontally
 * paged CollectionView grids or shows an empty, connection or server error view instead. Each grid
 * asks its holder for the next page when the user scrolls within three pages of the end, and stale
 * answers are dropped by comparing the query captured at request time with the holder's current
 * one. Holder state is parcelled into the saved-instance Bundle and reloaded asynchronously in
 * onCreate; because that can finish before the view exists, the UI update is parked in restoreCall
 * and replayed in onViewStateRestored. Color scheme and storage listeners are registered in
 * onViewCreated and removed in onDestroyView, while user actions leave through
 * SearchFragmentListener or the presenter.
 */
package com.torberel.news360app.controller.search;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineCellFactory;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineCellFactoryListenerAdapter;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineViewHolder;
import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactory;
import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactoryListenerAdapter;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.headline.gridstrategy.SearchStrategy;
import com.torberel.news360app.controller.helper.ImpressionsTracker;
import com.torberel.news360app.controller.helper.ProfileHelper;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.search.SearchDataHolder;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.SaveListener;
import com.torberel.news360app.model.deprecated.ui.CollectionView;
import com.torberel.news360app.model.deprecated.ui.CollectionViewListenerAdapter;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.theme.Source;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage;
import com.torberel.news360app.model.holder.Holder;
import com.torberel.news360app.model.holder.SearchHolder;
import com.torberel.news360app.model.loader.ImageLoader;
import com.torberel.news360app.network.exception.ConnectionError;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.Size;
import com.torberel.news360app.utils.ExclusiveActionManager;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.EmptyErrorView;
import com.torberel.news360app.view.error.ServerErrorView;
import com.torberel.news360app.view.snackbar.Snackbar;
import com.torberel.news360app.view.snackbar.SnackbarToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as the presenter's view, as the image-load listener of newsImageLoader and as an AppStorage
 * save listener, so it receives callbacks from those three sources in addition to the fragment
 * lifecycle.
 */
public class SearchFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener, SearchContract.View<SearchContract.Presenter>, BaseDataHolder.ImageLoadedListener, SaveListener {

    /**
     * Callbacks to the host; every call made from this class checks the listener for null first,
     * so the fragment runs without one, though it then never counts as visible for impressions.
     */
    public interface SearchFragmentListener {
        void onSearchRequest(String query);

        void shareStory(Headline headline, N360Statistics.ArticlePlace place);

        void openMore(Headline headline, N360Statistics.ArticlePlace place, HeadlineViewHolder holder);

        /**
         * Combined with isResumed and isHidden in updateImpressions to decide whether headline
         * impressions are being counted or ended.
         */
        boolean isSearchFragmentVisible(SearchFragment searchFragment);
        void onSearchThemeClick(Theme theme);
        void onSearchHeadlineClick(Headline headline, HeadlineViewHolder holder);

        void openTag(Theme tag, N360Statistics.ThemePlace place);
    }

    /**
     * Receives the query that was passed to searchSuggestion together with its result or error, so
     * a caller can match each answer to the request it belongs to.
     */
    public interface SuggestionCompletion {
        void invoke(String query, List<Theme> result, Exception error);
    }

    /**
     * Bound in onCreateView and handed to MainActivity for the saved, liked, dislike and mute
     * snackbars; it is null before the view is created.
     */
    Snackbar snackbar;

    private LinearLayout content;
    private ProgressBar loading;
    private TextView themesTitle;
    private TextView headlinesTitle;
    private CollectionView themesGrid;
    private CollectionView headlinesGrid;

    private View rootView;
    private ScrollView scrollView;

    private ServerErrorView serverErrorView;
    private ConnectionErrorView connectionErrorView;
    private EmptyErrorView emptyErrorView;

    /**
     * Holds the current query, which getSearchQuery and the stale-result checks read, and the
     * topic results for the main search.
     */
    private SearchHolder themesHolder;
    private SearchDataHolder headlinesHolder;
    /**
     * Kept apart from themesHolder, so fetching suggestions never replaces the main query or its
     * results.
     */
    private SearchHolder suggestHolder;
    /**
     * Anonymous holder used only to load headline images; its completions come back through
     * imageLoaded.
     */
    private BaseDataHolder newsImageLoader;
    private ImageLoader imageLoader;

    private ThemesDatasource themesDatasource;
    private HeadlinesDatasource headlinesDatasource;

    private ProfileHelper profileHelper;
    private ImpressionsTracker tracker;

    private SearchFragmentListener listener;
    private SearchContract.Presenter presenter;

    /**
     * UI update produced by an asynchronous restore that finished before the view existed; it runs
     * at most once and is then cleared.
     */
    private Runnable restoreCall;

    private static final String THEMES_HOLDER_KEY = "themesHolder";
    private static final String HEADLINES_HOLDER_KEY = "headlinesHolder";

    public Snackbar getSnackbar() {
        return snackbar;
    }

    /**
     * Protected so a subclass can supply another presenter; it is called first in onCreate, before
     * anything that reads the presenter field.
     */
    protected SearchContract.Presenter createPresenter() {
        return new SearchPresenter<>(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = createPresenter();

        initProfileHelper();
        initializeTracker();

        // Fresh holders are built first; restoreStateIfNeeded may then replace themesHolder and
        // headlinesHolder with parcelled copies, while suggestHolder is never restored.
        themesHolder = new SearchHolder();
        suggestHolder = new SearchHolder();
        headlinesHolder = new SearchDataHolder(getContext());
        imageLoader = new ImageLoader();
        // An empty anonymous subclass is enough here because only the loading and listener
        // machinery of BaseDataHolder is used.
        newsImageLoader = new BaseDataHolder() { };
        newsImageLoader.setImageLoadedListener(this);

        // Restoration starts before any view exists, so its completion may arrive before
        // onCreateView; tryRestoreViewState copes with that ordering.
        restoreStateIfNeeded(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each resource is released and its field set to null, so later asynchronous callbacks
        // that check for null, such as onChange, getSearchQuery and loadNewsImage, stop touching a
        // destroyed holder.
        presenter.destroy();

        if (themesHolder != null) {
            themesHolder.destroy();
            themesHolder = null;
        }

        if (suggestHolder != null) {
            suggestHolder.destroy();
            suggestHolder = null;
        }

        if (headlinesHolder != null) {
            headlinesHolder.destroy();
            headlinesHolder = null;
        }

        if (imageLoader != null) {
            imageLoader.destroy();
            imageLoader = null;
        }

        if (newsImageLoader != null) {
            newsImageLoader.shutdown();
            newsImageLoader = null;
        }
    }

    /**
     * Supplies the context for subscription changes and labels them as made from the search
     * screen.
     */
    private void initProfileHelper() {
        profileHelper = new ProfileHelper();
        profileHelper.setListener(new ProfileHelper.ListenerAdapter() {
            @Override
            public Context getContext() {
                return SearchFragment.this.getContext();
            }

            @Override
            public N360Statistics.ThemePlace getStatisticsPlace() {
                return N360Statistics.ThemePlace.ThemePlaceSearch;
            }
        });
    }

    /**
     * The statistics place is read from the presenter each time the tracker asks, not fixed at
     * creation.
     */
    private void initializeTracker() {
        tracker = new ImpressionsTracker();
        tracker.setListener(new ImpressionsTracker.Listener() {
            @Override
            public Context getContext() {
                return SearchFragment.this.getContext();
            }

            @Override
            public N360Statistics.ArticlePlace getStatisticsPlace() {
                return presenter.getPlace();
            }
        });
    }

    /**
     * Binds the views, sets the texts of the three error views from SearchStrategy and hides them
     * until updateErrorView decides which one applies.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        content = view.findViewById(com.torberel.news360app.ui.R.id.content);
        loading = view.findViewById(R.id.progress_bar);

        themesTitle = view.findViewById(R.id.themes_title);
        headlinesTitle = view.findViewById(R.id.headlines_title);

        themesGrid = view.findViewById(R.id.themes_grid);
        headlinesGrid = view.findViewById(R.id.headlines_grid);

        rootView = view.findViewById(R.id.search_fragment_root);
        scrollView = view.findViewById(R.id.scroll_view);

        serverErrorView = view.findViewById(R.id.server_error);
        connectionErrorView = view.findViewById(R.id.connection_error);
        emptyErrorView = view.findViewById(R.id.empty_result);

        SearchStrategy searchStrategy = new SearchStrategy(getActivity());
        serverErrorView.setDescription(searchStrategy.getServerErrorString());
        connectionErrorView.setDescription(searchStrategy.getConnectionErrorString());
        emptyErrorView.setDescription(searchStrategy.getEmptyResultErrorString(false));
        emptyErrorView.setNeedShowBackToHomeButton(searchStrategy.needShowBackToHomeButtonForEmptyResult());

        // Retry re-runs the whole search with the query currently held by themesHolder, so both
        // sections reload even if only one of them failed.
        View.OnClickListener tryAgainOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(getSearchQuery());
            }
        };

        serverErrorView.setOnTryAgainClick(tryAgainOnClickListener);
        connectionErrorView.setOnTryAgainClick(tryAgainOnClickListener);

        serverErrorView.setVisibility(View.INVISIBLE);
        connectionErrorView.setVisibility(View.INVISIBLE);
        emptyErrorView.setVisibility(View.INVISIBLE);

        snackbar = view.findViewById(R.id.snackbar);

        // Giving the root a click listener makes it clickable, so taps on empty areas are consumed
        // here instead of reaching views underneath the fragment.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the two registrations made in onViewCreated, so storage and color callbacks stop
        // reaching views that no longer exist.
        AppStorage.getInstance(getActivity()).removeListener(this);
        getColorSchemeManager().removeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppStorage.getInstance(getActivity()).addListener(this);

        // The order matters: updateLayoutByOrientation calls setColumns on the datasources, which
        // exist only after initGridSources has run, and colors are applied once before the
        // listener can trigger updates.
        applyTypeface();

        initGrids();
        initGridSources();
        updateLayoutByOrientation();

        updateColorScheme();
        getColorSchemeManager().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any visible snackbar immediately and re-evaluates exposure, so impressions stop
        // being counted while the fragment is not in the foreground.
        snackbar.hide(true, null);
        updateImpressions();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateImpressions();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateImpressions();
    }

    /**
     * Replays a restore result that arrived before the view existed; when the view was already
     * there, tryRestoreViewState has run it and cleared restoreCall.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            fireRestoreCall();
        }
    }

    /**
     * A newer call replaces an older one that has not run yet, so only the latest restore outcome
     * is applied to the view.
     */
    private void tryRestoreViewState(Runnable restore) {
        restoreCall = restore;

        if (getView() != null) {
            fireRestoreCall();
        }
    }

    /**
     * Clearing after the run keeps the same update from being applied a second time by a later
     * onViewStateRestored.
     */
    private void fireRestoreCall() {
        if (restoreCall != null) {
            restoreCall.run();
            restoreCall = null;
        }
    }

    private void restoreStateIfNeeded(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    /**
     * The parcelled copies replace the holders built in onCreate; their data is then reloaded
     * asynchronously, and the grids are filled only when both reloads report back.
     */
    private void restoreState(Bundle savedInstanceState) {
        themesHolder = savedInstanceState.getParcelable(THEMES_HOLDER_KEY);
        headlinesHolder = savedInstanceState.getParcelable(HEADLINES_HOLDER_KEY);

        restoreHoldersData();
    }

    /**
     * The holders are captured in locals so the completion can tell whether they are still the
     * ones in use; after onDestroy sets the fields to null, for example, the late result is
     * ignored.
     */
    private void restoreHoldersData() {
        final SearchHolder themesHolder = this.themesHolder;
        final SearchDataHolder headlinesHolder = this.headlinesHolder;

        // The count of 2 matches the two restoreData calls below, one per holder.
        Holder.RestoreCompletion restoreCompletion = createRestoreCompletion(2, new Holder.RestoreCompletion() {
            @Override
            public void invoke(Exception error) {
                if (themesHolder != SearchFragment.this.themesHolder
                        || headlinesHolder != SearchFragment.this.headlinesHolder) {
                    return;
                }

                if (error != null) {
                    // On failure both holders are emptied before applying, so the error views are
                    // judged on empty holders rather than on partly restored data.
                    onRestoreFail();
                } else {
                    onRestoreSuccess();
                }
            }
        });

        themesHolder.restoreData(restoreCompletion);
        headlinesHolder.restoreData(restoreCompletion);
    }

    private void onRestoreFail() {
        tryRestoreViewState(new Runnable() {
            @Override
            public void run() {
                themesHolder.clearHolder();
                headlinesHolder.clear();
                applySearchResults();
            }
        });
    }

    private void onRestoreSuccess() {
        tryRestoreViewState(new Runnable() {
            @Override
            public void run() {
                applySearchResults();
            }
        });
    }

    /**
     * Merges several restore completions into one: each error is passed on at once, and success is
     * reported only after counter successes. With counter 2, the first success lowers the count to
     * 1 and reports nothing, and the second lowers it to 0 and reports null. Because failures do
     * not lower the count, a failure followed by a success never also reports success, while two
     * failures reach outerCompletion twice.
     */
    private Holder.RestoreCompletion createRestoreCompletion(final int counter, final Holder.RestoreCompletion outerCompletion) {
        final AtomicInteger restoreCount = new AtomicInteger(counter);

        return new Holder.RestoreCompletion() {
            @Override
            public void invoke(Exception error) {
                if (error != null) {
                    outerCompletion.invoke(error);
                } else if (restoreCount.decrementAndGet() == 0) {
                    outerCompletion.invoke(null);
                }
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    /**
     * Restore copies of the holders are stored rather than the live objects, and restoreState
     * reads them back under the same keys.
     */
    private void saveState(Bundle outState) {
        outState.putParcelable(THEMES_HOLDER_KEY, themesHolder.createRestoreCopy());
        outState.putParcelable(HEADLINES_HOLDER_KEY, headlinesHolder.createRestoreCopy());
    }

    private void applyTypeface() {
        FontsManager fontsManager = FontsManager.getInstance(getActivity());
        themesTitle.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Regular));
        headlinesTitle.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Regular));
    }

    private void initGrids() {
        initThemesGrid();
        initHeadlinesGrid();
    }

    /**
     * With an inset of 8 px the left padding becomes 16 and the right padding -16, so the total
     * horizontal padding stays zero while cells start 16 px in from the left.
     */
    private void initThemesGrid() {
        themesGrid.setInstantLayout(true);
        themesGrid.setRelativePageSize(0.93f);
        themesGrid.setGravity(CollectionView.Gravity.LEFT);

        int gridOffsetLeft = getResources().getDimensionPixelSize(R.dimen.search_themes_cell_horizontal_inset);
        themesGrid.setCellHorizontalInset(gridOffsetLeft);
        themesGrid.setPadding(2 * gridOffsetLeft, themesGrid.getPaddingTop(), - 2 * gridOffsetLeft, themesGrid.getPaddingBottom());

        themesGrid.setRightOffscreenLimit(2);
    }

    /**
     * Configured the same way as the themes grid, with its own inset dimension and reuse limit.
     */
    private void initHeadlinesGrid() {
        headlinesGrid.setInstantLayout(true);
        headlinesGrid.setRelativePageSize(0.93f);
        headlinesGrid.setGravity(CollectionView.Gravity.LEFT);

        int gridOffsetLeft = getResources().getDimensionPixelSize(R.dimen.search_headlines_cell_horizontal_inset);
        headlinesGrid.setCellHorizontalInset(gridOffsetLeft);
        headlinesGrid.setPadding(2 * gridOffsetLeft, headlinesGrid.getPaddingTop(), - 2 * gridOffsetLeft, headlinesGrid.getPaddingBottom());

        headlinesGrid.setRightOffscreenLimit(2);
    }

    private void initGridSources() {
        initThemesGridSource();
        initHeadlinesGridSource();
    }

    /**
     * The arguments passed here are only a starting point; updateGridLayoutByOrientation sets the
     * column count from resources right after.
     */
    private void initThemesGridSource() {
        ThemeCellFactory factory = createThemesFactory();
        themesDatasource = new ThemesDatasource(1, 1);
        themesDatasource.setCellFactory(factory);
        themesGrid.setCollectionViewDatasource(themesDatasource);

        themesGrid.setCollectionViewListener(new CollectionViewListenerAdapter() {

            @Override
            // in case of scroll only by touch (not programmatic)
            public void onDidScrollToPage(CollectionView collectionView, int page) {
                onThemesGridDidScrollToPage(page);
            }

            // Programmatic scrolls, such as resetGrids jumping to page 0, are excluded so only
            // user swipes are counted.
            @Override
            public void beforeCurrentPageChanged(CollectionView view, int page) {
                if (!view.isProgrammaticScroll()) {
                    getStatisticsDispatcher().searchTopicsSwipe();
                }
            }
        });
    }

    /**
     * The headlines grid also refreshes impressions after a user page change, because impressions
     * are tracked only for the headline cells on the current page.
     */
    private void initHeadlinesGridSource() {
        HeadlineCellFactory factory = createHeadlinesFactory();
        factory.setListener(getHeadlineCellFactoryListener());
        headlinesDatasource = new HeadlinesDatasource(1, 1);
        headlinesDatasource.setCellFactory(factory);

        headlinesGrid.setCollectionViewDatasource(headlinesDatasource);
        headlinesGrid.setCollectionViewListener(new CollectionViewListenerAdapter() {
            @Override
            // in case of scroll only by touch (not programmatic)
            public void onDidScrollToPage(CollectionView collectionView, int page) {
                onHeadlinesGridDidScrollToPage(page);
            }

            @Override
            public void beforeCurrentPageChanged(CollectionView view, int page) {
                if (!view.isProgrammaticScroll()) {
                    getStatisticsDispatcher().searchArticlesSwipe();
                }
            }

            @Override
            public void afterCurrentPageChanged(CollectionView collectionView, int toPage) {
                if (!collectionView.isProgrammaticScroll()) {
                    updateImpressions();
                }
            }
        });
    }

    /**
     * Routes cell events either to the presenter or to this fragment; subscription state is read
     * from profileHelper, and every theme cell shows its description and subscribe control.
     */
    private ThemeCellFactory createThemesFactory() {
        ThemeCellFactory factory = new ThemeCellFactory(
                getActivity(),
                getResources().getInteger(R.integer.search_themes_max_reusable_count));
        factory.setListener(new ThemeCellFactoryListenerAdapter() {
            @Override
            public void loadImage(Theme theme, ImageCompletion completion) {
                SearchFragment.this.loadImage(theme, completion);
            }

            @Override
            public void onThemeSubscribeClick(Theme theme) {
                presenter.onThemeSubscribeClick(theme);
            }

            @Override
            public void onThemeClick(Theme theme) {
                SearchFragment.this.onThemeClick(theme);
            }

            @Override
            public boolean isThemeSubscribed(Theme theme) {
                return profileHelper.isThemeSubscribed(theme);
            }

            @Override
            public String localNewsName(Theme theme) {
                return theme.getName();
            }

            @Override
            public boolean isThemeDescriptionVisible(Theme theme) {
                return true;
            }

            @Override
            public boolean isThemeSubscribeVisible(Theme theme) {
                return true;
            }

        });
        return factory;
    }

    /**
     * Called by the presenter after a subscribe click; the toggle itself happens in profileHelper,
     * which records it with the search statistics place.
     */
    @Override
    public void toggleTheme(Theme theme) {
        profileHelper.toggleTheme(theme);
    }

    /**
     * Protected so a subclass can change the headline cells; the listener is attached separately
     * in initHeadlinesGridSource.
     */
    protected HeadlineCellFactory createHeadlinesFactory() {
        return new HeadlineCellFactory(
                getActivity(),
                getResources().getInteger(R.integer.search_headlines_max_reusable_count));
    }


    /**
     * Cell actions go to the presenter for save, like, dislike and mute, and to the host listener
     * for share, source and opening; getParent hands cells the grid they are laid out in.
     */
    private HeadlineCellFactoryListenerAdapter getHeadlineCellFactoryListener() {
        return new HeadlineCellFactoryListenerAdapter() {
            @Override
            public ViewGroup getParent() {
                return headlinesGrid;
            }

            @Override
            public void loadNewsImage(NewsImage newsImage) {
                SearchFragment.this.loadNewsImage(newsImage);
            }

            @Override
            public void openArticle(Headline headline, HeadlineViewHolder holder) {
                SearchFragment.this.onHeadlineClick(headline, holder);
            }

            // Every headline image gets the same settings, whatever the cell type or view size
            // passed in.
            @Override
            public void setImageParams(NewsImage newsImage, HeadlineLayoutPage.CellType cellType, Size imageViewSizes) {
                setGridImageParams(newsImage, cellType, imageViewSizes);
            }

            @Override
            public boolean isScrollDragging() {
                return headlinesGrid.isDragging();
            }

            @Override
            public void checkStorySavedState(
                    Headline headline,
                    AppStorage.SavedStateCompletion completion) {
                presenter.checkStorySavedState(headline, completion);
            }

            @Override
            public void checkStoryLikedState(
                    Headline headline,
                    AppStorage.LikedStateCompletion completion) {
                presenter.checkStoryLikedState(headline, completion);
            }

            @Override
            public void onSaveStoryClick(
                    Headline headline, N360Statistics.ArticleViewData statistics) {
                presenter.onSaveStoryClick(headline, statistics);
            }

            @Override
            public void onLikeStoryClick(
                    Headline headline,
                    N360Statistics.ArticleViewData statistics,
                    AppStorage.LikedStateCompletion completionResult) {
                presenter.onLikeStoryClick(headline, statistics, completionResult);
            }

            @Override
            public void onDislikeStoryClick(
                    Headline headline,
                    N360Statistics.ArticleViewData statistics,
                    AppStorage.LikedStateCompletion completionResult) {
                presenter.onDislikeStoryClick(headline, statistics, completionResult);
            }

            @Override
            public void onShareStoryClick(Headline headline) {
                if (listener != null) {
                    listener.shareStory(headline, presenter.getPlace());
                }
            }

            @Override
            public void onMuteStoryClick(Headline headline) {
                presenter.onMuteStoryClick(headline);
            }

            // Nothing happens when the headline has no source or no listener is set; the source is
            // opened as a tag from the search place.
            @Override
            public void openSource(Headline headline) {
                Source source = headline.getSource();

                if (source != null && listener != null) {
                    listener.openTag(source, N360Statistics.ThemePlace.ThemePlaceSearch);
                }
            }
        };
    }

    /**
     * True only when neither holder is loading and both hold no results, for example before the
     * first search or after reset.
     */
    public boolean isEmpty() {
        return !isContentLoading() && !hasLoadedContent();
    }

    private boolean hasLoadedContent() {
        return themesHolder.getTagsCount() > 0 || headlinesHolder.getHeadlinesCount() > 0;
    }

    private boolean isContentLoading() {
        return themesHolder.isSearching() || headlinesHolder.isLoadingHeadlines();
    }

    /**
     * Relies on the host activity being MainActivity; any other host makes this cast, and those
     * below, throw ClassCastException.
     */
    @Override
    public void showSavedSnackbar() {
        ((MainActivity) getActivity()).showSaveToast(snackbar);
    }

    @Override
    public void showLikedSnackbar() {
        ((MainActivity) getActivity()).showLikedToast(snackbar);
    }

    @Override
    public void showDislikeSnackbar(Headline headline) {
        ((MainActivity) getActivity()).showDislikeSnackbar(snackbar);
    }

    @Override
    public void showOnboardingDialog() {
        ((MainActivity) getActivity()).showOnboardingDialog();
    }

    /**
     * Screen tracking switches to the mute screen while the dialog is open and back to the search
     * screen on dismiss; the mute snackbar appears only when the dialog reports content.
     */
    @Override
    public void showMuteDialog(Headline headline) {
        final MainActivity activity = (MainActivity) getActivity();

        getStatisticsDispatcher().trackScreen(activity, "Mute");

        activity.showMuteDialog(headline, N360Statistics.ThemePlace.ThemePlaceSearch, new MainActivity.OnMuteDialogDismissListener() {

            @Override
            public void onDismiss(boolean hasContent, List<Tag> sources) {
                if (hasContent) {
                    activity.showMuteSnackbar(snackbar, sources);
                }

                getStatisticsDispatcher().trackScreen(activity, "Menu Search");
            }

        });
    }

    /**
     * Page sizes, grid heights, weights, title sizes and paddings come from
     * configuration-dependent resources, so they are re-read here; paging is re-checked because a
     * new column count changes how many pages the grids have.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Any open action panel on a headline cell is closed before the grids reload in the new
        // layout.
        headlinesDatasource.getCellFactory().hideActionPanelIfNeeded();
        updateLayoutByOrientation();
        updateErrorView();
        loadNextThemesIfNeeded();
        loadNextHeadlinesIfNeeded();
    }

    private void updateLayoutByOrientation() {
        updateGridLayoutByOrientation();
        updateTitlesByOrientation();
        updatePaddings();
    }

    /**
     * The layout params are changed in place, and the reloads that follow rebuild both grids with
     * the new column counts.
     */
    private void updateGridLayoutByOrientation() {
        int pageSizeThemes = getResources().getInteger(R.integer.search_topics_page_size);
        themesDatasource.setColumns(pageSizeThemes);
        int pageSizeHeadlines = getResources().getInteger(R.integer.search_articles_page_size);
        headlinesDatasource.setColumns(pageSizeHeadlines);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) themesGrid.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.search_topics_grid_height);
        params.weight = getResources().getInteger(R.integer.search_topics_grid_weight);

        LinearLayout.LayoutParams headlinesParams = (LinearLayout.LayoutParams) headlinesGrid.getLayoutParams();
        headlinesParams.height = getResources().getDimensionPixelSize(R.dimen.search_articles_grid_height);
        headlinesParams.weight = getResources().getInteger(R.integer.search_articles_grid_weight);

        themesGrid.reloadDataWithCleanUp(false);
        headlinesGrid.reloadDataWithCleanUp(false);
    }

    private void updateTitlesByOrientation() {
        updateTitleSizesByConfiguration();
        updateTitlePaddingsByConfiguration();
    }

    private void updateTitleSizesByConfiguration() {
        int titleTextSize = getResources().getDimensionPixelSize(R.dimen.search_title_text_size);
        themesTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        headlinesTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
    }

    private void updateTitlePaddingsByConfiguration() {
        int leftPadding = getResources().getDimensionPixelSize(R.dimen.search_title_left_padding);
        int topPadding = getResources().getDimensionPixelSize(R.dimen.search_title_top_padding);
        int bottomPadding = getResources().getDimensionPixelSize(R.dimen.search_title_bottom_padding);

        themesTitle.setPadding(leftPadding, topPadding, themesTitle.getPaddingRight(), bottomPadding);
        headlinesTitle.setPadding(leftPadding, topPadding, headlinesTitle.getPaddingRight(), bottomPadding);
    }

    /**
     * Content is made invisible rather than gone, so it keeps its layout space while the progress
     * bar shows.
     */
    private void showLoading() {
        hideErrorViews();

        loading.setVisibility(View.VISIBLE);
        content.setVisibility(View.INVISIBLE);
    }

    private void showResults() {
        hideErrorViews();
        content.setVisibility(View.VISIBLE);
        loading.setVisibility(View.INVISIBLE);
    }

    private void setThemesVisibility(boolean visible) {
        themesTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        themesGrid.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setHeadlinesVisibility(boolean visible) {
        headlinesTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        headlinesGrid.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Priority is connection error, then empty result, then server error; only the connection and
     * server cases are reported to statistics.
     */
    private void showErrorView() {
        loading.setVisibility(View.INVISIBLE);
        content.setVisibility(View.INVISIBLE);

        if (isConnectionError()) {
            connectionErrorView.setVisibility(View.VISIBLE);
            getStatisticsDispatcher().showError(N360Statistics.ErrorType.ErrorTypeConnection);
        } else if (isEmptyError()) {
            emptyErrorView.setVisibility(View.VISIBLE);
        } else {
            serverErrorView.setVisibility(View.VISIBLE);
            getStatisticsDispatcher().showError(N360Statistics.ErrorType.ErrorTypeServer);
        }
    }

    /**
     * An error view is chosen only when nothing is loading and nothing was found; a failure in
     * just one source is left to showErrorToast once the other source has produced results.
     */
    private boolean needShowError() {
        if (!isContentLoading() && !hasLoadedContent()) {
            return isConnectionError() || isEmptyError()
                    || (themesHolder.getError() != null
                    && headlinesHolder.getError() != null);
        }

        return false;
    }

    private void updateErrorView() {
        hideErrorViews();
        if (needShowError()) {
            showErrorView();
        }
    }

    private void hideErrorViews() {
        emptyErrorView.setVisibility(View.INVISIBLE);
        serverErrorView.setVisibility(View.INVISIBLE);
        connectionErrorView.setVisibility(View.INVISIBLE);
    }

    /**
     * True when the device cannot use the internet and neither holder is busy, or when both
     * holders failed with ConnectionError; a ConnectionError in only one holder is not enough.
     */
    private boolean isConnectionError() {
        boolean internetServiceRunning = !GApp.instance.canUseInternet()
                && !themesHolder.isSearching()
                && !headlinesHolder.isLoadingHeadlines();

        boolean usingBadInternetConnection = themesHolder.getError() instanceof ConnectionError
                && headlinesHolder.getError() instanceof ConnectionError;

        return internetServiceRunning || usingBadInternetConnection;
    }

    /**
     * Both sources must have returned empty results, and a connection error outranks an empty
     * result.
     */
    private boolean isEmptyError() {
        boolean dataLoaded = themesHolder.hasEmptyResult();
        boolean headlinesLoaded = headlinesHolder.hasEmptyHeadlineResult();

        return !isConnectionError() && dataLoaded && headlinesLoaded;
    }

    public void onSearchSubmitted(String query) {
        search(query);
    }

    /**
     * Both searches start together; each completion calls onDidSearch, and the screen switches
     * from loading to results only when the second of them finishes.
     */
    private void search(String query) {
        showLoading();
        searchThemes(query);
        searchHeadlines(query);
    }

    /**
     * Uses its own holder so the main results and query stay untouched; a null completion is
     * allowed and simply drops the answer.
     */
    public void searchSuggestion(final String query, final SuggestionCompletion completion) {
        suggestHolder.search(query, new SearchHolder.SearchHolderCompletion() {

            @Override
            public void invoke(List<Theme> themes, Exception exception) {
                if (completion != null) {
                    completion.invoke(query, themes, exception);
                }
            }

        });
    }

    /**
     * An answer is ignored when themesHolder now reports another query; after searching "a" and
     * then "b", the late answer for "a" does nothing.
     */
    private void searchThemes(final String query) {
        searchThemes(query, new SearchHolder.SearchHolderCompletion() {

            @Override
            public void invoke(List<Theme> themes, Exception exception) {
                if (query.equals(themesHolder.getQuery())) {
                    onDidSearch();
                }
            }

        });
    }

    /**
     * The holder is cleared before searching, so results of an earlier query never mix with the
     * new ones; the host is told of every query, whether or not a listener is set.
     */
    private void searchThemes(String query, SearchHolder.SearchHolderCompletion completion) {
        clearThemesHolder();
        themesHolder.search(query, completion);

        if (getListener() != null) {
            getListener().onSearchRequest(query);
        }
    }

    private void clearThemesHolder() {
        themesHolder.clearHolder();
    }

    /**
     * Same stale-query check as for themes, compared against the headlines holder's query.
     */
    private void searchHeadlines(final String query) {
        searchHeadlines(query, new SearchDataHolder.SearchDataHolderCompletion() {
            @Override
            public void invoke(Exception error) {
                if (query.equals(headlinesHolder.getQuery())) {
                    onDidSearch();
                }
            }
        });
    }

    private void searchHeadlines(String query, SearchDataHolder.SearchDataHolderCompletion completion) {
        clearHeadlinesHolder();
        headlinesHolder.searchHeadlines(query, completion);
    }

    /**
     * A running headline request is cancelled only when the holder has a command; the holder is
     * emptied in either case.
     */
    private void clearHeadlinesHolder() {
        if (headlinesHolder.getHeadlinesCommand() != null) {
            headlinesHolder.cancel();
        }
        headlinesHolder.clear();
    }

    /**
     * Both search completions call this method: the first to finish finds the other section not
     * loaded yet and returns, and the second applies both sections at once.
     */
    private void onDidSearch() {
        boolean isThemesLoaded = themesHolder.isLoaded();
        boolean isHeadlinesLoaded = headlinesHolder.isLoaded();

        if (isThemesLoaded && isHeadlinesLoaded) {
            showResults();
            // Grids are scrolled back to page 0 before the new data is applied, so a new search
            // never opens in the middle of the previous result pages.
            resetGrids();
            applySearchResults();
        }
    }

    /**
     * Shared by fresh searches and by the restore path; error views and impressions are updated
     * after both grids hold their new data.
     */
    private void applySearchResults() {
        onDidSearchThemes();
        onDidSearchHeadlines();
        updateErrorView();
        updateImpressions();
    }

    private void resetGrids() {
        themesGrid.scrollToPage(0);
        headlinesGrid.scrollToPage(0);
    }

    /**
     * The section is hidden when there are no tags; if some tags arrived together with an error
     * and no full error view applies, the error is shown as a toast above the partial results.
     */
    private void onDidSearchThemes() {
        setThemesVisibility(themesHolder.getTags().size() > 0);
        themesDatasource.setThemes(themesHolder.getTags());
        boolean hasNextPage = themesHolder.hasNextPageAvailable();
        themesDatasource.setNextAvailable(hasNextPage);
        themesGrid.reloadDataWithCleanUp(false);

        loadNextThemesIfNeeded();

        if (themesHolder.getTags().size() > 0 && themesHolder.getError() != null && !needShowError()) {
            showErrorToast();
        }
    }

    /**
     * A connection problem gets the connection text and anything else gets the server text, both
     * taken from SearchStrategy.
     */
    private void showErrorToast() {
        SnackbarToast snackbarToast;
        SearchStrategy searchStrategy = new SearchStrategy(getActivity());
        CharSequence errorMessage = isConnectionError() ? searchStrategy.getConnectionErrorString() : searchStrategy.getServerErrorString();
        snackbarToast = new SnackbarToast(getActivity(), errorMessage, Toast.LENGTH_LONG);
        snackbarToast.show();
    }

    /**
     * Mirrors onDidSearchThemes for headlines and also re-checks paging, because the new data may
     * leave fewer than three pages ahead.
     */
    private void onDidSearchHeadlines() {
        setHeadlinesVisibility(headlinesHolder.getHeadlines().size() > 0);
        headlinesDatasource.setHeadlines(headlinesHolder.getHeadlines());
        boolean hasNextPage = headlinesHolder.isNextResultAvailable();
        headlinesDatasource.setNextAvailable(hasNextPage);
        headlinesGrid.reloadDataWithCleanUp(false);

        loadNextHeadlinesIfNeeded();

        if (headlinesHolder.getHeadlines().size() > 0 && headlinesHolder.getError() != null && !needShowError()) {
            showErrorToast();
        }
    }

    /**
     * Smartphones request small theme images and other devices medium ones.
     */
    private void loadImage(Theme theme, ImageCompletion completion) {
        ImageCommand.ImageSize imageSize = DeviceManager.getInstance(getContext()).isSmartphone() ? ImageCommand.ImageSize.SMALL : ImageCommand.ImageSize.MEDIUM;
        ImageCommand imageCommand = new ImageCommand(theme.getImage(), imageSize);
        imageLoader.loadImage(imageCommand, completion);
    }

    /**
     * Requests are dropped after onDestroy has cleared the loader or while the activity is
     * finishing.
     */
    private void loadNewsImage(NewsImage newsImage) {
        if (newsImageLoader != null && !getActivity().isFinishing()) {
            newsImageLoader.loadImage(newsImage);
        }
    }

    /**
     * Grid images are always requested at medium size and marked as mixed soft-reference images,
     * which imageLoaded then clears after delivery.
     */
    private void setGridImageParams(NewsImage newsImage, HeadlineLayoutPage.CellType type, Size size) {
        if (newsImage != null) {
            newsImage.setImageSize(ImageCommand.ImageSize.MEDIUM);
            newsImage.setUseMixedSoftReferenceImage(true);
        }
    }

    /**
     * Only scrolls that the user made trigger paging; programmatic scrolls are left out.
     */
    private void onThemesGridDidScrollToPage(int page) {
        if (!themesGrid.isProgrammaticScroll()) {
            loadNextThemesIfNeeded();
        }
    }

    private void onHeadlinesGridDidScrollToPage(int page) {
        if (!headlinesGrid.isProgrammaticScroll()) {
            loadNextHeadlinesIfNeeded();
        }
    }

    /**
     * Loads when fewer than three pages remain ahead: with 10 pages and page 7 scrolled to, 10 - 7
     * = 3 and nothing happens, while at page 8, 10 - 8 = 2 and the next page is requested.
     */
    private void loadNextThemesIfNeeded() {
        boolean needLoadThemes = themesGrid.getPageCount() - themesGrid.getCurrentPageDidScroll() < 3
                && themesHolder.hasNextPageAvailable();

        if (needLoadThemes) {
            // The query is captured before the request, so a page that arrives after a new search
            // has started is ignored.
            final String query = themesHolder.getQuery();
            themesHolder.loadNext(new SearchHolder.SearchHolderCompletion() {
                @Override
                public void invoke(List<Theme> themes, Exception exception) {
                    if (query.equals(themesHolder.getQuery())) {
                        onDidSearchThemes();
                    }
                }
            });
        }
    }

    /**
     * Same three-page threshold and stale-query check as for themes, applied to the headlines
     * holder.
     */
    private void loadNextHeadlinesIfNeeded() {
        boolean needLoadHeadlines = headlinesGrid.getPageCount() - headlinesGrid.getCurrentPageDidScroll() < 3
                && headlinesHolder.isNextResultAvailable();

        if (needLoadHeadlines) {
            final String query = headlinesHolder.getQuery();
            headlinesHolder.nextHeadlines(new SearchDataHolder.SearchDataHolderCompletion() {
                @Override
                public void invoke(Exception error) {
                    if (query.equals(headlinesHolder.getQuery())) {
                        onDidSearchHeadlines();
                    }
                }
            });
        }
    }

    /**
     * The callback is called once and then detached, so a later load of the same image does not
     * call it again; the exception is not examined here.
     */
    @Override
    public void imageLoaded(BaseDataHolder dataHolder, NewsImage newsImage, Exception exception) {
        if (newsImage.getOnLoadCallback() != null) {
            newsImage.getOnLoadCallback().onNewsImageLoaded(newsImage);
            newsImage.setOnLoadCallback(null);
        }

        newsImage.clearImageIfMixedSoftReferenceImage();
    }

    /**
     * The click goes through ExclusiveActionManager.handleExclusiveAction before it reaches the
     * host listener.
     */
    private void onThemeClick(final Theme theme) {
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSearchThemeClick(theme);
                }
            }
        });
    }

    private void onHeadlineClick(final Headline headline, final HeadlineViewHolder headlineViewHolder) {
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSearchHeadlineClick(headline, headlineViewHolder);
                }
            }
        });
    }

    /**
     * Top padding for the translucent bar is added only on smartphones that are not in list mode;
     * it is called again on every configuration change.
     */
    void updatePaddings() {
        DeviceManager deviceManager = DeviceManager.getInstance(getActivity());
        if (deviceManager.isSmartphone() && !GApp.instance.isListMode()) {
            setTranslucentTopPadding(rootView);
        }
    }

    /**
     * Containers are recolored, and so are the cells the grids already hold, which were created
     * with the old colors.
     */
    public void onColorSchemeChanged() {
        updateColorScheme();
        updateCellsColors();
    }

    /**
     * Theme cells are recolored through their cell factory, headline cells through the datasource.
     */
    private void updateCellsColors() {
        // update themes
        List<View> themeViews = themesGrid.getAllViews();
        for (View view : themeViews) {
            themesDatasource.getCellFactory().updateViewColors(view);
        }

        // update headlines
        List<View> headlineViews = headlinesGrid.getAllViews();
        for (View view : headlineViews) {
            headlinesDatasource.updateViewColors(view);
        }
    }

    private void updateColorScheme() {
        updateBackgroundColor();
        updateTitleColors();
        updateProgressColor();
        updateErrorColors();
    }

    private void updateBackgroundColor() {
        int color = getMainColorScheme().getBackgroundColor();
        rootView.setBackgroundColor(color);
    }

    private void updateTitleColors() {
        int color = getMainColorScheme().getContainerTextColor();
        themesTitle.setTextColor(color);
        headlinesTitle.setTextColor(color);
    }

    private void updateProgressColor() {
        ViewColorUtils.updateProgressBarColor(loading);
    }

    private void updateErrorColors() {
        MainColorScheme colorScheme = getMainColorScheme();
        serverErrorView.applyColorScheme(colorScheme);
        connectionErrorView.applyColorScheme(colorScheme);
        emptyErrorView.applyColorScheme(colorScheme);
    }

    /**
     * The themes holder's query counts as the fragment's current query; the result is null after
     * onDestroy.
     */
    public String getSearchQuery() {
        return themesHolder != null ? themesHolder.getQuery() : null;
    }

    /**
     * Empties both holders, hides content, loading and error views, and ends impressions; the
     * grids are not reloaded here.
     */
    public void reset() {
        clearThemesHolder();
        clearHeadlinesHolder();

        hideErrorViews();

        loading.setVisibility(View.INVISIBLE);
        content.setVisibility(View.INVISIBLE);

        endImpressions();
    }

    private void endImpressions() {
        tracker.end();
    }

    private boolean isFragmentVisible() {
        return listener != null && listener.isSearchFragmentVisible(this);
    }

    /**
     * Impressions count only while the fragment is resumed, not hidden and reported visible by the
     * host; otherwise any open impressions are ended.
     */
    private void updateImpressions() {
        boolean exposed = isResumed() && !isHidden() && isFragmentVisible();

        if (exposed) {
            updateCurrentImpressions();
        } else {
            endImpressions();
        }
    }

    /**
     * The headline list and the stats list are filled in the same order, so index i in both refers
     * to the same cell.
     */
    private void updateCurrentImpressions() {
        List<HeadlineViewHolder> holders = getVisibleHeadlineHolders();

        List<Headline> headlines = new ArrayList<>();
        List<N360Statistics.ArticleViewData> stats = new ArrayList<>();
        for (HeadlineViewHolder holder : holders) {
            Headline headline = headlinesDatasource.getCellFactory().getHolderHeadline(holder);
            headlines.add(headline);
            stats.add(holder.getStats());
        }

        tracker.update(headlines, stats);
    }

    /**
     * Only the grid's current page is inspected, and views whose holder is not a
     * HeadlineViewHolder are skipped.
     */
    private List<HeadlineViewHolder> getVisibleHeadlineHolders() {
        List<HeadlineViewHolder> holders = new ArrayList<>();
        List<View> views = headlinesGrid.getAllViews(headlinesGrid.getCurrentPage());

        if (views != null) {
            for (View view : views) {
                RecyclerView.ViewHolder holder = headlinesDatasource.getCellFactory().getViewHolder(view);
                if (holder instanceof HeadlineViewHolder) {
                    holders.add((HeadlineViewHolder) holder);
                }
            }
        }

        return holders;
    }

    /**
     * The host calls this when its back stack changes, since that can change whether the fragment
     * is visible.
     */
    public void onBackStackChanged() {
        updateImpressions();
    }

    public void setListener(SearchFragmentListener listener) {
        this.listener = listener;
    }

    public SearchFragmentListener getListener() {
        return listener;
    }

    /**
     * The change is handed to the UI thread before any grid is touched; only changes for the
     * Article class are handled.
     */
    @Override
    public void onChange(final SaveListenerParams params) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (params.commandClass != Article.class) {
                    return;
                }

                if (headlinesHolder != null && headlinesHolder.getHeadlines() != null) {
                    onHeadlineChanged(params.id);
                }
            }
        });
    }

    /**
     * Nothing happens while the headlines grid is not shown; only the first headline with the
     * matching id has its cell updated.
     */
    protected void onHeadlineChanged(long articleId) {
        if (headlinesGrid == null || !headlinesGrid.isShown()) {
            return;
        }

        for (Headline headline : headlinesHolder.getHeadlines()) {
            if (headline.getId() == articleId) {
                updateActionPanelButtons(headline);
                return;
            }
        }
    }

    /**
     * Cells are looked up by the headline id used as view tag; a headline without a matching cell
     * in the grid is skipped.
     */
    protected void updateActionPanelButtons(Headline headline) {
        View cell = headlinesGrid.findViewWithTag(headline.getId());

        if (cell != null) {
            headlinesDatasource.getCellFactory().updateActionPanelStates(cell, headline);
        }
    }

}
