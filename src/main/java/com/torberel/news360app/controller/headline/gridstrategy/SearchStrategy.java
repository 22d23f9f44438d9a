package com.torberel.news360app.controller.headline.gridstrategy;

import android.content.Context;

import com.torberel.news360app.R;

/**
 * Strategy of the search results: the user stays on the search screen to try another query.
 */
public class SearchStrategy extends HeadlinesGridStrategy {

    public SearchStrategy(Context context) {
        super(context);
    }

    @Override
    public String getEmptyResultErrorString(boolean isSyncing) {
        return context.getString(R.string.grid_search_empty_error);
    }

    @Override
    public boolean needShowBackToHomeButtonForEmptyResult() {
        return false;
    }
}
