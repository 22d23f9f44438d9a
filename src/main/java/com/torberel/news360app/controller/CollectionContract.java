package com.torberel.news360app.controller;

import com.torberel.news360app.model.loader.ImageBinder;

/**
 * Contract for presenter and view in controller.
 */
public interface CollectionContract {
    /**
     * View side of a paged collection: it toggles the state views and reports how far the list is
     * from its end.
     */
    interface View<T>  extends BaseView<T> {

        /**
         * Called when server error view should be displayed (or hidden).
         *
         * @param visible true, if server error view should be displayed; false, if it should be hidden.
         */
        void setServerErrorVisible(boolean visible);

        /**
         * Called when connection error view should be displayed (or hidden).
         *
         * @param visible true, if connection error view should be displayed; false, if it should be hidden.
         */
        void setConnectionErrorVisible(boolean visible);

        /**
         * Called when empty results view should be displayed (or hidden).
         *
         * @param visible true, if empty results view should be displayed; false, if it should be hidden.
         */
        void setEmptyResultVisible(boolean visible);

        /**
         * Called when data view should be displayed (or hidden).
         *
         * @param visible true, if data view should be displayed; false, if it should be hidden.
         */
        void setDataVisible(boolean visible);

        /**
         * Called when data is loading view should be displayed (or hidden).
         *
         * @param visible true, if loading view should be displayed; false, if it should be hidden.
         */
        void setLoadingVisible(boolean visible);

        /**
         * Called to get number of items which left to the end of collection.
         *
         * @return number of items which left to the end of collection.
         */
        int itemCountToEnd();
    }

    /**
     * Presenter side. It also receives image requests as an ImageBinder.Listener.
     */
    interface Presenter extends BasePresenter, ImageBinder.Listener {

        /**
         * Loads next data segment.
         */
        void onScrolled();

        /**
         * Hides any displayed errors.
         */
        void hideErrors();

        /**
         * Updates views visibility state.
         */
        void updateViewsVisibilityState();

        /**
         * Called once the view exists, so the presenter can set the initial visibility of the
         * views.
         */
        void onViewCreated();
    }
}
