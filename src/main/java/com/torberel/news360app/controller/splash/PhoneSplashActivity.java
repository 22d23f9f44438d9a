/*
 * Phone-layout splash screen that inflates the phone layout and assigns the progress, error, retry
 * and intro view fields inherited from SplashActivity. It then hands control to the inherited
 * initializeUI. When asked which activity to open next, it defers to GApp, passing true.
 */
package com.torberel.news360app.controller.splash;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;

public class PhoneSplashActivity extends SplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, because findViewById only finds views in the
        // inflated layout. bindViews must run before initializeUI so the inherited fields are
        // filled.
        setContentView(R.layout.phone_activity_splash);
        bindViews();
        initializeUI();
    }

    private void bindViews() {
        progress = findViewById(R.id.splash_progress);
        errorContainer = findViewById(R.id.splash_error_container);
        retryButton = findViewById(R.id.splash_retry_button);
        introBackground = (ImageView) findViewById(R.id.intro_bg);
        introSplashContainer = findViewById(R.id.intro_splash_container);
        introSplashLogo = (ImageView) findViewById(R.id.splash_logo);
        introSplashTextView = (TextView) findViewById(R.id.intro_splash_text);
        introErrorDescriptionTextView = (TextView) findViewById(R.id.error_description);
        introErrorImageView = (ImageView) findViewById(R.id.error_image);
    }

    @Override
    protected Class<? extends Activity> getMainActivityClass() {
        // The tablet variant passes false here; only the flag differs between the two.
        return GApp.instance.getMainActivityClass(true);
    }

}
