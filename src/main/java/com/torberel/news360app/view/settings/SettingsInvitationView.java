/*
 * Settings card that invites the user to act: a RelativeLayout that inflates settings_invitation,
 * exposes its divider, title, description and invite button as public fields, and applies fonts
 * and main-scheme colors as soon as it is built. Every constructor runs the same init, so XML
 * attributes are accepted by the superclass but not read here.
 */
package com.torberel.news360app.view.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.settings.FontsManager;

public class SettingsInvitationView extends RelativeLayout {

    public View divider;

    public TextView titleTextView;
    public TextView descriptionTextView;

    public TextView inviteButton;

    public SettingsInvitationView(Context context) {
        super(context);

        init();
    }

    public SettingsInvitationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public SettingsInvitationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Order matters: the views must be looked up before applyTypefaces and updateColors, which
     * dereference them, so the layout must contain each of these ids.
     */
    private void init() {
        inflate(getContext(), R.layout.settings_invitation, this);

        divider = findViewById(R.id.divider);

        titleTextView = (TextView) findViewById(androidx.media.R.id.title);
        descriptionTextView = (TextView) findViewById(R.id.description);

        inviteButton = (TextView) findViewById(R.id.invite_button);

        applyTypefaces();
        updateColors();
    }

    private void applyTypefaces() {
        FontsManager fontsManager = FontsManager.getInstance(getContext());
        titleTextView.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBold));
        descriptionTextView.setTypeface(fontsManager.getDefaultTypeface());
        inviteButton.setTypeface(fontsManager.getDefaultTypeface());
    }

    /**
     * Can be called again after the application scheme changes, since it re-reads the scheme from
     * the ColorSchemeManager singleton each time.
     */
    public void updateColors() {
        MainColorScheme colorScheme = getMainColorScheme();
        divider.setBackgroundColor(colorScheme.getSettingsDividerColor());
        setBackgroundColor(colorScheme.getFragmentContainerBackgroundColor());
        titleTextView.setTextColor(colorScheme.getSettingsInvitationTitleColor());
        descriptionTextView.setTextColor(colorScheme.getSettingsInvitationDescriptionColor());
    }

    private MainColorScheme getMainColorScheme() {
        return ColorSchemeManager.getInstance(getContext()).getApplicationColorScheme().getMainColorScheme();
    }

    public void setDividerVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the divider's space in the layout, so hiding it does
        // not shift the content around it.
        divider.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
