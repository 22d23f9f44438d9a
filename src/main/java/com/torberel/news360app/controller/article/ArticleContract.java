/*
 * Declares the contract between an article screen's view and its presenter. The view shows like,
 * dislike and save button state, snackbars and dialogs, while the presenter takes user actions on
 * a Headline and answers how the action bar should be styled for it.
 */
package com.torberel.news360app.controller.article;

import com.torberel.news360app.controller.BasePresenter;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.theme.Theme;

public interface ArticleContract {

    /**
     * Each like, dislike and save control has a method to jump its drawable to the current state
     * and one to set its selected state.
     */
    interface View<T extends Presenter> {
        void jumpDisikeDrawablesToCurrentState();
        void jumpLikeDrawablesToCurrentState();
        void jumpSaveDrawablesToCurrentState();

        void updateLikeActionButton(boolean selected);
        void updateDislikeActionButton(boolean selected);
        void updateSaveActionButton(boolean selected, boolean showWhiteIcon);

        void hideLikeHint();
        void showDislikeSnackbar();
        void showLikedSnackbar();
        void showSavedSnackbar();
        void showMuteDialog();
        void showOnboardingDialog();
    }

    /**
     * Each need... query decides one action-bar styling choice for the given headline.
     */
    interface Presenter extends BasePresenter {
        void onLikeClicked(Headline headline);
        void onDislikeClicked(Headline headline);
        void onMuteClicked();
        void onThemeSubscribeClick(Theme theme);
        void onSaveStoryClick(Headline headline);
        boolean needUseDarkModeActionBarIcons(Headline headline);
        boolean needAddActionBarOverlay(Headline headline);
        boolean needUseSourceColorForActionBar(Headline headline);
        boolean needUseBlackBarIcons(Headline headline);
        /**
         * Liked and saved state and logo images are delivered through completion callbacks rather
         * than return values.
         */
        void checkStoryLikedState(Headline headline, AppStorage.LikedStateCompletion completion);
        void checkStorySavedState(Headline headline, AppStorage.SavedStateCompletion completion);
        void loadLogo(Image image, ImageCommand.ImageSize size, ImageCompletion completion);
    }
}
