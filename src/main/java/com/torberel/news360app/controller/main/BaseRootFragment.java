/*
 * Declares the contract between the main root fragment and the screen that hosts it. The nested
 * Host side answers questions about navigation state: it reports the top back-stack entry name and
 * classifies entry names with the is*Screen predicates. It also controls the toolbar, tabs, search
 * field and bottom-sliding fragments. The outer side is handed top entry names for back, home,
 * title and menu decisions, and it creates, opens and returns the headline, soccer, settings,
 * blocker and initial fragments. Host also inherits the callbacks of the headline, settings and
 * soccer fragments, so one object can serve as their listener.
 */
package com.torberel.news360app.controller.main;

import android.view.animation.Animation;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.menu.BlockerFragment;
import com.torberel.news360app.controller.recommendations.RecommendationsScreen;
import com.torberel.news360app.controller.settings.SettingsFragment;
import com.torberel.news360app.controller.soccer.details.SoccerDetailsFragment;
import com.torberel.news360app.model.deprecated.ui.News360SearchView;
import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.view.snackbar.Snackbar;
import com.torberel.news360app.view.toolbar.TabLayout;

public interface BaseRootFragment {

    /**
     * Host is a subtype of all four listener types, so one host object can be passed wherever any
     * of those fragment listeners is expected.
     */
    interface Host extends HeadlineFragment.Listener, HeadlineFragment.ActionPromoListener,
                           SettingsFragment.SettingsFragmentListener, SoccerDetailsFragment.Listener {

        /**
         * The name returned here is the kind of string the entry-name parameters below take, both
         * the Host predicates and the outer methods such as onBackPressed and getTitleGravity.
         */
        String getTopBackStackEntryName();
        Fragment getCurrentScreenFragment();

        boolean isRestoring();
        boolean isTabsVisible();
        boolean isSoccerHomeHidden();

        boolean canShowMainHint();
        boolean willThemeBeUpdated(Theme theme);

        void resetThemeIfNeeded();
        void openTagScreen(Theme theme);

        void updateCurrentActionBar();

        @Override
        void showToolbar(boolean visible);

        void hideSearchField();
        void updateActionBarButtons(String entryName);
        void animateTabsAppearing(long startOffset, Animation.AnimationListener listener);

        void onMainFragmentUpdated();
        void onSuperBackPressed();

        void postShowActionbarAddHint();

        /**
         * fragmentTag names the fragment that is shown, enterAnim is an animation resource for its
         * entrance, and onSettledCommand is a Runnable handed over for the implementation to run.
         */
        void showFragmentFromBottom(Fragment fragmentToShow, int enterAnim, String fragmentTag, Runnable onSettledCommand);

        boolean needShowBlocker();

        /**
         * These predicates all classify a back-stack entry name, so callers can pass the result of
         * getTopBackStackEntryName directly.
         */
        boolean isAnyMainScreen(String entryName);
        boolean isMainScreen(String entryName);
        boolean isNestedMainScreen(String entryName);
        boolean isTagScreen(String entryName);
        boolean isSoccerScreen(String entryName);
        boolean isArticleScreen(String entryName);
        boolean isSoccerMatchFeedScreen(String entryName);
        boolean isAnySettingsScreen(String entryName);
        boolean isRecommendationsScreen(String entryName);
        boolean isSearchScreen(String entryName);

        /**
         * position is a float passed through from a slide; the expected range is set by the
         * implementation.
         */
        void updateAppbarOnSlide(float position);

        void showSearchFromGrid();
        CoordinatorLayout getCoordinatorLayout();
        TabLayout getTabs();
    }

    HeadlineFragment extractTopHeadlineFragment();
    RecommendationsScreen getRecommendationsFragment();
    boolean hasView();
    void hideRecommendationsFragment();

    void onHostReady();

    void popBackStackToRoot();
    /**
     * Home and back presses receive the current top entry name, so the root fragment can decide
     * from the visible screen alone.
     */
    boolean onHomePress(String topEntryName);
    boolean onBackPressed(String topEntryName);
    boolean hideSearchFragment(News360SearchView searchView);

    void removeHints();
    boolean canShowHint(String text);
    boolean shouldShowHint();
    void postHints();
    boolean isHintShown();

    String getTitle(Theme defaultTheme);
    int getTitleGravity(String topEntryName);

    boolean isMenuScreen(String topEntryName);

    void updateOnboardingBlockerVisibility();

    int getMainIconId();

    void openProfileTheme(Theme theme, boolean saved);
    void openSoccerEmptyEntity(Entity entity);
    SoccerDetailsFragment getMainSoccerFragment();
    boolean needAddToolbarButton();
    boolean isTransitioning();
    boolean onIntroFinished(String topEntryName);
    boolean needGridSearchToolbarButton();
    HeadlineFragment getMainHeadlineFragment();
    /**
     * ensureInitialFragment and getInitialFragment are separate methods, so the lookup and the
     * ensure step can behave differently; which one creates the fragment is left to the
     * implementation.
     */
    InitialFragment ensureInitialFragment();
    HeadlineFragment extractMainHeadlineFragment();
    Fragment getMainFragment();
    Snackbar getSnackbar();
    HeadlineFragment getLatestHeadlineFragment();
    void onSignInCompleted();
    void handleProfileStateChange();
    void willAddSearchFromGrid();
    void willOpenMenuTheme(Theme menuTheme);
    void showSearchFragment(Fragment fragment);
    void onSearchFromGridAdded(News360SearchView searchView);
    void onTopEntryChanged(String topEntryName);
    void showSaved();
    void onLocationChanged();
    BlockerFragment getBlockerFragment();
    void showExplore();
    void showExploreFromActionPromo();
    void setMenuTouchEnabled(boolean touchEnabled);
    void hideBlocker();
    void openSimpleTheme(Theme theme, boolean saved);
    void willOpenSearchTheme(Theme searchTheme);
    void openSettings();
    SettingsFragment getSettingsFragment();
    void openSoccerEntity(Entity entity, boolean saved);
    SoccerDetailsFragment createSoccerFragment();
    HeadlineFragment createHeadlineFragment();

    InitialFragment getInitialFragment();
}
