/*
 * Lets the user change the address digests are sent to, reusing the MailFragment form fields. Mail
 * sign-in users see the password field and their change goes through Profile.updateEmail with that
 * password; other users only change the digest address. On a tap the fragment raises the
 * activity's loader, writes the change into the profile, subscribes to ProfileHolder state and
 * asks it to sync; the first state change then decides success or failure by comparing the synced
 * digest email with the typed text. It must be hosted by DigestEmailActivity, since the loader is
 * reached through a cast to that class.
 */
package com.torberel.news360app.controller.settings.digest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.settings.SettingsHeaderViewHolder;
import com.torberel.news360app.controller.signin.MailFragment;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.view.snackbar.Snackbar;

public class DigestEmailFragment extends MailFragment implements ProfileHolder.StateListener {

    private SettingsHeaderViewHolder headerViewHolder;

    private ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(getActivity());
    }

    private Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the XML root are not applied by the
        // inflater.
        return inflater.inflate(R.layout.fragment_digest_email, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Also drops the subscription if the fragment is destroyed while a sync is still pending.
        getProfileHolder().removeStateListener(this);
    }

    @Override
    protected void bindViews(View view) {
        formContainer = view.findViewById(R.id.form_container);
        currentButton = (TextView) view.findViewById(R.id.done_button);

        emailFieldLayout = (TextInputLayout) view.findViewById(R.id.email_layout);
        emailField = (TextInputEditText) view.findViewById(R.id.email_input);
        passwordField = (TextInputEditText) view.findViewById(R.id.password_input);
        passwordFieldLayout = (TextInputLayout) view.findViewById(R.id.password_layout);

        View header = view.findViewById(R.id.header_view);
        headerViewHolder = new SettingsHeaderViewHolder(header);
        headerViewHolder.divider.setVisibility(View.GONE);
        updateHeaderPaddings();

        // Mail users are told they are updating their account email, others that they are updating
        // only the digest address.
        int textResId = isEmailSignIn() ? R.string.settings_digest_update_email_header : R.string.settings_digest_update_digest_header;
        headerViewHolder.textView.setText(textResId);
    }

    private boolean isEmailSignIn() {
        return getSettings().getUserSignIn() == SettingsManager.SignIn.MAIL;
    }

    private void initUI() {
        // Fields are cleared first, then the email is prefilled with the current digest email
        // while the password stays empty.
        clearTextFields();

        boolean isEmailSignIn = isEmailSignIn();

        // Assumes a loaded profile; a null profile would throw here.
        emailField.setText(getProfile().getDigestEmail());

        passwordFieldLayout.setVisibility(isEmailSignIn ? View.VISIBLE : View.GONE);

        currentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpdateEmailClick();
            }
        });

        updateContainerLayout();
    }

    @Override
    protected void updateColorScheme() {
        super.updateColorScheme();

        headerViewHolder.updateColor();

        currentButton.setTextColor(getMainColorScheme().getEmailLinkTextColorList());
    }

    private void onUpdateEmailClick() {
        // The loader goes up first, so the activity blocks back navigation until a sync callback
        // hides it.
        setLoaderVisible(true);

        String email = getEmailText();

        if (isEmailSignIn()) {
            String password = passwordField.getText().toString();
            getProfile().updateEmail(email, password);
        } else {
            getProfile().updateDigestEmail(email);
        }

        // The listener is attached after the profile change and before syncProfile(0), so the
        // holder's next state change is read as the outcome of this request.
        getProfileHolder().addStateListener(this);
        getProfileHolder().syncProfile(0);
    }

    @Override
    public void onProfileHolderStateChanged() {
        onProfileUpdated();
    }

    private void onProfileUpdated() {
        // Unsubscribing on the first callback makes each tap a one-shot request; a new tap
        // subscribes again.
        getProfileHolder().removeStateListener(this);

        String email = getEmailText();

        boolean isUpdated = getProfileHolder().getState() == ProfileHolder.State.ACTUAL && email.equals(getProfile().getDigestEmail());
        if (isUpdated) {
            onEmailUpdateSuccess();
        } else {
            onEmailUpdateFail();
        }
    }

    private void onEmailUpdateSuccess() {
        setLoaderVisible(false);
        // The loader is hidden just before this, otherwise isProcessing would make the activity
        // ignore the back press.
        getActivity().onBackPressed();
    }

    private void onEmailUpdateFail() {
        setLoaderVisible(false);

        // Note: if error was from server and sync was successful -> change password, otherwise server error
        boolean changePassword = isEmailSignIn() && getProfileHolder().getState() == ProfileHolder.State.ACTUAL;
        // Example: a mail user whose sync reached ACTUAL but whose email did not change gets the
        // update error; any state other than ACTUAL, or any non-mail user, gets the server error.
        int errorResId = changePassword ? R.string.settings_digest_email_update_error : R.string.settings_digest_email_server_error;

        showSnackbar(errorResId);
    }

    private void showSnackbar(int resId) {
        // Relies on a Snackbar with this id in the hosting activity's layout.
        Snackbar errorView = (Snackbar) getActivity().findViewById(R.id.snackbar);
        errorView.setIconView(null);
        errorView.setTextResource(resId);
        errorView.show();
    }

    private void setLoaderVisible(boolean value) {
        // A host that is not a DigestEmailActivity makes this cast throw ClassCastException.
        DigestEmailActivity activity = (DigestEmailActivity)getActivity();
        activity.setLoaderVisibility(value);
    }

    @Override
    protected void updateLayoutByConfiguration() {
        super.updateLayoutByConfiguration();
        // Header padding is reread because the dimension can differ between configurations.
        updateHeaderPaddings();
    }

    private void updateHeaderPaddings() {
        int horizontalPadding = getResources().getDimensionPixelOffset(R.dimen.settings_list_horizontal_padding);
        headerViewHolder.view.setPadding(horizontalPadding, 0, horizontalPadding, 0);
    }
}
