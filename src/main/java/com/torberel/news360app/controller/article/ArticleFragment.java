package com.torberel.news360app.controller.article;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionValues;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.youtube.player.YouTubeIntents;
import com.google.common.primitives.Ints;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.actionpanel.ActionPanelPresenter;
import com.torberel.news360app.controller.actionpanel.ArticleActionBinder;
import com.torberel.news360app.controller.actionpanel.HeadlineActionBinder;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.article.gallery.ArticleGalleryFragment;
import com.torberel.news360app.controller.article.gallery.ArticleImageGalleryFragment;
import com.torberel.news360app.controller.article.gallery.ArticleVideoGalleryFragment;
import com.torberel.news360app.controller.article.morecoverage.MoreCoverageFragment;
import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.controller.headline.SingleAdvertisementHolder;
import com.torberel.news360app.controller.headline.StickyBannerViewHolder;
import com.torberel.news360app.controller.headline.gridstrategy.HeadlinesGridStrategy;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.menu.ThemeEditSnackbarBuilder;
import com.torberel.news360app.controller.premium.PremiumFeaturePopupPresenter;
import com.torberel.news360app.controller.tts.AudioPlayerFragment;
import com.torberel.news360app.model.article.layoutmanager.LayoutManager;
import com.torberel.news360app.model.article.layoutmanager.LayoutOptions;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.articles.ArticleStatistics;
import com.torberel.news360app.model.deprecated.model.articles.ArticlesDataHolder;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.stories.Cluster;
import com.torberel.news360app.model.deprecated.model.tracking.TrackingHolder;
import com.torberel.news360app.model.deprecated.model.videos.Video;
import com.torberel.news360app.model.deprecated.model.videos.VideoPoster;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.SaveListener;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Source;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.model.loader.ImageBinder;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.settings.ColorScheme;
import com.torberel.news360app.settings.FontSize;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.ParcelUtils;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.ui.view.ScrollTrackingScrollView;
import com.torberel.news360app.ui.view.textcore.Layout;
import com.torberel.news360app.ui.view.textcore.WrappingLayout;
import com.torberel.news360app.ui.view.textcore.WrappingTextView;
import com.torberel.news360app.utils.ExclusiveActionManager;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.ServerErrorView;
import com.torberel.news360app.view.hint.HintView;
import com.torberel.news360app.view.snackbar.Snackbar;
import com.torberel.news360app.view.toolbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Generic in its presenter type, though the presenter field is typed to the base contract. It
 * implements the callback interfaces of its child fragments, data holders, managers and scroll
 * view so that all of them report to one object, and concrete subclasses must implement showWeb,
 * hideWeb and showOnlyWebView.
 */
public abstract class ArticleFragment<T extends ArticleContract.Presenter> extends BaseFragment implements ArticleContract.View<T>, ArticleTextFragment.ArticleTextFragmentListener, ArticleWebFragment.ArticleWebFragmentListener, TextOptionsDialog.TextOptionsDialogListener, MoreCoverageFragment.MoreCoverageFragmentListener, ColorSchemeManager.ColorSchemeManagerListener, SingleAdvertisementHolder.SingleAdvertisementHolderListener, AudioPlayerFragment.Listener, ArticlesDataHolder.ArticleLoadedListener, BaseDataHolder.ImageLoadedListener, BaseDataHolder.VideoPosterLoadedListener, SaveListener, ProfileHolder.StateListener, FontsManager.Listener, ScrollTrackingScrollView.OnScrollingListener {
    /**
     * Created in onCreate through createPresenter; likes, saves, mutes, logo loading and the
     * action bar color decisions are delegated to it, and it is destroyed in onDestroy rather than
     * with the view.
     */
    protected ArticleContract.Presenter presenter;
    private ImageBinder imageBinder;
    /**
     * The article currently shown; it is replaced by the loaded article, by a full-text copy and
     * on restore. Many methods dereference it without a null check, so it has to be set, normally
     * through setHeadline, before the view is used.
     */
    protected Headline headline;
    /**
     * Owned by this fragment: every replacement shuts the previous holder down first, and
     * onDestroy shuts down the last one. Its callbacks point back here through
     * bindDataHolderListeners.
     */
    private ArticlesDataHolder dataHolder;
    /**
     * Loader for inline NewsImage requests from the text fragment; it lives only as long as the
     * view, and loadImage does nothing once it has been cleared.
     */
    private BaseDataHolder newsImageLoader;
    /**
     * Becomes true when the main article's first layout has been shown and is kept in the saved
     * bundle; while it is false loadMainArticleIfNeeded starts a load and onLayoutInvalidated
     * skips rebuilding.
     */
    protected boolean isArticleLayoutReady;
    /**
     * When true the fragment always counts as the current article, whatever page MainActivity
     * reports, and the swipe hint is never shown.
     */
    protected boolean isSingleArticle = true;
    /**
     * Created lazily by setupStickyBanner only for headlines that pass shouldSupportStickyBanner;
     * paused when the page stops being current or pauses, and destroyed with the view.
     */
    protected SingleAdvertisementHolder stickyBannerHolder;

    /**
     * Created in onCreate and destroyed in onDestroy; trackRead uses it whenever the page resumes
     * as current or becomes current.
     */
    private TrackingHolder trackingHolder;

    /**
     * Bundle keys written by saveState and read back by restoreState and onRestoreSuccess; the
     * view state stack and the read-time map are stored as Serializable values.
     */
    private static final String ARTICLE_DATAHOLDER_KEY = "articleDataHolder";
    private static final String ARTICLE_HEADLINE_KEY = "headline";
    private static final String ARTICLE_IS_LAYOUT_READY_KEY = "isArticleLayoutReady";
    private static final String ARTICLE_SENT_READ_INFO_KEY = "articleReadInfo";
    private static final String ARTICLE_IS_SINGLE_KEY = "isArticleSingle";
    private static final String ARTICLE_VIEW_STATE_STACK_KEY = "ARTICLE_VIEW_STATE_STACK_KEY";

    /**
     * Set when startTransition runs before the view exists; onViewCreated consumes it once the
     * views are wired and starts the deferred transition.
     */
    private boolean shouldStartTransitionOnCreate = false;
    /**
     * Raised by the host through onAnimationStarted; while true the pre-draw step in
     * startTransition does not start loading, and onAnimationFinished clears it and loads instead.
     */
    protected boolean isAnimating = false;

    /**
     * One-shot request consumed in onPlayerConnected: text-to-speech starts only if it is still
     * set when the player connects and this page is current.
     */
    private boolean needStartTTSOnOpen = false;

    public void setNeedStartTTSOnOpen(boolean needStartTTSOnOpen) {
        this.needStartTTSOnOpen = needStartTTSOnOpen;
    }

    /**
     * One-shot request consumed by showMoreIfNeeded after the first layout; while set,
     * trackArticlePageView reports the MORE screen with the "Grid" sub screen instead of
     * "Article".
     */
    private boolean needOpenMore = false;
    public void setNeedOpenMore(boolean needOpenMore) { this.needOpenMore = needOpenMore; }

    public boolean isSingleArticle() {
        return isSingleArticle;
    }

    public void setSingleArticle(boolean isSingleArticle) {
        this.isSingleArticle = isSingleArticle;
    }

    /**
     * Hook for subclasses to supply their own presenter; it runs first in onCreate because the
     * image binder listener created right after it forwards to the presenter.
     */
    protected ArticleContract.Presenter createPresenter(){
        return new ArticlePresenter<>(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = createPresenter();

        // Logo images are bound through this binder, which asks the presenter to fetch them;
        // loadLogoImage depends on it.
        imageBinder = new ImageBinder(new ImageBinder.Listener() {
            @Override
            public void loadImage(Image image, ImageCommand.ImageSize imageSize, ImageCompletion imageCompletion) {
                presenter.loadLogo(image, imageSize, imageCompletion);
            }
        });

        // Restoration runs before the listener and tracking holder exist and before the view does,
        // so every view-dependent step of it is deferred through restoreCall.
        restoreStateIfNeeded(savedInstanceState);
        restoreListener();
        createTrackingHolder();
    }

    /**
     * Receives navigation, sharing and settings requests; restoreListener adopts the activity when
     * it implements the interface, otherwise the value given to setListener stays, and several
     * callers skip their work when it is null.
     */
    private ArticleFragmentListener listener;

    public ArticleFragmentListener getListener() {
        return listener;
    }

    public void setListener(ArticleFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * The instanceof test already rejects a null activity; an activity that does not implement the
     * interface leaves the current listener in place.
     */
    private void restoreListener(){
        FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof ArticleFragmentListener){
            setListener((ArticleFragmentListener) activity);
        }
    }

    private void createTrackingHolder() {
        trackingHolder = new TrackingHolder();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    /**
     * Builds the bundle copy of the state. Unless the headline is a Cluster on the page currently
     * shown, it is replaced by Article.createLightArticle's result, and that same object becomes
     * the saved holder's main article so headline and holder agree after restore. For example, a
     * Cluster on a neighbouring page is stored through createLightArticle, while the Cluster on
     * the visible page is stored as is.
     */
    private void saveState(Bundle outState) {
        ArticlesDataHolder savedHolder = null;

        if(dataHolder != null) {
            savedHolder = dataHolder.createRestoreCopy();
        }

        Headline savedHeadline = this.headline;
        if(!(this.headline instanceof Cluster) || !isCurrentArticleFragment()) {
            savedHeadline = Article.createLightArticle(this.headline);
            if (savedHolder != null) {
                // The cast assumes createLightArticle returns an Article; only the holder copy is
                // changed, the live dataHolder keeps its main article.
                savedHolder.setMainArticle((Article)savedHeadline);
            }
        }

        outState.putParcelable(ARTICLE_DATAHOLDER_KEY, savedHolder);
        outState.putParcelable(ARTICLE_HEADLINE_KEY, savedHeadline);
        outState.putBoolean(ARTICLE_IS_LAYOUT_READY_KEY, isArticleLayoutReady);

        outState.putBoolean(ARTICLE_IS_SINGLE_KEY, isSingleArticle);

        outState.putSerializable(ARTICLE_VIEW_STATE_STACK_KEY, viewStateStack);
        // The cast is needed because putSerializable takes a Serializable; articleReadInfo is
        // declared as a HashMap and onRestoreSuccess also assigns it a HashMap.
        outState.putSerializable(ARTICLE_SENT_READ_INFO_KEY, (HashMap<ArticleStatistics.ArticleStatisticsType, Long>) articleReadInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article, null);
    }

    private boolean isSmartphone() {
        return DeviceManager.getInstance(getContext()).isSmartphone();
    }

    private boolean isLandscape() {
        return UIUtils.isLandscape(getContext());
    }

    /**
     * The order matters: appBar and toolbar are looked up first because initializeToolbar and the
     * app bar listener use them, the child fragments must exist before listeners and colors reach
     * into their views, and a transition requested before the view existed starts only at the very
     * end.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.appBar = (AppBarLayout) getChildView(R.id.article_appbar);
        this.toolbar = (Toolbar) getChildView(R.id.article_toolbar);

        View.OnClickListener emptyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes clicks
            }
        };
        // The root and the blocker view take clicks themselves so taps on empty parts of the page
        // are not delivered to whatever lies behind it.
        view.setOnClickListener(emptyClickListener);

        initializeToolbar();
        getBlockerView().setOnClickListener(emptyClickListener);
        initializeWebFullScreenContainer();
        initializeChildFragments();
        // The web preview stays invisible until updateWebPreviewVisibility decides, once the
        // headline is ready, whether it should appear at all.
        getWebPreview().setVisibility(View.INVISIBLE);
        initTypefaces();

        initAppBarListeners();
        initScrollListeners();
        initializeErrorViews();
        // Each listener registered here is unregistered in onDestroyView, so a recreated view
        // registers afresh without duplicates.
        AppStorage.getInstance(getActivity()).addListener(this);
        getProfileHolder().addStateListener(this);
        getColorSchemeManager().addListener(this);
        getFontsManager().addListener(this);

        // An anonymous subclass is enough because only the image-loading part of BaseDataHolder is
        // used; its results arrive in imageLoaded.
        newsImageLoader = new BaseDataHolder() {
        };
        newsImageLoader.setImageLoadedListener(this);

        updateColors();
        updateLayoutByConfiguration();

        if(shouldStartTransitionOnCreate) {
            shouldStartTransitionOnCreate = false;
            startTransition();
        }
    }

    /**
     * Gives the full-screen web container a top padding equal to the action bar height plus the
     * status bar height so web content starts below both bars; for example 56 px plus 24 px gives
     * 80 px. Clicks on the container are swallowed so they do not reach the article beneath.
     */
    protected void initializeWebFullScreenContainer() {
        View.OnClickListener emptyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
        View webContainer = getWebFullscreenContainer();
        webContainer.setOnClickListener(emptyClickListener);

        webContainer.setPadding(webContainer.getPaddingLeft(), getResources().getDimensionPixelOffset(R.dimen.action_bar_height) + UIUtils.getStatusBarHeight(getContext()), webContainer.getPaddingRight(), webContainer.getPaddingBottom());
    }

    private void initTypefaces() {
        getToolbarTitle().setTypeface(FontsManager.getInstance(getContext()).getDefaultTypeface(FontsManager.FontStyle.SemiBold));
        getWebHost().setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface(FontsManager.FontStyle.Light));
    }

    /**
     * On the first creation the three child fragments are created and added; after a recreation
     * the child FragmentManager has already restored them, so they are found by their container
     * ids. Listeners are set in both cases so restored instances call back into this fragment
     * instance.
     */
    private void initializeChildFragments() {
        boolean isNewFragments = false;
        FragmentManager fm = getChildFragmentManager();

        if (fm.getFragments() == null || fm.getFragments().isEmpty()) {
            isNewFragments = true;
            webFragment = new ArticleWebFragment();
            textFragment = new ArticleTextFragment();
            audioPlayerFragment = new AudioPlayerFragment();
        } else {
            webFragment = (ArticleWebFragment) fm.findFragmentById(R.id.article_web_fragment);
            textFragment = (ArticleTextFragment) fm.findFragmentById(R.id.article_text_fragment);
            audioPlayerFragment = (AudioPlayerFragment) fm.findFragmentById(R.id.audioPlayerFragment);
        }

        webFragment.setListener(this);
        textFragment.setListener(this);
        audioPlayerFragment.setListener(this);

        if (isNewFragments) {
            fm.beginTransaction().add(R.id.article_text_fragment, textFragment).add(R.id.article_web_fragment, webFragment).add(R.id.audioPlayerFragment, audioPlayerFragment).commit();
            // Executing the transaction immediately makes the child views exist before later steps
            // such as restoreTextContentListener and updateColors reach into them.
            fm.executePendingTransactions();
        }

        final View view = getView();
        // Player preparation waits for the first pre-draw, after measuring, because hiding the
        // player translates its container by its measured height, which is zero before layout. The
        // listener removes itself so it runs once, and returning true lets the frame draw.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                if (getView() != null) {
                    prepareAudioFragment();
                }
                return true;
            }
        });
    }

    /**
     * Shows the more-coverage list once if a caller asked for it through setNeedOpenMore, then
     * clears the request so later layouts do not reopen it.
     */
    protected void showMoreIfNeeded() {
        if (needOpenMore) {
            showMore();
            needOpenMore = false;
        }
    }

    /**
     * Syncs the expanded state with the controller, then shows or hides the player without
     * animation according to the player fragment's auto-play flag, so a page that was playing
     * comes back with the player already in place.
     */
    protected void prepareAudioFragment() {
        notifyPlayerGlobalExpandedChanged();
        setAudioPlayerVisible(needTTSAutoPlay(), false);
    }

    //region Audio Player Management

    public void onAudioPlayerVisibilityChangedGlobally(boolean visible) {
        // Called when another page changes the player's visibility; it is ignored while this
        // page's player is animating, because a container sliding out still reports VISIBLE until
        // its animation ends.
        if (isAudioPlayerVisible() != visible && !isAudioPlayerAnimating()) {
            setAudioPlayerVisible(visible, false);
        }
    }

    public void onAudioPlayerExpandedChangedGlobally(boolean playerExpanded) {
        notifyPlayerGlobalExpandedChanged(playerExpanded);
    }

    /**
     * Without a controller listener the player is treated as expanded; otherwise the controller's
     * shared expanded state is used.
     */
    private void notifyPlayerGlobalExpandedChanged() {
        boolean expanded = audioControllerListener == null || audioControllerListener.isPlayerExpanded();
        notifyPlayerGlobalExpandedChanged(expanded);
    }

    /**
     * Forwards only a real change, so the player fragment does not react to repeated identical
     * notifications.
     */
    protected void notifyPlayerGlobalExpandedChanged(boolean expanded) {
        if (audioPlayerFragment != null && audioPlayerFragment.isExpanded() != expanded) {
            audioPlayerFragment.onGlobalExpandedChanged(expanded);
        }
    }

    private void setAudioPlayerVisible(boolean visible) {
        setAudioPlayerVisible(visible, true);
    }

    /**
     * Slides the player in or out, forces the bottom bar to its expanded position and disables its
     * HideBottomBarBehavior while the player shows, then informs the player and the controller.
     * The bottom bar's own shadow becomes INVISIBLE only on a smartphone with the player showing;
     * with the player hidden, or on a larger device, it is VISIBLE.
     */
    private void setAudioPlayerVisible(boolean visible, boolean animated) {
        updatePlayerTranslation(visible, animated);

        ViewGroup bottomBar = getBottomBar();
        HideBottomBarBehavior bottomBarBehavior = getBottomBarBehavior(bottomBar);
        bottomBarBehavior.setExpanded(true, bottomBar);
        bottomBarBehavior.setEnabled(!visible);

        int visibility = isSmartphone() && visible ? View.VISIBLE : View.GONE;
        bottomBar.findViewById(R.id.shadow).setVisibility(visibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);

        updatePlayerShadow(audioPlayerFragment.isExpanded());

        if (visible) {
            audioPlayerFragment.onAppeared();
        } else {
            audioPlayerFragment.onDisappeared();
        }

        if (audioControllerListener != null) {
            audioControllerListener.onAudioVisibilityChanged(visible);
        }
    }

    /**
     * The hidden position is a translationY equal to the container's measured height, which moves
     * it fully below its resting place; for example a 200 px player animates from 200 to 0 when
     * shown. During the 400 ms animation the view's tag is true, which isAudioPlayerAnimating
     * reads, and on hiding the container becomes INVISIBLE only when the animation ends so the
     * slide stays visible.
     */
    private void updatePlayerTranslation(final boolean shouldShow, boolean animate) {
        final View view = getAudioPlayerContainer();
        int translation = shouldShow ? 0 : view.getMeasuredHeight();
        if (animate) {
            if (shouldShow) {
                view.setVisibility(View.VISIBLE);
            }

            // Starting from the current translationY lets a reversed request continue from
            // wherever an earlier animation left the view.
            ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), translation);
            translationY.setDuration(400);
            translationY.setInterpolator(new DecelerateInterpolator());
            translationY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setTag(false);
                    if (!shouldShow) {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            });
            view.setTag(true);
            translationY.start();
        } else {
            view.setTranslationY(translation);
            view.setVisibility(!shouldShow ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * The player's shadow is shown only on smartphones and only while the player is expanded.
     */
    private void updatePlayerShadow(boolean isExpanded) {
        int visibility = isSmartphone() && isExpanded ? View.VISIBLE : View.INVISIBLE;
        getAudioPlayerContainer().findViewById(R.id.audioPlayerShadow).setVisibility(visibility);
    }

    @Override
    public void onPlayerConnected() {
        // Auto-starts text-to-speech once, only when the page is current, the headline has audio
        // and the player is not already on screen; clearing the flag first keeps a later
        // reconnection from starting it again.
        if (needStartTTSOnOpen && canShowTTS() && !isAudioPlayerVisible() && isCurrentArticleFragment()) {
            needStartTTSOnOpen = false;
            startTTS(true, null);
        }
    }

    @Override
    public void onClosePressed() {
        // Clearing auto-play before hiding keeps prepareAudioFragment and showAudioPlayerIfNeeded
        // from bringing the player back on this or later pages.
        audioPlayerFragment.setNeedAutoPlay(false);
        setAudioPlayerVisible(false);
    }

    @Override
    public void onExpandedChanged(boolean isExpanded) {
        updatePlayerShadow(isExpanded);
        if (audioControllerListener != null) {
            audioControllerListener.onAudioPlayerExpandedChanged(isExpanded);
        }
    }

    @Override
    public ViewGroup getPlayerAnimationRoot() {
        return getAudioPlayerContainer();
    }

    @Override
    public void onForwardPressed() {
        if (audioControllerListener != null) {
            audioControllerListener.openNextAudio();
        }
    }

    @Override
    public void skipAudio(int index) {
        // Switching tracks through the controller happens only while auto-play is on, so a player
        // the user closed does not jump to another article.
        if(needTTSAutoPlay() && audioControllerListener != null){
            audioControllerListener.openAudio(index);
        }
    }

    @Override
    public void startEmptyPlayer() {
        startTTS(true, N360Statistics.TTSOpenEventPlace.Article);
    }

    /**
     * The flag lives in the player fragment; startTTS turns it on, while closing the player or
     * leaving through a tag, related or linked article turns it off.
     */
    public boolean needTTSAutoPlay() {
        return audioPlayerFragment.needAutoPlay();
    }

    @Override
    public void onBackwardPressed() {
        if (audioControllerListener != null) {
            audioControllerListener.openPrevAudio();
        }
    }

    /**
     * Without a controller listener there is no playlist across pages, so neither direction is
     * reported as playable.
     */
    @Override
    public boolean canPlayNextAudio() {
        boolean result = false;
        if (audioControllerListener != null) {
            result = audioControllerListener.canOpenNextAudio(this);
        }
        return result;
    }

    @Override
    public boolean canPlayPrevAudio() {
        boolean result = false;
        if (audioControllerListener != null) {
            result = audioControllerListener.canOpenPrevAudio(this);
        }
        return result;
    }

    protected AudioPlayerFragment audioPlayerFragment;
    private AudioControllerListener audioControllerListener;

    public AudioPlayerFragment getAudioPlayerFragment() {
        return audioPlayerFragment;
    }

    public void setAudioControllerListener(AudioControllerListener audioControllerListener) {
        // When a controller arrives while the player is already showing, the player fragment's
        // restore is triggered immediately.
        this.audioControllerListener = audioControllerListener;
        if (audioPlayerFragment != null && isAudioPlayerVisible()) {
            audioPlayerFragment.restore();
        }
    }

    //endregion

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void initializeToolbar() {
        // Navigation goes to MainActivity.onHomePress, so the host must be a MainActivity; presses
        // while the activity is finishing are dropped.
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isFinishing()) {
                    ((MainActivity) getActivity()).onHomePress();
                }
            }
        });

        // The base activity sets the toolbar height, and updateLayoutByConfiguration repeats this
        // on every configuration change.
        updateToolbarHeight();
    }

    private void updateToolbarHeight() {
        getBaseActivity().updateToolbarHeight(getAppBar(), getToolbar());
    }

    private void initAppBarListeners() {
        // Each app bar offset change lets the base activity fade the toolbar; offsets that arrive
        // after the view is gone are ignored.
        appBar.addOnOffsetChangedListener(new com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(com.google.android.material.appbar.AppBarLayout appBarLayout, int verticalOffset) {
                if(getView() != null) {
                    getBaseActivity().updateToolbarAlpha(verticalOffset, appBar, toolbar);
                }
            }
        });
    }

    /**
     * Taps on the text scroll view are detected through a gesture detector, and scroll changes are
     * forwarded only when the vertical position actually changed, so horizontal-only updates never
     * reach onTextScrollChanged.
     */
    private void initScrollListeners() {

        View.OnTouchListener listener = getOnClickListener();
        ScrollTrackingScrollView scrollView = getArticleTextScroll();
        scrollView.setOnTouchListener(listener);
        scrollView.setOnScrollChangedListener(new ScrollTrackingScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldX, int oldY) {
                if (oldY != y) {
                    onTextScrollChanged(oldY, y);
                }
            }
        });
        scrollView.setOnScrollingListener(this);
    }

    @NonNull
    private View.OnTouchListener getOnClickListener() {
        // Both the detector callback and the touch listener return false, so the scroll view still
        // receives every event and keeps scrolling; only a single tap-up triggers the click
        // handling.
        final GestureDetectorCompat detector = new GestureDetectorCompat(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onScrollViewClick(e);
                return false;
            }
        });

        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return false;
            }
        };
    }

    /**
     * A tap on the text clears any text selection before toggling the bars.
     */
    private void onScrollViewClick(MotionEvent e) {
        removeTextSelection();
        onTextContentClick();
    }

    @Override
    public void onScrollingStarted(float range) {
        // The range reported when scrolling starts is truncated to whole pixels and used as the
        // scroll position for the current state's read percentage.
        int position = (int) range;
        updateReadPercent(position);
    }

    @Override
    public void onScrollingFinished(float range) {
    }

    /**
     * Hook for subclasses; here it does nothing.
     */
    public void onTextScrollChanged(int oldY, int y) {

    }

    protected void onTextContentClick() {
        // Only in the normal layout, where the toolbar scrolls, does a tap toggle the app bar and
        // the bottom bar together; for example an expanded app bar collapses and the bottom bar
        // follows, unless the audio player has disabled the bar's behavior.
        if (needScrollableToolbar()) {
            boolean isExpanded = getAppBar().isExpanded();
            getAppBar().setExpanded(!isExpanded);
            setBottomBarExpanded(!isExpanded);
        }
    }

    private void setBottomBarExpanded(boolean expanded) {
        ViewGroup bottomBar = getBottomBar();
        HideBottomBarBehavior behavior = getBottomBarBehavior(bottomBar);
        if (behavior.isEnabled()) {
            behavior.setExpanded(expanded, bottomBar);
        }
    }

    private HideBottomBarBehavior getBottomBarBehavior(ViewGroup target) {
        // Assumes the bottom bar is a direct child of a CoordinatorLayout whose behavior is a
        // HideBottomBarBehavior; any other setup fails with a ClassCastException.
        return (HideBottomBarBehavior) ((CoordinatorLayout.LayoutParams) target.getLayoutParams()).getBehavior();
    }

    private void initializeErrorViews() {
        // Error views are inflated lazily from stubs, so these listeners configure each view the
        // first time it is inflated: top margin, description from HeadlinesGridStrategy, colors
        // and a retry action. The web error view also swallows its own clicks so the web page
        // under it receives none.
        getServerErrorStub().setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                ServerErrorView errorView = (ServerErrorView) inflated;

                errorView.setTopMarginResource(R.dimen.article_error_top_offset);
                errorView.setDescription(new HeadlinesGridStrategy(getActivity()).getServerErrorString());
                updateServerErrorColor(errorView);

                errorView.setOnTryAgainClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleTryAgain();
                    }
                });
            }
        });

        getConnectionErrorStub().setOnInflateListener(new ViewStub.OnInflateListener() {

            @Override
            public void onInflate(ViewStub stub, View inflated) {

                ConnectionErrorView errorView = (ConnectionErrorView) inflated;
                errorView.setTopMarginResource(R.dimen.article_error_top_offset);
                errorView.setDescription(new HeadlinesGridStrategy(getActivity()).getConnectionErrorString());
                updateConnectionErrorColor(errorView);

                errorView.setOnTryAgainClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleTryAgain();
                    }
                });
            }
        });

        getWebConnectionErrorStub().setOnInflateListener(new ViewStub.OnInflateListener() {

            @Override
            public void onInflate(ViewStub stub, View inflated) {

                ConnectionErrorView errorView = (ConnectionErrorView) inflated;
                updateWebErrorColor(errorView);

                errorView.setTopMarginResource(R.dimen.article_error_top_offset);
                errorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                errorView.setOnTryAgainClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleWebTryAgain();
                    }
                });
            }
        });
    }

    /**
     * Inflates the stub only when the getter found no view; once inflated, the getter returns the
     * view and the stub is not inflated again.
     */
    private ServerErrorView ensureServerErrorView(ServerErrorView serverErrorView) {
        if (serverErrorView == null) {
            serverErrorView = (ServerErrorView) inflateViewStub(getServerErrorStub());
        }
        return serverErrorView;
    }

    /**
     * Same lazy inflation for the article's connection error and, in the next method, for the web
     * connection error.
     */
    private ConnectionErrorView ensureConnectionErrorView(ConnectionErrorView connectionErrorView) {
        if (connectionErrorView == null) {
            connectionErrorView = (ConnectionErrorView) inflateViewStub(getConnectionErrorStub());
        }
        return connectionErrorView;
    }

    private ConnectionErrorView ensureWebConnectionErrorView(ConnectionErrorView connectionErrorView) {
        if (connectionErrorView == null) {
            connectionErrorView = (ConnectionErrorView) inflateViewStub(getWebConnectionErrorStub());
        }
        return connectionErrorView;
    }

    /**
     * Undoes what onViewCreated set up: listener registrations, the image loader, the sticky
     * banner and the scroll view's listeners. The presenter, data holder and tracking holder
     * outlive the view and are released in onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppStorage.getInstance(getActivity()).removeListener(this);
        getProfileHolder().removeStateListener(this);
        getColorSchemeManager().removeListener(this);
        getFontsManager().removeListener(this);
        if (newsImageLoader != null) {
            newsImageLoader.shutdown();
            newsImageLoader = null;
        }
        if(stickyBannerHolder != null) {
            stickyBannerHolder.setListener(null);
            stickyBannerHolder.destroy();
            stickyBannerHolder = null;
        }
        clearScrollView();
        getWebPreview().setVisibility(View.INVISIBLE);
        // Clearing the references keeps later callbacks from touching views of the destroyed
        // layout; getAppBar and getToolbar return null until the next onViewCreated.
        appBar = null;
        toolbar = null;
    }

    /**
     * Final release of what onCreate created; a fragment whose view is rebuilt from the back stack
     * keeps all of it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
        if (dataHolder != null) {
            dataHolder.shutdown();
            dataHolder = null;
        }
        if(trackingHolder != null){
            trackingHolder.destroy();
            trackingHolder = null;
        }
    }

    /**
     * Removes every listener the scroll view received, plus its size listener, so the view holds
     * no references back to this fragment.
     */
    private void clearScrollView() {
        ScrollTrackingScrollView scrollView = getArticleTextScroll();
        scrollView.setOnScrollChangedListener(null);
        scrollView.setOnSizeChangedListener(null);
        scrollView.setOnTouchListener(null);
        scrollView.setOnScrollingListener(null);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Three paths: with a saved bundle, a restore callback that finished before the view
        // existed runs now; with an empty state stack the page is new and starts its transition;
        // otherwise the view was rebuilt from the back stack with the stack intact, so the saved
        // states are replayed. The text click listener is attached in every case because the text
        // view is new.
        super.onViewStateRestored(savedInstanceState);

        if(savedInstanceState != null){
            fireRestoreCall();
        } else if(isFirstCreation()){
            reinitializeViewState();
        } else {
            restoreViewState();
        }

        restoreTextContentListener();
    }

    /**
     * The stack is empty only before reinitializeViewState or a restore has pushed anything.
     */
    private boolean isFirstCreation() {
        return viewStateStack.empty();
    }

    /**
     * Callback from asynchronous restoration that could not run yet because the view did not
     * exist; fireRestoreCall runs it once and clears it.
     */
    private Runnable restoreCall;

    /**
     * Runs the call at once when the view exists, otherwise parks it for onViewStateRestored; only
     * the latest call is kept.
     */
    private void tryRestoreViewState(Runnable call){
        this.restoreCall = call;

        if(getView() != null){
            fireRestoreCall();
        }
    }

    private void fireRestoreCall(){
        if(restoreCall != null){
            restoreCall.run();
            restoreCall = null;
        }
    }

    /**
     * INITIAL is pushed directly rather than through pushArticlePageView, so it starts no read
     * timer and tracks no screen.
     */
    private void reinitializeViewState(){
        startTransition();
        viewStateStack.push(N360Statistics.ArticlePageViewState.INITIAL);
    }

    /**
     * A bundle without a headline is treated as no saved state, and the fragment keeps whatever
     * setHeadline gave it.
     */
    private void restoreStateIfNeeded(Bundle savedInstanceState) {
        Headline savedHeadline = null;

        if(savedInstanceState != null){
            savedHeadline = savedInstanceState.getParcelable(ARTICLE_HEADLINE_KEY);
        }

        if(savedHeadline != null){
            restoreState(savedInstanceState, savedHeadline);
        }
    }

    /**
     * A Cluster headline set before onCreate is kept in preference to the saved one. The previous
     * holder is shut down before the saved holder replaces it; if none was saved, a fresh holder
     * keyed by the headline id is created, which needs a non-null headline.
     */
    private void restoreState(Bundle savedInstanceState, Headline savedHeadline) {
        if (!(headline instanceof Cluster)) {
            headline = savedHeadline;
        }

        isArticleLayoutReady = savedInstanceState.getBoolean(ARTICLE_IS_LAYOUT_READY_KEY);
        isSingleArticle = savedInstanceState.getBoolean(ARTICLE_IS_SINGLE_KEY);

        if(dataHolder != null){
            dataHolder.shutdown();
        }

        dataHolder = savedInstanceState.getParcelable(ARTICLE_DATAHOLDER_KEY);
        if(dataHolder == null){
            dataHolder = new ArticlesDataHolder(headline.getId());
        }

        bindDataHolderListeners();
        restoreHolderData(savedInstanceState);
    }

    /**
     * The holder is captured so a result arriving after dataHolder was replaced, for example by
     * setHeadline, is ignored instead of applied to the wrong article.
     */
    private void restoreHolderData(final Bundle savedInstanceState) {
        final ArticlesDataHolder holder = dataHolder;
        holder.restoreData(new BaseDataHolder.RestoreBlock() {
            @Override
            public void restored(Exception error) {
                if(holder == dataHolder){
                    if (error != null) {
                        onRestoreFail();
                    } else {
                        onRestoreSuccess(savedInstanceState);
                    }
                }
            }
        });
    }

    /**
     * On failure the headline is marked not loaded and the layout not ready, and the view state
     * starts over, which leads to a fresh load of the article.
     */
    private void onRestoreFail(){
        if (headline != null) {
            headline.setLoaded(false);
            isArticleLayoutReady = false;
        }

        tryRestoreViewState(new Runnable() {
            @Override
            public void run() {
                reinitializeViewState();
            }
        });
    }

    /**
     * Restores the state stack and the read-time map, then zeroes every read time while keeping
     * its key. Because a zero entry sends later time to ContinueReading in
     * addCurrentArticleReadTime, reading resumed after a restore is reported under
     * ContinueReading.
     */
    private void onRestoreSuccess(Bundle savedInstanceState){
        replaceDataFromHolder(dataHolder);
        viewStateStack.addAll((Collection<N360Statistics.ArticlePageViewState>)savedInstanceState.getSerializable(ARTICLE_VIEW_STATE_STACK_KEY));
        articleReadInfo = (HashMap<ArticleStatistics.ArticleStatisticsType, Long>) savedInstanceState.getSerializable(ARTICLE_SENT_READ_INFO_KEY);
        clearArticleReadInfo();
        tryRestoreViewState(new Runnable() {
            @Override
            public void run() {
                restoreViewState();
            }
        });
    }

    /**
     * The holder's main article replaces the headline when present, and a full text that loaded
     * without error is merged into a copy so the restored page shows the full text again.
     */
    private void replaceDataFromHolder(ArticlesDataHolder dataHolder){
        if(dataHolder.getMainArticle() != null){
            headline = dataHolder.getMainArticle();
        }

        if(dataHolder.getMainArticleFullText() != null && dataHolder.getMainArticleFullText().isLoaded() && !dataHolder.getMainArticleFullText().isError()){
            replaceHeadlineWithFullText(dataHolder.getMainArticleFullText());
        }
    }

    /**
     * Rebuilds the visible page from data already in memory: text, related items, a layout, then
     * the saved view states replayed from a copy of the stack, because each replay step pushes
     * onto the cleared stack again. A stored main article error is shown without animation, and
     * the article is loaded afterwards if its layout was never completed.
     */
    private void restoreViewState(){
        updateWebPreviewVisibility();
        textFragment.updateText(headline);
        textFragment.showRelated(dataHolder.getRelatedArticles());
        rebuildLayout(textFragment);
        Stack<N360Statistics.ArticlePageViewState> stack = new Stack<>();
        stack.addAll(viewStateStack);
        viewStateStack.clear();
        restorePageViewState(stack);

        if((dataHolder.isMainArticleError())){
            showError(dataHolder.getMainArticleError() != AsyncServerCommand.ErrorType.UNKNOWN_HOST_ERROR, false);
        }

        invalidateOptionsMenu();
        loadMainArticleIfNeeded();
    }

    /**
     * Posted so it runs after the current pass; by then the view may be gone or the layout may
     * already be ready, and both are checked again before loading.
     */
    private void loadMainArticleIfNeeded() {
        getView().post(new Runnable() {
            @Override
            public void run() {
                if(getView() != null && !isArticleLayoutReady){
                    loadMainArticle();
                }
            }
        });
    }

    private void restoreTextContentListener() {
        textFragment.getTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTextContentClick();
            }
        });
    }


    /**
     * INITIAL and EXCERPT are pushed as they are, while READER, WEB and MORE rerun the code that
     * shows them, which pushes those states itself. Web loading is posted to run afterwards, once
     * the stack holds the final state.
     */
    private void restorePageViewState(Stack<N360Statistics.ArticlePageViewState> stack){
        for (N360Statistics.ArticlePageViewState viewState : stack) {
            switch (viewState) {
                case INITIAL:
                case EXCERPT:
                    pushArticlePageView(viewState);
                    break;
                case READER:
                    showReader();
                break;
                case WEB:
                    showWeb(false);
                break;
                case MORE:
                    restoreMore();
                    break;
            }
        }

        getView().post(new Runnable() {
            @Override
            public void run() {
                if(getView() != null){
                    startLoadWebViewIfNeeded();
                }
            }
        });
    }

    /**
     * The toolbar menu and bottom bar appear only once the headline is ready for layout, so a page
     * still loading has no action buttons.
     */
    private void invalidateOptionsMenu() {
        if (isHeadlineReadyForLayout()) {
            initializeMenu();
        }
    }

    /**
     * Reveals the menu and bottom bar, wires the buttons and colors them; onHeadlineReady calls it
     * again whenever the menu is not yet shown.
     */
    protected void initializeMenu() {
        getToolbarMenu().setVisibility(View.VISIBLE);
        setBottomBarVisible(true);

        initActionViews();
        updateActionBarColors();
    }

    /**
     * Each button forwards to the same handler the action panel uses, so toolbar and panel actions
     * behave alike. TTS visibility is refreshed here because it depends on the loaded headline's
     * audio.
     */
    private void initActionViews(){
        getTTSButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTTSPressed();
            }
        });

        updateTTSButtonVisibility();

        getReaderButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onToolbarReaderClick();
            }
        });

        getLikeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeClicked();
            }
        });


        getDislikeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDislikeClicked();
            }
        });

        getSaveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClicked();
            }
        });

        getShareButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClicked();
            }
        });

        getOverflowButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOverflowClick();
            }
        });
    }

    //region TTS

    private PremiumFeaturePopupPresenter featurePopupPresenter = new PremiumFeaturePopupPresenter();

    protected void onTTSPressed() {
        // When text-to-speech is active the button toggles the player, clearing auto-play on
        // close; otherwise the premium feature popup is shown instead.
        if(GApp.instance.isTTSActive()) {
            if (!isAudioPlayerVisible()) {
                startTTS(true, N360Statistics.TTSOpenEventPlace.Article);
            } else {
                setAudioPlayerVisible(false);
                audioPlayerFragment.setNeedAutoPlay(false);
            }
        } else {
            showFeaturePopup();
        }
    }

    /**
     * The popup's first action reports and opens the premium landing page through listener, its
     * second records the demo start date and starts playback; the popup is also told whether the
     * demo has not started yet.
     */
    private void showFeaturePopup() {
        featurePopupPresenter.setListener(new PremiumFeaturePopupPresenter.Listener() {
            @Override
            public void onLearnMorePressed() {
                N360StatisticsDispatcher.getProxy(getContext()).premiumLandingOpen(N360Statistics.PremiumLandingOpenPlace.PremiumFeaturePopup);
                listener.showPremiumLanding();
            }

            @Override
            public void onTryTTSPressed() {
                getSettings().setTTSDemoStartDate();
                startTTS(true, N360Statistics.TTSOpenEventPlace.Popup);
            }
        });

        N360StatisticsDispatcher.getProxy(getContext()).premiumPopUpOpen(N360Statistics.PremiumPopUpOpenPlace.TTS);

        boolean ttsDemoStarted = GApp.instance.isTTSDemoStarted();
        featurePopupPresenter.showPopup(getTTSButton(), !ttsDemoStarted);
    }


    /**
     * The TTS button is removed from layout, not just hidden, when the headline has no audio or
     * the app does not allow it.
     */
    private void updateTTSButtonVisibility() {
        int visibility = canShowTTS() ? View.VISIBLE : View.GONE;
        getTTSButton().setVisibility(visibility);
    }

    private boolean canShowTTS() {
        return GApp.instance.canShowTTS() && headline != null && headline.getAudio() != null;
    }

    /**
     * A null place records no statistics event, which keeps internal restarts from counting as
     * opens. The player is shown first if needed, then given the controller's index and playlist,
     * or index 0 and a one-item playlist without a controller, and auto-play is switched on.
     */
    private void startTTS(boolean toStart, @Nullable N360Statistics.TTSOpenEventPlace place) {
        if (place != null) {
            N360StatisticsDispatcher.getProxy(getContext()).ttsOpenAudio(place);
        }
        if (!isAudioPlayerVisible()) {
            notifyPlayerGlobalExpandedChanged();
            setAudioPlayerVisible(true);
        }

        int index = audioControllerListener != null ? audioControllerListener.getAudioIndex(this) : 0;
        audioPlayerFragment.startAudio(index, getAudioPlaylist(), toStart);
        audioPlayerFragment.setNeedAutoPlay(true);
    }

    /**
     * Without a controller the playlist holds only a createLightArticle copy of the current
     * headline.
     */
    private ArrayList<Headline> getAudioPlaylist() {
        ArrayList<Headline> playlist;
        if (audioControllerListener != null) {
            playlist = audioControllerListener.getAudioPlaylist();
        } else {
            playlist = new ArrayList<>();
            playlist.add(Article.createLightArticle(headline));
        }
        return playlist;
    }

    public String getCurrentAudioPlayerUrl() {
        return audioPlayerFragment.getCurrentAudioPlayerUrl();
    }

    /**
     * The container's visibility is the player state; a container sliding out stays VISIBLE until
     * its animation ends.
     */
    private boolean isAudioPlayerVisible() {
        View view = getAudioPlayerContainer();
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private boolean isAudioPlayerAnimating() {
        View view = getAudioPlayerContainer();
        // The tag is compared by reference; setTag(true) stores the autoboxed value, which is the
        // same Boolean.TRUE instance Boolean.valueOf(true) returns, so the comparison holds while
        // an animation runs.
        return view != null && view.getTag() == Boolean.valueOf(true);
    }

    @Override
    public void showOnboardingDialog() {
        // The cast assumes the host is a MainActivity, as elsewhere in this class.
        MainActivity activity = (MainActivity) getActivity();
        activity.showOnboardingDialog();

    }

    //endregion

    public void onOverflowClick() {
        if(!isFinishing()) {
            showActionPanel();
        }
    }

    /**
     * Held only while the panel is showing; the dismiss callback clears it, and hideActionPanel
     * uses it on configuration changes.
     */
    private ActionPanelPresenter actionPanelPresenter;

    public void showActionPanel() {
        // A new presenter is created for each show; the binder lets the panel ask the presenter
        // for the headline's current saved and liked states.
        actionPanelPresenter = new ActionPanelPresenter();
        actionPanelPresenter.setListener(new ActionPanelPresenter.Listener() {
            @Override
            public void onClicked(int actionId) {
                onActionPanelActionClicked(actionId);
            }

            @Override
            public void onDismissed() {
                actionPanelPresenter = null;
            }
        });

        actionPanelPresenter.present(new ArticleActionBinder(headline, createActionPanelBinder()), getOverflowButton(), N360Statistics.ArticlePlace.ARTICLE);
    }

    private HeadlineActionBinder.Listener createActionPanelBinder() {
        return new HeadlineActionBinder.Listener() {
            @Override
            public void checkStorySavedState(Headline headline, AppStorage.SavedStateCompletion completion) {
                presenter.checkStorySavedState(headline, completion);
            }

            @Override
            public void checkStoryLikedState(Headline headline, AppStorage.LikedStateCompletion completion) {
                presenter.checkStoryLikedState(headline, completion);
            }
        };
    }

    private void onActionPanelActionClicked(int actionId) {
        // Maps panel action ids to the same handlers the toolbar buttons use; ids not listed are
        // ignored.
        switch (actionId) {
            case R.id.like:
                onLikeClicked();
                break;
            case R.id.dislike:
                onDislikeClicked();
                break;
            case R.id.mute:
                onMuteClicked();
                break;
            case R.id.save:
                onSaveClicked();
                break;
            case R.id.share:
                onShareClicked();
                break;
            case R.id.themes:
                onThemesClicked();
                break;
            case R.id.text_options:
                showTextOptions();
                break;
            case R.id.more:
                showMore();
                break;
            case R.id.source:
                showSource();
                break;
            default:
                break;
        }
    }

    private void showSource() {
        showTag(headline.getSource(), N360Statistics.ThemePlace.ThemePlaceArticle);
    }

    /**
     * Only on larger devices is the panel dismissed on a configuration change; on smartphones it
     * stays open.
     */
    private void hideActionPanel() {
        if (actionPanelPresenter != null && !isSmartphone()) {
            actionPanelPresenter.dismiss();
        }
    }

    public Headline getHeadline() {
        return headline;
    }

    /**
     * Setting a headline always replaces the data holder with a new one keyed by the headline's
     * id, so the headline must not be null and any earlier loading is shut down.
     */
    public void setHeadline(Headline headline) {
        this.headline = headline;

        recreateArticlesDataHolder();
    }

    //region Data loading

    protected boolean isSaved(){
        // Saved articles load from storage instead of the network, and their images get storage
        // file names in loadImage.
        return headline != null && headline.isForceLoadFromStorage();
    }

    /**
     * Defers the text update and the article loading until the next pre-draw of the view.
     */
    private void startTransition() {
        if(getView() == null){
            shouldStartTransitionOnCreate = true;
        } else {
            final View view = getView();
            // The update waits for the next pre-draw so the text fragment has been measured. Saved
            // articles skip the text update because loadMainArticle reads them from storage, and
            // loading is left to onAnimationFinished while the host animation runs.
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (getView() != null) {
                        if(!isSaved() && isHeadlineReadyForLayout()){
                            textFragment.updateText(headline);
                        }

                        if(!isAnimating) {
                            loadMainArticleIfNeeded();
                        }
                        // Returning false cancels this drawing pass after the update starts; when
                        // the view has gone the frame proceeds untouched.
                        return false;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * The host calls this pair around its page animation so loading does not start mid-animation.
     */
    public void onAnimationStarted(){
        isAnimating = true;
    }

    public void onAnimationFinished(){
        if(getView() != null) {
            isAnimating = false;
            loadMainArticleIfNeeded();
        }
    }

    /**
     * Package-private so classes in this package can force a fresh holder for the current
     * headline.
     */
    void recreateArticlesDataHolder() {
        if (dataHolder != null) {
            dataHolder.shutdown();
        }

        dataHolder = new ArticlesDataHolder(headline.getId());

        bindDataHolderListeners();
    }

    private void bindDataHolderListeners() {
        dataHolder.setListener(this);
        dataHolder.setImageLoadedListener(this);
        dataHolder.setVideoPosterLoadedListener(this);
    }

    /**
     * Chooses among three sources: storage for saved articles, the headline itself when it is
     * already ready for layout, or a network load of an Article built from the headline, which
     * alone shows the progress bar and hides earlier errors. The push flag is copied so a load
     * triggered from a push keeps that marker.
     */
    protected void loadMainArticle() {
        if(isSaved()){
            dataHolder.loadArticleFromStorage(headline);
        } else if (isHeadlineReadyForLayout()) {
            onHeadlineReady(headline);
        } else {
            getProgress().setVisibility(View.VISIBLE);

            hideErrorViews();

            Article article = new Article(headline);
            if(headline instanceof Article){
                article.setLoadForPush(((Article) headline).isLoadForPush());
            }

            dataHolder.loadArticle(article);
        }
    }

    /**
     * The second argument asks for the full text; the result comes back through mainArticleLoaded
     * with isLoadFullText set, which routes it to onMainArticleFullTextLoaded.
     */
    private void loadMainArticleFullText(Headline headline) {
        dataHolder.loadArticle(headline, true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping flushes accumulated read times to ArticleStatistics, so time spent in the
        // background is not counted.
        sendArticleUsageInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the current page starts a read interval, records a read, resumes or loads the
        // sticky banner and colors the status bar; neighbouring pages resumed alongside it do
        // nothing here.
        if(isCurrentArticleFragment()) {
            resetArticleStartReadTime();
            this.trackRead();
            loadStickyBannerIfNeeded(headline);
            updateStatusBarColorIfNeeded();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The open read interval is closed on pause so its time lands in the current state's
        // bucket before sendArticleUsageInfo runs in onStop.
        if(isCurrentArticleFragment()) {
            addCurrentArticleReadTime();
        }
        if(stickyBannerHolder != null) {
            stickyBannerHolder.pause();
        }
        hideSnackBarPopup();
    }

    /**
     * Besides the relayout, popups anchored to toolbar buttons are closed because their anchors
     * may have moved.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutByConfiguration();

        hideActionPanel();
        featurePopupPresenter.dismiss();
    }

    /**
     * Every part that depends on device type or orientation is recomputed here, both when the view
     * is created and on each configuration change.
     */
    protected void updateLayoutByConfiguration() {
        updateToolbarHeight();
        updateToolbarLogo();
        updateWebPreviewLayout();
        updateToolbarScrollingBehavior();
        updateBottomBarLayout();
        updateAudioPlayerLayout();
    }

    /**
     * A scrollable toolbar is used only in the normal layout; the same test decides whether taps
     * toggle the bars and whether the web preview gets side insets.
     */
    private boolean needScrollableToolbar() {
        return UIUtils.isNormalLayout(getContext());
    }

    private void updateToolbarScrollingBehavior() {
        Toolbar toolbar = getToolbar();

        // Scroll plus enter-always lets the toolbar leave with upward scrolling and return on any
        // downward scroll, while 0 pins it. The params are reapplied only when the flags differ,
        // avoiding a needless relayout.
        int scrollingFlags = needScrollableToolbar() ? com.google.android.material.appbar.AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | com.google.android.material.appbar.AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS : 0;
        com.google.android.material.appbar.AppBarLayout.LayoutParams params = (com.google.android.material.appbar.AppBarLayout.LayoutParams) toolbar.getLayoutParams();

        if (scrollingFlags != params.getScrollFlags()) {
            params.setScrollFlags(scrollingFlags);
            toolbar.setLayoutParams(params);
        }
    }

    private void updateWebPreviewLayout() {
        View webPreview = getWebPreview();

        // Without a scrollable toolbar the preview is inset on both sides by
        // article_text_horizontal_inset; otherwise it spans the full width.
        int offset = needScrollableToolbar() ? 0 : getResources().getDimensionPixelSize(R.dimen.article_text_horizontal_inset);
        webPreview.setPadding(offset, webPreview.getPaddingTop(), offset, webPreview.getPaddingBottom());
    }

    private void updateBottomBarLayout() {
        // On a larger device in landscape each bottom bar button gets a fixed 160 dp width and no
        // weight, so the buttons group together; otherwise each has weight 1 and width 0 and the
        // bar is split evenly, so for example five buttons on a 1000 px bar get 200 px each.
        boolean isTablet = !isSmartphone() && isLandscape();

        ViewGroup buttons = (ViewGroup) getBottomBar().findViewById(R.id.bottom_bar_buttons);

        for (int i = 0; i < buttons.getChildCount(); ++i) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttons.getChildAt(i).getLayoutParams();
            params.weight = isTablet ? 0 : 1;
            params.width = isTablet ? (int) UIUtils.convertDipToPixels(160) : 0;
        }

    }

    /**
     * The player spans the full width on smartphones and is 400 dp wide elsewhere, where its
     * divider is also removed.
     */
    private void updateAudioPlayerLayout(){
        int width = isSmartphone() ? CoordinatorLayout.LayoutParams.MATCH_PARENT : (int) UIUtils.convertDipToPixels(400);
        getAudioPlayerContainer().getLayoutParams().width = width;

        int divider = isSmartphone() ? View.VISIBLE : View.GONE;
        getAudioPlayerDivider().setVisibility(divider);
    }

    private boolean isSourceLogoEnabled() {
        return getResources().getBoolean(R.bool.actionbar_source_logo_enabled);
    }

    /**
     * Reserves bottom padding on the root equal to the sticky banner height while the banner is
     * visible, and none otherwise.
     */
    void updateRootPaddings(){
        getView().setPadding(0, 0, 0, getStickyBannerHeight());
    }

    /**
     * A resource flag chooses between the source's own logo or name and the static app logo.
     */
    private void updateToolbarLogo() {
        if (isSourceLogoEnabled()) {
            setToolbarSourceLogo(headline.getSource());
        } else {
            setToolbarStaticLogo();
        }
    }

    /**
     * Smartphones align the header to the start, larger devices center it. The source image is
     * used only when it is typed LOGO; otherwise the source name is shown as text, and a source
     * with neither leaves both empty.
     */
    private void setToolbarSourceLogo(Source source) {
        ((Toolbar.LayoutParams) getToolbarHeader().getLayoutParams()).gravity = isSmartphone() ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.CENTER;

        Image logo = source != null ? source.getImage() : null;
        boolean showImage = logo != null && logo.getType() == Image.Type.LOGO;
        boolean showTitle = !showImage && source != null && source.getName() != null;

        bindToolbarLogo(showImage ? logo : null);
        bindToolbarTitle(showTitle ? source : null);
    }

    private void bindToolbarLogo(Image logo) {
        if (logo != null) {
            loadToolbarLogo(logo);
        } else {
            getToolbarLogo().setImageDrawable(null);
        }
    }

    /**
     * Fixes the logo at 40 dp square with center crop before binding; passing no previous drawable
     * makes loadLogoImage fade it in.
     */
    private void loadToolbarLogo(Image logo) {
        ImageView logoImage = getToolbarLogo();

        ViewGroup.LayoutParams params = logoImage.getLayoutParams();
        params.height = (int) UIUtils.convertDipToPixels(40);
        params.width = params.height;
        logoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        loadLogoImage(logoImage, logo, null);
    }

    private void bindToolbarTitle(Source source) {
        if (source != null) {
            getToolbarTitle().setText(source.getName());
        } else {
            getToolbarTitle().setText(null);
        }
    }

    private void setToolbarStaticLogo() {
        ((Toolbar.LayoutParams) getToolbarHeader().getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.actionbar_logo);
        getToolbarLogo().setImageDrawable(drawable);
    }

    /**
     * Hides a visible snackbar; when the snackbar was never inflated nothing happens.
     */
    private void hideSnackBarPopup(){
        Snackbar popup = getSnackbar();
        if(popup != null){
            popup.hide(true, null);
        }
    }

    /**
     * Pushes the holder's current more-coverage list, whether another page exists and any error
     * into the list fragment if it is showing; nothing happens once the view is gone.
     */
    public void onMoreCoverageLoaded(Exception error) {
        if (getView() != null) {
            FragmentManager fm = getChildFragmentManager();
            MoreCoverageFragment fragment = (MoreCoverageFragment) fm.findFragmentByTag(MORE_FRAGMENT_TAG);
            if (fragment != null) {
                fragment.updateList(dataHolder.getMoreCoverage(), dataHolder.isNextMoreCoveragePageAvailable(), error);
            }
        }
    }

    @Override
    public final void mainArticleLoaded(ArticlesDataHolder dataHolder, Article mainArticle, Exception error) {
        // Normal and full-text loads both report here; the flag on the loaded article picks the
        // handler, and subclasses cannot override this dispatch.
        if(mainArticle.isLoadFullText()){
            onMainArticleFullTextLoaded(dataHolder, mainArticle, error);
        } else {
            onMainArticleLoaded(dataHolder, mainArticle, error);
        }
    }

    protected void onMainArticleLoaded(ArticlesDataHolder dataHolder, Headline mainArticle, Exception error) {
        // The headline is replaced even when the load failed or the view is gone, so retries and
        // saves use the latest object. An unknown-host error is treated as a connection error and
        // every other error as a server error, and the fade-in runs only if the error container
        // was not already visible.
        headline = mainArticle;

        if(getView() != null) {
            if (error != null) {
                showError(dataHolder.getMainArticleError() != AsyncServerCommand.ErrorType.UNKNOWN_HOST_ERROR, getTextErrorContainer().getVisibility() != View.VISIBLE);
                showWebErrorIfNeeded();
            } else {
                onHeadlineReady(mainArticle);
            }
        }
    }

    //endregion

    //region Error Handling

    public ServerErrorView getServerErrorView() {
        return (ServerErrorView)getChildView(R.id.server_error);
    }

    /**
     * Tolerates null because error views exist only after their stubs have been inflated.
     */
    protected void setViewVisibility(View view, int visibility){
        if(view != null){
            view.setVisibility(visibility);
        }
    }

    /**
     * Detaches the view from its current parent and attaches it to the container with the given
     * params; with a null container or params it is left detached.
     */
    protected void setViewContainer(View view, ViewGroup container, @Nullable ViewGroup.LayoutParams params){
        if(view != null){
            if(view.getParent() instanceof ViewGroup){
                ((ViewGroup) view.getParent()).removeView(view);
            }

            if(container != null && params != null){
                container.addView(view, params);
            }
        }
    }

    public ViewStub getServerErrorStub() {
        return (ViewStub)getChildView(R.id.server_error_stub);
    }

    private void hideErrorViews(){
        setViewVisibility(getServerErrorView(), View.INVISIBLE);
        setViewVisibility(getConnectionErrorView(), View.INVISIBLE);
    }

    /**
     * Hides progress, shows the error container and makes exactly one of the server or connection
     * error views visible, inflating it if needed, while recording the error type. The container
     * fades in over 300 ms only when animated is true.
     */
    private void showError(boolean isServerError, boolean animated) {
        ProgressBar progress = getProgress();
        View errorContainer = getTextErrorContainer();
        ServerErrorView serverErrorView = getServerErrorView();
        ConnectionErrorView connectionView = getConnectionErrorView();

        setViewVisibility(progress, View.INVISIBLE);
        setViewVisibility(errorContainer, View.VISIBLE);

        if (isServerError) {
            setViewVisibility(ensureServerErrorView(serverErrorView), View.VISIBLE);
            setViewVisibility(connectionView, View.INVISIBLE);

            getStatisticsDispatcher().showError(N360Statistics.ErrorType.ErrorTypeServer);
        } else {
            ConnectionErrorView connectionErrorView = ensureConnectionErrorView(connectionView);
            setViewVisibility(serverErrorView , View.INVISIBLE);
            setViewVisibility(connectionErrorView, View.VISIBLE);

            getStatisticsDispatcher().showError(N360Statistics.ErrorType.ErrorTypeConnection);
        }

        if (animated && errorContainer != null) {
            ObjectAnimator mover = ObjectAnimator.ofFloat(errorContainer, "alpha", 0f, 1f);
            mover.setDuration(300);
            mover.start();
        }
    }

    /**
     * A failed full-text load while the excerpt is shown yields an inline retry in the text
     * fragment rather than a full-page error.
     */
    private void showReaderError(boolean isServerError) {

        if(isServerError){
            getStatisticsDispatcher().showError(N360Statistics.ErrorType.ErrorTypeServer);
        } else {
            getStatisticsDispatcher().showError(N360Statistics.ErrorType.ErrorTypeConnection);
        }

        textFragment.showContinueReaderTryAgain();
    }

    /**
     * For web-only articles the full text is the article's main text, so retrying reloads the full
     * text behind a progress bar; other articles repeat the normal load.
     */
    protected void handleTryAgain() {
        if(isFullTextMainTextOfArticle()){
            getProgress().setVisibility(View.VISIBLE);
            hideErrorViews();
            loadMainArticleFullText(headline);
        } else {
            loadMainArticle();
        }
    }
    
    /**
     * Retries only the full text, with the text fragment showing its own progress in place of the
     * retry button.
     */
    protected void handleReaderTryAgain(){
        textFragment.showContinueReaderProgress();
        loadMainArticleFullText(headline);
    }

    protected void handleWebTryAgain() {
        startLoadWebView();
    }

    /**
     * The web view loads only for the current page, past INITIAL, with a headline ready for
     * layout, and when web content is not blocked in the excerpt. For example, a neighbouring page
     * in EXCERPT with web allowed in excerpts still waits until it becomes current.
     */
    private void startLoadWebViewIfNeeded() {
        boolean isCurrentPage = isCurrentArticleFragment();
        boolean isInitialState = getCurrentViewState() == N360Statistics.ArticlePageViewState.INITIAL;

        boolean isReady = isHeadlineReadyForLayout();
        boolean isWebBlocked = isWebViewBlocked();

        boolean shouldStart = isCurrentPage && !isInitialState && isReady && !isWebBlocked;

        if (shouldStart) {
            startLoadWebView();
        }
    }

    protected void startLoadWebView() {
        // Without internet access the web error is flagged instead. The AMP address is preferred
        // when non-empty, with the web view address as fallback, and nothing reloads when the web
        // fragment's original request already matches either one, so repeated calls keep the
        // loaded page.
        if (GApp.instance.canUseInternet()) {
            String ampUrl = headline.getAmpUrl();
            String webUrl = headline.getWebViewUrl();

            String currentUrl = webFragment.getOriginalRequestUrl();
            boolean isNeedLoad = currentUrl == null || (!currentUrl.equals(webUrl) && !currentUrl.equals(ampUrl));

            if (isNeedLoad) {
                if (ampUrl != null && !ampUrl.isEmpty()) {
                    loadWebView(ampUrl);
                } else {
                    loadWebView(webUrl);
                }
            }
        } else {
            showWebErrorIfNeeded();
        }
    }

    /**
     * When the AMP page fails, the regular web address is tried instead; failures of any other
     * URL, or after the view is gone, are ignored.
     */
    @Override
    public void onUrlFailed(String url) {
        if (getView() != null && headline.getAmpUrl() != null && url != null && url.equals(headline.getAmpUrl())) {
            loadWebView(headline.getWebViewUrl());
        }
    }

    /**
     * Back stays inside the web view only once the user has moved away from the article's own
     * addresses and the blank page; otherwise onBackPressed may leave the WEB state.
     */
    @Override
    public boolean canWebGoBack(String url) {
        return !url.equals(headline.getAmpUrl()) && !url.equals(headline.getWebViewUrl()) && !url.equals("about:blank");
    }

    /**
     * A new load clears the pending web error flag and hides any web error view.
     */
    private void loadWebView(String url) {
        ConnectionErrorView webErrorView = getWebConnectionErrorView();
        webFragment.loadUrl(url);
        showErrorInWebView = false;
        setViewVisibility(webErrorView,  View.INVISIBLE);
    }

    /**
     * Remembers that web loading failed, so updateWebFragmentLayout can show the error when the
     * web view later goes full screen.
     */
    protected boolean showErrorInWebView = false;

    /**
     * The flag is set in every state, but the error view is shown and counted only when the page
     * is already in WEB.
     */
    private void showWebErrorIfNeeded() {
        showErrorInWebView = true;
        ConnectionErrorView webErrorView = getWebConnectionErrorView();
        if (getCurrentViewState() == N360Statistics.ArticlePageViewState.WEB) {
            ensureWebConnectionErrorView(webErrorView).setVisibility(View.VISIBLE);
            getStatisticsDispatcher().showError(N360Statistics.ErrorType.ErrorTypeConnection);
        }
    }

    protected boolean canShowWebInExcerpt(){
        return getResources().getBoolean(R.bool.article_webview_in_excerpt);
    }

    //endregion

    private void onHeadlineReady(Headline headline) {
        // Runs once the main article is usable: it enables the menu if needed, starts related and
        // full-text loads, configures the web fragment, loads web content and the banner for the
        // current page, then lays out the text and schedules the hints. Promoted headlines skip
        // related items and get restricted web loading.
        View menu = getToolbarMenu();
        if (menu != null && !menu.isShown()) {
            invalidateOptionsMenu();
        }

        if (!headline.isPromoted()) {
            loadRelatedIfNeeded();
        }

        if(shouldLoadFullText()){
            loadMainArticleFullText(headline);
        }

        webFragment.setArticleId(headline.getId());
        webFragment.setLoadingRestricted(headline.isPromoted());
        webFragment.setOpenInReaderVisible(shouldShowReaderButton(N360Statistics.ArticlePageViewState.WEB));

        if(isCurrentArticleFragment()) {
            startLoadWebViewIfNeeded();
            loadStickyBannerIfNeeded(headline);
        }

        showMainArticle();
        postShowLikeHint();
        postShowSwipeHint();
    }

    /**
     * Full text is requested when the source allows it and the headline does not carry it yet.
     */
    protected boolean shouldLoadFullText() {
        return isFullTextAllowed() && !getHeadline().isFullText();
    }

    /**
     * A headline counts as loaded full text only when the holder also has a full-text article.
     */
    private boolean isLoadedFullTextHeadline(Headline headline){
        return headline.isFullText() && dataHolder.getMainArticleFullText() != null;
    }

    private void onMainArticleFullTextLoaded(ArticlesDataHolder dataHolder, Article mainArticle, Exception error) {
        // A successful full text is applied only when something waits for it and the page has left
        // INITIAL. A failure becomes the main article error for web-only articles, whose main text
        // it is, and otherwise the reader's inline retry, with SERVER_ERROR distinguished from
        // every other type.
        if(error == null){
            if(isWaitingFullTextLayout() && canApplyFullTextData()){
                showFullTextLayout(mainArticle);
            }
        }else{
            if(isFullTextMainTextOfArticle()){
                if(canApplyFullTextData()) {
                    updateMainArticleError(mainArticle.getErrorType());
                }
            }else{
                showReaderError(mainArticle.getErrorType() == AsyncServerCommand.ErrorType.SERVER_ERROR);
            }
        }
    }

    private boolean isWaitingFullTextLayout() {
        return isFullTextMainTextOfArticle() || textFragment.isWaitingFullTextLayout();
    }

    /**
     * In INITIAL the first layout has not been shown yet, so full-text results are not applied
     * then.
     */
    private boolean canApplyFullTextData() {
        return getCurrentViewState() != N360Statistics.ArticlePageViewState.INITIAL;
    }

    private boolean isFullTextMainTextOfArticle() {
        return isOnlyWebView();
    }

    /**
     * Copies a failed full-text result into the main article error so the page shows the matching
     * error screen.
     */
    protected void setMainArticleErrorFromFullTextIfNeeded(){
        Article fullText = dataHolder.getMainArticleFullText();
        if(fullText != null && fullText.isError()){
            updateMainArticleError(fullText.getErrorType());
        }
    }

    private void updateMainArticleError(AsyncServerCommand.ErrorType errorType){
        dataHolder.setMainArticleError(errorType);
        showError(errorType == AsyncServerCommand.ErrorType.SERVER_ERROR, getTextErrorContainer().getVisibility() != View.VISIBLE);
    }

    /**
     * Merges the full text into a headline copy, gives it to the text fragment and lays it out
     * with the animated full-text transition.
     */
    private void showFullTextLayout(Article mainArticleFullText){
        replaceHeadlineWithFullText(mainArticleFullText);
        textFragment.updateText(headline);
        buildFullTextLayout(textFragment);
    }

    private void replaceHeadlineWithFullText(Article mainArticleFullText){
        // The copy goes through a parcel round-trip so the previous headline object stays
        // unchanged; only its HTML text and full-text flag differ.
        Headline newHeadline = (Headline) ParcelUtils.copy(headline);
        newHeadline.setHtmlText(mainArticleFullText.getHtmlText());
        newHeadline.setFullText(true);
        headline = newHeadline;
    }

    /**
     * Relayout without animation, used after font, size and width changes and on restore.
     */
    private void rebuildLayout(final ArticleTextFragment textFragment){
        buildLayout(textFragment, new LayoutManager.LayoutCompletion() {
            @Override
            public void onLayout(Layout layout) {
                textFragment.onLayoutReady(layout, false);
            }
        });
    }

    private void buildFullTextLayout(final ArticleTextFragment textFragment){
        buildLayout(textFragment, new LayoutManager.LayoutCompletion() {
            @Override
            public void onLayout(Layout layout) {
                onFullTextLayoutReady(textFragment, layout);
            }
        });
    }

    private void buildLayout(final ArticleTextFragment textFragment, final LayoutManager.LayoutCompletion readyCompletion){
        // Asynchronous layout through LayoutManager; the result is dropped when the view has gone
        // or when it was computed for insets or a width that no longer match the text view, as
        // after a rotation.
        if (canBuildLayoutForFragment(textFragment)) {
            LayoutManager.getInstance(getActivity()).layout(textFragment.getHeadline(), getLayoutOptions(textFragment), new LayoutManager.LayoutCompletion() {
                @Override
                public void onLayout(Layout layout) {
                    if(getView() != null) {
                        boolean isLayoutValid = isLayoutValid((WrappingLayout)layout, textFragment);
                        if (isLayoutValid && readyCompletion != null) {
                            readyCompletion.onLayout(layout);
                        }
                    }
                }
            });
        }
    }

    /**
     * For example a layout computed for a 1080 px wide text view that arrives after a rotation to
     * 1920 px fails the width test and is discarded.
     */
    private boolean isLayoutValid(WrappingLayout layout, ArticleTextFragment fragment){
        boolean validLeftInset = layout.getLeftInset() == fragment.getLeftTextInset();
        boolean validRightInset = layout.getRightInset() == fragment.getRightTextInset();
        boolean validWidth = layout.getWidth() == fragment.getTextView().getMeasuredWidth();
        return  validLeftInset && validRightInset && validWidth;
    }

    /**
     * Synchronous variant returning the layout directly, or null when the fragment cannot be laid
     * out yet.
     */
    private Layout buildLayout(final ArticleTextFragment textFragment){
        if (canBuildLayoutForFragment(textFragment)) {
            return LayoutManager.getInstance(getActivity()).layout(textFragment.getHeadline(), getLayoutOptions(textFragment));
        }
        return null;
    }

    /**
     * Layout needs a measured text view, so nothing is built before the first measure pass, and a
     * headline that is ready for layout.
     */
    private boolean canBuildLayoutForFragment(final ArticleTextFragment textFragment){
        Headline headline = textFragment.getHeadline();
        WrappingTextView textView = textFragment.getTextView();

        return textView != null && textView.getMeasuredWidth() > 0 && isHeadlineReadyForLayout(headline);
    }

    /**
     * Gathers every input the layout depends on: text width, left inset, font size and family, and
     * whether to reserve space for the open-web and continue-reading elements and the sticky
     * banner. Any change to these must be followed by rebuildLayout.
     */
    private LayoutOptions getLayoutOptions(ArticleTextFragment textFragment) {
        SettingsManager settings = SettingsManager.getInstance(getActivity());
        FontSize fontSize = settings.getFontSize();
        FontsManager.FontFamily fontFamily = FontsManager.getInstance(getContext()).getArticleTextFontFamily();
        boolean needOpenWeb = needOpenWeb(textFragment.getHeadline());
        boolean needContinueReading = ArticleTextFragment.needShowContinueReading(textFragment.getHeadline());
        boolean isStickyBannerEnabled = shouldSupportStickyBanner(textFragment.getHeadline());
        return new LayoutOptions(textFragment.getTextView().getMeasuredWidth(), textFragment.getLeftTextInset(), fontSize, fontFamily, needOpenWeb, needContinueReading, isStickyBannerEnabled);
    }

    private boolean needOpenWeb(Headline headline) {
        return ArticleTextFragment.needShowOpenWeb(headline) && canShowOpenWebTextButton(headline);
    }

    /**
     * Headlines that already carry full text never show the open-web text button.
     */
    private boolean canShowOpenWebTextButton(Headline headline) {
        return !headline.isFullText();
    }

    protected void onFullTextLayoutReady(final ArticleTextFragment textFragment, Layout layout) {
        // A delayed transition is begun on the root before the text fragment applies the new
        // layout, so ChangeBounds animates the change. When it ends, the reader layout is checked
        // and the read percentage is taken at the final scroll position.
        getProgress().setVisibility(View.INVISIBLE);
        getTextErrorContainer().setVisibility(View.INVISIBLE);

        Transition transition = createFullTextTransition();
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                if (getView() != null) {
                    applyReaderLayoutChanges();
                    View view = textFragment.getView();
                    if(view != null){
                        view.requestLayout();
                    }
                }
            }

            @Override
            public void onTransitionCancel(Transition transition) {
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }
        });

        TransitionManager.beginDelayedTransition((ViewGroup) getView(), transition);
        textFragment.onLayoutReady(layout, true);
    }

    protected Transition createFullTextTransition() {
        Transition transition = new ChangeBounds() {
            @Override
            public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
                // Limit the end top so the bounds move by at most one window height
                if(startValues != null && endValues != null) {
                    Rect startRect = (Rect) startValues.values.get("android:changeBounds:bounds");
                    Rect endRect = (Rect) endValues.values.get("android:changeBounds:bounds");
                    if(startRect != null && endRect != null){
                        // For example, with a start top of 100 px and a 1920 px window the end top
                        // is capped at 2020; an end top of 3000 px becomes 2020 and the bottom
                        // keeps the original height below it.
                        int endTop = startRect.top + UIUtils.getWindowHeight(getActivity());
                        if(endRect.top > endTop){
                            int height = endRect.height();
                            endRect.top = endTop;
                            endRect.bottom = endRect.top + height;
                        }
                    }
                }

                return super.createAnimator(sceneRoot, startValues, endValues);
            }
        };
        // Accelerates over 300 ms; subclasses may replace the whole transition.
        transition.setInterpolator(new AccelerateInterpolator());
        transition.setDuration(300);

        return transition;
    }

    /**
     * The layout is rebuilt if needed and the reader percentage is taken at the current scroll
     * position, so the starting view already counts.
     */
    private void applyReaderLayoutChanges() {
        ensureReaderLayout();

        View scrollView = getArticleTextScroll();
        if(scrollView != null) {
            updateReaderReadPercentage(scrollView.getScrollY());
        }
    }

    /**
     * A rebuild is needed when the text view has no layout or still shows the open-web button the
     * current headline no longer wants.
     */
    private void ensureReaderLayout() {
        WrappingTextView currentTextView = textFragment.getTextView();
        if ((currentTextView != null && currentTextView.getLayout() == null) || needHideOpenWebTextButton()) {
            rebuildLayout(textFragment);
        }
    }

    private boolean needHideOpenWebTextButton() {
        return textFragment.isOpenWebButtonVisible() && !needOpenWeb(textFragment.getHeadline());
    }

    /**
     * The poster's callback fires once and is then cleared, after which
     * clearImageIfMixedSoftReferenceImage runs on the poster.
     */
    @Override
    public void videoPosterDownloaded(BaseDataHolder holder, VideoPoster videoPoster, Exception ex) {
        if(videoPoster.getOnLoadCallback() != null) {
            videoPoster.getOnLoadCallback().onVideoPosterLoaded(videoPoster);
            videoPoster.setOnLoadCallback(null);
        }
        videoPoster.clearImageIfMixedSoftReferenceImage();
    }

    /**
     * Same one-shot pattern as for video posters; the callback is invoked whether or not loading
     * failed, and the exception is not passed on.
     */
    @Override
    public void imageLoaded(BaseDataHolder holder, NewsImage newsImage, Exception ex) {
        if(newsImage.getOnLoadCallback() != null) {
            newsImage.getOnLoadCallback().onNewsImageLoaded(newsImage);
            newsImage.setOnLoadCallback(null);
        }
        newsImage.clearImageIfMixedSoftReferenceImage();
    }

    //region web fragment listener

    protected abstract void hideWeb(boolean animated);

    /**
     * Implemented by subclasses; restorePageViewState calls showWeb without animation and user
     * actions call it with animation.
     */
    protected abstract void showWeb(boolean animated);

    /**
     * Called instead of the excerpt flow when the headline is web-only.
     */
    protected abstract void showOnlyWebView();

    //endregion

    //region animations
    protected void animateFirstLayout() {
        // The text and, when visible, the top divider fade in over 300 ms after the first layout.
        animateAlpha(textFragment.getTextView(), 0, 300);
        if (textFragment.getTopDivider().getVisibility() == View.VISIBLE) {
            animateAlpha(textFragment.getTopDivider(), 0, 300);
        }
    }

    /**
     * The view stays INVISIBLE until the animator starts, so a start delay does not flash it at
     * full opacity; negative delays are clamped to zero.
     */
    private void animateAlpha(final View view, int startDelay, int duration) {
        view.setVisibility(View.INVISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
                .setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        animator.setStartDelay(Math.max(0, startDelay));
        animator.start();
    }
    //endregion

    protected void showMainArticle() {
        // Web-only headlines skip text layout and go straight to the ready step; others build the
        // excerpt layout, whose result is applied only if the headline is still not web-only when
        // it arrives, and an earlier full-text failure shows the inline retry at once.
        textFragment.updateText(headline);

        if (isOnlyWebView()) {
            onMainArticleLayoutReady();
        } else {
            onMainArticleWillBuildLayout();

            updateReaderButtonState(N360Statistics.ArticlePageViewState.EXCERPT);
            buildLayout(textFragment, new LayoutManager.LayoutCompletion() {
                @Override
                public void onLayout(Layout layout) {
                    if(!isOnlyWebView()) {
                        textFragment.onLayoutReady(layout, false);
                        Article fullText = ArticleFragment.this.dataHolder.getMainArticleFullText();
                        if(fullText != null && fullText.isError()){
                            textFragment.showContinueReaderTryAgain();
                        }
                    }

                    onMainArticleLayoutReady();
                }
            });
        }
    }

    /**
     * Hook called just before the excerpt layout is requested; empty here.
     */
    protected void onMainArticleWillBuildLayout() {
    }

    /**
     * Marks the layout ready, clears progress and errors and sets the preview. Web-only articles
     * switch to their web presentation, while others enter EXCERPT, which starts read tracking,
     * may load the web view and fades the text in; a pending request to open more coverage runs
     * last.
     */
    private void onMainArticleLayoutReady(){
        isArticleLayoutReady = true;
        getProgress().setVisibility(View.INVISIBLE);
        getTextErrorContainer().setVisibility(View.INVISIBLE);
        updateWebPreviewVisibility();

        if (isOnlyWebView()) {
            showOnlyWebView();
        } else {
            pushArticlePageView(N360Statistics.ArticlePageViewState.EXCERPT);
            startLoadWebViewIfNeeded();
            animateFirstLayout();
        }

        showMoreIfNeeded();
    }

    /**
     * The preview is removed for promoted headlines, headlines flagged to hide the web view, and
     * while web content is blocked in the excerpt.
     */
    protected void updateWebPreviewVisibility() {
        View previewContainer = getWebPreview();
        if (headline.isPromoted() || headline.isHideWebView() || isWebViewBlocked()) {
            previewContainer.setVisibility(View.GONE);
        } else {
            previewContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Web content is blocked only in EXCERPT and only when the resource flag disallows web in
     * excerpts.
     */
    private boolean isWebViewBlocked(){
        return (getCurrentViewState() == N360Statistics.ArticlePageViewState.EXCERPT && !canShowWebInExcerpt());
    }

    /**
     * Moves the web fragment's view between the inline and full-screen containers, taking the
     * error stub and error view along, and informs the fragment. The error shows only in full
     * screen after a failed load: a failure while inline sets showErrorInWebView, and switching to
     * full screen then inflates and shows it.
     */
    protected void updateWebFragmentLayout(boolean fullscreen) {
        ConnectionErrorView webErrorView = getWebConnectionErrorView();

        int visible = fullscreen && showErrorInWebView ? View.VISIBLE : View.INVISIBLE;
        if (visible == View.VISIBLE) {
            webErrorView = ensureWebConnectionErrorView(webErrorView);
        }
        setViewVisibility(webErrorView, visible);

        View view = webFragment.getView();
        ViewGroup container = fullscreen ? getWebFullscreenContainer() : getWebContainer();
        if(view != null && container != null) {

            if(!container.equals(view.getParent())){
                setViewContainer(view, container, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                setViewContainer(getWebConnectionErrorStub(), container, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                setViewContainer(webErrorView, container, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }

            webFragment.onFullscreenStateChanged(fullscreen);
        }
    }

    /**
     * Asks the presenter for the stored liked and saved states without a completion.
     */
    protected void updateActionButtonsState() {
        if (headline == null) {
            return;
        }

        presenter.checkStoryLikedState(headline, null);
        presenter.checkStorySavedState(headline, null);
    }

    /**
     * Ignored while the full-screen container is animating; in WEB the button switches to the
     * reader, otherwise to the web page.
     */
    private void onToolbarReaderClick() {
        if (getWebFullscreenContainer().getAnimation() == null) {
            if (getCurrentViewState() == N360Statistics.ArticlePageViewState.WEB) {
                onShowReaderClick();
            } else {
                onShowWebClick();
            }
        }
    }

    /**
     * Switching from web to reader rewrites earlier EXCERPT entries as READER before hiding the
     * web view, so popping back lands in the reader rather than the excerpt.
     */
    private void onShowReaderClick(){
        replaceExcerptViewStateWithReader();
        hideWeb(true);
        showReader();
        getStatisticsDispatcher().openFullText(N360Statistics.ArticlePageViewState.READER);
    }

    /**
     * The top entry is left alone; for example [INITIAL, EXCERPT, WEB] becomes [INITIAL, READER,
     * WEB].
     */
    private void replaceExcerptViewStateWithReader() {
        for (int i = 0; i < viewStateStack.size() - 1; ++i) {
            if (viewStateStack.elementAt(i) == N360Statistics.ArticlePageViewState.EXCERPT) {
                viewStateStack.setElementAt(N360Statistics.ArticlePageViewState.READER, i);
            }
        }
    }

    /**
     * Uses the full text when it still has to be applied, otherwise only makes sure the current
     * layout suits the reader, then updates the button and enters READER.
     */
    protected void showReader() {
        if (shouldLoadFullText()) {
            appendFullTextLayout();
        } else {
            applyReaderLayoutChanges();
        }

        updateReaderButtonState(N360Statistics.ArticlePageViewState.READER);

        pushArticlePageView(N360Statistics.ArticlePageViewState.READER);
    }

    @Override
    public void onOpenReaderFromWebClick() {
        onToolbarReaderClick();
    }

    @Override
    public void onShowWebClick() {
        showWeb(true);
        getStatisticsDispatcher().openFullText(N360Statistics.ArticlePageViewState.WEB);
    }

    /**
     * When web content is not allowed in the excerpt, hiding the web view also stops its loading.
     */
    protected void onWebViewHidden() {
        if(!canShowWebInExcerpt()){
            cancelWebLoading();
        }
    }

    @Override
    public void onColorSchemeChanged() {
        updateColorScheme();
    }

    @Override
    public void onHeadlineFontFamilyChanged() {
        textFragment.updateHeadlineTypeface();
    }

    @Override
    public void onArticleTextFontFamilyChanged() {
        rebuildLayout(textFragment);
    }

    /**
     * Lets the text fragment apply the new size, then relayouts because line breaks depend on it.
     */
    private void updateTextSize(FontSize sizeType) {
        textFragment.updateTextSize();
        rebuildLayout(textFragment);
    }

    private void updateColorScheme() {
        updateColors();
        textFragment.updateColorScheme();
    }

    /**
     * Applies the article color scheme to every part; error views not yet inflated are skipped and
     * get their colors when inflated.
     */
    protected void updateColors() {
        ArticleColorScheme colorScheme = getColorScheme();

        getView().setBackgroundColor(colorScheme.getBgColor());

        ViewColorUtils.updateProgressBarColor(getProgress());
        getTextErrorContainer().setBackgroundColor(colorScheme.getBgColor());
        getWebFullscreenContainer().setBackgroundColor(colorScheme.getBgColor());

        TextView webHost = getWebHost();
        webHost.setBackgroundDrawable(colorScheme.getWebUrlBg());
        webHost.setTextColor(colorScheme.getWebUrlTextColor());
        getWebHostContainer().setBackgroundColor(colorScheme.getWebPanelBg());
        getWebContainer().setBackgroundColor(colorScheme.getWebPanelBg());

        updateServerErrorColorIfNeeded();
        updateConnectionErrorColorIfNeeded();
        updateWebErrorColorIfNeeded();

        updateActionBarColors();

        updateStickyBannerColors();
        updateAudioPlayerDividerColor();

        getBottomBarContent().setBackgroundColor(getColorScheme().getActionBarColor());
    }

    /**
     * The source's brand color is used when the presenter says so, optionally darkened by
     * compositing black at alpha 77 of 255, about 30 percent, so a white source color becomes
     * roughly RGB 178, 178, 178; otherwise the scheme's action bar color applies.
     */
    private int getActionBarBgColor() {
        int result;
        if (presenter.needUseSourceColorForActionBar(headline)) {
            result = getActionBarSourceColor();
            if (presenter.needAddActionBarOverlay(headline)) {
                result = ColorUtils.compositeColors(Color.argb(77, 0, 0, 0), result);
            }
        } else {
            result = getColorScheme().getActionBarColor();
        }
        return result;
    }

    /**
     * Assumes the source and its image exist whenever the presenter chose the source color.
     */
    private int getActionBarSourceColor() {
        return headline.getSource().getImage().getBackground();
    }

    private void updateAudioPlayerDividerColor() {
        getAudioPlayerDivider().setBackgroundColor(getMainColorScheme().getDividerColor());
    }

    private void updateServerErrorColorIfNeeded() {
        ServerErrorView serverErrorView = getServerErrorView();
        if (serverErrorView != null) {
            updateServerErrorColor(serverErrorView);
        }
    }

    private void updateServerErrorColor(ServerErrorView view) {
        view.applyColorScheme(getMainColorScheme());
    }

    private void updateConnectionErrorColorIfNeeded() {
        ConnectionErrorView connectionErrorView = getConnectionErrorView();
        if (connectionErrorView != null) {
            updateConnectionErrorColor(connectionErrorView);
        }
    }

    private void updateConnectionErrorColor(ConnectionErrorView view) {
        view.applyColorScheme(getMainColorScheme());
    }

    private void updateWebErrorColorIfNeeded() {
        ConnectionErrorView webConnectionErrorView = getWebConnectionErrorView();
        if (webConnectionErrorView != null) {
            updateWebErrorColor(webConnectionErrorView);
        }
    }

    /**
     * The web error view also gets the article background so it covers the web page beneath.
     */
    private void updateWebErrorColor(ConnectionErrorView webConnectionErrorView) {
        webConnectionErrorView.applyColorScheme(getMainColorScheme());
        webConnectionErrorView.setBackgroundColor(getColorScheme().getBgColor());
    }

    protected void onLikeClicked() {
        presenter.onLikeClicked(headline);
    }

    protected void onDislikeClicked() {
        presenter.onDislikeClicked(headline);
    }

    @Override
    public void showLikedSnackbar() {
        MainActivity activity = (MainActivity) getActivity();
        Snackbar snackbar = getEnsuredSnackbar();
        if (activity != null && snackbar != null) {
            activity.showLikedToast(snackbar);
        }
    }

    @Override
    public void showDislikeSnackbar() {
        MainActivity activity = (MainActivity) getActivity();
        Snackbar snackbar = getEnsuredSnackbar();
        if (activity != null && snackbar != null) {
            activity.showDislikeSnackbar(snackbar);
        }
    }

    private void onMuteClicked() {
        presenter.onMuteClicked();
    }

    @Override
    public void showMuteDialog() {
        Snackbar snackbar = getEnsuredSnackbar();
        MainActivity activity = (MainActivity) getActivity();

        // The mute dialog is recorded as a screen, so the current article state is tracked again
        // when it closes.
        getStatisticsDispatcher().trackScreen(activity, "Mute");

        // The snackbar is resolved before the dialog opens and used only if the dialog allows it.
        activity.showMuteDialog(headline, N360Statistics.ThemePlace.ThemePlaceArticle, new MainActivity.OnMuteDialogDismissListener() {
            @Override
            public void onDismiss(boolean canShowSnackbar, List<Tag> mutedTags) {
                if(canShowSnackbar){
                    activity.showMuteSnackbar(snackbar, mutedTags);
                }

                trackArticlePageView(getCurrentViewState());
            }
        });
    }

    protected void onSaveClicked() {
        presenter.onSaveStoryClick(headline);
    }

    @Override
    public void showSavedSnackbar() {
        MainActivity activity = (MainActivity) getActivity();
        Snackbar snackbar = getEnsuredSnackbar();
        if (activity != null && snackbar != null) {
            activity.showSaveToast(snackbar);
        }
    }

    protected void onShareClicked() {
        shareCurrentHeadline();
    }

    private void onThemesClicked() {
        if (listener != null) {
            listener.openThemesSetting();
        }
    }

    /**
     * In WEB the share uses the page the web view last started loading, set as both sharing and
     * web address on a copy, so the stored headline is unchanged.
     */
    private void shareCurrentHeadline() {
        Headline headline = this.headline;
        if (getCurrentViewState() == N360Statistics.ArticlePageViewState.WEB) {
            String url = webFragment.getLastPageStartedUrl();
            if (url != null) {
                headline = (Headline) ParcelUtils.copy(headline);
                headline.setSharingUrl(url);
                headline.setWebViewUrl(url);
            }
        }
        shareHeadline(headline);
    }

    private void shareHeadline(Headline headline) {
        if (listener != null) {
            listener.shareStory(headline, N360Statistics.ArticlePlace.ARTICLE);
        }
    }

    //endregion

    //region Article text listener

    @Override
    public void onContinueReading() {
        showReader();
        getStatisticsDispatcher().openFullText(N360Statistics.ArticlePageViewState.READER);
    }

    @Override
    public void onOpenWeb() {
        showWeb(true);
        getStatisticsDispatcher().openFullText(N360Statistics.ArticlePageViewState.WEB);
    }

    //endregion

    //region Full Text Reader
    private void appendFullTextLayout() {
        // Three outcomes: a failed full text shows the inline retry, a loaded one is applied, and
        // a missing one shows progress while onMainArticleFullTextLoaded later applies the result.
        Article fullText = dataHolder.getMainArticleFullText();
        if(fullText != null){
            if(fullText.isError()){
                textFragment.showContinueReaderTryAgain();
            }else {
                showFullTextLayout(dataHolder.getMainArticleFullText());
            }
        } else {
            textFragment.showContinueReaderProgress();
        }
    }

    @Override
    public void onTryAgain() {
        handleReaderTryAgain();
    }

    //endregion

    //region Action Bar Colors

    protected void updateActionBarColors() {

        // Icons and texts are chosen for the same background color the app bar and status bar
        // receive, then the button selection states and the reader button are refreshed.
        int bgColor = getActionBarBgColor();
        this.getAppBar().setBackgroundColor(bgColor);
        updateStatusBarColorIfNeeded();

        ArticleColorScheme colorScheme = getColorScheme();

        int color = getActionBarButtonColor();
        Drawable actionReaderBg = getActionBarReaderBg();

        getToolbar().setNavigationIcon(getActionBarBackIconId());
        getToolbarTitle().setTextColor(colorScheme.getActionBarTitleColor());
        getTTSButton().setImageDrawable(getActionBarTTSIconId());
        getReaderButton().setBackground(actionReaderBg);
        getReaderText().setTextColor(color);
        getWebText().setTextColor(color);
        getLikeButton().setImageDrawable(colorScheme.getLikeDrawable());
        getDislikeButton().setImageDrawable(colorScheme.getDislikeDrawable());
        getSaveButton().setImageDrawable(colorScheme.getSaveDrawable());
        getShareButton().setImageDrawable(colorScheme.getShareDrawable());
        getOverflowButton().setImageResource(getMainColorScheme().getOverflowId());

        updateActionButtonsState();
        updateReaderButtonState(getCurrentViewState());
    }

    private void updateStatusBarColorIfNeeded() {
        if(isCurrentArticleFragment()) {
            getBaseActivity().updateStatusBarColor(getActionBarBgColor());
        }
    }

    /**
     * The same decision order recurs for the reader background, back icon and TTS icon: with the
     * source color, dark-mode icons win, then black icons, then whether the background is dark;
     * without it the article scheme decides. For example, a dark source color with neither
     * presenter flag set yields article_actionbar_icon_dark.
     */
    private int getActionBarButtonColor(){
        int result;

        if(presenter.needUseSourceColorForActionBar(headline)){
            boolean isDark = presenter.needUseDarkModeActionBarIcons(headline);
            if(isDark) {
                result = ContextCompat.getColor(getContext(), R.color.article_actionbar_icon_dark);
            } else {
                isDark = presenter.needUseBlackBarIcons(headline);
                if(isDark){
                    result = ContextCompat.getColor(getContext(), R.color.article_actionbar_icon_black);
                } else {
                    isDark = needDarkActionBarIcons();
                    int iconId = isDark ? R.color.article_actionbar_icon_dark : R.color.article_actionbar_icon_light;

                    result = ContextCompat.getColor(getContext(), iconId);
                }
            }
        } else {
            result = getArticleColorScheme().getActionBarIconColor();
        }

        return result;
    }

    private Drawable getActionBarReaderBg(){
        int resId;

        if(presenter.needUseSourceColorForActionBar(headline)){
            boolean isDark = presenter.needUseDarkModeActionBarIcons(headline);
            if(isDark) {
                resId =  R.drawable.article_actionbar_reader_bg_dark;
            } else {
                isDark = presenter.needUseBlackBarIcons(headline);
                if(isDark){
                    resId = R.drawable.article_actionbar_reader_bg_black;
                } else {
                    isDark = needDarkActionBarIcons();
                    resId = isDark ? R.drawable.article_actionbar_reader_bg_dark :  R.drawable.article_actionbar_reader_bg_light;
                }
            }

        } else {
            resId = getArticleColorScheme().getActionBarReaderBg();
        }

        return ContextCompat.getDrawable(getContext(), resId);
    }

    private int getActionBarBackIconId() {
        if(presenter.needUseSourceColorForActionBar(headline)){
            boolean isDark = presenter.needUseDarkModeActionBarIcons(headline);
            if(isDark) {
                return R.drawable.article_actionbar_back_dark;
            }

            isDark = presenter.needUseBlackBarIcons(headline);
            if(isDark){
                return R.drawable.article_actionbar_back_black;
            }

            isDark = needDarkActionBarIcons();
            return isDark ? R.drawable.article_actionbar_back_dark : R.drawable.article_actionbar_back_light;

        } else {
            return getArticleColorScheme().getActionBarBackIconId();
        }
    }

    /**
     * For the TTS icon both dark cases map to the white drawable.
     */
    private Drawable getActionBarTTSIconId() {
        int iconId;
        if(presenter.needUseSourceColorForActionBar(headline)){
            boolean isDark = presenter.needUseDarkModeActionBarIcons(headline);
            if(isDark) {
                iconId = R.drawable.actionbar_tts_white;
            } else {
                isDark = presenter.needUseBlackBarIcons(headline);
                if(isDark){
                    iconId = R.drawable.actionbar_tts_black;
                } else {
                    isDark = needDarkActionBarIcons();
                    iconId = isDark ? R.drawable.actionbar_tts_white : R.drawable.actionbar_tts_light;
                }
            }
        } else {
            iconId = getArticleColorScheme().getActionBarTTSIconId();
        }

        return AppCompatResources.getDrawable(getContext(), iconId);
    }

    /**
     * Uses the same background color as the app bar, including any overlay, so icons are judged
     * against what is drawn.
     */
    private boolean needDarkActionBarIcons() {
        int color = getActionBarBgColor();
        return UIUtils.isColorDark(color);
    }

    //endregion

    //region Image, Video

    @Override
    public void loadImage(NewsImage image) {
        // Saved articles load images from storage, with file names tied to the headline id.
        if (newsImageLoader != null) {
            image.setForceLoadFromStorage(isSaved());
            if(isSaved()){
                image.updateStorageFileName(getActivity(), headline.getId());
            }

            newsImageLoader.loadImage(image);
        }
    }

    @Override
    public void loadLogoImage(ImageView imageView, Image logoImage, Drawable lastDrawable) {
        // Binding proceeds only when ImageBinder.needLoadImage, given the logo's hashCode and the
        // view, allows it. Without a previous drawable the view is made transparent and faded in
        // after the bind completes.
        if (imageBinder.needLoadImage(logoImage.hashCode(), imageView)) {

            final boolean needAnimate = lastDrawable == null;
            if (needAnimate) {
                imageView.animate().cancel();
                imageView.setAlpha(0f);
            }

            imageBinder.bind(imageView, lastDrawable, logoImage, ImageCommand.ImageSize.SMALL, new Runnable() {
                @Override
                public void run() {
                    if (needAnimate) {
                        imageView.animate().alpha(1f).start();
                    }
                }
            });
        }
    }

    public void loadNextMoreCoverage() {
        // Each page is requested from the holder, and the list fragment is then refreshed with the
        // whole list and any error.
        dataHolder.loadMoreCoveragePage(headline, new Loader.LoaderCompletion() {

            @Override
            public void invoke(byte[] data, Exception error) {
                onMoreCoverageLoaded(error);
            }
        });
    }

    @Override
    public void loadVideoPoster(VideoPoster videoPoster) {
        if(dataHolder != null) {
            dataHolder.loadVideoPoster(videoPoster);
        }
    }

    //endregion

    //region Related

    public void loadRelatedIfNeeded() {
        // Related articles are fetched once per holder and later calls reuse the stored list; a
        // failed fetch stores nothing, so the next call tries again.
        if(dataHolder != null) {
            if (dataHolder.getRelatedArticles() != null) {
                showRelated(dataHolder.getRelatedArticles());
            } else {
                dataHolder.loadRelatedArticles(headline, new Loader.LoaderCompletion() {
                    @Override
                    public void invoke(byte[] data, Exception error) {
                        if (error == null && getView() != null) {
                            showRelated(dataHolder.getRelatedArticles());
                        }
                    }
                });
            }
        }
    }

    private void showRelated(List<Article> relatedArticles) {
        textFragment.showRelated(relatedArticles);
    }

    //endregion

    //region Statistics

    protected Stack<N360Statistics.ArticlePageViewState> viewStateStack = new Stack<>();

    /**
     * Null while the stack is empty; callers treat that as no state.
     */
    protected N360Statistics.ArticlePageViewState getCurrentViewState() {
        return viewStateStack.size() > 0 ? viewStateStack.peek() : null;
    }

    /**
     * The bottom entries are INITIAL and the first visible state, so only a third entry leaves a
     * state to return to. For example [INITIAL, EXCERPT, WEB] has one, while a web-only [INITIAL,
     * WEB] does not, and back leaves the article.
     */
    protected boolean hasPreviousViewState(){
        return viewStateStack.size() > 2;
    }

    /**
     * Pushing the current state again only refreshes the read percentage. On a real change the
     * outgoing state's time is added, the new screen is tracked, the state is pushed and a new
     * interval starts, in that order, because read time and read type depend on the top of the
     * stack.
     */
    protected void pushArticlePageView(N360Statistics.ArticlePageViewState newState) {

        N360Statistics.ArticlePageViewState currentState = getCurrentViewState();
        updateReadPercent();

        if (newState != currentState) {
            addCurrentArticleReadTime();
            trackArticlePageView(newState);

            viewStateStack.push(newState);
            textFragment.onPageViewUpdated();

            resetArticleStartReadTime();
        }
    }

    /**
     * Closes the current state's read interval before popping and opens one for the state
     * underneath, which is then tracked.
     */
    protected void popArticlePageView() {
        if (viewStateStack.size() > 0) {
            addCurrentArticleReadTime();
            viewStateStack.pop();
            textFragment.onPageViewUpdated();
            resetArticleStartReadTime();
        }
        trackArticlePageView(getCurrentViewState());
    }

    /**
     * INITIAL has no screen name and is never tracked, and pages that are not current are not
     * tracked either.
     */
    protected void trackArticlePageView(N360Statistics.ArticlePageViewState state){
        if(isCurrentArticleFragment() && state != null){
            String screen = null;
            switch (state){
                case EXCERPT:
                    screen = "Article";
                    break;
                case READER:
                    screen = "Reader";
                    break;
                case WEB:
                    screen = "Web";
                    break;
                case MORE:
                    screen = "More Coverage";
                    break;
            }
            if(screen != null){
                String subScreen = null;
                if(screen.equals("More Coverage")){
                    if(needOpenMore){
                        subScreen = "Grid";
                    } else {
                        subScreen = "Article";
                    }
                }
                getStatisticsDispatcher().trackScreen(getActivity(), screen, subScreen);
            }
        }
    }

    private void setBottomBarVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        getBottomBar().setVisibility(visibility);
    }
    //endregion

    public boolean onBackPressed() {
        // In WEB, back first navigates inside the web view, then returns to the previous state if
        // there is one; in MORE it closes the list. Returning false lets the host handle back,
        // after the player is told it disappears with auto-play cleared.
        N360Statistics.ArticlePageViewState state = getCurrentViewState();

        if(state != null) {
            switch (state) {
                case WEB:
                    boolean canGoBack = webFragment.perfomBack();
                    if (canGoBack) {
                        return true;
                    }
                    if(hasPreviousViewState()){
                        hideWeb(true);
                        return true;
                    }
                    break;
                case MORE:
                    setBottomBarVisible(true);
                    dismissMoreCoverage();
                    return true;
                default:
                    break;
            }
        }

        notifyAudioPlayerDisappearedIfNeeded();
        return false;
    }

    private void updateReadPercent() {
        ScrollTrackingScrollView scrollView = getArticleTextScroll();

        int scrollY = scrollView.getScrollY();
        updateReadPercent(scrollY);
    }

    /**
     * Only EXCERPT and READER track scroll percentages here; the web percentage comes from the web
     * fragment's scroll reports.
     */
    private void updateReadPercent(int scrollY){
        N360Statistics.ArticlePageViewState currentState = getCurrentViewState();
        if (currentState == N360Statistics.ArticlePageViewState.EXCERPT) {
            updateExcerptReadPercentage(scrollY);
        } else if (currentState == N360Statistics.ArticlePageViewState.READER) {
            updateReaderReadPercentage(scrollY);
        }
    }

    @Override
    public void onWebScrollChanged(int left, int top) {
        updateWebReadPercentage(top);
    }

    /**
     * The highest percentage reached in the reader; it only grows and is read by
     * getArticleReadPercentage.
     */
    protected float currentReaderReadPercentage;

    private void updateReaderReadPercentage(int scrollY) {
        float readPercentage = calculateTextReadPercentage(scrollY);
        currentReaderReadPercentage = Math.max(currentReaderReadPercentage, readPercentage);
    }

    protected float currentExcerptReadPercentage;

    private void updateExcerptReadPercentage(int scrollY) {
        float readPercentage = calculateTextReadPercentage(scrollY);
        currentExcerptReadPercentage = Math.max(currentExcerptReadPercentage, readPercentage);
    }

    protected float currentWebReadPercentage;

    private void updateWebReadPercentage(int scrollY) {
        float readPercentage = calculateWebReadPercentage(scrollY);
        currentWebReadPercentage = Math.max(currentWebReadPercentage, readPercentage);
    }

    /**
     * Relates the bottom edge of the visible area to the bottom of the article text; for example a
     * 500 px scroll in a 1000 px high view over text ending at 3000 px gives 1500 / 3000, which is
     * 50 percent.
     */
    private float calculateTextReadPercentage(int scrollY) {
        float bottom = textFragment.getArticleTextBottom();
        scrollY = scrollY + getArticleTextScroll().getHeight();
        return calculateReadPercentage(scrollY, bottom);
    }

    private float calculateWebReadPercentage(int scrollY) {
        // The web content height is reported in dp and converted to pixels, while the visible
        // height is taken from the text scroll view.
        float bottom = UIUtils.convertDipToPixels(webFragment.getWebViewContentHeight());
        scrollY = scrollY + getArticleTextScroll().getHeight();
        return calculateReadPercentage(scrollY, bottom);
    }

    /**
     * Clamps the ratio to 0 through 1 and scales it to percent; a position past the end counts as
     * 100, and with a maximum of 0 and a positive position the infinite ratio is clamped to 100 as
     * well.
     */
    private float calculateReadPercentage(float currentPosition, float maxPosition) {
        float percentage = Math.max(0f, currentPosition / maxPosition);
        percentage = Math.min(percentage, 1f) * 100f;
        return percentage;
    }

    @Override
    public void onWebHostChanged(String host) {
        // When the reported host is the AMP page's host, the host of the regular web address is
        // displayed instead.
        TextView hostTextView = getWebHost();
        if(hostTextView != null) {
            String text = headline.getAmpUrl() != null && host.equals(getUrlHost(headline.getAmpUrl())) ? getUrlHost(headline.getWebViewUrl()) : host;
            hostTextView.setText(text);
        }
    }

    private String getUrlHost(String url) {
        Uri uri = Uri.parse(url);
        return uri.getHost();
    }

    /**
     * Refreshes the percentage for the requested type only while that type is on screen, otherwise
     * returns the maximum stored earlier; the web types always refresh from the web view's scroll.
     */
    protected float getArticleReadPercentage(ArticleStatistics.ArticleStatisticsType statisticsType) {
        float percent = 0;
        switch (statisticsType) {
            case Exerpt:
                if(N360Statistics.ArticlePageViewState.EXCERPT.equals(getCurrentViewState())) {
                    updateExcerptReadPercentage(getArticleTextScroll().getScrollY());
                }
                percent = currentExcerptReadPercentage;
                break;
            case Reader:
                if(N360Statistics.ArticlePageViewState.READER.equals(getCurrentViewState())) {
                    updateReaderReadPercentage(getArticleTextScroll().getScrollY());
                }
                percent = currentReaderReadPercentage;
                break;
            case WebView:
            case WebViewWithoutExerpt:
                updateWebReadPercentage(webFragment.getWebViewScrollY());
                percent = currentWebReadPercentage;
                break;
        }

        return percent;
    }

    /**
     * Closes the open interval, reports every type read for more than 1000 ms together with its
     * percentage, then zeroes the times and clears the start time. For example 4500 ms of Reader
     * is reported while 800 ms of Exerpt is dropped; before the headline is ready nothing is
     * reported but the times are still cleared.
     */
    protected void sendArticleUsageInfo() {
        if(isHeadlineReadyForLayout()) {
            addCurrentArticleReadTime();
            for (ArticleStatistics.ArticleStatisticsType key : articleReadInfo.keySet()) {
                long msecsOnCurrentView = articleReadInfo.get(key);
                if (msecsOnCurrentView > 1000) {
                    ArticleStatistics.getInstance(getActivity()).addArticleReadingInfo(key, headline, msecsOnCurrentView, getArticleReadPercentage(key));
                }
            }
        }

        clearArticleReadInfo();
        currentArticleStartReadTime = 0;
    }

    /**
     * Keeps the keys while zeroing the values; addCurrentArticleReadTime relies on a zero entry to
     * move further time into ContinueReading.
     */
    private void clearArticleReadInfo() {
        for (ArticleStatistics.ArticleStatisticsType key : articleReadInfo.keySet()) {
            articleReadInfo.put(key, 0L);
        }
    }

    /**
     * INITIAL and MORE have no read type, so no time accumulates while they are on top; WEB is
     * split by whether the article is web-only.
     */
    private ArticleStatistics.ArticleStatisticsType getCurrentArticleReadType() {

        N360Statistics.ArticlePageViewState currentState = getCurrentViewState();
        if(currentState != null) {
            switch (currentState) {

                case EXCERPT:
                    return ArticleStatistics.ArticleStatisticsType.Exerpt;
                case READER:
                    return ArticleStatistics.ArticleStatisticsType.Reader;
                case WEB:
                    if (isOnlyWebView()) {
                        return ArticleStatistics.ArticleStatisticsType.WebViewWithoutExerpt;
                    }
                    return ArticleStatistics.ArticleStatisticsType.WebView;
            }
        }
        return null;
    }

    /**
     * Milliseconds read per statistics type since the last report.
     */
    private Map<ArticleStatistics.ArticleStatisticsType, Long> articleReadInfo = new HashMap<>();

    protected void addCurrentArticleReadTime() {
        addCurrentArticleReadTime(getCurrentArticleReadType());
    }

    /**
     * Adds the time since the interval started to the type's bucket: a missing key is created, and
     * a zero value left by clearArticleReadInfo sends the time to ContinueReading instead. For
     * example, after Reader was reported and zeroed, another 3000 ms in the reader adds 3000 to
     * ContinueReading. The start time is cleared only when some time elapsed, so a zero-length
     * interval stays open.
     */
    private void addCurrentArticleReadTime(ArticleStatistics.ArticleStatisticsType key) {
        if (key != null && currentArticleStartReadTime != 0) {
            trackModernReadEnd(getArticleReadPercentage(key));

            long msecsRead = System.currentTimeMillis() - currentArticleStartReadTime;
            if (msecsRead > 0) {
                if (!articleReadInfo.containsKey(key)) {
                    articleReadInfo.put(key, msecsRead);
                } else if (articleReadInfo.get(key) > 0) {
                    articleReadInfo.put(key, articleReadInfo.get(key) + msecsRead);
                } else {
                    ArticleStatistics.ArticleStatisticsType newkey = ArticleStatistics.ArticleStatisticsType.ContinueReading;
                    if (!articleReadInfo.containsKey(newkey)) {
                        articleReadInfo.put(newkey, msecsRead);
                    } else {
                        articleReadInfo.put(newkey, articleReadInfo.get(newkey) + msecsRead);
                    }
                }

                currentArticleStartReadTime = 0;
            }
        }
    }

    /**
     * Wall-clock start of the open read interval; 0 means no interval is open.
     */
    private long currentArticleStartReadTime;

    /**
     * Opens an interval only for the current page in a state that has a read type, and records a
     * read start event for it.
     */
    private void resetArticleStartReadTime() {
        ArticleStatistics.ArticleStatisticsType currentType = getCurrentArticleReadType();
        if (currentType != null && isCurrentArticleFragment()) {
            trackModernReadStart();
            currentArticleStartReadTime = System.currentTimeMillis();
        }
    }

    private void trackModernReadStart(){
        N360StatisticsDispatcher.getProxy(getContext()).readStart(getCurrentViewState(), headline.getId());
    }

    private void trackModernReadEnd(float readPercent){
        // The end event carries the interval's start time, so it has to be sent before the start
        // time is cleared.
        N360StatisticsDispatcher.getProxy(getContext()).readEnd(getCurrentViewState(), headline.getId(), new Date(currentArticleStartReadTime), readPercent);
    }
    //endregion

    private static final String IMAGE_FRAGMENT_TAG = "gallery";

    /**
     * Returns a copy, so the gallery does not share the text fragment's list.
     */
    private List<NewsImage> getImageGalleryContent() {
        return new ArrayList<>(textFragment.getGalleryImages());
    }

    //region ArticleText Listener

    @Override
    public void showImageGallery(NewsImage newsImage) {
        // The tapped image's index in the list becomes the starting page, and an image not in the
        // list gives -1. When the gallery closes the current state is tracked again.
        List<NewsImage> allImages = getImageGalleryContent();
        int position = allImages.indexOf(newsImage);

        ArticleImageGalleryFragment fragment = new ArticleImageGalleryFragment();
        fragment.setImages(allImages, position);
        fragment.show(getChildFragmentManager(), IMAGE_FRAGMENT_TAG);
        fragment.setOnCloseListener(new ArticleGalleryFragment.OnCloseListener() {
            @Override
            public void onClose() {
                if (getView() != null) {
                    trackArticlePageView(getCurrentViewState());
                }
            }
        });
    }

    public boolean isGalleryVisible() {
        FragmentManager fm = getChildFragmentManager();
        return fm.findFragmentByTag(IMAGE_FRAGMENT_TAG) != null;
    }

    Boolean isYoutubeInstalled = null;

    /**
     * The YouTube check runs once per fragment and is cached; null means not checked yet.
     */
    public boolean isYoutubeInstalled() {
        if (isYoutubeInstalled == null) {
            isYoutubeInstalled = YouTubeIntents.isYouTubeInstalled(getActivity());
        }
        return isYoutubeInstalled;
    }

    @Override
    public void showVideo(Video articleVideo) {
        // Uses the same tag as the image gallery, so isGalleryVisible covers videos too.
        ArticleVideoGalleryFragment fragment = new ArticleVideoGalleryFragment();
        fragment.setYoutubeInstalled(isYoutubeInstalled());
        fragment.setVideo(articleVideo);
        fragment.show(getChildFragmentManager(), IMAGE_FRAGMENT_TAG);
        fragment.setOnCloseListener(new ArticleGalleryFragment.OnCloseListener() {
            @Override
            public void onClose() {
                trackArticlePageView(getCurrentViewState());
            }
        });
    }


    /**
     * Invalidations before the first layout are ignored, since showMainArticle builds that layout.
     */
    @Override
    public void onLayoutInvalidated(ArticleTextFragment fragment) {
        if(isArticleLayoutReady) {
            rebuildLayout(fragment);
        }
    }

    @Override
    public void onSummaryWillExpand() {
        getStatisticsDispatcher().openSummary();
    }

    @Override
    public void onThemeSubscribeClick(Theme theme) {
        presenter.onThemeSubscribeClick(theme);
    }

    @Override
    public boolean isFragmentVisible(ArticleTextFragment articleTextFragment) {
        // Reports the text as visible only in EXCERPT and READER, whichever text fragment asks.
        N360Statistics.ArticlePageViewState pageViewState = getCurrentViewState();
        return pageViewState == N360Statistics.ArticlePageViewState.EXCERPT || pageViewState == N360Statistics.ArticlePageViewState.READER;
    }

    @Override
    public void showTag(Tag tag, N360Statistics.ThemePlace place) {
        // The player is told it disappears, with auto-play cleared, only when a listener will
        // actually open the tag.
        ArticleFragmentListener listener = getListener();
        if(listener != null){
            notifyAudioPlayerDisappearedIfNeeded();
            listener.openTag(tag, place);
        }
    }


    //endregion

    //region more coverage

    protected void showAudioPlayerIfNeeded() {
        if(needTTSAutoPlay()) {
            setAudioPlayerVisible(true);
        }
    }

    /**
     * Posted so the player reacts after the current page switch completes; with auto-play on,
     * playback continues through startTTS with toStart false and no statistics place.
     */
    private void notifyAudioPlayerAppearedIfNeeded() {
        if(isAudioPlayerVisible()) {
            final View view = getView();
            view.post(new Runnable() {
                @Override
                public void run() {
                    audioPlayerFragment.onAppeared();
                    if(needTTSAutoPlay()) {
                        startTTS(false, null);
                    }
                }
            });
        }
    }

    private void notifyAudioPlayerDisappearedIfNeeded() {
        notifyAudioPlayerDisappearedIfNeeded(true);
    }

    /**
     * With reset false auto-play stays on, so a page that merely scrolled out of view can resume
     * playback when it becomes current again.
     */
    private void notifyAudioPlayerDisappearedIfNeeded(boolean reset) {
        if(isAudioPlayerVisible()) {
            if(reset) {
                audioPlayerFragment.setNeedAutoPlay(false);
            }
            audioPlayerFragment.onDisappeared();
        }
    }

    /**
     * After a rebuild the child FragmentManager has already restored the list fragment; it only
     * needs its state entry, listener and data again.
     */
    private void restoreMore() {
        MoreCoverageFragment fragment = (MoreCoverageFragment) getChildFragmentManager().findFragmentByTag(MORE_FRAGMENT_TAG);
        if (fragment != null) {
            pushArticlePageView(N360Statistics.ArticlePageViewState.MORE);
            fragment.setListener(this);
            fragment.updateList(dataHolder.getMoreCoverage(), dataHolder.isNextMoreCoveragePageAvailable(), null);
        }
    }

    @Override
    public void showMore() {
        // The state is pushed before the fragment is added so read time for the text stops. The
        // transaction commits even after state saving and runs at once, and the bottom bar stays
        // hidden until the list is dismissed.
        pushArticlePageView(N360Statistics.ArticlePageViewState.MORE);

        MoreCoverageFragment fragment = new MoreCoverageFragment();
        fragment.setListener(this);
        fragment.updateList(dataHolder.getMoreCoverage(), dataHolder.isNextMoreCoveragePageAvailable(), null);
        FragmentManager fm = getChildFragmentManager();
        fm.beginTransaction().add(fragment, MORE_FRAGMENT_TAG).commitAllowingStateLoss();
        fm.executePendingTransactions();

        getAppBar().setExpanded(true);
        setBottomBarVisible(false);
    }

    @Override
    public void loadNextMoreCoverage(MoreCoverageFragment moreCoverageFragment) {
        loadNextMoreCoverage();
    }

    @Override
    public void showRelatedHeadline(ArticleTextFragment articleTextFragment, Headline relatedHeadline, N360Statistics.ArticleViewData viewData) {
        // The statistics state is READER when the headline carries full text and EXCERPT
        // otherwise.
        notifyAudioPlayerDisappearedIfNeeded();
        N360Statistics.ArticlePageViewState state = getHeadline().isFullText() ? N360Statistics.ArticlePageViewState.READER : N360Statistics.ArticlePageViewState.EXCERPT;
        getStatisticsDispatcher().openArticle(N360Statistics.ArticlePlace.RELATED, null, relatedHeadline.getStats(), viewData);
        getStatisticsDispatcher().openRelated(state, N360Statistics.ArticleRelatedType.ArticleRelatedTypeStory);
        showHeadlineExclusively(relatedHeadline);
    }

    @Override
    public void showMoreCoverageHeadline(MoreCoverageFragment moreCoverageFragment, Headline headline, N360Statistics.ArticleViewData viewData) {
        dismissMoreCoverage();
        getStatisticsDispatcher().openArticle(N360Statistics.ArticlePlace.MORE_COVERAGE, null, headline.getStats(), viewData);
        showHeadlineExclusively(headline);
    }

    /**
     * The open is handed to ExclusiveActionManager.handleExclusiveAction, which decides when the
     * Runnable runs.
     */
    protected void showHeadlineExclusively(final Headline moreCoverageHeadline) {
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            @Override
            public void run() {
                showHeadline(moreCoverageHeadline);
            }
        });
    }

    /**
     * Revenue is tracked even without a listener; the player is notified only when a listener will
     * open the article.
     */
    private void showHeadline(Headline headline) {
        GApp.instance.trackRevenueIfNeeded(headline);
        ArticleFragmentListener listener = getListener();
        if(listener != null){
            notifyAudioPlayerDisappearedIfNeeded();
            listener.openArticle(headline);
        }
    }

    /**
     * The visibility is set only when it differs, and the label switch depends on whether the page
     * is in WEB.
     */
    protected void updateReaderButtonState(N360Statistics.ArticlePageViewState state) {
        View button = getReaderButton();
        if(button == null){
            return;
        }

        boolean isShowReaderButton = shouldShowReaderButton(state);

        int visibility = isShowReaderButton ? View.VISIBLE : View.INVISIBLE;
        if(button.getVisibility() != visibility) {
            button.setVisibility(visibility);
        }

        if (isShowReaderButton) {
            updateReaderActionButton(state == N360Statistics.ArticlePageViewState.WEB);
        }
    }

    protected boolean shouldShowReaderButton(N360Statistics.ArticlePageViewState state){
        // READER shows the button unless the headline hides web content, WEB shows it when full
        // text is allowed, and EXCERPT shows it only when the open-web link is wanted but cannot
        // appear as text because the headline already carries full text; INITIAL and MORE never
        // show it.
        boolean result = false;

        if(isHeadlineReadyForLayout()){
            if (state == N360Statistics.ArticlePageViewState.READER) {
                result = !headline.isHideWebView();
            } else if (state == N360Statistics.ArticlePageViewState.WEB) {
                result = isFullTextAllowed();
            } else if (state == N360Statistics.ArticlePageViewState.EXCERPT) {
                result = ArticleTextFragment.needShowOpenWeb(headline) && !canShowOpenWebTextButton(headline);
            }
        }

        return result;
    }


    /**
     * A headline without a source allows full text; otherwise one of the source's two reader flags
     * must be set.
     */
    private boolean isFullTextAllowed() {
        boolean result = false;

        if(isHeadlineReadyForLayout()) {
            Source source = headline.getSource();
            result = source == null || source.isShowReaderInWebView() || source.isShowReaderWithArticle();
        }

        return result;
    }

    /**
     * Removes the list fragment, committing even after state saving, and pops MORE so read
     * tracking resumes for the state beneath.
     */
    private void dismissMoreCoverage() {
        FragmentManager fm = getChildFragmentManager();
        MoreCoverageFragment fragment = (MoreCoverageFragment) fm.findFragmentByTag(MORE_FRAGMENT_TAG);
        fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        popArticlePageView();
    }

    private static final String MORE_FRAGMENT_TAG = "moreFragmentTag";

    //endregion

    //region Class Methods/Variables

    protected final boolean isOnlyWebView(){
        return headline.isOnlyWebView();
    }

    protected boolean isHeadlineReadyForLayout() {
        return isHeadlineReadyForLayout(headline);
    }

    private boolean isHeadlineReadyForLayout(Headline headline) {
        return headline != null && headline.isReadyForLayout();
    }

    /**
     * The current page is either a standalone article or the one MainActivity reports as current;
     * the cast assumes a MainActivity host.
     */
    protected boolean isCurrentArticleFragment() {
        return isSingleArticle() || (getActivity() != null && equals(((MainActivity) getActivity()).getCurrentArticleFragment()));
    }

    public void onCurrentArticleFragmentChanged() {
        // Called when paging changes the current article. Becoming current starts timing, colors
        // the status bar, loads web and banner, records open, revenue, screen, impression and
        // read, and brings the player back; losing it flushes read times, stops web loading,
        // pauses the banner and tells the player it disappeared while keeping auto-play.
        hideSnackBarPopup();
        removeTextSelection();
        if (isCurrentArticleFragment()) {
            resetArticleStartReadTime();
            updateStatusBarColorIfNeeded();
            startLoadWebViewIfNeeded();
            getStatisticsDispatcher().openArticle(N360Statistics.ArticlePlace.PAGING, null, headline.getStats(), null);
            GApp.instance.trackRevenueIfNeeded(headline);
            trackArticlePageView(getCurrentViewState());
            trackImpression();
            trackRead();
            loadStickyBannerIfNeeded(headline);
            showAudioPlayerIfNeeded();
            notifyAudioPlayerAppearedIfNeeded();
        } else {
            sendArticleUsageInfo();
            cancelWebLoading();
            if (stickyBannerHolder != null) {
                stickyBannerHolder.pause();
            }
            notifyAudioPlayerDisappearedIfNeeded(false);
        }
    }

    private void cancelWebLoading() {
        webFragment.cancelLoading();
    }

    /**
     * Impressions are sent as a one-item list.
     */
    private void trackImpression() {
        if (listener != null) {
            List<Headline> headlines = new ArrayList<>();
            headlines.add(headline);
            listener.sendSeenImpressions(headlines);
        }
    }

    private void trackRead() {
        trackingHolder.trackRead(headline);
    }

    private void removeTextSelection() {
        textFragment.removeTextSelection();
    }

    //region Activity Views Getters

    public AppBarLayout getAppBar(){
        return appBar;
    }

    private AppBarLayout appBar;

    public Toolbar getToolbar(){
        return toolbar;
    }

    private ViewGroup getToolbarHeader(){
        return (ViewGroup) toolbar.findViewById(R.id.toolbar_header);
    }

    private TextView getToolbarTitle(){
        return (TextView) toolbar.findViewById(R.id.toolbar_title);
    }

    private ImageView getToolbarLogo(){
        return (ImageView) toolbar.findViewById(R.id.toolbar_logo);
    }

    private Toolbar toolbar;

    protected ArticleTextFragment textFragment;
    protected ArticleWebFragment webFragment;

    public ScrollTrackingScrollView getArticleTextScroll() {
        return (ScrollTrackingScrollView) getChildView(R.id.article_exerpt_scroll);
    }

    public ProgressBar getProgress() {
        return (ProgressBar) getChildView(2131362359);
    }

    public View getBlockerView() {
        return getChildView(R.id.blocker_view);
    }

    public View getWebPreview() {
        return getChildView(R.id.web_preview);
    }

    public TextView getWebHost() {
        return (TextView) getChildView(R.id.web_host);
    }

    public View getWebHostContainer() {
        return getChildView(R.id.web_host_container);
    }

    public FrameLayout getWebContainer() {
        return (FrameLayout) getChildView(R.id.web_container);
    }

    public FrameLayout getWebFullscreenContainer() {
        return (FrameLayout) getChildView(R.id.web_fullscreen_container);
    }

    public FrameLayout getAudioPlayerContainer() {
        return (FrameLayout) getChildView(R.id.audioPlayerContainer);
    }

    public View getAudioPlayerDivider() {
        return getChildView(R.id.audioPlayerDivider);
    }

    public ViewStub getSnackbarStub() {
        return (ViewStub) getChildView(R.id.snackbar_stub);
    }

    public Snackbar getSnackbar() {
        return (Snackbar) getChildView(2131362477);
    }

    /**
     * Inflated on first use, in the same way as the error views.
     */
    private Snackbar getEnsuredSnackbar() {
        Snackbar snackbar = getSnackbar();
        if (snackbar == null) {
            snackbar = (Snackbar) inflateViewStub(getSnackbarStub());
        }
        return snackbar;
    }

    public View getTextContainer() {
        return getChildView(R.id.article_exerpt_container);
    }

    public ViewStub getLikeHintStub() {
        return (ViewStub) getChildView(R.id.like_hint_stub);
    }

    public HintView getLikeHint() {
        return (HintView) getChildView(R.id.like_hint);
    }

    public ViewStub getSwipeHintStub() {
        return (ViewStub) getChildView(R.id.swipe_hint_stub);
    }

    public HintView getSwipeHint() {
        return (HintView) getChildView(R.id.swipe_hint);
    }

    public View getTextErrorContainer() {
        return getChildView(R.id.exerpt_error_container);
    }

    public ViewStub getConnectionErrorStub() {
        return (ViewStub) getChildView(R.id.connection_error_stub);
    }

    public ConnectionErrorView getConnectionErrorView() {
        return (ConnectionErrorView) getChildView(R.id.connection_error);
    }

    public ViewStub getWebConnectionErrorStub() {
        return (ViewStub) getChildView(R.id.web_connection_error_stub);
    }

    public ConnectionErrorView getWebConnectionErrorView() {
        return (ConnectionErrorView) getChildView(R.id.web_connection_error);
    }

    public ViewGroup getToolbarMenu() {
        return (ViewGroup) getChildView(R.id.toolbar_menu);
    }

    public View getReaderButton() {
        return getChildView(R.id.action_open_reader);
    }

    public TextView getReaderText() {
        return (TextView) getChildView(R.id.open_reader_text);
    }

    public TextView getWebText() {
        return (TextView) getChildView(R.id.open_web_text);
    }

    public ImageView getSaveButton() {
        return (ImageView) getChildView(R.id.action_save);
    }

    public ImageView getLikeButton() {
        return (ImageView) getChildView(R.id.action_like);
    }

    public ImageView getDislikeButton() {
        return (ImageView) getChildView(R.id.action_dislike);
    }

    public ImageView getShareButton() {
        return (ImageView) getChildView(R.id.action_share);
    }

    public ImageView getOverflowButton() {
        return (ImageView) getChildView(R.id.action_overflow);
    }

    /**
     * Wraps the container in a new holder on each call; null when the layout has no banner
     * container.
     */
    public StickyBannerViewHolder getStickyBannerViewHolder() {
        View container = getChildView(R.id.sticky_banner_container);
        return container != null ? new StickyBannerViewHolder(container) : null;
    }

    public ViewGroup getBottomBar() {
        return (ViewGroup) getChildView(R.id.bottom_bar);
    }

    public ViewGroup getBottomBarContent() {
        return (ViewGroup) getChildView(R.id.bottom_bar_content);
    }

    public ArticleColorScheme getColorScheme(){
        return getAppColorScheme().getArticleColorScheme();
    }

    private ApplicationColorScheme getAppColorScheme(){
        return ColorSchemeManager.getInstance(getActivity()).getApplicationColorScheme();
    }

    public ProfileHolder getProfileHolder(){
        return GApp.getProfileHolder(getActivity());
    }

    public Profile getProfile(){
        return getProfileHolder().getProfile();
    }
    //endregion

    //endregion

    //region Promo Tab
    @Override
    public void onPromoAddToHomeClick(String promoId) {
        // Adding happens only when the source is not in the profile yet; the headline id becomes
        // the tracking code as text.
        if (!isSourceAddedToHome() && headline != null) {
            toogleSourceCategory(headline.getId()+ "");
            updateAddToHomeButtonsState();
        }
    }

    private void updateAddToHomeButtonsState() {
        textFragment.updateAddToHomePromoViews();
    }

    /**
     * Works on a parcel copy of the source carrying the tracking code. A theme index of 0 or more
     * means the source is already in the profile, so it is removed; otherwise it is added, and the
     * index and direction are passed on to the snackbar.
     */
    protected void toogleSourceCategory(String trackingCode) {
        Profile profile = getProfile();

        if (headline != null && headline.getSource() != null && profile != null) {

            Source newSource = (Source) ParcelUtils.copy(headline.getSource());
            newSource.setTrackingCode(trackingCode);

            int themeIndex = getProfileHolder().getProfileThemeIndex(newSource);
            boolean isRemove = themeIndex >= 0;
            if(isRemove){
                profile.removeTheme(newSource);
                getStatisticsDispatcher().themeDelete(newSource.getName(), N360Statistics.ThemePlace.ThemePlaceArticle);
            } else {
                profile.addTheme(newSource);
                getStatisticsDispatcher().themeAdd(newSource.getName(), null, N360Statistics.ThemePlace.ThemePlaceArticle);
            }

            showThemeEditSnackbar(newSource, themeIndex, isRemove);
        }
    }

    /**
     * After a removal the snackbar offers undo and refreshes the promo buttons when it runs; after
     * an addition it only confirms.
     */
    private void showThemeEditSnackbar(Theme newSource, int themeIndex, boolean isRemove) {
        ThemeEditSnackbarBuilder builder = new ThemeEditSnackbarBuilder(getActivity());
        builder.setTheme(newSource,  themeIndex);

        if(isRemove){
            builder.showUndoDelete(getEnsuredSnackbar(), new Runnable() {
                @Override
                public void run() {
                    updateAddToHomeButtonsState();
                }
            });
        } else {
            builder.showAdded(getEnsuredSnackbar());
        }
    }

    @Override
    public boolean isSourceAddedToHome() {
        Profile profile = getProfile();

        if (headline != null && headline.getSource() != null && profile != null) {
            return profile.contains(headline.getSource());
        }
        return false;
    }

    @Override
    public void onProfileHolderStateChanged() {
        textFragment.updateAddToHomePromoViews();
    }

    //endregion

    @Override
    public void onChange(SaveListener.SaveListenerParams saveListenerParams) {
        // Handling is posted to the main thread and skipped once the view is gone. Only changes
        // for an Article with this headline's id update the buttons, and Liked selects the like
        // button when the item was added or saved.
        final SaveListener.SaveListenerParams params = saveListenerParams;

        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if(getView() == null) {
                    return;
                }

                if (params.commandClass == Article.class && params.syncType != null && headline.getId() == params.id) {
                    switch (params.syncType) {
                        case Liked:
                            updateLikeActionButton(params.isAdded() || params.isSaved());
                            break;

                        case Saved:
                            updateSaveActionButton(params.isSaved(), params.isAdded());
                            break;
                    }
                }
            }
        });
    }

    //region Views Getters, Set Data

    public ImageView getTTSButton() {
        return (ImageView)getChildView(R.id.action_tts);
    }

    @Override
    public void jumpLikeDrawablesToCurrentState(){
        ImageView like = getLikeButton();
        if(like != null){
            like.jumpDrawablesToCurrentState();
        }
    }

    /**
     * The selected state is written only when it differs from the current one.
     */
    @Override
    public void updateLikeActionButton(boolean selected){
        ImageView like = getLikeButton();
        if(like != null){
            boolean current = like.isSelected();
            if(current != selected) {
                like.setSelected(selected);
            }
        }
    }

    @Override
    public void jumpDisikeDrawablesToCurrentState(){
        View dislike = getDislikeButton();
        if(dislike != null){
            dislike.jumpDrawablesToCurrentState();
        }
    }

    @Override
    public void updateDislikeActionButton(boolean selected){
        View dislike = getDislikeButton();
        if(dislike != null){
            boolean current = dislike.isSelected();
            if(current != selected) {
                dislike.setSelected(selected);
            }
        }
    }

    /**
     * The save button is selected when the item is saved or was found in storage.
     */
    @Override
    public void updateSaveActionButton(boolean saved, boolean wasFound) {
        ImageView favorite = getSaveButton();
        if (favorite != null) {
            boolean selected = saved || wasFound;
            boolean current = favorite.isSelected();
            if (current != selected) {
                favorite.setSelected(selected);
            }
        }
    }

    @Override
    public void jumpSaveDrawablesToCurrentState() {
        ImageView save = getSaveButton();
        if (save != null) {
            save.jumpDrawablesToCurrentState();
        }
    }

    /**
     * In WEB the reader label is shown, elsewhere the web label; both sit on the same button.
     */
    protected void updateReaderActionButton(boolean openAsWeb){
        if(getReaderButton() != null){
            getReaderText().setVisibility(openAsWeb ? View.VISIBLE : View.INVISIBLE);
            getWebText().setVisibility(openAsWeb ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * With premium support the fonts settings screen opens through the listener; otherwise a
     * TextOptionsDialog opens with the current font size and color scheme.
     */
    protected void showTextOptions(){
        if (GApp.instance.isPremiumSupported()) {
            if (listener != null) {
                listener.openFontsSetting();
            }
        } else {
            if (!isFinishing()) {
                SettingsManager settings = SettingsManager.getInstance(getActivity());

                FontSize size = settings.getFontSize();
                ColorScheme colorScheme = getColorSchemeManager().getApplicationColorScheme().getColorScheme();

                TextOptionsDialog dialog = new TextOptionsDialog(getActivity(), size, colorScheme);
                dialog.setListener(this);
                dialog.show();
            }
        }
    }
    //endregion

    //region Text Options Dialog

    @Override
    public void onFontSizeChanged(TextOptionsDialog sender, FontSize fontSize) {
        // The size is persisted before the relayout so getLayoutOptions reads the new value.
        SettingsManager settings = SettingsManager.getInstance(getActivity());
        settings.setFontSize(fontSize);

        updateTextSize(fontSize);
    }

    /**
     * Sets the app-wide color scheme and reports the new color mode.
     */
    @Override
    public void onColorSchemeChanged(TextOptionsDialog sender, ColorScheme colorScheme) {
        GApp.instance.setColorScheme(colorScheme);

        getStatisticsDispatcher().updateColorMode(ColorSchemeManager.getColorModeType(colorScheme));
    }

    //endregion

    //region Audio Controller Listener

    /*Interface*/
    public interface AudioControllerListener {
        /**
         * Implemented by the host that manages playback across pages; every use in this class
         * checks for its absence and falls back to single-article behavior.
         */
        ArrayList<Headline> getAudioPlaylist();
        int getAudioIndex(ArticleFragment articleFragment);

        boolean canOpenNextAudio(ArticleFragment articleFragment);
        boolean canOpenPrevAudio(ArticleFragment articleFragment);

        void openNextAudio();
        void openPrevAudio();
        void openAudio(int index);

        void onAudioVisibilityChanged(boolean visible);
        void onAudioPlayerExpandedChanged(boolean expanded);

        boolean isPlayerExpanded();
    }

    //endregion

    //region Article Fragment Listener
    /*Interface*/
    public interface ArticleFragmentListener {
        /**
         * Implemented by the host; restoreListener adopts the activity when it implements it.
         */
        void showPremiumLanding();

        void openArticle(Headline headline);
        void sendSeenImpressions(List<Headline> m360Headlines);

        void shareStory(Headline headline, N360Statistics.ArticlePlace place);
        void openTag(Theme tag, N360Statistics.ThemePlace place);

        void openFontsSetting();
        void openThemesSetting();
    }
    //endregion

    //region Hints

    @Override
    public void hideLikeHint(){
        HintView likeHint = getLikeHint();
        if(likeHint != null){
            likeHint.setVisibility(View.GONE);
        }
    }

    /**
     * The like hint needs a dislike button and an expanded app bar, because it is positioned over
     * the like and dislike buttons.
     */
    private boolean canShowLikeHint(){
        return canShowArticleHint() && getDislikeButton() != null && getAppBar().isExpanded();
    }

    /**
     * The like hint is shown only if it has never been displayed.
     */
    private boolean shouldShowLikeHint(){
        return SettingsManager.getInstance(getActivity()).getHintDisplayCount(SettingsManager.HintType.ARTICLE_LIKE) == 0;
    }

    private boolean canShowSwipeHint(){
        return canShowArticleHint();
    }

    /**
     * The swipe hint needs a paging context, must never have been shown, and waits until the
     * launch count reaches the stored threshold; for example, after the like hint showed at 4
     * launches the threshold is 5, so the swipe hint waits for the next launch.
     */
    private boolean shouldShowSwipeHint(){
        SettingsManager manager = SettingsManager.getInstance(getActivity());
        int sessionsCount = manager.getLaunchesCount();
        int actualSessionCount = manager.getNextArticleSwipeHintSessionCount();
        return  !isSingleArticle() && manager.getHintDisplayCount(SettingsManager.HintType.ARTICLE_SWIPE) == 0 && sessionsCount >= actualSessionCount;
    }

    private boolean canShowArticleHint(){
        return !isViewShown(getLikeHint()) && !isViewShown(getSwipeHint()) && isCurrentArticleFragment();
    }

    /**
     * Showing is posted and rechecked against the view; once shown, its count is incremented and
     * the swipe hint threshold moves to the next launch.
     */
    private void postShowLikeHint(){
        if(canShowLikeHint() && shouldShowLikeHint()){
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if(getView() != null) {
                        showLikeHint();

                        SettingsManager manager = SettingsManager.getInstance(getActivity());
                        manager.incrementHintDisplayCount(SettingsManager.HintType.ARTICLE_LIKE);
                        manager.setNextArticleSwipeHintSessionCount(manager.getLaunchesCount()+1);
                    }
                }
            });
        }
    }

    private void postShowSwipeHint(){
        if(canShowSwipeHint() && shouldShowSwipeHint()){
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if(getView() != null) {
                        showSwipeHint();
                        SettingsManager.getInstance(getActivity()).incrementHintDisplayCount(SettingsManager.HintType.ARTICLE_SWIPE);
                    }
                }
            });
        }
    }

    /**
     * The hint is centered over the midpoint between the dislike button's left edge and the like
     * button's right edge but kept at least 4 dp from the left; for example a midpoint at 500 px
     * with a 300 px wide hint gives a 350 px left margin. It is anchored above the bottom bar,
     * shifted down 20 dp and shown for 4000 ms.
     */
    private void showLikeHint(){
        HintView likeHint = getEnsuredLikeHint();
        TextView textView = (TextView)likeHint.findViewById(R.id.text);
        textView.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface());

        int right = getLikeHintXPos();
        likeHint.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int hintWidth = likeHint.getMeasuredWidth();

        right -= hintWidth/2;
        right = Math.max((int)UIUtils.convertDipToPixels(4),  right);

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)likeHint.getLayoutParams();
        params.leftMargin = right;
        params.setAnchorId(R.id.bottom_bar);
        params.anchorGravity = Gravity.TOP;
        params.gravity = params.anchorGravity;

        likeHint.setTranslationY(UIUtils.convertDipToPixels(20));
        likeHint.setLayoutParams(params);

        likeHint.show(4000);
    }

    /**
     * Uses the buttons' global visible rectangles, so the result is in screen coordinates.
     */
    private int getLikeHintXPos(){

        Rect rect = new Rect();
        getDislikeButton().getGlobalVisibleRect(rect);

        int left = rect.left;
        getLikeButton().getGlobalVisibleRect(rect);
        int right = rect.right;

        return (left+right)/2;
    }

    private void showSwipeHint(){
        HintView swipeHint = getEnsuredSwipeHint();
        TextView textView = (TextView)swipeHint.findViewById(R.id.text);
        textView.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface());

        swipeHint.show(4000);
    }

    private HintView getEnsuredLikeHint(){
        HintView likeHint = getLikeHint();
        if(likeHint == null){
            likeHint = (HintView)inflateViewStub(getLikeHintStub());
        }

        return likeHint;
    }

    private HintView getEnsuredSwipeHint(){
        HintView swipeHint = getSwipeHint();
        if(swipeHint == null){
            swipeHint = (HintView)inflateViewStub(getSwipeHintStub());
        }

        return swipeHint;
    }

    //endregion

    //region Sticky Banner

    @Override
    public void onBannerLoadSuccess(SingleAdvertisementHolder advertisementHolder, PublisherAdView adView) {
        // A banner that arrives while the fragment is not resumed is not shown.
        if(isResumed()) {
            showStickyBanner(adView);
        }
    }

    /**
     * The first call creates the holder only for supported headlines; later calls only resume the
     * existing holder, whatever the headline.
     */
    private void loadStickyBannerIfNeeded(Headline headline){
        if(stickyBannerHolder == null) {
            if(shouldSupportStickyBanner(headline)){
                setupStickyBanner();
            }
        } else {
            stickyBannerHolder.resume();
        }
    }

    /**
     * Requests a standard banner for the "Sticky" place; the result arrives through
     * onBannerLoadSuccess.
     */
    private void setupStickyBanner(){
        final String stickyBannerPlace = "Sticky";
        stickyBannerHolder = new SingleAdvertisementHolder(stickyBannerPlace, AdSize.BANNER);
        stickyBannerHolder.setListener(this);
        stickyBannerHolder.loadIfNeeded(getContext());
    }

    private void updateStickyBannerColors(){
        StickyBannerViewHolder holder = getStickyBannerViewHolder();
        if(holder != null){
            int color = getColorScheme().getStickyBannerBackgroundColor();
            holder.parent.setBackgroundColor(color);
        }
    }

    private static boolean shouldSupportAdvertisement(Context context) {
        return SettingsManager.getInstance(context).isServiceSettingsSupportAdvertisement();
    }

    protected boolean shouldSupportStickyBanner(Headline headline) {
        return shouldSupportStickyBanner(getContext(), headline);
    }

    /**
     * A banner needs all of these: a source whose id is in the first-party list, a smartphone,
     * advertising allowed by the service settings and the sticky_banner_enabled resource flag.
     */
    public static boolean shouldSupportStickyBanner(Context context, Headline headline) {
        Source source = headline != null ? headline.getSource() : null;
        return source != null && isFirstPartySource(context, source) && DeviceManager.getInstance(context).isSmartphone() && shouldSupportAdvertisement(context) && context.getResources().getBoolean(R.bool.sticky_banner_enabled);
    }

    /**
     * The source id is cast to int before the lookup in the resource array.
     */
    private static boolean isFirstPartySource(Context context, Source source) {
        int[] sourceIds = context.getResources().getIntArray(R.array.first_party_source_ids);
        return Ints.contains(sourceIds, (int) source.getId());
    }

    /**
     * 0 unless the banner container exists and is visible.
     */
    protected int getStickyBannerHeight(){
        StickyBannerViewHolder holder = getStickyBannerViewHolder();
        return holder != null && holder.container.getVisibility() == View.VISIBLE ? getResources().getDimensionPixelSize(R.dimen.sticky_banner_height) : 0;
    }

    /**
     * Adds the ad view only when it is not already inside the container, then reserves bottom
     * padding for it.
     */
    protected void showStickyBanner(PublisherAdView adView) {
        StickyBannerViewHolder holder = getStickyBannerViewHolder();

        holder.container.setVisibility(View.VISIBLE);
        if(adView.getParent() != holder.container) {
            holder.addStickyBanner(adView);
        }

        updateRootPaddings();
    }

    //endregion

}
