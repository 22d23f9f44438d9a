/*
 * Shows soccer entities the user can subscribe to, switching one RecyclerView between a
 * recommendations list and search results. A wrapper presenter, created with the fragment, drives
 * loading, search and paging, while the view contract exposes visibility setters and adapter
 * accessors. The adapter field holds whichever adapter is installed, and its type alone decides
 * search mode, which picks titles, back handling, scroll forwarding and statistics names. Helpers
 * built in onCreate handle theme subscriptions, the intro flow and the search field, so
 * onViewCreated depends on them. The build button finishes the intro, or asks a hosting
 * SoccerRecommendationsActivity to finish recommendations.
 */
package com.torberel.news360app.controller.soccer.recommendations;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseActivity;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.helper.AdapterHelper;
import com.torberel.news360app.controller.helper.IntroHelper;
import com.torberel.news360app.controller.helper.ProfileHelper;
import com.torberel.news360app.controller.intro.SearchHelper;
import com.torberel.news360app.controller.recommendations.RecommendationsScreen;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.ui.News360SearchView;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.utils.ExclusiveActionManager;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.EmptyErrorView;
import com.torberel.news360app.view.error.ServerErrorView;

import java.util.ArrayList;
import java.util.List;

public class SoccerRecommendationsFragment extends BaseFragment
                                           implements ColorSchemeManager.ColorSchemeManagerListener,
                                                      SearchHelper.Listener, RecommendationsScreen,
                                                      SoccerRecommendationsWrapperContract.View,
                                                      ProfileHolder.StateListener {

    /**
     * Boolean intent extra read by isSetup; when true the build panel is shown even after the
     * intro has finished.
     */
    public static final String EXTRA_IS_SETUP = "EXTRA_IS_SETUP";

    /**
     * Built at field initialization with this fragment as its view, so it exists before onCreate;
     * onDestroy releases it.
     */
    private SoccerRecommendationsWrapperContract.Presenter presenter =
            new SoccerRecommendationsWrapperPresenter(this);

    /**
     * A SoccerRecommendationsAdapter or a SoccerRecommendationsSearchAdapter, or null before the
     * first view and after onDestroyView; its runtime type is the only test for search mode.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    private ProfileHelper profileHelper;
    private IntroHelper introHelper;
    private SearchHelper searchHelper;

    private View getIntroLoader() {
        return getChildView(R.id.intro_loader_view);
    }

    /**
     * When true the search lives in the toolbar menu instead of the inline search view; kept
     * across recreation through onSaveInstanceState.
     */
    private boolean needToolbarSearch;

    /**
     * Must be called before onCreate to affect the options menu; after recreation the saved value
     * replaces it.
     */
    public void setNeedToolbarSearch(boolean needToolbarSearch) {
        this.needToolbarSearch = needToolbarSearch;
    }

    @Override
    public boolean isNeedToolbarSearch() {
        return needToolbarSearch;
    }

    /**
     * Title used outside toolbar search mode; null falls back to the soccer recommendations string
     * resource.
     */
    private String explicitTitle;

    public void setExplicitTitle(String explicitTitle) {
        this.explicitTitle = explicitTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // State is restored first because the needToolbarSearch check below depends on the
        // restored value.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        if (needToolbarSearch) {
            setHasOptionsMenu(true);
        }

        // The helpers must exist before onCreateOptionsMenu and onViewCreated, which use
        // searchHelper without null checks.
        initProfileHelper();
        initIntroHelper();
        initSearchHelper();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_actions, menu);

        // The search widget is offered only once the presenter reports recommendations as loaded.
        boolean needSearchWidget = presenter.hasLoadedRecommendations();

        searchHelper.initializeOptionsMenu(menu, needSearchWidget);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Released after the fragment itself is destroyed.
        presenter.destroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root gets no layout params generated from the
        // container.
        return inflater.inflate(R.layout.fragment_soccer_recommendations, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: the listener and inline search view are attached before initializeViews
        // installs the empty recommendations adapter, loading starts only once the views exist,
        // and colors are applied after the color listener is registered.
        restoreListener();

        if (!needToolbarSearch) {
            searchHelper.setSearchView(getSearchView());
        }

        initializeViews();
        loadRecommendations();

        getColorSchemeManager().addListener(this);
        updateColors();
        startIntroIfNeeded();

        presenter.onViewCreated();
    }

    private void restoreListener() {
        FragmentActivity activity = getActivity();

        // The listener stays null when the activity does not implement it, and load-more clicks
        // are then dropped.
        if (activity instanceof SoccerRecommendationsFragment.Listener) {
            listener = (Listener) activity;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys must match restoreState; missing keys restore to false and null.
        outState.putBoolean("needToolbarSearch", needToolbarSearch);
        outState.putString("explicitTitle", explicitTitle);
    }

    private void restoreState(Bundle savedInstanceState) {
        needToolbarSearch           = savedInstanceState.getBoolean("needToolbarSearch");
        explicitTitle               = savedInstanceState.getString("explicitTitle");
    }

    /**
     * If the profile is not ready yet, the fragment waits for a ProfileHolder state change and
     * onProfileHolderStateChanged finishes the job.
     */
    private void startIntroIfNeeded() {
        if (isIntro()) {
            if (profileHelper.getProfile() != null) {
                onProfileReady();
            } else {
                profileHelper.getProfileHolder().addStateListener(this);
            }
        }
    }

    @Override
    public void onProfileHolderStateChanged() {
        // The listener is removed on the first change that yields a profile, so the intro starts
        // at most once per registration, and only while the view still exists.
        if (profileHelper.getProfile() != null) {
            profileHelper.getProfileHolder().removeStateListener(this);

            if (getView() != null) {
                onProfileReady();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getColorSchemeManager().removeListener(this);

        // Clearing the field makes ensureRecommendationAdapter build a fresh adapter for the next
        // view, since null fails both instanceof checks.
        adapter = null;
    }

    private void onProfileReady() {
        if (isIntro()) {
            introHelper.startIntro();
        }
    }

    /**
     * Decides both the build panel visibility and whether the recycler keeps its bottom margin.
     */
    protected boolean needBuildButton() {
        return isIntro() || isSetup();
    }

    private boolean isSetup() {
        Activity activity = getActivity();

        if (activity != null) {
            Intent intent = activity.getIntent();
            // No activity, intent or extras, or a missing EXTRA_IS_SETUP key, all read as false.
            if (intent != null && intent.getExtras() != null) {
                return intent.getExtras().getBoolean(EXTRA_IS_SETUP);
            }
        }

        return false;
    }

    protected boolean isIntro() {
        return !GApp.instance.isIntroFinished();
    }

    @Override
    public String getViewTitle() {
        // In toolbar search mode the query is the title, so a search for "cup" shows "cup";
        // otherwise an explicit title wins over the default string.
        return needToolbarSearch && isSearchMode()
                ? getQuery()
                : explicitTitle != null ? explicitTitle : getString(R.string.soccer_recommendations_title);
    }

    @Override
    public String getScreenName() {
        return isIntro() ? "Intro" : "Soccer Recommendations";
    }

    private void resetTitle() {
        setTitle(getViewTitle());
    }

    @Override
    public void showSearchTitle(String query) {
        setTitle(query);
    }

    /**
     * Assumes the host is a BaseActivity; the title is always drawn in the action bar text color.
     */
    private void setTitle(String query) {
        int color = getResources().getColor(R.color.actionbar_text_color);
        ((BaseActivity) getActivity()).setTitle(query, color);
    }

    private void initProfileHelper() {
        profileHelper = new ProfileHelper();
        profileHelper.setListener(new ProfileHelper.ListenerAdapter() {
            @Override
            public Context getContext() {
                return SoccerRecommendationsFragment.this.getContext();
            }

            @Override
            public String getStatisticsFrom(Theme theme) {
                return statisticsPlaceName(theme);
            }

            // Subscriptions are attributed to the intro or to soccer recommendations depending on
            // whether the intro is finished.
            @Override
            public N360Statistics.ThemePlace getStatisticsPlace() {
                return isIntro()
                        ? N360Statistics.ThemePlace.ThemePlaceIntro
                        : N360Statistics.ThemePlace.ThemePlaceSoccerRecommendations;
            }

            // True only during the intro.
            @Override
            public boolean suppressRemoveTracking() {
                return isIntro();
            }
        });
    }

    /**
     * The theme argument is ignored; the source name comes only from the installed adapter type.
     */
    private String statisticsPlaceName(Theme theme) {
        return isSearchMode() ? "search" : "recommendation";
    }

    private void initIntroHelper() {
        introHelper = new IntroHelper();
        introHelper.setListener(new IntroHelper.Listener() {
            @Override
            public Context getContext() {
                return SoccerRecommendationsFragment.this.getContext();
            }

            @Override
            public View getIntroLoaderView() {
                return getIntroLoader();
            }

            // Completing the intro takes the same finishing path the build button uses outside the
            // intro.
            @Override
            public void onComplete() {
                finishRecommendations();
            }
        });
    }

    private void initSearchHelper() {
        searchHelper = new SearchHelper();
        searchHelper.setListener(this);
    }

    private void initializeViews() {
        initializeRecycler();
        initializeSearchView();
        initializeBuildPanel();
        initializeBuildButton();
        initializeErrors();
    }

    private void initializeRecycler() {
        RecyclerView recyclerView = getRecyclerView();

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();

        // The margin is kept only when the build panel is shown.
        if (!needBuildButton()) {
            layoutParams.bottomMargin = 0;
        }

        // Toolbar search removes only the top padding; left, right and bottom are kept.
        if (needToolbarSearch) {
            recyclerView.setPadding(
                    recyclerView.getPaddingLeft(),
                    0,
                    recyclerView.getPaddingRight(),
                    recyclerView.getPaddingBottom()
            );
        }

        // Scroll movement is forwarded for search paging, and any scroll state change hides the
        // keyboard.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                SoccerRecommendationsFragment.this.onScrolled();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                hideKeyboard();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // initialize with empty data
        showRecommendationSoccerEntities(new ArrayList<SoccerEntity>());

        // Stays invisible until setDataVisible shows it; the empty list only installs the
        // recommendations adapter type.
        recyclerView.setVisibility(View.INVISIBLE);
    }

    private void initializeSearchView() {
        setViewVisible(getSearchView(), !needToolbarSearch);
    }

    private void initializeBuildPanel() {
        setViewVisible(getBuildPanel(), needBuildButton());
    }

    private void initializeBuildButton() {
        TextView buildButton = getBuildButton();

        buildButton.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface());
        buildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBuildPressed();
            }
        });
    }

    /**
     * During the intro the press goes through the intro helper, whose onComplete callback leads to
     * finishRecommendations; outside the intro it finishes at once.
     */
    private void onBuildPressed() {
        if (isIntro()) {
            if (!isFinishing()) {
                introHelper.startIntroFinishing();
            }
        } else {
            finishRecommendations();
        }
    }

    private void finishRecommendations() {
        FragmentActivity activity = getActivity();

        // Nothing happens when hosted by another activity type.
        if (activity instanceof SoccerRecommendationsActivity) {
            SoccerRecommendationsActivity recommendationsActivity = (SoccerRecommendationsActivity) activity;

            recommendationsActivity.finishRecommendations();
        }
    }

    private void initializeErrors() {
        initializeEmptyError();
    }

    private void initializeEmptyError() {
        EmptyErrorView emptyErrorView = getEmptyResultView();

        emptyErrorView.setImageResource(R.drawable.soccer_error_ball);
        emptyErrorView.setDescription(getString(R.string.soccer_recommendations_search_empty));
    }

    private void loadRecommendations() {
        presenter.load();
    }

    private boolean isSearchMode() {
        return adapter instanceof SoccerRecommendationsSearchAdapter;
    }

    @Override
    public void willShowRecommendationsError() {
        // Both error views share one try-again handler; willShowSearchError replaces it, so the
        // last call decides whether retry reloads recommendations or reruns the search.
        prepareErrorTryAgainButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRecommendations();
            }
        });
    }

    private void prepareErrorTryAgainButton(View.OnClickListener listener) {
        getServerErrorView().setOnTryAgainClick(listener);
        getConnectionErrorView().setOnTryAgainClick(listener);
    }

    @Override
    public void showSearchToolbarButton() {
        searchHelper.setSearchButtonVisible(true);
    }

    private void showRecommendationSoccerEntities(List<SoccerEntity> soccerEntityList) {
        ensureRecommendationAdapter().setEntities(soccerEntityList);
    }

    private SoccerEntityCellBinder createSoccerEntityCellBinder() {
        SoccerEntityCellBinder soccerCellBinder = new SoccerEntityCellBinder();

        // Each new adapter gets its own binder; the listener reads profileHelper at call time, so
        // subscription state is current on every bind.
        soccerCellBinder.setListener(new SoccerEntityCellBinder.Listener() {
            @Override
            public void loadImage(Image image, ImageCommand.ImageSize imageSize, ImageCompletion completion) {
                presenter.loadImage(image,  imageSize, completion);
            }

            @Override
            public void onEntityClick(SoccerEntity soccerEntity) {
                Theme connectedTheme = soccerEntity.getConnectedTheme();

                // Entities without a connected theme ignore clicks and always render as
                // unsubscribed.
                if (connectedTheme != null) {
                    profileHelper.toggleTheme(connectedTheme);
                }
            }

            @Override
            public boolean isEntitySubscribed(SoccerEntity soccerEntity) {
                Theme connectedTheme = soccerEntity.getConnectedTheme();

                return connectedTheme != null ? profileHelper.isThemeSubscribed(connectedTheme) : false;
            }
        });

        return soccerCellBinder;
    }

    @Override
    public SoccerRecommendationsSearchAdapter getSearchAdapter() {
        // Reads the adapter from the RecyclerView, not the field, so it returns null when there is
        // no view or the other adapter is installed.
        RecyclerView.Adapter adapter = getAdapter();
        return adapter instanceof SoccerRecommendationsSearchAdapter ? (SoccerRecommendationsSearchAdapter) adapter : null;
    }

    @Override
    public SoccerRecommendationsAdapter getRecommendationsAdapter() {
        RecyclerView.Adapter adapter = getAdapter();
        return adapter instanceof SoccerRecommendationsAdapter ? (SoccerRecommendationsAdapter) adapter : null;
    }

    private RecyclerView.Adapter getAdapter() {
        RecyclerView recyclerView = getRecyclerView();
        return recyclerView != null ? recyclerView.getAdapter() : null;
    }

    @Override
    public boolean isRecommendationsVisible() {
        // Both visibility queries turn false once the view is gone.
        return getView() != null && !isSearchMode();
    }

    @Override
    public boolean isSearchFocused() {
        return searchHelper.isFocused();
    }

    @Override
    public void dismissSearchFocus() {
        searchHelper.dismiss();
    }

    @Override
    public boolean isSearchVisible() {
        return getView() != null && isSearchMode();
    }

    private void onScrolled() {
        // Only search results are paged, so recommendation scrolling is not forwarded.
        if (isSearchMode()) {
            presenter.onScrolled();
        }
    }

    // Views

    private News360SearchView getSearchView() {
        return (News360SearchView) getChildView(R.id.reommendations_search_view);
    }

    public RecyclerView getRecyclerView() {
        return (RecyclerView) getChildView(R.id.recycler_view);
    }

    private View getBuildPanel() {
        return getChildView(R.id.build_panel);
    }

    private TextView getBuildButton() {
        return (TextView) getChildView(R.id.build_button);
    }

    public ProgressBar getLoadingView() {
        return (ProgressBar) getChildView(R.id.loader_view);
    }

    public ServerErrorView getServerErrorView() {
        return (ServerErrorView) getChildView(R.id.server_error);
    }

    public ConnectionErrorView getConnectionErrorView() {
        return (ConnectionErrorView) getChildView(R.id.connection_error);
    }

    public EmptyErrorView getEmptyResultView() {
        return (EmptyErrorView) getChildView(R.id.empty_result);
    }

    // Search Logic

    @Override
    public String getQuery() {
        return presenter.getQuery();
    }

    @Override
    public void onSearchSuggest(String query) {

    }

    @Override
    public void onSearchSubmitted(String query) {
        presenter.onSearchSubmitted(query);
    }

    @Override
    public void collapseSearchActionView() {
        searchHelper.collapseSearchActionView();
    }

    @Override
    public void hideKeyboard() {
        searchHelper.hideKeyboard();
    }

    @Override
    public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
        // Every text edit is passed to the presenter as a plain string.
        presenter.onSearchTextUpdated(s.toString());
    }

    @Override
    public void showSearch() {
        // Swaps in an empty search adapter before results arrive, then records the search screen.
        resetSearchSoccerEntities();

        trackSearchScreen();
    }

    private void resetSearchSoccerEntities() {
        ensureSearchAdapter().reload(new ArrayList<SoccerEntity>(), false);
    }

    private SoccerRecommendationsSearchAdapter ensureSearchAdapter() {
        // An installed search adapter is reused; leaving search replaces it, so each return to
        // search builds a new one.
        if (!(adapter instanceof SoccerRecommendationsSearchAdapter)) {
            adapter = new SoccerRecommendationsSearchAdapter(getContext(), createSoccerEntityCellBinder());

            setAdapter(adapter);
        }

        return (SoccerRecommendationsSearchAdapter)adapter;
    }

    private SoccerRecommendationsAdapter ensureRecommendationAdapter() {
        if (!(adapter instanceof SoccerRecommendationsAdapter)) {
            // Built once per switch into recommendations, with the load-more listener and footer
            // flag set only at creation.
            SoccerRecommendationsAdapter recommendationAdapter =
                    new SoccerRecommendationsAdapter(getContext(), createSoccerEntityCellBinder());
            recommendationAdapter.setListener(createAdapterListener());
            recommendationAdapter.setNeedFooter(needFooter());

            adapter = recommendationAdapter;

            setAdapter(adapter);
        }

        SoccerRecommendationsAdapter recommendationAdapter = (SoccerRecommendationsAdapter)adapter;

        // Applied on every call, not only when the adapter is created.
        recommendationAdapter.setNeedHeaderExtraTopSpace(needToolbarSearch);

        return recommendationAdapter;
    }

    private boolean needFooter() {
        Context context = getContext();

        // The footer appears only when both the soccer intro card and soccer home are enabled for
        // this context.
        return GApp.isSoccerIntroCardSupported(context) && GApp.isSoccerHomeEnabled(context);
    }

    private SoccerRecommendationsAdapter.Listener createAdapterListener() {
        return new SoccerRecommendationsAdapter.Listener() {
            @Override
            public void onLoadMoreClick(final SoccerLeague league) {
                // The click is passed through ExclusiveActionManager, and the null check drops it
                // when no host listener was found.
                ExclusiveActionManager.handleExclusiveAction(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.showLeagueTeams(league);
                        }
                    }
                });
            }
        };
    }

    private void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void willShowSearchError() {
        prepareErrorTryAgainButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the presenter's query at click time, not the query when the error
                // was shown.
                presenter.search(getQuery());
            }
        });
    }

    @Override
    public void hideSearch() {
        // Order: track, install an empty recommendations adapter, let the presenter reload if it
        // needs to, then clear the search field and title.
        trackRecommendationsScreen();

        showRecommendationSoccerEntities(new ArrayList<SoccerEntity>());

        presenter.reloadRecommendationsIfNeeded();

        onSearchHidden();
    }

    public void onSearchHidden() {
        // Toolbar mode clears and hides the toolbar field and restores the normal title; inline
        // mode only empties the search view text.
        if (needToolbarSearch) {
            searchHelper.clearSearchText();
            searchHelper.hideSearchField();

            resetTitle();
        } else {
            getSearchView().setText("");
        }
    }

    private void trackRecommendationsScreen() {
        // Only the intro records a screen here; leaving search outside the intro tracks nothing.
        if (isIntro()) {
            getStatisticsDispatcher().trackScreen(getActivity(), "Intro");
        }
    }

    private void trackSearchScreen() {
        String screenName = isIntro() ? "Intro Search" : "Soccer Recommendations Search";

        getStatisticsDispatcher().trackScreen(getActivity(), screenName);
    }

    @Override
    public void onBecomeVisible() {
        // The title is recomputed because search mode may have changed while hidden.
        showSearchTitle(getViewTitle());

        rebindCells();
    }

    @Override
    public void onBackStackChanged() {
        rebindCells();
    }

    public void rebindCells() {
        AdapterHelper.rebindCells(getRecyclerView());
    }

    @Override
    public void animateDisappearIfNeeded(Animator.AnimatorListener listener) {
        // No animation runs; the listener is told at once that it ended, with a null animator.
        listener.onAnimationEnd(null);
    }

    // Activity Results

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Voice search results arrive as activity results and are handed to the search helper.
        searchHelper.handleVoiceRecognitionResult(requestCode, resultCode, data);
    }

    @Override
    public boolean handleBackPressed() {
        // Returning true consumes the back press: in search mode the presenter handles it, and
        // during the intro the intro helper can block closing.
        boolean result = false;

        if (isSearchMode()) {
            presenter.onBackPressed();

            result = true;
        } else if (isIntro() && introHelper.shouldBlockClosing()) {
            result = true;
        }

        return result;
    }

    // Color Scheme

    @Override
    public void onColorSchemeChanged() {
        updateColors();
    }

    /**
     * Reapplies the main color scheme to each area; runs at view creation and on every scheme
     * change until onDestroyView removes the listener.
     */
    private void updateColors() {
        updateBackgroundColor();
        updateSearchViewColors();
        updateLoaderColor();
        updateCellsColors();
        updateErrorColors();
    }

    private void updateBackgroundColor() {
        int backgroundColor = getMainColorScheme().getBackgroundColor();
        View view = getView();

        if (view != null) {
            view.setBackgroundColor(backgroundColor);
        }
    }

    private void updateSearchViewColors() {
        if (searchHelper != null) {
            searchHelper.updateContentSearchColors();
        }
    }

    private void updateLoaderColor() {
        ProgressBar loadingView = getLoadingView();
        if (loadingView != null) {
            ViewColorUtils.updateProgressBarColor(loadingView);
        }
    }

    private void updateCellsColors() {
        AdapterHelper.rebindCells(getRecyclerView());
    }

    private void updateErrorColors() {
        MainColorScheme colorScheme = getMainColorScheme();

        getServerErrorView().applyColorScheme(colorScheme);
        getConnectionErrorView().applyColorScheme(colorScheme);
        getEmptyResultView().applyColorScheme(colorScheme);
    }

    // Visibility Control

    @Override
    public void setDataVisible(boolean visible) {
        // Each setter toggles one area only; keeping the areas exclusive is left to the caller.
        setViewVisible(getRecyclerView(), visible);
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        setViewVisible(getLoadingView(), visible);
    }

    @Override
    public void setServerErrorVisible(boolean visible) {
        setViewVisible(getServerErrorView(), visible);
    }

    @Override
    public void setConnectionErrorVisible(boolean visible) {
        setViewVisible(getConnectionErrorView(), visible);
    }

    @Override
    public void setEmptyResultVisible(boolean visible) {
        setViewVisible(getEmptyResultView(), visible);
    }

    // Paginator

    @Override
    public int itemCountToEnd() {
        // Hands the remaining-items count used for paging to AdapterHelper.
        return AdapterHelper.itemCountToEnd(getRecyclerView());
    }

    @Override
    public boolean isOpenedFromAP() {
        return false;
    }

    // Listener (Callback)

    private Listener listener;

    /**
     * Implemented by the host activity; restoreListener picks it up in onViewCreated.
     */
    public interface Listener {
        void showLeagueTeams(SoccerLeague league);
    }
}
