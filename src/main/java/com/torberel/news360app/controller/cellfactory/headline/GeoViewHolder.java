/*
 * Holds a location header row with a bold title and a settings icon, styled from the current
 * headline colour scheme. The typeface and colours are applied once in the constructor.
 * updateColor can be called again later to re-apply the background, text colour and icon from
 * whatever scheme is then active.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media.R;
import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.headline.HeadlineColorScheme;
import com.torberel.news360app.settings.FontsManager;

public class GeoViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public ImageView button;

    public GeoViewHolder(View itemView) {
        super(itemView);
        // The title id is named through the androidx.media R class imported here, while the
        // settings id goes through the app's own R class.
        this.title = (TextView) itemView.findViewById(R.id.title);
        this.button = (ImageView) itemView.findViewById(com.torberel.news360app.R.id.settings);

        applyTypeFace();
        updateColor();
    }

    private void applyTypeFace() {
        FontsManager fontsManager = FontsManager.getInstance(this.title.getContext());
        Typeface typeFace = fontsManager.getDefaultTypeface(FontsManager.FontStyle.Bold);

        this.title.setTypeface(typeFace);
    }

    /**
     * Each of the three calls looks the headline scheme up again through the colour scheme
     * manager, so all of them read the scheme active at call time.
     */
    public void updateColor() {
        itemView.setBackgroundColor(getHeadlineColorScheme().getBackgroundColor());
        title.setTextColor(getHeadlineColorScheme().getGeoLocationTextColor());
        button.setImageDrawable(getHeadlineColorScheme().getGeoLocationSettingsDrawable());
    }

    private ApplicationColorScheme getApplicationColorScheme() {
        return ColorSchemeManager.getInstance(title.getContext()).getApplicationColorScheme();
    }

    protected HeadlineColorScheme getHeadlineColorScheme() {
        return getApplicationColorScheme().getHeadlineColorScheme();
    }
}
