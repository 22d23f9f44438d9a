/*
 * Hosts the soccer recommendations flow. One container holds the recommendations fragment, and
 * choosing a league pushes a league-teams fragment onto the back stack with slide animations. On
 * create and on each back stack change, a front-of-queue task retitles the toolbar from the top
 * fragment and reports its screen name to statistics. Back presses go to the recommendations
 * fragment first. finishRecommendations ends the activity with a result code that says whether the
 * intro was still running, and marks the intro finished in that case. Fragments placed in the
 * container are cast to both BaseFragment and Screen.
 */
package com.torberel.news360app.controller.soccer.recommendations;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseActivity;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.Screen;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.soccer.recommendations.league.SoccerLeagueFragment;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.utils.AnimationHelper;
import com.torberel.news360app.view.toolbar.AppBarLayout;

public class SoccerRecommendationsActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener, SoccerRecommendationsFragment.Listener, SoccerLeagueFragment.Listener {

    public static final String BACKSTACK_RECORD_LEAGUE_TEAMS = "soccer_league_teams";

    /**
     * RESULT_FIRST_USER is 1, so this equals 2, which differs from RESULT_OK (-1) and
     * RESULT_CANCELED (0).
     */
    public static final int FINISH_INTRO_RESULT_CODE = BaseActivity.RESULT_FIRST_USER + 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soccer_recommendations);

        AppBarLayout appBarLayout = findViewById(R.id.appBar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Left empty until the posted screen update sets the top fragment's title.
        toolbar.setTitle("");

        setAppBar(appBarLayout);
        setToolbar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }

        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The first fragment is added without a back stack entry, so this listener does not fire
        // for it; the explicit postScreenUpdated below covers the initial screen.
        fragmentManager.addOnBackStackChangedListener(this);

        initActionBar();
        // After recreation the fragment manager restores the container's fragment, so a new one is
        // added only when the container is empty, which avoids a duplicate.
        initializeFragmentsIfNeeded();

        postScreenUpdated();
    }

    private void initActionBar() {
        int actionBarTextColor = ContextCompat.getColor(this, R.color.primary_color);
        setActionBarColor(actionBarTextColor);

        int drawableRes = R.drawable.actionbar_back_light;
        setActionBarNavigationIcon(drawableRes);
    }

    private void initializeFragmentsIfNeeded() {
        BaseFragment fragment = getCurrentScreenFragment();
        if (fragment == null) {
            initializeRecommendationsFragment();
        }
    }

    private void initializeRecommendationsFragment() {
        SoccerRecommendationsFragment fragment = new SoccerRecommendationsFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Not added to the back stack, so pressing back on this screen falls through to finishing
        // the activity.
        transaction.add(R.id.container, fragment).commitAllowingStateLoss();

        // Runs the commit right away so getCurrentScreenFragment finds the fragment immediately
        // afterwards.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onBackPressed() {
        BaseFragment fragment = getCurrentScreenFragment();
        boolean handledByFragment = fragment instanceof SoccerRecommendationsFragment;

        // Default handling is skipped only when the top fragment is the recommendations fragment
        // and it reports the press as handled. Otherwise the default pops the league-teams entry
        // or finishes the activity.
        if (!(handledByFragment && ((SoccerRecommendationsFragment) fragment).handleBackPressed())) {
            super.onBackPressed();
        }
    }

    public void finishRecommendations() {
        int resultCode = RESULT_OK;

        // The intro state must be read before setIntroFinished runs, or the intro result code
        // could never be chosen.
        if (isIntro()) {
            resultCode = FINISH_INTRO_RESULT_CODE;
        }

        if (resultCode == FINISH_INTRO_RESULT_CODE) {
            GApp.instance.setIntroFinished();
        }

        setResult(resultCode);
        finish();
        // Called after finish so the exit uses a fade-out instead of the default transition.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    private boolean isIntro() {
        boolean isIntro = !GApp.instance.isIntroFinished();
        return isIntro;
    }


    @Override
    public void showLeagueTeams(SoccerLeague league) {
        showLeagueTeamsFragment(league);
    }

    private void showLeagueTeamsFragment(SoccerLeague league) {
        SoccerLeagueFragment fragment = new SoccerLeagueFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Enter, exit, pop-enter and pop-exit animations, so going back slides the league screen
        // out to the right.
        transaction.setCustomAnimations(R.anim.smart_screen_slide_from_right,
                R.anim.smart_screen_slide_to_left,
                R.anim.smart_screen_slide_from_left,
                R.anim.smart_screen_slide_to_right);

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(R.id.container, fragment)
                .addToBackStack(BACKSTACK_RECORD_LEAGUE_TEAMS)
                .commitAllowingStateLoss();

        // The fragment is attached before loadTeams is called on it.
        fragmentManager.executePendingTransactions();

        fragment.loadTeams(league);
    }

    @Override
    public void onAnimationStarted(SoccerLeagueFragment fragment, Animation animation, boolean pushEvent) {
        ViewGroup container = findViewById(R.id.container);

        if (container != null) {
            // Semi-transparent black with alpha 0x99, about 60% opacity, used as the fade overlay.
            int overlayColor = 0x99000000;
            // The fragment view's position in the container, or -1 if it is not a direct child.
            int index = container.indexOfChild(fragment.getView());

            AnimationHelper.animateFade(container, overlayColor, animation, index, pushEvent);
        }
    }


    @Override
    public void onBackStackChanged() {
        postScreenUpdated();

        BaseFragment fragment = getCurrentScreenFragment();
        if (fragment instanceof SoccerRecommendationsFragment) {
            ((SoccerRecommendationsFragment)fragment).onBackStackChanged();
        }
    }

    private void postScreenUpdated() {
        // Front-of-queue posting runs ahead of other queued main-thread messages, but only after
        // the current callback returns, so the fragment change is already applied. Nothing happens
        // once the activity is finishing.
        ThreadManager.getMainHandler().postAtFrontOfQueue(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    onScreenUpdated();
                }
            }

        });
    }

    private void onScreenUpdated() {
        updateActionBar();
        trackView();
    }

    private void updateActionBar() {
        updateToolbarTitle();
    }

    private void updateToolbarTitle() {
        final String title = getToolbarTitle();
        getToolbar().setTitle(title);
    }

    private String getToolbarTitle() {
        String title = null;

        // A null result from getCurrentScreenFragment passes through the cast and leaves the title
        // null.
        Screen fragment = (Screen) getCurrentScreenFragment();
        if (fragment != null) {
            title = fragment.getViewTitle();
        }

        return title;
    }

    private void trackView() {
        String screenName = getScreenName();

        // Screens without a name are not tracked.
        if (screenName != null) {
            getStatisticsDispatcher().trackScreen(this, screenName);
        }
    }


    public String getScreenName() {
        String screenName = null;

        Screen fragment = (Screen) getCurrentScreenFragment();
        if (fragment != null) {
            screenName = fragment.getScreenName();
        }

        return screenName;
    }

    protected BaseFragment getCurrentScreenFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // Returns the top fragment in the container, which is the league-teams fragment while it
        // is pushed.
        BaseFragment fragment = (BaseFragment) fm.findFragmentById(R.id.container);

        return fragment;
    }

}
