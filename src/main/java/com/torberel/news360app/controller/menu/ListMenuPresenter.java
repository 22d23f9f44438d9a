/*
 * Feeds the list menu's adapter with the profile's themes and tells the fragment which themes are
 * large or soccer home, and where a theme sits in the profile. Removal and reordering change the
 * profile through the base presenter, then refresh or move the adapter cells.
 */
package com.torberel.news360app.controller.menu;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Theme;

public class ListMenuPresenter<T extends ListMenuContract.View>
                extends MenuPresenter<T> implements ListMenuContract.Presenter {

    public ListMenuPresenter(T view) {
        super(view);
    }

    @Override
    protected void updateData() {
        // The adapter is null until the fragment's onCreateView runs; until then the update is
        // skipped.
        ListMenuAdapter adapter = collectionView.getAdapter();
        if (adapter != null) {
            adapter.updateThemes(getThemes());
        }
    }

    @Override
    public boolean isSoccerHome(Theme theme) {
        // True only when the feature flag is on and the profile marks this theme as soccer home.
        return isSoccerHomeEnabled() && getProfile().isSoccerHome(theme);
    }

    private boolean isSoccerHomeEnabled() {
        return GApp.isSoccerHomeEnabled(GApp.instance.getApplicationContext());
    }

    @Override
    public boolean isThemeLarge(Theme theme) {
        Profile profile = getProfile();
        // A theme is large when it equals the profile's home or is the soccer home; with no
        // profile, no theme is large.
        return profile != null && (profile.getHome().equals(theme) || isSoccerHome(theme));
    }

    @Override
    public int getThemeIndex(Theme theme) {
        return getProfileHolder().getProfileThemeIndex(theme);
    }

    @Override
    public void onThemeRemoved(Theme theme) {
        super.onThemeRemoved(theme);
        updateData();
    }

    @Override
    public void onUndoThemeRemovePressed() {
        updateViewsVisibilityState();
    }

    @Override
    public void onProfileThemesReordered(int fromPosition, int toPosition) {
        ListMenuAdapter adapter = collectionView.getAdapter();
        // Both themes are read by position before moveAdapterCells shifts the cells, since
        // afterwards the positions would point at already moved items.
        onProfileThemesReordered(adapter.getTheme(fromPosition), adapter.getTheme(toPosition));
        adapter.moveAdapterCells(fromPosition, toPosition);
    }
}
