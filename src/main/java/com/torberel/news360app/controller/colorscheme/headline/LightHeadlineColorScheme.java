/*
 * Supplies the light-theme resources for headline grid cells, loading panels and advertisement
 * cells. Each override returns one fixed color or drawable resource, resolved through the getColor
 * and getDrawable helpers inherited from HeadlineColorScheme. It mirrors the dark scheme member
 * for member, so a resource added to one scheme needs its counterpart in the other.
 */
package com.torberel.news360app.controller.colorscheme.headline;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.torberel.news360app.R;

public class LightHeadlineColorScheme extends HeadlineColorScheme {

    /**
     * The constructor is protected, so this scheme is built from its own package or a subclass;
     * the context goes to the base class, which resolves every resource below.
     */
    protected LightHeadlineColorScheme(Context context) {
        super(context);
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return getDrawable(R.drawable.headline_grid_cell_background_light);
    }

    @Override
    public Drawable getTextBackgroundDrawable() {
        return getDrawable(R.drawable.headline_grid_cell_text_background_light);
    }

    @Override
    public int getTextBackgroundColor() {
        return getColor(R.color.headline_text_background_light);
    }

    @Override
    public Drawable getListImagePlaceholderDrawable() {
        // The list placeholder uses the normal variant of the article image placeholder, the light
        // counterpart of the night one in the dark scheme.
        return getDrawable(R.drawable.article_image_insertion_placeholder_normal);
    }

    @Override
    public int getLoadingRowColor() {
        return getColor(R.color.headline_loading_row_color_light);
    }

    @Override
    public int getLoadingRowShimmeringColor() {
        return getColor(R.color.headline_loading_row_shimmering_color_light);
    }

    @Override
    public int getTextColor() {
        return getColor(R.color.headline_text_light);
    }

    @Override
    public int getSourceColor() {
        return getColor(R.color.headline_source_light);
    }

    @Override
    public int getAdvertisementTitleColor() {
        return getColor(R.color.advertisement_title_color_light);
    }

    @Override
    public Drawable getAdvertisementBorderDrawable() {
        return getDrawable(R.drawable.advertisement_border_light);
    }

}
