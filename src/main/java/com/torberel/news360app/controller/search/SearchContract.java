/*
 * Defines how the search screen's view and presenter talk. The presenter receives user actions on
 * a headline (save, like, dislike, mute, theme subscription) and state checks, which answer
 * through AppStorage completion callbacks. The view exposes the snackbars, dialogs and theme
 * toggle the presenter triggers in response. getPlace returns the N360Statistics.ArticlePlace the
 * presenter represents.
 */
package com.torberel.news360app.controller.search;

import com.torberel.news360app.controller.BasePresenter;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.statistics.N360Statistics;

public interface SearchContract {

    interface View<T extends Presenter> {
        void showLikedSnackbar();

        void showMuteDialog(Headline headline);

        void toggleTheme(Theme theme);

        void showDislikeSnackbar(Headline headline);

        void showSavedSnackbar();

        void showOnboardingDialog();
    }

    interface Presenter extends BasePresenter {
        void onSaveStoryClick(Headline headline, N360Statistics.ArticleViewData viewData);

        void onLikeStoryClick(Headline headline, N360Statistics.ArticleViewData viewData, AppStorage.LikedStateCompletion callback);

        void onDislikeStoryClick(Headline headline, N360Statistics.ArticleViewData viewData, AppStorage.LikedStateCompletion callback);

        void checkStorySavedState(Headline headline, AppStorage.SavedStateCompletion callback);

        void checkStoryLikedState(Headline headline, AppStorage.LikedStateCompletion callback);

        void onMuteStoryClick(Headline headline);

        void onThemeSubscribeClick(Theme theme);

        N360Statistics.ArticlePlace getPlace();
    }
}
