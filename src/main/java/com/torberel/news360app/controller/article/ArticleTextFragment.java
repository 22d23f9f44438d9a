package com.torberel.news360app.controller.article;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.article.relatedinterests.RelatedInterestAdapter;
import com.torberel.news360app.controller.article.relatedinterests.RelatedInterestBinder;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.controller.headline.SingleAdvertisementHolder;
import com.torberel.news360app.controller.helper.ImpressionsTracker;
import com.torberel.news360app.managers.BusinessApp;
import com.torberel.news360app.managers.textcore.insertions.ImageInsertion;
import com.torberel.news360app.managers.textcore.insertions.PromoInsertion;
import com.torberel.news360app.managers.textcore.insertions.VideoInsertion;
import com.torberel.news360app.model.article.BannerInsertion;
import com.torberel.news360app.model.article.ContinueInReaderInsertion;
import com.torberel.news360app.model.article.MediaCollectionInsertion;
import com.torberel.news360app.model.article.OpenWebInsertion;
import com.torberel.news360app.model.article.SmallImagesInsertion;
import com.torberel.news360app.model.deprecated.cache.Cache;
import com.torberel.news360app.model.deprecated.cache.CacheRule;
import com.torberel.news360app.model.deprecated.cache.CacheSettings;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.media.Attribution;
import com.torberel.news360app.model.deprecated.model.media.Author;
import com.torberel.news360app.model.deprecated.model.videos.Video;
import com.torberel.news360app.model.deprecated.model.videos.VideoPoster;
import com.torberel.news360app.model.deprecated.ui.HorizontalAdapterView;
import com.torberel.news360app.model.deprecated.ui.HorizontalListView;
import com.torberel.news360app.model.entity.Edition;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Source;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.profile.theme.Topic;
import com.torberel.news360app.model.helper.V3ParseHelper;
import com.torberel.news360app.settings.FontSize;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.DateTools;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.ParcelUtils;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.ui.drawable.PlayButton;
import com.torberel.news360app.ui.span.CustomTypefaceSpan;
import com.torberel.news360app.ui.span.HrefSpan;
import com.torberel.news360app.ui.span.TapStateClickableSpan;
import com.torberel.news360app.ui.span.TapStateLinkMovementMethod;
import com.torberel.news360app.ui.span.TextStyleSpan;
import com.torberel.news360app.ui.utils.RecyclerUtils;
import com.torberel.news360app.ui.view.CompressLayout;
import com.torberel.news360app.ui.view.DividerDecorator;
import com.torberel.news360app.ui.view.gif.GIFView;
import com.torberel.news360app.ui.view.textcore.Insertion;
import com.torberel.news360app.ui.view.textcore.Layout;
import com.torberel.news360app.ui.view.textcore.WrappingLayout;
import com.torberel.news360app.ui.view.textcore.WrappingTextView;
import com.torberel.news360app.utils.ExclusiveActionManager;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.article.ArticleImageViewHolder;
import com.torberel.news360app.view.article.ArticleTapToLoadViewHolder;
import com.torberel.news360app.view.article.TagsPanel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Implements the related adapter, media collection adapter, related-interest binder, layout,
 * wrapping text view and tag panel callbacks itself, so every child component reports to this one
 * object, which then either handles the event locally or routes it to the external listener.
 */
public class ArticleTextFragment extends BaseFragment implements ArticleRelatedAdapter.ArticleRelatedAdapterListener, MediaCollectionAdapter.MediaCollectionAdapterListener, RelatedInterestBinder.Listener, Layout.LayoutListener, WrappingTextView.WrappingTextViewListener, TagsPanel.TagPanelListener {

    /**
     * Contract the host must fulfil: opening galleries, tags, videos and related headlines, doing
     * the actual image and poster loading, and answering visibility and add-to-home questions.
     * Apart from plain web links in onLayoutHrefClick, the fragment starts no navigation of its
     * own.
     */
    public interface ArticleTextFragmentListener {
        void showImageGallery(NewsImage image);

        void showTag(Tag tag, N360Statistics.ThemePlace themePlace);

        void showMore();

        void loadImage(NewsImage image);

        void loadVideoPoster(VideoPoster videoPoster);

        void loadLogoImage(ImageView imageView, Image image, Drawable previousDrawable);

        void showVideo(Video video);

        /**
         * Receives this fragment as well as the headline so the host can tell which article page
         * the tap came from.
         */
        void showRelatedHeadline(ArticleTextFragment fragment, Headline headline, N360Statistics.ArticleViewData articleViewData);

        /**
         * Forwarded from the body text view's own invalidation callback through
         * onLayoutInvalidated, so the host can rebuild the layout and hand it back through
         * onLayoutReady.
         */
        void onLayoutInvalidated(ArticleTextFragment fragment);

        /**
         * Consulted by updateImpressions together with the fragment's resumed and hidden state;
         * only the host knows whether this page is the one on screen.
         */
        boolean isFragmentVisible(ArticleTextFragment fragment);

        void onPromoAddToHomeClick(String token);

        /**
         * Read each time add-to-home promo views are built or refreshed, to pick which of the two
         * promo images stays visible.
         */
        boolean isSourceAddedToHome();

        /**
         * Called only before the summary expands, never before it collapses.
         */
        void onSummaryWillExpand();

        void onThemeSubscribeClick(Theme theme);

        void onContinueReading();

        void onOpenWeb();

        void onTryAgain();
    }

    /**
     * Prefix that marks a promo action href as an add-to-home action; any text after the first ';'
     * in such an href is passed to the listener as a token.
     */
    private static final String ADD_TO_HOME_HREF = "AddToHome";

    /**
     * Image load callback that holds the fragment and the target view only weakly, so a pending
     * load does not keep a destroyed fragment or a detached view alive. When either has been
     * collected, the result is dropped.
     */
    public static class NewsImageWeakCallback implements NewsImage.OnLoadCallback {
        private WeakReference<ArticleTextFragment> fragmentRef;
        private WeakReference<View> viewRef;

        public NewsImageWeakCallback(ArticleTextFragment fragment, View view) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onNewsImageLoaded(NewsImage image) {
            ArticleTextFragment fragment = this.fragmentRef.get();
            View view = this.viewRef.get();

            // Both references must still be alive; the fragment then checks again that the view is
            // still bound to this image.
            if(fragment != null && view != null) {
                fragment.onNewsImageLoaded(image, view);
            }
        }
    }

    /**
     * Same weak-reference pattern as NewsImageWeakCallback, for video posters shown in an
     * ImageView.
     */
    public static class VideoPosterWeakCallback implements VideoPoster.OnLoadCallback {
        private WeakReference<ArticleTextFragment> fragmentRef;
        private WeakReference<ImageView> imageViewRef;

        public VideoPosterWeakCallback(ArticleTextFragment fragment, ImageView imageView) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.imageViewRef = new WeakReference<>(imageView);
        }

        @Override
        public void onVideoPosterLoaded(VideoPoster videoPoster) {
            ArticleTextFragment fragment = this.fragmentRef.get();
            ImageView imageView = this.imageViewRef.get();

            if(fragment != null && imageView != null) {
                fragment.onVideoPosterLoaded(videoPoster, imageView);
            }
        }
    }

    /**
     * Last headline passed to updateText. It is stored even when no view exists yet, so later
     * summary rebuilds and the open-web button text can still read it.
     */
    private Headline headline;
    private ArticleTextFragmentListener listener;

    /**
     * The continue-reading and open-web holders are built on the first request for their
     * insertion, reused by later requests, and set to null in onDestroyView.
     */
    private ContinueReaderViewHolder continueReaderViewHolder;
    private OpenWebViewHolder openWebViewHolder;
    /**
     * Owns an ad loader, so it must be destroyed and not only dropped; onDestroyView does both.
     */
    private BannerViewHolder bannerViewHolder;
    private ArticleRelatedAdapter relatedAdapter;
    private RelatedInterestAdapter relatedInterestAdapter;

    /**
     * Built in onViewCreated from the activity and dropped in onDestroyView; it supplies the
     * inflated views for promo, image and video insertions, so those insertion paths need a live
     * view.
     */
    private ArticleInsertionFactory insertionFactory;
    /**
     * Protected and replaceable through setTracker; onCreate creates the default one.
     */
    protected ImpressionsTracker tracker;
    private RelatedInterestBinder relatedInterestsBinder;
    /**
     * Kept in a field only so onDestroyView can unregister it.
     */
    private ViewTreeObserver.OnScrollChangedListener relatedScrollChangedListener;

    /**
     * Copies of every image found in body insertions, in layout order; an image's indexInList is
     * its position here, and showImageGallery reads by that index. Cleared and rebuilt on every
     * onLayoutReady.
     */
    private final List<NewsImage> galleryImages = new ArrayList<>();
    /**
     * Video counterpart of galleryImages, with the same indexing; play buttons read from it by
     * index.
     */
    private final List<Video> galleryVideos = new ArrayList<>();
    /**
     * Containers of add-to-home promos, kept so updateAddToHomePromoViews can flip their images
     * later; cleared on every onLayoutReady.
     */
    private final List<View> promoAddToHomeViews = new ArrayList<>();

    @Nullable
    public CompressLayout getTimeContainer() {
        return (CompressLayout) getChildView(R.id.bottom_container);
    }

    @Nullable
    public TextView getAuthorsTextView() {
        return (TextView) getChildView(R.id.article_authors);
    }

    @Nullable
    public View getSummaryView() {
        return getChildView(R.id.article_summary);
    }

    /**
     * Expanded means the summary's text view is shown. The summary container itself can be visible
     * while the text inside it is collapsed.
     */
    public boolean isSummaryExpanded() {
        return getSummaryTextView().getVisibility() != View.GONE;
    }

    @Nullable
    public TextView getSummaryTitleView() {
        return (TextView) getChildView(R.id.summary_title);
    }

    @Nullable
    public TextView getSummaryReadTimeView() {
        return (TextView) getChildView(R.id.summary_read_time);
    }

    @Nullable
    public WrappingTextView getSummaryTextView() {
        return (WrappingTextView) getChildView(R.id.summary_text);
    }

    @Nullable
    public View getSummaryTopDivider() {
        return getChildView(R.id.summary_top_divider);
    }

    @Nullable
    public View getSummaryBottomDivider() {
        return getChildView(R.id.summary_bottom_divider);
    }

    @Nullable
    public View getSummaryTopView() {
        return getChildView(R.id.summary_top);
    }

    @Nullable
    public ImageView getSummaryIconView() {
        return (ImageView) getChildView(R.id.summary_icon);
    }

    @Nullable
    public TextView getTimeView() {
        return (TextView) getChildView(R.id.time);
    }

    @Nullable
    public TextView getMoreView() {
        return (TextView) getChildView(R.id.more);
    }

    @Nullable
    public View getRelatedContainer() {
        return getChildView(R.id.article_related_container);
    }

    @Nullable
    public TextView getRelatedTextView() {
        return (TextView) getChildView(R.id.article_related_text);
    }

    @Nullable
    public RecyclerView getRelatedListView() {
        return (RecyclerView) getChildView(R.id.article_related_list);
    }

    @Nullable
    public View getRelatedInterestsContainer() {
        return getChildView(R.id.article_related_interests_container);
    }

    @Nullable
    public TextView getRelatedInterestsTextView() {
        return (TextView) getChildView(R.id.article_related_interests_text);
    }

    @Nullable
    public RecyclerView getRelatedInterestsListView() {
        return (RecyclerView) getChildView(R.id.article_related_interests_list);
    }

    @Nullable
    public TagsPanel getTagsPanel() {
        return (TagsPanel) getChildView(R.id.tags);
    }

    @Nullable
    public TextView getTitle() {
        return  (TextView) getChildView(androidx.media.R.id.title);
    }

    @Nullable
    public WrappingTextView getTextView() {
        return (WrappingTextView) getChildView(R.id.article_text_view);
    }

    @Nullable
    public ViewGroup getTextHeader() {
        return (ViewGroup) getChildView(R.id.article_text_header);
    }

    public Headline getHeadline() {
        return headline;
    }

    @Nullable
    public View getTopDivider() {
        return getChildView(R.id.article_top_divider);
    }

    public List<NewsImage> getGalleryImages() {
        return galleryImages;
    }

    public List<Video> getGalleryVideos() {
        return galleryVideos;
    }

    /**
     * Applies the fixed typefaces for the related titles, authors and summary header. The
     * headline-family typefaces go through updateHeadlineTypeface so they can be changed on their
     * own later. Every target view must already exist.
     */
    protected void initUI() {
        FontsManager fontsManager = getFontsManager();
        updateHeadlineTypeface();
        Typeface regularOblique = fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBoldItalic);
        getRelatedTextView().setTypeface(regularOblique);
        getRelatedInterestsTextView().setTypeface(regularOblique);

        getAuthorsTextView().setTypeface(fontsManager.getDefaultTypeface());

        getSummaryTitleView().setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.BoldItalic));
        getSummaryReadTimeView().setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBoldItalic));
    }

    public void updateHeadlineTypeface() {
        FontsManager fontsManager = getFontsManager();
        updateHeadlineTypeface(fontsManager.getHeadlineFontFamily());
    }

    /**
     * One headline font family drives the title in semi-bold and the time, more-sources and tag
     * texts in regular.
     */
    public void updateHeadlineTypeface(FontsManager.FontFamily headlineFontFamily) {
        FontsManager fontsManager = getFontsManager();
        getTitle().setTypeface(fontsManager.getTypeface(headlineFontFamily, FontsManager.FontStyle.SemiBold));

        Typeface regular = fontsManager.getTypeface(headlineFontFamily, FontsManager.FontStyle.Regular);
        getTimeView().setTypeface(regular);
        getMoreView().setTypeface(regular);

        getTagsPanel().setFontStyle(regular);
    }

    /**
     * Rebuilds the summary layout first, because its text size follows the user's font size
     * setting. The title, time, authors, more and tag sizes below always scale from
     * FontSize.Normal, so the user setting does not change them.
     */
    public void updateTextSize() {
        updateSummaryContent();

        getTitle().setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledFontSize(FontSize.Normal, R.dimen.article_title, R.dimen.article_font_delta));
        getTimeView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledFontSize(FontSize.Normal, R.dimen.headline_cell_time_textsize, R.dimen.article_font_delta));
        getAuthorsTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledFontSize(FontSize.Normal, R.dimen.headline_cell_time_textsize, R.dimen.article_font_delta));
        getMoreView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledFontSize(FontSize.Normal, R.dimen.headline_cell_time_textsize, R.dimen.article_font_delta));

        getTagsPanel().setExplicitTextSize(getScaledFontSize(FontSize.Normal, R.dimen.headline_cell_category_textsize, R.dimen.article_font_delta));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeTracker();
    }

    /**
     * Every impression reported by this tracker is placed as RELATED, because only the related
     * list's visible items are ever passed to it.
     */
    protected void initializeTracker() {
        tracker = new ImpressionsTracker();
        tracker.setListener(new ImpressionsTracker.Listener() {
            @Override
            public Context getContext() {
                return ArticleTextFragment.this.getContext();
            }

            @Override
            public N360Statistics.ArticlePlace getStatisticsPlace() {
                return N360Statistics.ArticlePlace.RELATED;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article_text, null);
    }

    /**
     * Order matters here: the insertion factory must exist before any layout asks for insertion
     * views, the summary and related lists are prepared before colors and fonts are applied, and
     * orientation-dependent sizes come last. At this point the summary text view has no measured
     * width yet, so the summary rebuild inside updateTextSize does nothing.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Activity context = getActivity();

        this.insertionFactory = new ArticleInsertionFactory(context);

        prepareTagsPanel();

        WrappingTextView textView = getTextView();
        // The text view reports insertion requests, visibility, invalidation and selection start
        // back to this fragment.
        textView.setListener(this);

        updateTextViewInsets(textView);
        prepareSummary();
        prepareRelatedInterests();
        initRelatedList();

        TextView time = getTimeView();
        // A transparent highlight stops a tap on the source or more-sources span from painting a
        // selection background; the movement method makes those spans clickable and tracks their
        // pressed state.
        time.setHighlightColor(Color.TRANSPARENT);
        time.setMovementMethod(TapStateLinkMovementMethod.getInstance());

        TextView more = getMoreView();
        more.setHighlightColor(Color.TRANSPARENT);
        more.setMovementMethod(TapStateLinkMovementMethod.getInstance());

        getTimeContainer().setCompressIndex(0);

        initUI();
        updateColorScheme();

        textView.setSelectionPopupTopOffset(getTranslucentPopupTopPadding());

        updateLayoutByOrientaton();
    }

    /**
     * The summary stays GONE until updateText decides whether to show it. Tapping the summary
     * header toggles expansion. The summary text view's listener rebuilds the summary layout when
     * it is invalidated, provides no insertion views, and clears any body selection when a summary
     * selection starts. onStartSelecting does the reverse, so only one of the two texts holds a
     * selection.
     */
    private void prepareSummary() {
        getSummaryView().setVisibility(View.GONE);
        getSummaryTopView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSummaryClicked();
            }
        });

        getSummaryTextView().setListener(new WrappingTextView.WrappingTextViewListener() {
            @Override
            public void onLayoutInvalidated() {
                updateSummaryContent();
            }

            @Override
            public View getViewForInsertion(Insertion insertion) {
                return null;
            }

            @Override
            public void onInsertionVisibilityChanged(Insertion insertion, View view, boolean visible) {

            }

            @Override
            public void onStartSelecting() {
                getTextView().removeSelection();
            }
        });
    }

    /**
     * The related-interests list is vertical. It gets a single divider decorator, and its binder
     * routes theme clicks and subscription questions back to this fragment.
     */
    private void prepareRelatedInterests() {
        Context context = getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        getRelatedInterestsListView().setLayoutManager(layoutManager);

        addRelatedInterestsDividerItemDecorator();
        relatedInterestsBinder = new RelatedInterestBinder();
        relatedInterestsBinder.setListener(this);
    }

    /**
     * The count check keeps at most one decorator, even when this runs again after a color scheme
     * change.
     */
    private void addRelatedInterestsDividerItemDecorator() {
        RecyclerView relatedInterestsListView = getRelatedInterestsListView();

        if (relatedInterestsListView.getItemDecorationCount() == 0) {
            relatedInterestsListView.addItemDecoration(new DividerDecorator(getDividerDrawable()));
        }
    }

    /**
     * Removes only the first decorator, which is the single one that
     * addRelatedInterestsDividerItemDecorator ever adds.
     */
    private void removeRelatedInterestsItemDecorators() {
        RecyclerView relatedInterestsListView = getRelatedInterestsListView();

        if (relatedInterestsListView.getItemDecorationCount() > 0) {
            relatedInterestsListView.removeItemDecorationAt(0);
        }
    }

    /**
     * A 1dp line in the scheme's divider color, inset 72dp from the left edge and running to the
     * right edge. The color is read at build time, so a scheme change needs a new drawable.
     */
    private Drawable getDividerDrawable() {
        int dividerColor = getColorScheme().getDividerColor();
        ShapeDrawable rect = new ShapeDrawable();
        rect.setIntrinsicHeight((int) UIUtils.convertDipToPixels(1));
        rect.getPaint().setColor(dividerColor);
        return new InsetDrawable(rect, (int) UIUtils.convertDipToPixels(72), 0, 0, 0);
    }

    private void prepareTagsPanel() {
        getTagsPanel().setListener(this);
    }

    @Override
    public void onDestroyView() {
        if (relatedScrollChangedListener != null) {
            // The list has already left the window here, so the listener goes from the window's
            // own observer.
            requireActivity().getWindow().getDecorView().getViewTreeObserver().removeOnScrollChangedListener(relatedScrollChangedListener);
            relatedScrollChangedListener = null;
        }

        super.onDestroyView();

        // These holders and adapters refer to views of the destroyed hierarchy; clearing them
        // makes the next view build fresh ones.
        continueReaderViewHolder = null;
        openWebViewHolder = null;
        relatedAdapter = null;
        relatedInterestAdapter = null;
        insertionFactory = null;

        // The banner holds a live ad view and listener, so it is destroyed explicitly before the
        // reference is dropped.
        if(bannerViewHolder != null) {
            bannerViewHolder.destroy();
            bannerViewHolder = null;
        }
    }

    /**
     * Hiding the page clears any text selection. Impressions are re-evaluated in both directions
     * because hidden state is part of the visibility check.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if(hidden) {
            removeTextSelection();
        }

        updateImpressions();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateImpressions();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateImpressions();
    }

    /**
     * Bottom of the body text in the parent's coordinates: the fragment root's top plus the text
     * view's bottom inside the root. For example, a root top of 120 and a text bottom of 2400 give
     * 2520. Returns 0 when there is no view.
     */
    public int getArticleTextBottom() {
        return getView() != null ? getView().getTop() + getTextView().getBottom() : 0;
    }

    public void removeTextSelection() {
        getTextView().removeSelection();
    }

    protected ArticleColorScheme getColorScheme() {
        return getApplicationColorScheme().getArticleColorScheme();
    }

    /**
     * Re-reads the current article scheme and applies it to every colored part, including link
     * spans, header spans, the continue-reading progress bar and the related-interests dividers.
     * Both adapters are notified so their rows rebind with the new colors.
     */
    protected void updateColorScheme() {
        ArticleColorScheme colorScheme = getColorScheme();

        updateTextViewColorScheme();

        getTitle().setTextColor(colorScheme.getTitleColor());

        getTimeView().setTextColor(colorScheme.getTimeColor());
        getMoreView().setTextColor(colorScheme.getTimeColor());
        getAuthorsTextView().setTextColor(colorScheme.getTimeColor());

        getRelatedTextView().setTextColor(colorScheme.getRelatedTitleTextColor());
        getRelatedInterestsTextView().setTextColor(colorScheme.getRelatedTitleTextColor());
        updateTryAgainColor();

        getTagsPanel().setExplicitTextColor(colorScheme.getSourceColor());

        updateSummaryColorScheme(colorScheme);

        updateHeaderLink(getTimeView());
        updateHeaderLink(getMoreView());

        updateTextLinks();
        updateContinueReaderColor();

        updateRelatedInterestsDecorator();

        if (relatedAdapter != null) {
            relatedAdapter.notifyDataSetChanged();
        }

        if(relatedInterestAdapter != null) {
            relatedInterestAdapter.notifyDataSetChanged();
        }
    }

    private void updateRelatedInterestsDecorator() {
        removeRelatedInterestsItemDecorators();
        addRelatedInterestsDividerItemDecorator();
    }

    /**
     * Only the first tap-state span in the text is recolored, and only when its current color
     * differs from the new list's default color, which avoids a needless invalidate. Plain,
     * non-spannable text is left alone.
     */
    private void updateHeaderLink(TextView textView) {
        CharSequence text = textView.getText();

        if(text instanceof Spannable) {
            Spannable spannable = (Spannable) text;
            TapStateClickableSpan[] stateSpans = spannable.getSpans(0, text.length(), TapStateClickableSpan.class);
            TapStateClickableSpan stateSpan = stateSpans.length > 0 ? stateSpans[0] : null;

            ColorStateList colorList = getSourceColorList();

            if(stateSpan != null && stateSpan.getCurrentColor() != colorList.getDefaultColor()) {
                stateSpan.update(colorList);
                textView.invalidate();
            }
        }
    }

    /**
     * Link spans inside the body are recolored in place rather than rebuilt; the view is
     * invalidated only when at least one link was found.
     */
    private void updateTextLinks() {
        WrappingTextView textView = getTextView();
        Spannable text = textView.getText();
        HrefSpan[] links = text.getSpans(0, text.length(), HrefSpan.class);

        for (HrefSpan link : links) {
            link.updateColor(getColorScheme().getLinkColor());
        }

        if(links.length > 0) {
            textView.invalidate();
        }
    }

    private void updateContinueReaderColor() {
        if(continueReaderViewHolder != null) {
            ViewColorUtils.updateProgressBarColor(continueReaderViewHolder.progress);
        }
    }

    /**
     * Body and summary share the highlight color from the main scheme; updateSelectionColor makes
     * any existing selection follow the new colors.
     */
    private void updateTextViewColorScheme() {
        WrappingTextView textView = getTextView();
        WrappingTextView summaryTextView = getSummaryTextView();

        updateTextViewColor(textView);
        updateTextViewColor(summaryTextView);

        int highlightColor = getMainColorScheme().getEditTextHighlightColor();
        textView.setHighlightColor(highlightColor);
        summaryTextView.setHighlightColor(highlightColor);

        textView.updateSelectionColor();
        summaryTextView.updateSelectionColor();
    }

    private void updateTryAgainColor() {
        if(continueReaderViewHolder != null) {
            ArticleColorScheme colorScheme = getColorScheme();
            continueReaderViewHolder.tryAgainTitle.setTextColor(colorScheme.getTitleColor());
        }
    }

    /**
     * Text color lives on the layout's paint, not on the view. Without a layout nothing happens,
     * and onLayoutReady calls this again once a layout exists.
     */
    private void updateTextViewColor(WrappingTextView textView) {
        Layout layout = textView.getLayout();

        if(layout != null)  {
            Paint paint = layout.getPaint();
            paint.setColor(getColorScheme().getTextColor());
            textView.invalidate();
        }
    }

    private void updateSummaryColorScheme(ArticleColorScheme colorScheme) {
        getSummaryView().setBackgroundColor(colorScheme.getSummaryBgColor());
        getSummaryReadTimeView().setTextColor(colorScheme.getSummarySubtitleColor());
    }

    @Override
    public void onLayoutInvalidated() {
        if(listener != null) {
            listener.onLayoutInvalidated(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLayoutByOrientaton();
    }

    /**
     * Recomputes everything that depends on orientation or dimension resources: button sizes,
     * related cell width and list margins, text insets, text sizes, common paddings and summary
     * margins. Runs at view creation and on each configuration change.
     */
    protected void updateLayoutByOrientaton() {
        updateButtonLayoutsIfNeeded();

        updateRelatedCellWidth();
        updateRelatedListLayout();

        WrappingTextView textView = getTextView();
        updateTextViewInsets(textView);

        updateTextSize();

        updateCommonInsets();

        updateSummaryPadding();
    }

    /**
     * The header, authors, related title and related list share the article text inset; the
     * related-interests list uses its own device-dependent padding.
     */
    private void updateCommonInsets() {
        int textInset = getTextInset(getContext());

        updateHorizontalPaddings(getTextHeader(), textInset);
        updateHorizontalPaddings(getAuthorsTextView(), textInset);

        updateHorizontalPaddings(getRelatedTextView(), textInset);
        updateHorizontalPaddings(getRelatedListView(), textInset);

        updateHorizontalPaddings(getRelatedInterestsTextView(), textInset);
        updateHorizontalPaddings(getRelatedInterestsListView(), getRelatedInterestsPadding());
    }

    /**
     * On smartphones the interests list runs edge to edge with no padding; on other devices it
     * lines up with the text inset.
     */
    private int getRelatedInterestsPadding() {
        return DeviceManager.getInstance(getContext()).isSmartphone() ? 0 : getTextInset(getContext());
    }

    /**
     * Does nothing until the related adapter exists; createRelatedAdapter calls this again once it
     * does.
     */
    private void updateRelatedCellWidth() {
        if(isRelatedAdapterSet()) {
            int cellWidth = getRelatedCellWidth();
            relatedAdapter.setCellWidth(cellWidth);
        }
    }

    /**
     * Gives the related list negative left and right margins equal to the item padding, making the
     * list wider than its parent by twice that padding, so item padding can reach past the text
     * column. getRelatedLandscapeCellWidth reads these margins.
     */
    private void updateRelatedListLayout() {
        RecyclerView recyclerView = getRelatedListView();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        params.leftMargin = -getResources().getDimensionPixelOffset(R.dimen.article_related_item_padding);
        params.rightMargin = params.leftMargin;
    }

    private void updateButtonLayoutsIfNeeded() {
        if(continueReaderViewHolder != null) {
            continueReaderViewHolder.updateLayout();
        }

        if(openWebViewHolder != null) {
            openWebViewHolder.updateLayout();
        }
    }

    /**
     * The same inset is applied on both sides of the body text.
     */
    private void updateTextViewInsets(WrappingTextView textView) {
        int textInset = getTextInset(getContext());
        textView.setInsets(textInset, textInset);
    }

    public int getLeftTextInset() {
        return getTextView().getLeftInset();
    }

    public int getRightTextInset() {
        return getTextView().getRightInset();
    }

    /**
     * Only extra-large screens fit related cells to the available width.
     */
    private boolean needFitRelatedCells() {
        return UIUtils.getScreenLayoutSizeParam(getContext()) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private boolean isRelatedAdapterSet() {
        return relatedAdapter != null;
    }

    private boolean isRelatedInterestsAdapterSet() {
        return relatedInterestAdapter != null;
    }

    /**
     * Extra-large screens in landscape fit three cells across the text width; every other case
     * uses the fixed cell-width dimension.
     */
    private int getRelatedCellWidth() {
        if(needFitRelatedCells() && UIUtils.isLandscape(getContext())) {
            return  getRelatedLandscapeCellWidth();
        } else {
            return getRelatedDefaultCellWidth();
        }
    }

    /**
     * Splits the text width, minus two gaps between cells and the list margins, into three cells.
     * The margins are negative, so subtracting them widens the cells. For example, a text width of
     * 1200, a cell margin of 16 and an item padding of 8 give (1200 - 32 - (-16)) / 3 = 394 after
     * integer division.
     */
    private int getRelatedLandscapeCellWidth() {
        RecyclerView recyclerView = getRelatedListView();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        int listLayoutMarginSum = params.leftMargin + params.rightMargin;
        int intercellSpacingSum = 2 * getRelatedCellMargin();
        return  (getTextWidth() - intercellSpacingSum - listLayoutMarginSum) / 3;
    }

    /**
     * Window width minus the inset on both sides; for example, 1280 - 2 * 40 = 1200.
     */
    private int getTextWidth() {
        int textInset = getTextInset(getContext());
        return UIUtils.getWindowWidth(getActivity().getApplicationContext()) - 2 * textInset;
    }

    public static int getTextInset(Context context) {
        return context.getResources().getDimensionPixelOffset(R.dimen.article_text_horizontal_inset);
    }

    /**
     * The continue button is needed when the headline is not full text and there is either no
     * source or the source allows showing the reader with the article.
     */
    public static boolean needShowContinueReading(Headline headline) {
        return !headline.isFullText() && (headline.getSource() == null || headline.getSource().isShowReaderWithArticle());
    }

    public static boolean needShowOpenWeb(Headline headline) {
        return !headline.isHideWebView();
    }

    private int getRelatedCellMargin() {
        return getResources().getDimensionPixelOffset(R.dimen.article_related_item_margin);
    }

    private int getRelatedDefaultCellWidth() {
        return getResources().getDimensionPixelOffset(R.dimen.article_related_item_width);
    }

    /**
     * Picks a view builder by insertion type. It returns null for other types and when the
     * activity is gone or finishing, so nothing is inflated for a closing screen.
     */
    @Override
    public View getViewForInsertion(Insertion insertion) {
        Activity context = getActivity();

        if (context != null && !context.isFinishing()) {
            if (insertion instanceof PromoInsertion) {
                return getPromoInsertionView((PromoInsertion) insertion);
            } else if (insertion instanceof ImageInsertion) {
                return getImageInsertionView((ImageInsertion) insertion);
            } else if (insertion instanceof SmallImagesInsertion) {
                return getSmallImagesInsertionView((SmallImagesInsertion) insertion);
            } else if(insertion instanceof VideoInsertion) {
                return getVideoInsertionView((VideoInsertion) insertion);
            } else if(insertion instanceof MediaCollectionInsertion) {
                return getMediaCollectionInsertionView((MediaCollectionInsertion) insertion);
            } else if(insertion instanceof ContinueInReaderInsertion) {
                return getContinueInReaderInsertionView((ContinueInReaderInsertion) insertion);
            } else if(insertion instanceof OpenWebInsertion) {
                return getOpenWebInsertionsView((OpenWebInsertion) insertion);
            } else if(insertion instanceof BannerInsertion) {
                return getBannerInsertionView((BannerInsertion) insertion);
            }
        }

        return null;
    }

    /**
     * Lazily builds one shared holder and returns the same root on every later request. The
     * insertion passed on later calls is ignored, so the top padding from the first insertion
     * stays fixed.
     */
    private View getContinueInReaderInsertionView(ContinueInReaderInsertion insertion) {
        if(continueReaderViewHolder == null) {
            createContinueInReaderInsertionView(insertion);
        }

        return continueReaderViewHolder.root;
    }

    /**
     * The caller reads the new holder through the field rather than through the returned view.
     */
    private View createContinueInReaderInsertionView(ContinueInReaderInsertion insertion) {
        Activity context = getActivity();
        View view = View.inflate(context, getContinueInReaderLayoutId(), null);
        continueReaderViewHolder = new ContinueReaderViewHolder(view);

        TextView continueView = continueReaderViewHolder.continueButton;
        continueView.setTypeface(FontsManager.getInstance(context).getDefaultTypeface());
        continueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContinueClick();
            }
        });

        // The insertion's top padding becomes the continue button's top margin, not padding on the
        // root.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)continueView.getLayoutParams();
        params.topMargin = insertion.getTopPadding();

        continueReaderViewHolder.tryAgainTitle.setTypeface(FontsManager.getInstance(context).getDefaultTypeface());
        // The try-again title color and the progress bar color are applied here because the color
        // scheme pass may have run before this holder existed.
        updateTryAgainColor();

        TextView tryAgainView = continueReaderViewHolder.tryAgainButton;
        tryAgainView.setTypeface(FontsManager.getInstance(context).getDefaultTypeface());
        tryAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTryAgainClick();
            }
        });

        updateContinueReaderColor();

        return view;
    }

    /**
     * Same single-holder reuse as the continue-reading insertion.
     */
    private View getOpenWebInsertionsView(OpenWebInsertion insertion) {
        if(openWebViewHolder == null) {
            createOpenWebInsertionView(insertion);
        }

        return openWebViewHolder.root;
    }

    private View createOpenWebInsertionView(OpenWebInsertion insertion) {
        Activity context = getActivity();
        View view = View.inflate(context, getOpenWebInsertionLayoutId(), null);
        openWebViewHolder = new OpenWebViewHolder(view);

        // Here the insertion's top padding goes on the root view.
        view.setPadding(0, insertion.getTopPadding(), 0, 0);

        TextView openWebButton = openWebViewHolder.webButton;
        openWebButton.setTypeface(FontsManager.getInstance(context).getDefaultTypeface());

        updateWebButtonText(openWebButton);

        openWebButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOpenWebClick();
            }
        });

        return view;
    }

    /**
     * Same single-holder reuse; building the holder also starts loading the ad.
     */
    private View getBannerInsertionView(BannerInsertion insertion) {
        if(bannerViewHolder == null) {
            createBannerInsertionView(insertion);
        }

        return bannerViewHolder.root;
    }

    private void createBannerInsertionView(BannerInsertion insertion) {
        Activity context = getActivity();
        View root = View.inflate(context, R.layout.view_article_banner_insertion, null);
        bannerViewHolder = new BannerViewHolder(root, insertion.getPosno());
    }

    /**
     * Uses the label with the domain when it fits, otherwise the plain label. Room is the button's
     * layout width minus its horizontal padding; for example, a width of 300 and paddings of 24
     * each leave 252, so a text measuring 270 falls back. A non-positive layout width such as
     * match_parent leaves negative room, so the plain label is then always used.
     */
    private void updateWebButtonText(TextView openWebButton) {
        String buttonText = getWebButtonTextWithDomain();
        float textWidth = openWebButton.getPaint().measureText(buttonText);
        ViewGroup.LayoutParams params = openWebButton.getLayoutParams();
        int textAreaWidth = params.width - (openWebButton.getPaddingLeft() + openWebButton.getPaddingRight());

        if(textAreaWidth < textWidth) {
            buttonText = getString(R.string.article_open_web_button);
        }

        openWebButton.setText(buttonText);
    }

    /**
     * The host comes from the headline's web view URL, so a headline must already be set when the
     * open-web view is built.
     */
    private String getWebButtonTextWithDomain() {
        String webViewUrl = headline.getWebViewUrl();
        String host = Uri.parse(webViewUrl).getHost();
        return getString(R.string.article_open_web_button_with_domain, host);
    }

    /**
     * The button counts as visible once its root is attached to a parent, meaning the text view
     * has placed the insertion.
     */
    protected boolean isOpenWebButtonVisible() {
        return openWebViewHolder != null && openWebViewHolder.root.getParent() != null;
    }

    /**
     * Loading state: only the spinner shows. The buttons become INVISIBLE rather than GONE, so the
     * insertion keeps its size.
     */
    public void showContinueReaderProgress() {
        if(continueReaderViewHolder != null) {
            continueReaderViewHolder.continueButton.setVisibility(View.INVISIBLE);
            continueReaderViewHolder.tryAgainTitle.setVisibility(View.INVISIBLE);
            continueReaderViewHolder.tryAgainButton.setVisibility(View.INVISIBLE);
            continueReaderViewHolder.progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Failure state: the try-again title and button replace the spinner, and the continue button
     * stays hidden.
     */
    public void showContinueReaderTryAgain() {
        if(continueReaderViewHolder != null) {
            continueReaderViewHolder.continueButton.setVisibility(View.INVISIBLE);
            continueReaderViewHolder.tryAgainTitle.setVisibility(View.VISIBLE);
            continueReaderViewHolder.tryAgainButton.setVisibility(View.VISIBLE);
            continueReaderViewHolder.progress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True only while a continue holder exists and its spinner is showing.
     */
    public boolean isWaitingFullTextLayout() {
        return continueReaderViewHolder != null && continueReaderViewHolder.progress.getVisibility() == View.VISIBLE;
    }

    /**
     * Pads the promo container to match the text header. The default and selected images share the
     * insertion's width and gravity. Add-to-home promos are remembered so their state can be
     * refreshed later; every other promo acts as a link.
     */
    private View getPromoInsertionView(PromoInsertion insertion) {
        ViewGroup textHeader = getTextHeader();

        FrameLayout result = (FrameLayout) insertionFactory.getPromoInsertionView();
        result.setPadding(textHeader.getPaddingLeft(), result.getPaddingTop(), textHeader.getPaddingRight(), result.getPaddingBottom());

        final ImageView defaultImageView = (ImageView) result.findViewById(R.id.default_image);
        ImageView selectedImageView = (ImageView) result.findViewById(R.id.selected_image);

        FrameLayout.LayoutParams defaultParams = (FrameLayout.LayoutParams) defaultImageView.getLayoutParams();
        defaultParams.width = insertion.getPromoImageWidth();
        defaultParams.gravity = insertion.getGravity();

        FrameLayout.LayoutParams selectedParams = (FrameLayout.LayoutParams) selectedImageView.getLayoutParams();
        selectedParams.width = insertion.getPromoImageWidth();
        selectedParams.gravity = insertion.getGravity();

        final String actionHref = insertion.getActionHref();

        // For example, an href of "AddToHome;xyz" matches the prefix, while a null href or any
        // other text takes the link branch.
        if(actionHref != null && actionHref.startsWith(ADD_TO_HOME_HREF)) {
            handleAddToHomePromoAction(insertion, defaultImageView, selectedImageView);
            promoAddToHomeViews.add(result);
        } else {
            handleWebPromoAction(insertion, defaultImageView, selectedImageView);
        }

        return result;
    }

    /**
     * The selected image is shown once the source has been added to home, the default image
     * otherwise. Only the default image is clickable, so a promo showing its selected image does
     * not react to taps.
     */
    private void handleAddToHomePromoAction(PromoInsertion insertion, ImageView defaultImageView, ImageView selectedImageView) {
        boolean isSourceAddToHome = listener != null && listener.isSourceAddedToHome();
        loadInsertionImage(insertion.getDefaultImage(), defaultImageView);

        if(insertion.getSelectedImage() != null) {
            loadInsertionImage(insertion.getSelectedImage(), selectedImageView);
        }

        defaultImageView.setVisibility(isSourceAddToHome ? View.INVISIBLE : View.VISIBLE);
        selectedImageView.setVisibility(isSourceAddToHome ? View.VISIBLE : View.INVISIBLE);

        String href = insertion.getActionHref();
        // The token is whatever follows the first ';': "AddToHome;xyz" gives "xyz", and
        // "AddToHome" alone gives null.
        final String token = href.split(";").length > 1 ? href.split(";")[1] : null;

        defaultImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onPromoAddToHomeClick(token);
                }
            }
        });
    }

    /**
     * The selected image stays hidden for good. When there is an href, a tap on the default image
     * goes through onLayoutHrefClick, so a tag link opens the tag and anything else opens an
     * external viewer.
     */
    private void handleWebPromoAction(PromoInsertion insertion, ImageView defaultImageView, ImageView selectedImageView) {
        selectedImageView.setVisibility(View.INVISIBLE);
        loadInsertionImage(insertion.getDefaultImage(), defaultImageView);

        final String actionHref = insertion.getActionHref();

        if(actionHref != null) {
            defaultImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLayoutHrefClick(actionHref);
                }
            });
        }
    }

    /**
     * Re-applies the default or selected image choice to every tracked promo after the host
     * changes the add-to-home state.
     */
    public void updateAddToHomePromoViews() {
        boolean isSourceAddToHome = listener != null && listener.isSourceAddedToHome();
        for (View promoView : promoAddToHomeViews) {
            ImageView defaultImageView = (ImageView) promoView.findViewById(R.id.default_image);
            ImageView selectedImageView = (ImageView) promoView.findViewById(R.id.selected_image);

            defaultImageView.setVisibility(isSourceAddToHome ? View.INVISIBLE : View.VISIBLE);
            selectedImageView.setVisibility(isSourceAddToHome ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Captures the image's indexInList, which extractMediaContent set before the layout was shown,
     * so a tap opens the gallery at the matching copy. When auto-loading is not allowed, a
     * tap-to-load overlay is added with its title shown.
     */
    private View getImageInsertionView(ImageInsertion insertion) {
        ArticleImageViewHolder viewHolderData = new ArticleImageViewHolder(getContext());

        FrameLayout result = viewHolderData.createWrapLayout(insertion);
        NewsImage image = insertion.getImage();
        final int index = image.getIndexInList();

        viewHolderData.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageGallery(index);
            }
        });

        if(shouldShowTapToLoadUI(image)) {
            showTapToLoadImageUI(image, viewHolderData.view, true);
        }

        return result;
    }

    /**
     * Loading starts on its own unless text-only mode is on. In text-only mode it still starts
     * when the command is forced to load from storage or when an unexpired cache file exists.
     */
    protected boolean canAutoStartLoading(AsyncServerCommand command) {
        return !isTextOnlyModeSet() || command.isForceLoadFromStorage() || isInCache(command);
    }

    protected boolean shouldShowTapToLoadUI(NewsImage image) {
        return !canAutoStartLoading(image);
    }

    /**
     * Looks up the command's unique hash with the cache rule that matches the command; any
     * unexpired file counts as cached.
     */
    private boolean isInCache(AsyncServerCommand command) {
        CacheRule cacheRule = CacheSettings.getCacheRule(command);
        String hash = command.getCacheUniqueHash(getContext());
        return Cache.getInstance(getContext()).getNotExpiredFile(hash, cacheRule) != null;
    }

    /**
     * showTitle is true for full image insertions and false for small images. A tap fades the
     * overlay text and starts the load.
     */
    protected void showTapToLoadImageUI(final NewsImage image, final ViewGroup imageContainer, boolean showTitle) {
        final ArticleTapToLoadViewHolder tapToLoadViewHolder = new ArticleTapToLoadViewHolder(imageContainer);
        tapToLoadViewHolder.createTapToLoadUI(showTitle, image.isError());
        tapToLoadViewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImageOnTap(image, tapToLoadViewHolder);
            }
        });
    }

    /**
     * The error type is reset first because loadInsertionImage neither registers a callback nor
     * requests a load for an image still marked as errored.
     */
    private void loadImageOnTap(NewsImage image, ArticleTapToLoadViewHolder tapToLoadViewHolder) {
        tapToLoadViewHolder.fadeOutLoadingText();
        image.setErrorType(AsyncServerCommand.ErrorType.NO_ERROR);
        loadInsertionImage(image, tapToLoadViewHolder.view);
    }

    /**
     * Centers the video view in a wrapper frame. The play button opens the gallery copy at the
     * video's indexInList rather than the insertion's own object.
     */
    private View getVideoInsertionView(VideoInsertion insertion) {
        Activity context = getActivity();
        FrameLayout result = new FrameLayout(context);

        View view = insertionFactory.getVideoInsertionView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        result.addView(view, params);

        prepareVideoInsertionView(view, insertion.getVideo());

        final int index = insertion.getVideo().getIndexInList();

        View playBtn = view.findViewById(R.id.play_video);
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVideo(getGalleryVideos().get(index));
            }
        });

        return result;
    }

    /**
     * The poster and its darkening layer take the video's width. The play button is a square 30%
     * of the video's height, drawn as a shape, so a height of 300 gives a 90-pixel button.
     */
    private void prepareVideoInsertionView(View view, Video video) {
        ImageView imageView = (ImageView) view.findViewById(R.id.video_image);
        imageView.getLayoutParams().width = video.getWidth();

        View background = view.findViewById(R.id.play_darkening);
        background.getLayoutParams().width = video.getWidth();

        View playBtn = view.findViewById(R.id.play_video);

        int playButtonSize = (int) (video.getHeight() * 0.3f);
        playBtn.getLayoutParams().width = playButtonSize;
        playBtn.getLayoutParams().height = playButtonSize;
        playBtn.setBackgroundDrawable(new ShapeDrawable(new PlayButton()));
    }

    /**
     * Lays small images side by side with the insertion's spacing. They get no click listener and
     * are not collected into the gallery.
     */
    private View getSmallImagesInsertionView(SmallImagesInsertion insertion) {
        Activity context = getActivity();

        LinearLayout result = new LinearLayout(context);
        result.setGravity(Gravity.CENTER);

        for(NewsImage image: insertion.getImages()) {
            ArticleImageViewHolder imageViewHolder = new ArticleImageViewHolder(getContext());

            LinearLayout.MarginLayoutParams params = new LinearLayout.MarginLayoutParams(image.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
            params.rightMargin = insertion.getHorizontalSpacing();
            // Tagged with the image's hash, the same lookup scheme used for media collection
            // items.
            imageViewHolder.view.setTag(Integer.valueOf(image.hashCode()));
            result.addView(imageViewHolder.view, params);

            if(shouldShowTapToLoadUI(image)) {
                showTapToLoadImageUI(image, imageViewHolder.view, false);
            }
        }

        return result;
    }

    /**
     * Scrollable collections become a horizontal list fed by an adapter; others become a fixed
     * centered row.
     */
    private View getMediaCollectionInsertionView(MediaCollectionInsertion insertion) {
        if(insertion.isScrollable()) {
            return getHorizontalListCollectionView(insertion);
        } else {
            return getLinearLayoutCollectionView(insertion);
        }
    }

    /**
     * Transparent dividers provide the spacing between items. Padding matches the text header, and
     * clipToPadding is off so items can scroll into the padding. The adapter starts empty;
     * visibility changes set its content.
     */
    private View getHorizontalListCollectionView(MediaCollectionInsertion insertion) {
        Context context = getActivity();
        HorizontalListView listView = new HorizontalListView(context);
        listView.setSelector(android.R.color.transparent);
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setDividerHeight(insertion.getHorizontalSpacing());
        ViewGroup textHeader = getTextHeader();
        listView.setPadding(textHeader.getPaddingLeft(), 0, textHeader.getPaddingRight(), 0);
        listView.setClipToPadding(false);
        listView.setFocusable(false);

        MediaCollectionAdapter adapter = new MediaCollectionAdapter(this, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new HorizontalAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(HorizontalAdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if(item instanceof NewsImage) {
                    int index = ((NewsImage)item).getIndexInList();
                    showImageGallery(index);
                } else if(item instanceof Video) {
                    showVideo((Video) item);
                }
            }
        });

        return listView;
    }

    /**
     * Builds a fixed row. Image views are tagged with the image's hash; for videos the tag goes on
     * the inner poster ImageView, so the lookup in onMediaCollectionInsertionVisibilityChanged
     * returns the view that a poster bitmap goes into.
     */
    private View getLinearLayoutCollectionView(MediaCollectionInsertion insertion) {
        Activity context = getActivity();

        LinearLayout result = new LinearLayout(context);
        result.setGravity(Gravity.CENTER);

        for(Object item: insertion.getContent()) {
            if(item instanceof NewsImage) {
                final NewsImage image = (NewsImage) item;

                View view = insertionFactory.getImageInsertionView();
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(image.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
                imageParams.rightMargin = insertion.getHorizontalSpacing();
                view.setTag(Integer.valueOf(image.hashCode()));
                result.addView(view, imageParams);

                final int index = image.getIndexInList();
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showImageGallery(index);
                    }
                });

            } else if(item instanceof Video) {
                final Video video = (Video) item;
                View view = insertionFactory.getVideoInsertionView();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.rightMargin = insertion.getHorizontalSpacing();

                prepareVideoInsertionView(view, video);

                ImageView imageView = (ImageView) view.findViewById(R.id.video_image);
                imageView.setTag(Integer.valueOf(video.hashCode()));
                result.addView(view, params);

                final int index = video.getIndexInList();
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showVideo(getGalleryVideos().get(index));
                    }
                });
            }
        }

        return result;
    }

    @Override
    public void showRelatedHeadline(Headline localHeadline, N360Statistics.ArticleViewData stats) {
        if(listener != null) {
            listener.showRelatedHeadline(this, localHeadline, stats);
        }
    }

    @Override
    public int getRelatedImagePlaceHolder() {
        return getColorScheme().getImageInsertionPlaceholder();
    }

    /**
     * Always clears first so a reused view does not keep a previous bitmap; then loads only valid
     * images that may auto-load.
     */
    @Override
    public void bindArticleRelatedAdapterImage(NewsImage image, ImageView imageView) {
        clearImageView(imageView);

        if(image != null && image.isValid() && canAutoStartLoading(image)) {
            loadInsertionImage(image, imageView);
        }
    }

    @Override
    public void loadLogoImage(ImageView logoImageView, Image image) {
        listener.loadLogoImage(logoImageView, image, null);
    }

    /**
     * The view's width is set to the image's width before binding, because collection items differ
     * in width.
     */
    @Override
    public void bindMediaCollectionAdapterImage(int position, NewsImage image, View view) {
        view.getLayoutParams().width = image.getWidth();

        clearImageView(view);
        onImageVisibilityChanged(image, view, true);
    }

    @Override
    public void bindMediaCollectionAdapterVideo(int position, Video video, View view) {
        prepareVideoInsertionView(view, video);

        ImageView imageView = (ImageView) view.findViewById(R.id.video_image);
        clearImageView(imageView);

        onVideoVisibilityChanged(video, imageView, true);
    }

    /**
     * Only image, media collection, video and banner insertions react to visibility; promos, small
     * images and the button insertions keep whatever they loaded.
     */
    @Override
    public void onInsertionVisibilityChanged(Insertion insertion, View view, boolean visible) {
        if(insertion instanceof ImageInsertion) {
            onImageInsertionVisibilityChanged((ImageInsertion) insertion, view, visible);
        } else if(insertion instanceof MediaCollectionInsertion) {
            onMediaCollectionInsertionVisibilityChanged((MediaCollectionInsertion) insertion, view, visible);
        } else if(insertion instanceof VideoInsertion) {
            onVideoInsertionVisibilityChanged((VideoInsertion) insertion, view, visible);
        } else if(insertion instanceof BannerInsertion) {
            onBannerInsertionVisibilityChanged((BannerInsertion) insertion, view, visible);
        }
    }

    /**
     * Starting a body selection clears the summary selection, the reverse of the summary listener.
     */
    @Override
    public void onStartSelecting() {
        getSummaryTextView().removeSelection();
    }

    /**
     * For a scrollable list, showing hands the items to the adapter and hiding sets null, so its
     * item views can release their images. For a fixed row, each item's view is found through its
     * hash tag and loaded or cleared one by one.
     */
    public void onMediaCollectionInsertionVisibilityChanged(MediaCollectionInsertion insertion, View view, boolean visible) {
        if(insertion.isScrollable()) {
            HorizontalListView listView = (HorizontalListView) view;
            MediaCollectionAdapter adapter = (MediaCollectionAdapter) listView.getAdapter();

            if(adapter != null) {
                adapter.setContent(visible ? insertion.getContent() : null);
            }
        } else {
            for(Object item : insertion.getContent()) {
                View itemView = view.findViewWithTag(item.hashCode());

                if(item instanceof NewsImage) {
                    onImageVisibilityChanged((NewsImage) item, itemView, visible);
                } else if(item instanceof Video) {
                    onVideoVisibilityChanged((Video) item, (ImageView) itemView, visible);
                }
            }
        }
    }

    public void onImageInsertionVisibilityChanged(ImageInsertion insertion, View view, boolean visible) {
        View childView = view.findViewById(R.id.image);
        onImageVisibilityChanged(insertion.getImage(), childView, visible);
    }

    public void onVideoInsertionVisibilityChanged(VideoInsertion insertion, View view, boolean visible) {
        ImageView imageView = (ImageView) view.findViewById(R.id.video_image);
        onVideoVisibilityChanged(insertion.getVideo(), imageView, visible);
    }

    /**
     * Only the first poster is used. It loads when it has a URL and auto-loading is allowed;
     * hiding clears the image view.
     */
    private void onVideoVisibilityChanged(Video video, ImageView imageView, boolean visible) {
        if(visible) {
            VideoPoster poster = video.getPoster(0);
            if (poster != null && poster.getUrl(getContext()) != null && canAutoStartLoading(poster)) {
                loadInsertionVideoPoster(poster, imageView);
            }
        } else {
            clearImageView(imageView);
        }
    }

    /**
     * Each time the view appears, the placeholder background is set again, so it shows until the
     * bitmap arrives.
     */
    private void onImageVisibilityChanged(NewsImage image, View view, boolean visible) {
        if(visible) {
            view.setBackgroundResource(getColorScheme().getImageInsertionPlaceholder());

            if(image != null  && image.isValid() && canAutoStartLoading(image)) {
                loadInsertionImage(image, view);
            }
        } else {
            clearImageView(view);
        }
    }

    /**
     * Showing the banner sets the placeholder background and resumes the ad; hiding pauses it. The
     * holder already exists here because the insertion's view was built through
     * getBannerInsertionView.
     */
    public void onBannerInsertionVisibilityChanged(BannerInsertion insertion, View view, boolean visible) {
        if(visible) {
            bannerViewHolder.parent.setBackgroundResource(getColorScheme().getImageInsertionPlaceholder());
            bannerViewHolder.adHolder.resume();
        } else {
            bannerViewHolder.adHolder.pause();
        }
    }

    protected boolean isTextOnlyModeSet() {
        return (SettingsManager.getInstance(getActivity()).getImageQuality() == com.torberel.news360app.settings.SettingsManager.ImageQuality.TEXT_ONLY);
    }

    /**
     * If a bitmap or GIF is already present, it is bound at once and any pending callback is
     * dropped. Otherwise the view is tagged with the image's hash and a weak callback is
     * registered, and a load is requested unless one is already running and unfinished. Images
     * marked as errored are neither watched nor requested.
     */
    private void loadInsertionImage(NewsImage image, View view) {

        if(image.getImage() != null || image.getGif() != null) {
            bindImage(image, view);

            image.setOnLoadCallback(null);
        } else if(listener != null) {
            view.setTag(R.id.tag_data_binding, Integer.valueOf(image.hashCode()));

            if (!image.isError()) {
                image.setOnLoadCallback(new NewsImageWeakCallback(this, view));

                // Requests a load when nothing is in flight or the previous load already finished;
                // skips only a load that is still running, whose registered callback will deliver
                // the result.
                if (!image.isLoading() || image.isLoaded()) {
                    image.setUseMixedSoftReferenceImage(true);
                    listener.loadImage(image);
                }
            }
        }
    }

    /**
     * Binds only if the view is still tagged for this image. A view that was cleared or reused for
     * another image carries a different tag or none, and the late result is ignored.
     */
    public void onNewsImageLoaded(NewsImage image, View view) {
        if(Integer.valueOf(image.hashCode()).equals(view.getTag(R.id.tag_data_binding))) {
            bindImage(image, view);
        }
    }

    /**
     * Same three cases as loadInsertionImage, for a video poster bitmap.
     */
    private void loadInsertionVideoPoster(VideoPoster poster, ImageView imageView) {
        Bitmap bitmap = poster.getImage();
        if(bitmap != null) {
            imageView.setImageBitmap(bitmap);
            poster.setOnLoadCallback(null);
        } else if(listener != null) {
            imageView.setTag(R.id.tag_data_binding, Integer.valueOf(poster.hashCode()));

            if (!poster.isError()) {
                poster.setOnLoadCallback(new VideoPosterWeakCallback(this, imageView));

                if (!poster.isLoading() || poster.isLoaded()) {
                    poster.setUseMixedSoftReferenceImage(true);
                    listener.loadVideoPoster(poster);
                }
            }
        }
    }

    public void onVideoPosterLoaded(VideoPoster videoPoster, ImageView imageView) {
        if(Integer.valueOf(videoPoster.hashCode()).equals(imageView.getTag(R.id.tag_data_binding))) {
            imageView.setImageBitmap(videoPoster.getImage());
        }
    }

    /**
     * A plain ImageView just gets the bitmap. A container holding an ArticleImageViewHolder uses
     * the holder's image and GIF views and updates any tap-to-load overlay. Any other container
     * uses its R.id.image child and shows no GIF.
     */
    private void bindImage(NewsImage image, View view) {
        if(view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(image.getImage());
        } else {
            ArticleImageViewHolder holder = getImageViewHolder(view);
            final ImageView imageView;
            GIFView gifView;

            if(holder != null) {
                imageView = holder.image;
                gifView = holder.gifView;
                updateTapToLoadUIOnImageLoaded(view, image.isError());
            } else {
                imageView = (ImageView) view.findViewById(R.id.image);
                gifView = null;
            }

            // When a GIF can be shown, the static image is hidden beneath it; the static image is
            // shown only when a bitmap exists.
            if(image.getGif() != null && gifView != null) {
                imageView.setVisibility(View.INVISIBLE);
            } else if(image.getImage() != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(image.getImage());
            }

            if(gifView != null) {
                setGifViewVisible(gifView, image.getGif());
            }
        }
    }

    /**
     * The overlay switches to its error state when the load failed and disappears otherwise.
     */
    private void updateTapToLoadUIOnImageLoaded(View view, boolean error) {
        ArticleTapToLoadViewHolder holder = getTapToLoadHolder(view);

        if(holder != null) {
            if (error) {
                holder.showTapToLoadError();
            } else {
                holder.hideLoadUI();
            }
        }
    }

    private void setGifViewVisible(GIFView gifView, Movie movie) {
        if(movie != null) {
            gifView.setVisibility(View.VISIBLE);
            gifView.setGifImage(movie);
        } else {
            gifView.setVisibility(View.INVISIBLE);
        }
    }

    private ArticleImageViewHolder getImageViewHolder(View view) {
        Object holder = view.getTag(R.id.view_holder);

        if(holder instanceof ArticleImageViewHolder) {
            return (ArticleImageViewHolder) holder;
        }

        return null;
    }

    @Nullable
    protected ArticleTapToLoadViewHolder getTapToLoadHolder(View view) {
        Object holder = view.getTag(R.id.tap_to_load_holder);

        if (holder instanceof ArticleTapToLoadViewHolder) {
            return (ArticleTapToLoadViewHolder) holder;
        }

        return null;
    }

    /**
     * Clears the bitmap in whichever form the view takes, including the holder's GIF. Removing the
     * binding tag makes any late load result for this view be ignored.
     */
    private void clearImageView(View view) {
        ArticleImageViewHolder holder = getImageViewHolder(view);

        if(view instanceof ImageView) {
            ((ImageView)view).setImageBitmap(null);
        } else if(holder != null) {
            holder.image.setImageBitmap(null);
            holder.gifView.setGifImage(null);
        } else {
            View valueView = view.findViewById(R.id.image);

            if(valueView instanceof ImageView) {
                ((ImageView)valueView).setImageBitmap(null);
            }
        }

        view.setTag(R.id.tag_data_binding, null);
    }

    @Override
    public void onTagClick(Tag tag) {
        showTag(tag, N360Statistics.ThemePlace.ThemePlaceArticle);
    }

    /**
     * Binds every header part from the headline, but only while a view exists; the headline is
     * stored either way.
     */
    public void updateText(Headline headline) {
        this.headline = headline;
        if(getView() != null && headline != null) {
            updateTitle(headline);
            updateArticleTimeAndSources(headline);
            updateArticleTopics(headline);
            updateAuthors(headline);
            updateSummary(headline);

            if(canShowRelatedInterests()) {
                updateRelatedInterests(headline);
            }
        }
    }

    private void updateTitle(Headline headline) {
        TextView title = getTitle();
        title.setTextColor(getColorScheme().getTitleColor());
        title.setText(headline.getTitle());
    }

    private String getRelativeDate(Headline headline) {
        return DateTools.createRelativeDateShort(headline.getPublishDate());
    }

    /**
     * With a named source, the time line reads the relative date plus the source template, with
     * the source name clickable, and the more text shows the other-source count. Without a source
     * name, only the date shows and the more text is empty.
     */
    private void updateArticleTimeAndSources(Headline headline) {
        String relativeDate = getRelativeDate(headline);
        final TextView time = getTimeView();
        TextView more = getMoreView();

        if(headline.getSource() != null && !StringUtil.isNullOrEmpty(headline.getSource().getName())) {
            int count = headline.getMoreSourcesCount();
            // A count of 0 gives empty text, so no more-sources link appears.
            String moreText = count == 0 ? "" : getResources().getString(R.string.grid_more_sources_template, count);
            SpannableString moreSpan = new SpannableString(moreText);

            SpannableStringBuilder ssb = new SpannableStringBuilder(relativeDate);
            String sourceName = headline.getSource().getName();

            ssb.append(" " + getResources().getString(R.string.from_source_short_template, sourceName));
            // The span covers the last characters, as many as the source name has, which assumes
            // the formatted source template ends with the name.
            ssb.setSpan(getClickableSpan(headline, time), ssb.length() - sourceName.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int startIndex = getMoreSpanStartIndex(moreText, count);
            if(startIndex >= 0) {
                moreSpan.setSpan(getMoreSourcesSpan(), startIndex, moreText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            time.setText(ssb);
            more.setText(moreSpan);
        } else {
            time.setText(relativeDate);
            more.setText("");
        }
    }

    /**
     * The span takes its pressed and normal colors from the source color list and draws without an
     * underline.
     */
    private ClickableSpan getClickableSpan(final Headline headline, TextView time) {
        return new TapStateClickableSpan(getSourceColorList()) {
            @Override
            public void onClick(View v) {
                onSourceClicked(headline);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
    }

    private void onSourceClicked(final Headline headline) {
        if(listener != null) {
            ExclusiveActionManager.handleExclusiveAction(new Runnable() {
                @Override
                public void run() {
                    // The headline's source is itself a tag, so tapping it opens the source
                    // through the same showTag path as other tags.
                    listener.showTag(headline.getSource(), N360Statistics.ThemePlace.ThemePlaceArticle);
                }
            });
        }
    }

    /**
     * The link starts at the last occurrence of the count's digits and runs to the end of the
     * text, so any words after the number are clickable too. For a count of 12, the span begins
     * where the last "12" appears; a missing number gives -1 and no span.
     */
    public int getMoreSpanStartIndex(String moreText, int count) {
        return moreText.lastIndexOf(String.valueOf(count));
    }

    private ClickableSpan getMoreSourcesSpan() {
        return new TapStateClickableSpan(getSourceColorList()) {
            @Override
            public void onClick(View widget) {
                if(listener != null) {
                    listener.showMore();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
    }

    protected ColorStateList getSourceColorList() {
        return getColorScheme().getSourceColor();
    }

    /**
     * Only Topic and Object tags appear in the panel, and the panel is hidden when there are none.
     */
    private void updateArticleTopics(Headline headline) {
        List<Tag> articleTags = getArticleTags(headline);
        TagsPanel tagPanel = getTagsPanel();
        tagPanel.setTags(articleTags);

        tagPanel.setVisibility(articleTags.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private List<Tag> getArticleTags(Headline headline) {
        List<Tag> articleTags = new ArrayList<>();

        if(headline != null) {
            for (Tag tag : headline.getElements()) {
                if (tag instanceof Topic || tag instanceof com.torberel.news360app.model.entity.profile.theme.Object) {
                    articleTags.add(tag);
                }
            }
        }

        return articleTags;
    }

    private void updateAuthors(Headline headline) {
        TextView authorsTextView = getAuthorsTextView();

        if(shouldShowAuthors(headline)) {
            authorsTextView.setVisibility(View.VISIBLE);
            authorsTextView.setText(getAuthorsText(headline));
        } else {
            authorsTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the whole authors line, then sets the names in semi-bold; the bold range is the last
     * characters of the result, which assumes the format ends with the names.
     */
    private Spannable getAuthorsText(Headline headline) {
        String authorsString = getAuthorsString(headline);
        Spannable result = new SpannableString(getString(R.string.article_authors_format, authorsString));

        Typeface typeface = FontsManager.getInstance(getContext()).getDefaultTypeface(FontsManager.FontStyle.SemiBold);
        result.setSpan(new CustomTypefaceSpan(typeface), result.length() - authorsString.length(), result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return result;
    }

    private boolean shouldShowAuthors(Headline headline) {
        return headline.getAuthors().size() > 0 || headline.getAttributions().size() > 0;
    }

    /**
     * Authors are comma-separated, then attributions follow after " / ". For example, authors A
     * and B with attribution C give "A, B / C"; attribution C alone gives "C".
     */
    private String getAuthorsString(Headline headline) {
        String authorsString = "";
        String attributionsString = "";

        for(Author author: headline.getAuthors()) {
            authorsString += (authorsString.length() > 0 ? ", " : "") + author.getName();
        }

        for(Attribution attribution: headline.getAttributions()) {
            attributionsString += (attributionsString.length() > 0 ? ", " : "") + attribution.getName();
        }

        if(attributionsString.length() > 0) {
            authorsString += (authorsString.length() > 0 ? " / " : "") + attributionsString;
        }

        return authorsString;
    }

    private void updateSummary(Headline headline) {
        boolean shouldShowSummary = shouldShowSummary(headline);

        updateSummaryLayout(shouldShowSummary);

        if(shouldShowSummary) {
            bindSummary(headline);
        }
    }

    /**
     * Shown only when the summary is at most half as long as the full text, the full text has at
     * least 200 characters, the edition check below is false, and the article is full text or
     * needs the continue button. For example, a 600-character summary of a 2000-character article
     * gives 0.3 and passes.
     */
    private boolean shouldShowSummary(Headline headline) {
        List<String> summary = headline.getSummary();
        boolean hasSummary = summary != null && summary.size() > 0;

        if(hasSummary) {
            String summaryText = getSummaryText(headline);
            int fullTextLength = headline.getFullTextLength();

            float summaryTextProportion = ((float) summaryText.length()) / fullTextLength;
            boolean isShortFullText = fullTextLength < 200;
            boolean isNeedUserAction = headline.isFullText() || needShowContinueReading(headline);

            return summaryTextProportion <= 0.5f && !isShortFullText && !isGermanEdition() && isNeedUserAction;
        }

        return false;
    }

    /**
     * True when the profile's edition has the id 6; without a profile or edition it is false.
     */
    private boolean isGermanEdition() {
        Profile profile = BusinessApp.getProfile(getActivity());
        Edition edition = profile != null ? profile.getEdition() : null;
        return edition != null && edition.getId() == 6L;
    }

    /**
     * Does nothing without a headline or a summary; text size changes and summary invalidation
     * reuse it.
     */
    protected void updateSummaryContent() {
        if(headline != null && headline.getSummary() != null) {
            String summaryText = getSummaryText(headline);
            updateSummaryContent(summaryText);
        }
    }

    /**
     * INVISIBLE keeps the summary's space but hides it until onLayoutReady shows the body; GONE
     * removes it entirely.
     */
    private void updateSummaryLayout(boolean shouldShowSummary) {
        int visibility = shouldShowSummary ?  View.INVISIBLE : View.GONE;
        getSummaryView().setVisibility(visibility);
    }

    protected boolean isSummaryAdded() {
        return getSummaryView().getVisibility() != View.GONE;
    }

    /**
     * On a normal-size layout with a summary, the top divider and summary run edge to edge with no
     * margin; otherwise both take the text inset.
     */
    private void updateSummaryPadding() {
        int padding = UIUtils.isNormalLayout(getContext()) && isSummaryAdded() ? 0 : getTextInset(getContext());
        updateHorizontalMargins(getTopDivider(), padding);
        updateHorizontalMargins(getSummaryView(), padding);
    }

    /**
     * The percent uses integer division and is shown as at least 1, and minutes are at least 1.
     * For example, a 45-character summary of 10000 characters gives 0, shown as 1%; 10000
     * characters give 667 seconds, which round to 11 minutes.
     */
    protected void bindSummary(Headline headline) {
        int fullTextLength = headline.getFullTextLength();
        String summaryText = getSummaryText(headline);

        // Reading time assumes 15 characters per second, rounded up, and is shown in whole
        // minutes. For example, 4500 characters give 300 seconds, which is 5 minutes. Whole hours
        // are counted as minutes too.
        int readSeconds = (int) Math.ceil(fullTextLength / 15f);
        long readMinutes = Math.round(readSeconds / 60f);

        int percent = (summaryText.length()  * 100) / fullTextLength;

        bindSummary(percent == 0 ? 1 : percent, Math.max(1, readMinutes), summaryText);
        updateSummaryPadding();
    }

    /**
     * Locale.US keeps the number formatting the same whatever the device locale.
     */
    private void bindSummary(int readPercent, long readMinutes, String summaryText) {
        String format = getString(R.string.article_summary_read_format);
        String summaryReadStr = String.format(Locale.US, format, readPercent, readMinutes);
        getSummaryReadTimeView().setText(summaryReadStr);

        updateSummaryContent(summaryText);
    }

    /**
     * Works from the measured width minus horizontal padding, for example 1080 - 48 - 48 = 984.
     * Before the first measure the width is 0 and nothing is built; a later invalidation or text
     * size change runs this again.
     */
    private void updateSummaryContent(String summaryText) {
        WrappingTextView textView = getSummaryTextView();

        int paddingLeft = textView.getPaddingLeft();
        int paddingRight = textView.getPaddingRight();
        int textBoxWidth = textView.getMeasuredWidth();

        if(textBoxWidth > 0) {
            int textWidth = textBoxWidth - paddingLeft - paddingRight;
            updateSummaryContent(summaryText, textWidth);
        }
    }

    @SuppressWarnings("SpellCheckingInspection")
    private void updateSummaryContent(String summaryText, int textBoxWidth) {
        Activity context = getActivity();
        FontSize fontSize = SettingsManager.getInstance(context).getFontSize();

        WrappingTextView textView = getSummaryTextView();
        Layout.LayoutParams params = new Layout.LayoutParams(textBoxWidth);

        WrappingLayout layout = new WrappingLayout(createSummaryPaint(fontSize), params);
        layout.append(new SpannableString(summaryText));

        FontsManager.FontFamily summaryFontFamily = getFontsManager().getArticleTextFontFamily();
        Typeface typeface = getFontsManager().getTypeface(summaryFontFamily, FontsManager.FontStyle.Regular);
        layout.getPaint().setTypeface(typeface);

        textView.setLayout(layout);
    }

    /**
     * An anti-aliased paint at the display density, in the summary text color, sized from the
     * user's font size setting.
     */
    private TextPaint createSummaryPaint(FontSize fontSize) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.density = getResources().getDisplayMetrics().density;
        paint.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface());
        paint.setColor(getColorScheme().getSummaryTextColor());
        paint.setTextSize(getScaledFontSize(fontSize, R.dimen.article_summary_text_size, R.dimen.article_font_delta));

        return paint;
    }

    /**
     * Summary paragraphs are joined with a blank line between them.
     */
    private String getSummaryText(Headline headline) {
        return TextUtils.join("\n\n", headline.getSummary());
    }

    private void onSummaryClicked() {
        toggleSummary();
    }

    /**
     * The listener hears only about expansion. Then the state flips.
     */
    private void toggleSummary() {
        boolean isExpanded = isSummaryExpanded();

        if(!isExpanded) {
            listener.onSummaryWillExpand();
        }

        setSummaryExpanded(!isExpanded);
    }

    /**
     * Expanding first moves the text up by 10dp, then starts a delayed transition before the
     * visibility change so the transition captures the old bounds. The arrow icon flips by
     * rotating 180 degrees around its X axis, and the slide animator runs alongside the
     * transition.
     */
    private void setSummaryExpanded(final boolean expand) {
        ImageView iconView = getSummaryIconView();
        final View summaryView = getSummaryTextView();

        if (expand) {
            summaryView.setTranslationY(-getSummaryTextOffset());
        }

        TransitionSet set = getSummaryTransition(expand);
        TransitionManager.beginDelayedTransition((ViewGroup) getView(), set);

        summaryView.setVisibility(expand ? View.VISIBLE : View.GONE);
        iconView.setRotationX(expand ? 180f : 0f);

        AnimatorSet animatorSet = getSummaryAnimator(expand, summaryView);
        animatorSet.start();
    }

    /**
     * Expanding slides the text from its raised position down to 0; collapsing slides it up by
     * 10dp while it fades out. The duration matches the transition.
     */
    private AnimatorSet getSummaryAnimator(boolean expand, View summaryView) {
        float translationY = 0f;
        Animator translationAnim = ObjectAnimator.ofFloat(summaryView, "translationY", expand ? translationY : -getSummaryTextOffset());

        AnimatorSet set = new AnimatorSet();
        set.play(translationAnim);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setDuration(getSummaryDuration());
        return set;
    }

    /**
     * ChangeBounds animates the surrounding layout shift, and Fade brings the summary text in or
     * out, over the same 250 ms.
     */
    private TransitionSet getSummaryTransition(boolean expand) {
        int direction = expand ? Fade.IN : Fade.OUT;

        TransitionSet set = new TransitionSet();
        set.addTransition(new ChangeBounds());
        set.addTransition(new Fade(direction));
        set.setDuration(getSummaryDuration());
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        return set;
    }

    private int getSummaryTextOffset() {
        return (int) UIUtils.convertDipToPixels(10);
    }

    /**
     * FontSize scales a base dimension using a delta dimension; both are read as pixel sizes.
     */
    protected int getScaledFontSize(FontSize fontSize, int scalableResId, int deltaResId) {
        return fontSize.getScaledFontSize(getResources().getDimensionPixelSize(scalableResId), getResources().getDimensionPixelSize(deltaResId));
    }

    /**
     * Resets the promo and gallery lists and rebuilds the gallery before installing the layout, so
     * the insertion views created next see correct indexes. It then applies text color, reveals
     * any related containers waiting for the body, turns a pending INVISIBLE summary VISIBLE,
     * hides the top divider when a summary shows, and sets the bottom margin.
     */
    public void onLayoutReady(Layout layout, boolean animated) {
        promoAddToHomeViews.clear();
        galleryImages.clear();
        galleryVideos.clear();

        extractMediaContent(layout.getInsertions());

        layout.setListener(this);

        WrappingTextView textView = getTextView();
        if(animated) {
            textView.updateLayoutAnimated(layout);
        } else {
            textView.setLayout(layout);
        }

        updateTextViewColor(textView);

        if(isRelatedAdapterSet()) {
            getRelatedContainer().setVisibility(View.VISIBLE);
        }

        if(isRelatedInterestsAdapterSet()) {
            getRelatedInterestsContainer().setVisibility(View.VISIBLE);
        }

        View summaryView = getSummaryView();

        if(summaryView.getVisibility() == View.INVISIBLE) {
            summaryView.setVisibility(View.VISIBLE);
        }

        boolean hasSummary = summaryView.getVisibility() == View.VISIBLE;
        View topDivider = getTopDivider();
        topDivider.setVisibility(hasSummary ? View.INVISIBLE : View.VISIBLE);

        updateTextMargin();
    }

    /**
     * The bottom margin starts at 50dp and is reduced by the button padding when the last
     * insertion, in the collection's iteration order, is an open-web or continue-reading button,
     * since that button already carries its own padding.
     */
    protected void updateTextMargin() {
        int bottomMargin = (int) UIUtils.convertDipToPixels(50);

        WrappingTextView textView = getTextView();
        Collection<Insertion> insertions = textView.getLayout().getInsertions();
        if(insertions != null && insertions.size() > 0) {
            Insertion lastInsertion = new ArrayList<Insertion>(insertions).get(insertions.size() - 1);

            if(lastInsertion instanceof OpenWebInsertion || lastInsertion instanceof ContinueInReaderInsertion) {
                bottomMargin -= getResources().getDimensionPixelOffset(R.dimen.article_button_padding);
            }
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getTextView().getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
    }

    /**
     * Links that parse as a tag open inside the app; anything else goes to an ACTION_VIEW intent
     * in a new task, and a missing handler is ignored silently.
     */
    @Override
    public void onLayoutHrefClick(String href) {
        V3ParseHelper v3ParseHelper = new V3ParseHelper();
        Tag tag = v3ParseHelper.tagFromLink(href);

        if(tag != null) {
            showTag(tag, N360Statistics.ThemePlace.ThemePlaceArticle);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(href));

            try {
                getActivity().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * Every preformatted span uses one scheme color, whatever the span's own style.
     */
    @Override
    public int getLayoutSpanTextColor(TextStyleSpan span) {
        return getColorScheme().getPreformattedTextColor();
    }

    void showTag(Tag tag, N360Statistics.ThemePlace themePlace) {
        if (listener != null) {
            listener.showTag(tag, themePlace);
        }
    }

    /**
     * Reads galleryImages by index, so the index must come from the current layout's extraction.
     */
    void showImageGallery(int indexInList) {
        if (listener != null) {
            NewsImage image = galleryImages.get(indexInList);
            listener.showImageGallery(image);
        }
    }

    void showVideo(Video video) {
        if(listener != null) {
            listener.showVideo(video);
        }
    }

    /**
     * Ignores calls without a view or with an empty list. The container becomes visible here only
     * when the body layout is already present; otherwise onLayoutReady shows it.
     */
    public void showRelated(List<Article> related) {
        if (getView() != null && related != null && related.size() > 0) {
            createRelatedAdapter(related);

            if(getTextView().getLayout() != null) {
                getRelatedContainer().setVisibility(View.VISIBLE);
            }

            getRelatedListView().setAdapter(relatedAdapter);
            updateImpressions();
        }
    }

    /**
     * Cell width is set right after creation, because updateLayoutByOrientaton may have run while
     * no adapter existed.
     */
    private void createRelatedAdapter(List<Article> related) {
        relatedAdapter = new ArticleRelatedAdapter(getActivity(), related);
        relatedAdapter.setListener(this);
        relatedAdapter.setDividerSize(getRelatedCellMargin());
        updateRelatedCellWidth();
    }

    /**
     * A horizontal list whose scrolling updates impressions. The view tree scroll listener also
     * catches scrolling of the surrounding page, which moves the list on or off screen without
     * scrolling the list itself.
     */
    private void initRelatedList() {
        Context context = getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        RecyclerView recyclerView = getRelatedListView();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setClipToPadding(false);
        recyclerView.setFocusable(false);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateImpressions();
            }
        });

        relatedScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                updateImpressions();
            }
        };
        recyclerView.getViewTreeObserver().addOnScrollChangedListener(relatedScrollChangedListener);

        initRelatedListItemListener(recyclerView);
    }

    /**
     * Remembers where a touch started; when a later move is more horizontal than vertical, it asks
     * the parent not to intercept, so an enclosing vertical scroller does not take the swipe. It
     * always returns false, so the list still handles the gesture itself.
     */
    private void initRelatedListItemListener(RecyclerView recyclerView) {
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            private int mInitialTouchX;
            private int mInitialTouchY;
            //noinspection FieldCanBeLocal
            private int mScrollPointerId = -1;

            @Override
            @SuppressWarnings("SimplifiableIfStatement")
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                int action = e.getAction();

                switch (action) {
                    case MotionEvent.ACTION_MOVE: {
                        int index = e.findPointerIndex(mScrollPointerId);

                        // Adding 0.5 before truncating rounds positive coordinates to the nearest
                        // pixel.
                        int x = (int) (e.getX(index) + 0.5f);
                        int y = (int) (e.getY(index) + 0.5f);

                        int dx = x - mInitialTouchX;
                        int dy = y - mInitialTouchY;

                        // For example, a move of dx = 30, dy = 10 counts as horizontal, while dx =
                        // 10, dy = 30 leaves the parent free to intercept.
                        boolean scrollHorizontal = Math.abs(dx) > Math.abs(dy);
                        if(scrollHorizontal) {
                            recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                        }

                    } break;

                    case MotionEvent.ACTION_DOWN: {

                        mScrollPointerId = e.getPointerId(0);

                        mInitialTouchX = (int) (e.getX() + 0.5f);
                        mInitialTouchY = (int) (e.getY() + 0.5f);

                    } break;
                }

                return false;
            }
        });
    }

    /**
     * Skipped without a view or without any headline elements. As with the related list, the
     * container becomes visible only when the body layout exists.
     */
    private void updateRelatedInterests(Headline headline) {
        List<Tag> tags = headline.getElements();

        if(getView() != null && tags.size() > 0) {
            List<Theme> themes = getRelatedInterestThemes(headline);
            createRelatedInterestAdapter(themes);

            if(getTextView().getLayout() != null) {
                getRelatedInterestsContainer().setVisibility(View.VISIBLE);
            }

            getRelatedInterestsListView().setAdapter(relatedInterestAdapter);
        }
    }

    /**
     * Moves the headline's source to the front and keeps at most five entries, capped by the
     * original element count. For example, elements A, B, S, C, D, E with source S give S, A, B,
     * C, D.
     */
    private List<Theme> getRelatedInterestThemes(Headline headline) {
        List<Tag> tags = headline.getElements();

        List<Tag> tagList = new ArrayList<>(tags);
        Source topSource = headline.getSource();
        tagList.remove(topSource);
        tagList.add(0, topSource);

        List<Tag> popularTags = tagList.subList(0, Math.min(tags.size(), 5));
        return (List<Theme>) (List<?>) popularTags;
    }

    private void createRelatedInterestAdapter(List<Theme> themes) {
        relatedInterestAdapter = new RelatedInterestAdapter(relatedInterestsBinder);
        relatedInterestAdapter.setThemes(themes);
    }

    @Override
    public void onThemeClick(Theme theme) {
        showTag((Tag) theme, N360Statistics.ThemePlace.ThemePlaceArticleRelated);
    }

    @Override
    public void onThemeSubscribeClick(Theme theme) {
        listener.onThemeSubscribeClick(theme);
    }

    /**
     * A theme counts as subscribed when the current profile contains it; with no profile it never
     * does.
     */
    @Override
    public boolean isThemeSubscribed(Theme theme) {
        Profile profile = BusinessApp.getProfile(getActivity());
        return profile != null && profile.contains(theme);
    }

    @Override
    public void loadImage(ImageView view, Image image, Drawable placeholder) {
        listener.loadLogoImage(view, image, placeholder);
    }

    private void onContinueClick() {
        if(listener != null) {
            listener.onContinueReading();
        }
    }

    private void onOpenWebClick() {
        if(listener != null) {
            listener.onOpenWeb();
        }
    }

    private void onTryAgainClick() {
        if(listener != null) {
            listener.onTryAgain();
        }
    }

    public void onPageViewUpdated() {
        updateImpressions();
    }

    public void setListener(ArticleTextFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Walks insertions in layout order and numbers images and videos separately, including those
     * inside media collections; small images are skipped.
     */
    private void extractMediaContent(Collection<Insertion> insertions) {
        for(Insertion insertion : insertions) {
            if(insertion instanceof ImageInsertion) {
                handleNewsImage(((ImageInsertion) insertion).getImage());
            } else if(insertion instanceof SmallImagesInsertion) {
                // Small images are not added to the gallery.
            } else if(insertion instanceof VideoInsertion) {
                handleVideo(((VideoInsertion) insertion).getVideo());
            } else if(insertion instanceof MediaCollectionInsertion) {
                for(Object item : ((MediaCollectionInsertion) insertion).getContent()) {
                    if(item instanceof NewsImage) {
                        handleNewsImage((NewsImage) item);
                    } else if(item instanceof Video) {
                        handleVideo((Video) item);
                    }
                }
            }
        }
    }

    /**
     * The index is the list size before adding, so the first image gets 0 and the next gets 1. The
     * index is written on the original before it is copied with ParcelUtils, and the original is
     * what the insertion views read.
     */
    private void handleNewsImage(NewsImage image) {
        image.setIndexInList(galleryImages.size());
        galleryImages.add(ParcelUtils.copy(image));
    }

    /**
     * Same numbering as images, in the separate video list, using the video's own copy.
     */
    private void handleVideo(Video video) {
        video.setIndexInList(galleryVideos.size());
        galleryVideos.add(video.copy());
    }

    protected void updateHorizontalPaddings(View view, int paddings) {
        view.setPadding(paddings, view.getPaddingTop(), paddings, view.getPaddingBottom());
    }

    /**
     * Requests a new layout, since margin changes do not take effect on their own.
     */
    private void updateHorizontalMargins(View view, int margins) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = margins;
        params.rightMargin = margins;
        view.requestLayout();
    }

    /**
     * The related list counts as visible only when more than half of it is on screen.
     */
    private boolean isRelatedVisible() {
        return UIUtils.getGlobalVisiblePart(getRelatedListView()) > 0.5;
    }

    private void endImpressions() {
        tracker.end();
    }

    /**
     * Impressions continue only while the fragment is resumed, not hidden, reported visible by the
     * host, and the related list is mostly on screen; otherwise the current tracking ends.
     */
    private void updateImpressions() {
        boolean isFragmentVisible = isResumed() && !isHidden() && listener.isFragmentVisible(this);
        if (isFragmentVisible && isRelatedVisible()) {
            updateCurrentImpressions();
        } else {
            endImpressions();
        }
    }

    /**
     * Collects the headlines and stats of on-screen related rows; holders of any other type are
     * ignored.
     */
    private void updateCurrentImpressions() {
        List<RecyclerView.ViewHolder> holders = RecyclerUtils.getVisibleHolders(getRelatedListView());
        List<Headline> headlines = new ArrayList<>();
        List<N360Statistics.ArticleViewData> stats = new ArrayList<>();

        for (RecyclerView.ViewHolder holder : holders) {
            if (holder instanceof ArticleRelatedAdapter.HeadlineHolder) {
                ArticleRelatedAdapter.HeadlineHolder headlineHolder = (ArticleRelatedAdapter.HeadlineHolder) holder;
                Headline localHeadline = relatedAdapter.getHolderHeadline(headlineHolder);
                headlines.add(localHeadline);
                stats.add(headlineHolder.getStats());
            }
        }

        tracker.update(headlines, stats);
    }

    public void setTracker(ImpressionsTracker tracker) {
        this.tracker = tracker;
    }

    private int getSummaryDuration() {
        return 250;
    }

    private int getContinueInReaderLayoutId() {
        return R.layout.view_article_continue_in_reader_insertion;
    }

    private int getOpenWebInsertionLayoutId() {
        return R.layout.view_article_open_web_insertion;
    }

    /**
     * Hook that updateText consults; a subclass returning false skips the related-interests list.
     */
    protected boolean canShowRelatedInterests() {
        return true;
    }

    private static class OpenWebViewHolder {
        public View root;
        public TextView webButton;

        public OpenWebViewHolder(View root) {
            this.root = root;
            webButton = (TextView) root.findViewById(R.id.article_open_web);
        }

        /**
         * Resizes the web button from dimension resources so it follows orientation-specific
         * values.
         */
        private void updateLayout() {
            Resources resources = root.getResources();
            ViewGroup.LayoutParams params = webButton.getLayoutParams();
            params.width = resources.getDimensionPixelOffset(R.dimen.article_button_width);
            params.height = resources.getDimensionPixelOffset(R.dimen.article_button_height);

            webButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.article_button_text_size));
        }
    }

    private static class ContinueReaderViewHolder {
        public View root;
        public TextView tryAgainTitle;
        public TextView tryAgainButton;
        public TextView continueButton;
        public ProgressBar progress;

        public ContinueReaderViewHolder(View root) {
            this.root = root;
            tryAgainTitle = (TextView) root.findViewById(R.id.article_continue_in_reader_header);
            tryAgainButton = (TextView) root.findViewById(R.id.article_continue_in_reader_try_again);
            continueButton = (TextView) root.findViewById(R.id.article_continue_in_reader);
            progress = (ProgressBar) root.findViewById(R.id.article_continue_in_reader_progress);
        }

        /**
         * Resizes both buttons from the same dimension resources as the open-web button; the title
         * and spinner keep their layout sizes.
         */
        public void updateLayout() {
            updateTextViewLayout(tryAgainButton);
            updateTextViewLayout(continueButton);
        }

        private void updateTextViewLayout(TextView textView) {
            Resources resources = root.getResources();
            ViewGroup.LayoutParams params = textView.getLayoutParams();
            params.width = resources.getDimensionPixelOffset(R.dimen.article_button_width);
            params.height = resources.getDimensionPixelOffset(R.dimen.article_button_height);

            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.article_button_text_size));
        }
    }

    private static class BannerViewHolder implements SingleAdvertisementHolder.SingleAdvertisementHolderListener {
        public View root;
        public ViewGroup parent;
        public SingleAdvertisementHolder adHolder;

        /**
         * Requests a medium-rectangle ad for the insertion's position as soon as the holder is
         * built; the ad view is added to the parent only when loading succeeds.
         */
        public BannerViewHolder(View root, String posno) {
            this.root = root;
            this.parent = (ViewGroup) root.findViewById(R.id.banner_parent);
            this.adHolder = new SingleAdvertisementHolder(posno, AdSize.MEDIUM_RECTANGLE);
            this.adHolder.setListener(this);
            this.adHolder.loadIfNeeded(root.getContext());
        }

        /**
         * Detaches this holder as listener before destroying, so a late success cannot add a view
         * to a destroyed layout.
         */
        public void destroy() {
            adHolder.setListener(null);
            adHolder.destroy();
        }

        @Override
        public void onBannerLoadSuccess(SingleAdvertisementHolder holder, PublisherAdView adView) {
            parent.addView(adView);
        }
    }
}
