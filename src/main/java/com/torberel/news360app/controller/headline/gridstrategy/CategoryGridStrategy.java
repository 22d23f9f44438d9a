package com.torberel.news360app.controller.headline.gridstrategy;

import android.content.Context;

import com.torberel.news360app.R;

/**
 * Strategy of a theme feed. The home feed has nowhere to go back to, so its empty result shows
 * no back-to-home button.
 */
public class CategoryGridStrategy extends HeadlinesGridStrategy {

    private final boolean homeTheme;

    public CategoryGridStrategy(boolean homeTheme, Context context) {
        super(context);
        this.homeTheme = homeTheme;
    }

    @Override
    public String getEmptyResultErrorString(boolean isSyncing) {
        return context.getString(homeTheme ? R.string.grid_home_empty_error : R.string.grid_category_empty_error);
    }

    @Override
    public boolean needShowBackToHomeButtonForEmptyResult() {
        return !homeTheme;
    }
}
