/*
 * Contract between the list menu view and its presenter. The view exposes its adapter, and the
 * presenter adds index-based reordering, undo of a removal and per-theme queries.
 */
package com.torberel.news360app.controller.menu;

import com.torberel.news360app.model.entity.profile.theme.Theme;

public interface ListMenuContract {
    interface View extends MenuContract.View<Presenter> {
        ListMenuAdapter getAdapter();
    }

    interface Presenter extends MenuContract.Presenter {
        void onProfileThemesReordered(int fromPosition, int toPosition);

        void onUndoThemeRemovePressed();

        boolean isThemeLarge(Theme theme);

        boolean isSoccerHome(Theme theme);

        int getThemeIndex(Theme theme);
    }
}
