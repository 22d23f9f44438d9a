/*
 * Settings section header: a FrameLayout that inflates the settings_group layout into itself and
 * styles its single label in the semi-bold default typeface. The label text comes from XML
 * attributes or from setText. Colors from the application's main color scheme are applied only
 * when a caller invokes updateColors. The text container's side margins are re-read from resources
 * on each configuration change.
 */
package com.torberel.news360app.view.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.settings.FontsManager;

public class SettingsGroupView extends FrameLayout {

    protected View textContainer;
    protected TextView textView;

    public SettingsGroupView(Context context) {
        super(context);

        init();
    }

    public SettingsGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init must run before parseAttributes, because parseAttributes writes into the textView
        // that init looks up.
        init();

        parseAttributes(context, attrs);
    }

    public SettingsGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();

        parseAttributes(context, attrs);
    }

    public void init() {
        inflate(getContext(), R.layout.settings_group, this);

        textContainer = findViewById(R.id.text_container);

        textView = (TextView) findViewById(R.id.text_view);

        FontsManager manager = FontsManager.getInstance(getContext());

        textView.setTypeface(manager.getDefaultTypeface(FontsManager.FontStyle.SemiBold));
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        // Reads the SettingsRowView styleable, which the row view also uses; index 1 supplies the
        // label, and a missing attribute yields null, which TextView shows as empty text.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsRowView);

        textView.setText(a.getString(1));

        a.recycle();
    }

    public void setText(String text) {
        textView.setText(text);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayout();
    }

    private void updateLayout() {
        // Resolved on each call, so a configuration change picks up the padding value for the new
        // configuration.
        int padding = getResources().getDimensionPixelSize(R.dimen.settings_row_padding);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textContainer.getLayoutParams();
        params.leftMargin = padding;
        params.rightMargin = padding;
    }

    /**
     * Looks up the current scheme through the ColorSchemeManager singleton on every call. Nothing
     * calls this during construction, so colors stay at the layout defaults until a caller does.
     */
    public void updateColors() {
        updateColors(getMainColorScheme());
    }

    public void updateColors(MainColorScheme colorScheme) {
        textView.setTextColor(colorScheme.getSettingsSectionColor());

        setBackgroundColor(colorScheme.getSettingsSectionBg());
    }

    private MainColorScheme getMainColorScheme() {
        return ColorSchemeManager.getInstance(getContext()).getApplicationColorScheme().getMainColorScheme();
    }
}
