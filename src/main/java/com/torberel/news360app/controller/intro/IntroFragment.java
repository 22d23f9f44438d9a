/*
 * Shows the intro or explore screen as a recycler of themes that the user can subscribe to, plus
 * an optional search mode that swaps the same recycler over to search results. onCreate builds the
 * helpers and the three data holders, and onViewCreated builds the views and then waits for the
 * profile before loading recommendations. The isSearchMode flag decides which holder fills the
 * shared IntroAdapter and which async callbacks may touch the UI, so results from the inactive
 * mode are dropped. Scrolling near the end pages in more data, and subscribing moves a
 * build-progress bar. A one-time wave animation reveals the first results, and a disappear
 * animation runs when the host asks for one.
 */
package com.torberel.news360app.controller.intro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookOperationCanceledException;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseActivity;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactory;
import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactoryListenerAdapter;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.helper.AdapterHelper;
import com.torberel.news360app.controller.helper.IntroHelper;
import com.torberel.news360app.controller.helper.ProfileHelper;
import com.torberel.news360app.controller.recommendations.RecommendationsScreen;
import com.torberel.news360app.controller.search.SearchSuggestAdapter;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.base.ActionCancelledException;
import com.torberel.news360app.model.deprecated.model.categories.PersonalizeDataHolder;
import com.torberel.news360app.model.deprecated.social.Service;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.entity.Edition;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.profile.theme.Topic;
import com.torberel.news360app.model.holder.PersonalizedRecommendationHolder;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.model.holder.SearchHolder;
import com.torberel.news360app.model.loader.ImageLoader;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.ui.animation.wave.WaveAnimationBuilder;
import com.torberel.news360app.ui.animation.wave.WaveFallAnimationBuilder;
import com.torberel.news360app.ui.animation.wave.WaveTranslationZoomInAnimationBuilder;
import com.torberel.news360app.ui.animation.wave.WaveZoomInAnimationBuilder;
import com.torberel.news360app.ui.animation.wave.WaveZoomOutAnimationBuilder;
import com.torberel.news360app.ui.layout.AlignedFlowLayoutManager;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.ServerErrorView;
import com.torberel.news360app.view.snackbar.SnackbarToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the listener for several collaborators at once: adapter cell events, search field
 * events, color scheme changes and profile holder state. Each callback below comes from one of
 * those roles.
 */
public class IntroFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener,
                                                           IntroAdapter.PersonalizedIntroAdapterListener,
                                                           SearchHelper.Listener, RecommendationsScreen,
                                                           ProfileHolder.StateListener {

    /**
     * Distance from the end of the adapter at which another page is requested. With 30 items and
     * the last laid-out child at position 25, the check is 25 + 5 >= 30, so loading starts.
     */
    private static final int MIN_  = 5;

    /**
     * Base step in milliseconds between wave rows. The header, start-reading and search fades run
     * for twice this, which is 400 ms.
     */
    private static final long DELAY = 200;

    /**
     * Bundle keys used by saveState and read back by restoreState. A missing key reads as false.
     */
    private static final String PARAM_IS_EXPLORER           = "isExplorer";
    private static final String PARAM_IS_OPENED_FROM_AP     = "isOpenedFromAP";
    private static final String PARAM_HIDE_EDITION_SELECTOR = "hideEditionHeader";

    /**
     * Created in onViewCreated through initializeRecycler. Methods that dereference it, such as
     * setHasProgress and updateBuildProgressIfNeeded, must not run before the view exists.
     */
    private IntroAdapter recyclerAdapter;
    /**
     * Its type, explore or intro, is fixed from isExplorer in onCreate. It is destroyed and nulled
     * in onDestroy.
     */
    private PersonalizedRecommendationHolder recommendationHolder;

    /**
     * Filled from the hosting activity by restoreListener when the activity implements the
     * interface. It receives finishIntro and the social authorization requests.
     */
    public PersonalizedIntroFragmentListener listener;

    /**
     * Non-null only while the appear animation runs; its end listener clears it.
     * animateDisappearIfNeeded reads it as a guard.
     */
    private AnimatorSet appearAnimator;
    /**
     * Non-null only while the disappear animation runs, so a second disappear request is ignored
     * during that time.
     */
    private AnimatorSet disappearAnimator;
    /**
     * Ensures the appear animation plays once per fragment instance. It is not saved, so a
     * recreated fragment animates again.
     */
    private boolean isAppearAnimated;

    /**
     * Chooses between explore and intro behavior: holder type, tracking, preselected topics, the
     * build panel and back handling.
     */
    private boolean isExplorer;
    private boolean isOpenedFromAP;

    private ImageLoader imageLoader;
    private SearchHelper searchHelper;
    private IntroHelper introHelper;
    private ProfileHelper profileHelper;

    /**
     * Holds the submitted query, its result tags and its paging state.
     */
    private SearchHolder searchHolder;
    /**
     * Used only for live suggestions while typing. recreateSuggestHolderIfNeeded swaps it for a
     * new instance once it has run a command.
     */
    private SearchHolder suggestHolder;

    /**
     * True between startSearch and finishSearch. onSearchResult and onRecommendationsResult check
     * it to ignore results that belong to the other mode.
     */
    private boolean isSearchMode;

    //themes added from search results
    private List<Theme> searchThemes = new ArrayList<>();

    /**
     * Time of the last load error in milliseconds; 0 means none yet. canLoadNextPage refuses
     * paging for 2000 ms after it.
     */
    private long lastErrorDate = 0;

    /**
     * Stays true unless initNeedEditionHeader clears it on a fresh start, or a saved state
     * restores false.
     */
    private boolean hideEditionHeader = true;

    private boolean isExplorer() {
        return isExplorer;
    }

    /**
     * Must be called before onCreate to take effect on the holder type and the edition header,
     * because both are derived from this flag only there.
     */
    public void setExplorer(boolean isExplorer) {
        this.isExplorer = isExplorer;
    }

    /**
     * Needs recyclerAdapter, so it must run after onViewCreated. Turning progress on places the
     * bar without animation.
     */
    public void setHasProgress(boolean hasProgress) {
        recyclerAdapter.setHideProgressHeader(!hasProgress);
        updateBuildProgressIfNeeded(false);
    }

    @Override
    public boolean isOpenedFromAP() {
        return isOpenedFromAP;
    }

    /**
     * Plain setter; the value survives recreation through saveState.
     */
    public void setOpenedFromAP(boolean openedFromAP) {
        isOpenedFromAP = openedFromAP;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu runs and the search action gets installed.
        setHasOptionsMenu(true);

        // Helpers come first because their listeners call back into this fragment for context,
        // statistics and theme changes.
        initProfileHelper();
        initIntroHelper();
        initSearchHelper();

        // State is restored before initializeHolders because the holder type depends on the
        // restored isExplorer.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            // Computed only on a fresh start. After recreation the saved decision is kept even if
            // the profile edition has changed.
            initNeedEditionHeader();
        }
        initializeHolders();

        imageLoader = new ImageLoader();
    }

    /**
     * Public so the host can also push a saved bundle. Missing keys fall back to false, which
     * would show the edition header.
     */
    public void restoreState(Bundle savedInstanceState) {
        isExplorer = savedInstanceState.getBoolean(PARAM_IS_EXPLORER);
        isOpenedFromAP = savedInstanceState.getBoolean(PARAM_IS_OPENED_FROM_AP);
        hideEditionHeader = savedInstanceState.getBoolean(PARAM_HIDE_EDITION_SELECTOR);
    }

    /**
     * The header is shown only when editions are supported, this is the intro screen, a profile
     * exists and its edition id is not 1. For example, an intro with a profile on edition id 3
     * shows the header, while a null edition or id 1 leaves it hidden.
     */
    private void initNeedEditionHeader() {
        boolean editionsSupported = getResources().getBoolean(R.bool.editions_supported);
        Profile profile = getProfile();

        boolean needEditionHeader = editionsSupported && !isExplorer() && profile != null;
        if (needEditionHeader) {
            Edition edition = profile.getEdition();
            if (edition != null && edition.getId() != 1) {
                hideEditionHeader = false;
            }
        }
    }

    /**
     * Search results are held separately from suggestions so that typing does not disturb the
     * displayed result list.
     */
    private void initializeHolders() {
        PersonalizedRecommendationHolder.Type recommendationsType = isExplorer()
                ? PersonalizedRecommendationHolder.Type.EXPLORE : PersonalizedRecommendationHolder.Type.INTRO;
        recommendationHolder = new PersonalizedRecommendationHolder(recommendationsType);
        searchHolder = new SearchHolder(20);
        suggestHolder = new SearchHolder();
    }

    /**
     * Routes subscribe and unsubscribe outcomes back into this fragment. Removal tracking is
     * suppressed on the intro screen, and the removed index is ignored.
     */
    private void initProfileHelper() {
        profileHelper = new ProfileHelper();
        profileHelper.setListener(new ProfileHelper.ListenerAdapter() {
            @Override
            public Context getContext() {
                return IntroFragment.this.getContext();
            }

            @Override
            public String getStatisticsFrom(Theme theme) {
                return statisticsPlaceName(theme);
            }

            @Override
            public N360Statistics.ThemePlace getStatisticsPlace() {
                return getThemePlace();
            }

            @Override
            public boolean suppressRemoveTracking() {
                return !isExplorer();
            }

            @Override
            public void onThemeAdded(Theme theme) {
                IntroFragment.this.onThemeAdded(theme);
            }

            @Override
            public void onThemeRemoved(Theme theme, int index) {
                IntroFragment.this.onThemeRemoved(theme);
            }
        });
    }

    /**
     * The intro helper drives the intro loader view. Its completion ends the intro through the
     * host listener.
     */
    private void initIntroHelper() {
        introHelper = new IntroHelper();
        introHelper.setListener(new IntroHelper.Listener() {
            @Override
            public Context getContext() {
                return IntroFragment.this.getContext();
            }

            @Override
            public View getIntroLoaderView() {
                return getIntroLoader();
            }

            @Override
            public void onComplete() {
                finishIntro();
            }
        });
    }

    /**
     * The suggestion adapter starts empty; onSuggestionSuccess fills it through updateSuggest.
     */
    private void initSearchHelper() {
        SearchSuggestAdapter adapter = new SearchSuggestAdapter(getActivity(), new ArrayList<String>());
        searchHelper = new SearchHelper(adapter);
        searchHelper.setListener(this);
    }

    /**
     * Pairs with the addListener call in intializeColorSchemeListener so a destroyed view is not
     * recolored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getColorSchemeManager().removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Covers the case where the profile never arrived and the state listener is still
        // registered.
        getProfileHolder().removeStateListener(this);

        // Each holder is destroyed and nulled, so any code that runs later must not rely on them.
        if(recommendationHolder != null) {
            recommendationHolder.destroy();
            recommendationHolder = null;
        }

        if (searchHolder != null) {
            searchHolder.destroy();
            searchHolder = null;
        }
        if (suggestHolder != null) {
            suggestHolder.destroy();
            suggestHolder = null;
        }

        if (imageLoader != null) {
            imageLoader.destroy();
            imageLoader = null;
        }
    }

    /**
     * Fragments call this after every view creation, even with a null bundle, so the Intro screen
     * is tracked each time the view is built. The explorer is not tracked here.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        trackIntroScreen();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    private void saveState(Bundle outState) {
        outState.putBoolean(PARAM_IS_EXPLORER, isExplorer);
        outState.putBoolean(PARAM_IS_OPENED_FROM_AP, isOpenedFromAP);
        outState.putBoolean(PARAM_HIDE_EDITION_SELECTOR, hideEditionHeader);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro, null);
    }

    /**
     * Order matters. initializeViews creates recyclerAdapter, which updateLayoutByOrientation, the
     * color update and the loading calls all dereference.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initializeViews();
        updateLayoutByOrientation();
        initializeRecommendations();
        intializeColorSchemeListener();
        restoreListener();
    }

    /**
     * Selects the phone variant (text cells, flow layout) versus the tablet variant (grid)
     * throughout the file.
     */
    private boolean isNormalLayout() {
        return UIUtils.isNormalLayout(getContext());
    }

    /**
     * Applies the current scheme right away, since the listener only reports later changes.
     */
    private void intializeColorSchemeListener() {
        getColorSchemeManager().addListener(this);
        updateColors();
    }

    /**
     * When the activity does not implement the interface, the field keeps any value assigned to it
     * directly.
     */
    private void restoreListener() {
        FragmentActivity intentActivity = getActivity();
        if (intentActivity instanceof PersonalizedIntroFragmentListener) {
            listener = (PersonalizedIntroFragmentListener) intentActivity;
        }
    }

    /**
     * Adds translucent top padding only for the explorer on a smartphone outside list mode. Called
     * again on configuration change.
     */
    void updatePaddings() {
        if (isExplorer() &&
                DeviceManager.getInstance(getContext()).isSmartphone() &&
                !GApp.instance.isListMode()) {
            setTranslucentTopPadding(getView());
        }
    }

    private void initializeViews() {
        setEmptyClickListener();
        initializeRecycler();
        initializeLoaderView();
        initializeBuildButton();
        initializeErrors();

        updatePaddings();
    }

    /**
     * The root view consumes clicks so that taps on empty areas do not fall through to views
     * underneath this fragment.
     */
    private void setEmptyClickListener() {
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //eat event
            }
        });
    }

    private void initializeErrors() {
        hideErrors();
        prepareTryAgainButton();
    }

    /**
     * One listener serves both error views. loadNextPage picks the search or recommendation
     * request according to the current mode, and the spinner is shown until the result arrives.
     */
    private void prepareTryAgainButton() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideErrors();
                loadNextPage();
                setLoadingVisible(true);
            }
        };

        getServerErrorView().setOnTryAgainClick(listener);
        getConnectionErrorView().setOnTryAgainClick(listener);
    }

    /**
     * The layout manager is set before the adapter, and the scroll listener drives paging.
     */
    private void initializeRecycler() {
        final RecyclerView recyclerView = getRecyclerView();

        initializeRecyclerManager(recyclerView);
        initializeRecyclerAdapter(recyclerView);
        initializeRecyclerScrollListener(recyclerView);
    }

    private void initializeRecyclerManager(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * A phone gets a flow layout with at most 2 cells per row. A tablet gets a vertical grid whose
     * span count is replaced later by updateLayoutManager.
     */
    private RecyclerView.LayoutManager createLayoutManager() {
        return isNormalLayout() ? createPhoneLayoutManager() : createTabletLayoutManager();
    }

    private RecyclerView.LayoutManager createPhoneLayoutManager() {
        AlignedFlowLayoutManager layoutManager = new AlignedFlowLayoutManager();
        layoutManager.setMaxRowCells(2);
        return layoutManager;
    }

    private RecyclerView.LayoutManager createTabletLayoutManager() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        return layoutManager;
    }

    private void initializeRecyclerAdapter(RecyclerView recyclerView) {
        ThemeCellFactory factory = createThemesFactory();
        recyclerAdapter = new IntroAdapter(getContext(), factory);
        recyclerAdapter.setListener(this);
        recyclerView.setAdapter(recyclerAdapter);
    }

    /**
     * Tapping a cell and tapping its subscribe control both toggle the subscription through
     * profileHelper. The subscribe control is shown on every cell.
     */
    private ThemeCellFactory createThemesFactory() {
        ThemeCellFactory factory = new ThemeCellFactory(getActivity(), 0);

        factory.setUseTextCells(isNormalLayout());
        factory.setUseDarkCells(needUseDarkCells());

        factory.setListener(new ThemeCellFactoryListenerAdapter() {

            @Override
            public void loadImage(Theme theme, ImageCompletion completion) {
                IntroFragment.this.loadImage(theme, completion);
            }

            @Override
            public void onThemeSubscribeClick(Theme theme) {
                profileHelper.toggleTheme(theme);
            }

            @Override
            public void onThemeClick(Theme theme) {
                profileHelper.toggleTheme(theme);
            }

            @Override
            public boolean isThemeSubscribed(Theme theme) {
                return profileHelper.isThemeSubscribed(theme);
            }

            @Override
            public boolean isThemeSubscribeVisible(Theme theme) {
                return true;
            }

            @Override
            public SocialManager.ServiceType getThemeNetwork(Theme theme) {
                return IntroFragment.this.getThemeNetwork(theme);
            }

        });

        return factory;
    }

    private boolean needUseDarkCells() {
        return getMainColorScheme().useDarkExplorerCells();
    }

    /**
     * Each scroll event re-checks whether the end is near enough to page.
     */
    private void initializeRecyclerScrollListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                IntroFragment.this.onScrolled();
            }
        });
    }

    /**
     * Swallows taps while the intro loader covers the screen.
     */
    private void initializeLoaderView() {
        View loaderView = getIntroLoader();
        loaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //eat event
            }
        });
    }

    private void initializeBuildButton() {
        TextView buildButton = getBuildButton();
        buildButton.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface());
        buildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIntroFinishClick();
            }
        });
    }

    /**
     * The list and the build panel stay hidden until the first results animate in. If the profile
     * is not loaded yet, loading waits for onProfileHolderStateChanged.
     */
    private void initializeRecommendations() {
        setRecyclerViewVisible(false);
        setStartReadingVisible(false);
        // Scheduled before loading starts, so a load that finishes within 200 ms never shows the
        // spinner.
        postShowingRecommendationsLoading();
        if (getProfile() != null) {
            onProfileReady();
        } else {
            getProfileHolder().addStateListener(this);
        }
    }

    /**
     * Reacts only once, to the first state in which a profile exists. The listener is removed
     * first so later profile changes do not reload. On the intro screen the intro helper is
     * started here, which does not happen when the profile was already present in
     * initializeRecommendations.
     */
    @Override
    public void onProfileHolderStateChanged() {
        if (getProfile() != null) {
            getProfileHolder().removeStateListener(this);
            if (!isFinishing()) {
                if (!isExplorer()) {
                    introHelper.startIntro();
                }
                onProfileReady();
            }
        }
    }

    /**
     * Default themes are added before loading so the recommendation request already includes them.
     */
    private void onProfileReady() {
        addDefaultThemesIfNeeded();
        loadRecommendations();
        updateBuildProgressIfNeeded(false);
    }

    private void addDefaultThemesIfNeeded() {
        if (!isExplorer()) {
            addPreselectedThemes();
        }
    }

    /**
     * A resource flag enables a fixed set of topic ids for the intro.
     */
    private void addPreselectedThemes() {
        if (getResources().getBoolean(R.bool.preselected_intro_topics)) {
            addPreselectedTheme(new Topic(268490687L));
            addPreselectedTheme(new Topic(268435461L));
            addPreselectedTheme(new Topic(268436616L));
            addPreselectedTheme(new Topic(268449470L));
            addPreselectedTheme(new Topic(268490829L));
            addPreselectedTheme(new Topic(268436979L));
        }
    }

    /**
     * Skips themes the profile already contains, so repeated calls add no duplicates. The caller
     * must ensure a profile exists.
     */
    private void addPreselectedTheme(Theme theme) {
        Profile profile = getProfile();
        if (!profile.contains(theme)) {
            profile.addTheme(theme);
        }
    }

    /**
     * Does nothing when there is no view yet.
     */
    private void postShowingRecommendationsLoading() {
        final View rootView = getView();
        if (rootView != null) {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRecommendationsLoadingIfNeeded();
                }
            }, 200);
        }
    }

    /**
     * Shows the spinner only if the list is still INVISIBLE and the holder is still loading after
     * the delay.
     */
    private void showRecommendationsLoadingIfNeeded() {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null &&
            recyclerView.getVisibility() == View.INVISIBLE &&
            recommendationHolder.isLoading()) {

            setLoadingVisible(true);
        }
    }

    /**
     * These getters look the view up on each call, so they always refer to the current layout.
     */
    private RecyclerView getRecyclerView() {
        return (RecyclerView) getChildView(R.id.recycler_view);
    }

    private ProgressBar getLoadingView() {
        return (ProgressBar) getChildView(R.id.loader_view);
    }

    private ServerErrorView getServerErrorView() {
        return (ServerErrorView) getChildView(R.id.server_error);
    }

    private ConnectionErrorView getConnectionErrorView() {
        return (ConnectionErrorView) getChildView(R.id.connection_error);
    }

    private View getEmptyResultView() {
        return getChildView(R.id.empty_result);
    }

    private TextView getBuildButton() {
        return (TextView) getChildView(R.id.intro_build_button);
    }

    private View getBuildProgress() {
        return getChildView(R.id.intro_build_progress);
    }

    private View getBuildPanel() {
        return getChildView(R.id.intro_build_panel);
    }

    private View getIntroLoader() {
        return getChildView(R.id.intro_loader_view);
    }

    /**
     * Re-lays the recycler for the new orientation, then waits for the next pre-draw. At that
     * point the social and edition cells are rebound and the progress bar is placed for the new
     * window width. The pre-draw listener removes itself, so it runs once per change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutByOrientation();
        updatePaddings();
        getView().getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        getView().getViewTreeObserver().removeOnPreDrawListener(this);

                        reloadCells();
                        updateBuildProgressIfNeeded(false);

                        return true;
                    }
                });
    }

    private void reloadCells() {
        reloadSocialCell();
        reloadEditionCell();
    }

    /**
     * The social header is hidden in search mode, so there is nothing to rebind.
     */
    private void reloadSocialCell() {
        if (!isSearchMode) {
            recyclerAdapter.notifyItemChanged(recyclerAdapter.getSocialIndex());
        }
    }

    /**
     * Skipped in search mode and whenever the edition header is hidden.
     */
    private void reloadEditionCell() {
        if (!isSearchMode && !hideEditionHeader) {
            recyclerAdapter.notifyItemChanged(recyclerAdapter.getEditionIndex());
        }
    }

    private void updateLayoutByOrientation() {
        updateRecyclerByOrientation();
    }

    private void updateRecyclerByOrientation() {
        RecyclerView recyclerView = getRecyclerView();

        recreateLayoutManager(recyclerView);
        updateRecyclerPadding(recyclerView);
        updateLayoutManager(recyclerView);
    }

    /**
     * Acts only when the phone or tablet choice differs from the cells the factory currently
     * builds. The manager is replaced, and cached view holders are dropped because they were built
     * for the other cell kind.
     */
    private void recreateLayoutManager(RecyclerView recyclerView) {
        ThemeCellFactory factory = recyclerAdapter.getCellFactory();
        boolean useTextCells = isNormalLayout();
        if (factory.isUseTextCells() != useTextCells) {
            factory.setUseTextCells(useTextCells);
            initializeRecyclerManager(recyclerView);
            onRecyclerManagerChanged(recyclerView);
        }
    }

    private void onRecyclerManagerChanged(RecyclerView recyclerView) {
        recyclerView.getRecycledViewPool().clear();
        recyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Only the side padding comes from resources, which may differ by orientation; top and bottom
     * padding are kept.
     */
    private void updateRecyclerPadding(RecyclerView recyclerView) {
        int sidePadding = getResources().getDimensionPixelSize(R.dimen.intro_content_padding);

        recyclerView.setPadding(sidePadding, recyclerView.getPaddingTop(),
                                sidePadding, recyclerView.getPaddingBottom());
    }

    /**
     * The grid takes its span count and the flow takes its maximum cells per row from resources,
     * which overrides the 2 set when the flow manager was created.
     */
    private void updateLayoutManager(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            int spanCount = getResources().getInteger(R.integer.intro_span_count);
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanCount(spanCount);
            gridLayoutManager.setSpanSizeLookup(getLayoutSpanSizeLookup(spanCount));
        } else if (layoutManager instanceof AlignedFlowLayoutManager) {
            int spanCount = getResources().getInteger(R.integer.intro_max_row_cells);
            ((AlignedFlowLayoutManager) layoutManager).setMaxRowCells(spanCount);
        }

    }

    /**
     * With spanCount 3, a type 5 cell returns 1 and three of them share a row, while every other
     * type returns 3 and fills a row.
     */
    private GridLayoutManager.SpanSizeLookup getLayoutSpanSizeLookup(final int spanCount) {
        return new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                //cells of view type 5 take a single span, all others the full row
                boolean normalCell = recyclerAdapter.getItemViewType(position) != 5;
                return normalCell ? spanCount : 1;
            }

        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_actions, menu);

        // Search is offered only once recommendations have loaded. The menu is rebuilt on scheme
        // changes through invalidateOptionsMenu.
        boolean isSearchAvailable = getRecommendationsResult().size() > 0;
        searchHelper.initializeOptionsMenu(menu, isSearchAvailable);

        super.onCreateOptionsMenu(menu, inflater);
    }

    private void onScrolled() {
        loadNextPageIfNeeded();
    }

    private void loadNextPageIfNeeded() {
        if (shouldLoadNextPage() && canLoadNextPage()) {
            loadNextPage();
        }
    }

    /**
     * Uses the adapter position of the last child currently laid out, then applies the same MIN_
     * threshold as the worked example above.
     */
    private boolean shouldLoadNextPage() {
        RecyclerView recycler = getRecyclerView();

        View lastChild = recycler.getChildAt(recycler.getChildCount() - 1);
        int position = recycler.getChildAdapterPosition(lastChild);
        return position + MIN_  >= recyclerAdapter.getItemCount();
    }

    /**
     * A next page is assumed when the adapter shows its loading cell. For example, an error 1500
     * ms ago blocks paging, while one 2500 ms ago does not.
     */
    private boolean canLoadNextPage() {
        boolean hasNextPage = (getProfile() != null && recyclerAdapter.needLoadingCell());
        boolean hasHugeError = System.currentTimeMillis() - lastErrorDate < 2000;

        return hasNextPage && !hasHugeError;
    }

    private void loadNextPage() {
        if (isSearchMode) {
            loadNextSearchPage();
        } else {
            loadRecommendations();
        }
    }

    /**
     * Checked in this order: close the focused search field, then leave search mode, then let the
     * intro helper block closing on the intro screen. Returning false leaves back handling to the
     * caller.
     */
    @Override
    public boolean handleBackPressed() {
        boolean actionConsumed = false;
        if (searchHelper.isFocused()) {
            searchHelper.dismiss();
            actionConsumed = true;
        } else if (isSearchMode) {
            finishSearch();
            actionConsumed = true;
        } else if (!isExplorer() && introHelper.shouldBlockClosing()) {
            actionConsumed = true;
        }
        return actionConsumed;
    }

    /**
     * Buttons are rebound right after the request so a connecting state shows immediately.
     */
    @Override
    public void onSocialButtonPressed(SocialManager.ServiceType type) {
        authorizeService(type);
        reloadSocialButtons();
    }

    /**
     * Connecting means at least one service of this type is mid-authorization. Connected, below,
     * means at least one service of this type is already authorized.
     */
    @Override
    public boolean isSocialButtonConnecting(SocialManager.ServiceType type) {
        SocialManager socialManager = SocialManager.getInstance(getActivity());
        return socialManager.getAuthorizingServicesByType(type).size() > 0;
    }

    @Override
    public boolean isSocialButtonConnected(SocialManager.ServiceType type) {
        SocialManager socialManager = SocialManager.getInstance(getActivity());
        return socialManager.getAuthorizedServicesByType(type).size() > 0;
    }

    /**
     * The edition cell is rebound when the dialog closes so the chosen edition shows.
     */
    @Override
    public void onChangeEditionPressed() {
        final EditionDialog editionDialog = EditionDialog.createDialog();
        editionDialog.show(getChildFragmentManager(), "editionDialog");

        editionDialog.setOnDismissListener(new EditionDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                reloadEditionCell();
            }
        });
    }

    /**
     * Returns null while no profile is loaded.
     */
    @Override
    public Edition getEdition() {
        Profile profile = getProfile();
        return profile != null ? profile.getEdition() : null;
    }

    /**
     * Explicit-size variant used by the adapter. The private overload below always requests MEDIUM
     * images for theme cells.
     */
    @Override
    public void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion) {
        ImageCommand imageCommand = new ImageCommand(image, size);
        imageLoader.loadImage(imageCommand, completion);
    }

    /**
     * The mode flag is set first so recommendation callbacks arriving afterwards are ignored. Then
     * content is cleared and the search UI is shown with whatever tags searchHolder currently
     * holds.
     */
    private void startSearch() {
        isSearchMode = true;

        onStartSearch();

        showSearch();
        showSearchData();

        trackSearchScreen();
    }

    private void onStartSearch() {
        onChangeMode();
    }

    /**
     * Scrolls to the top before clearing so the next data set starts at position 0.
     */
    private void onChangeMode() {
        scrollToTop();
        clearContent();
    }

    /**
     * Clears only the themes; header visibility flags are reset later by showSearchData or
     * showRecommendationsData.
     */
    private void clearContent() {
        recyclerAdapter.setThemes(new ArrayList<Theme>());
        recyclerAdapter.notifyDataSetChanged();
    }

    private void scrollToTop() {
        getRecyclerView().scrollToPosition(0);
    }

    private void showSearch() {
        hideRecommendationUI();
        showSearchUI();
    }

    private void hideRecommendationUI() {
        hideErrors();
        setLoadingVisible(false);
    }

    private void showSearchUI() {
        setRecyclerViewVisible(true);
    }

    /**
     * Public so the host can leave search. The flag is cleared before the content is rebuilt, and
     * showRecommendationsData then restores the headers and recommendations, with themes picked
     * during search listed first.
     */
    public void finishSearch() {
        isSearchMode = false;

        onFinishSearch();

        hideSearch();
        showRecommendationsData();

        trackIntroScreen();
    }

    /**
     * Clears the typed text and the held results, so the next search starts from nothing.
     */
    private void onFinishSearch() {
        onChangeMode();

        searchHelper.clearSearchText();
        clearSearchResult();
    }

    private void clearSearchResult() {
        searchHolder.clearHolder();
    }

    private void hideSearch() {
        hideSearchUI();
        showRecommendationUI();

        searchHelper.hideSearchField();
        showRecommendationsTitle();
    }

    private void hideSearchUI() {
        hideErrors();
        setLoadingVisible(false);
    }

    private void showRecommendationUI() {
        setRecyclerViewVisible(true);
    }

    private void showRecommendationsTitle() {
        setTitle(getRecommendationTitle());
    }

    private void showSearchTitle(String query) {
        setTitle(getSearchTitle(query));
    }

    /**
     * Screen name depends on mode: explorer or intro search. Intro tracking, below, is skipped for
     * the explorer.
     */
    private void trackSearchScreen() {
        String screenName = isExplorer() ? "Explorer Search" : "Intro Search";
        getStatisticsDispatcher().trackScreen(getActivity(), screenName);
    }

    private void trackIntroScreen() {
        if (!isExplorer()) {
            getStatisticsDispatcher().trackScreen(getActivity(), "Intro");
        }
    }

    private void loadImage(Theme theme, ImageCompletion completion) {
        ImageCommand command = new ImageCommand(theme.getImage(), ImageCommand.ImageSize.MEDIUM);
        imageLoader.loadImage(command, completion);
    }

    /**
     * Themes subscribed during search are remembered so they stay listed after leaving search. The
     * build panel takes its activated color and the progress bar animates forward.
     */
    private void onThemeAdded(Theme theme) {
        addSearchThemeIfNeeded(theme);
        activateStartReading();
        updateBuildProgressIfNeeded(true);
    }

    private void addSearchThemeIfNeeded(Theme theme) {
        if (isSearchMode) {
            addSearchTheme(theme);
        }
    }

    /**
     * Keeps searchThemes free of duplicates, so re-subscribing adds no second entry.
     */
    private void addSearchTheme(Theme theme) {
        if (!searchThemes.contains(theme)) {
            searchThemes.add(theme);
        }
    }

    /**
     * Only the progress bar moves back; the build panel keeps its activated color.
     */
    private void onThemeRemoved(Theme theme) {
        updateBuildProgressIfNeeded(true);
    }

    /**
     * Returns null when the holder reports no network for the theme.
     */
    private SocialManager.ServiceType getThemeNetwork(Theme theme) {
        PersonalizedRecommendationHolder.Network network = recommendationHolder.getThemeNetwork(theme);
        return network != null ? getServiceType(network) : null;
    }

    /**
     * Maps holder networks to service types by name. Any other value leaves the result null.
     */
    private SocialManager.ServiceType getServiceType(PersonalizedRecommendationHolder.Network network) {
        SocialManager.ServiceType serviceType = null;
        switch (network) {
            case Facebook: {
                serviceType = SocialManager.ServiceType.Facebook;
                break;
            }
            case Google: {
                serviceType = SocialManager.ServiceType.Google;
                break;
            }
            case Twitter: {
                serviceType = SocialManager.ServiceType.Twitter;
                break;
            }
            case Evernote: {
                serviceType = SocialManager.ServiceType.Evernote;
                break;
            }
        }
        return serviceType;
    }

    public void rebindCells() {
        AdapterHelper.rebindCells(getRecyclerView());
    }

    /**
     * Sets the panel background to the activated color on each added theme.
     */
    private void activateStartReading() {
        View buildPanel = getBuildPanel();

        int color = ContextCompat.getColor(getContext(), R.color.intro_button_color_activated);
        buildPanel.setBackgroundColor(color);
    }

    /**
     * Skipped while the progress header is hidden or no profile exists. setHasProgress and
     * onProfileReady call it again once either condition changes.
     */
    private void updateBuildProgressIfNeeded(boolean animate) {
        View progressView = getBuildProgress();

        if (recyclerAdapter.needHideProgressHeader() || getProfile() == null) {
            return;
        }

        showBuildProgressIfNeeded(progressView);
        updateBuildProgress(progressView, animate);
    }

    /**
     * Progress is capped at 10 themes. With a 1080 px window and 4 themes the offset is -1080 +
     * 1080*4/10 = -648, and at 10 or more themes it reaches 0, a full bar.
     */
    private void updateBuildProgress(View progressView, boolean animate) {
        int width = UIUtils.getWindowWidth(getContext());
        int max = 10;
        int value = Math.min(getProfile().getThemes().size(), max);

        int translationX = -width + (width * value) / max;
        if (animate) {
            runBuildProgressAnimation(progressView, value == max, translationX);
        } else {
            progressView.setTranslationX(translationX);
        }
    }

    /**
     * The final step to full runs 100 ms with acceleration so the full bar does not overshoot its
     * end. Other steps run 200 ms with an overshoot bounce.
     */
    private void runBuildProgressAnimation(View progressView, boolean lastTran, int translationX) {
        ViewPropertyAnimator viewPropertyAnimator = progressView.animate();

        if (lastTran) {
            viewPropertyAnimator
                    .setDuration(100)
                    .setInterpolator(new AccelerateInterpolator(1.0f));
        } else {
            viewPropertyAnimator
                    .setDuration(200)
                    .setInterpolator(new OvershootInterpolator(2.0f));
        }
        viewPropertyAnimator.translationX(translationX);
    }

    /**
     * The first time the bar is shown, it is placed a full view width to the left so it grows in
     * from empty.
     */
    private void showBuildProgressIfNeeded(View progressView) {
        if (progressView.getVisibility() == View.GONE) {
            progressView.setVisibility(View.VISIBLE);
            progressView.setTranslationX(-getView().getMeasuredWidth());
        }
    }

    private N360Statistics.ThemePlace getThemePlace() {
        return isExplorer() ? N360Statistics.ThemePlace.ThemePlaceExplore : N360Statistics.ThemePlace.ThemePlaceIntro;
    }

    /**
     * Reports "search" while in search mode, and also later for any theme that was added from
     * search results.
     */
    private String statisticsPlaceName(Theme theme) {
        return !isSearchMode && !searchThemes.contains(theme) ? "recommendation" : "search";
    }

    /**
     * A holder that has already issued a command is replaced with a new one before the next
     * suggestion query.
     */
    private void recreateSuggestHolderIfNeeded() {
        if (suggestHolder.getCommand() != null) {
            suggestHolder = new SearchHolder();
        }
    }

    @Override
    public String getQuery() {
        return searchHolder.getQuery();
    }

    /**
     * Restores the title for the current mode and rebinds visible cells so subscription state is
     * current.
     */
    @Override
    public void onBecomeVisible() {
        setTitle(getViewTitle());
        rebindCells();
    }

    @Override
    public void onBackStackChanged() {
        rebindCells();
    }

    @Override
    public void onSearchTextChanged(CharSequence text, int start, int before, int count) {

    }


    /**
     * startSearch runs before search so the mode flag and cleared content are in place before
     * results can arrive.
     */
    @Override
    public void onSearchSubmitted(String text) {
        startSearch();
        search(text);
    }

    /**
     * The result is dropped if the field text changed in the meantime. For example, typing "ne"
     * then "new" discards the "ne" result once it arrives.
     */
    @Override
    public void onSearchSuggest(final String query) {
        recreateSuggestHolderIfNeeded();

        suggestHolder.search(query, new SearchHolder.SearchHolderCompletion() {
            @Override
            public void invoke(List<Theme> themes, Exception exception) {
                String text = searchHelper.getText();
                if (query.equals(text)) {
                    onSuggestionResult(themes, exception);
                }
            }
        });
    }

    private void onSuggestionResult(List<Theme> themes, Exception error) {
        if (error == null) {
            onSuggestionSuccess(themes);
        } else {
            onSuggestionError(error);
        }
    }

    /**
     * Only theme names are passed on as suggestion strings.
     */
    private void onSuggestionSuccess(List<Theme> themes) {
        List<String> stringList = new ArrayList<>();
        for (Theme theme : themes) {
            stringList.add(theme.getName());
        }
        searchHelper.updateSuggest(stringList);
    }

    private void onSuggestionError(Exception error) {

    }

    /**
     * Hides the keyboard and collapses the action view, sets the title, then clears content and
     * shows the spinner before the request starts.
     */
    private void search(final String query) {
        searchHelper.hideKeyboard();

        sendSearchStatistics();

        searchHelper.collapseSearchActionView();

        showSearchTitle(query);
        hideErrors();
        clearContent();
        showSearchLoading();

        searchHolder.search(query, new SearchHolder.SearchHolderCompletion() {
            @Override
            public void invoke(List<Theme> themes, Exception exception) {
                onSearchResult(exception);
            }
        });
    }

    /**
     * The host activity must be a BaseActivity, because the cast is unconditional.
     */
    private void setTitle(String title) {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.setTitle(title, getMainColorScheme().getActionBarTextColor());
    }

    @Override
    public String getViewTitle() {
        return isSearchMode ? getSearchTitle(searchHolder.getQuery()) : getRecommendationTitle();
    }

    @Override
    public String getScreenName() {
        return isExplorer() ? "Explorer" : "Intro";
    }

    private String getRecommendationTitle() {
        return getResources().getString(R.string.personalized_intro_select_title);
    }

    /**
     * A phone shows the query itself as the title; other devices show a fixed string.
     */
    private String getSearchTitle(String query) {
        Resources resources = getResources();
        boolean isPhone = DeviceManager.getInstance(getActivity()).isSmartphone();
        return isPhone ? query : resources.getString(R.string.intro_search_title);
    }

    private void showSearchLoading() {
        setRecyclerViewVisible(false);
        setLoadingVisible(true);
    }

    private void setRecyclerViewVisible(boolean isVisible) {
        setViewVisible(getRecyclerView(), isVisible);
    }

    private void setLoadingVisible(boolean isVisible) {
        setViewVisible(getLoadingView(), isVisible);
    }

    private void setStartReadingVisible(boolean isVisible) {
        setViewVisible(getBuildPanel(), isVisible);
    }

    private void sendSearchStatistics() {
        getStatisticsDispatcher().searchWithType(getSearchType());
    }

    private N360Statistics.SearchType getSearchType() {
        return isExplorer() ? N360Statistics.SearchType.SearchTypeExplorer :
                N360Statistics.SearchType.SearchTypeIntro;
    }

    /**
     * Uses the same completion as the first search, so page results go through onSearchResult.
     */
    private void loadNextSearchPage() {
        searchHolder.loadNext(new SearchHolder.SearchHolderCompletion() {
            @Override
            public void invoke(List<Theme> themes, Exception exception) {
                onSearchResult(exception);
            }
        });
    }

    /**
     * Ignored if the user has left search mode. Results are read back from searchHolder rather
     * than from the callback's list.
     */
    private void onSearchResult(Exception error) {
        if (isSearchMode) {
            setLoadingVisible(false);
            hideErrors();
            if (error == null) {
                onSearchSuccess();
            } else {
                onSearchError(error);
            }
        }
    }

    private void onSearchError(Exception error) {
        onError(error);
    }

    /**
     * With no tags the recycler stays hidden from showSearchLoading and the empty-result view
     * appears.
     */
    private void onSearchSuccess() {
        if (getSearchThemes().size() > 0) {
            setRecyclerViewVisible(true);
            showSearchData();
        } else {
            showEmptyResultView();
        }
    }

    /**
     * The old item count is captured before the themes are replaced, so updateData announces only
     * the items after it. For example, 20 old and 40 new items give an insert of 20 at position
     * 20.
     */
    private void showSearchData() {
        int position = recyclerAdapter.getItemCount();

        recyclerAdapter.setHideSocialHeader(true);
        recyclerAdapter.setHideEditionHeader(true);
        recyclerAdapter.setNeedLoadingCell(searchHolder.hasNextPageAvailable());
        ArrayList<Theme> searchList = new ArrayList<>(getSearchThemes());
        recyclerAdapter.setThemes(searchList);
        updateData(position);
    }

    private List<Theme> getSearchThemes() {
        return searchHolder.getTags();
    }

    /**
     * Passes results on so voice search input can reach the search field.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        searchHelper.handleVoiceRecognitionResult(requestCode, resultCode, data);
    }

    /**
     * Requests recommendations for the current profile themes, so a profile must exist.
     */
    private void loadRecommendations() {
        loadRecommendations(getProfile().getThemes());
    }

    private void loadRecommendations(List<Theme> themes) {
        recommendationHolder.loadRecommendations(themes, new PersonalizedRecommendationHolder.OnRecommendationLoadCallback() {
            @Override
            public void onRecommendationLoaded(Exception error) {
                onRecommendationsResult(error);
            }
        });
    }

    /**
     * Ignored in search mode. The spinner is hidden on failure as well as on success.
     */
    private void onRecommendationsResult(Exception error) {
        if (!isSearchMode) {
            setLoadingVisible(false);
            if (error == null) {
                onRecommendationsSuccess();
            } else {
                onRecommendationError(error);
            }
        }
    }

    private void onRecommendationError(Exception error) {
        onError(error);
    }

    /**
     * The appear animation plays only after the first successful load.
     */
    private void onRecommendationsSuccess() {
        showRecommendationsData();
        animateAppearIfNeeded();
    }

    /**
     * The error time is saved even when no error view appears, so paging still pauses for 2000 ms.
     */
    private void onError(Exception error) {
        saveErrorDate();
        showErrorIfNeeded(error);
    }

    private void saveErrorDate() {
        lastErrorDate = System.currentTimeMillis();
    }

    private void showErrorIfNeeded(Exception error) {
        if (canShowError()) {
            showError(error);
        }
    }

    /**
     * An error view appears only when the current mode has nothing loaded yet. A failed later page
     * on a non-empty list shows nothing.
     */
    private boolean canShowError() {
        return canShowRecommendationError() || canShowSearchError();
    }

    private boolean canShowRecommendationError() {
        return !isSearchMode && getRecommendationsResult().size() == 0;
    }

    private boolean canShowSearchError() {
        return isSearchMode && getSearchThemes().size() == 0;
    }

    private void showError(Exception error) {
        if (GApp.instance.isConnectionError(error)) {
            showConnectionError();
        } else {
            showServerError();
        }
    }

    /**
     * Headers are restored here: the social header is always shown and the edition header follows
     * hideEditionHeader.
     */
    private void showRecommendationsData() {
        int position = recyclerAdapter.getItemCount();

        recyclerAdapter.setHideSocialHeader(false);
        recyclerAdapter.setHideEditionHeader(hideEditionHeader);
        recyclerAdapter.setNeedLoadingCell(recommendationHolder.isNextPageAvailable());
        recyclerAdapter.setThemes(getRecommendationsThemes());
        updateData(position);
    }

    /**
     * Themes picked in search come first, followed by the holder's recommendations.
     */
    private List<Theme> getRecommendationsThemes() {
        List<Theme> themes = new ArrayList<>();
        themes.addAll(searchThemes);
        themes.addAll(getRecommendationsResult());
        return themes;
    }

    private List<Theme> getRecommendationsResult() {
        return recommendationHolder.getResult();
    }

    /**
     * Announces the items from position up to the new count as inserted. With position 20 and 35
     * items, 15 inserts are reported.
     */
    private void updateData(int position) {
        recyclerAdapter.notifyItemRangeInserted(position, recyclerAdapter.getItemCount() - position);
    }

    private Profile getProfile() {
        return GApp.getProfile(getActivity());
    }

    private ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(getActivity());
    }

    /**
     * The intro helper runs the finishing sequence and later reaches finishIntro through its
     * onComplete callback.
     */
    private void onIntroFinishClick() {
        if (!isFinishing()) {
            introHelper.startIntroFinishing();
        }
    }

    private void finishIntro() {
        if (listener != null) {
            listener.finishIntro();
        }
    }

    protected PersonalizeDataHolder getPersonalizeDataHolder() {
        return GApp.getPersonalizeDataHolder();
    }

    /**
     * There are three outcomes. Offline shows a toast. If any service is already authorizing, only
     * the buttons are refreshed. Otherwise the host is asked to authorize, and failures show a
     * message unless they were cancellations.
     */
    protected void authorizeService(final SocialManager.ServiceType type) {
        if (!GApp.instance.canUseInternet()) {
            showConnectionErrorToast();
        } else if (SocialManager.getInstance(getActivity()).getAuthorizingServices().size() > 0) {
            reloadSocialButtons();
        } else {
            PersonalizedIntroFragmentListener listener = getListener();
            if (null != listener) {
                listener.authorizeForPersonalization(type, new Service.AuthorizationCompletion() {
                    @Override
                    public void invoke(Service service, Exception error) {
                        onServiceConnected(service, error);
                        if (error != null) {
                            showSocialError(type, error);
                        }
                    }
                });
            }
        }
    }

    /**
     * On success, personalization is allowed for the service and then started. The social buttons
     * are rebound only outside search mode.
     */
    protected void onServiceConnected(Service service, Exception error) {
        if (!isSearchMode) {
            reloadSocialButtons();
        }

        if (error == null) {
            SocialManager.getInstance(getActivity()).allowPersonalizationForService(service);
            startPersonalization(service.getType());
        }
    }

    /**
     * Rebinds the social buttons in place, and only when that child's holder has view type 2.
     */
    private void reloadSocialButtons() {
        RecyclerView recyclerView = getRecyclerView();
        int socialIndex = recyclerAdapter.getSocialIndex();
        View cell = recyclerView.getChildAt(socialIndex);
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(cell);
        if (holder.getItemViewType() == 2) {
            IntroAdapter.SocialHeaderHolder socialHolder = (IntroAdapter.SocialHeaderHolder) holder;
            recyclerAdapter.bindSocialButtons(socialHolder);
        }
    }

    /**
     * Uses the first authorized service of the type and passes its token and secret to the
     * personalize holder.
     */
    protected void startPersonalization(SocialManager.ServiceType serviceType) {
        SocialManager socialManager = SocialManager.getInstance(getActivity());
        List<Service> services = socialManager.getAuthorizedServicesByType(serviceType);
        if (services != null && services.size() > 0) {
            Service service = services.get(0);
            getPersonalizeDataHolder().touchPersonalization(
                    serviceType,
                    service.getCredentials().token,
                    service.getCredentials().secret,
                    24);
        }
    }

    /**
     * The application context is used, so the toast does not depend on this fragment's activity.
     */
    protected void showConnectionErrorToast() {
        new SnackbarToast(GApp.instance, R.string.internet_connection_error, Toast.LENGTH_LONG).show();
    }

    /**
     * Cancellations from either the Facebook SDK or the app's own cancel exception are silent.
     * Other errors show a message naming the service.
     */
    private void showSocialError(SocialManager.ServiceType  type, Exception error) {
        boolean cancelled = (error instanceof FacebookOperationCanceledException)
                || (error instanceof ActionCancelledException);

        if (!cancelled) {
            String serviceName = SocialManager.getServiceLocalizedName(getActivity(), type);
            String message = String.format(Locale.US,
                    getResources().getString(R.string.signin_service_error),
                    serviceName);
            new SnackbarToast(GApp.instance, message, Toast.LENGTH_LONG).show();
        }
    }

    public PersonalizedIntroFragmentListener getListener() {
        return listener;
    }

    private void setServerErrorVisible(boolean value) {
        setViewVisible(getServerErrorView(), value);
    }

    private void setConnectionErrorVisible(boolean value) {
        setViewVisible(getConnectionErrorView(), value);
    }

    private void setEmptyResultVisible(boolean value) {
        setViewVisible(getEmptyResultView(), value);
    }

    private void hideErrors() {
        setServerErrorVisible(false);
        setConnectionErrorVisible(false);
        setEmptyResultVisible(false);
    }

    /**
     * Each show method hides all error views first, so at most one of them is visible.
     */
    private void showServerError() {
        hideErrors();
        setServerErrorVisible(true);
    }

    private void showConnectionError() {
        hideErrors();
        setConnectionErrorVisible(true);
    }

    private void showEmptyResultView() {
        hideErrors();
        setEmptyResultVisible(true);
    }

    private void animateAppearIfNeeded() {
        if (!isAppearAnimated) {
            isAppearAnimated = true;
            animateAppear();
        }
    }

    /**
     * Shows the list, search button and, on the intro screen, the build panel, then refreshes the
     * data. The animation starts on the next pre-draw, after layout has placed the children that
     * getVisibleRows groups. Returning false skips that frame so cells are not drawn once in their
     * final state before the animators set their start values.
     */
    private void animateAppear() {
        setRecyclerViewVisible(true);
        searchHelper.setSearchButtonVisible(true);
        if (!isExplorer()) {
            setStartReadingVisible(true);
        }
        recyclerAdapter.notifyDataSetChanged();

        final RecyclerView recyclerView = getRecyclerView();

        //start animation once the new layout is ready to draw
        recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!isFinishing()) {
                    startAppearAnimation();
                }
                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);

                return false;
            }
        });
    }

    /**
     * Headers, then cell rows, then the build panel play one after another. The search fade is
     * added with no ordering, so it starts together with the set.
     */
    private void startAppearAnimation() {
        appearAnimator = new AnimatorSet();

        Animator headersAnimator = createHeadersAppearAnimator();
        Animator cellsAnimator = createCellsAppearAnimator();
        Animator startReadingAnimator = createStartReadingAppearAnimator();
        appearAnimator.playSequentially(headersAnimator, cellsAnimator, startReadingAnimator);

        addSearchAppearAnimatorIfNeeded(appearAnimator);

        appearAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                appearAnimator = null;
            }
        });
        appearAnimator.start();
    }

    /**
     * Only added when the search view exists.
     */
    private void addSearchAppearAnimatorIfNeeded(AnimatorSet appearAnimator) {
        if (searchHelper.getSearchView() != null) {
            Animator searchAppearAnimator = createSearchAppearAnimator();
            appearAnimator.play(searchAppearAnimator);
        }
    }

    /**
     * Does nothing while either animation runs, and in that case the caller's listener is not
     * called.
     */
    @Override
    public void animateDisappearIfNeeded(Animator.AnimatorListener animatorListener) {
        if (appearAnimator == null && disappearAnimator == null) {
            animateDisappear(animatorListener);
        }
    }

    private void animateDisappear(Animator.AnimatorListener animatorListener) {
        // The build button is disabled so it cannot be clicked again during the exit.
        getBuildButton().setEnabled(false);
        startDisappearAnimation(animatorListener);
    }

    /**
     * Cells leave first, then the build panel slides down. The field is reset before the caller's
     * listener is notified, since that listener is added later.
     */
    private void startDisappearAnimation(Animator.AnimatorListener animatorListener) {
        disappearAnimator = new AnimatorSet();

        Animator cellsAnimator = createCellsDisappearAnimator();
        Animator startReadingAnimator = createStartReadingDisappearAnimator();
        disappearAnimator.playSequentially(cellsAnimator, startReadingAnimator);

        disappearAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                disappearAnimator = null;
            }
        });
        disappearAnimator.addListener(animatorListener);
        disappearAnimator.start();
    }

    /**
     * Children before the header count are skipped because createHeadersAppearAnimator animates
     * them separately. The disappear version, below, starts at 0 so headers leave with the cells.
     */
    private Animator createCellsAppearAnimator() {
        View[][] visibleRows = getVisibleRows(recyclerAdapter.getHeadersCount());

        WaveAnimationBuilder builder = createAppearBuilder();
        return builder.buildAnimatorSet(visibleRows, DELAY);
    }

    private Animator createCellsDisappearAnimator() {
        View[][] visibleRows = getVisibleRows(0);

        WaveAnimationBuilder builder = createDisappearBuilder();
        return builder.buildAnimatorSet(visibleRows, DELAY);
    }

    private WaveAnimationBuilder createAppearBuilder() {
        return isNormalLayout() ? createSmartphoneAppearBuilder() : createTabletAppearBuilder();
    }

    /**
     * The phone wave translates cells about the horizontal center of the view, or 0 when there is
     * no view.
     */
    private WaveAnimationBuilder createSmartphoneAppearBuilder() {
        WaveTranslationZoomInAnimationBuilder builder = new WaveTranslationZoomInAnimationBuilder(
                0, 0, 0.5f, 0);
        builder.setTranslationXCenter(getView() != null ? getView().getWidth() / 2 : 0);
        return builder;
    }

    private WaveAnimationBuilder createTabletAppearBuilder() {
        return new WaveZoomInAnimationBuilder(0.5f, 0.1f, 0.5f, 0);
    }

    private WaveAnimationBuilder createDisappearBuilder() {
        return isNormalLayout() ? createSmartphoneDisappearBuilder() : createTabletDisappearBuilder();
    }

    private WaveAnimationBuilder createSmartphoneDisappearBuilder() {
        return new WaveFallAnimationBuilder(0, 0, 0.5f, 0);
    }

    private WaveAnimationBuilder createTabletDisappearBuilder() {
        return new WaveZoomOutAnimationBuilder(0.5f, 0.1f, 0.5f, 0);
    }

    /**
     * All headers fade and slide together, each over 400 ms.
     */
    private Animator createHeadersAppearAnimator() {
        List<View> headers = getHeaders();

        AnimatorSet headersAnimator = new AnimatorSet();
        for (View header : headers) {
            Animator headerAnimator = createHeaderAppearAnimator(header);
            headerAnimator.setDuration(2 * DELAY);
            headersAnimator.play(headerAnimator);
        }
        return headersAnimator;
    }

    /**
     * The start state, 5 dp up and transparent, is set immediately so headers do not flash before
     * the animator runs.
     */
    private Animator createHeaderAppearAnimator(View header) {
        float translationY = UIUtils.convertDipToPixels(-5);

        header.setTranslationY(translationY);
        header.setAlpha(0);

        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(
                header, "translationY", translationY, 0);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(
                header, "alpha", 0, 1);

        AnimatorSet headerAnimator = new AnimatorSet();
        headerAnimator.play(translationAnimator);
        headerAnimator.play(alphaAnimator);
        headerAnimator.setInterpolator(new AccelerateInterpolator());
        return headerAnimator;
    }

    private Animator createStartReadingAppearAnimator() {
        return createStartReadingTranslationAnimator(true);
    }

    private Animator createStartReadingDisappearAnimator() {
        return createStartReadingTranslationAnimator(false);
    }

    /**
     * Slides the build panel by its own measured height. For example, with 120 px, show runs 120
     * to 0 and hide runs 0 to 120. The start offset is applied at once.
     */
    private Animator createStartReadingTranslationAnimator(boolean show) {
        View progressView = getBuildPanel();
        int height = progressView.getMeasuredHeight();

        float startY = show ? height : 0;
        float endY = show ? 0 : height;

        progressView.setTranslationY(startY);

        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(getBuildPanel(), "translationY", startY, endY);
        translationAnimator.setInterpolator(new DecelerateInterpolator());
        translationAnimator.setDuration(2 * DELAY);
        return translationAnimator;
    }

    /**
     * The search view is made transparent right away, then fades in over 400 ms.
     */
    private Animator createSearchAppearAnimator() {
        View searchView = searchHelper.getSearchView();
        searchView.setAlpha(0);

        ObjectAnimator appearAnimator = ObjectAnimator.ofFloat(searchView, "alpha", 0, 1);
        appearAnimator.setDuration(2 * DELAY);
        return appearAnimator;
    }

    /**
     * Takes the first children as headers. Null children are skipped when fewer views are laid out
     * than the header count.
     */
    private List<View> getHeaders() {
        List<View> list = new ArrayList<>();
        for (int i = 0; i < recyclerAdapter.getHeadersCount(); i++) {
            View child = getRecyclerView().getChildAt(i);
            if (child != null) {
                list.add(child);
            }
        }
        return list;
    }

    /**
     * Groups laid-out children into rows by equal top edges, in child order. For example, tops 0,
     * 0, 200, 200, 400 give rows [a, b], [c, d], [e]. MIN_VALUE marks that no row has started yet.
     */
    private View[][] getVisibleRows(int startIndex) {
        List<View[]> visibleRows = new ArrayList<>();
        List<View> animationRow = new ArrayList<>();

        int currentRowTop = Integer.MIN_VALUE;
        for (int i = startIndex; i < getRecyclerView().getChildCount(); i++) {
            View child = getRecyclerView().getChildAt(i);
            int childTop = child.getTop();

            boolean newRow = currentRowTop != Integer.MIN_VALUE && childTop != currentRowTop;
            if(newRow) {
                visibleRows.add(animationRow.toArray(new View[animationRow.size()]));
                animationRow.clear();
            }
            animationRow.add(child);
            currentRowTop = childTop;
        }

        if (animationRow.size() > 0) {
            visibleRows.add(animationRow.toArray(new View[animationRow.size()]));
            animationRow.clear();
        }

        return visibleRows.toArray(new View[visibleRows.size()][]);
    }

    /**
     * The options menu is rebuilt because its icons depend on the scheme, then the views are
     * recolored.
     */
    @Override
    public void onColorSchemeChanged() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
        updateColors();
    }

    private void updateColors() {
        updateBackgroundColor();
        updateLoaderColor();
        updateErrorColors();
    }

    /**
     * Cells are switched between dark and light variants and the whole list is rebound.
     */
    private void updateBackgroundColor() {
        int backgroundColor = getMainColorScheme().getBackgroundColor();
        getView().setBackgroundColor(backgroundColor);
        recyclerAdapter.setUseDarkCells(needUseDarkCells());
        recyclerAdapter.notifyDataSetChanged();
    }

    private void updateLoaderColor() {
        ViewColorUtils.updateProgressBarColor(getLoadingView());
    }

    private void updateErrorColors() {
        MainColorScheme scheme = getMainColorScheme();
        getServerErrorView().applyColorScheme(scheme);
        getConnectionErrorView().applyColorScheme(scheme);
    }

    /**
     * Implemented by the hosting activity. It performs social sign-in for personalization and
     * leaves the intro once finishing completes.
     */
    public interface PersonalizedIntroFragmentListener {
        void authorizeForPersonalization(SocialManager.ServiceType serviceType, Service.AuthorizationCompletion authorizationCompletion);

        void finishIntro();
    }
}
