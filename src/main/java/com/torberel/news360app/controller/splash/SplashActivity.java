/*
 * Shows a splash screen with an optional logo and an asset background image while the base
 * activity initializes. After initialization it opens MainActivity with the launch intent's data.
 * A delayed runnable reveals the progress indicator only if initialization outlasts the delay, and
 * hideProgress cancels it. On an initialization error the background and logo are cleared and a
 * connection or server error view is shown; its retry button restores the splash and runs the
 * supplied retry callback. Social sign-in requested by the base class runs in a dialog with a
 * WebView, which is built lazily and dismissed on back, on destroy or when hidden.
 */
package com.torberel.news360app.controller.splash;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseSocialAuthActivity;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.main.DarkBlueMainColorScheme;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.network.exception.ConnectionError;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.ImageUtil;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.ServerErrorView;
import com.torberel.news360app.view.snackbar.SnackbarToast;

/**
 * Splash screen shown while the application initializes, then opens the main activity.
 */
public class SplashActivity extends BaseSocialAuthActivity {

    /**
     * Milliseconds to wait before the progress indicator appears on first launch; subclasses can
     * change it through getProgressDelay.
     */
    private static final long SHOW_PROGRESS_DELAY = 5000L;

    protected View progress;
    protected ImageView background;

    protected ServerErrorView serverErrorView;
    protected ConnectionErrorView connectionErrorView;

    protected ImageView logo;
    protected View logoContainer;

    /**
     * Posted to the main handler by showProgressDelayed and removed by hideProgress; it only
     * changes visibility when progress has been bound.
     */
    private Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Built by the first displaySocialAuthView call and reused after that.
     */
    private Dialog socialAuthDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        updateStatusBar();
        updateStatusBarColor(ContextCompat.getColor(this, R.color.splash_color));

        bindViews();
        initializeUI();

        // Smartphones are locked to portrait; other devices may rotate, and onConfigurationChanged
        // then picks the background for the new orientation.
        if (isSmartphone()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void bindViews() {
        progress = findViewById(R.id.splash_progress);

        background = (ImageView) findViewById(R.id.intro_bg);

        logoContainer = findViewById(R.id.logo_container);
        logo = (ImageView) findViewById(R.id.splash_logo);

        serverErrorView = (ServerErrorView) findViewById(R.id.server_error);
        connectionErrorView = (ConnectionErrorView) findViewById(R.id.connection_error);

        // Both error views share one dark blue scheme so they match the splash colors.
        DarkBlueMainColorScheme colorScheme = new DarkBlueMainColorScheme(this);
        serverErrorView.applyColorScheme(colorScheme);
        connectionErrorView.applyColorScheme(colorScheme);
    }

    protected void initializeUI() {
        progress.setBackgroundResource(R.drawable.splash_loader_bg);
        // The indicator stays hidden at first, so a quick initialization never flashes it.
        showProgressDelayed(getProgressDelay());

        showLogoIfNeeded();

        setBgIfNeeded();
    }

    private void showLogoIfNeeded() {
        if (getResources().getBoolean(R.bool.splash_need_logo)) {
            updateLogo();

            logoContainer.setVisibility(View.VISIBLE);
        }
    }

    private void updateLogo() {
        int logoId = isSmartphone() ? R.drawable.splash_logo : R.drawable.splash_logo_large;
        logo.setImageResource(logoId);
    }

    private void setBgIfNeeded() {
        String bgImageName = getBgName();

        // An empty resource string skips the background entirely.
        if (!bgImageName.isEmpty()) {
            // The right-shift matrix needs the decor view's size, which is not known before the
            // first layout, so in that case the image is set in the pre-draw pass.
            if (needSetBgImageDelayed()) {
                setBgDelayed(bgImageName);
            } else {
                setBg(bgImageName);
            }
        }
    }

    private boolean needSetBgImageDelayed() {
        return needShiftBgRight();
    }

    private boolean needShiftBgRight() {
        return getResources().getBoolean(R.bool.splash_shift_bg_right);
    }

    private void setBgDelayed(final String bgImageName) {
        ViewTreeObserver viewTreeObserver = getWindow().getDecorView().getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself so it runs once; returning false cancels this frame,
                // so the next frame is drawn with the new bitmap and matrix.
                getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                setBg(bgImageName);
                return false;
            }
        });
    }

    private String getBgName() {
        int bgImageNameId;
        // Large and xlarge screens use an orientation-specific image; smaller screens use a single
        // image.
        if (isLarge()) {
            if (UIUtils.isLandscape(this)) {
                bgImageNameId = R.string.splash_image_name_tablet_landscape;
            } else {
                bgImageNameId = R.string.splash_image_name_tablet_portrait;
            }
        } else {
            bgImageNameId = R.string.splash_image_name_smartphone;
        }

        return getString(bgImageNameId);
    }

    private void setBg(String bgImageName) {
        // Decodes the asset with a sample rate: the xhdpi rate on large screens and the xxhdpi
        // rate on others.
        Bitmap bitmap = ImageUtil.loadFromAssets(this, bgImageName, getImageSampleRate());
        background.setImageBitmap(bitmap);
        updateImageScaleType(background.getDrawable());
    }

    private int getImageSampleRate() {
        return isLarge() ? UIUtils.getXhdpiAssertSampleRate() : UIUtils.getXxhdpiAssertSampleRate();
    }

    private boolean isLarge() {
        int screenLayoutSize = UIUtils.getScreenLayoutSizeParam(this);
        return screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE
                || screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private void updateImageScaleType(Drawable imageDrawable) {
        int sourceWidth = imageDrawable.getIntrinsicWidth();
        int sourceHeight = imageDrawable.getIntrinsicHeight();

        int targetHeight = getWindow().getDecorView().getHeight();
        int targetWidth = getWindow().getDecorView().getWidth();

        // Cross-multiplied aspect check for an image relatively wider than the window. For a
        // 2000x1000 image on a 1080x1920 window, 2000*1920 > 1080*1000, so the scale is 1920/1000
        // = 1.92 and the scaled width is 3840. The x shift is 1080-3840 = -2760, which puts the
        // image's right edge on the screen's right edge at full height.
        if (needShiftBgRight() && (sourceWidth * targetHeight > targetWidth * sourceHeight)) {
            float scale = (float) targetHeight / (float) sourceHeight;

            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(Math.round(targetWidth - sourceWidth * scale), Math.round(0f));

            background.setScaleType(ImageView.ScaleType.MATRIX);
            background.setImageMatrix(matrix);
        } else {
            // Otherwise the image fills the window at its own aspect ratio, cropped evenly on both
            // sides.
            background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();

        // Initialization can finish after the activity is already closing; nothing is shown then.
        if (isFinishing()) {
            return;
        }

        hideProgress();

        // Waits 500 ms before switching, and checks again because the activity may start finishing
        // during the wait.
        ThreadManager.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    showMainActivity();
                }
            }
        }, 500);
    }

    @Override
    public void onInitializationError(Exception exception, final Runnable onTryAgainClick) {
        hideProgress();
        // The background and logo are removed so the error view is shown on its own.
        clearBg();
        logoContainer.setVisibility(View.INVISIBLE);

        // Having no internet counts as a connection error whatever the exception type.
        if (isConnectionError(exception)) {
            showConnectionError(onTryAgainClick);
        } else {
            showServerError(onTryAgainClick);
        }
    }

    protected void showConnectionError(final Runnable onTryAgainClick) {
        serverErrorView.setVisibility(View.INVISIBLE);
        connectionErrorView.setVisibility(View.VISIBLE);
        // Each error replaces the click listener, so the retry button always runs the latest
        // callback.
        connectionErrorView.setOnTryAgainClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryInitializationClick(onTryAgainClick);
            }
        });

        getStatisticsDispatcher().showError(N360Statistics.ErrorType.ErrorTypeConnection);
    }

    protected void showServerError(final Runnable onTryAgainClick) {
        connectionErrorView.setVisibility(View.INVISIBLE);
        serverErrorView.setVisibility(View.VISIBLE);
        serverErrorView.setOnTryAgainClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryInitializationClick(onTryAgainClick);
            }
        });

        getStatisticsDispatcher().showError(N360Statistics.ErrorType.ErrorTypeServer);
    }

    private void clearBg() {
        background.setImageDrawable(null);
    }

    private void hideErrorView() {
        serverErrorView.setVisibility(View.INVISIBLE);
        connectionErrorView.setVisibility(View.INVISIBLE);
    }

    boolean isConnectionError(Exception exception) {
        return !GApp.instance.canUseInternet() || exception instanceof ConnectionError;
    }

    private void onRetryInitializationClick(Runnable onTryAgainClick) {
        hideErrorView();
        // A retry shows progress at once instead of after the first-launch delay.
        showProgressDelayed(0);

        showLogoIfNeeded();
        setBgIfNeeded();

        // The splash is restored before the callback runs, so the screen is back in its loading
        // state while initialization is retried.
        onTryAgainClick.run();
    }

    private void showProgressDelayed(long showProgressDelay) {
        Handler handler = ThreadManager.getMainHandler();
        // Removing any pending post first keeps a single reveal scheduled and restarts the delay.
        handler.removeCallbacks(showProgressRunnable);
        handler.postDelayed(showProgressRunnable, showProgressDelay);
    }

    private void hideProgress() {
        // The pending reveal is cancelled as well, or it could show the indicator again after it
        // was hidden.
        ThreadManager.getMainHandler().removeCallbacks(showProgressRunnable);
        progress.setVisibility(View.INVISIBLE);
    }

    private void showMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Passes on the URI that launched the splash, so MainActivity receives it.
        intent.setData(getIntent().getData());

        startActivity(intent);
        // Finishing removes the splash from the back stack; the transition override must follow
        // startActivity and finish to apply to this switch.
        finish();

        int enterAnimRes = R.anim.splash_to_main_enter_anim;
        int exitAnimRes = R.anim.splash_to_main_exit_anim;
        overridePendingTransition(enterAnimRes, exitAnimRes);
    }

    private boolean isSmartphone() {
        return DeviceManager.getInstance(this).isSmartphone();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses a still-open dialog so its window does not outlive the activity.
        if (socialAuthDialog != null && socialAuthDialog.isShowing()) {
            socialAuthDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the sign-in dialog first and leaves the screen only when no dialog is
        // showing.
        if (socialAuthDialog != null && socialAuthDialog.isShowing()) {
            socialAuthDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A new orientation can need a different background image name.
        setBgIfNeeded();
    }

    @Override
    protected void displaySocialAuthView(int requestCode, SocialManager.ServiceType serviceType) {
        // The dialog and its listeners are built once; later calls only show it again.
        if (socialAuthDialog == null) {
            socialAuthDialog = new Dialog(this, R.style.DefaultDialogTheme);
            socialAuthDialog.setContentView(R.layout.dialog_webview_signin);
            initSocialAuthDialogUI();

            socialAuthDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog, by back or by the close button, aborts the web
                    // authorization running in its WebView.
                    cancelWebAuthorization((WebView)socialAuthDialog.findViewById(R.id.webView));
                }
            });

            View closeBtn = socialAuthDialog.findViewById(R.id.arrow_image);
            if (closeBtn != null) {
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses cancel rather than dismiss so that the cancel listener above runs.
                        socialAuthDialog.cancel();
                    }
                });
            }
        }
        socialAuthDialog.show();
    }

    /**
     * Overridable hook that styles the dialog after its content is set, here by giving the title a
     * semibold typeface.
     */
    protected void initSocialAuthDialogUI() {
        ((TextView) socialAuthDialog.findViewById(androidx.media.R.id.title))
                .setTypeface(FontsManager.getInstance(this).getDefaultTypeface(FontsManager.FontStyle.SemiBold));
    }

    @Override
    protected void hideSocialAuthView(int requestCode, SocialManager.ServiceType serviceType) {
        if (socialAuthDialog != null && socialAuthDialog.isShowing()) {
            socialAuthDialog.dismiss();
        }
    }

    @Override
    protected WebView getAuthWebView(int requestCode) {
        // Null before the first sign-in dialog is created.
        return (socialAuthDialog != null ? (WebView)socialAuthDialog.findViewById(R.id.webView) : null);
    }

    @Override
    protected void onWebAuthError(int requestCode, String errorMsg) {
        new SnackbarToast(this, errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected View getAuthWebViewProgress(int requestCode) {
        // The sign-in dialog supplies no separate progress view.
        return null;
    }

    /**
     * Subclasses can override this to change how long the indicator stays hidden on first launch.
     */
    protected long getProgressDelay() {
        return SHOW_PROGRESS_DELAY;
    }
}
