package com.torberel.news360app.controller.headline.gridstrategy;

import android.content.Context;

import com.torberel.news360app.R;

/**
 * Strategy of the saved stories of a signed-out user: the empty cell invites to sign in.
 */
public class UnauthorizedSavedGridStrategy extends SavedGridStrategy {

    public UnauthorizedSavedGridStrategy(Context context) {
        super(context);
    }

    @Override
    public String getEmptyResultErrorString(boolean isSyncing) {
        return context.getString(R.string.ap_saved_sync);
    }

    @Override
    public ErrorType getEmptyErrorType() {
        return ErrorType.UNAUTHORIZED_SAVED_EMPTY_CONTENT_ERROR;
    }
}
