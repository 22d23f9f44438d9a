/*
 * Shows the user why a sign-in or sign-up request failed, as either a snackbar message or a modal
 * dialog. show() sends authorization failures from mail sign-in, and every connection failure, to
 * the snackbar. Authorization failures from any other sign-in type go to a styled AlertDialog
 * whose positive button offers the opposite action. Every path ends with ErrorCallback.onFinish,
 * which gets true only when the dialog's positive button was pressed, right after onAction. Colors
 * come from the ColorSchemeManager singleton through three overridable getters.
 */
package com.torberel.news360app.controller.signin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.deprecated.model.user.UserSignIn;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.ui.span.CustomTypefaceSpan;
import com.torberel.news360app.view.snackbar.Snackbar;

public class SignErrorPresenter {
    /**
     * No-op implementation of ErrorCallback, so a caller overrides only the method it cares about.
     */
    public static class ErrorCallbackAdapter implements ErrorCallback {
        @Override
        public void onAction() {

        }

        @Override
        public void onFinish(boolean modalShown) {

        }
    }

    /**
     * onFinish is called once on every path. onAction is called only from the dialog's positive
     * button, and always just before onFinish(true).
     */
    public interface ErrorCallback {
        void onAction();
        void onFinish(boolean modalShown);
    }

    /**
     * The snackbar supplies both the place to show text and the Context for resource lookups. For
     * example, a MAIL request with an authorization error goes to the snackbar, a non-mail one
     * goes to the dialog, and any request without an authorization error gets the connection
     * message in the snackbar.
     */
    public void show(Snackbar snackbar, UserSignIn request, ErrorCallback callback) {
        if (request.isAuthorizationError()) {
            String error = getAuthorizationError(snackbar.getContext(), request);
            boolean isMail = request.getSignInType() == SettingsManager.SignIn.MAIL;
            if (isMail) {
                showToast(snackbar, error, callback);
            } else {
                showDialog(snackbar.getContext(), request, error, callback);
            }
        } else {
            String error = getConnectionError(snackbar.getContext(), request);
            showToast(snackbar, error, callback);
        }
    }

    private void showDialog(Context context, UserSignIn request, String error, final ErrorCallback callback) {
        AlertDialog dialog = createDialog(context, request, error, callback);
        // Outside touches are ignored, so the dialog closes only through its buttons or back; back
        // goes to the cancel listener below and reports onFinish(false).
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onFinish(false);
            }
        });
        dialog.show();
        // Runs after show() and replaces the window background given by the theme with the
        // scheme's sign dialog drawable.
        dialog.getWindow().setBackgroundDrawable(getMainColorScheme(context).getSignDialogBg());
    }

    private AlertDialog createDialog(Context context, UserSignIn request, String error, final ErrorCallback callback) {
        boolean signUp = request.isCreateUser();

        // Sign-up failures get the sign-up title and a "Sign In" positive button; sign-in failures
        // get the reverse.
        int titleId = signUp ? R.string.intro_social_signup_error_title : R.string.intro_social_signin_error_title;
        // The positive button offers the opposite action to the one that failed
        int positiveButtonId = signUp ? R.string.signin_title_signin : R.string.signin_title_signup;

        MainColorScheme colorScheme = getMainColorScheme(context);
        // Each text is wrapped in its own span, so font, color and size come from the color scheme
        // instead of the dialog theme; sizes are 18, 16 and 14 sp converted to pixels.
        CharSequence title = createSequence(context,
                                            context.getString(titleId),
                                            true,
                                            colorScheme.getMuteTitleTextColor(),
                                            (int) UIUtils.convertSpToPixels(18));
        CharSequence message = createSequence(context,
                                              error,
                                              false,
                                              colorScheme.getMuteSubtitleTextColor(),
                                              (int) UIUtils.convertSpToPixels(16));
        CharSequence negativeButton = createSequence(context,
                                                     context.getString(R.string.cancel),
                                                     true,
                                                     colorScheme.getDialogButtonTextColor().getDefaultColor(),
                                                     (int) UIUtils.convertSpToPixels(14));
        CharSequence positiveButton = createSequence(context,
                                                     context.getString(positiveButtonId),
                                                     true,
                                                     colorScheme.getDialogButtonTextColor().getDefaultColor(),
                                                     (int) UIUtils.convertSpToPixels(14));

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        builder.setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onFinish(false);
                    }
                })
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Callers always see onAction before onFinish(true), so the alternative
                        // action is known when the flow is finished.
                        callback.onAction();
                        callback.onFinish(true);
                    }
                });
        return builder.create();
    }

    /**
     * Clears any icon left on the shared snackbar, then reports onFinish(false) right after
     * show(), without waiting for the snackbar to hide.
     */
    private void showToast(Snackbar snackbar, String error, ErrorCallback callback) {
        snackbar.setIconView(null);
        snackbar.setText(error);
        snackbar.show();

        callback.onFinish(false);
    }

    /**
     * Bold text uses the SemiBold default typeface and other text uses Regular. One span covers
     * the whole text; INCLUSIVE_INCLUSIVE makes text inserted at either edge keep the style. Empty
     * text gets a zero-length span.
     */
    private CharSequence createSequence(Context context, String text, boolean bold, int textColor, int textSizePx) {
        FontsManager.FontStyle style = bold ? FontsManager.FontStyle.SemiBold : FontsManager.FontStyle.Regular;
        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(FontsManager.getInstance(context).getDefaultTypeface(style));
        typefaceSpan.setColor(textColor);
        typefaceSpan.setTextSize(textSizePx);
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        spannable.setSpan(typefaceSpan, 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannable;
    }

    /**
     * Picks one of four messages from two flags; for example, a MAIL request with isCreateUser()
     * true gets intro_mail_signup_error.
     */
    private String getAuthorizationError(Context context, UserSignIn request) {
        boolean isMail = request.getSignInType() == SettingsManager.SignIn.MAIL;
        boolean signUp = request.isCreateUser();

        String error;
        if (isMail) {
            error = signUp ? context.getString(R.string.intro_mail_signup_error) : context.getString(R.string.intro_mail_signin_error) ;
        } else {
            error = signUp ? context.getString(R.string.intro_social_signup_error_text) : context.getString(R.string.intro_social_signin_error_text);
        }
        return error;
    }

    /**
     * The mail message comes from the application instance rather than the passed Context. Other
     * sign-in types format their network name into a generic message.
     */
    private String getConnectionError(Context context, UserSignIn request) {
        boolean isMail = request.getSignInType() == SettingsManager.SignIn.MAIL;
        return isMail ? GApp.instance.getString(R.string.signin_mail_error)
                      : getNetworkError(context, request.getNetwork());
    }

    /**
     * Substitutes the network name as the format argument of signin_error.
     */
    public String getNetworkError(Context context, String network) {
        return context.getString(R.string.signin_error, network);
    }

    /**
     * These three getters resolve the scheme fresh on every call, so a scheme change shows up in
     * the next dialog.
     */
    protected MainColorScheme getMainColorScheme(Context context) {
        return getApplicationColorScheme(context).getMainColorScheme();
    }

    protected ApplicationColorScheme getApplicationColorScheme(Context context) {
        return getColorSchemeManager(context).getApplicationColorScheme();
    }

    protected ColorSchemeManager getColorSchemeManager(Context context) {
        return ColorSchemeManager.getInstance(context);
    }
}
