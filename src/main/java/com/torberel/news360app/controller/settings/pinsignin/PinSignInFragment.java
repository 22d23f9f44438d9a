/*
 * Runs a PIN sign-in screen: the user types a six-character PIN, which is passed to
 * PinHolder.confirmPin, and the screen switches among input, loading, error and completion states
 * according to the callback's exception. onCreateView only looks up views. onViewCreated then
 * creates the PinHolder, applies fonts, colors and listeners, shows the keyboard and sizes the
 * layout from dimension resources, and onConfigurationChanged reapplies that sizing. A successful
 * confirmation turns the sign-in button into a done button that finishes the host activity.
 * Protected getters and the protected state methods let subclasses reach the views and
 * transitions.
 */
package com.torberel.news360app.controller.settings.pinsignin;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.holder.PinHolder;
import com.torberel.news360app.network.exception.ConnectionError;
import com.torberel.news360app.network.exception.ServerError;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.FragmentViewContainer;

public class PinSignInFragment extends BaseFragment {
    /**
     * Both the input filter and the enable check use this value, so the button is enabled only at
     * exactly six characters: five leaves it disabled, and a seventh keystroke is dropped by the
     * filter.
     */
    private static final int PIN_MAX_LENGTH = 6;
    private TextView startTextView;
    private TextView successSignInTextView;
    private TextView signInButton;

    private EditText pinField;
    private View pinDivider;
    private View pinInputLayout;
    private View progress;
    private View textContainer;

    private FragmentViewContainer rootView;

    private TextView tooManyAttemptsTextView;
    private TextView invalidPinTextView;
    private TextView connectionErrorTextView;
    private TextView serverErrorTextView;

    /**
     * Exists only between onViewCreated, which creates it, and onDestroyView, which destroys it
     * and sets it to null.
     */
    private PinHolder pinHolder;

    protected TextView getStartTextView() {
        return startTextView;
    }

    protected TextView getSignInButton() {
        return signInButton;
    }

    protected TextView getSuccessSignInTextView() {
        return successSignInTextView;
    }

    protected TextView getTooManyAttemptsTextView() {
        return tooManyAttemptsTextView;
    }

    protected TextView getInvalidPinTextView() {
        return invalidPinTextView;
    }

    protected TextView getConnectionErrorTextView() {
        return connectionErrorTextView;
    }

    protected TextView getServerErrorTextView() {
        return serverErrorTextView;
    }

    protected EditText getPinField() {
        return pinField;
    }

    protected View getPinDivider() {
        return pinDivider;
    }

    protected View getPinInputLayout() {
        return pinInputLayout;
    }

    protected View getProgress() {
        return progress;
    }

    protected FragmentViewContainer getRootView() {
        return rootView;
    }

    protected PinHolder getPinHolder() {
        return pinHolder;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root element's own layout_* attributes from the XML are
        // not applied; the root must be a FragmentViewContainer or the cast below throws.
        View view = inflater.inflate(R.layout.fragment_pin_signin, null);

        this.rootView = (FragmentViewContainer) view;

        this.startTextView = (TextView) rootView.findViewById(R.id.start_text);
        this.successSignInTextView = (TextView) rootView.findViewById(R.id.signin_success_text);
        this.signInButton = (TextView) rootView.findViewById(R.id.signin_button);
        this.pinField = (EditText) rootView.findViewById(R.id.pin_field);
        this.pinDivider = rootView.findViewById(R.id.pin_divider);
        this.pinInputLayout = rootView.findViewById(R.id.pin_input_layout);
        this.textContainer = rootView.findViewById(R.id.text_container);
        this.progress = rootView.findViewById(R.id.progress);
        this.tooManyAttemptsTextView = (TextView) rootView.findViewById(R.id.too_many_attempts_text);
        this.invalidPinTextView = (TextView) rootView.findViewById(R.id.invalid_pin_text);
        this.connectionErrorTextView = (TextView) rootView.findViewById(R.id.connection_error_pin);
        this.serverErrorTextView = (TextView) rootView.findViewById(R.id.server_error);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh holder is made each time the view is created, matching the destroy call in
        // onDestroyView.
        this.pinHolder = new PinHolder();

        // Must run here and not in onCreateView, because updateColors reads getView(), which is
        // only set once onCreateView has returned.
        initializeViews();
        initializeListeners();

        GApp.instance.showKeyboard(this.pinField);

        // Applies the same resource-driven sizing that onConfigurationChanged repeats after
        // rotation.
        updateLayoutByConfiguration();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The null check makes a repeated call harmless once the holder has been released.
        if (pinHolder != null) {
            pinHolder.destroy();
            pinHolder = null;
        }

        GApp.instance.hideKeyboard(this.rootView.getWindowToken());
    }

    private void initializeListeners() {
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, deletions included, so the button state always tracks the
                // current length.
                updatePinButton();
            }
        };

        // LengthFilter truncates typed or pasted text to six characters before it reaches the
        // field.
        this.pinField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_MAX_LENGTH)});
        this.pinField.addTextChangedListener(textWatcher);
        this.signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignInClick();
            }
        });
    }

    private void initializeViews() {
        updateTypefaces();
        updateColors();
        // With the field still empty, this leaves the button disabled at start.
        updatePinButton();
    }

    private void updateTypefaces() {
        final FontsManager fontsManager = FontsManager.getInstance(getActivity());

        this.startTextView.setTypeface(fontsManager.getDefaultTypeface());
        this.pinField.setTypeface(fontsManager.getDefaultTypeface());
        this.signInButton.setTypeface(fontsManager.getDefaultTypeface());
        this.successSignInTextView.setTypeface(fontsManager.getDefaultTypeface());
    }

    private void updateColors() {
        updateBackgroundColor();
        this.pinField.setTextColor(getMainColorScheme().getEditTextColor());
        this.pinField.setHintTextColor(getMainColorScheme().getEditTextHintColor());
        this.pinField.setHighlightColor(getMainColorScheme().getEditTextHighlightColor());
        this.pinDivider.setBackgroundColor(getMainColorScheme().getDividerColor());
        // Looks the progress bar up through getView() instead of the stored field, so it depends
        // on the fragment's view already being attached.
        ViewColorUtils.updateProgressBarColor((ProgressBar)getView().findViewById(R.id.progress));
    }

    private void updateBackgroundColor() {
        final int foregroundColor = getMainColorScheme().getFragmentContainerForegroundColor();
        final int backgroundColor = getMainColorScheme().getFragmentContainerBackgroundColor();

        this.rootView.setColors(backgroundColor, foregroundColor);
    }

    private void updatePinButton() {
        // Counts characters only; the content is not checked here.
        final boolean buttonIsEnabled = (this.pinField.getText().length() == PIN_MAX_LENGTH);

        this.signInButton.setEnabled(buttonIsEnabled);
    }

    private void onSignInClick() {
        confirmPin();
    }

    private void confirmPin() {
        // Guards the request, so nothing is sent and no loading state appears unless exactly six
        // characters are present.
        if (this.pinField.getText().length() == PIN_MAX_LENGTH) {
            showLoadingUI();
            // A null exception in the callback means success; every outcome is routed through
            // handlePinConfirmed.
            pinHolder.confirmPin(pinField.getText().toString(), new PinHolder.onPinConfirmCallback() {
                @Override
                public void onPinConfirmed(final Exception exception) {
                    handlePinConfirmed(exception);
                }
            });
        }
    }

    /**
     * On failure it restores the input state, hides the start prompt and shows one matching error.
     * On success it locks the field and replaces the button's listener, so a later tap finishes
     * the activity instead of calling confirmPin again.
     */
    protected void handlePinConfirmed(final Exception exception) {
        if (exception != null) {
            showInputUI();
            this.startTextView.setVisibility(View.INVISIBLE);
            updateErrorString(exception);
        } else {
            this.pinField.setEnabled(false);
            this.signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDoneClick();
                }
            });
            showCompletionUI();
        }
    }

    private void onDoneClick() {
        getActivity().finish();
    }

    /**
     * Loading and input states toggle the progress bar and the input layout in opposite
     * directions; INVISIBLE keeps their space so the layout does not jump.
     */
    protected void showLoadingUI() {
        progress.setVisibility(View.VISIBLE);
        pinInputLayout.setVisibility(View.INVISIBLE);
    }

    protected void showInputUI() {
        progress.setVisibility(View.INVISIBLE);
        pinInputLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Calls showInputUI first so the progress bar is hidden and the input layout visible, then
     * hides the entry controls and errors. It reuses the same button with the done label.
     */
    protected void showCompletionUI() {
        showInputUI();
        pinDivider.setVisibility(View.INVISIBLE);
        pinField.setVisibility(View.INVISIBLE);
        startTextView.setVisibility(View.INVISIBLE);
        hideAllErrors();
        successSignInTextView.setVisibility(View.VISIBLE);
        signInButton.setVisibility(View.VISIBLE);
        signInButton.setText(getResources().getText(R.string.pin_signin_done));
    }

    /**
     * Chooses exactly one error view. ConnectionError shows the connection message. ServerError
     * with code 400 or 464 shows the invalid-PIN text, and 429 shows too-many-attempts. Any other
     * code (for example 503) and any other exception type show the generic server error.
     */
    protected void updateErrorString(final Exception exception) {
        // Clears earlier errors first so a previous message never stays next to a new one.
        hideAllErrors();

        if (exception instanceof ConnectionError) {
            this.connectionErrorTextView.setVisibility(View.VISIBLE);
        } else if (exception instanceof ServerError) {
            final int errorCode = ((ServerError) exception).getCode();
            switch (errorCode) {
                case 400:
                case 464: {
                    this.invalidPinTextView.setVisibility(View.VISIBLE);
                    break;
                }
                case 429: {
                    this.tooManyAttemptsTextView.setVisibility(View.VISIBLE);
                    break;
                }
                default: {
                    this.serverErrorTextView.setVisibility(View.VISIBLE);
                    break;
                }
            }
        } else {
            this.serverErrorTextView.setVisibility(View.VISIBLE);
        }
    }

    private void hideAllErrors() {
        tooManyAttemptsTextView.setVisibility(View.INVISIBLE);
        invalidPinTextView.setVisibility(View.INVISIBLE);
        connectionErrorTextView.setVisibility(View.INVISIBLE);
        serverErrorTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLayoutByConfiguration();
    }

    /**
     * Dimension lookups resolve against the current configuration, so rerunning this after a
     * change picks up values for the new orientation or size.
     */
    private void updateLayoutByConfiguration() {
        updatePinInputLayout();
        updateTextContainerLayout();
        updatePinFieldLayout();
        updatePinDividerLayout();
        updateSignInSuccessLayout();
        updateSigninButtonLayout();
    }

    /**
     * Mutates the existing LayoutParams in place without calling setLayoutParams or requestLayout,
     * so the new values are picked up on the next layout pass.
     */
    private void updatePinInputLayout() {
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.pinInputLayout.getLayoutParams();

        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.pin_signin_max_width);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.pin_signin_layout_margin_bottom);
    }

    private void updateTextContainerLayout() {
        final int textPaddingBottom = getResources().getDimensionPixelSize(R.dimen.pin_signin_text_bottom_padding);
        final int textPaddingHorizontal = getResources().getDimensionPixelSize(R.dimen.pin_signin_text_horizontal_padding);

        // Keeps whatever top padding the view already has and replaces only the horizontal and
        // bottom padding.
        this.textContainer.setPadding(
                textPaddingHorizontal,
                this.textContainer.getPaddingTop(),
                textPaddingHorizontal,
                textPaddingBottom);
    }

    private void updatePinFieldLayout() {
        final ViewGroup.MarginLayoutParams pinLayoutParams = (ViewGroup.MarginLayoutParams) this.pinField.getLayoutParams();

        // getDimensionPixelOffset truncates to whole pixels, unlike getDimensionPixelSize used
        // elsewhere, which rounds and keeps a non-zero size at least one pixel.
        pinLayoutParams.leftMargin = pinLayoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.pin_signin_field_horizontal_padding);
    }

    private void updatePinDividerLayout() {
        final ViewGroup.MarginLayoutParams pinDividerParams = (ViewGroup.MarginLayoutParams)this.pinDivider.getLayoutParams();
        final int margin = getResources().getDimensionPixelOffset(R.dimen.pin_signin_field_horizontal_padding);
        final int bottomMargin = getResources().getDimensionPixelOffset(R.dimen.pin_signin_field_bottom_margin);

        pinDividerParams.leftMargin = margin;
        pinDividerParams.rightMargin = margin;
        pinDividerParams.bottomMargin = bottomMargin;
    }

    private void updateSignInSuccessLayout() {
        ViewGroup.MarginLayoutParams successTextParams = (ViewGroup.MarginLayoutParams) this.successSignInTextView.getLayoutParams();

        successTextParams.leftMargin = successTextParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.pin_signin_field_horizontal_padding);

        // The value is already in pixels, so COMPLEX_UNIT_PX prevents it from being scaled a
        // second time as sp.
        float pinSignInSuccessTextSize = getResources().getDimensionPixelSize(R.dimen.pin_signin_success_text_size);
        this.successSignInTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pinSignInSuccessTextSize);
    }

    private void updateSigninButtonLayout() {
        this.signInButton.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.pin_sign_button_height);
        this.signInButton.setMinWidth(getResources().getDimensionPixelSize(R.dimen.pin_sign_button_min_width));

        // A new drawable is fetched and set on every configuration change, so the button's
        // background is replaced each time.
        Drawable buttonShape = ContextCompat.getDrawable(getContext(), R.drawable.pin_signin_shape);
        this.signInButton.setBackgroundDrawable(buttonShape);
    }
}
