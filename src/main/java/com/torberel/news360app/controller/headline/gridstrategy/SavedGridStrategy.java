package com.torberel.news360app.controller.headline.gridstrategy;

import android.content.Context;

import com.torberel.news360app.R;

/**
 * Strategy of the saved stories of a signed-in user: while the saved list syncs, the empty cell
 * says so instead of saying that nothing is saved.
 */
public class SavedGridStrategy extends HeadlinesGridStrategy {

    public SavedGridStrategy(Context context) {
        super(context);
    }

    @Override
    public String getEmptyResultErrorString(boolean isSyncing) {
        return context.getString(isSyncing ? R.string.grid_saved_syncing : R.string.grid_saved_empty_error);
    }
}
