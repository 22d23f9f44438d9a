/*
 * Sign-in mode of the email form. After base setup it switches to the sign-in layout, and its menu
 * button, labelled sign up, asks the host to switch to sign-up.
 */
package com.torberel.news360app.controller.signin;

import android.os.Bundle;
import android.view.View;

import com.torberel.news360app.R;

public class MailSignInFragment extends MailAuthFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showSignInUI();
    }

    @Override
    protected void onNextActionPressed() {
        onShowSignUpClick();
    }

    @Override
    protected int getNextButtonTitle() {
        return R.string.signin_button_signup;
    }
}
