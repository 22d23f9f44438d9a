/*
 * Grid variant of the menu presenter. It pushes the current theme list into collectionView,
 * rebuilds grid pages after a removal or an undo, and adds a one-time close hint on top of the
 * inherited menu and edit hints. The close hint depends on the SWIPE_UP display count in settings.
 * While the close hint is visible, the edit hint is held back.
 */
package com.torberel.news360app.controller.menu;

import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.model.deprecated.ui.CollectionView;
import com.torberel.news360app.model.entity.profile.theme.Theme;

import java.util.List;

public class GridMenuPresenter<T extends GridMenuContract.View>
        extends MenuPresenter<T>
        implements GridMenuContract.Presenter {

    public GridMenuPresenter(T view) {
        super(view);
    }

    @Override
    protected void updateData() {
        collectionView.onDataUpdated(getThemes());
    }

    @Override
    public void onLayoutChanged() {
        updateViewsVisibilityState();
    }

    @Override
    public boolean shouldShowLoadingCells() {
        // Loading placeholder cells are requested only while no profile is available.
        return getProfile() == null;
    }

    @Override
    protected boolean shouldShowMenuHint() {
        return super.shouldShowMenuHint() || shouldShowCloseHint();
    }

    @Override
    protected boolean shouldShowEditHint() {
        // The edit hint waits until the close hint is off screen and the grid is on its first
        // page.
        return super.shouldShowEditHint() && !collectionView.isCloseHintVisible() && collectionView.isAtFirstPage();
    }

    private boolean shouldShowCloseHint() {
        return !collectionView.isCloseHintVisible() && getSettings().getHintDisplayCount(SettingsManager.HintType.SWIPE_UP) == 0;
    }

    @Override
    protected void showMenuHint() {
        // The close hint takes priority. Counting it as shown lifts the SWIPE_UP count above zero,
        // so later calls fall through to the inherited hint.
        if (shouldShowCloseHint()) {
            collectionView.showCloseHint();
            getSettings().incrementHintDisplayCount(SettingsManager.HintType.SWIPE_UP);
        }
        else {
            super.showMenuHint();
        }
    }

    @Override
    public void onProfileThemesReordered(int fromPosition, int toPosition) {
        // Grid positions are mapped to Theme objects from the current list, and the Theme-based
        // overload then handles the reorder.
        List<Theme> themes = getThemes();
        onProfileThemesReordered(themes.get(fromPosition), themes.get(toPosition));
    }

    @Override
    public void onThemeRemoved(Theme theme) {
        super.onThemeRemoved(theme);
        collectionView.buildPages(getThemes());
    }

    @Override
    public void onUndoThemeRemovePressed(CollectionView.GridIndex gridIndex) {
        // Pages are rebuilt from the current themes before the cell at gridIndex is inserted.
        collectionView.buildPages(getThemes());
        collectionView.insertCell(gridIndex);
    }

    @Override
    public Theme getTheme(int position) {
        return getProfileHolder().getProfileTheme(position);
    }
}
