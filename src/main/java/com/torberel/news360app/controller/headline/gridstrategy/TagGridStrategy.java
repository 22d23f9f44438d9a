package com.torberel.news360app.controller.headline.gridstrategy;

import android.content.Context;

import com.torberel.news360app.R;

/**
 * Strategy of the feed of a tag (an entity: person, place, organisation).
 */
public class TagGridStrategy extends HeadlinesGridStrategy {

    public TagGridStrategy(Context context) {
        super(context);
    }

    @Override
    public String getEmptyResultErrorString(boolean isSyncing) {
        return context.getString(R.string.grid_tag_empty_error);
    }
}
