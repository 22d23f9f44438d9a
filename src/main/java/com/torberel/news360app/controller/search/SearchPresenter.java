/*
 * Carries out the search presenter by passing headline actions to an ArticleStorageHelper and
 * reporting the outcomes to the view. Each user action first checks
 * OnboardingDialog.needToInitializeProfile(). If the profile still needs setting up, the
 * onboarding dialog is shown and the action is dropped rather than queued. Save, like and dislike
 * go through the storage helper with completion callbacks that show the matching snackbar and then
 * pass the result on to the caller's optional callback. State checks go straight to the helper.
 */
package com.torberel.news360app.controller.search;

import android.content.Context;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.article.OnboardingDialog;
import com.torberel.news360app.controller.helper.ArticleStorageHelper;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.statistics.N360Statistics;

public class SearchPresenter<T extends SearchContract.View> implements
        ArticleStorageHelper.Listener,
        SearchContract.Presenter {

    protected SearchContract.View view;
    protected ArticleStorageHelper storageHelper;

    public SearchPresenter(T view) {
        this.view = view;
        // getContext() reads GApp.instance, so the application object must exist before a
        // presenter is built; the presenter also registers itself as the helper's listener.
        this.storageHelper = new ArticleStorageHelper(getContext(), this);
    }

    @Override
    public void start() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void onSaveStoryClick(Headline headline, N360Statistics.ArticleViewData viewData) {
        // When the dialog is shown the save is skipped, and the user has to tap again after
        // onboarding.
        boolean displayed = showOnboardingDialogIfNeeded();
        if (!displayed) {
            saveStory(headline, viewData);
        }
    }

    private void saveStory(Headline headline, N360Statistics.ArticleViewData viewData) {
        storageHelper.saveStory(headline, viewData, new AppStorage.SavedStateCompletion() {
            @Override
            public void invoke(boolean isArticleSaved, boolean wasArticleSaving) {
                // A snackbar also appears when a save was already running, so a repeated tap still
                // gives feedback.
                if(isArticleSaved || wasArticleSaving){
                    view.showSavedSnackbar();
                }
            }
        });
    }

    @Override
    public void onLikeStoryClick(Headline headline, N360Statistics.ArticleViewData viewData, AppStorage.LikedStateCompletion callback) {
        boolean displayed = showOnboardingDialogIfNeeded();
        if (!displayed) {
            likeStory(headline, viewData, callback);
        }
    }

    private void likeStory(Headline headline, N360Statistics.ArticleViewData viewData, AppStorage.LikedStateCompletion callback) {
        storageHelper.likeStory(headline, viewData, new AppStorage.LikedStateCompletion() {
            @Override
            public void invoke(boolean isArticleLiked, boolean isArticleDisliked) {
                // The snackbar comes first; then the caller's callback, which may be null,
                // receives both flags unchanged.
                if(isArticleLiked){
                    view.showLikedSnackbar();
                }
                if (callback != null) {
                    callback.invoke(isArticleLiked, isArticleDisliked);
                }
            }
        });
    }

    @Override
    public void onDislikeStoryClick(Headline headline, N360Statistics.ArticleViewData viewData, AppStorage.LikedStateCompletion callback) {
        boolean displayed = showOnboardingDialogIfNeeded();
        if (!displayed) {
            dislikeStory(headline, viewData, callback);
        }
    }

    private void dislikeStory(Headline headline, N360Statistics.ArticleViewData viewData, AppStorage.LikedStateCompletion callback) {
        storageHelper.dislikeStory(headline, viewData, new AppStorage.LikedStateCompletion() {
            @Override
            public void invoke(boolean isArticleLiked, boolean isArticleDisliked) {
                // Only a dislike that took effect shows the snackbar, which is given the headline.
                if (isArticleDisliked) {
                    view.showDislikeSnackbar(headline);
                }
                if (callback != null) {
                    callback.invoke(isArticleLiked, isArticleDisliked);
                }
            }
        });
    }

    @Override
    public void onMuteStoryClick(Headline headline) {
        boolean displayed = showOnboardingDialogIfNeeded();
        if (!displayed) {
            // The mute choice itself is made in the view's dialog; the presenter only decides
            // whether to open it.
            view.showMuteDialog(headline);
        }
    }

    @Override
    public void checkStorySavedState(Headline headline, AppStorage.SavedStateCompletion callback) {
        // State checks bypass the onboarding gate, so they work before the profile is set up.
        storageHelper.checkStorySavedState(headline, callback);
    }

    @Override
    public void checkStoryLikedState(Headline headline, AppStorage.LikedStateCompletion callback) {
        storageHelper.checkStoryLikedState(headline, callback);
    }

    @Override
    public void onThemeSubscribeClick(Theme theme) {
        boolean displayed = showOnboardingDialogIfNeeded();
        if (!displayed) {
            view.toggleTheme(theme);
        }
    }

    private boolean showOnboardingDialogIfNeeded() {
        // Returns true when the dialog was shown, which tells the caller not to go on with the
        // action.
        boolean needToInitializeProfile = OnboardingDialog.needToInitializeProfile();
        if (needToInitializeProfile) {
            view.showOnboardingDialog();
        }
        return needToInitializeProfile;
    }

    @Override
    public N360Statistics.ArticlePlace getPlace(){
        // Subclasses may override this; the base presenter reports the search place.
        return N360Statistics.ArticlePlace.SEARCH;
    }

    protected ProfileHolder getProfileHolder() {
        // Profile accessors for subclasses; GApp resolves the holder from the application context.
        return GApp.getProfileHolder(getContext());
    }

    protected Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    protected Context getContext() {
        // Always returns the application context, so it stays valid beyond any one screen.
        return GApp.instance.getApplicationContext();
    }
}
