/*
 * Holds a menu header's title and subtitle views. At construction it gives them the default
 * semibold and regular typefaces and the main color scheme's muted title and subtitle colors.
 * updateColor can be called again later to reapply colors from whatever scheme the manager
 * currently holds.
 */
package com.torberel.news360app.controller.menu;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.settings.FontsManager;

public class MenuHeaderHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private TextView subtitleView;

    public MenuHeaderHolder(View itemView) {
        super(itemView);
        // The views must be found before font and color setup, because both use them.
        titleView = (TextView) itemView.findViewById(R.id.header_title);
        subtitleView = (TextView) itemView.findViewById(R.id.header_subtitle);
        setupFontStyle();
        updateColor();
    }

    // -------------------------------------
    // region Context
    // -------------------------------------

    private Context getContext() {
        // Fonts and the color scheme manager are looked up through the item view's context.
        return itemView.getContext();
    }

    // -------------------------------------
    // region Font
    // -------------------------------------

    private void setupFontStyle() {
        titleView.setTypeface(FontsManager.getInstance(getContext()).getDefaultTypeface(
                FontsManager.FontStyle.SemiBold
        ));
        subtitleView.setTypeface(FontsManager.getInstance(getContext()).getDefaultTypeface(
                FontsManager.FontStyle.Regular
        ));
    }

    // -------------------------------------
    // region Color
    // -------------------------------------

    public void updateColor() {
        // The scheme is read fresh on each call, so calling this after a scheme change picks up
        // the new colors.
        MainColorScheme mainColorScheme = getMainColorScheme();

        titleView.setTextColor(mainColorScheme.getMuteTitleTextColor());
        subtitleView.setTextColor(mainColorScheme.getMuteSubtitleTextColor());
    }

    private ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getContext());
    }

    protected MainColorScheme getMainColorScheme() {
        return getApplicationColorScheme().getMainColorScheme();
    }

    protected ApplicationColorScheme getApplicationColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme();
    }
}
