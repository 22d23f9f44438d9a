/*
 * Drives one email form through three modes: sign-in, sign-up and password reset, built on the
 * shared field handling of MailFragment. Each show...UI method sets which views are visible. It
 * also rebinds the single action button to the matching click handler, which validates input and
 * passes it to the SignInMailFragmentListener. The listener must be set before onCreate, because
 * it decides whether an options-menu next button appears. Subclasses supply that button's title
 * and action through getNextButtonTitle and onNextActionPressed. Mode switches are not done here;
 * they are requested from the listener along with the currently typed email.
 */
package com.torberel.news360app.controller.signin;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.view.snackbar.Snackbar;

public class MailAuthFragment extends MailFragment implements ColorSchemeManager.ColorSchemeManagerListener {

    /**
     * Host callbacks. This must be set before onCreate, which dereferences it without a null
     * check; the click handlers check for null and then do nothing.
     */
    private SignInMailFragmentListener listener;

    //ui
    private TextView titleHint, forgotButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the base class's unconditional setHasOptionsMenu(true), so the host decides
        // whether the menu, and with it the next button, is used.
        setHasOptionsMenu(listener.needNextButton());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signin_mail, null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // A title of 0 means no next button. MailSignInFragment and MailSignUpFragment each return
        // a string resource, so both of them show one.
        int title = getNextButtonTitle();
        if (title != 0)
            addMenuNextButton(menu, title);
    }

    private void addMenuNextButton(Menu menu, int title) {
        // The item has no title of its own; the TextView action view set below carries the text,
        // so it can use the app font and the link color list.
        MenuItem item = menu.add(0, R.id.mail_next_action, 0, null);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        TextView textView = new TextView(getContext());

        Typeface typeface = FontsManager.getInstance(getContext()).getDefaultTypeface(FontsManager.FontStyle.SemiBold);
        textView.setTypeface(typeface);

        textView.setTextColor(getMainColorScheme().getEmailLinkTextColorList());
        textView.setText(getString(title));
        // The value is already converted to pixels, so the unit passed is COMPLEX_UNIT_PX and it
        // is not scaled again.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.convertDipToPixels(18));
        textView.setPadding(0, 0, (int) UIUtils.convertDipToPixels(16), 0);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextActionPressed();
            }
        });

        item.setActionView(textView);
    }

    @Override
    protected void bindViews(View view) {
        // Fills the protected fields declared in MailFragment. onViewCreated calls this first, so
        // initializeViews and initializeListeners find them set.
        titleHint = (TextView) view.findViewById(R.id.title_hint);

        emailFieldLayout = (TextInputLayout) view.findViewById(R.id.email_layout);
        emailField = (TextInputEditText) view.findViewById(R.id.email_input);

        passwordField = (TextInputEditText) view.findViewById(R.id.password_input);
        passwordFieldLayout = (TextInputLayout) view.findViewById(R.id.password_layout);

        forgotButton = (TextView) view.findViewById(R.id.mail_forgot_button);
        currentButton = (TextView) view.findViewById(R.id.mail_current_button);
    }

    @Override
    protected void initializeViews() {
        super.initializeViews();

        FontsManager fm = FontsManager.getInstance(getActivity());

        titleHint.setTypeface(fm.getDefaultTypeface());

        forgotButton.setTypeface(fm.getDefaultTypeface());
        emailField.setTypeface(fm.getDefaultTypeface());

        setForgotButtonAttributes();
    }

    private void setForgotButtonAttributes() {
        // The string resource is parsed as HTML, so markup inside it is rendered.
        forgotButton.setText(Html.fromHtml(getResources().getString(R.string.signin_button_forgot)));
        forgotButton.setTextColor(getMainColorScheme().getEmailLinkTextColorList());
    }

    @Override
    protected void initializeListeners() {
        super.initializeListeners();

        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the host to switch to reset mode and passes along the typed email.
                onShowResetPasswordClick();
            }
        });
    }

    protected void showSignInUI() {
        // Clears only the password, so the email carries over between modes.
        clearTextFields();

        // Restores the password field that showResetPasswordUI hides.
        passwordFieldLayout.setVisibility(View.VISIBLE);

        titleHint.setVisibility(View.GONE);
        forgotButton.setVisibility(View.VISIBLE);

        // The one action button is rebound in every mode and the new listener replaces the old
        // one. The button, and the keyboard Done action that clicks it, therefore triggers only
        // the current mode's action.
        currentButton.setText(R.string.signin_title_signin);
        currentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignInClick();
            }
        });

        updateContainerLayout();
    }

    protected void showSignUpUI() {
        clearTextFields();

        titleHint.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the forgot button's space, so the layout does not
        // shift.
        forgotButton.setVisibility(View.INVISIBLE);

        currentButton.setText(R.string.signin_title_signup);
        currentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignUpClick();
            }
        });

        updateContainerLayout();
    }

    protected void showResetPasswordUI() {
        clearTextFields();

        titleHint.setVisibility(View.VISIBLE);

        forgotButton.setVisibility(View.INVISIBLE);
        // Reset needs only the email. With the field hidden, the base getPassInputError skips its
        // empty check because that check tests isShown.
        passwordFieldLayout.setVisibility(View.GONE);

        currentButton.setText(R.string.signin_button_reset);
        currentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetPasswordClick();
            }
        });

        updateContainerLayout();
    }

    private void onSignInClick() {
        // Nothing is sent without a listener. checkInputs marks invalid fields with error text,
        // and the credentials go out only when both email and password pass.
        if (listener != null && checkInputs()) {
            String email = emailField.getText().toString();
            String password = passwordField.getText().toString();

            listener.onMailSignInPressed(email, password);
        }
    }

    private void onSignUpClick() {
        if (listener != null && checkInputs()) {
            String email = emailField.getText().toString();
            String password = passwordField.getText().toString();

            listener.onMailSignUpPressed(email, password);
        }
    }

    private void onResetPasswordClick() {
        // The password field is hidden in this mode, so in MailFragment's checks only the email
        // can fail here.
        if (listener != null && checkInputs()) {
            String email = emailField.getText().toString();

            listener.onMailResetPasswordPressed(email);
        }
    }

    protected void onShowSignUpClick() {
        if (listener != null) {
            // Forwards the typed email so the next mode can start with it filled in.
            listener.onMailShowSignUpPressed(getEmailText());
        }
    }

    protected void onShowSignInClick() {
        if (listener != null) {
            listener.onMailShowSignInPressed(getEmailText());
        }
    }

    protected void onShowResetPasswordClick() {
        if (listener != null) {
            listener.onMailShowResetPasswordPressed(getEmailText());
        }
    }

    /**
     * Hook for the menu next button; subclasses override it to request a mode switch.
     */
    protected void onNextActionPressed() {
        /* Do nothing */
    }

    /**
     * Hook; 0 means onCreateOptionsMenu adds no next button.
     */
    protected int getNextButtonTitle() {
        return 0;
    }

    /**
     * Runs after a reset request succeeds. It shows an icon-less confirmation from the host's
     * snackbar, which must be non-null, then puts the email back and moves focus to the password
     * field.
     */
    public void onResetPasswordSuccess(String email) {
        if (listener != null) {
            Snackbar snackbar = listener.getSnackbar();
            snackbar.setIconView(null);
            snackbar.setTextResource(R.string.signin_reset_success);
            snackbar.show();
        }

        clearTextFields();

        emailField.setText(email);
        passwordField.requestFocus();
    }


    public SignInMailFragmentListener getListener() {
        return listener;
    }

    public void setListener(SignInMailFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    protected void updateLayoutByConfiguration() {
        // Dimension resources can differ per configuration, so margins are re-read after the base
        // class has resized the container and the button.
        super.updateLayoutByConfiguration();

        updateHintLayout();
        updateForgotButtonLayout();
    }

    private void updateHintLayout() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) titleHint.getLayoutParams();
        // Edits the existing layout params object in place.
        lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.mail_title_hint_bottom_margin);
    }

    private void updateForgotButtonLayout() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) forgotButton.getLayoutParams();
        lp.topMargin = getResources().getDimensionPixelOffset(R.dimen.mail_forgot_password_top_margin);
        lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.mail_forgot_password_bottom_margin);
    }

    @Override
    protected void updateColorScheme() {
        super.updateColorScheme();

        // The hint color follows the current scheme's action bar text color.
        titleHint.setTextColor(getMainColorScheme().getActionBarTextColor());
    }

    /**
     * Implemented by the host. needNextButton is read once in onCreate, and getSnackbar must
     * return a usable Snackbar. The three ...Pressed methods receive validated input, and the
     * onMailShow... methods request a mode switch with the typed email.
     */
    interface SignInMailFragmentListener {
        boolean needNextButton();
        Snackbar getSnackbar();

        void onMailSignUpPressed(String email, String password);
        void onMailSignInPressed(String email, String password);
        void onMailResetPasswordPressed(String email);

        void onMailShowSignInPressed(String email);
        void onMailShowSignUpPressed(String email);
        void onMailShowResetPasswordPressed(String email);
    }
}
