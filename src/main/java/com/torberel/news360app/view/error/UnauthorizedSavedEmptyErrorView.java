/*
 * Extends the empty-result screen with a bold title and a sign-in button, keeping the inherited
 * image, description and back-to-home button.
 */
package com.torberel.news360app.view.error;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.media.R;

import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.settings.FontsManager;

public class UnauthorizedSavedEmptyErrorView extends EmptyErrorView {

    public UnauthorizedSavedEmptyErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TextView titleTextView;
    private TextView signInButton;

    @Override
    protected void bindViews() {
        super.bindViews();
        titleTextView = (TextView) findViewById(R.id.title);
        signInButton = (TextView) findViewById(com.torberel.news360app.R.id.sign_in_button);
    }

    @Override
    public void applyColorScheme(MainColorScheme colorScheme) {
    }

    @Override
    protected void applyErrorTextMargin() {
    }

    public void setOnSignInClick(OnClickListener onClickListener) {
        signInButton.setOnClickListener(onClickListener);
    }

    @Override
    protected void applyTypeface() {
        super.applyTypeface();
        titleTextView.setTypeface(FontsManager.getInstance(getContext()).getDefaultTypeface(FontsManager.FontStyle.Bold));
        signInButton.setTypeface(FontsManager.getInstance(getContext()).getDefaultTypeface(FontsManager.FontStyle.Regular));
    }
}
