/*
 * Hosts the digest email screen: it sets up the app bar and toolbar, tracks the screen for
 * statistics, and owns a loader overlay that fragments toggle through setLoaderVisibility while a
 * profile update runs. While the overlay is visible, isProcessing reports true and back presses
 * are ignored, so the user cannot leave in the middle of a request. The activity registers with
 * the ColorSchemeManager in onCreate and unregisters in onDestroy, repainting the action bar and
 * container background whenever the scheme changes. The action bar title depends on whether the
 * user signed in by mail.
 */
package com.torberel.news360app.controller.settings.digest;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.torberel.news360app.R;
import com.torberel.news360app.Router;
import com.torberel.news360app.controller.BaseActivity;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.view.toolbar.AppBarLayout;

public class DigestEmailActivity extends BaseActivity implements ColorSchemeManager.ColorSchemeManagerListener {

    public static final String IS_INTRO_PARAM = "IS_INTRO_PARAM";

    private View root;
    private View fragmentContainer;
    private View loaderContainer;

    @Override
    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(this);
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; other device types keep free rotation.
        if (DeviceManager.getInstance(this).isSmartphone()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_digest_email);

        AppBarLayout appBar = findViewById(R.id.app_bar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // This toolbar text is set before setAppBar and setToolbar; initActionBar later sets the
        // activity title again according to the sign-in method.
        toolbar.setTitle(createActionBarString(getString(R.string.signin_title_signin), getMainColorScheme().getActionBarTextColor()));

        setAppBar(appBar);
        setToolbar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        root = findViewById(R.id.activity_container);
        fragmentContainer = findViewById(R.id.fragment_container);
        loaderContainer = findViewById(R.id.loader_view);
        // Assigning even a null click listener marks the overlay clickable, so while it is visible
        // it swallows taps meant for the form beneath.
        loaderContainer.setOnClickListener(null);

        // Paired with removeListener in onDestroy so scheme callbacks stop once the activity is
        // gone.
        getColorSchemeManager().addListener(this);

        updateStatusBar();

        initActionBar();

        // Must run after the findViewById calls above, because it paints fragmentContainer.
        updateColors();

        getStatisticsDispatcher().trackScreen(this, "Digest Email Setup");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        getColorSchemeManager().removeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initActionBar() {
        // Mail sign-in users get the change-email title, everyone else the social variant.
        updateActionBarTitle(isSignInWithMail() ? R.string.settings_digest_email_change : R.string.settings_digest_email_change_social);
    }

    private boolean isSignInWithMail() {
        SettingsManager settings = SettingsManager.getInstance(this);
        return settings.getUserSignIn() == SettingsManager.SignIn.MAIL;
    }

    private void updateActionBarTitle(int resId) {
        setTitle(getString(resId), getMainColorScheme().getActionBarTextColor());
    }

    @Override
    public void onBackPressed() {
        // Back is dropped while the loader overlay shows; the toolbar's navigation arrow routes
        // here too, so it is blocked as well.
        if (!isProcessing()) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Runs after super.finish so the router can replace the default exit transition.
        Router.getInstance().overrideFinishAnimation(this);
    }

    public boolean isProcessing() {
        // The overlay's visibility is the only processing flag; there is no separate state field.
        return loaderContainer.getVisibility() == View.VISIBLE;
    }

    public void setLoaderVisibility(boolean value) {
        // Hidden with INVISIBLE rather than GONE, so the overlay keeps its place in the layout.
        loaderContainer.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onColorSchemeChanged() {
        updateColors();
    }

    private void updateColors() {
        updateActionBarColor();
        updateContainerBackgroundColor();
    }

    private void updateContainerBackgroundColor() {
        int bgColor = getMainColorScheme().getBackgroundColor();
        fragmentContainer.setBackgroundColor(bgColor);
    }

    private void updateActionBarColor() {
        MainColorScheme styleScheme = getMainColorScheme();

        setActionBarColor(styleScheme.getActionBarColor());
        setActionBarNavigationIcon(styleScheme.getActionBarBackIconId());
    }

    private ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(this);
    }

    private Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    private String getDigestEmail() {
        Profile profile = getProfile();
        // Returns null when no profile is loaded.
        return profile != null ? profile.getDigestEmail() : null;
    }
}
