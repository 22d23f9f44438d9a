/*
 * Hosts the sign-in and sign-up flow. SignInFragment sits under the tag "socialSignIn", and mail
 * screens are pushed onto the back stack under the names "mailSignIn", "mailSignUp" and
 * "mailReset"; the top entry name drives the toolbar title, the tracked screen and back handling.
 * Intent extras choose sign-up versus sign-in, premium sign-up and mail-only entry. Social
 * authorization runs through the base class, which loads a WebView inside a dialog this activity
 * builds on first use. Success can first open DigestEmailActivity, then always ends with RESULT_OK
 * and an intent carrying the new-user flag and user name.
 */
package com.torberel.news360app.controller.signin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.FacebookOperationCanceledException;
import com.torberel.news360app.R;
import com.torberel.news360app.Router;
import com.torberel.news360app.controller.BaseSocialAuthActivity;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.settings.digest.DigestEmailActivity;
import com.torberel.news360app.model.deprecated.model.base.ActionCancelledException;
import com.torberel.news360app.model.deprecated.model.user.UserResetPasswordCommand;
import com.torberel.news360app.model.deprecated.social.Service;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.view.snackbar.Snackbar;
import com.torberel.news360app.view.toolbar.AppBarLayout;

public class SignInActivity extends BaseSocialAuthActivity implements FragmentManager.OnBackStackChangedListener,
                                                                     ColorSchemeManager.ColorSchemeManagerListener,
                                                                     SignInFragment.SignInFragmentListener {

    /**
     * The IS_/MAIL_ keys are intent extras read here; NEW_USER_PARAM and USER_NAME_PARAM are
     * written into the result intent.
     */
    public static final String IS_SIGN_UP_PARAM = "IS_SIGN_UP_PARAM";
    public static final String IS_PREMIUM_SIGN_UP_PARAM = "IS_PREMIUM_SIGN_UP_PARAM";
    public static final String NEW_USER_PARAM = "NEW_USER_PARAM";
    public static final String USER_NAME_PARAM = "USER_NAME_PARAM";
    public static final String MAIL_SIGNIN_ONLY_PARAM = "MAIL_SIGNIN_ONLY_PARAM";
    public static final String MAIL_SIGNUP_ONLY_PARAM = "MAIL_SIGNUP_ONLY_PARAM";

    /**
     * Matched in onActivityResult to finish after the digest email screen returns.
     */
    private static final int DIGEST_EMAIL_REQUEST_CODE = 10001;

    /**
     * Bundle keys that keep isNewUser and userName across recreation, because finishWithSuccess
     * may run only after DigestEmailActivity returns.
     */
    public static final String IS_NEW_USER_STATE_KEY = "IS_NEW_USER_STATE_KEY";
    public static final String USER_NAME_KEY = "USER_NAME_KEY";

    private View root;
    private View fragmentContainer;
    /**
     * Its visibility is the busy flag read by isProcessing().
     */
    private View loaderContainer;
    /**
     * Built on the first displaySocialAuthView call and reused after that; null until then.
     */
    private Dialog socialAuthDialog;
    /**
     * Set only by a successful onSignInCompleted and copied into the result intent.
     */
    private boolean isNewUser;
    private String userName;

    @Override
    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(this);
    }

    private MainColorScheme getMainColorScheme() {
        ColorSchemeManager colorSchemeManager = getColorSchemeManager();
        return colorSchemeManager.getApplicationColorScheme().getMainColorScheme();
    }

    private boolean isSmartphone() {
        return DeviceManager.getInstance(this).isSmartphone();
    }

    /**
     * Order matters here: the state restore comes first, the layout must be set before any
     * findViewById, and root and loaderContainer must be assigned before updateColors and before
     * back handling reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            isNewUser = savedInstanceState.getBoolean(IS_NEW_USER_STATE_KEY);
            userName = savedInstanceState.getString(USER_NAME_KEY);
        }

        // Registered before the fragment is added and removed in onDestroy.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        setContentView(R.layout.activity_signin);

        final AppBarLayout appBar = findViewById(R.id.appBarLayout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(createActionBarString(getString(getMainTitleRes()), getMainColorScheme().getActionBarTextColor()));

        setAppBar(appBar);
        setToolbar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (needUpdateStatusBar()) {
            updateStatusBar();
        }

        root = findViewById(R.id.container);
        fragmentContainer = findViewById(R.id.fragment_container);
        loaderContainer = findViewById(R.id.loader_view);
        // A null listener still makes the view clickable, so the visible loader absorbs touches
        // instead of passing them to the form below.
        loaderContainer.setOnClickListener(null);

        // Phones are locked to portrait; other devices show the screen as a fixed-size centered
        // popup.
        if (isSmartphone()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setupPopupUI();
        }

        initializeFitSystemWindows();

        getColorSchemeManager().addListener(this);
        updateColors();

        // After recreation the fragment manager has restored the fragment under its tag, so it is
        // reused; the setters below run on both paths.
        SignInFragment signInFragment = getSignInFragment();
        if (signInFragment == null) {
            signInFragment = new SignInFragment();
            addSignInFragment(signInFragment);
        }
        signInFragment.setSignUp(isSignUp());
        signInFragment.setPremiumSignUp(isPremiumSignUp());
        signInFragment.setFragmentContainer(fragmentContainer);

        boolean mailSignInOnly = getIntent().getBooleanExtra(MAIL_SIGNIN_ONLY_PARAM, false);
        boolean mailSignUpOnly = getIntent().getBooleanExtra(MAIL_SIGNUP_ONLY_PARAM, false);
        // Mail-only screens are opened only on a fresh start, since after recreation the back
        // stack already holds them.
        if (savedInstanceState == null) {
            if (mailSignInOnly) {
                signInFragment.showMailOnlySignIn();
            } else if (mailSignUpOnly) {
                signInFragment.showMailOnlySignUp();
            }
        }

        // Sets the initial title and tracked screen; an empty back stack yields "Sign In", which
        // maps to the main screen.
        onTopBackEntryChanged(getTopBackStackEntryName());
    }

    /**
     * Phones use the content view and other devices the popup container. The snackbar is moved
     * into that view when it has a different parent, so it shows inside the area that fits system
     * windows.
     */
    private void initializeFitSystemWindows() {
        ViewGroup container = (ViewGroup) findViewById(isSmartphone() ? com.torberel.news360app.ui.R.id.content : com.torberel.news360app.ui.R.id.container);
        container.setFitsSystemWindows(true);

        Snackbar snackbar = getSnackbar();
        ViewGroup snackbarParent = (ViewGroup) snackbar.getParent();
        if (container != snackbarParent) {
            snackbarParent.removeView(snackbar);
            container.addView(snackbar);
        }
    }

    private SignInFragment getSignInFragment() {
        return (SignInFragment)getSupportFragmentManager().findFragmentByTag("socialSignIn");
    }

    @Override
    protected boolean needUpdateStatusBar() {
        return isSmartphone();
    }

    /**
     * Makes SignInFragment the listener of each attached mail fragment. If SignInFragment cannot
     * be found by tag at that moment, the mail fragment is left unwired here.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        SignInFragment signInFragment = getSignInFragment();
        if (signInFragment != null && fragment instanceof MailAuthFragment) {
            MailAuthFragment mailFragment = (MailAuthFragment)fragment;
            mailFragment.setListener(signInFragment);
        }
    }

    /**
     * Sizes the root to 400 dp wide, with a height from resources, centered in the window, and
     * removes the toolbar back arrow.
     */
    private void setupPopupUI() {
        getToolbar().setNavigationIcon(null);

        FrameLayout.LayoutParams rootLayoutParams = (FrameLayout.LayoutParams) root.getLayoutParams();
        rootLayoutParams.width = (int)UIUtils.convertDipToPixels(400);
        rootLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.signin_height);
        rootLayoutParams.gravity = Gravity.CENTER;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    private boolean isSignUp() {
        return getIntent().getBooleanExtra(IS_SIGN_UP_PARAM, false);
    }

    private boolean isPremiumSignUp() {
        return getIntent().getBooleanExtra(IS_PREMIUM_SIGN_UP_PARAM, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_NEW_USER_STATE_KEY, isNewUser);
        outState.putString(USER_NAME_KEY, userName);
    }

    /**
     * executePendingTransactions runs the add at once, so findFragmentByTag("socialSignIn")
     * returns this fragment immediately after.
     */
    private void addSignInFragment(SignInFragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, fragment, "socialSignIn")
                .commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Unregisters both listeners and closes the auth dialog, so neither refers to the destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        getColorSchemeManager().removeListener(this);

        if (socialAuthDialog != null && socialAuthDialog.isShowing()) {
            socialAuthDialog.dismiss();
        }
    }

    private void updateActionBarTitle(int titleRes) {
        setTitle(getString(titleRes), getMainColorScheme().getActionBarTextColor());
    }

    /**
     * An open auth dialog is closed first, and back does nothing while the loader is visible. When
     * the top entry is "mailSignIn" and the activity was started with MAIL_SIGNIN_ONLY_PARAM, the
     * activity finishes instead of popping back to a main screen the user never saw; the same
     * holds for sign-up.
     */
    @Override
    public void onBackPressed() {
        if (socialAuthDialog != null && socialAuthDialog.isShowing()) {
            socialAuthDialog.dismiss();
        } else if (!isProcessing()) {
            String topEntryName = getTopBackStackEntryName();
            if (shouldCloseActivityOnBack(topEntryName)) {
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onBackStackChanged() {
        onTopBackEntryChanged(getTopBackStackEntryName());
    }

    private void onTopBackEntryChanged(String tag) {
        if ("mailSignIn".equals(tag)) {
            onMailSignInScreenShown();
        } else if ("mailSignUp".equals(tag)) {
            onMailSignUpScreenShown();
        } else if ("mailReset".equals(tag)) {
            onMailResetScreenShown();
        } else {
            onMainScreenShown();
        }
    }

    private boolean shouldCloseActivityOnBack(String tag) {
        boolean close = false;
        if ("mailSignIn".equals(tag)) {
            close = getIntent().getBooleanExtra(MAIL_SIGNIN_ONLY_PARAM, false);
        } else if ("mailSignUp".equals(tag)) {
            close = getIntent().getBooleanExtra(MAIL_SIGNUP_ONLY_PARAM, false);
        }
        return close;
    }

    /**
     * Returns the last back stack entry's name, or "Sign In" when the stack is empty; that name
     * matches no mail tag.
     */
    private String getTopBackStackEntryName() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        return count > 0 ? fm.getBackStackEntryAt(count - 1).getName() : "Sign In";
    }

    /**
     * root is null until onCreate assigns it, hence the check.
     */
    protected void hideKeyboard() {
        if (root != null) {
            GApp.instance.hideKeyboard(root.getWindowToken());
        }
    }

    private void onMainScreenShown() {
        updateActionBarTitle(getMainTitleRes());
        hideKeyboard();
        getStatisticsDispatcher().trackScreen(this, "Sign In");
    }

    private int getMainTitleRes() {
        return isSignUp() ? R.string.signin_title_signup : R.string.signin_title_signin;
    }

    private void onMailSignInScreenShown() {
        updateActionBarTitle(R.string.signin_title_signin);
        getStatisticsDispatcher().trackScreen(this, "Sign In Email");
    }

    private void onMailSignUpScreenShown() {
        updateActionBarTitle(R.string.signin_title_signup);
        getStatisticsDispatcher().trackScreen(this, "Sign Up Email");
    }

    private void onMailResetScreenShown() {
        updateActionBarTitle(R.string.signin_title_reset_password);
        getStatisticsDispatcher().trackScreen(this, "Reset Password");
    }

    /**
     * The loader is hidden in every case. On error nothing else happens here, and the activity
     * stays open.
     */
    @Override
    public void onSignInCompleted(boolean isNewUser, String name, Exception error) {
        setLoaderVisibility(false);

        if (error == null) {
            this.isNewUser = isNewUser;
            this.userName = name;

            ProfileHolder profileHolder = GApp.getProfileHolder(this);
            Profile profile = GApp.getProfile(this);
            // Only a profile in the ACTUAL state with no digest email sends the user to the digest
            // screen first; otherwise the activity finishes at once.
            if (profileHolder.getState() == ProfileHolder.State.ACTUAL && profile.getDigestEmail() == null) {
                openDigestEmailActivity();
            } else {
                finishWithSuccess();
            }
        }
    }

    private void openDigestEmailActivity() {
        Router.getInstance().startScreenForResult(this, DigestEmailActivity.class, DIGEST_EMAIL_REQUEST_CODE);
    }

    /**
     * A thrown error gets the generic mail message, and a command that reports failure gets a
     * message with its email. A successful reset shows nothing here.
     */
    @Override
    public void onUserPasswordReset(UserResetPasswordCommand command, Exception error) {
        setLoaderVisibility(false);

        if (error != null) {
            showSnackbar(getString(R.string.signin_mail_error));
        } else if (!command.isSuccess()) {
            showSnackbar(getString(R.string.signin_mail_reset_error, command.getEmail()));
        }
    }

    private void showSnackbar(String message) {
        Snackbar snackbar = getSnackbar();
        snackbar.setIconView(null);
        snackbar.setText(message);
        snackbar.show();
    }

    private void finishWithSuccess() {
        Intent intent = new Intent();
        intent.putExtra(NEW_USER_PARAM, isNewUser);
        intent.putExtra(USER_NAME_PARAM, userName);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Any result for the digest request, whatever its resultCode, finishes with success using the
     * saved isNewUser and userName.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case DIGEST_EMAIL_REQUEST_CODE: {
                finishWithSuccess();
                break;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Applied after super.finish(), which is when the platform honors a transition override
        // for a closing activity.
        Router.getInstance().overridePopupFinishAnimation(this);
    }

    @Override
    public void onStartLoading() {
        setLoaderVisibility(true);
    }

    @Override
    public Snackbar getSnackbar() {
        return findViewById(R.id.snackbar);
    }

    public boolean isProcessing() {
        return loaderContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * INVISIBLE rather than GONE keeps the loader's layout space; isProcessing only checks for
     * VISIBLE.
     */
    private void setLoaderVisibility(boolean visible) {
        loaderContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The loader stays visible on success and is handed over to the completion. On error the
     * loader is hidden, and a snackbar naming the service appears unless the error is a
     * FacebookOperationCanceledException or an ActionCancelledException.
     */
    @Override
    public void authorizeForSignIn(final SocialManager.ServiceType serviceType, final Service.AuthorizationCompletion completion) {
        setLoaderVisibility(true);

        performAuthorizedSocialAction(serviceType, false, new Service.AuthorizationCompletion() {
            @Override
            public void invoke(Service service, Exception error) {
                if (error != null) {
                    setLoaderVisibility(false);

                    boolean canceled = error instanceof FacebookOperationCanceledException || error instanceof ActionCancelledException;
                    if (!canceled) {
                        String message = getResources().getString(R.string.signin_service_error,
                                                                  SocialManager.getServiceLocalizedName(SignInActivity.this, serviceType));
                        showSnackbar(message);
                    }
                } else {
                    completion.invoke(service, error);
                }
            }
        });
    }

    /**
     * The cancel listener stops web authorization in the dialog's WebView, and the dismiss
     * listener tracks "Sign In" again. The close arrow calls cancel(), which fires both listeners.
     */
    @Override
    protected void displaySocialAuthView(int serviceRequestCode, SocialManager.ServiceType serviceType) {
        if (socialAuthDialog == null) {
            socialAuthDialog = new Dialog(this, R.style.DefaultDialogTheme);
            socialAuthDialog.setContentView(R.layout.dialog_webview_signin);
            initSocialAuthDialogUI();

            socialAuthDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelWebAuthorization((WebView) socialAuthDialog.findViewById(R.id.webView));
                }
            });

            socialAuthDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    getStatisticsDispatcher().trackScreen(SignInActivity.this, "Sign In");
                }
            });

            View closeImage = socialAuthDialog.findViewById(R.id.arrow_image);
            if (closeImage != null) {
                closeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        socialAuthDialog.cancel();
                    }
                });
            }
        }

        socialAuthDialog.show();
    }

    /**
     * Gives the dialog's top bar and title the action bar colors and the SemiBold typeface of the
     * current scheme.
     */
    protected void initSocialAuthDialogUI() {
        socialAuthDialog.findViewById(R.id.topbar).setBackgroundColor(getMainColorScheme().getActionBarColor());
        TextView title = socialAuthDialog.findViewById(androidx.media.R.id.title);
        title.setTypeface(FontsManager.getInstance(this).getDefaultTypeface(FontsManager.FontStyle.SemiBold));
        title.setTextColor(getMainColorScheme().getActionBarTextColor());
    }

    /**
     * Uses dismiss() rather than cancel(), so cancelWebAuthorization is not called on this path.
     */
    @Override
    protected void hideSocialAuthView(int serviceRequestCode, SocialManager.ServiceType serviceType) {
        if (socialAuthDialog != null && socialAuthDialog.isShowing()) {
            socialAuthDialog.dismiss();
        }
    }

    /**
     * Returns null until the dialog has been built.
     */
    @Override
    protected WebView getAuthWebView(int requestCode) {
        return socialAuthDialog != null ? (WebView) socialAuthDialog.findViewById(R.id.webView) : null;
    }

    @Override
    protected View getAuthWebViewProgress(int requestCode) {
        return null;
    }

    @Override
    protected void onWebAuthError(int requestCode, String message) {
        showSnackbar(message);
    }

    @Override
    public void onColorSchemeChanged() {
        updateColors();
    }

    /**
     * Runs in onCreate and on every color scheme change.
     */
    private void updateColors() {
        updateActionBarColor();
        updateContainerBackgroundColor();
    }

    private void updateContainerBackgroundColor() {
        MainColorScheme ms = getMainColorScheme();
        // Phones fill the root with the main background; the popup uses the action panel color.
        int backgroundColor = isSmartphone() ? ms.getBackgroundColor() : ms.getActionPanelBg();
        root.setBackgroundColor(backgroundColor);
    }

    /**
     * Phones restyle the back icon and status bar; other devices have no back icon and only tint
     * the app bar.
     */
    private void updateActionBarColor() {
        MainColorScheme ms = getMainColorScheme();
        if (isSmartphone()) {
            setActionBarNavigationIcon(ms.getActionBarBackIconId());
            updateStatusBarColor(ms.getBackgroundColor());
        } else {
            getAppBar().setBackgroundColor(ms.getBackgroundColor());
        }
    }
}
