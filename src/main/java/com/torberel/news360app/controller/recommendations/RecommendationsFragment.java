/*
 * Hosts a two-page ViewPager, a soccer recommendations page and an explore page built from
 * IntroFragment. It forwards title, screen name, back presses, back-stack changes and disappear
 * animations to whichever page is current. The current index changes only while the pager is idle,
 * either from onPageSelected or when scrolling settles back to idle; each change tracks a screen
 * view and notifies the new page. While an outside animation runs, the adapter hands out
 * EmptyFragment placeholders, and onAnimationFinished swaps in real pages through
 * notifyDataSetChanged. The background color follows the color scheme manager between
 * onViewCreated and onDestroyView.
 */
package com.torberel.news360app.controller.recommendations;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.intro.IntroFragment;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsFragment;

public class RecommendationsFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        ColorSchemeManager.ColorSchemeManagerListener, RecommendationsScreen {

    /**
     * These page indices are shared by getItem and getPageTitle; getCount returns 2 to match.
     */
    private static final int SOCCER_RECOMMENDATION_PAGE = 0;
    private static final int EXPLORE_PAGE = 1;

    /**
     * When true on a fresh creation, the pager opens on the explore page; the flag survives
     * recreation through the saved instance state.
     */
    private boolean isOpenedFromAP;

    private PagerAdapter adapter;
    /**
     * Holds the last state reported to onPageScrollStateChanged; page changes are acted on only
     * while this is idle.
     */
    private int viewPagerState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * Set by onAnimationStarted; while it is true, getItem produces placeholders instead of real
     * pages.
     */
    private boolean isAnimating;
    /**
     * The index this fragment treats as current; it starts at 0, the soccer page.
     */
    private int currentFragmentIndex;

    public void setOpenedFromAP(boolean openedFromAP) {
        isOpenedFromAP = openedFromAP;
    }

    @Override
    public boolean isOpenedFromAP() {
        return isOpenedFromAP;
    }

    public ViewPager getTabsViewPager() {
        // The pager is looked up from the inflated view on every call rather than cached.
        return (ViewPager) getChildView(R.id.view_pager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        restoreStateIfNeeded(savedInstanceState);
    }

    private void restoreStateIfNeeded(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        // Reads back the flag under the same key written in onSaveInstanceState.
        isOpenedFromAP = savedInstanceState.getBoolean("isOpenedFromAP");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isOpenedFromAP", isOpenedFromAP);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getColorSchemeManager().addListener(this);

        // The child fragment manager makes the pages belong to this fragment.
        adapter = new PagerAdapter(getChildFragmentManager(), getContext());

        ViewPager pager = getTabsViewPager();
        pager.addOnPageChangeListener(this);
        pager.setAdapter(adapter);

        // This runs only on a fresh start; after recreation the pager's restored position is kept.
        if (isOpenedFromAP && savedInstanceState == null) {
            pager.setCurrentItem(EXPLORE_PAGE);
        }

        updateColors();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so it is not measured against the container's
        // layout parameters.
        return inflater.inflate(R.layout.fragment_recommendations_pager, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with addListener in onViewCreated, so updateColors is not called after the view is
        // gone.
        getColorSchemeManager().removeListener(this);
    }

    public void onAnimationStarted() {
        isAnimating = true;
    }

    public void onAnimationFinished() {
        // The guard turns a finish without a matching start into a no-op.
        if (isAnimating) {
            isAnimating = false;

            // getItemPosition now returns POSITION_NONE for placeholders, so the pager asks
            // getItem again and gets real pages. The screen view is then tracked, now that a real
            // page can answer getScreenName.
            adapter.notifyDataSetChanged();
            trackView();
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // While the user is dragging or the pager is settling, the change is deferred to
        // onPageScrollStateChanged.
        if (isViewPagerInIdleState()) {
            updateCurrentFragment(i);
        }
    }
    /**
     * Callers may navigate only when the pager is neither mid-swipe nor settling.
     */
    public boolean isNavigationAllowed() {
        return isViewPagerInIdleState();
    }

    private boolean isViewPagerInIdleState() {
        return viewPagerState == ViewPager.SCROLL_STATE_IDLE;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        viewPagerState = state;

        if (state == ViewPager.SCROLL_STATE_IDLE) {
            ViewPager pager = getTabsViewPager();
            // Catches a selection that arrived while the pager was not idle. For example, a swipe
            // from page 0 reports onPageSelected(1) while settling, which is skipped, and this
            // branch applies index 1 once the pager is idle.
            if (pager.getCurrentItem() != currentFragmentIndex) {
                updateCurrentFragment(pager.getCurrentItem());
            }
        }
    }

    private void updateCurrentFragment(int fragmentIndex) {
        // Selecting the same page again neither tracks the view nor notifies the page a second
        // time.
        if (fragmentIndex != currentFragmentIndex) {
            currentFragmentIndex = fragmentIndex;
            onCurrentFragmentChanged(fragmentIndex);
        }
    }

    private void onCurrentFragmentChanged(int fragmentIndex) {
        trackView();

        RecommendationsScreen screen = getCurrentFragment();
        if (screen != null) {
            screen.onBecomeVisible();
        }
    }

    void trackView() {
        String screenName = getScreenName();
        if (screenName != null) {
            getStatisticsDispatcher().trackScreen(getActivity(), screenName);
        }
    }

    private RecommendationsScreen getCurrentFragment() {
        return getFragment(currentFragmentIndex);
    }

    private RecommendationsScreen getFragment(int fragmentIndex) {
        // FragmentStatePagerAdapter.instantiateItem returns the fragment it already holds for the
        // position, or creates one through getItem. Without a view there is no pager to ask, so
        // the result is null.
        Fragment result = getView() != null ?
                (Fragment) adapter.instantiateItem(getTabsViewPager(), fragmentIndex) : null;
        // Placeholders, and any page that does not implement RecommendationsScreen, yield null,
        // which callers treat as having no current screen.
        return result instanceof RecommendationsScreen ? (RecommendationsScreen) result : null;
    }

    @Override
    public boolean handleBackPressed() {
        RecommendationsScreen currentFragment = getCurrentFragment();
        // With no current screen, the back press is reported as not handled.
        return currentFragment != null ? currentFragment.handleBackPressed() : false;
    }

    @Override
    public void onColorSchemeChanged() {
        updateColors();
    }

    private void updateColors() {
        updateBackgroundColor();
    }

    private void updateBackgroundColor() {
        int bgColor = getMainColorScheme().getBackgroundColor();
        // Depends on the view existing; the color listener is registered only between
        // onViewCreated and onDestroyView.
        getView().setBackgroundColor(bgColor);
    }

    @Override
    public String getViewTitle() {
        RecommendationsScreen currentFragment = getCurrentFragment();
        // Falls back to the same string that the soccer page is given as its explicit title.
        return currentFragment != null
                ? currentFragment.getViewTitle()
                : getDefaultTitle();
    }

    private String getDefaultTitle() {
        return getString(R.string.personalized_intro_select_title);
    }

    @Override
    public String getScreenName() {
        RecommendationsScreen currentFragment = getCurrentFragment();

        // Null makes trackView skip tracking, for example while only a placeholder is shown.
        return currentFragment != null ?
                currentFragment.getScreenName() : null;
    }

    @Override
    public void animateDisappearIfNeeded(Animator.AnimatorListener listener) {
        RecommendationsScreen currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.animateDisappearIfNeeded(listener);
        } else {
            // Ends at once with a null animator, so the caller's continuation still runs when
            // there is no screen to animate.
            listener.onAnimationEnd(null);
        }
    }

    @Override
    public void onBackStackChanged() {
        RecommendationsScreen fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onBackStackChanged();
        }
    }

    @Override
    public void onBecomeVisible() {
    }

    private class PagerAdapter extends FragmentStatePagerAdapter {

        private Context context;

        public PagerAdapter(FragmentManager fm, Context context) {
            super(fm);

            this.context = context;
        }

        // Placeholder pages are replaced by real ones once the animation is over
        @Override
        public int getItemPosition(Object object) {
            // POSITION_UNCHANGED keeps real pages attached across notifyDataSetChanged, so only
            // placeholders are recreated.
            return (object instanceof EmptyFragment && !isAnimating) ? POSITION_NONE : POSITION_UNCHANGED;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment result = null;

            // While animating, both positions get a blank EmptyFragment; onAnimationFinished
            // replaces them with real pages.
            if (isAnimating) {
                Fragment fragment = new EmptyFragment();
                result = fragment;
            } else {
                switch (position) {
                    case SOCCER_RECOMMENDATION_PAGE: {
                        SoccerRecommendationsFragment fragment = new SoccerRecommendationsFragment();
                        fragment.setNeedToolbarSearch(true);
                        // Uses the same title that getViewTitle falls back to when there is no
                        // current screen.
                        fragment.setExplicitTitle(getDefaultTitle());
                        result = fragment;
                    }
                    break;
                    case EXPLORE_PAGE: {
                        IntroFragment fragment = new IntroFragment();
                        fragment.setExplorer(true);
                        result = fragment;
                    }
                    break;
                }
            }

            return result;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position other than the two known pages gets a null title.
            String result = null;
            switch (position) {
                case SOCCER_RECOMMENDATION_PAGE:
                    result = context.getString(R.string.recommendations_soccer_tab);
                    break;
                case EXPLORE_PAGE:
                    result = context.getString(R.string.recommendations_explore_tab);
                    break;
            }

            return result;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

    /**
     * The blank page shown during animations; its setUserVisibleHint does nothing and does not
     * call the base Fragment.
     */
    public static class EmptyFragment extends Fragment {
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {

        }
    }
}
