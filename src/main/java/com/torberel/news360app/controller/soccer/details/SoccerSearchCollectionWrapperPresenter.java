/*
 * Builds the search presenter itself and has subclasses create the collection presenter, then
 * routes calls between the two. Search calls always go to the search presenter. View creation,
 * errors, scrolling and images go to whichever presenter matches current search visibility, and
 * start and destroy go to both. createCollectionPresenter must assign collectionPresenter, because
 * start, destroy and routing use it without a null check. It runs inside this constructor, before
 * any subclass field initializers.
 */
package com.torberel.news360app.controller.soccer.details;

import com.torberel.news360app.controller.CollectionContract;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;

/**
 * Presenter that puts together logic of search and collection presenters
 * based on current view state.
 */

public abstract class SoccerSearchCollectionWrapperPresenter<T extends CollectionContract.Presenter>
    implements SoccerSearchCollectionWrapperContract.Presenter {

    protected SoccerSearchCollectionWrapperContract.View view;
    protected SoccerSearchCollectionContract.Presenter searchPresenter;
    protected T collectionPresenter;

    public SoccerSearchCollectionWrapperPresenter(SoccerSearchCollectionWrapperContract.View view) {
        this.view = view;
        // The same view object serves as the search view, so both presenters drive one screen.
        this.searchPresenter = new SoccerSearchCollectionPresenter<>(view);
        createCollectionPresenter(view);
    }

    protected abstract void createCollectionPresenter(SoccerSearchCollectionWrapperContract.View view);

    @Override
    public void start() {
        searchPresenter.start();
        collectionPresenter.start();
    }

    @Override
    public void destroy() {
        searchPresenter.destroy();
        collectionPresenter.destroy();
    }

    private void hideSearch() {
        // Runs before hiding, while search is still visible, so errors are hidden through the
        // search presenter.
        hideErrors();
        searchPresenter.clear();
        view.hideSearch();
    }

    @Override
    public void search(String query) {
        showSearchIfNeeded();
        searchPresenter.search(query);
    }

    private void showSearchIfNeeded() {
        // Search opens only when it is hidden and the search presenter holds no results.
        if (!searchPresenter.hasSearchResult() && !view.isSearchVisible()) {
            view.showSearch();
        }
    }

    @Override
    public void updateViewsVisibilityState() {
        searchPresenter.updateViewsVisibilityState();
    }

    @Override
    public String getQuery() {
        return searchPresenter.getQuery();
    }

    @Override
    public void onSearchTextUpdated(String query) {
        boolean isEmpty = query == null || query.length() == 0;
        // Example: outside toolbar mode, with search visible, empty text closes search; in toolbar
        // mode empty text is ignored and search stays open.
        boolean hideSearch = !view.isNeedToolbarSearch() && view.isSearchVisible() && isEmpty;
        if (hideSearch) {
            hideSearch();
        } else if (!isEmpty) {
            showSearchIfNeeded();
            searchPresenter.onSearchTextUpdated(query);
        }
    }

    @Override
    public void onSearchSubmitted(String query) {
        searchPresenter.onSearchSubmitted(query);
    }

    @Override
    public boolean onBackPressed() {
        if (view.isSearchVisible()) {
            // The search presenter first gets to drop toolbar focus; failing that, search is
            // closed, so back is always consumed while search is visible.
            boolean isHandled = searchPresenter.onBackPressed();
            if (!isHandled) {
                hideSearch();
                isHandled = true;
            }
            return isHandled;
        }
        return false;
    }

    @Override
    public boolean hasSearchResult() {
        return searchPresenter.hasSearchResult();
    }

    @Override
    public void clear() {
        searchPresenter.clear();
    }

    private CollectionContract.Presenter getCurrentPresenter() {
        // Chosen on each call, so showing or hiding search changes routing at once.
        return view.isSearchVisible() ? searchPresenter : collectionPresenter;
    }

    @Override
    public void onViewCreated() {
        getCurrentPresenter().onViewCreated();
    }

    @Override
    public void hideErrors() {
        getCurrentPresenter().hideErrors();
    }

    @Override
    public void onScrolled() {
        getCurrentPresenter().onScrolled();
    }

    @Override
    public void loadImage(Image image, ImageCommand.ImageSize imageSize, ImageCompletion imageCompletion) {
        getCurrentPresenter().loadImage(image, imageSize, imageCompletion);
    }
}
