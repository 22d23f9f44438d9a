/*
 * Base for the email forms. It holds the email and password inputs and the action button, styles
 * and validates them, and reapplies colors and sizes when the scheme or configuration changes.
 * onViewCreated calls the subclass's bindViews to assign the view fields, then initializeViews and
 * initializeListeners. It registers with the color scheme manager until onDestroyView. Focus
 * styling is set up in onViewStateRestored and recomputes padding, corner radii and password
 * toggle visibility on each focus change. checkInputs writes both fields' error text and runs
 * again on every edit while an error is shown.
 */
package com.torberel.news360app.controller.signin;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.tools.UIUtils;

import java.util.regex.Pattern;

public abstract class MailFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener {

    //ui
    protected TextInputEditText emailField;
    protected TextInputEditText passwordField;

    /**
     * Wrappers that show the hints, error text and password toggle for the two inputs.
     */
    protected TextInputLayout emailFieldLayout;
    protected TextInputLayout passwordFieldLayout;

    /**
     * The single action button; subclasses set its label and click action for each mode.
     */
    protected TextView currentButton;
    /**
     * Resized by updateContainerLayout, which skips it while it is null.
     */
    protected View formContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets menu_actions be inflated; subclasses may override this choice.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setting a click listener marks the root clickable even when the listener is null, so
        // taps on empty form area are consumed rather than passed to views behind it.
        view.setOnClickListener(null);

        // The order matters: views must be bound before they are styled or given listeners, and
        // updateColorScheme needs the bound layouts.
        bindViews(view);
        initializeViews();
        initializeListeners();

        // Paired with removeListener in onDestroyView, so a destroyed view is not recolored.
        getColorSchemeManager().addListener(this);
        updateColorScheme();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        initializeFields();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focuses the email field unless either field already has focus, for example focus
        // restored on the password.
        if (!emailField.isFocused() && !passwordField.isFocused()) {
            emailField.requestFocus();
        }
    }

    protected abstract void bindViews(View view);

    private void initializeFields() {
        setupEditText(emailFieldLayout, emailField);
        setupEditText(passwordFieldLayout, passwordField);
    }

    private void setupEditText(TextInputLayout layout, TextInputEditText editText) {
        // Background and paddings are captured once, before any change, so each focus update
        // starts from the original values and offsets do not accumulate.
        Drawable bg = editText.getBackground();

        int currentTopPadding = editText.getPaddingTop();
        int currentBottomPadding = editText.getPaddingBottom();

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChanged(layout, editText, bg, currentTopPadding, currentBottomPadding);
            }
        });

        // Applies the current focus style right away, not only on the first focus change.
        onFocusChanged(layout, editText, bg, currentTopPadding, currentBottomPadding);

        setupInputErrorLayout(layout);
    }

    private void onFocusChanged(TextInputLayout layout, TextInputEditText editText, Drawable bg, int currentTopPadding, int currentBottomPadding) {
        updateFieldPaddings(editText, bg, currentTopPadding, currentBottomPadding);
        updateFieldCornerRadius(layout, editText.hasFocus());
        updatePasswordToggle(layout);
    }

    private void setupInputErrorLayout(TextInputLayout layout) {
        TextView errorTextView = (TextView) layout.findViewById(R.id.textinput_error);

        if (errorTextView != null) {
            // A top padding of minus 2 dip with font padding off pulls the error text up toward
            // the field.
            errorTextView.setPadding(errorTextView.getPaddingLeft(), -(int)UIUtils.convertDipToPixels(2), errorTextView.getPaddingRight(), errorTextView.getPaddingBottom());
            errorTextView.setIncludeFontPadding(false);
        }
    }

    private void updateFieldPaddings(TextInputEditText editText, Drawable bg, int currentTopPadding, int currentBottomPadding) {
        boolean hasFocus = editText.hasFocus();
        int hintOffset = 0;

        // A focused field gets its original background back and the keyboard is shown.
        if (hasFocus) {
            editText.setBackground(bg);

            GApp.instance.showKeyboard(editText);
        } else {
            // An empty unfocused field moves its content by 10 dip. For example, with original top
            // 20 px, bottom 8 px and an offset of 10 px, padding becomes top 10 and bottom 18. The
            // sum stays 28, so the field height does not change.
            if(editText.getText().length() == 0)
                hintOffset = (int)UIUtils.convertDipToPixels(10);

            editText.setBackground(null);
        }

        int paddingHorz = (int)UIUtils.convertDipToPixels(12);
        // Horizontal padding is set to 12 dip on both sides in every state.
        editText.setPadding(paddingHorz, currentTopPadding - hintOffset, paddingHorz, currentBottomPadding + hintOffset);
    }

    private void updateFieldCornerRadius(TextInputLayout layout, boolean hasFocus) {
        float radius = UIUtils.convertDipToPixels(8);

        // A focused field gets 8 dip top corners and square bottom corners; an unfocused one
        // rounds all four corners.
        if (hasFocus) {
            layout.setBoxCornerRadii(radius, radius, 0, 0);
        } else {
            layout.setBoxCornerRadii(radius, radius, radius, radius);
        }
    }

    private void updatePasswordToggle(TextInputLayout layout) {
        // Null when the layout has no password toggle; nothing happens then.
        View toggleView = layout.findViewById(R.id.text_input_password_toggle);

        if(toggleView != null) {
            // Alpha 0 while the field is empty; fades to 1 once it has text.
            int alpha = layout.getEditText().getText().length() > 0 ? 1 : 0;
            toggleView.animate().alpha(alpha);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflated before the super call, so items added by overrides, such as MailAuthFragment's
        // next button, come after menu_actions.
        inflater.inflate(R.menu.menu_actions, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getColorSchemeManager().removeListener(this);
    }

    protected void initializeViews() {
        FontsManager fm = FontsManager.getInstance(getActivity());
        currentButton.setTypeface(fm.getDefaultTypeface());
        emailField.setTypeface(fm.getDefaultTypeface());
        passwordField.setTypeface(fm.getDefaultTypeface());
    }

    protected void initializeListeners() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing the first character (start 0, before 0) and deleting back to empty (start
                // 0) both pass this test. Those are the moments the toggle must appear or vanish.
                // Only edits made while the password field has focus count.
                if (( start == 0 || before == 0 ) && passwordField.isFocused()) {
                    updatePasswordToggle(passwordFieldLayout);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                CharSequence emailError = emailFieldLayout.getError();
                // The password error counts only while its layout is shown, so a hidden password
                // field in reset mode triggers no rechecks.
                CharSequence passError = passwordFieldLayout.isShown() ? passwordFieldLayout.getError() : null;

                // Revalidation starts only once an error is on screen. A first-time entry shows no
                // errors while typing, but a shown error clears as soon as the input becomes
                // valid.
                if(emailError != null || passError != null) {
                    checkInputs();
                }
            }
        };

        TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done clicks the action button only if it is enabled, which runs the current
                // mode's action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (currentButton.isEnabled()) {
                        currentButton.performClick();
                    }

                } else if(actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Next and Previous move focus to the nearest view below or above, if there is
                    // one.
                    View v = textView.focusSearch(View.FOCUS_DOWN);
                    if (v != null)
                        v.requestFocus();

                } else if(actionId == EditorInfo.IME_ACTION_PREVIOUS) {
                    View v = textView.focusSearch(View.FOCUS_UP);
                    if (v != null)
                        v.requestFocus();
                }

                // Every editor action is consumed, including those not handled above.
                return true;
            }
        };

        emailField.addTextChangedListener(watcher);
        emailField.setOnEditorActionListener(onEditorActionListener);

        passwordField.addTextChangedListener(watcher);
        passwordField.setOnEditorActionListener(onEditorActionListener);
    }

    /**
     * email must be non-null, because its length is used to put the cursor at the end.
     */
    public void setEmailText(String email) {
        emailField.setText(email);
        emailField.setSelection(email.length());
    }

    public String getEmailText() {
        return emailField.getText().toString();
    }

    protected void clearTextFields() {
        passwordField.setText("");
    }

    protected boolean checkInputs() {
        // Both checks run before their results are combined, so each field's error is set or
        // cleared. A short-circuit && would skip the email check whenever the password fails.
        boolean passValid = checkPassInput();
        boolean emailValid = checkEmailInput();

        return passValid && emailValid;
    }

    private boolean checkPassInput() {
        String passError = getPassInputError();
        boolean incorrect = passError != null;

        passwordFieldLayout.setError(passError);

        return !incorrect;
    }

    protected String getPassInputError() {
        // Enforced only while the field is shown, so a hidden password never blocks the email-only
        // flow.
        if(passwordField.isShown() && passwordField.getText().toString().length() == 0) {
            return getString(R.string.signin_error_password_empty);
        }

        return null;
    }

    private boolean checkEmailInput() {
        String emailError = getEmailInputError();
        boolean incorrect = emailError != null;

        emailFieldLayout.setError(emailError);

        return !incorrect;
    }

    protected String getEmailInputError() {
        String emailRegex = "^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$";
        boolean emailValid = Pattern.matches(emailRegex, emailField.getText().toString());

        // Null means valid. checkEmailInput passes this value to setError, which clears the error
        // when it is null.
        return emailValid ? null : getString(R.string.signin_error_invalid_email);
    }

    /**
     * Called by the color scheme manager while this fragment is registered, between onViewCreated
     * and onDestroyView.
     */
    @Override
    public void onColorSchemeChanged() {
        updateColorScheme();
    }

    protected void updateColorScheme() {
        updateEditTextFields();
    }

    private void updateEditTextFields() {
        MainColorScheme mcs = getMainColorScheme();

        setInputUIColor(emailFieldLayout);
        setInputUIColor(passwordFieldLayout);

        // Both fields use the scheme's email text color and edit-text highlight color.
        int textColor = mcs.getEmailTextColor();

        passwordField.setTextColor(textColor);
        passwordField.setHighlightColor(mcs.getEditTextHighlightColor());

        passwordFieldLayout.setPasswordVisibilityToggleTintList(mcs.getEmailPasswordToggleColorList());

        emailField.setTextColor(textColor);
        emailField.setHighlightColor(mcs.getEditTextHighlightColor());
    }

    private void setInputUIColor(TextInputLayout layout) {
        MainColorScheme mcs = getMainColorScheme();

        layout.setBoxBackgroundColor(mcs.getEmailBoxBackgroundColor());

        layout.setDefaultHintTextColor(mcs.getEmailHintColorList());

        layout.setHelperTextColor(mcs.getEmailHintColorList());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Dimension resources may differ for the new configuration, so sizes are applied again.
        updateLayoutByConfiguration();
    }

    protected void updateLayoutByConfiguration() {
        updateContainerLayout();
        updateCurrentButtonLayout();
    }

    protected void updateContainerLayout() {
        if(formContainer != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) formContainer.getLayoutParams();
            // Width comes from a resource; horizontal padding is replaced while vertical padding
            // is kept.
            lp.width = getResources().getDimensionPixelOffset(R.dimen.mail_width);

            int padding = getResources().getDimensionPixelOffset(R.dimen.mail_padding);
            formContainer.setPadding(padding, formContainer.getPaddingTop(), padding, formContainer.getPaddingBottom());
        }
    }

    private void updateCurrentButtonLayout() {
        // Sets the height on the existing layout params in place.
        currentButton.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.mail_button_height);
    }
}
