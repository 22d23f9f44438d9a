package com.torberel.news360app.controller;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.loader.ImageLoader;

/**
 * Default implementation of presenter in controller.
 */
public abstract class CollectionPresenter<T extends CollectionContract.View> implements CollectionContract.Presenter {

    /**
     * The view this presenter drives; all visibility changes go through it.
     */
    protected T collectionView;

    /**
     * Time of the last failed load in epoch milliseconds. It is 0 until the first error, so no
     * back-off applies at start.
     */
    private long lastErrorDate;

    private ImageLoader imageLoader;

    public CollectionPresenter(T collectionView) {
        // Each presenter owns its loader. After destroy the loader is null, so loadImage must not
        // be called after destroy.
        this.imageLoader = new ImageLoader();
        this.collectionView = collectionView;
    }

    @Override
    public void onViewCreated() {
        hideErrors();
        updateViewsVisibilityState();
    }

    @Override
    public void destroy() {
        // The null check makes destroy safe to call more than once.
        if(imageLoader !=  null){
            imageLoader.destroy();
            imageLoader = null;
        }
    }

    @Override
    public void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion) {
        ImageCommand imageCommand = new ImageCommand(image, size);
        imageLoader.loadImage(imageCommand, completion);
    }

    /**
     * Hides loading views and displays data view.
     * Call this method to display newly loaded data.
     */
    protected void showCollection() {
        // Errors are hidden first so that an error view and the data never show together.
        hideErrors();
        setLoadingVisible(false);
        setDataViewVisible(true);
    }

    /**
     * Hides all irrelevant views and displays loading view.
     * Call this method before loading process is started.
     */
    protected void showLoader() {
        hideErrors();
        setDataViewVisible(false);
        setLoadingVisible(true);
    }

    /**
     * Displays or hides loading view.
     *
     * @param visible true, if loading view should be displayed; false, if it should be hidden.
     */
    protected void setLoadingVisible(boolean visible) {
        collectionView.setLoadingVisible(visible);
    }

    /**
     * Displays corresponding error view for given exception.
     * If given exception is connection exception, then connection error view will be
     * displayed, server error view will be displayed otherwise.
     *
     * @param error exception object.
     */
    public void showError(Exception error) {
        // Clears data and loading first, because showServerError and showConnectionError leave the
        // data view as it is.
        setDataViewVisible(false);
        setLoadingVisible(false);

        if (GApp.instance.isConnectionError(error)) {
            showConnectionError();
        } else {
            showServerError();
        }
    }

    /**
     * Hides any displayed errors.
     */
    @Override
    public void hideErrors() {
        setServerErrorVisible(false);
        setConnectionErrorVisible(false);
        setEmptyResultVisible(false);
    }

    /**
     * Hides all irrelevant views and displays server error view.
     */
    protected void showServerError() {
        hideErrors();
        // Leaves data view visibility unchanged; use showError to hide the data as well.
        setLoadingVisible(false);
        setServerErrorVisible(true);
    }

    /**
     * Hides all irrelevant views and displays connection error view.
     */
    protected void showConnectionError() {
        hideErrors();
        setLoadingVisible(false);
        setConnectionErrorVisible(true);
    }

    /**
     * Hides all irrelevant views and displays empty results view.
     */
    protected void showEmptyResultView() {
        hideErrors();
        setDataViewVisible(false);
        setLoadingVisible(false);
        setEmptyResultVisible(true);
    }

    /**
     * Displays or hides data view.
     *
     * @param visible true, if data view should be displayed; false, if it should be hidden.
     */
    protected void setDataViewVisible(boolean visible) {
        collectionView.setDataVisible(visible);
    }

    /**
     * Displays or hides view for server error.
     *
     * @param visible true, if server error view should be displayed; false, if it should be hidden.
     */
    private void setServerErrorVisible(boolean visible) {
        collectionView.setServerErrorVisible(visible);
    }

    /**
     * Displays or hides view for connection error.
     *
     * @param visible true, if connection error view should be displayed; false, if it should be hidden.
     */
    private void setConnectionErrorVisible(boolean visible) {
        collectionView.setConnectionErrorVisible(visible);
    }

    /**
     * Displays or hides empty results view.
     *
     * @param visible true, if empty results view should be displayed; false, if it should be hidden.
     */
    private void setEmptyResultVisible(boolean visible) {
        collectionView.setEmptyResultVisible(visible);
    }

    /**
     * Checks whether the next page should be loaded if last displayed cell is close to the end of list
     * and loads it if necessary.
     */
    @Override
    public final void onScrolled() {
        // canLoadNextPage is checked before shouldLoadNextPage, and both must hold before a page
        // is requested.
        if (canLoadNextPage()) {
            if (shouldLoadNextPage()) {
                loadNextPage();
            }
        }
    }


    /**
     * Specifies whether next page should be loaded.
     *
     * @return true if the load next page offset is reached, by default.
     */
    protected boolean shouldLoadNextPage() {
        return isAtLoadNextPageOffset();
    }

    /**
     * Performs necessary actions after data is loaded.
     */
    protected void onDataLoaded(Exception error) {
        // Only failures are recorded. A success does not reset the time, because the 2-second
        // window expires on its own.
        if (error != null) {
            saveErrorDate();
        }
    }

    /**
     * Checks whether next results are available and if at least 2 seconds have passed since
     * the last error.
     *
     * @return true if enough time is passed and next results are available, false otherwise.
     */
    protected boolean isEnoughTimeSinceLastError() {
        // Example: an error at 10000 ms blocks loading at 11500 ms (1500 < 2000) but not at 12000
        // ms.
        boolean justHadAnError = (System.currentTimeMillis() - lastErrorDate < 2000L);
        return hasNextResultAvailable() && !justHadAnError;
    }

    /**
     * Checks whether a position is close to the end the data set so it is time to load the next set of data.
     *
     * @return true if at most 5 items are left to the end of data.
     */
    protected boolean isAtLoadNextPageOffset() {
        // Example: 5 items left returns true, 6 returns false.
        return collectionView.itemCountToEnd() <= 5;
    }

    /**
     * Saves last error date.
     */
    private void saveErrorDate() {
        lastErrorDate = System.currentTimeMillis();
    }

    /**
     * Checks if the next page can be loaded.
     *
     * @return true if the next page can be loaded, false otherwise.
     */
    protected abstract boolean canLoadNextPage();

    /**
     * Checks if next results are available.
     *
     * @return true if next results are available, false otherwise.
     */
    protected boolean hasNextResultAvailable() {
        // The default is false, so isEnoughTimeSinceLastError is false unless a subclass overrides
        // this.
        return false;
    }

    /**
     * Loads the next page.
     */
    protected abstract void loadNextPage();

    /**
     * Empty by default; onViewCreated calls it after hiding errors.
     */
    @Override
    public void updateViewsVisibilityState() {

    }
}
