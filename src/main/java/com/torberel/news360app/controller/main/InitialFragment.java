/*
 * Declares what the first screen reports about its data and how it shows loading and error states.
 */
package com.torberel.news360app.controller.main;

public interface InitialFragment {

    boolean hasData();

    void reloadCurrentDataHolderIfNeeded();

    void showError();

    void showLoading();

    boolean isDataHolderValid();

    interface Listener {
        boolean handleTryAgain();
    }
}
