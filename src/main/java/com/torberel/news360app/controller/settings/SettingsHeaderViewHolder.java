/*
 * Holds the views of a settings section header: a title and a divider. The constructor looks them
 * up and sets the default typeface. Colors are applied only when a caller invokes updateColor,
 * which reads the settings text and divider colors from the current main color scheme.
 */
package com.torberel.news360app.controller.settings;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.ui.adapter.BaseListAdapter;

public class SettingsHeaderViewHolder extends BaseListAdapter.ViewHolder {

    public View view;
    public TextView textView;
    public View divider;

    public SettingsHeaderViewHolder(View view) {
        this.view = view;
        this.textView = (TextView) view.findViewById(R.id.text_view);
        this.divider = view.findViewById(R.id.settings_divider);

        initializeTypeface(view);
    }

    private void initializeTypeface(View view) {
        FontsManager fontsManager = FontsManager.getInstance(view.getContext());
        textView.setTypeface(fontsManager.getDefaultTypeface());
    }

    /**
     * The constructor does not call this. Run it after creating the holder, and again after a
     * scheme change, to keep the title and divider in step with the scheme.
     */
    public void updateColor() {
        updateTextViewColor();
        updateDividerColor();
    }

    private void updateTextViewColor() {
        MainColorScheme colorScheme = getMainColorScheme();

        @ColorInt int textColor = colorScheme.getSettingsTextColor();
        textView.setTextColor(textColor);
    }

    private void updateDividerColor() {
        MainColorScheme colorScheme = getMainColorScheme();

        @ColorInt int dividerColor = colorScheme.getSettingsDividerColor();
        divider.setBackgroundColor(dividerColor);
    }

    /**
     * The manager is looked up on every call, so both helpers read whichever scheme is current at
     * that time.
     */
    private MainColorScheme getMainColorScheme() {
        ColorSchemeManager manager = getColorSchemeManager();
        return manager.getApplicationColorScheme().getMainColorScheme();
    }

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(view.getContext());
    }
}
