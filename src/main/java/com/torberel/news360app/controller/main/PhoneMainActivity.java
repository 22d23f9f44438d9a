/*
 * Phone version of the main screen. It builds the layout and re-parents the menu and content views
 * into a draggable drawer whose layout depends on list or grid mode. When the mode changes it
 * rebuilds the headline fragment, the menu fragment and the drawer. It colours the status-bar
 * overlay and the action bar by screen, drawer position and image quality. It also runs the chain
 * of feedback, rate and criticism dialogs, keeping a reference to each open dialog so rotation can
 * update it.
 */
package com.torberel.news360app.controller.main;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.article.ArticleFragment;
import com.torberel.news360app.controller.article.ArticlePagerFragment;
import com.torberel.news360app.controller.article.PhoneArticleFragment;
import com.torberel.news360app.controller.headline.GridHeadlineFragment;
import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.headline.ListHeadlineFragment;
import com.torberel.news360app.controller.headline.PhoneGridHeadlineFragment;
import com.torberel.news360app.controller.menu.ListMenuFragment;
import com.torberel.news360app.controller.menu.MenuFragment;
import com.torberel.news360app.controller.menu.PhoneGridMenuFragment;
import com.torberel.news360app.controller.search.SearchFragment;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.view.feedback.CustomFeedbackDialog;
import com.torberel.news360app.view.hint.HintView;
import com.torberel.news360app.view.snackbar.Snackbar;
import com.torberel.news360app.view.toolbar.Toolbar;

import net.simonvt.menudrawer.DraggableDrawer;

public class PhoneMainActivity extends MainActivity {

    /**
     * Sized in prepareStatusBar only in list mode. Painted with the scheme's action bar colour,
     * and shown only while a grid screen is on top.
     */
    private View statusBarOverlay;

    /**
     * Each dialog field is non-null from its show method until one of its buttons dismisses it and
     * clears it; updateLayoutByOrientation relies on that null check.
     */
    private CustomFeedbackDialog criticismDialog;
    private CustomFeedbackDialog rateDialog;
    private CustomFeedbackDialog feedbackDialog;
    private CustomFeedbackDialog rateAfterUpdateDialog;

    private View getStatusBarOverlay() {
        return statusBarOverlay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: setContentView must come before any findViewById. The hint views are
        // assigned in initializeSubviews before initHintsTopPaddings changes their margins. The
        // drawer is built in initializeSubviews before initializeMenuDrawer and
        // initializeListeners run.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phone_activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarIcon = (ImageView) findViewById(R.id.toolbar_icon);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        statusBarOverlay = findViewById(R.id.status_bar_overlay);
        setToolbar(toolbar);

        initializeActionBar();

        initializeSubviews();
        initializeStatusBar();
        applyInitialUISettings(savedInstanceState);
        initHintsTopPaddings();

        initializeMenuDrawer();
        initializeListeners();

        // Applies the orientation-dependent sizing once at creation; later changes arrive through
        // onConfigurationChanged.
        updateLayoutByOrientation(UIUtils.isLandscape(this));
        updateColors();
    }

    @Override
    protected void initializeSubviews() {
        super.initializeSubviews();

        root = (ViewGroup) findViewById(R.id.root);

        blockerView = findViewById(R.id.blocker_view);

        savedProgress = (ProgressBar) findViewById(R.id.saved_progress);

        settingsContainer = findViewById(R.id.settings_container);

        fragmentContainer = (ViewGroup) findViewById(R.id.fragment_container);

        mainSnackbar = (Snackbar) findViewById(R.id.main_snackbar);
        gridSnackbar = (Snackbar) findViewById(R.id.grid_snackbar);

        swipeDownHint = (HintView) findViewById(R.id.swipe_down_hint);
        actionbarAddHint = (HintView) findViewById(R.id.actionbar_add_hint);
        longTapHint = (HintView) findViewById(R.id.long_tap_hint);

        // Fragments are attached before the drawer is built, so their containers are still inside
        // the views that initializeDrawer moves.
        addHeadlineFragmentIfNeeded(R.id.headline_fragment_container);
        addMenuFragmentIfNeeded();
        addSearchFragmentIfNeeded();

        prepareStatusBar();
        initializeDrawer();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // A restored headline fragment may belong to the other mode, so its type is compared with
        // the current mode after restore.
        super.onRestoreInstanceState(savedInstanceState);
        toggleListModeIfNeeded();
    }

    @Override
    public void setListMode(boolean isListMode) {
        // The setting is saved and the fragments are rebuilt only when isListMode() still differs
        // from the requested value after the super call.
        super.setListMode(isListMode);
        if (this.isListMode() != isListMode) {
            getSettings().setVerticalGridMode(isListMode);
            toggleListMode();
        }
    }

    /**
     * Example: the restored fragment is a ListHeadlineFragment (true) but isListMode() is false,
     * so the screen is rebuilt in grid mode.
     */
    private void toggleListModeIfNeeded() {
        boolean isListHeadlineFragment = headlineFragment instanceof ListHeadlineFragment;

        if (isListHeadlineFragment != isListMode()) {
            toggleListMode();
        }
    }

    private void toggleListMode() {
        // Unwinds pushed screens first, so no back-stack entry stays on top of fragments that are
        // about to be replaced.
        popBackStackToRoot();

        replaceHeadlineFragment();
        replaceMenuFragment();
    }

    private void replaceHeadlineFragment() {
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().remove(headlineFragment).commit();
        // executePendingTransactions runs the removal now rather than on a later main-loop pass,
        // so the headline container is empty before the add step.
        fm.executePendingTransactions();

        addHeadlineFragmentIfNeeded(R.id.headline_fragment_container);
        // Runs the add at once, so the new fragment is attached before it is asked to open the
        // home theme or show loading cells.
        fm.executePendingTransactions();

        // With no profile loaded yet, the new fragment shows placeholder loading cells instead of
        // content.
        if(getProfile() != null) {
            headlineFragment.openProfileTheme(getProfile().getHome(), true, true);
        } else {
            headlineFragment.showLoadingCells();
        }
    }

    private void replaceMenuFragment() {
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().remove(menuFragment).commit();
        // The removal runs at once, so findFragmentById in addMenuFragmentIfNeeded finds nothing
        // and a fragment of the new mode is created.
        fm.executePendingTransactions();

        addMenuFragmentIfNeeded();

        ViewGroup drawerContent = (ViewGroup) findViewById(R.id.drawer_content);
        // The old drawer is dropped and its content and menu views are moved into a newly inflated
        // drawer, because each drawer layout is tied to one mode.
        drawerContent.removeView(mainDrawer);

        View contentView = mainDrawer.findViewById(R.id.mdContent);
        mainDrawerMenu = mainDrawer.findViewById(R.id.mdMenu);

        // A view can have only one parent, and ViewGroup.addView throws IllegalStateException for
        // a view that still has one, so both views are detached first.
        removeViewFromParentIfNeeded(contentView);
        removeViewFromParentIfNeeded(mainDrawerMenu);

        initializeDrawer(contentView, mainDrawerMenu);
        // Runs after mainDrawer already points at the new drawer.
        initializeDrawerListener();
    }

    /**
     * Does nothing for a view with no parent; a non-null parent is assumed to be a ViewGroup.
     */
    private void removeViewFromParentIfNeeded(View view) {
        ViewGroup viewParent = (ViewGroup) view.getParent();
        if (viewParent != null) {
            viewParent.removeView(view);
        }
    }

    private void addMenuFragmentIfNeeded() {
        FragmentManager fm = getSupportFragmentManager();

        // Reuses a fragment the FragmentManager already holds in the container, for example one
        // restored after recreation, and creates one only when none is there.
        menuFragment = (MenuFragment) fm.findFragmentById(R.id.menu_fragment_container);
        if (menuFragment == null) {
            menuFragment = createMenuFragment();

            // commit is asynchronous, so the fragment is attached on a later pass unless pending
            // transactions are executed.
            fm.beginTransaction().add(R.id.menu_fragment_container, menuFragment).commit();
        }
    }

    private MenuFragment createMenuFragment() {
        MenuFragment fragment;

        // List mode gets a ListMenuFragment; grid mode gets the phone grid menu.
        if (isListMode()) {
            fragment = new ListMenuFragment();
        } else {
            fragment = new PhoneGridMenuFragment();
        }

        return fragment;
    }

    /**
     * First-time setup: both views come from the activity layout and must have a parent, since
     * unlike removeViewFromParentIfNeeded there is no null check.
     */
    private void initializeDrawer() {
        mainDrawerMenu = findViewById(R.id.mdMenu);
        View contentView = findViewById(R.id.mdContent);

        ViewGroup contentParent = (ViewGroup) contentView.getParent();
        contentParent.removeView(contentView);

        ViewGroup menuParent = (ViewGroup) mainDrawerMenu.getParent();
        menuParent.removeView(mainDrawerMenu);

        initializeDrawer(contentView, mainDrawerMenu);
    }

    private void initializeDrawer(View contentView, View menuView) {
        int layoutId = getDrawerLayoutId();
        // Inflated with a null root, so its size comes from the addView call below, where -1 for
        // width and height is ViewGroup.LayoutParams.MATCH_PARENT.
        mainDrawer = (DraggableDrawer) getLayoutInflater().inflate(layoutId, null);
        mainDrawer.setContentView(contentView);
        mainDrawer.setMenuView(menuView);

        ViewGroup drawerContent = (ViewGroup) findViewById(R.id.drawer_content);
        drawerContent.addView(mainDrawer, -1, -1);
    }

    private void prepareStatusBar() {
        // Only list mode sizes and colours the overlay here.
        if (isListMode()) {
            View statusBarOverlay = getStatusBarOverlay();
            if (Constants.SUPPORT_KIT_KAT) {
                statusBarOverlay.getLayoutParams().height = UIUtils.getStatusBarHeight(this);
            } else {
                // Status bar height is taken from the content view's offset on screen
                View rootView = getWindow().getDecorView().findViewById(android.R.id.content);

                // Example: if the content view's top edge is at y = 75 on screen, the overlay
                // becomes 75 px tall, matching the area above the content.
                int[] location = new int[2];
                rootView.getLocationOnScreen(location);

                statusBarOverlay.getLayoutParams().height = location[1];
            }

            updateStatusBarOverlayColor();
        }
    }

    /**
     * List mode inflates main_list_drawer and grid mode inflates main_grid_drawer;
     * replaceMenuFragment re-reads this after a mode change.
     */
    private int getDrawerLayoutId() {
        int resource;
        if (isListMode()) {
            resource = R.layout.main_list_drawer;
        } else {
            resource = R.layout.main_grid_drawer;
        }
        return resource;
    }

    private void initHintsTopPaddings() {
        // Added to the margins already set in XML, for example 16 + 24 = 40 px. Because it adds
        // rather than assigns, it is called once from onCreate.
        int addingMargin = getTranslucentTopPadding();

        ViewGroup.MarginLayoutParams swipeDownHintLp = (ViewGroup.MarginLayoutParams) swipeDownHint.getLayoutParams();
        swipeDownHintLp.topMargin += addingMargin;

        ViewGroup.MarginLayoutParams actionbarAddHintLp = (ViewGroup.MarginLayoutParams) actionbarAddHint.getLayoutParams();
        actionbarAddHintLp.topMargin += addingMargin;
    }

    @Override
    protected void updateActionBar(String topBackStackEntryName) {
        super.updateActionBar(topBackStackEntryName);

        // In grid mode on Lollipop and later, grid screens drop the action bar shadow;
        // onDrawerSlide scales it back in as the drawer opens.
        if (isGridScreen(topBackStackEntryName) && Constants.SUPPORT_LOLLIPOP && !isListMode()) {
            getSupportActionBar().setElevation(0);
        }
    }


    protected void updateLayoutByOrientation(boolean isLandscape) {
        // Only dialogs that exist and are showing get the new orientation; the settings margin is
        // then recomputed.
        if (feedbackDialog != null && feedbackDialog.isShowing()) {
            feedbackDialog.setOrientation(isLandscape);
        }
        if (rateDialog != null && rateDialog.isShowing()) {
            rateDialog.setOrientation(isLandscape);
        }
        if (criticismDialog != null && criticismDialog.isShowing()) {
            criticismDialog.setOrientation(isLandscape);
        }
        if (rateAfterUpdateDialog != null && rateAfterUpdateDialog.isShowing()) {
            rateAfterUpdateDialog.setOrientation(isLandscape);
        }
        updateTranslucentPaddings();
    }

    @Override
    public void onColorSchemeChanged() {
        super.onColorSchemeChanged();
        updateStatusBarOverlayColor();
    }

    private void updateStatusBarOverlayColor() {
        // Uses the scheme's action bar colour, so onColorSchemeChanged calls this again to follow
        // a scheme change.
        getStatusBarOverlay().setBackgroundColor(getMainColorScheme().getActionBarColor());
    }

    @Override
    protected int getActionBarColor() {
        String topEntry = getTopBackStackEntryName();

        int resultColor;

        // The main screen and every tag screen use the grid colour; all other screens use the
        // superclass colour.
        if (isMainScreen(topEntry) || isAnyTagScreen(topEntry)) {
            resultColor = getGridActionBarColor();
        } else {
            resultColor = super.getActionBarColor();
        }

        return resultColor;
    }

    @Override
    protected int getGridActionBarColor() {
        SettingsManager.ImageQuality imageQuality = getSettings().getImageQuality();

        int color;

        // Text-only image quality or list mode fall back to the scheme colour; otherwise the fixed
        // grid_actionbar_bg resource is used.
        if (imageQuality == SettingsManager.ImageQuality.TEXT_ONLY || isListMode()) {
            color = getMainColorScheme().getActionBarColor();
        } else {
            color = getResources().getColor(R.color.grid_actionbar_bg);
        }

        return color;
    }

    @Override
    protected int getGridActionBarTextColor() {
        return Color.WHITE;
    }

    @Override
    public int getTopOverlayHeight() {
        // The toolbar's activated state serves as its visibility flag. When it is not activated,
        // the overlay height is reported instead.
        boolean isToolbarVisible = getToolbar().isActivated();
        return isToolbarVisible ? getToolbar().getHeight() : getStatusBarOverlay().getHeight();
    }

    @Override
    public void onDrawerSlide(float openRatio, int offsetPixels) {
        super.onDrawerSlide(openRatio, offsetPixels);

        // Both end colours are read again on every slide event, so changes to the scheme or image
        // quality take effect mid-drag.
        int gridColor = getGridActionBarColor();
        int menuColor = getMainColorScheme().getActionBarColor();

        int resultColor = UIUtils.getInterpolatedColor(gridColor, menuColor, openRatio);
        setActionBarColor(resultColor);

        if (Constants.SUPPORT_LOLLIPOP) {
            // Elevation scales with openRatio, for example an 8 px dimension at openRatio 0.25
            // gives 2 px, and 0 when the drawer is closed.
            getSupportActionBar().setElevation(getResources().getDimensionPixelOffset(R.dimen.action_bar_elevation) * openRatio);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLayoutByOrientation(UIUtils.isLandscape(this));
    }

    @Override
    protected void onTopEntryChanged(String topEntryName) {
        super.onTopEntryChanged(topEntryName);
        updateStatusbarOverlay(topEntryName);
    }

    private void updateStatusbarOverlay(String topEntryName) {
        View statusBarOverlay = getStatusBarOverlay();
        // INVISIBLE keeps the overlay's space in the layout while hiding it on screens that are
        // not grid screens.
        if (statusBarOverlay != null) {
            statusBarOverlay.setVisibility(isGridScreen(topEntryName) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    void updateTranslucentPaddings() {
        updateSettingsTranslucentPaddings();
    }

    private void updateSettingsTranslucentPaddings() {
        ViewGroup.MarginLayoutParams settingsLp = (ViewGroup.MarginLayoutParams) settingsContainer.getLayoutParams();
        // Assigns rather than adds, so repeated rotations do not pile up margin, unlike the hint
        // margins.
        settingsLp.topMargin = getTranslucentTopPadding();
    }

    @Override
    public void onProfileHolderStateChanged() {
        super.onProfileHolderStateChanged();

        // runOnUiThread lets this callback come from any thread while the view change still runs
        // on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check guards a call that arrives before blockerView is assigned in
                // initializeSubviews.
                if (blockerView != null) {
                    blockerView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected void showFeedbackDialog() {
        feedbackDialog = new CustomFeedbackDialog(this);
        feedbackDialog.setMessage(getString(R.string.feedback_dialog_text));
        // Slot 0 leads to the criticism dialog, slot 1 to the rate dialog, and slot 2 just closes.
        // Each handler clears the field so rotation no longer touches a dismissed dialog.
        feedbackDialog.setButtonEnabled(0, getString(R.string.feedback_dialog_negative), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next dialog is shown before this one is dismissed.
                showCriticismDialog();
                feedbackDialog.dismiss();
                feedbackDialog = null;
            }
        });
        feedbackDialog.setButtonEnabled(1, getString(R.string.feedback_dialog_positive), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRateDialog();
                feedbackDialog.dismiss();
                feedbackDialog = null;
            }
        });
        feedbackDialog.setButtonEnabled(2, getString(R.string.feedback_dialog_indifferent), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackDialog.dismiss();
                feedbackDialog = null;
            }
        });
        // Touching outside does not close it, so the user must choose one of the three buttons.
        feedbackDialog.setCanceledOnTouchOutside(false);
        feedbackDialog.show();
        // Both help flags are recorded, so showing this prompt also marks the after-update rating
        // prompt as shown.
        getSettings().setShowedHelp("ShowedFeedbackDialog", true);
        getSettings().setShowedHelp("ShowedRateAfterUpdateDialog", true);
    }

    private void showRateDialog() {
        // Slot 0 starts rating the app, slot 1 closes, and slot 2 is disabled.
        rateDialog = new CustomFeedbackDialog(this);
        rateDialog.setMessage(getString(R.string.rate_dialog_text));
        rateDialog.setButtonEnabled(0, getString(R.string.rate_dialog_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApplication();
                rateDialog.dismiss();
                rateDialog = null;
            }
        });
        rateDialog.setButtonEnabled(1, getString(R.string.rate_dialog_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
                rateDialog = null;
            }
        });
        rateDialog.setButtonDisabled(2);
        rateDialog.setCanceledOnTouchOutside(false);
        rateDialog.show();
    }

    private void showCriticismDialog() {
        // Slot 0 is disabled, slot 1 opens the feedback mail, and slot 2 closes.
        criticismDialog = new CustomFeedbackDialog(this);
        criticismDialog.setMessage(getString(R.string.criticism_dialog_text));
        criticismDialog.setButtonDisabled(0);
        criticismDialog.setButtonEnabled(1, getString(R.string.criticism_dialog_email), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeedBackMail();
                criticismDialog.dismiss();
                criticismDialog = null;
            }
        });
        criticismDialog.setButtonEnabled(2, getString(R.string.criticism_dialog_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                criticismDialog.dismiss();
                criticismDialog = null;
            }
        });
        criticismDialog.setCanceledOnTouchOutside(false);
        criticismDialog.show();
    }

    @Override
    protected void showRateAfterUpdateDialog() {
        // Same two-button layout as the rate dialog, but only its own flag is recorded afterwards.
        rateAfterUpdateDialog = new CustomFeedbackDialog(this);
        rateAfterUpdateDialog.setMessage(getString(R.string.rate_after_update_dialog_text));
        rateAfterUpdateDialog.setButtonEnabled(0, getString(R.string.rate_after_update_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApplication();
                rateAfterUpdateDialog.dismiss();
                rateAfterUpdateDialog = null;
            }
        });
        rateAfterUpdateDialog.setButtonEnabled(1, getString(R.string.rate_after_update_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateAfterUpdateDialog.dismiss();
                rateAfterUpdateDialog = null;
            }
        });
        rateAfterUpdateDialog.setButtonDisabled(2);
        rateAfterUpdateDialog.setCanceledOnTouchOutside(false);
        rateAfterUpdateDialog.show();
        getSettings().setShowedHelp("ShowedRateAfterUpdateDialog", true);
    }

    @Override
    protected boolean canShowSwipeDownHint(String topEntryName) {
        // The swipe-down hint is suppressed in list mode whatever the superclass decides.
        return !isListMode() && super.canShowSwipeDownHint(topEntryName);
    }

    @Override
    protected ArticleFragment createArticleFragment() {
        return new PhoneArticleFragment();
    }

    @Override
    protected HeadlineFragment createHeadlineFragment() {
        HeadlineFragment fragment;
        // List mode builds a ListHeadlineFragment and grid mode the phone grid one; the two
        // factories below are protected so subclasses can replace either.
        if (isListMode()) {
            fragment = createListHeadlineFragment();
        } else {
            fragment = createGridHeadlineFragment();
        }
        return fragment;
    }

    @Override
    protected SearchFragment createSearchFragment() {
        return new SearchFragment();
    }

    protected ListHeadlineFragment createListHeadlineFragment() {
        return new ListHeadlineFragment();
    }

    protected GridHeadlineFragment createGridHeadlineFragment() {
        return new PhoneGridHeadlineFragment();
    }

    @Override
    public void onHideActionBar(boolean isAnimated) {
        super.onHideActionBar(isAnimated);

        Fragment fragment = getCurrentScreenFragment();
        // Forwarded only to article fragments whose view exists, because getView() is null before
        // the view is created and after it is destroyed.
        if (fragment instanceof PhoneArticleFragment && fragment.getView() != null) {
            ((PhoneArticleFragment) fragment).onHideActionBar(isAnimated);
        } else if (fragment instanceof ArticlePagerFragment && fragment.getView() != null) {
            ((ArticlePagerFragment) fragment).onHideActionBar(isAnimated);
        }
    }

    @Override
    public void onShowActionBar(boolean isAnimated) {
        super.onShowActionBar(isAnimated);

        Fragment fragment = getCurrentScreenFragment();
        if (fragment instanceof PhoneArticleFragment && fragment.getView() != null) {
            ((PhoneArticleFragment) fragment).onShowActionBar(isAnimated);
        } else if (fragment instanceof ArticlePagerFragment && fragment.getView() != null) {
            ((ArticlePagerFragment) fragment).onShowActionBar(isAnimated);
        }
    }

    @Override
    protected boolean onTitleDoubleTapped() {
        boolean handled = false;

        // Scrolls the headlines only while an action bar logo is set, and reports as handled
        // whatever smoothScrollToTop returns.
        if (getActionBarLogo() != null) {
            handled = headlineFragment.smoothScrollToTop();
        }

        return handled;
    }

    @Override
    public boolean canAnimateCover() {
        // Cover animation is allowed only in grid mode.
        return !isListMode();
    }

    @Override
    protected int getCloseAnimation(boolean isArticleScreen) {
        int result;
        // List mode always slides to the right, ignoring isArticleScreen; grid mode leaves the
        // choice to the superclass.
        if (isListMode()) {
            result = R.anim.slide_to_right;
        } else {
            result = super.getCloseAnimation(isArticleScreen);
        }
        return result;
    }
}
