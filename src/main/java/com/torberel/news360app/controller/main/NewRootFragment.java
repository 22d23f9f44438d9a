/*
 * Runs the main screen: a bottom navigation bar over a NavHostFragment whose destinations are the
 * home, local, breaking, interests and settings tabs. A tab tap goes through switchOnMainTab,
 * which navigates, then hands a Theme to the headline fragment now on top and refreshes the
 * toolbar, onboarding blocker and loading margin. Profile changes mark the other headline tabs
 * stale, so each one is refiltered once on its next visit. Most InitialFragment calls are
 * forwarded to whatever fragment is on top of the nav host. The activity must implement Host, and
 * onViewCreated must build the bar before it is bound or shown.
 */
package com.torberel.news360app.controller.main;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.headline.ListHeadlineFragment;
import com.torberel.news360app.controller.intro.IntroFragment;
import com.torberel.news360app.controller.menu.BlockerFragment;
import com.torberel.news360app.controller.menu.ListMenuFragment;
import com.torberel.news360app.controller.menu.MenuFragment;
import com.torberel.news360app.controller.recommendations.RecommendationsScreen;
import com.torberel.news360app.controller.settings.SettingsFragment;
import com.torberel.news360app.controller.soccer.details.SoccerDetailsFragment;
import com.torberel.news360app.model.deprecated.ui.News360SearchView;
import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.profile.theme.Category;
import com.torberel.news360app.model.entity.profile.theme.GeoCategory;
import com.torberel.news360app.model.entity.profile.theme.Home;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.view.snackbar.Snackbar;

import java.util.List;

/**
 * Acts as both the root fragment and its own InitialFragment; getInitialFragment and
 * ensureInitialFragment return this, and the data calls are passed on to the current tab's
 * fragment.
 */
public class NewRootFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener, BaseRootFragment, InitialFragment {
    private BottomNavigationView bottomNavigationView;
    /**
     * Activity callback interface, assigned in onCreate when the activity implements Host and used
     * by most methods afterwards.
     */
    private Host host;
    /**
     * Maps a tab's destination id to true when that tab's feed must be refiltered on its next
     * visit; ids never put read as false.
     */
    private SparseBooleanArray staleTabs = new SparseBooleanArray();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is captured here, before onViewCreated, because that method already needs it to
        // add the bar and read the top back stack entry.
        if (getActivity() instanceof Host) {
            host = (Host) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_root, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bar is created or re-margined first, because bindBottomNavigationView and
        // updateBottomViewVisible both use the bottomNavigationView field. The first visibility is
        // set without animation; only later back stack changes fade it.
        addBottomNavigationIfNeeded();
        bindBottomNavigationView();
        updateBottomViewVisible(host.getTopBackStackEntryName(), false);
        getColorSchemeManager().addListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addListener in onViewCreated, so color scheme changes stop reaching this
        // fragment once its view, used by updateBackground, is gone.
        getColorSchemeManager().removeListener(this);
    }

    private void bindBottomNavigationView() {
        // setupWithNavController links the bar to the nav controller. The listener set next
        // replaces its item listener, so taps go through switchOnMainTab, which picks themes,
        // clears stale flags and handles the blocker.
        NavigationUI.setupWithNavController(bottomNavigationView, getNavHostFragment().getNavController());
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // While this runs, getSelectedItemId still holds the previous tab, so an unequal
                // id is a real tab change and an equal id is a reselect that only scrolls the
                // current list up. Returning true lets the bar mark the item selected in both
                // cases.
                if (bottomNavigationView.getSelectedItemId() != item.getItemId()) {
                    switchOnMainTab(item.getItemId());
                    N360StatisticsDispatcher.getProxy(getContext()).navigationTabPress(item.getTitle().toString());
                    host.showToolbar(false);
                } else {
                    scrollToTop();
                }
                return true;
            }
        });
    }

    /**
     * The toolbar is always shown, but only the three list fragment types below can scroll; any
     * other current fragment is left where it is.
     */
    private void scrollToTop() {
        host.showToolbar(true);
        Fragment mainFragment = getMainFragment();
        if (mainFragment instanceof ListHeadlineFragment) {
            ((ListHeadlineFragment) mainFragment).smoothScrollToTop();
        } else if (mainFragment instanceof ListMenuFragment) {
            ((ListMenuFragment) mainFragment).smoothScrollToTop();
        } else if (mainFragment instanceof SettingsFragment) {
            ((SettingsFragment) mainFragment).smoothScrollToTop();
        }
    }

    /**
     * Looked up in the child fragment manager by layout id. It can be null before the layout is
     * attached, which is why several callers check it.
     */
    private NavHostFragment getNavHostFragment() {
        return (NavHostFragment) getChildFragmentManager().findFragmentById(R.id.navhost);
    }

    private ImageView getShadowView() {
        return getView().findViewById(R.id.shadow);
    }

    /**
     * The bar is added to the host's coordinator layout rather than to this fragment's view, so it
     * outlives a view rebuild. When the field is already set, only the margins of the new views
     * need restoring.
     */
    private void addBottomNavigationIfNeeded() {
        if (bottomNavigationView == null) {
            addBottomNavigation();
        } else {
            updateContentBottomMargin(getResources().getDimensionPixelOffset(R.dimen.navigation_bottom_bar_height));
        }
    }

    /**
     * The bar has the fixed height of navigation_bottom_bar_height and sits at the bottom of the
     * activity's coordinator layout. The nav host content and the snackbar get the same bottom
     * margin so the bar does not cover them. A null icon tint lets the selector drawables show
     * their own colors.
     */
    private void addBottomNavigation() {
        bottomNavigationView = new BottomNavigationView(getContext());
        int height = getResources().getDimensionPixelOffset(R.dimen.navigation_bottom_bar_height);
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        layoutParams.anchorGravity = Gravity.BOTTOM;
        layoutParams.gravity = Gravity.BOTTOM;
        bottomNavigationView.setLayoutParams(layoutParams);
        bottomNavigationView.setItemIconTintList(null);
        bottomNavigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        bottomNavigationView.setItemBackgroundResource(R.drawable.touch_feedback_actionbar);
        getActivity().getMenuInflater().inflate(R.menu.menu_navigation, bottomNavigationView.getMenu());
        updateColors();
        updateContentBottomMargin(height);
        host.getCoordinatorLayout().addView(bottomNavigationView);
    }

    /**
     * Background comes from the main scheme and text styles and icons from the headline scheme.
     * Each of the five menu items gets its own selector drawable, so selected and unselected looks
     * switch without extra code.
     */
    private void updateNavigationColors() {
        bottomNavigationView.setBackgroundColor(getMainColorScheme().getBottomBarColor());
        bottomNavigationView.setItemTextAppearanceActive(getHeadlineColorScheme().getBottomNavTextActiveStyle());
        bottomNavigationView.setItemTextAppearanceInactive(getHeadlineColorScheme().getBottomNavTextInactiveStyle());

        Menu menu = bottomNavigationView.getMenu();
        menu.findItem(R.id.home).setIcon(getHeadlineColorScheme().getBottomNavHomeSelector());
        menu.findItem(R.id.local).setIcon(getHeadlineColorScheme().getBottomNavLocalSelector());
        menu.findItem(R.id.breaking).setIcon(getHeadlineColorScheme().getBottomNavBreakingSelector());
        menu.findItem(R.id.interests).setIcon(getHeadlineColorScheme().getBottomNavInterestsSelector());
        menu.findItem(R.id.settings).setIcon(getHeadlineColorScheme().getBottomNavSettingsSelector());
    }

    /**
     * Assumes the nav host view and the snackbar both sit in a FrameLayout; the same margin is
     * applied to both so content and snackbar stay above the bar.
     */
    private void updateContentBottomMargin(int margin) {
        ((FrameLayout.LayoutParams) getNavHostFragment().getView().getLayoutParams()).bottomMargin = margin;
        ((FrameLayout.LayoutParams) getSnackbar().getLayoutParams()).bottomMargin = margin;
    }

    /**
     * The blocker is wanted only when the nav host has a view, the host reports that onboarding
     * still needs it, and the current destination is listed for the active navigation experiment.
     */
    private boolean shouldShowBlocker() {
        NavHostFragment navHostFragment = getNavHostFragment();
        return navHostFragment != null && navHostFragment.getView() != null
                && host.needShowBlocker()
                && shouldShowBlocker(navHostFragment.getNavController().getCurrentDestination().getId());
    }

    /**
     * Variant 1 blocks only interests and settings, variant 2 blocks every tab except home, and
     * any other value, for example 0, blocks home, interests and settings.
     */
    private boolean shouldShowBlocker(int destination) {
        long navigationExperimentVariant = GApp.instance.getNavigationExperimentValue();
        if (navigationExperimentVariant == 1) {
            return destination == R.id.interests || destination == R.id.settings;
        } else if (navigationExperimentVariant == 2) {
            return destination == R.id.local || destination == R.id.breaking || destination == R.id.interests || destination == R.id.settings;
        } else {
            return destination == R.id.home || destination == R.id.interests || destination == R.id.settings;
        }
    }

    /**
     * On a main screen outside the home tab, back pops the current tab via switchOnMainTab(-1) and
     * is consumed. On home, or on any non-main entry, it returns false so the caller handles back
     * itself.
     */
    @Override
    public boolean onBackPressed(@Nullable String entryName) {
        if (host.isAnyMainScreen(entryName)) {
            NavHostFragment navHostFragment = getNavHostFragment();
            if (navHostFragment != null && navHostFragment.getNavController().getCurrentDestination().getId() != R.id.home) {
                switchOnMainTab(-1);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Popping inclusively up to the first entry's id clears the whole activity back stack before
     * the home tab is selected.
     */
    @Override
    public void popBackStackToRoot() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        navigate(R.id.home);
    }

    /**
     * Settings views are refreshed on every top entry change, so they are current when the user
     * returns to the settings tab.
     */
    @Override
    public void onTopEntryChanged(@Nullable String entryName) {
        updateBottomViewVisible(entryName, true);
        if (getMainFragment() instanceof SettingsFragment) {
            ((SettingsFragment) getMainFragment()).updateViews();
        }
    }

    private void updateBottomViewVisible(String entryName, boolean animated) {
        setBottomViewVisible(host.isAnyMainScreen(entryName), animated);
    }

    /**
     * Visibility changes at once while alpha only fades when animate is true; with animate false
     * the alpha stays as the last animation left it.
     */
    private void setBottomViewVisible(boolean isVisible, boolean animate) {
        ImageView shadowView = getShadowView();

        float alpha = isVisible ? 1.0f : 0.0f;
        int visibility = isVisible ? View.VISIBLE : View.INVISIBLE;

        bottomNavigationView.setVisibility(visibility);
        shadowView.setVisibility(visibility);

        if (animate) {
            bottomNavigationView.animate().alpha(alpha).start();
            shadowView.animate().alpha(alpha).start();
        }
    }

    @Override
    public boolean onHomePress(String entryName) {
        if (host.isAnyMainScreen(entryName)) {
            host.showSearchFromGrid();
            return true;
        }
        return false;
    }

    /**
     * A location change refilters only a feed that is showing a GeoCategory theme; other themes do
     * not depend on location.
     */
    @Override
    public void onLocationChanged() {
        HeadlineFragment headlineFragment = getMainHeadlineFragment();
        if (headlineFragment != null) {
            Theme currentTheme = headlineFragment.getCurrentTheme();
            if (currentTheme instanceof GeoCategory) {
                openProfileTheme(currentTheme, true, headlineFragment);
            }
        }
    }

    /**
     * Only themes with a tab of their own, which getDestinationId limits to Home, open in the
     * navigation; every other theme opens as a separate tag screen.
     */
    @Override
    public void openProfileTheme(Theme theme, boolean isFilter) {
        int destinationId = getDestinationId(theme);
        if (destinationId != -1) {
            openMainTab(theme, isFilter, destinationId);
        } else {
            host.openTagScreen(theme);
        }
    }

    /**
     * -1 marks "no tab"; navigate gives the same value the meaning of popping the current
     * destination.
     */
    private int getDestinationId(Theme theme) {
        if (theme instanceof Home) {
            return R.id.home;
        } else {
            return -1;
        }
    }

    /**
     * Builds the theme that a headline tab shows: local is a GeoCategory and breaking a Category,
     * each with a category id from integer resources. Interests, settings and unknown ids give
     * null.
     */
    private Theme getTheme(int destination) {
        if (destination == R.id.home) {
            return new Home();
        } else if (destination == R.id.local) {
            return new GeoCategory(getResources().getInteger(R.integer.category_local), getString(R.string.shortcut_localnews));
        } else if (destination == R.id.breaking) {
            return new Category(getResources().getInteger(R.integer.category_top_stories), getString(R.string.navigation_tab_breaking));
        } else {
            return null;
        }
    }

    /**
     * Stale flags force filtering here as well, so opening a theme on a stale tab also clears the
     * flag.
     */
    private void openMainTab(Theme theme, boolean isFilter, int destinationId) {
        navigate(destinationId);
        HeadlineFragment headlineFragment = getMainHeadlineFragment();
        if (headlineFragment != null) {
            openProfileTheme(theme, isFilter || takeStaleTab(destinationId), headlineFragment);
        }
        onTabChanged();
    }

    /**
     * navigate runs first and the destination is read back from the controller, because for -1 the
     * new tab is whatever lay under the popped one. The feed is reloaded only when it has no data,
     * the tab is stale, or the host says the theme will update.
     */
    private void switchOnMainTab(int destinationId) {
        navigate(destinationId);
        int destination = getNavHostFragment().getNavController().getCurrentDestination().getId();
        HeadlineFragment headlineFragment = getMainHeadlineFragment();
        if (headlineFragment != null) {
            Theme theme = getTheme(destination);
            // takeStaleTab clears the flag, so a stale tab is refiltered only on the first visit
            // after the profile change.
            boolean isFilter = takeStaleTab(destination);
            if (!headlineFragment.hasData() || isFilter || host.willThemeBeUpdated(theme)) {
                openProfileTheme(theme, isFilter, headlineFragment);
            }
        }
        onTabChanged();
    }

    /**
     * Runs after every tab change so the host, blocker and loading overlay match the new top
     * fragment.
     */
    private void onTabChanged() {
        host.onMainFragmentUpdated();
        updateOnboardingBlockerVisibility();
        updateHeadlineLoadingMargin();
    }

    /**
     * When the host will update the theme, the headline fragment is made to filter and the last
     * argument becomes false; otherwise the given isFilter passes through and the last argument is
     * true.
     */
    private void openProfileTheme(Theme theme, boolean isFilter, HeadlineFragment headlineFragment) {
        boolean willUpdate = host.willThemeBeUpdated(theme);
        headlineFragment.openProfileTheme(theme, isFilter || willUpdate, !willUpdate);
    }

    /**
     * A negative margin of the bar's height lets the full screen loading view reach under the bar;
     * when the current tab has no such view, nothing changes.
     */
    private void updateHeadlineLoadingMargin() {
        View headlineView = getView().findViewById(R.id.full_screen_loading);
        if (headlineView != null) {
            int margin = -getResources().getDimensionPixelOffset(R.dimen.navigation_bottom_bar_height);
            ((ViewGroup.MarginLayoutParams) headlineView.getLayoutParams()).bottomMargin = margin;
        }
    }

    /**
     * -1 pops the current destination inclusively, which goes back one tab. Any other id first
     * tries to pop back to an existing entry for that tab and navigates only when none is on the
     * stack, so a tab never appears twice. Pending transactions run at once so getMainFragment
     * sees the new fragment right after.
     */
    private void navigate(int destinationId) {
        NavHostFragment navHostFragment = getNavHostFragment();
        NavController navController = navHostFragment.getNavController();
        if (destinationId == -1) {
            navController.popBackStack(navController.getCurrentDestination().getId(), true);
        } else {
            boolean refocused = navController.popBackStack(destinationId, false);
            if (!refocused) {
                navController.navigate(destinationId, null, getNavigationBuilder().build());
            }
        }
        navHostFragment.getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Enter and exit animations are dropped while the blocker is visible, and pop animations
     * whenever the host still needs the blocker, so the blocker does not seem to slide with the
     * tabs.
     */
    private NavOptions.Builder getNavigationBuilder() {
        final boolean shouldShowBlocker = isBlockerVisible();
        final NavOptions.Builder builder = new NavOptions.Builder();
        if (!shouldShowBlocker) {
            builder.setEnterAnim(R.anim.nav_default_enter_anim)
                    .setExitAnim(R.anim.nav_default_exit_anim);
        }
        if (!host.needShowBlocker()) {
            builder.setPopEnterAnim(R.anim.nav_default_pop_enter_anim)
                    .setPopExitAnim(R.anim.nav_default_pop_exit_anim);
        }
        return builder;
    }

    @Override
    public void openSimpleTheme(Theme theme, boolean needCache) {
        host.openTagScreen(theme);
    }

    @Override
    public void postHints() {

    }

    @Override
    public void removeHints() {

    }

    @Override
    public boolean isTransitioning() {
        return false;
    }

    @Override
    public boolean hideSearchFragment(News360SearchView searchView) {
        return false;
    }

    @Override
    public void willOpenSearchTheme(Theme theme) {
    }

    @Override
    public void willOpenMenuTheme(Theme theme) {
    }

    /**
     * A fresh list headline fragment slides up in the activity container, and the saved list is
     * requested in the runnable passed with it to showFragmentFromBottom.
     */
    @Override
    public void showSaved() {
        HeadlineFragment headlineFragment = createHeadlineFragment();
        headlineFragment.setListener(host);
        host.showFragmentFromBottom(headlineFragment, R.id.fragment_container, "tag", new Runnable() {
            @Override
            public void run() {
                headlineFragment.showSaved();
            }
        });
    }

    @Override
    public void showExplore() {
        showExplore(false);
    }

    /**
     * The flag only tells the intro fragment whether it was opened from the action promo; both
     * paths show it from the bottom with the "recommendations" tag.
     */
    private void showExplore(boolean fromActionPromo) {
        IntroFragment explorerFragment = createExplorerFragment(fromActionPromo);
        host.showFragmentFromBottom(explorerFragment, R.id.fragment_container, "recommendations", null);
    }

    private IntroFragment createExplorerFragment(boolean fromActionPromo) {
        IntroFragment explorerFragment = new IntroFragment();
        explorerFragment.setExplorer(true);
        explorerFragment.setOpenedFromAP(fromActionPromo);
        return explorerFragment;
    }

    /**
     * The search fragment is shown with the back stack name "menu_search", so back hides it again.
     * Committing while allowing state loss lets this run after state is saved, and executing at
     * once makes it visible before the method returns.
     */
    @Override
    public void showSearchFragment(Fragment fragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager
                .beginTransaction()
                .show(fragment)
                .addToBackStack("menu_search")
                .commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void showExploreFromActionPromo() {
        showExplore(true);
    }

    @Override
    public boolean isHintShown() {
        return false;
    }

    @Override
    public boolean shouldShowHint() {
        return false;
    }

    @Override
    public boolean onIntroFinished(String topBackStackEntryName) {
        return false;
    }

    /**
     * Closing recommendations is done by the host's default back handling.
     */
    @Override
    public void hideRecommendationsFragment() {
        host.onSuperBackPressed();
    }

    /**
     * Showing or hiding is done only when the state would change, and the transaction runs at once
     * so isBlockerVisible, which getNavigationBuilder reads, gives the new state right away.
     */
    @Override
    public void updateOnboardingBlockerVisibility() {
        if (shouldShowBlocker()) {
            if (!isBlockerVisible()) {
                final BlockerFragment blocker = getBlockerFragment();
                getChildFragmentManager().beginTransaction().show(blocker).commitAllowingStateLoss();
                getChildFragmentManager().executePendingTransactions();
            }
        } else {
            hideBlocker();
        }
    }

    /**
     * A blocker missing from the child fragment manager counts as not visible.
     */
    public boolean isBlockerVisible() {
        final BlockerFragment blocker = getBlockerFragment();
        return blocker != null && !blocker.isHidden();
    }

    @Override
    public void hideBlocker() {
        if (isBlockerVisible()) {
            final BlockerFragment blocker = getBlockerFragment();
            getChildFragmentManager().beginTransaction().hide(blocker).commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public boolean hasView() {
        return getView() != null;
    }

    /**
     * Both conditions are required: the top entry must be a main screen and the current tab must
     * hold a MenuFragment.
     */
    @Override
    public boolean isMenuScreen(String topBackStackEntryName) {
        return host.isMainScreen(topBackStackEntryName) && getMainFragment() instanceof MenuFragment;
    }

    public boolean isSettingsScreen(String topBackStackEntryName) {
        return host.isMainScreen(topBackStackEntryName) && getMainFragment() instanceof SettingsFragment;
    }

    @Override
    public void setMenuTouchEnabled(boolean isEnabled) {

    }

    @Override
    public void openSettings() {
        switchOnMainTab(R.id.settings);
    }

    /**
     * This and the forwarding methods below go to the current tab's fragment when it is an
     * InitialFragment; with no such fragment the checks return false and the actions do nothing.
     */
    @Override
    public boolean isDataHolderValid() {
        InitialFragment initFragment = getMainInitialFragment();
        return initFragment != null && initFragment.isDataHolderValid();
    }

    @Override
    public void showError() {
        InitialFragment initFragment = getMainInitialFragment();
        if (initFragment != null) {
            initFragment.showError();
        }
    }

    @Override
    public void showLoading() {
        InitialFragment initFragment = getMainInitialFragment();
        if (initFragment != null) {
            initFragment.showLoading();
        }
    }

    @Override
    public boolean hasData() {
        InitialFragment initFragment = getMainInitialFragment();
        return initFragment != null && initFragment.hasData();
    }

    @Override
    public InitialFragment getInitialFragment() {
        return this;
    }

    @Override
    public void reloadCurrentDataHolderIfNeeded() {
        InitialFragment initFragment = getMainInitialFragment();
        if (initFragment != null) {
            initFragment.reloadCurrentDataHolderIfNeeded();
        }
    }

    @Override
    public void openSoccerEntity(Entity entity, boolean isMatch) {

    }

    @Override
    public void openSoccerEmptyEntity(Entity entity) {

    }

    /**
     * Tabs are marked only when the nav host has back stack entries.
     */
    @Override
    public void handleProfileStateChange() {
        NavHostFragment navHostFragment = getNavHostFragment();
        if (navHostFragment != null && navHostFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            fillStaleTabs();
        }
    }

    /**
     * The current tab is left unmarked; every other headline tab is flagged. For example, with
     * local current, home and breaking become stale, and each is refiltered on its next visit.
     */
    private void fillStaleTabs() {
        int currentDestination = getNavHostFragment().getNavController().getCurrentDestination().getId();
        int[] tabs = new int[]{R.id.home, R.id.local, R.id.breaking};
        for (int tab : tabs) {
            if (tab != currentDestination) {
                staleTabs.put(tab, true);
            }
        }
    }

    /**
     * Read and clear: after home is marked, the first call for home returns true and every later
     * call returns false until the next fillStaleTabs.
     */
    private boolean takeStaleTab(int destinationId) {
        boolean stale = staleTabs.get(destinationId);
        staleTabs.put(destinationId, false);
        return stale;
    }

    @Override
    public void onSearchFromGridAdded(News360SearchView searchView) {
    }

    @Override
    public void onColorSchemeChanged() {
        updateColors();
    }

    /**
     * Called from addBottomNavigation and from color scheme changes; both paths need the view and
     * the bar to exist.
     */
    private void updateColors() {
        updateBackground();
        updateNavigationColors();
    }

    private void updateBackground() {
        getView().setBackgroundColor(getMainColorScheme().getBackgroundColor());
    }

    /**
     * After sign in, the latest feed is refreshed only when it is showing saved items.
     */
    @Override
    public void onSignInCompleted() {
        HeadlineFragment headlineFragment = getLatestHeadlineFragment();
        if (headlineFragment != null && headlineFragment.isSaved()) {
            headlineFragment.showSaved();
        }
    }

    /**
     * The last fragment in the nav host's child manager is taken as the current tab. It is null
     * while this fragment has no view, the nav host is not attached, or no tab fragment has been
     * added yet.
     */
    @Override
    public Fragment getMainFragment() {
        NavHostFragment navHostFragment = getView() != null ? getNavHostFragment() : null;
        if (navHostFragment != null && navHostFragment.getContext() != null) {
            List<Fragment> fragments = navHostFragment.getChildFragmentManager().getFragments();
            return fragments.size() > 0 ? fragments.get(fragments.size() - 1) : null;
        } else {
            return null;
        }
    }

    private InitialFragment getMainInitialFragment() {
        Fragment fragment = getMainFragment();
        return fragment instanceof InitialFragment ? (InitialFragment) fragment : null;
    }

    @Override
    public HeadlineFragment getMainHeadlineFragment() {
        Fragment fragment = getMainFragment();
        return fragment instanceof HeadlineFragment ? (HeadlineFragment) fragment : null;
    }

    @Override
    public HeadlineFragment extractMainHeadlineFragment() {
        return getMainHeadlineFragment();
    }

    @Override
    public HeadlineFragment extractTopHeadlineFragment() {
        Fragment fragment = host.getCurrentScreenFragment();
        return fragment instanceof HeadlineFragment ? (HeadlineFragment) fragment : null;
    }

    /**
     * A fragment tagged "feed" in the activity's manager is preferred over the current tab's feed
     * and is assumed to be a HeadlineFragment.
     */
    @Override
    public HeadlineFragment getLatestHeadlineFragment() {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("feed");
        return fragment == null ? getMainHeadlineFragment() : (HeadlineFragment) fragment;
    }

    @Override
    public HeadlineFragment createHeadlineFragment() {
        return new ListHeadlineFragment();
    }

    @Override
    public SoccerDetailsFragment getMainSoccerFragment() {
        return null;
    }

    @Override
    public SoccerDetailsFragment createSoccerFragment() {
        return null;
    }

    /**
     * Gives the settings fragment only when the top entry is a main screen and the settings tab is
     * current; otherwise null.
     */
    @Override
    public SettingsFragment getSettingsFragment() {
        String topBackStackEntryName = host.getTopBackStackEntryName();
        return isSettingsScreen(topBackStackEntryName) ? (SettingsFragment) getMainFragment() : null;
    }

    @Override
    public BlockerFragment getBlockerFragment() {
        return (BlockerFragment) getChildFragmentManager().findFragmentById(R.id.blocker);
    }

    @Override
    public InitialFragment ensureInitialFragment() {
        return this;
    }

    @Override
    public RecommendationsScreen getRecommendationsFragment() {
        Fragment fragmentById = getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragmentById instanceof RecommendationsScreen ? (RecommendationsScreen) fragmentById : null;
    }

    @Override
    public Snackbar getSnackbar() {
        return getView().findViewById(R.id.main_snackbar);
    }

    /**
     * The search icon id shows on every tab except settings, where 0 is returned.
     */
    @Override
    public int getMainIconId() {
        boolean isMainScreen = !(getMainFragment() instanceof SettingsFragment);
        return isMainScreen ? getMainColorScheme().getSearchIconId() : 0;
    }

    @Override
    public int getTitleGravity(String topBackStackEntryName) {
        return host.isMainScreen(topBackStackEntryName) ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT;
    }

    /**
     * The interests, settings, local and breaking tabs have fixed titles from resources; home and
     * unknown destinations use the theme's name. Null means the nav host is not ready or no theme
     * was given.
     */
    @Override
    public String getTitle(@Nullable Theme theme) {
        NavHostFragment navHostFragment = getNavHostFragment();
        if (navHostFragment == null || navHostFragment.getView() == null) {
            return null;
        }
        int currentDestination = navHostFragment.getNavController().getCurrentDestination().getId();
        if (currentDestination == R.id.interests) {
            return getString(R.string.navigation_tab_interests);
        } else if (currentDestination == R.id.settings) {
            return getString(R.string.navigation_tab_settings);
        } else if (currentDestination == R.id.local) {
            return getString(R.string.navigation_local_title);
        } else if (currentDestination == R.id.breaking) {
            return getString(R.string.navigation_breaking_title);
        } else {
            return theme != null ? theme.getName() : null;
        }
    }

    @Override
    public boolean needAddToolbarButton() {
        return false;
    }

    @Override
    public boolean needGridSearchToolbarButton() {
        return false;
    }

    @Override
    public void willAddSearchFromGrid() {

    }

    @Override
    public void onHostReady() {

    }

    @Override
    public boolean canShowHint(String topBackStackEntryName) {
        return false;
    }
}
