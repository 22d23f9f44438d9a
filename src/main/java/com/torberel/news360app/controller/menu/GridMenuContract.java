/*
 * Declares the presenter and view roles of the grid menu by extending the base MenuContract pair,
 * adding theme reordering, undo of a removed theme, loading cells, paging and a close hint.
 */
package com.torberel.news360app.controller.menu;

import com.torberel.news360app.model.deprecated.ui.CollectionView;
import com.torberel.news360app.model.entity.profile.theme.Theme;

import java.util.List;

public interface GridMenuContract {
    interface Presenter extends MenuContract.Presenter {
        void onProfileThemesReordered(int fromIndex, int toIndex);
        boolean shouldShowLoadingCells();
        Theme getTheme(int themeIndex);
        /**
         * The grid index tells the view where insertCell should put the restored theme back.
         */
        void onUndoThemeRemovePressed(CollectionView.GridIndex gridIndex);
        void onLayoutChanged();
    }

    interface View extends MenuContract.View<Presenter> {
        boolean isAtFirstPage();
        void onDataUpdated(List<Theme> data);
        void insertCell(CollectionView.GridIndex gridIndex);
        boolean isCloseHintVisible();
        void showCloseHint();
        void buildPages(List<Theme> themes);
    }
}
