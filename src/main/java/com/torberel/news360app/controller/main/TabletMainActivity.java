/*
 * Sets up the tablet main screen on top of MainActivity. onCreate loads the tablet layout, binds
 * the toolbar views and then runs the setup steps in a fixed order; initializeSubviews fills the
 * inherited view fields that later steps and the margin helpers read. Factory overrides supply the
 * tablet fragments: a TabletArticleFragment, a TabletGridHeadlineFragment and a plain
 * SearchFragment. The feedback dialog leads on to a rate dialog or a criticism dialog, and the
 * settings record which help dialogs have been shown. The top margins of the drawer and the
 * settings container follow the translucent top padding, both at creation and after each
 * configuration change.
 */
package com.torberel.news360app.controller.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.article.ArticleFragment;
import com.torberel.news360app.controller.article.TabletArticleFragment;
import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.headline.TabletGridHeadlineFragment;
import com.torberel.news360app.controller.menu.GridMenuFragment;
import com.torberel.news360app.controller.search.SearchFragment;
import com.torberel.news360app.tools.location.LocalManager;
import com.torberel.news360app.view.headline.MainGridMenuDrawer;
import com.torberel.news360app.view.hint.HintView;
import com.torberel.news360app.view.snackbar.Snackbar;
import com.torberel.news360app.view.toolbar.Toolbar;

/**
 * Controller class for configuring tablet's activity
 */

public class TabletMainActivity extends MainActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.tablet_activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarIcon = (ImageView) findViewById(R.id.toolbar_icon);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setToolbar(toolbar);

        initializeActionBar();

        // initializeSubviews comes first because it assigns the view fields, including mainDrawer
        // and settingsContainer, that the steps after it read.
        initializeSubviews();
        initializeStatusBar();
        applyInitialUISettings(savedInstanceState);
        initializeMenuDrawer();
        initializeListeners();
        updateColors();
    }

    @SuppressLint("NewApi")
    @Override
    protected void initializeSubviews() {
        super.initializeSubviews();

        // Each lookup fills a field inherited from MainActivity, so every id must exist in
        // tablet_activity_main; a view of the wrong type fails at its cast with
        // ClassCastException.
        root = (ViewGroup) findViewById(R.id.main_root);

        blockerView = findViewById(R.id.blocker_view);
        savedProgress = (ProgressBar) findViewById(R.id.saved_progress);
        mainDrawer = (MainGridMenuDrawer) findViewById(R.id.main_drawer);
        mainDrawerMenu = findViewById(R.id.mdMenu);
        fragmentContainer = (ViewGroup) findViewById(R.id.fragment_container);
        mainSnackbar = (Snackbar) findViewById(R.id.main_snackbar);
        gridSnackbar = (Snackbar) findViewById(R.id.grid_snackbar);

        swipeDownHint = (HintView) findViewById(R.id.swipe_down_hint);
        actionbarAddHint = (HintView) findViewById(R.id.actionbar_add_hint);
        longTapHint = (HintView) findViewById(R.id.long_tap_hint);
        settingsContainer = findViewById(R.id.settings_container);

        addHeadlineFragmentIfNeeded(R.id.headline_fragment_container);

        // The menu fragment is found by id rather than created, so the layout must already hold a
        // GridMenuFragment under menu_fragment, or the cast fails.
        menuFragment = (GridMenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_fragment);

        addSearchFragmentIfNeeded();

        // This runs last because updateMargins dereferences mainDrawer and settingsContainer,
        // which are only assigned above.
        updateMargins();
    }

    @Override
    protected void onDestroy() {
        // Location updates are stopped through the LocalManager singleton before super.onDestroy
        // tears down the activity.
        LocalManager.getInstance(this).removeUpdates();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The desk-dock launch flag is cleared at the first onResume, so it stays true only
        // between the launch and that point.
        if (GApp.instance.isLaunchedFromDeskDockMenu()) {
            GApp.instance.setLaunchedFromDeskDockMenu(false);
        }
    }

    @Override
    protected void showFeedbackDialog() {
        // The positive button chains to the rate dialog and the neutral button to the criticism
        // dialog; the negative button has a null listener, so it only dismisses. Taps outside do
        // not dismiss it, though the back key still can.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(R.string.feedback_dialog_text)
                .setPositiveButton(R.string.feedback_dialog_positive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showRateDialog();
                            }
                        })
                .setNeutralButton(R.string.feedback_dialog_negative,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showCriticismDialog();
                            }
                        })
                .setNegativeButton(R.string.feedback_dialog_indifferent, null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Both flags are stored as soon as the dialog is shown, whichever button is pressed, so
        // showing the feedback dialog also marks the rate-after-update dialog as seen.
        getSettings().setShowedHelp("ShowedFeedbackDialog", true);
        getSettings().setShowedHelp("ShowedRateAfterUpdateDialog", true);
    }

    private void showRateDialog() {
        // Only "yes" acts, by calling rateApplication; "no" just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(R.string.rate_dialog_text)
                .setPositiveButton(R.string.rate_dialog_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                rateApplication();
                            }
                        })
                .setNegativeButton(R.string.rate_dialog_no, null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showCriticismDialog() {
        // The neutral button opens the feedback mail through openFeedBackMail; the other button
        // only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(R.string.criticism_dialog_text)
                .setNeutralButton(R.string.criticism_dialog_email,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                openFeedBackMail();
                            }
                        })
                .setNegativeButton(R.string.criticism_dialog_no, null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void showRateAfterUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(R.string.rate_after_update_dialog_text)
                .setPositiveButton(R.string.rate_after_update_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                rateApplication();
                            }
                        })
                .setNegativeButton(R.string.rate_after_update_no, null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Unlike showFeedbackDialog, this records only the rate-after-update flag.
        getSettings().setShowedHelp("ShowedRateAfterUpdateDialog", true);
    }

    @Override
    protected ArticleFragment createArticleFragment() {
        return new TabletArticleFragment();
    }

    @Override
    protected void addHeadlineFragmentIfNeeded(int containerId) {
        super.addHeadlineFragmentIfNeeded(containerId);

        // The flag is cleared after super has added the fragment, so a grid headline fragment
        // added here ends with no top padding, even one from createHeadlineFragment, which sets it
        // to true.
        if (headlineFragment instanceof TabletGridHeadlineFragment) {
            ((TabletGridHeadlineFragment) headlineFragment).setNeedAddTopPadding(false);
        }
    }

    @Override
    protected HeadlineFragment createHeadlineFragment() {
        TabletGridHeadlineFragment fragment = createGridHeadlineFragment();
        fragment.setNeedAddTopPadding(true);

        return fragment;
    }

    @Override
    protected SearchFragment createSearchFragment() {
        return new SearchFragment();
    }

    /**
     * This protected hook lets a subclass supply another TabletGridHeadlineFragment subtype, which
     * createHeadlineFragment then configures.
     */
    protected TabletGridHeadlineFragment createGridHeadlineFragment() {
        return new TabletGridHeadlineFragment();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The margins are recomputed on every configuration change, so they follow the current
        // translucent top padding.
        updateMargins();
    }

    private void updateMargins() {
        updateDrawerMargins();
        updateSettingMargins();
    }

    private void updateDrawerMargins() {
        // The layout params are changed in place without calling setLayoutParams, so the new
        // margin shows on the next layout pass.
        int padding = getTranslucentTopPadding();

        ViewGroup.MarginLayoutParams drawerLp = (ViewGroup.MarginLayoutParams) mainDrawer.getLayoutParams();
        drawerLp.topMargin = padding;
    }

    private void updateSettingMargins() {
        int padding = getTranslucentTopPadding();

        ViewGroup.MarginLayoutParams settingLp = (ViewGroup.MarginLayoutParams) settingsContainer.getLayoutParams();
        settingLp.topMargin = padding;
    }
}
