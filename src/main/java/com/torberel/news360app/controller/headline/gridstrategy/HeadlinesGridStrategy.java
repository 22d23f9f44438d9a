package com.torberel.news360app.controller.headline.gridstrategy;

import android.content.Context;

import com.torberel.news360app.R;

/**
 * Texts and behaviour of the error cells of a headline collection. The base strategy is used
 * wherever there is no particular collection (menu, article errors).
 */
public class HeadlinesGridStrategy {

    public enum ErrorType {
        CONNECTION_ERROR,
        SERVER_ERROR,
        EMPTY_CONTENT_ERROR,
        UNAUTHORIZED_SAVED_EMPTY_CONTENT_ERROR
    }

    protected final Context context;

    public HeadlinesGridStrategy(Context context) {
        this.context = context;
    }

    public String getServerErrorString() {
        return context.getString(R.string.grid_server_error);
    }

    public String getConnectionErrorString() {
        return context.getString(R.string.base_connection_error);
    }

    public String getEmptyResultErrorString(boolean isSyncing) {
        return context.getString(R.string.grid_empty_error);
    }

    public boolean needShowBackToHomeButtonForEmptyResult() {
        return true;
    }

    public ErrorType getEmptyErrorType() {
        return ErrorType.EMPTY_CONTENT_ERROR;
    }
}
