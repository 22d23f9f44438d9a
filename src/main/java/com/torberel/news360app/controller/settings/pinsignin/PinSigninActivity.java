/*
 * Hosts the PIN sign-in screen. onCreate sets the layout, builds a colored toolbar title, wires
 * the back navigation, applies status bar and action bar colors, and picks the soft-keyboard mode
 * for the current orientation. The keyboard mode is recomputed on each configuration change, and
 * finish applies a Router exit animation.
 */
package com.torberel.news360app.controller.settings.pinsignin;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import com.torberel.news360app.R;
import com.torberel.news360app.Router;
import com.torberel.news360app.controller.BaseActivity;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.view.toolbar.AppBarLayout;

public class PinSigninActivity extends BaseActivity {

    @Override
    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(this);
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pin_signin);

        final AppBarLayout appBar = (AppBarLayout) findViewById(R.id.appbar);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is built from the string resource using the scheme's action bar text color, so
        // the toolbar shows that color.
        final CharSequence title = createActionBarString(getString(R.string.settings_pin_signin), getMainColorScheme().getActionBarTextColor());

        toolbar.setTitle(title);
        setAppBar(appBar);
        setToolbar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's navigation icon follows the same path as the system back action.
                onBackPressed();
            }
        });

        updateStatusBar();
        initActionBar();
        // The initial orientation comes from UIUtils; later changes read it from the new
        // Configuration.
        updateLayoutByOrientation(UIUtils.isLandscape(this));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen name on every start, so returning to the screen counts again.
        getStatisticsDispatcher().trackScreen(this, "PIN Authorization");
    }

    private void initActionBar() {
        setActionBarNavigationIcon(getMainColorScheme().getActionBarBackIconId());
        setActionBarColor(getMainColorScheme().getActionBarColor());
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the Router's transition replaces the default exit animation.
        Router.getInstance().overrideFinishAnimation(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutByOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    private void updateLayoutByOrientation(final boolean isLandscape) {
        final int layoutSize = UIUtils.getScreenLayoutSizeParam(this);
        // The SCREENLAYOUT_SIZE constants rise from small to xlarge, so this is true for small and
        // normal screens only.
        final boolean isSmallScreen = (layoutSize <= Configuration.SCREENLAYOUT_SIZE_NORMAL);
        final int softInputmode;

        // For example, a normal-size phone in landscape gets ADJUST_PAN, which shifts the window
        // instead of shrinking it. A large screen in any orientation, or any screen in portrait,
        // gets ADJUST_RESIZE.
        if (isSmallScreen && isLandscape) {
            softInputmode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        } else {
            softInputmode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        }

        getWindow().setSoftInputMode(softInputmode);
    }
}
