/*
 * Sign-up mode of the email form. After base setup it shows the sign-up layout, and its menu
 * button, labelled sign in, requests that mode. It also adds password length limits.
 */
package com.torberel.news360app.controller.signin;

import android.os.Bundle;
import android.view.View;

import com.torberel.news360app.R;

public class MailSignUpFragment extends MailAuthFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showSignUpUI();
    }

    @Override
    protected void onNextActionPressed() {
        onShowSignInClick();
    }

    @Override
    protected String getPassInputError() {
        String password = passwordField.getText().toString();

        // Length rules come first: "abc" (3 characters) is too short, and 201 or more is too long.
        // From 6 to 200 characters the base check runs, and its empty-password case cannot fire at
        // those lengths.
        if(password.length() < 6) {
            return getString(R.string.signin_error_password_short);

        } else if(password.length() > 200) {
            return getString(R.string.signin_error_password_long);
        }

        return super.getPassInputError();
    }

    @Override
    protected int getNextButtonTitle() {
        return R.string.signin_title_signin;
    }
}
