/*
 * Presenter for article views: it chooses action-bar styling from the background colour of the
 * headline source's logo, loads source logos and handles save, like, dislike, mute and
 * topic-subscribe actions. Each user action first checks whether a profile still has to be set up,
 * and if so shows the onboarding dialog instead of acting. Saved and liked states are read and
 * changed through an ArticleStorageHelper whose completions update the view's buttons and
 * snackbars before any caller completion runs. destroy releases the logo loader.
 */
package com.torberel.news360app.controller.article;

import android.content.Context;
import android.graphics.Color;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.helper.ArticleStorageHelper;
import com.torberel.news360app.controller.helper.ProfileHelper;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Source;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.model.loader.ImageLoader;
import com.torberel.news360app.statistics.N360Statistics;

public class ArticlePresenter<T extends ArticleContract.View>
        implements ArticleContract.Presenter, ArticleStorageHelper.Listener {

    /**
     * Created in the constructor, released and set to null in destroy.
     */
    private ImageLoader logoLoader;

    protected ArticleStorageHelper storageHelper;

    protected ArticleContract.View view;

    /**
     * The storage helper gets the application context from getContext and this presenter as its
     * listener.
     */
    public ArticlePresenter(T view) {
        this.view = view;

        this.storageHelper = new ArticleStorageHelper(getContext(), this);
        initializeLogoLoader();
    }

    private void initializeLogoLoader() {
        this.logoLoader = new ImageLoader();
    }

    @Override
    public void start() {
    }

    @Override
    public void destroy() {
        if (logoLoader != null) {
            logoLoader.destroy();
            logoLoader = null;
        }
    }

    @Override
    public boolean needUseSourceColorForActionBar(Headline headline) {
        return isSourceColorValid(headline);
    }

    @Override
    public boolean needAddActionBarOverlay(Headline headline) {
        // Only in the dark scheme: an overlay is wanted when the valid source colour is both
        // saturated and bright, so pure red (S 1, V 1) qualifies while a dark navy with V 0.3 does
        // not.
        if (ColorSchemeManager.getInstance(getContext()).isDarkScheme()) {
            if (isSourceColorValid(headline)) {
                float[] hsvColor = getHSV(headline.getSource().getImage().getBackground());
                return (hsvColor[1] >= 0.7 && hsvColor[2] >= 0.7);
            }
        }

        return false;
    }

    @Override
    public boolean needUseDarkModeActionBarIcons(Headline headline) {
        return isSourceColorValid(headline) && isColorForDarkModeIcons(headline.getSource().getImage().getBackground());
    }

    @Override
    public boolean needUseBlackBarIcons(Headline headline) {
        return isSourceColorValid(headline) && isColorForBlackIcons(headline.getSource().getImage().getBackground());
    }

    private boolean isSourceColorValid(Headline headline) {
        // Valid only when the resource flag enables action-bar logos, the source has a LOGO image,
        // and its background is non-zero and not near-white; a missing source or image or a zero
        // background gives false.
        boolean useActionBarLogo = getContext().getResources().getBoolean(R.bool.actionbar_source_logo_enabled);

        Source source = headline.getSource();
        Image image = source != null ? source.getImage() : null;

        int bgColor = 0;
        if (image != null) {
            bgColor = image.getBackground();
        }

        return useActionBarLogo && image != null && image.getType() == Image.Type.LOGO &&
                bgColor != 0 && !isColorTooBright(bgColor);
    }

    private boolean isColorTooBright(int backgroundColor) {
        float[] hsv = getHSV(backgroundColor);

        // Near-white test: saturation at most 0.2 and value at least 0.8, so white (S 0, V 1) or
        // light grey (V 0.85) is too bright, while mid grey (V 0.5) is not.
        return hsv[1] <= 0.2 && hsv[2] >= 0.8;
    }

    private boolean isColorForDarkModeIcons(int backgroundColor) {
        float[] hsv = getHSV(backgroundColor);

        // Hue in 0–30 or 200–360 with saturation at least 0.65; pure blue (H 240, S 1) matches,
        // pure green (H 120) does not.
        return ((hsv[0] >= 0 && hsv[0] <= 30) || (hsv[0] >= 200 && hsv[0] <= 360)) && hsv[1] >= 0.65;
    }

    private boolean isColorForBlackIcons(int backgroundColor) {
        float[] hsv = getHSV(backgroundColor);

        // Hue in 31–199 with value at least 0.7; pure yellow (H 60, V 1) or cyan (H 180, V 1)
        // matches, a dark teal with V 0.4 does not.
        return (hsv[0] >= 31 && hsv[0] <= 199) && hsv[2] >= 0.7;
    }

    private float[] getHSV(int bgColor) {
        float hsv[] = new float[3];
        // RGBToHSV gives hue in degrees from 0 to 360 and saturation and value from 0 to 1; the
        // alpha channel of the colour is not used.
        Color.RGBToHSV(Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor), hsv);

        return hsv;
    }

    @Override
    public void loadLogo(Image logoImage, ImageCommand.ImageSize size, ImageCompletion completion) {
        ImageCommand command = new ImageCommand(logoImage, size);
        logoLoader.loadImage(command, completion);
    }

    @Override
    public void onThemeSubscribeClick(Theme theme) {
        // Toggles the subscription only when no onboarding is needed; otherwise the dialog is
        // shown and nothing else happens.
        if (!showOnboardingDialogIfNeeded()) {
            createProfileHelper(N360Statistics.ThemePlace.ThemePlaceArticleRelated).toggleTheme(theme);
        }
    }

    /**
     * A new helper per action, reporting the given statistics place and the application context.
     */
    private ProfileHelper createProfileHelper(final N360Statistics.ThemePlace place) {
        ProfileHelper profileHelper = new ProfileHelper();
        profileHelper.setListener(new ProfileHelper.ListenerAdapter() {
            @Override
            public Context getContext() {
                return ArticlePresenter.this.getContext();
            }

            @Override
            public N360Statistics.ThemePlace getStatisticsPlace() {
                return place;
            }
        });

        return profileHelper;
    }

    @Override
    public void checkStorySavedState(Headline headline, AppStorage.SavedStateCompletion completion) {
        // Wraps the caller's completion so the view's save button is updated and its drawables
        // jump to their final state before the caller hears the result; completion may be null.
        storageHelper.checkStorySavedState(headline, new AppStorage.SavedStateCompletion() {
            @Override
            public void invoke(boolean saved, boolean canBeSaved) {
                view.updateSaveActionButton(canBeSaved, saved);
                view.jumpSaveDrawablesToCurrentState();

                if (completion != null) {
                    completion.invoke(saved, canBeSaved);
                }
            }
        });
    }

    @Override
    public void checkStoryLikedState(Headline headline, AppStorage.LikedStateCompletion completion) {
        // Updates both like and dislike buttons and jumps their drawables before the optional
        // caller completion runs.
        storageHelper.checkStoryLikedState(headline, new AppStorage.LikedStateCompletion() {
            @Override
            public void invoke(boolean liked, boolean disliked) {
                view.updateLikeActionButton(liked);
                view.updateDislikeActionButton(disliked);
                view.jumpLikeDrawablesToCurrentState();
                view.jumpDisikeDrawablesToCurrentState();

                if (completion != null) {
                    completion.invoke(liked, disliked);
                }
            }
        });
    }

    @Override
    public void onSaveStoryClick(Headline headline) {
        if (!showOnboardingDialogIfNeeded()) {
            saveStory(headline);
        }
    }

    private void saveStory(Headline headline) {
        storageHelper.saveStory(headline, null, new AppStorage.SavedStateCompletion() {
            @Override
            public void invoke(boolean saved, boolean canBeUnsaved) {
                // The snackbar shows when the story ends up saved or can be unsaved; the button
                // update runs either way.
                if (saved || canBeUnsaved) {
                    view.showSavedSnackbar();
                }

                view.updateSaveActionButton(canBeUnsaved, saved);
            }
        });
    }

    @Override
    public void onLikeClicked(Headline headline) {
        if (!showOnboardingDialogIfNeeded()) {
            likeStory(headline);
        }
    }

    private void likeStory(Headline headline) {
        // The dislike drawable is snapped to its current state before the request, and the like
        // hint is hidden as soon as the request is started, not when it completes.
        view.jumpDisikeDrawablesToCurrentState();

        storageHelper.likeStory(headline, null, new AppStorage.LikedStateCompletion() {
            @Override
            public void invoke(boolean liked, boolean disliked) {
                if (liked) {
                    view.showLikedSnackbar();
                }
                view.updateLikeActionButton(liked);
                view.updateDislikeActionButton(disliked);
            }
        });
        view.hideLikeHint();
    }

    @Override
    public void onDislikeClicked(Headline headline) {
        if (!showOnboardingDialogIfNeeded()) {
            dislikeStory(headline);
        }
    }

    private void dislikeStory(Headline headline) {
        // Mirrors likeStory: the like drawable is snapped first, and the snackbar appears only
        // when the result is disliked.
        view.jumpLikeDrawablesToCurrentState();

        storageHelper.dislikeStory(headline, null, new AppStorage.LikedStateCompletion() {
            @Override
            public void invoke(boolean liked, boolean disliked) {
                view.updateLikeActionButton(liked);
                view.updateDislikeActionButton(disliked);
                if(disliked) {
                    view.showDislikeSnackbar();
                }
            }
        });

        view.hideLikeHint();
    }

    @Override
    public void onMuteClicked() {
        if (!showOnboardingDialogIfNeeded()) {
            view.showMuteDialog();
        }
    }

    private boolean showOnboardingDialogIfNeeded() {
        // Returns true when the dialog was shown, which every caller treats as a reason to skip
        // its action.
        boolean b = OnboardingDialog.needToInitializeProfile();
        if (b) {
            view.showOnboardingDialog();
        }
        return b;
    }

    @Override
    public N360Statistics.ArticlePlace getPlace() {
        return N360Statistics.ArticlePlace.ARTICLE;
    }

    protected ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(getContext());
    }

    protected Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    protected Context getContext() {
        // Uses the application-wide context from GApp, not one supplied by the view.
        return GApp.instance.getApplicationContext();
    }
}
