/*
 * A mail sign-in screen that switches to the reset-password form after MailAuthFragment has
 * finished setting up the view.
 */
package com.torberel.news360app.controller.signin;

import android.os.Bundle;
import android.view.View;

public class MailResetPasswordFragment extends MailAuthFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This screen starts in reset-password mode.
        showResetPasswordUI();
    }
}
