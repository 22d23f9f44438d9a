/*
 * Declares the calls between a menu screen and its presenter, on top of the generic collection
 * contract. The view reports its visibility, its edit hint state and which special themes to show,
 * and the presenter receives lifecycle, edit mode, removal, retry, location and visibility events.
 */
package com.torberel.news360app.controller.menu;

import com.torberel.news360app.controller.CollectionContract;
import com.torberel.news360app.model.entity.profile.theme.Theme;

public interface MenuContract {

    interface View<T extends Presenter> extends CollectionContract.View<T> {

        void showEditHint();

        boolean isEditHintVisible();

        boolean needShowHome();

        boolean needShowLocal();

        boolean isViewVisible();
    }

    interface Presenter extends CollectionContract.Presenter {

        void onViewDestroyed();

        void onEditModeStarted();

        void onEditModeFinished();

        void onThemeRemoved(Theme theme);

        void onTryAgainPressed();

        void onLocationUpdated();

        void onViewBecomeVisible();

        boolean isThemeHome(Theme theme);

        String getLocalNewsName(Theme theme);
    }
}
