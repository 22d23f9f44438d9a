/*
 * Base activity for the app's screens. It logs each lifecycle callback under the class simple name
 * plus hash code, registers itself with GApp as the initialization listener in onCreate and as the
 * current activity in onResume, and starts and stops statistics tracking in onStart and onStop.
 * The theme's windowActionBarOverlay flag is read once in onCreate and decides whether
 * getTranslucentTopPadding adds the action bar height and, optionally, the status bar height.
 * Status-bar handling runs updateStatusBar, then setStatusBarTranslucent, which toggles the
 * fullscreen layout flags, pads the app bar by the status bar height and recolors the status bar
 * from the bar's ColorDrawable background. An initialization error shows a dialog whose Exit
 * finishes the activity and whose Retry runs the supplied action.
 */
package com.torberel.news360app.controller;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.managers.BusinessApp;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.ui.span.CustomTypefaceSpan;
import com.torberel.news360app.view.toolbar.AppBarLayout;

import java.net.UnknownHostException;

public class BaseActivity extends AppCompatActivity implements BusinessApp.AppInitializationListener {

    /**
     * Keeps onInitializationError to one dialog at a time. It is set after the dialog is shown and
     * cleared by Retry or by cancelling.
     */
    boolean isShowingError = false;
    /**
     * Theme value of windowActionBarOverlay, read once in onCreate. It is the default answer of
     * shouldApplyTranslucentTopPadding.
     */
    private boolean isWindowOverlay;

    /**
     * getActionBarView prefers the app bar over the toolbar. Both stay null until a subclass sets
     * them.
     */
    private AppBarLayout appBar;
    private Toolbar toolbar;

    public AppBarLayout getAppBar() {
        return appBar;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setAppBar(AppBarLayout appBar) {
        this.appBar = appBar;
    }

    /**
     * Also installs the toolbar as the support action bar, so action bar title and menu calls
     * reach it.
     */
    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeveloperLog.d("LifeCycle", "onCreate: " + getLogName());

        // Only the overlay attribute is read. The TypedArray is recycled right after, as Android
        // requires for styled attribute arrays.
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{R.attr.windowActionBarOverlay });
        isWindowOverlay = a.getBoolean(0, false);
        a.recycle();

        // Must run after super.onCreate, since it hands this activity to GApp as the listener.
        checkGAppInitialized();

        // Forces portrait only where the can_rotate boolean resource is false.
        lockPortraitIfNeeded();
    }

    protected void checkGAppInitialized() {
        // The listener is registered before the check, so a callback produced by the check can
        // reach this activity.
        GApp.instance.setAppInitializationListener(this);
        GApp.instance.checkAppInitialized();
    }

    protected void updateStatusBar() {
        // Drawing under the status bar is used unless the activity is in multi-window mode.
        boolean translucent = getResultStatusBarTranslucent();
        setStatusBarTranslucent(translucent);
    }

    private boolean getResultStatusBarTranslucent() {
        return !UIUtils.isInMultiWindow(this);
    }

    private void setStatusBarTranslucent(boolean b) {
        setFullScreenLayout(b);
        updateToolbarHeight(appBar, toolbar, b);

        int color = getActionBarBgColor();
        // The status bar is recolored only when the bar view has a plain ColorDrawable background.
        // In any other case color would hold the -1 fallback.
        if (getActionBarView() != null && getActionBarView().getBackground() instanceof ColorDrawable) {
            updateStatusBarColor(color);
        }
    }

    private int getActionBarBgColor() {
        // -1 is returned when there is no bar view or its background is not a ColorDrawable.
        int color = -1;
        View actionBarView = getActionBarView();
        if (actionBarView != null) {
            Drawable drawable = actionBarView.getBackground();
            if (drawable instanceof ColorDrawable) {
                color = ((ColorDrawable)drawable).getColor();
            }
        }
        return color;
    }

    /**
     * Adds or clears only LAYOUT_STABLE and LAYOUT_FULLSCREEN and keeps the other system UI flags.
     * The flags are written back only when they changed.
     */
    private void setFullScreenLayout(boolean b) {
        View view = getWindow().getDecorView();
        int newVisibility = view.getSystemUiVisibility();
        if (b) {
            newVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            newVisibility &= ~(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (view.getSystemUiVisibility() != newVisibility) {
            view.setSystemUiVisibility(newVisibility);
        }
    }

    public void updateToolbarHeight(AppBarLayout appBar, Toolbar toolbar) {
        updateToolbarHeight(appBar, toolbar, getResultStatusBarTranslucent());
    }

    /**
     * With a translucent status bar, the app bar gets top padding equal to the status bar height
     * so its content sits below it. Otherwise that padding is reset to 0. A null toolbar makes
     * this a no-op, and the toolbar height is set to action_bar_height.
     */
    private void updateToolbarHeight(AppBarLayout appBar, Toolbar toolbar, boolean translucentStatusBar) {
        if (toolbar != null) {
            int statusBarHeight = 0;
            if (translucentStatusBar) {
                statusBarHeight = UIUtils.getStatusBarHeight(this);
            }
            int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
            if (appBar != null) {
                appBar.setPadding(appBar.getPaddingLeft(), statusBarHeight, appBar.getPaddingRight(), appBar.getPaddingBottom());
            }
            toolbar.getLayoutParams().height = toolbarHeight;
        }
    }

    public void updateToolbarAlpha(float offset) {
        updateToolbarAlpha(offset, appBar, toolbar);
    }

    public void updateToolbarAlpha(float offset, AppBarLayout appBar, Toolbar toolbar) {
        // alpha = 1 - (-offset / totalScrollRange). For example, offset -50 with a scroll range of
        // 200 gives 1 - 50/200 = 0.75, and offset 0 gives 1.
        float alpha = 1.0f - -offset / appBar.getTotalScrollRange();
        toolbar.setAlpha(alpha);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        DeveloperLog.d("LifeCycle", "onNewIntent: " + getLogName());

        // Replaces the stored intent so that later getIntent calls see this one, not the intent
        // that first started the activity.
        setIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outStateBundle) {
        super.onSaveInstanceState(outStateBundle);
        DeveloperLog.d("LifeCycle", "onSaveInstanceState: " + getLogName() + ", bundle: " + outStateBundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        DeveloperLog.d("LifeCycle", "onRestoreInstanceState: " + getLogName() + ", bundle: " + savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DeveloperLog.d("LifeCycle", "onPause: " + getLogName());
    }

    @Override
    protected void onResume() {
        super.onResume();

        DeveloperLog.d("LifeCycle", "onResume: " + getLogName());

        // Set on each resume so that GApp points at the activity now in front.
        GApp.instance.setCurrentActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        DeveloperLog.d("LifeCycle", "onStart: " + getLogName());

        // Paired with stopTracking in onStop, so tracking spans the visible part of the lifecycle.
        getStatisticsDispatcher().startTracking(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        DeveloperLog.d("LifeCycle", "onStop: " + getLogName());

        getStatisticsDispatcher().stopTracking(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        DeveloperLog.d("LifeCycle", "onConfigurationChanged: " + getLogName());

        // Re-runs the status bar setup, whose translucency depends on multi-window mode, unless a
        // subclass opts out through needUpdateStatusBar.
        if (needUpdateStatusBar()) {
            updateStatusBar();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DeveloperLog.d("LifeCycle", "onDestroy: " + getLogName());

        // Cleared only while GApp still points at this instance, so a newer activity that already
        // resumed stays registered.
        if (GApp.instance.getCurrentActivity() == this) {
            GApp.instance.setCurrentActivity(null);
        }
    }

    @Override
    public void onInitialized() {
        DeveloperLog.d("LifeCycle", "onInitialized: " + getLogName());

        // Unregisters only on success. The error path leaves the listener in place.
        GApp.instance.setAppInitializationListener(null);
    }

    @Override
    public void onInitializationError(Exception exception, final Runnable retryRunnable) {

        // Does nothing while a dialog is already up or the activity is closing.
        if (isShowingError || isFinishing()) {
            return;
        }

        View errorLayout = this.getLayoutInflater().inflate(R.layout.error, null);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(errorLayout);

        Button okButton = (Button)errorLayout.findViewById(R.id.btnOK);
        // The OK button is relabeled Exit. Clicking it cancels the dialog, which runs the cancel
        // listener and finishes the activity.
        okButton.setText(R.string.exit);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        // Retry appears only when a retry action is supplied. It dismisses rather than cancels, so
        // the activity stays open. The flag is cleared before the action runs, so a new failure
        // can show a fresh dialog.
        if (retryRunnable != null) {
            View retryButton = errorLayout.findViewById(R.id.btnRetry);
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isShowingError = false;
                    dialog.dismiss();

                    if (retryRunnable != null) {
                        retryRunnable.run();
                    }
                }
            });
        }

        TextView txtMessage = (TextView)errorLayout.findViewById(R.id.txtMessage);
        // Passing true lets a lost connection show the connection-required text instead of the raw
        // exception message.
        String message = getFriendlyMessage(exception, true);
        txtMessage.setText(message);

        // Both the Exit button and a back press cancel the dialog, so either one ends the
        // activity.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isShowingError = false;
                finish();
            }
        });

        dialog.show();

        // Set only after show, so every earlier return leaves the flag false.
        isShowingError =  true;
    }

    /**
     * With checkInternet, returns the connection-required string when GApp reports no internet or
     * the exception's direct cause is an UnknownHostException. Otherwise it walks to the deepest
     * cause and returns its message, falling back to the original exception's toString when that
     * message is null or empty. For example, a RuntimeException wrapping an IOException("timeout")
     * yields "timeout".
     */
    public String getFriendlyMessage(Throwable exception, boolean checkInternet) {

        if (checkInternet && (!GApp.instance.canUseInternet() || (exception != null && exception.getCause() instanceof UnknownHostException))) {
            return GApp.instance.getResources().getString(R.string.internet_connection_required);
        }

        Throwable cause = exception;

        while (cause.getCause() != null) {
            cause = cause.getCause();
        }

        String message = cause.getMessage();
        if (StringUtil.isNullOrEmpty(message)) {
            message = exception.toString();
        }
        return message;
    }

    /**
     * Subclasses may override this to turn the top padding on or off regardless of the theme.
     */
    protected boolean shouldApplyTranslucentTopPadding() {
        return isWindowOverlay;
    }

    public void setTranslucentTopPadding(View view) {
        if (view != null) {
            int topPadding = getTranslucentTopPadding();

            view.setPadding(view.getPaddingLeft(), topPadding, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /**
     * For popups the padding covers the action bar height only, never the status bar.
     */
    public int getTranslucentPopupTopPadding() {
        return getTranslucentTopPadding(false);
    }

    public int getTranslucentTopPadding() {
        return getTranslucentTopPadding(getResultStatusBarTranslucent());
    }

    /**
     * Returns 0 unless shouldApplyTranslucentTopPadding is true. For example, a 56 px action bar
     * and a 24 px status bar give 80 with withStatusBar and 56 without it.
     */
    public int getTranslucentTopPadding(boolean withStatusBar) {
        int topPadding = 0;
        if (shouldApplyTranslucentTopPadding()) {
            topPadding = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
            if (withStatusBar) {
                topPadding += UIUtils.getStatusBarHeight(this);
            }
        }
        return topPadding;
    }

    /**
     * Returns the name of the most recently added back stack entry, or defaultValue when the stack
     * is empty. An entry added without a name yields null.
     */
    protected String getTopBackStackEntryName(String defaultValue) {
        String positionTag = defaultValue;
        FragmentManager fragmentManager = getSupportFragmentManager();
        int entryCount = fragmentManager.getBackStackEntryCount();
        if (entryCount > 0) {
            FragmentManager.BackStackEntry positionEntry = fragmentManager.getBackStackEntryAt(entryCount - 1);
            positionTag = positionEntry.getName();
        }
        return positionTag;
    }

/*
 *   Start Orientation
 */

    private int getCurrentOrientation() {
        // The sensor variants keep the current landscape or portrait side while still allowing a
        // 180-degree flip.
        return UIUtils.isLandscape(this) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    /**
     * Acts only where rotation is allowed. Elsewhere onCreate has already fixed portrait.
     */
    public void lockOrientationIfNeeded() {
        if (canRotate()) {
            setOrientation(getCurrentOrientation());
        }
    }

    public void unlockOrientationIfNeeded() {
        if (canRotate()) {
            unlockOrientation();
        }
    }

    /**
     * Returns rotation control to the user's own rotation setting.
     */
    public void unlockOrientation() {
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    public void lockPortraitIfNeeded() {
        if (!canRotate()) {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private boolean canRotate() {
        return getResources().getBoolean(R.bool.can_rotate);
    }

    /**
     * Skips the request when the orientation asked for is already the requested one.
     */
    private void setOrientation(int orientation) {
        if (getRequestedOrientation() != orientation) {
            setRequestedOrientation(orientation);
        }
    }

/*
 *   End Orientation
 */


/*
 *   Start ActionBar
 */
    public void setTitle(String text) {
        setTitle(text, Typeface.NORMAL);
    }

    public void setTitle(String text, int textStyle) {
        SpannableStringBuilder output = createActionBarString(text, textStyle);
        // Needs a toolbar set through setToolbar first.
        getToolbar().setTitle(output);
    }

    public SpannableStringBuilder createActionBarString(String text) {
        return createActionBarString(text, Typeface.NORMAL);
    }

    public SpannableStringBuilder createActionBarString(String text, int textStyle) {
        return createActionBarString(text, textStyle, getActionBarTitleTypeface());
    }

    public SpannableStringBuilder createActionBarString(String text, int textStyle, Typeface typeface) {

        SpannableStringBuilder output = new SpannableStringBuilder();
        output.append(text);

        // An empty string gets no span. SPAN_EXCLUSIVE_INCLUSIVE makes text appended at the end
        // later take the same typeface and style.
        if (output.length() > 0) {
            output.setSpan(new CustomTypefaceSpan(typeface, textStyle), 0, output.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return output;
    }

    protected Typeface getActionBarTitleTypeface() {
        return FontsManager.getInstance(this).getDefaultTypeface(FontsManager.FontStyle.SemiBold);
    }

    public void setActionBarNavigationIcon(int iconId) {
        Toolbar toolbar = getToolbar();
        // An id of 0 or below clears the navigation icon.
        if (iconId > 0) {
            toolbar.setNavigationIcon(iconId);
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    public void setActionBarColor(int bgColor) {
        // Needs an app bar or toolbar to be set, because getActionBarView is used without a null
        // check.
        getActionBarView().setBackgroundColor(bgColor);
        updateStatusBarColor(bgColor);
    }

    public void updateStatusBarColor(int bgColor) {
        // When Constants.SUPPORT_MARSHMALLOW is set, the status bar color becomes 0 (fully
        // transparent) and uses dark icons over a light bar color. Otherwise the fixed
        // status_bar_color resource is applied.
        if (Constants.SUPPORT_MARSHMALLOW) {
            boolean isMarshmallowContrastStatusBar = !UIUtils.isColorDark(bgColor);
            setStatusBarLight(isMarshmallowContrastStatusBar);
            updateStatusBarColorIfNeeded(0);
        } else {
            updateStatusBarColorIfNeeded(ContextCompat.getColor(this, R.color.status_bar_color));
        }
    }

    @SuppressLint("NewApi")
    public void setStatusBarLight(boolean isLight) {
        // Same pattern as setFullScreenLayout, but it toggles only the light-status-bar flag.
        View view = getWindow().getDecorView();
        int newVisibility = view.getSystemUiVisibility();
        if (isLight) {
            newVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            newVisibility &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (view.getSystemUiVisibility() != newVisibility) {
            view.setSystemUiVisibility(newVisibility);
        }
    }

    private void updateStatusBarColorIfNeeded(int newColorValue) {
        // Writes the color only when it differs from the current one.
        if (getWindow().getStatusBarColor() != newColorValue) {
            getWindow().setStatusBarColor(newColorValue);
        }
    }

    public void setActionBarElevation(float f) {
        getActionBarView().setElevation(f);
    }

    /**
     * Returns the app bar if set, else the toolbar, else null.
     */
    private View getActionBarView() {
        ViewGroup view = getAppBar();
        if (view == null) {
            view = getToolbar();
        }
        return view;
    }

/*
 *   End ActionBar
 */

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(this);
    }

    public SettingsManager getSettings() {
        return SettingsManager.getInstance(this);
    }

    /**
     * Statistics proxy for this activity. Subclasses and the lifecycle tracking calls go through
     * it.
     */
    public N360Statistics getStatisticsDispatcher() {
        return N360StatisticsDispatcher.getProxy(this);
    }

    /**
     * A share to an app: the app's share count, the share statistic with the place it came from,
     * and the article on the user's shared list unless it is already recorded (with its publish
     * time in milliseconds). Inside invoke, "this" is the completion object; the activity is passed
     * to getInstance.
     */
    protected void trackSharing(final Headline headline, final String shareId, String appName, N360Statistics.ArticlePlace place) {
        // The share counter and share statistic are updated on every call. Only the saved-article
        // step depends on the stored shared state.
        GApp.instance.increaseSharesCountForApp(shareId);

        getStatisticsDispatcher().share(appName, place);
        AppStorage.getInstance(this).checkArticleShareState(headline.getId(), new AppStorage.SharedStateCompletion() {
            @Override
            public void invoke(boolean isShared) {
                if (!isShared) {
                    AppStorage.ArticleSavingMetadata metadata = new AppStorage.ArticleSavingMetadata(headline.getId());
                    metadata.trackingCode = headline.getTrackingCode();
                    metadata.sharedAppName = shareId;
                    AppStorage.getInstance(BaseActivity.this).saveArticle(this, metadata, false,
                            ArticleStorage.SyncType.Shared, headline.getPublishDate().getTime());
                }
            }
        });
    }

    public DeviceManager getDeviceManager() {
        return DeviceManager.getInstance(this);
    }

    private String getLogName() {
        // Produces a name like "MainActivity@12345678", so log lines from separate instances of
        // one class can be told apart.
        return StringUtil.getClassSimpleName(this) + "@" + hashCode();
    }

    /**
     * Default lets every configuration change refresh the status bar. Subclasses return false to
     * skip it.
     */
    protected boolean needUpdateStatusBar() {
        return true;
    }
}
