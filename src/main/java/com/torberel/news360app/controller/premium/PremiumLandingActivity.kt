/*
 * Shows the premium landing screen, which hosts a PremiumLandingFragment from its layout and
 * styles the app bar, toolbar and container around it. On smartphones it runs full screen and is
 * locked to portrait; on other devices it is laid out as a centered, fixed-size card that closes
 * when the area around it is tapped. Colors come from the main color scheme and are applied again
 * whenever ColorSchemeManager reports a change; the listener is added in onCreate and removed in
 * onDestroy.
 */
package com.torberel.news360app.controller.premium

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.appcompat.widget.Toolbar

import com.torberel.news360app.R
import com.torberel.news360app.Router
import com.torberel.news360app.controller.BaseActivity
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme
import com.torberel.news360app.tools.DeviceManager
import com.torberel.news360app.tools.UIUtils
import com.torberel.news360app.ui.view.rounded.RoundedFrameLayout
import com.torberel.news360app.view.toolbar.AppBarLayout

class PremiumLandingActivity : BaseActivity(), ColorSchemeManager.ColorSchemeManagerListener {
    companion object {
        /**
         * The intent extra key read in setupPremiumLandingFragment; a missing extra counts as
         * false.
         */
        private const val ShowInvitationSection = "ShowInvitationSection"

        /**
         * Intent extra key telling whether the invitation section should be shown.
         */
        @JvmStatic
        fun getShowInvitationSection(): String { return ShowInvitationSection }
    }

    private fun isSmartphone(): Boolean {
        return DeviceManager.getInstance(this).isSmartphone()
    }

    private fun getMainColorScheme(): MainColorScheme {
        return this.getColorSchemeManager().getApplicationColorScheme().mainColorScheme
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The content view must be set before any of the findViewById calls below.
        this.setContentView(R.layout.activity_premium_landing)

        this.setupPremiumLandingFragment()

        setAppBar(
            findViewById<View>(R.id.app_bar) as AppBarLayout
        )

        val toolbar = findViewById<View>(R.id.toolBar) as Toolbar
        toolbar.title = this.createActionBarString("")

        this.setToolbar(
            findViewById<View>(R.id.toolBar) as Toolbar
        )
        // The toolbar's back arrow behaves like the system back action.
        this.getToolbar().setNavigationOnClickListener(View.OnClickListener { onBackPressed() })

        // Smartphones are locked to portrait; other devices get the card styling instead.
        if (this.isSmartphone()) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

            this.updateStatusBar()
        } else {
            this.setupPopupUI()
        }

        initializeFitSystemWindows()

        this.getColorSchemeManager().addListener(this)

        // Applies the colors once at creation; later changes arrive through onColorSchemeChanged.
        this.updateColors()
    }

    private fun setupPremiumLandingFragment() {
        // The cast throws if the layout has no fragment of this type.
        val premiumLandingFragment = this.getSupportFragmentManager().findFragmentById(R.id.premiumLanding) as PremiumLandingFragment
        val showInviteSection = intent.getBooleanExtra(getShowInvitationSection(), false)
        premiumLandingFragment.showInviteSection(showInviteSection)
    }

    private fun setupPopupUI() {
        // The card has no back arrow; it is left by tapping outside it.
        this.getToolbar().setNavigationIcon(null)

        val root = findViewById<View>(R.id.root) as RoundedFrameLayout

        val rootLayoutParams = root.layoutParams as FrameLayout.LayoutParams
        // The card is 400dp wide, takes its height from signin_height and is centered in its
        // parent.
        rootLayoutParams.width = UIUtils.convertDipToPixels(400f).toInt()
        rootLayoutParams.height = this.getResources().getDimensionPixelOffset(R.dimen.signin_height)
        rootLayoutParams.gravity = Gravity.CENTER

        this.getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )

        val container = findViewById<View>(R.id.container) as FrameLayout
        // Tapping the container around the card closes the screen.
        container.setOnClickListener(View.OnClickListener { finish() })
    }

    private fun initializeFitSystemWindows() {
        // Smartphones fit the content view to the system windows, other devices the outer
        // container.
        val contentView = findViewById<View>(
            if (this.isSmartphone()) com.torberel.news360app.ui.R.id.content else com.torberel.news360app.ui.R.id.container
        ) as ViewGroup
        contentView.fitsSystemWindows = true

        // The snackbar is moved into the fitted view when it lives elsewhere; it is removed from
        // its old parent first because a view can have only one parent.
        val snackbarContainer = this.findViewById<View>(R.id.snackbar).parent as ViewGroup
        if (contentView != snackbarContainer) {
            snackbarContainer.removeView(
                findViewById<View>(R.id.snackbar)
            )
            contentView.addView(findViewById<View>(R.id.snackbar))
        }
    }

    public override fun finish() {
        super.finish()

        // Replaces the default closing animation once finish has run.
        Router.instance.overridePopupFinishAnimation(this)
    }

    public override fun onDestroy() {
        // Unregisters before super, matching the registration in onCreate.
        this.getColorSchemeManager().removeListener(this)

        super.onDestroy()
    }

    // region - ColorSchemeManager

    override fun onColorSchemeChanged() {
        this.updateColors()
    }

    // endregion

    // region - Contrast

    private fun updateColors() {
        this.updateContainerBackgroundColor()
        this.updateActionBarColor()
    }

    private fun updateContainerBackgroundColor() {
        val mainColorScheme = this.getMainColorScheme()
        // Smartphones use the scheme's background color, while the card uses actionPanelBg.
        val backgroundColor = if (this.isSmartphone()) mainColorScheme.backgroundColor else mainColorScheme.actionPanelBg

        val rootLayout = findViewById<View>(R.id.root) as RoundedFrameLayout
        rootLayout.setBackgroundColor(backgroundColor)
    }

    private fun updateActionBarColor() {
        val mainColorScheme = this.getMainColorScheme()

        val appBar = getAppBar()
        appBar.setBackgroundColor(mainColorScheme.actionBarColor)

        // The status bar is tinted to match the app bar.
        this.updateStatusBarColor(mainColorScheme.actionBarColor)

        // The back icon is set only on smartphones, since setupPopupUI removed it on other
        // devices.
        if (this.isSmartphone()) {
            this.setActionBarNavigationIcon(mainColorScheme.actionBarBackIconId)
        }
    }

    // endregion
}
