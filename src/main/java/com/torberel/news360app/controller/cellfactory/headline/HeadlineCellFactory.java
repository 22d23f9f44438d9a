/*
 * Builds and rebinds the views of a headline feed: headline cells, loading placeholders, error
 * screens, advertisement slots, a location cell and many kinds of promotional cards, each in a
 * list or a grid variant. Every getter first asks the inherited cell cache for a view of the same
 * layout and inflates a new one only when that returns null. A new view gets its holder under
 * R.id.cell_holder, and most getters also store the cell kind under R.id.headline_grid_cell_type;
 * the shouldReload* methods read those tags, plus the bound data, to decide whether an existing
 * view can be rebound in place. Clicks and data requests leave through one
 * HeadlineCellFactoryListener, and those calls are skipped while it is null. Colors, fonts and
 * settings are read from shared singletons at bind time, so list mode must be set before cells are
 * built.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.actionpanel.ActionPanelPresenter;
import com.torberel.news360app.controller.actionpanel.HeadlineActionBinder;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.cellfactory.CellFactory;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoAddTopicsViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoCreateAccountViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoGridAddTopicsViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoGridCreateAccountViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoGridIntroViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoGridInvitationViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoGridInvitedViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoGridInviteeViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoGridSavedViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoGridSoccerMatchViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoGridSoccerWidgetViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoGridSubscriptionExpiringViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoGridTutorialViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoGridWelcomeViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoIntroViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoInvitationViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoInvitedViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoInviteeViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoListAddTopicsViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoListCreateAccountViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoListIntroViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoListInvitationViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoListInvitedViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoListInviteeViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoListSavedViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoListSoccerMatchViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoListSoccerWidgetViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoListSubscriptionExpiringViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoListWelcomeViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoPaginationViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoPremiumIntroductionViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoSavedViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoSoccerHintViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoSoccerIntroViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoSoccerMatchViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoSoccerScheduleViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoSoccerWidgetViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoSubscriptionExpiringViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoWelcomeViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.SoccerMatchCellViewHolder;
import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactory;
import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactoryListenerAdapter;
import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.controller.colorscheme.headline.HeadlineColorScheme;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.headline.gridstrategy.HeadlinesGridStrategy;
import com.torberel.news360app.controller.headline.gridstrategy.SavedGridStrategy;
import com.torberel.news360app.controller.helper.ProfileHelper;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.AddTopicsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.BaseSoccerWidgetCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SavedCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerMatchCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerScheduleCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerWidgetCard;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.model.loader.ImageBinder;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.DateTools;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.Size;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.EmptyErrorView;
import com.torberel.news360app.view.error.ErrorView;
import com.torberel.news360app.view.error.ServerErrorView;
import com.torberel.news360app.view.error.UnauthorizedSavedEmptyErrorView;
import com.torberel.news360app.view.pageindicator.PageIndicatorView;
import com.torberel.news360app.view.shimmer.ShimmerView;
import com.torberel.news360app.view.viewpager.SizeTrackingViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Also acts as the image binder's listener: image requests from the soccer cell binders come back
 * here through loadImage and loadNewsImage and are forwarded to the feed listener.
 */
public class HeadlineCellFactory extends CellFactory implements ImageBinder.Listener {

    /**
     * Receives every click and every data request (saved and liked state, image loading, parent
     * view). While it is null, taps do nothing, action states are not refreshed, images are not
     * loaded and new views are inflated with no parent.
     */
    private HeadlineCellFactoryListener listener;

    /**
     * Created in the constructor and used only by add-topics cards, to test whether a theme is
     * subscribed and to toggle that subscription.
     */
    private ProfileHelper profileHelper;

    /**
     * Chooses list or grid holders, sizes and behaviour. Holders are built from it only when a
     * view is first inflated, so a cached view keeps the holder type it was created with even if
     * the mode later changes.
     */
    private boolean isListMode;

    /**
     * The overflow panel that is showing, if any. onOverflowClicked sets it and the panel's
     * dismiss callback clears it, so it is non-null only while a panel is on screen.
     */
    private ActionPanelPresenter actionPanelPresenter;

    /**
     * The profile helper is created here, before any cell exists, because add-topics cards capture
     * it in their listeners when they are prepared.
     */
    public HeadlineCellFactory(Context context, int resourceId) {
        super(context, resourceId);
        initProfileHelper();
    }

    /**
     * Call this before requesting cells. Holder classes, title sizes, layout margins and pager
     * behaviour are all chosen from this flag when a view is prepared or bound.
     */
    public void setListMode(boolean isListMode) {
        this.isListMode = isListMode;
    }

    public boolean isListMode() {
        return isListMode;
    }

    /**
     * Gives the helper this factory's context and reports every theme action it triggers as coming
     * from the action promo place, for statistics.
     */
    private void initProfileHelper() {
        profileHelper = new ProfileHelper();
        profileHelper.setListener(new ProfileHelper.ListenerAdapter() {
            @Override
            public Context getContext() {
                return HeadlineCellFactory.this.getContext();
            }

            @Override
            public N360Statistics.ThemePlace getStatisticsPlace() {
                return N360Statistics.ThemePlace.ThemePlaceActionPromo;
            }
        });
    }

    /**
     * Uses the listener's parent view as the inflation parent when a listener is set, and null
     * otherwise.
     */
    private View inflateWithParent(int resId) {
        return inflate(resId, listener != null ? listener.getParent() : null);
    }

    // Implements cell recycling

    @Override
    public void onRecycle(View view) {
        // Cleanup is chosen by the cell kind stored on the view. Views with no kind tag, such as
        // loading cells, and kinds that are neither headline nor advertisement, need no cleanup
        // and are left as they are.
        HeadlineLayoutPage.CellType cellType = (HeadlineLayoutPage.CellType) view.getTag(R.id.headline_grid_cell_type);
        if(cellType != null) {
            if(HeadlineLayoutPage.isHeadlineCellType(cellType)) {
                onHeadlineCellRecycle(view);
            } else if(HeadlineLayoutPage.isAdvertisementCellType(cellType)) {
                onAdvertisementCellRecycle(view);
            }
        }
    }

    /**
     * Stops any image fade and resets alpha to 1, then drops the bitmap and the image view's tag
     * so a reused cell never briefly shows the previous story's picture. Headline holders may have
     * no image view, hence the null check.
     */
    private void onHeadlineCellRecycle(View view) {
        HeadlineViewHolder holder = (HeadlineViewHolder) view.getTag(R.id.cell_holder);

        updateCellAlpha(holder, false);

        if(holder.image != null) {
            holder.image.setImageDrawable(null);
            holder.image.setTag(null);
        }
    }

    /**
     * Detaches the banner from the recycled holder; bindAdvertisementHolder attaches a banner
     * again when the slot is next bound.
     */
    private void onAdvertisementCellRecycle(View view) {
        AdvertisementViewHolder holder = (AdvertisementViewHolder) view.getTag(R.id.cell_holder);
        holder.detachAdView();
    }

    /**
     * Writes alpha only when it differs from the current value, so repeated resets on an unchanged
     * view do no work. A null view is allowed because some headline layouts have no image.
     */
    private void setViewAlpha(View view, float alpha) {
        if(view != null) {
            if(view.getAlpha() != alpha) {
                view.setAlpha(alpha);
            }
        }
    }

    // Profile access

    public ProfileHolder getProfileHolder() {
        // Looked up through the application for this factory's context on every call rather than
        // cached.
        return GApp.getProfileHolder(context);
    }

    public Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    // Implements headline list methods

    public View bindListHolder(HeadlineViewHolder holder, Headline headline, HeadlineLayoutPage.CellType cellType) {
        // List path, used with a holder from getListHolder. The headline is stored first so
        // getHolderHeadline and later reload checks can match it, then content, click listeners
        // and colors are bound, and the light pass last sets action states and the title size.
        holder.root.setTag(R.id.tag_data_binding, headline);

        bindHeadlineViewHolder(holder, headline, cellType, null);
        bindActionPanelListenersIfNeeded(holder, headline);
        updateHeadlineViewColors(holder);
        updateHeadlineViewLightly(holder, headline, cellType);

        return holder.root;
    }

    /**
     * Skips setVisibility when the value is unchanged, avoiding a needless layout request on
     * rebinds.
     */
    protected void updateViewVisibility(View view, int visibility) {
        if(view.getVisibility() != visibility)
            view.setVisibility(visibility);
    }

    /**
     * Shows or hides the image's parent container, not the image view itself. The title is forced
     * to lay out again only when the visibility actually flips, since only then does the space
     * around it change.
     */
    protected void updateImageVisible(HeadlineViewHolder holder, boolean imageVisible) {
        View imageParent = (View) holder.image.getParent();
        int visibility = imageVisible ? View.VISIBLE : View.GONE;
        if(visibility != imageParent.getVisibility()) {
            updateViewVisibility(imageParent, visibility);

            forceLayoutTitle(holder);
        }
    }

    // Implements headline grid item methods

    public View getHeadlineCell(HeadlineLayoutPage.CellType cellType, Size size, Headline headline) {
        // Grid entry point; the layout comes from whether the headline is text-only: headline_cell
        // when it is, headline_cell_large when it has an image.
        return getHeadlineCell(getHeadlineLayoutId(cellType, headline), cellType, size, headline);
    }

    /**
     * Grid path. The cell kind tag must be set before bindHeadlineViewHolder, because
     * getTitleMaxLines reads it to pick the title's line limit; applyGridLayout also runs before
     * binding so that the bind can raise the line limit that the grid layout fixes.
     */
    public View getHeadlineCell(int layoutId, HeadlineLayoutPage.CellType cellType, Size size, Headline headline) {
        HeadlineViewHolder holder = getHeadlineViewHolder(layoutId, headline);
        applyGridLayout(isTextOnlyHeadline(headline), holder);
        holder.root.setTag(R.id.headline_grid_cell_type, cellType);
        bindHeadlineViewHolder(holder, headline, cellType, size);
        bindActionPanelListenersIfNeeded(holder, headline);

        updateHeadlineViewColors(holder);
        updateHeadlineViewLightly(holder, headline, cellType);

        return holder.root;
    }

    /**
     * Base grid margins apply to every headline cell; the fixed content and image heights only to
     * cells that show an image.
     */
    private void applyGridLayout(Boolean textOnly, HeadlineViewHolder holder) {
        applyBaseGridLayout(holder);
        if (!textOnly) {
            applyImageCellGridLayout(holder);
        }
    }

    /**
     * Fixes the content height, the image container's height and weight from grid resources, and
     * sets the title to exactly two lines. setLines fixes both the minimum and maximum line count;
     * bindHeadlineTitle later replaces the maximum with setMaxLines, so the minimum of two stays
     * and the maximum follows getTitleMaxLines.
     */
    private void applyImageCellGridLayout(HeadlineViewHolder holder) {
        Resources resources = holder.content.getResources();

        int viewHeight = resources.getDimensionPixelOffset(R.dimen.headline_cell_large_content_height_grid);
        holder.content.getLayoutParams().height = viewHeight;

        int imageContainerHeight = resources.getDimensionPixelOffset(R.dimen.headline_cell_large_image_height_grid);
        int imageContainerWeight = resources.getInteger(R.integer.headline_cell_large_image_weight_grid);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imageContainer.getLayoutParams();
        layoutParams.height = imageContainerHeight;
        layoutParams.weight = imageContainerWeight;

        holder.title.setLines(2);
    }

    /**
     * Shared by headline and loading holders through HeadlineViewHolderBase. The grid margin is
     * applied to the left, right and top of the content and the left of the bottom row, and only
     * the root's bottom padding is replaced, keeping its other paddings. setMargins may later
     * override the top margin.
     */
    private void applyBaseGridLayout(HeadlineViewHolderBase holder) {
        View contentView = holder.getContentView();
        Resources resources = contentView.getResources();

        int imageContainerMargin = resources.getDimensionPixelOffset(R.dimen.headline_cell_margin_grid);

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        marginLayoutParams.leftMargin = imageContainerMargin;
        marginLayoutParams.rightMargin = imageContainerMargin;
        marginLayoutParams.topMargin = imageContainerMargin;

        marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.getBottomInfo().getLayoutParams();
        marginLayoutParams.leftMargin = imageContainerMargin;

        int bottomPadding = resources.getDimensionPixelOffset(R.dimen.headline_cell_bottom_padding_grid);

        View rootView = holder.getRootView();
        rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(), rootView.getPaddingRight(), bottomPadding);
    }

    /**
     * The cheap part of binding, also run when shouldReloadHeadlineCell keeps an already bound
     * view: refreshes like, dislike and saved states, lets the holder adapt to the current
     * configuration, and applies the title size.
     */
    private void updateHeadlineViewLightly(HeadlineViewHolder holder, Headline headline, HeadlineLayoutPage.CellType cellType) {
        updateActionPanelStates(holder, headline);
        holder.updateLayoutByConfigurationIfNeeded();

        applyTitleSize(holder, headline, cellType);
    }

    /**
     * The size from getCellTitleSize is already in pixels, hence COMPLEX_UNIT_PX rather than sp.
     */
    private void applyTitleSize(HeadlineViewHolder holder, Headline headline, HeadlineLayoutPage.CellType cellType) {
        float textSize = getCellTitleSize(headline, cellType);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    protected float getCellTitleSize(Headline headline, HeadlineLayoutPage.CellType cellType) {
        return isListMode() ? getHeadlineListTitleSize(cellType) : getHeadlineGridTitleSize(headline, cellType);
    }

    /**
     * Example: a Large cell gets 18sp and a Small one 16sp, each converted to pixels for the
     * current display density.
     */
    private float getHeadlineListTitleSize(HeadlineLayoutPage.CellType cellType) {
        return UIUtils.convertSpToPixels(isLargeCell(cellType) ? 18 : 16);
    }

    /**
     * Chooses between two dimension resources. The low-density size is used for any text-only
     * headline, or for a headline with an image when the screen layout is exactly
     * SCREENLAYOUT_SIZE_LARGE and content density is LOW. Example: on a large screen with density
     * HIGH an image headline gets the normal size, and the same headline with density LOW gets the
     * low-density size; an xlarge screen never matches the tablet test.
     */
    public float getHeadlineGridTitleSize(Headline headline, HeadlineLayoutPage.CellType cellType) {
        boolean textOnlyHeadline = isTextOnlyHeadline(headline);

        SettingsManager settings = SettingsManager.getInstance(context);
        SettingsManager.ContentDensityMode contentDensityMode = settings.getContentDensityMode();
        boolean isContentDensityMode = contentDensityMode == SettingsManager.ContentDensityMode.LOW;
        boolean isTablet = UIUtils.getScreenLayoutSizeParam(context) == Configuration.SCREENLAYOUT_SIZE_LARGE;

        int textSizeId;
        if ((isContentDensityMode && isTablet) || textOnlyHeadline) {
            textSizeId = R.dimen.headline_cell_title_low_density_textsize;
        } else {
            textSizeId = R.dimen.headline_cell_title_textsize;
        }
        return context.getResources().getDimensionPixelSize(textSizeId);
    }

    // Common methods

    public HeadlineViewHolder getListHolder(HeadlineLayoutPage.CellType cellType) {
        // No headline exists yet, so the data tag is set to null here and filled by
        // bindListHolder. The kind tag is set now so that title line limits are right at bind
        // time.
        HeadlineViewHolder holder = getHeadlineViewHolder(getHeadlineListLayoutId(cellType), null);
        holder.root.setTag(R.id.headline_grid_cell_type, cellType);
        return holder;
    }

    /**
     * The six large cell kinds use the large list layout; every other kind uses the compact one.
     */
    protected int getHeadlineListLayoutId(HeadlineLayoutPage.CellType cellType) {
        return isLargeCell(cellType) ? R.layout.headline_cell_large : R.layout.headline_cell;
    }

    private boolean isLargeCell(HeadlineLayoutPage.CellType cellType) {
        return cellType == HeadlineLayoutPage.CellType.Large ||
                cellType == HeadlineLayoutPage.CellType.LargeText ||
                cellType == HeadlineLayoutPage.CellType.LargeHorizontal ||
                cellType == HeadlineLayoutPage.CellType.LargeTextHorizontal ||
                cellType == HeadlineLayoutPage.CellType.LargeVertical ||
                cellType == HeadlineLayoutPage.CellType.LargeTextVertical;
    }

    /**
     * A cached view is reused with its existing holder; a fresh view gets a new holder, hardware
     * layers and the cell_holder tag. Both paths overwrite the data tag, so a reused view never
     * keeps the previous story as its binding; the list path passes null here.
     */
    private HeadlineViewHolder getHeadlineViewHolder(int layoutId, Headline headline) {
        HeadlineViewHolder holder;
        View convertView = getReusedCell(layoutId);
        if (convertView != null) {
            holder = (HeadlineViewHolder) convertView.getTag(R.id.cell_holder);
        } else {
            convertView = inflateWithParent(layoutId);
            holder = new HeadlineViewHolder(convertView);
            applyHardwareLayer(holder);
            convertView.setTag(R.id.cell_holder, holder);
        }
        holder.root.setTag(R.id.tag_data_binding, headline);
        return holder;
    }

    public Headline getHolderHeadline(HeadlineViewHolder holder) {
        return (Headline) holder.root.getTag(R.id.tag_data_binding);
    }

    /**
     * Returns whatever holder object is stored under cell_holder, cast to a RecyclerView holder;
     * views without one return null.
     */
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return (RecyclerView.ViewHolder) view.getTag(R.id.cell_holder);
    }

    /**
     * Puts the text and title containers on hardware layers; the text container exists only in
     * some layouts, the title container is expected in all of them.
     */
    private void applyHardwareLayer(HeadlineViewHolder holder) {
        if(holder.textContainer != null) {
            holder.textContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        holder.titleContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Convenience overload for callers that have only the cell view; it fetches the holder from
     * the cell_holder tag.
     */
    public void updateActionPanelStates(View headlineView, Headline headline) {
        HeadlineViewHolder holder = (HeadlineViewHolder) headlineView.getTag(R.id.cell_holder);
        updateActionPanelStates(holder, headline);
    }

    /**
     * Both states are asked of the listener and applied in completions. Saved state is queried
     * only in edit mode, where the unsave button is shown, and counts as selected when the story
     * is either saved or custom. jumpDrawablesToCurrentState skips the state-change drawable
     * animation so rebinding a cell does not visibly animate the buttons.
     */
    public void updateActionPanelStates(final HeadlineViewHolder holder, Headline headline) {
        if (listener != null) {
            if(isHeadlineEditEnabled()) {
                listener.checkStorySavedState(headline, new AppStorage.SavedStateCompletion() {

                    @Override
                    public void invoke(boolean isSaved, boolean isCustom) {
                        holder.unsave.setSelected(isSaved || isCustom);
                        holder.unsave.jumpDrawablesToCurrentState();
                    }
                });
            }

            listener.checkStoryLikedState(headline, new AppStorage.LikedStateCompletion() {

                @Override
                public void invoke(boolean isLiked, boolean isDisliked) {
                    holder.like.setSelected(isLiked);
                    holder.dislike.setSelected(isDisliked);
                    holder.like.jumpDrawablesToCurrentState();
                    holder.dislike.jumpDrawablesToCurrentState();
                }
            });
        }
    }

    /**
     * Each bind replaces all four click listeners, because each closure captures the headline
     * being bound; a reused view therefore always acts on its current story.
     */
    private void bindActionPanelListenersIfNeeded(final HeadlineViewHolder holder, final Headline headline) {
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeClicked(holder, headline);
            }
        });

        holder.dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDislikeClicked(holder, headline);
            }
        });

        holder.unsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUnsaveClicked(holder, headline);
            }
        });

        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOverflowClicked(holder, headline);
            }
        });
    }

    /**
     * Dismissing triggers the presenter's onDismissed callback, which clears the field.
     */
    public void hideActionPanelIfNeeded() {
        if (actionPanelPresenter != null) {
            actionPanelPresenter.dismiss();
        }
    }

    /**
     * A new presenter is built on every tap and anchored to the overflow button; its dismiss
     * callback clears the field so hideActionPanelIfNeeded knows whether a panel is showing. The
     * binder receives the feed listener because that listener also serves as the panel's
     * HeadlineActionBinder.Listener.
     */
    private void onOverflowClicked(final HeadlineViewHolder holder, final Headline headline) {
        actionPanelPresenter = new ActionPanelPresenter();
        actionPanelPresenter.setListener(new ActionPanelPresenter.Listener() {

            @Override
            public void onClicked(int actionId) {
                onOverflowActionClicked(actionId, holder, headline);
            }

            @Override
            public void onDismissed() {
                actionPanelPresenter = null;
            }
        });
        actionPanelPresenter.present(new HeadlineActionBinder(headline, listener), holder.overflow, N360Statistics.ArticlePlace.FEED);
    }

    /**
     * Maps a panel action id to the matching listener call; like and dislike reuse the same
     * handlers as the inline buttons, so the button states update the same way. Unknown ids are
     * ignored.
     */
    private void onOverflowActionClicked(int actionId, final HeadlineViewHolder holder, final Headline headline) {
        switch(actionId) {
            case R.id.mute:
                if (listener != null) {
                    listener.onMuteStoryClick(headline);
                }
                break;

            case R.id.share:
                if (listener != null) {
                    listener.onShareStoryClick(headline);
                }
                break;

            case R.id.save:
                if (listener != null) {
                    listener.onSaveStoryClick(headline, holder.getStats());
                }
                break;

            case R.id.more:
                if (listener != null) {
                    listener.openMore(headline, N360Statistics.ArticlePlace.FEED, holder);
                }
                break;

            case R.id.source:
                if (listener != null) {
                    listener.openSource(headline);
                }
                break;

            case R.id.like:
                onLikeClicked(holder, headline);
                break;

            case R.id.dislike:
                onDislikeClicked(holder, headline);
                break;

            default:
                break;
        }
    }

    /**
     * The buttons' selected state is not changed on tap; it is set only when the completion
     * reports the stored result, so both buttons end up matching what storage holds.
     */
    private void onLikeClicked(final HeadlineViewHolder holder, final Headline headline) {
        holder.like.jumpDrawablesToCurrentState();
        holder.dislike.jumpDrawablesToCurrentState();

        if (listener != null) {
            listener.onLikeStoryClick(headline, holder.getStats(), new AppStorage.LikedStateCompletion() {
                @Override
                public void invoke(boolean isLiked, boolean isDisliked) {
                    onLikeAndDislikeChanged(isLiked, isDisliked, holder);
                }
            });
        }
    }

    /**
     * Same flow as onLikeClicked, but asks the listener to record a dislike.
     */
    private void onDislikeClicked(final HeadlineViewHolder holder, final Headline headline) {
        holder.like.jumpDrawablesToCurrentState();
        holder.dislike.jumpDrawablesToCurrentState();

        if (listener != null) {
            listener.onDislikeStoryClick(headline, holder.getStats(), new AppStorage.LikedStateCompletion() {
                @Override
                public void invoke(boolean isLiked, boolean isDisliked) {
                    onLikeAndDislikeChanged(isLiked, isDisliked, holder);
                }
            });
        }
    }

    /**
     * Both flags come from the completion, so one response can select one button and clear the
     * other.
     */
    private void onLikeAndDislikeChanged(boolean isLiked, boolean isDisliked, HeadlineViewHolder holder) {
        holder.like.setSelected(isLiked);
        holder.dislike.setSelected(isDisliked);
    }

    /**
     * Only fires the removal request; any change to the list is left to the listener.
     */
    private void onUnsaveClicked(HeadlineViewHolder holder, Headline headline) {
        holder.unsave.jumpDrawablesToCurrentState();

        if (listener != null) {
            listener.onHeadlineRemoveClick(headline, holder.getStats());
        }
    }

    /**
     * Text-only when the headline has no valid image, when the image quality setting is TEXT_ONLY,
     * or in list mode while headline editing is on. Example: a list in edit mode shows a story
     * with a valid image as text-only, while the same story in grid mode keeps its picture.
     */
    public boolean isTextOnlyHeadline(Headline headline) {
        boolean hasImage = headline.getImage() != null && headline.getImage().isValid();
        boolean textOnlyImageQuality = SettingsManager.getInstance(GApp.instance).getImageQuality() == com.torberel.news360app.settings.SettingsManager.ImageQuality.TEXT_ONLY;
        boolean editListMode = isListMode() && isHeadlineEditEnabled();
        return !hasImage || textOnlyImageQuality || editListMode;
    }

    /**
     * Only the text-only test picks the layout: headline_cell for text-only stories,
     * headline_cell_large otherwise.
     */
    private int getHeadlineLayoutId(HeadlineLayoutPage.CellType cellType, Headline headline) {
        return isTextOnlyHeadline(headline) ? R.layout.headline_cell : R.layout.headline_cell_large;
    }

    // Update view colors

    public void updateViewColors(View view) {
        // Dispatches on the holder's class; promo cards, error views and views without a holder
        // are left unchanged.
        Object holder = view.getTag(R.id.cell_holder);
        if(holder instanceof HeadlineViewHolder) {
            updateHeadlineViewColors((HeadlineViewHolder) holder);
        } else if(holder instanceof LoadingViewHolder) {
            updateLoadingColors((LoadingViewHolder) holder);
        } else if(holder instanceof AdvertisementViewHolder) {
            updateAdvertisementColors((AdvertisementViewHolder) holder);
        } else if(holder instanceof GeoViewHolder) {
            updateLocationColors((GeoViewHolder) holder);
        }
    }

    // Update headline color scheme methods

    public void updateHeadlineViewColors(HeadlineViewHolder holder) {
        updateHeadlineViewColors(holder, getApplicationColorScheme());
    }

    public void updateHeadlineViewColors(View view, ApplicationColorScheme applicationColorScheme) {
        HeadlineViewHolder holder = (HeadlineViewHolder) view.getTag(R.id.cell_holder);
        updateHeadlineViewColors(holder, applicationColorScheme);
    }

    /**
     * Title and preview text use the headline text color and time uses the article scheme's time
     * color, all from the scheme passed in; the tag color is read through getHeadlineColorScheme,
     * which always takes the current scheme from the manager. Like and dislike drawables are
     * swapped and then jumped to their current state so no transition runs.
     */
    private void updateHeadlineViewColors(HeadlineViewHolder holder, ApplicationColorScheme colorScheme) {
        HeadlineColorScheme headlineColorScheme = colorScheme.getHeadlineColorScheme();

        int textColor = headlineColorScheme.getTextColor();
        if(holder.title != null) updateTextColor(holder.title, textColor);
        if(holder.text != null) updateTextColor(holder.text, textColor);

        int tagColor = getHeadlineColorScheme().getHeadlineTagColor();
        holder.tags.setExplicitTextColor(ColorStateList.valueOf(tagColor));

        int timeColor = colorScheme.getArticleColorScheme().getTimeColor();
        updateTextColor(holder.time, timeColor);

        holder.like.setImageDrawable(headlineColorScheme.getLikeDrawable());
        holder.dislike.setImageDrawable(headlineColorScheme.getDislikeDrawable());
        holder.like.jumpDrawablesToCurrentState();
        holder.dislike.jumpDrawablesToCurrentState();

        MainColorScheme mainColorScheme = colorScheme.getMainColorScheme();
        holder.overflow.setImageResource(mainColorScheme.getOverflowId());
        holder.imageContainer.setBackgroundColor(headlineColorScheme.getImagePlaceholderColor());
    }

    /**
     * setTextColor with an int replaces the whole ColorStateList, so it is called only when the
     * default color differs from the wanted one.
     */
    private void updateTextColor(TextView textView, int color) {
        ColorStateList textColors = textView.getTextColors();

        boolean needUpdate = textColors == null ||
                (textColors != null && textColors.getDefaultColor() != color);

        if (needUpdate) {
            textView.setTextColor(color);
        }
    }

    // Update loading color scheme methods

    public void updateLoadingColors(LoadingViewHolder holder) {
        if(holder.shimmers != null) {
            for (ShimmerView view : holder.shimmers) {
                view.updateColors();
            }
        }

        if(holder.progressBar != null) {
            ViewColorUtils.updateProgressBarColor(holder.progressBar);
        }
    }

    // Update location color scheme methods

    private void updateLocationColors(GeoViewHolder holder) {
        holder.updateColor();
    }

    // Update advertisement color scheme methods

    private void updateAdvertisementColors(AdvertisementViewHolder holder) {
        holder.applyColorScheme(getApplicationColorScheme());
    }

    // Implements headline color scheme methods

    protected MainColorScheme getMainColorScheme() {
        return getApplicationColorScheme().getMainColorScheme();
    }

    protected HeadlineColorScheme getHeadlineColorScheme() {
        return getApplicationColorScheme().getHeadlineColorScheme();
    }

    protected ArticleColorScheme getArticleColorScheme() {
        return getApplicationColorScheme().getArticleColorScheme();
    }

    private ApplicationColorScheme getApplicationColorScheme() {
        return ColorSchemeManager.getInstance(getContext()).getApplicationColorScheme();
    }

    // Headline cell reload check

    public boolean shouldReloadHeadlineCell(View headlineView, Headline headline, HeadlineLayoutPage.CellType cellType) {
        // Without a headline the cell is always reloaded. Otherwise the view must carry an Integer
        // under cell_layout_id, and a missing tag throws when it is unboxed. Reload happens when
        // the bound headline differs by equals or the layout it needs now differs. Example:
        // switching image quality to TEXT_ONLY makes an image headline need headline_cell while
        // the view holds headline_cell_large, so it reloads; when nothing changed, the image alpha
        // is reset and only the light pass runs.
        boolean needReload = true;
        if (headline != null) {
            int layoutId = (Integer) headlineView.getTag(R.id.cell_layout_id);
            needReload = !headline.equals(headlineView.getTag(R.id.tag_data_binding)) || layoutId != getHeadlineLayoutId(cellType, headline);

            if(!needReload) {
                HeadlineViewHolder holder = (HeadlineViewHolder) headlineView.getTag(R.id.cell_holder);
                updateCellAlpha(holder, false);
                updateHeadlineViewLightly(holder, headline, cellType);
            }
        }
        return needReload;
    }

    // Implements error grid item methods

    public boolean shouldReloadErrorCell(View errorView, HeadlinesGridStrategy.ErrorType errorType) {
        // Same layout-id test as headline cells. Example: a connection error view asked to show a
        // server error compares server_error with connection_error and reloads.
        int layoutId = (Integer) errorView.getTag(R.id.cell_layout_id);
        return getErrorLayoutId(errorType) != layoutId;
    }

    // Implements advertisement grid item methods

    public boolean shouldReloadAdvertisementCell(View advertisementView) {
        // Any view whose kind tag is an advertisement type can host a new ad in place; anything
        // else must be replaced.
        return !isAdvertisementCell(advertisementView);
    }

    private boolean isAdvertisementCell(View advertisementView) {
        HeadlineLayoutPage.CellType cellType = (HeadlineLayoutPage.CellType) advertisementView.getTag(R.id.headline_grid_cell_type);
        return HeadlineLayoutPage.isAdvertisementCellType(cellType);
    }

    // Implements action promo grid item methods

    public boolean shouldReloadActionPromoCell(View view, ActionPromoCard actionPromoCard) {
        // The view's plain tag holds the card last bound by bindActionPromoCell, and the
        // comparison is by identity, so an equal but distinct card object forces a reload. When
        // the same card comes back, the cell's layout is updated and it is rebound in place.
        boolean needReload = true;

        Object tag = view.getTag();
        if(tag == actionPromoCard) {
            updateActionPromoCell(view);
            bindActionPromoCell(view, actionPromoCard);
            needReload = false;
        }

        return needReload;
    }

    // Loading grid item method

    public boolean shouldReloadLoadingCell(View view, HeadlineLayoutPage.CellType cellType) {
        // A view with a kind tag is not a loading cell and is always replaced; a loading cell is
        // kept when its stored layout id matches. Because getLoadingCellLayoutId returns one
        // layout for every cell type, any existing loading cell from that layout is kept.
        boolean needReload = true;

        if (isLoadingCell(view)) {
            int loadingCellLayoutId = (Integer) view.getTag(R.id.cell_layout_id);
            needReload = loadingCellLayoutId != getLoadingCellLayoutId(cellType);
        }

        return needReload;
    }

    /**
     * Loading cells are recognised by having no kind tag: getLoadingCell never sets one, while
     * headline, error, ad, geo and promo cells do.
     */
    private boolean isLoadingCell(View view) {
        return view.getTag(R.id.headline_grid_cell_type) == null;
    }

    // Implement headline controller delegate methods

    void openArticle(Headline headline, HeadlineViewHolder holder) {
        // Called from the gesture detector on a tap or an upward fling.
        if (listener != null) {
            listener.openArticle(headline, holder);
        }
    }

    // Implements headline common logic

    void bindHeadlineViewHolder(final HeadlineViewHolder holder, final Headline headline, HeadlineLayoutPage.CellType cellType, Size size) {
        // Binds everything that depends on the story. The size argument may be null, as on the
        // list path. Gesture handling and typefaces come first, then title, image visibility,
        // preview text, bottom row, promo label and tags; image loading comes last so that it
        // starts after the alpha reset.
        bindGestureDetector(holder, headline);
        applyTypefaces(holder);

        bindHeadlineTitle(holder, headline);

        boolean textOnlyHeadline = isTextOnlyHeadline(headline);
        updateImageVisible(holder, !textOnlyHeadline);

        if(holder.textContainer != null) {
            // The preview text is set even while hidden, and it is shown only in grid mode for
            // text-only headlines, where it fills the space the image would take.
            boolean textVisible = !isListMode && textOnlyHeadline;
            updateViewVisibility(holder.textContainer, textVisible ? View.VISIBLE : View.GONE);

            String previewText = headline.getPreviewText();
            holder.text.setText(previewText);
        }

        holder.isLargeCell = isLargeCell(cellType);
        bindHeadlineBottom(holder, headline);

        boolean isPromoted = headline.isPromoted();
        if(isPromoted) {
            updateViewVisibility(holder.promo, View.VISIBLE);
            String promoText;
            // The generic promoted label is used when no promoter name is given; otherwise the
            // name is formatted into a template with Locale.US.
            if(StringUtil.isNullOrEmpty(headline.getPromotedBy())) {
                promoText = GApp.instance.getString(com.torberel.news360app.R.string.clusters_promoted_text);
            } else {
                promoText = String.format(Locale.US, GApp.instance.getString(com.torberel.news360app.R.string.clusters_promoted_by_text), headline.getPromotedBy());
            }

            holder.promo.setText(promoText);
        } else {
            updateViewVisibility(holder.promo, View.GONE);
        }

        List<Tag> elements = headline.getElements();
        // Tags are shown only for non-promoted stories with at least one element, capped at three.
        // Example: five elements show the first three and two elements show both. The element list
        // must not be null.
        if(!isPromoted && elements.size() > 0) {
            updateViewVisibility(holder.tags, View.VISIBLE);

            int tagSize = Math.min(3, elements.size());
            List<Tag> tags = elements.subList(0, tagSize);

            holder.tags.setTags(tags);
        } else {
            updateViewVisibility(holder.tags, View.GONE);
        }

        // Resets alpha before loading starts, so a fade begun for an earlier bind does not
        // continue on the new story.
        updateCellAlpha(holder, false);

        // Images are requested only with a listener and a non-text-only headline. setImageParams
        // runs first so the listener knows the cell type and size before the load; on error the
        // completion does nothing and the image stays empty.
        if(listener != null && !isTextOnlyHeadline(headline)) {
            listener.setImageParams(headline.getImage(), cellType, size);

            bindNewsImage(holder.image, headline.getImage(), new ImageCompletion() {
                @Override
                public void invoke(final Bitmap bitmap, Exception e) {
                    if(e == null) {
                        onImageLoaded(holder, bitmap, headline.getImage().getFaces());
                    }
                }
            });
        }
    }

    private void bindHeadlineBottom(HeadlineViewHolder holder, Headline headline) {
        // Builds the meta line as time text, a space and the more-sources text. When the source
        // has a name, the time text is the date followed by a from-source phrase; otherwise it is
        // the date alone. Example: a story with a named source and 3 other sources yields the
        // date, the source phrase and the more-sources phrase joined by spaces; with 0 other
        // sources the line ends in a single space.
        String date = DateTools.createRelativeDateShort(headline.getPublishDate());
        String moreText = getMoreText(headline);
        String timeText = headline.getSource() != null && !StringUtil.isNullOrEmpty(headline.getSource().getName()) ? getTimeText(headline, date) : date;
        String resultTimeText = String.format(Locale.US, "%s %s", timeText, moreText);

        holder.time.setText(resultTimeText);

        // Edit mode swaps the like and dislike buttons for the unsave button.
        boolean isHeadlineEditEnabled = isHeadlineEditEnabled();
        updateViewVisibility(holder.like, isHeadlineEditEnabled ? View.GONE : View.VISIBLE);
        updateViewVisibility(holder.dislike, isHeadlineEditEnabled ? View.GONE : View.VISIBLE);
        updateViewVisibility(holder.unsave, isHeadlineEditEnabled ? View.VISIBLE : View.GONE);
    }

    private String getTimeText(Headline headline, String date) {
        String sourceName = headline.getSource().getName();
        // The leading space separates the source phrase from the date it is appended to.
        String fromSourceText = " " + getContext().getResources().getString(R.string.from_source_short_template, sourceName);

        return date + fromSourceText;
    }

    private String getMoreText(Headline headline) {
        int moreSourcesCount = headline.getMoreSourcesCount();
        // Zero or a negative count gives an empty string, so no more-sources phrase is added.
        return moreSourcesCount > 0 ? getContext().getResources().getString(R.string.grid_more_sources_template, moreSourcesCount) : "";
    }

    protected boolean isHeadlineEditEnabled() {
        // With no listener, editing counts as off.
        return listener != null && listener.isHeadlineEditEnabled();
    }

    /**
     * A new detector is built on every bind so its callbacks capture the current headline. A
     * single tap opens the article, and so does a fling whose start is more than 20dp below its
     * end. Example: a fling from y=500 to y=440 is 60px; at density 2, 20dp is 40px, so it opens
     * the article.
     */
    private void bindGestureDetector(final HeadlineViewHolder holder, final Headline headline) {
        final GestureDetectorCompat detector = new GestureDetectorCompat(holder.root.getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                openArticle(headline, holder);

                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1.getY() - e2.getY() > UIUtils.convertDipToPixels(20)) {
                    openArticle(headline, holder);
                }

                return true;
            }

        });

        holder.root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the view's own click and press
                // handling and the parent's scrolling still receive it.
                detector.onTouchEvent(event);

                return false;
            }
        });
    }

    // Implements headline specific methods

    private void bindHeadlineTitle(HeadlineViewHolder holder, Headline headline) {
        // Text is set before the line limit, and the forced layout makes the title measure again
        // with both on the next layout pass.
        holder.title.setText(headline.getTitle());

        holder.title.setMaxLines(getTitleMaxLines(holder, headline));

        forceLayoutTitle(holder);
    }

    /**
     * On a normal screen layout the limit is 4 lines for large cells and 3 for the rest; otherwise
     * text-only headlines are unlimited and image headlines get 2. The kind is read from the
     * root's tag, so it must have been set before binding, as both getHeadlineCell and
     * getListHolder do.
     */
    private int getTitleMaxLines(HeadlineViewHolder holder, Headline headline) {
        HeadlineLayoutPage.CellType cellType = (HeadlineLayoutPage.CellType) holder.root.getTag(R.id.headline_grid_cell_type);
        return UIUtils.isNormalLayout(context) ? (isLargeCell(cellType) ? 4 : 3) : isTextOnlyHeadline(headline) ? Integer.MAX_VALUE : 2;
    }

    // Implements public methods

    public void setClickable(View view, boolean clickable) {
        // Toggles the root and all four action buttons together, so none of them can be tapped
        // while the others are off.
        HeadlineViewHolder holder = (HeadlineViewHolder) view.getTag(R.id.cell_holder);

        holder.root.setClickable(clickable);
        holder.like.setClickable(clickable);
        holder.dislike.setClickable(clickable);
        holder.unsave.setClickable(clickable);
        holder.overflow.setClickable(clickable);
    }

    /**
     * Grid offsets of a headline or loading cell: the top margin of its content and the bottom
     * margin of its bottom row.
     */
    public void setMargins(View view, int topMargin, int bottomMargin) {
        HeadlineViewHolderBase holder = (HeadlineViewHolderBase) view.getTag(R.id.cell_holder);
        ((ViewGroup.MarginLayoutParams) holder.getContentView().getLayoutParams()).topMargin = topMargin;
        ((ViewGroup.MarginLayoutParams) holder.getBottomInfo().getLayoutParams()).bottomMargin = bottomMargin;
        // Changing LayoutParams fields in place does not trigger layout by itself, so a layout
        // pass is requested explicitly.
        view.requestLayout();
    }

    /**
     * Pads the row of action buttons (like, dislike, unsave, overflow) of a headline cell.
     */
    public void setActionPaddings(View view, int topPadding, int bottomPadding) {
        View actions = ((HeadlineViewHolder) view.getTag(R.id.cell_holder)).bottomInfo;
        // Only the top and bottom padding are replaced; left and right are kept.
        actions.setPadding(actions.getPaddingLeft(), topPadding, actions.getPaddingRight(), bottomPadding);
    }

    /**
     * The remove button is the unsave button shown in headline edit mode; null when hidden.
     */
    public View getRemoveButton(View view) {
        HeadlineViewHolder holder = (HeadlineViewHolder) view.getTag(R.id.cell_holder);
        return holder.unsave != null && holder.unsave.getVisibility() == View.VISIBLE ? holder.unsave : null;
    }

    public int getRemoveButtonTopMargin(View view) {
        // Requires a headline cell whose unsave button has margin layout params.
        View unsave = ((HeadlineViewHolder) view.getTag(R.id.cell_holder)).unsave;
        return ((ViewGroup.MarginLayoutParams) unsave.getLayoutParams()).topMargin;
    }

    public void updateRemoveButtonTopMargin(View view, int topMargin) {
        View unsave = ((HeadlineViewHolder) view.getTag(R.id.cell_holder)).unsave;
        ((ViewGroup.MarginLayoutParams) unsave.getLayoutParams()).topMargin = topMargin;
        // Requests layout because the margin was changed in place on the existing params.
        unsave.requestLayout();
    }

    protected void forceLayoutTitle(HeadlineViewHolder holder) {
        // forceLayout only marks the title for remeasuring on the next layout pass; it does not
        // request a pass itself.
        holder.title.forceLayout();
    }

    /**
     * A null bitmap leaves the current image untouched; the face rectangles go to the image view
     * together with the bitmap. getGlobalVisibleRect returns false when no part of the cell is
     * visible on screen, so only visible cells fade the image in and hidden ones simply get alpha
     * 1.
     */
    public void onImageLoaded(HeadlineViewHolder holder, Bitmap bitmap, List<? extends RectF> faces) {
        if(bitmap != null) {
            holder.image.setImageBitmap(bitmap);
            holder.image.setRects(faces);
        }

        boolean show = holder.root.getGlobalVisibleRect(sRect);
        updateCellAlpha(holder, show);
    }

    /**
     * Always cancels the previous fade first. To show, the AnimatorSet stored on the root is
     * reused when present, otherwise created; a fresh end listener is added before each start. Not
     * showing sets the image alpha straight to 1.
     */
    private void updateCellAlpha(HeadlineViewHolder holder, boolean show) {
        cancelAnimation(holder.root);

        if(show) {
            AnimatorSet animatorSet = (AnimatorSet) holder.root.getTag(R.id.cell_animation);
            if(animatorSet == null) {
                animatorSet = createShowImageAnimatorSet(holder);
            } else {
                animatorSet.cancel();
            }

            addShowImageAnimatorListener(holder, animatorSet);

            animatorSet.start();
        } else {
            setViewAlpha(holder.image, 1.0f);
        }
    }

    /**
     * A 300ms fade of the image from 0 to 1, stored on the root under cell_animation so later
     * calls reuse and cancel the same set. A layout with no image view gets an empty set that only
     * runs for its duration.
     */
    private AnimatorSet createShowImageAnimatorSet(HeadlineViewHolder holder) {
        AnimatorSet animatorSet = new AnimatorSet();

        if(holder.image != null) {
            animatorSet.play(ObjectAnimator.ofFloat(holder.image, "alpha", 0.0f, 1.0f));
        }

        animatorSet.setDuration(300);
        holder.root.setTag(R.id.cell_animation, animatorSet);

        return animatorSet;
    }

    /**
     * The listener removes itself when the animation ends, so each start carries exactly one end
     * listener and listeners do not build up on the reused set.
     */
    private void addShowImageAnimatorListener(final HeadlineViewHolder holder, final AnimatorSet animatorSet) {
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                animatorSet.removeListener(this);
                cancelAnimation(holder.root);
            }
        });
    }

    /**
     * Acts only on a set that still has listeners; after removeAllListeners the listener list is
     * null, so the nested call made through updateCellAlpha finds nothing to cancel and the mutual
     * recursion stops. Cancelling also forces the image back to full alpha.
     */
    private void cancelAnimation(View hostView) {
        AnimatorSet animatorSet = (AnimatorSet) hostView.getTag(R.id.cell_animation);
        if (animatorSet != null && animatorSet.getListeners() != null) {
            animatorSet.cancel();
            animatorSet.removeAllListeners();

            HeadlineViewHolder holder = (HeadlineViewHolder) hostView.getTag(R.id.cell_holder);
            updateCellAlpha(holder, false);
        }
    }

    /**
     * The title and time fonts come from the headline font family, while the promo label and
     * preview text use the default typefaces.
     */
    private void applyTypefaces(HeadlineViewHolder holder) {
        FontsManager fontsManager = FontsManager.getInstance(context);

        updateHeadlineTypeface(holder);

        holder.promo.setTypeface(fontsManager.getDefaultTypeface());
        if(holder.text != null) {
            holder.text.setTypeface(fontsManager.getDefaultTextTypeface());
        }
    }

    /**
     * Uses the headline font family currently chosen in the fonts manager.
     */
    public void updateHeadlineTypeface(HeadlineViewHolder holder) {
        FontsManager.FontFamily fontFamily = FontsManager.getInstance(context).getHeadlineFontFamily();
        updateHeadlineTypeface(holder, fontFamily);
    }

    /**
     * SemiBold for the title, Regular for the time and tags. The line-spacing multiplier depends
     * on the family and is applied with zero extra spacing.
     */
    public void updateHeadlineTypeface(HeadlineViewHolder holder, FontsManager.FontFamily fontFamily) {
        FontsManager fontsManager = FontsManager.getInstance(context);

        Typeface titleTypeface = fontsManager.getTypeface(fontFamily, FontsManager.FontStyle.SemiBold);
        holder.title.setTypeface(titleTypeface);

        float lineSpacingMultiplier = getTitleLineSpacingMultiplier(fontFamily);
        holder.title.setLineSpacing(0, lineSpacingMultiplier);

        Typeface metaTypeface = fontsManager.getTypeface(fontFamily, FontsManager.FontStyle.Regular);
        holder.time.setTypeface(metaTypeface);

        holder.tags.setFontStyle(metaTypeface);
    }

    private float getTitleLineSpacingMultiplier(FontsManager.FontFamily fontFamily) {
        // The first two listed families keep normal spacing of 1.0, the third gets 1.3, and every
        // other family 1.1.
        switch (fontFamily) {
            case Nunito:
            case Vollkorn:
                return 1.0f;
            case OpenDyslexic:
                return 1.3f;
            default:
                return 1.1f;
        }
    }

    @Override
    public void loadNewsImage(NewsImage newsImage) {
        // Forwards the request, which is dropped while no listener is set.
        if (listener != null) {
            listener.loadNewsImage(newsImage);
        }
    }

    // Loading cell methods

    public View getLoadingCell(HeadlineLayoutPage.CellType cellType) {
        // The cell type does not affect the layout, since getLoadingCellLayoutId always returns
        // the large wireframe layout.
        return getLoadingCell(getLoadingCellLayoutId(cellType));
    }

    /**
     * No kind tag is set, which is how isLoadingCell and shouldReloadLoadingCell later recognise
     * this view.
     */
    public View getLoadingCell(int layoutId) {
        LoadingViewHolder holder = getLoadingViewHolder(layoutId, null);
        applyBaseGridLayout(holder);
        bindLoadingHolder(holder);
        return holder.root;
    }

    public LoadingViewHolder getListLoadingHolder(ViewGroup root) {
        // The list loading cell is inflated into the caller's root rather than the listener's
        // parent, and gets its colors immediately.
        LoadingViewHolder holder = getLoadingViewHolder(R.layout.headline_progress_cell, root);
        updateLoadingColors(holder);
        return holder;
    }

    /**
     * Reuses a cached view's holder, or inflates into the given parent and stores a new holder on
     * the view.
     */
    private LoadingViewHolder getLoadingViewHolder(int layoutId, ViewGroup parent) {
        LoadingViewHolder holder;
        View convertView = getReusedCell(layoutId);
        if (convertView != null) {
            holder = (LoadingViewHolder) convertView.getTag(R.id.cell_holder);
        } else {
            convertView = inflate(layoutId, parent);
            holder = new LoadingViewHolder(convertView);
            convertView.setTag(R.id.cell_holder, holder);
        }
        return holder;
    }

    public void bindLoadingHolder(LoadingViewHolder holder) {
        updateLoadingColors(holder);
    }

    // Implements public methods

    public void bindGeoCellSettingsButton(GeoViewHolder holder) {
        // The title comes from the profile holder's local news name; the settings button reports
        // to the listener when tapped.
        holder.title.setText(getProfileHolder().getLocalNewsName(""));

        holder.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onGeoSettingsClick();
                }
            }
        });
    }

    // Error cell methods

    public View getErrorCell(HeadlinesGridStrategy.ErrorType errorType, HeadlinesGridStrategy strategy) {
        // Error views get no separate holder; the view itself is rebound. A statistic is sent on
        // every request for a connection or server error cell, including when a cached view is
        // reused, while empty-result errors send none.
        int layoutId = getErrorLayoutId(errorType);
        View convertView = getReusedCell(layoutId);
        if (convertView == null) {
            convertView = inflateWithParent(layoutId);
        }

        bindErrorCell(convertView, strategy);

        switch (errorType) {
            case CONNECTION_ERROR:
                N360StatisticsDispatcher.getProxy(context).showError(N360Statistics.ErrorType.ErrorTypeConnection);
                break;
            case SERVER_ERROR:
                N360StatisticsDispatcher.getProxy(context).showError(N360Statistics.ErrorType.ErrorTypeServer);
                break;
        }

        return convertView;
    }

    private void bindErrorCell(View errorView, HeadlinesGridStrategy strategy) {
        bindErrorView(errorView, strategy);

        // Marks the view as the Error kind so onRecycle and isLoadingCell treat it as neither a
        // headline nor a loading cell.
        errorView.setTag(R.id.headline_grid_cell_type, HeadlineLayoutPage.CellType.Error);
    }

    public void bindErrorView(View errorView, HeadlinesGridStrategy strategy) {
        // The three click handlers are built on each bind but attached only where the view type
        // has the matching button.
        View.OnClickListener retryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onErrorRetryClick();
                }
            }
        };
        View.OnClickListener backToHomeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onBackToHomeClick();
                }
            }
        };
        View.OnClickListener signInListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onSignPressed(false);
                }
            }
        };
        // Server and connection errors get the strategy's message and a retry action. Empty views
        // get a message that depends on sync state and a back-to-home action whose visibility the
        // strategy decides; the unauthorized saved variant also gets a sign-in action that calls
        // onSignPressed with false.
        if(errorView instanceof ServerErrorView) {
            ServerErrorView serverErrorView = (ServerErrorView) errorView;
            serverErrorView.setDescription(strategy.getServerErrorString());
            serverErrorView.setOnTryAgainClick(retryListener);
        } else if(errorView instanceof ConnectionErrorView) {
            ConnectionErrorView connectionErrorView = (ConnectionErrorView) errorView;
            connectionErrorView.setDescription(strategy.getConnectionErrorString());
            connectionErrorView.setOnTryAgainClick(retryListener);
        } else if(errorView instanceof EmptyErrorView) {
            EmptyErrorView emptyErrorView = (EmptyErrorView) errorView;

            boolean isSyncing = isEmptyErrorViewSyncing(strategy);
            emptyErrorView.setDescription(strategy.getEmptyResultErrorString(isSyncing));
            emptyErrorView.setOnBackToHomeClick(backToHomeListener);
            emptyErrorView.setNeedShowBackToHomeButton(strategy.needShowBackToHomeButtonForEmptyResult());
            if(emptyErrorView instanceof UnauthorizedSavedEmptyErrorView) {
                UnauthorizedSavedEmptyErrorView unauthorizedSavedEmptyErrorView = (UnauthorizedSavedEmptyErrorView) emptyErrorView;
                unauthorizedSavedEmptyErrorView.setOnSignInClick(signInListener);
            }
        }

        // Every ErrorView, whatever its kind, then applies its error layout and the main color
        // scheme.
        if(errorView instanceof ErrorView) {
            ErrorView fixErrorView = (ErrorView) errorView;
            fixErrorView.applyErrorLayout();
            fixErrorView.applyColorScheme(getMainColorScheme());
        }
    }

    private boolean isEmptyErrorViewSyncing(HeadlinesGridStrategy strategy) {
        // Counts as syncing only on the saved strategy and only while the application reports save
        // loading; the empty-result message differs between the two states.
        return strategy instanceof SavedGridStrategy && GApp.instance.getCurrentSaveHandlerLoading();
    }

    public boolean needUpdateErrorView(View errorView, HeadlinesGridStrategy strategy) {
        // Only empty-result views can go stale: the shown description is compared with what the
        // strategy would produce now. Example: on the saved screen, once loading finishes, the
        // syncing message no longer equals the new text, so an update is needed.
        boolean needUpdate = false;
        if(errorView instanceof EmptyErrorView) {
            EmptyErrorView emptyErrorView = (EmptyErrorView) errorView;

            boolean isSyncing = isEmptyErrorViewSyncing(strategy);
            needUpdate = !emptyErrorView.getDescription().equals(strategy.getEmptyResultErrorString(isSyncing));
        }
        return needUpdate;
    }

    public void updateErrorView(final View errorView, final HeadlinesGridStrategy strategy) {
        // The error view must be an ErrorView; otherwise getErrorContentView returns null and the
        // first call on it throws. The content fades out over 150ms, is rebound at the end of that
        // fade, then fades back in over 150ms and is set to alpha 1.
        final View contentView = getErrorContentView(errorView);
        contentView.clearAnimation();

        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(contentView, "alpha", 1.0f, 0.0f);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bindErrorView(errorView, strategy);

                ObjectAnimator showAnimator = ObjectAnimator.ofFloat(contentView, "alpha", 0.0f, 1.0f);
                showAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setViewAlpha(contentView, 1.0f);
                    }
                });
                showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                showAnimator.setDuration(150);
                showAnimator.start();
            }
        });

        hideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        hideAnimator.setDuration(150);

        hideAnimator.start();
    }

    private View getErrorContentView(View errorView) {
        return (errorView instanceof ErrorView) ? ((ErrorView) errorView).getContentView() : null;
    }

    public int getErrorLayoutId(HeadlinesGridStrategy.ErrorType errorType) {
        // Maps each of the four handled error types to its own layout.
        int layoutId = 0;
        switch (errorType) {
            case CONNECTION_ERROR:
                layoutId = R.layout.connection_error;
                break;
            case SERVER_ERROR:
                layoutId = R.layout.server_error;
                break;
            case EMPTY_CONTENT_ERROR:
                layoutId = R.layout.empty_result;
                break;
            case UNAUTHORIZED_SAVED_EMPTY_CONTENT_ERROR:
                layoutId = R.layout.unauthorized_saved_empty_result;
                break;
        }
        return layoutId;
    }

    // Implements advertisement cell methods

    public AdvertisementViewHolder getAdvertisementHolder(HeadlineLayoutPage.CellType cellType, boolean nativeAds) {
        // The layout is chosen by ad format alone. A fresh view gets a holder prepared for the
        // current mode, and the kind tag is rewritten on every call so isAdvertisementCell and
        // onRecycle recognise the slot.
        int layoutId = getAdViewHolderLayoutId(nativeAds);
        AdvertisementViewHolder adHolder;
        View convertView = getReusedCell(layoutId);
        if (convertView == null) {
            convertView = inflateWithParent(layoutId);
            adHolder = prepareAdvertisementCell(convertView, nativeAds);
            convertView.setTag(R.id.cell_holder, adHolder);
        } else {
            adHolder = (AdvertisementViewHolder) convertView.getTag(R.id.cell_holder);
        }
        convertView.setTag(R.id.headline_grid_cell_type, cellType);
        return adHolder;
    }

    /**
     * Native ads use one holder class told the mode, plus grid margins outside list mode; web ads
     * use separate list and grid holder classes.
     */
    private AdvertisementViewHolder prepareAdvertisementCell(View convertView, boolean nativeAd) {
        AdvertisementViewHolder holder;
        if (nativeAd) {
            NativeAdvertisementViewHolder nativeHolder = new NativeAdvertisementViewHolder(convertView, isListMode);
            if(!isListMode) {
                applyGridLayout(nativeHolder);
            }
            holder = nativeHolder;
        } else {
            if(isListMode) {
                holder = new ListWebAdvertisementViewHolder(convertView);
            } else {
                holder = new GridWebAdvertisementViewHolder(convertView);
            }
        }
        return holder;
    }

    /**
     * Puts the grid margin on all four sides of the ad cell.
     */
    private void applyGridLayout(AdvertisementViewHolder holder) {
        Resources resources = holder.itemView.getResources();

        int space = resources.getDimensionPixelOffset(R.dimen.headline_cell_margin_grid);

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        marginLayoutParams.leftMargin = space;
        marginLayoutParams.rightMargin = space;
        marginLayoutParams.topMargin = space;
        marginLayoutParams.bottomMargin = space;
    }

    public void onAdvertisementLoaded(AdvertisementViewHolder holder, View bannerAdView) {
        // In grid mode, once the banner that is attached to this holder has loaded, the cell is
        // measured and laid out again at its current size.
        if(!isListMode()) {
            if(bannerAdView == holder.adView) {
                manualMeasureCell(holder.itemView);
            }
        }
    }

    public void updateAdvertisementTouchInterception(AdvertisementViewHolder holder, boolean contentScrolling) {
        // Touch interception on the ad container is enabled only in grid mode while the content is
        // scrolling.
        boolean isEnabled = !isListMode() && contentScrolling;
        holder.adContainer.setInterceptingEnabled(isEnabled);
    }

    // Implements location cell methods

    public GeoViewHolder getGeoHolder() {
        // Rewrites the Geo kind tag on every call, for reused and new views alike.
        GeoViewHolder holder;
        View convertView = getReusedCell(R.layout.geo_cell);
        if (convertView == null) {
            convertView = inflateWithParent(R.layout.geo_cell);
            holder = new GeoViewHolder(convertView);
            convertView.setTag(R.id.cell_holder, holder);
        } else {
            holder = (GeoViewHolder) convertView.getTag(R.id.cell_holder);
        }
        convertView.setTag(R.id.headline_grid_cell_type, HeadlineLayoutPage.CellType.Geo);
        return holder;
    }

    // Implements common grid methods

    private void manualMeasureCell(View cellLayoutView) {
        // Re-measures with EXACTLY the current measured width and height and lays out at the
        // current bounds. The cell keeps its outer size (300x400 stays 300x400) while its children
        // are arranged again, without asking the parent for a new layout pass.
        cellLayoutView.forceLayout();
        cellLayoutView.measure(View.MeasureSpec.makeMeasureSpec(cellLayoutView.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(cellLayoutView.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        cellLayoutView.layout(cellLayoutView.getLeft(), cellLayoutView.getTop(), cellLayoutView.getRight(), cellLayoutView.getBottom());
    }

    // Implements grid cell bind methods

    public void bindAdvertisementHolder(AdvertisementViewHolder holder, View bannerAdView, Object newsContent) {
        // Attaches the banner only when a different one is held. The news content is stored as the
        // view's plain tag, and the optional remove-ads button opens the premium landing with no
        // card.
        if(holder.adView != bannerAdView) {
            holder.attachAdView(bannerAdView);
        }

        updateAdvertisementColors(holder);

        holder.itemView.setTag(newsContent);

        if(holder.removeAdsButton != null) {
            holder.removeAdsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onShowPremiumLandingPressed(N360Statistics.PremiumLandingOpenPlace.Advertisement, null);
                    }
                }
            });
        }
    }

    public ActionPromoViewHolder getActionPromoCell(ActionPromoCard card, HeadlineLayoutPage.CellType cellType) {
        View actionPromoView = null;

        // Dispatches on the card type to a getter that reuses or builds the view. Subscription and
        // PremiumIntroduction share the premium introduction layout and are told apart when bound;
        // a type with no case here yields a null holder.
        switch(card.getCardType()) {
            case CreateAccount:
                actionPromoView = getCreateAccountCell(card);
                break;
            case AddTopics:
                actionPromoView = getAddTopicsCell((AddTopicsCard) card);
                break;
            case SoccerWidget:
                actionPromoView = getSoccerWidgetCell();
                break;
            case SoccerSchedule:
                actionPromoView = getSoccerScheduleCell();
                break;
            case SoccerMatch:
                actionPromoView = getSoccerMatchCell();
                break;
            case Welcome:
                actionPromoView = getWelcomeCell();
                break;
            case Intro:
                actionPromoView = getIntroCell();
                break;
            case Tutorial:
                actionPromoView = getTutorialCell();
                break;
            case Saved:
                actionPromoView = getSavedCell();
                break;
            case SoccerIntro:
                actionPromoView = getSoccerIntroCell();
                break;
            case SoccerHint:
                actionPromoView = getSoccerHintCell();
                break;
            case Invitation:
                actionPromoView = getInvitationCell();
                break;
            case Invited:
                actionPromoView = getInvitedCell();
                break;
            case InviteeIntro:
                actionPromoView = getInviteeCell();
                break;
            case SubscriptionExpiring:
                actionPromoView = getSubscriptionExpiringCell();
                break;
            case Subscription:
                actionPromoView = getPremiumIntroCell();
                break;
            case PremiumIntroduction:
                actionPromoView = getPremiumIntroCell();
                break;
        }

        ActionPromoViewHolder holder = null;
        if(actionPromoView != null) {
            // The kind tag is rewritten on every call, for new and reused views.
            actionPromoView.setTag(R.id.headline_grid_cell_type, cellType);
            holder = (ActionPromoViewHolder) actionPromoView.getTag(R.id.cell_holder);
        }
        return holder;
    }

    public ActionPromoCard getHolderCard(ActionPromoViewHolder holder) {
        // The card is the view's plain tag set by bindActionPromoCell, so this returns null before
        // the first bind and the previous card while a new bind is running.
        return (ActionPromoCard) holder.itemView.getTag();
    }

    // Opened to inheritors

    public void bindActionPromoCell(View view, ActionPromoCard card) {
        // Only the listed types have bind steps; the rest are wired once when prepared. The card
        // is stored only after binding, so binders can call getHolderCard to compare the old card
        // with the new one, as the soccer cells do to reset their page.
        switch(card.getCardType()) {
            case SoccerWidget:
                bindSoccerWidgetCell(view, (SoccerWidgetCard) card);
                break;
            case SoccerSchedule:
                bindSoccerScheduleCell(view, (SoccerScheduleCard) card);
                break;
            case Saved:
                bindSavedCell(view, (SavedCard) card);
                break;
            case SoccerMatch:
                bindSoccerMatchCell(view, (SoccerMatchCard) card);
                break;
            case Welcome:
                bindWelcomeCell(view, card);
                break;
            case SubscriptionExpiring:
                bindSubscriptionExpiringCell(view);
                break;
            case Subscription:
                bindSubscriptionCell(view);
                break;
            case PremiumIntroduction:
                bindPremiumIntroductionCell(view);
                break;
        }
        view.setTag(card);
    }

    // Implements create account cell methods

    private View getCreateAccountCell(ActionPromoCard createAccountcard) {
        // The card is captured in the button listeners only when the view is first created, so a
        // reused view keeps the listeners built for the card it was created with.
        int layoutId = getCreateAccountCellLayoutId();
        View convertView = getReusedCell(layoutId);
        if (convertView == null) {
            convertView = inflateWithParent(layoutId);

            ActionPromoViewHolder holder = prepareCreateAccountCell(convertView, createAccountcard);
            convertView.setTag(R.id.cell_holder, holder);
        }
        updateActionPromoCell(convertView);
        return convertView;
    }

    protected ActionPromoViewHolder prepareCreateAccountCell(View rootView, final ActionPromoCard card) {
        // Wires each of the four sign-in buttons to its own sign-in method; all four report the
        // same card.
        ActionPromoCreateAccountViewHolder holder = createCreateAccountViewHolder(rootView);

        bindCreateAccountButton(
                holder.facebookButton, card,
                com.torberel.news360app.settings.SettingsManager.SignIn.FACEBOOK
        );

        bindCreateAccountButton(
                holder.twitterButton, card,
                com.torberel.news360app.settings.SettingsManager.SignIn.TWITTER
        );

        bindCreateAccountButton(
                holder.googleButton, card,
                com.torberel.news360app.settings.SettingsManager.SignIn.GOOGLE_ID
        );

        bindCreateAccountButton(
                holder.emailButton, card,
                com.torberel.news360app.settings.SettingsManager.SignIn.MAIL
        );
        return holder;
    }

    private ActionPromoCreateAccountViewHolder createCreateAccountViewHolder(View rootView) {
        return isListMode() ? new ActionPromoListCreateAccountViewHolder(rootView, isListMode) :
                new ActionPromoGridCreateAccountViewHolder(rootView, isListMode);
    }

    protected void bindCreateAccountButton(View button, final ActionPromoCard card, final com.torberel.news360app.settings.SettingsManager.SignIn signIn) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onCreateAccount(card, signIn);
                }
            }
        });
    }

    // Implements add topics cell methods

    protected ActionPromoViewHolder prepareAddTopicsCell(View rootView, final AddTopicsCard card) {
        // The adapter and explore listener are set up once, for the card the view is first created
        // with.
        ActionPromoAddTopicsViewHolder holder = createAddTopicsViewHolder(rootView);

        applyAddTopicsAdapter(holder.recyclerView, card);
        bindAddTopicsLoadMoreListener(card, holder.findMoreButton);

        return holder;
    }

    private ActionPromoAddTopicsViewHolder createAddTopicsViewHolder(View rootView) {
        return isListMode() ? new ActionPromoListAddTopicsViewHolder(rootView, isListMode) :
                new ActionPromoGridAddTopicsViewHolder(rootView, isListMode);
    }

    private View getAddTopicsCell(AddTopicsCard card) {
        int layoutId = getAddTopicsCellLayoutId();
        View convertView = getReusedCell(layoutId);
        if (convertView == null) {
            convertView = inflateWithParent(layoutId);

            ActionPromoViewHolder holder = prepareAddTopicsCell(convertView, card);
            convertView.setTag(R.id.cell_holder, holder);
        }

        updateActionPromoCell(convertView);
        return convertView;
    }

    // Protected for inheritors

    protected void applyAddTopicsAdapter(RecyclerView recyclerView, AddTopicsCard card) {
        // Builds a new theme factory and adapter around the card's themes and replaces the
        // recycler's adapter.
        AddTopicsAdapter adapter = new AddTopicsAdapter(getContext(), createThemesFactory(card));
        adapter.setThemes(card.getElements());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    protected void bindAddTopicsLoadMoreListener(final ActionPromoCard card, TextView loadMoreView) {
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onExplorePressed(card);
                }
            }
        });
    }

    /**
     * Returns the first themes, as many as the recycler has child views, capped by the theme
     * count. Example: ten themes with four children attached gives the first four.
     */
    public List<Theme> addTopicsViewVisibleThemes(AddTopicsCard addTopicsCard, View addTopicsView) {
        RecyclerView recyclerView = (RecyclerView) addTopicsView.findViewById(R.id.recycler_view);

        List<Theme> themes = addTopicsCard.getElements();
        return themes.subList(0, Math.min(themes.size(), recyclerView.getChildCount()));
    }

    // Implements themes micro cells methods

    private ThemeCellFactory createThemesFactory(final AddTopicsCard card) {
        // Subscribe buttons are always shown, and both the subscribe button and the tile toggle
        // the theme. Subscribed state comes from the profile helper and the network from the feed
        // listener.
        ThemeCellFactory factory = new ThemeCellFactory(context, 0);

        factory.setUseTextCells(true);
        factory.setUseApCells(true);

        factory.setListener(new ThemeCellFactoryListenerAdapter() {

            @Override
            public boolean isThemeSubscribeVisible(Theme theme) {
                return true;
            }

            @Override
            public void onThemeSubscribeClick(Theme theme) {
                HeadlineCellFactory.this.onThemeClick(theme, card);
            }

            @Override
            public void onThemeClick(Theme theme) {
                HeadlineCellFactory.this.onThemeClick(theme, card);
            }

            @Override
            public boolean isThemeSubscribed(Theme theme) {
                return profileHelper.isThemeSubscribed(theme);
            }

            @Override
            public SocialManager.ServiceType getThemeNetwork(Theme theme) {
                return HeadlineCellFactory.this.getThemeNetwork(theme);
            }
        });

        return factory;
    }

    private void onThemeClick(Theme theme, AddTopicsCard card) {
        // The subscription is toggled first, so the listener sees the new state when it is told
        // about the card.
        profileHelper.toggleTheme(theme);

        if(listener != null) {
            listener.onThemeClick(card);
        }
    }

    private SocialManager.ServiceType getThemeNetwork(Theme theme) {
        // Null when there is no listener.
        return listener != null ? listener.getThemeNetwork(theme) : null;
    }

    // Implements soccer cards methods

    private View getSoccerWidgetCell() {
        // Reuse or inflate, then update the holder's layout on every call.
        int layoutId = R.layout.action_promo_modern_soccer_widget;
        View convertView = getReusedCell(layoutId);

        if (convertView == null) {
            convertView = inflateWithParent(layoutId);

            ActionPromoViewHolder holder = prepareSoccerWidgetCell(convertView);
            convertView.setTag(R.id.cell_holder, holder);
        }
        updateActionPromoCell(convertView);
        return convertView;
    }

    private View getSoccerScheduleCell() {
        int layoutId = R.layout.action_promo_modern_soccer_schedule;
        View convertView = getReusedCell(layoutId);
        if (convertView == null) {
            convertView = inflateWithParent(layoutId);

            ActionPromoViewHolder holder = prepareSoccerScheduleCell(convertView);
            convertView.setTag(R.id.cell_holder, holder);
        }
        updateActionPromoCell(convertView);
        return convertView;
    }

    private ActionPromoViewHolder prepareSoccerWidgetCell(View convertView) {
        // The holder class follows the mode; the adapter and pagination buttons are wired once,
        // and a page change reports the card currently bound to the holder.
        final ActionPromoSoccerWidgetViewHolder holder = isListMode ? new ActionPromoListSoccerWidgetViewHolder(convertView, isListMode)
                : new ActionPromoGridSoccerWidgetViewHolder(convertView, isListMode);

        createSoccerWidgetAdapter(holder);
        initPaginationHolderListeners(holder.getPaginationHolder(), new Runnable() {
            @Override
            public void run() {
                if(listener != null) {
                    listener.onSoccerWidgetPageChanged((SoccerWidgetCard) getHolderCard(holder));
                }
            }
        });

        return holder;
    }

    private ActionPromoViewHolder prepareSoccerScheduleCell(View convertView) {
        // The footer button reports whichever schedule card is bound when it is tapped.
        final ActionPromoSoccerScheduleViewHolder holder = new ActionPromoSoccerScheduleViewHolder(convertView, isListMode);
        holder.getFooterButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onSoccerWidgetOpenFootballPressed((SoccerScheduleCard) getHolderCard(holder));
                }
            }
        });
        return holder;
    }

    private void createSoccerWidgetAdapter(final ActionPromoSoccerWidgetViewHolder holder) {
        // A match tap reports the card bound at tap time through getHolderCard, not the card
        // present when the adapter was created.
        SizeTrackingViewPager pager = holder.getPaginationHolder().getViewPager();

        SoccerWidgetAdapter adapter = new SoccerWidgetAdapter();
        adapter.setListener(new SoccerWidgetAdapter.Listener() {
            @Override
            public void soccerCellPressed(SoccerMatch match) {
                if(listener != null) {
                    listener.onSoccerMatchPressed((SoccerWidgetCard) getHolderCard(holder), match);
                }
            }
        });
        pager.setAdapter(adapter);
    }

    public List<SoccerMatch> soccerWidgetViewVisibleMatches(SoccerWidgetCard card, View view) {
        // Returns the matches on the pager's current page, as reported by the adapter.
        ActionPromoSoccerWidgetViewHolder holder = (ActionPromoSoccerWidgetViewHolder) view.getTag(R.id.cell_holder);

        SizeTrackingViewPager pager = holder.getPaginationHolder().getViewPager();
        int currentItem = pager.getCurrentItem();

        SoccerWidgetAdapter adapter = (SoccerWidgetAdapter) pager.getAdapter();
        return adapter.getMatches(currentItem);
    }

    public List<SoccerMatch> soccerScheduleViewVisibleMatches(SoccerScheduleCard card, View view) {
        // Reads the groups that bindSoccerScheduleCell stored on the view and flattens their
        // matches in group order, so the cell must have been bound first.
        ActionPromoSoccerScheduleViewHolder holder = (ActionPromoSoccerScheduleViewHolder) view.getTag(R.id.cell_holder);
        List<SoccerScheduleDataBuilder.Group> groups = (List<SoccerScheduleDataBuilder.Group>) view.getTag(R.id.cell_soccer_schedule_groups);

        List<SoccerMatch> matches = new ArrayList<SoccerMatch>();
        for(SoccerScheduleDataBuilder.Group group : groups) {
            matches.addAll(group.matches);
        }
        return matches;
    }

    private void bindSoccerScheduleCell(View view, SoccerScheduleCard card) {
        ActionPromoSoccerScheduleViewHolder holder = (ActionPromoSoccerScheduleViewHolder) view.getTag(R.id.cell_holder);

        // The footer is shown only once the profile is initialized and the soccer home is enabled.
        // Old rows are removed before new ones are added, so rebinding does not stack rows.
        boolean footerVisible = !GApp.instance.needToInitializeProfile() && GApp.isSoccerHomeEnabled(getContext());
        holder.setFooterVisibility(footerVisible);
        holder.removeCells();

        // One placeholder drawable is shared by the league and match binders; the match binder
        // sends its image requests back to this factory.
        SoccerMatchCellBinder matchCellBinder = new SoccerMatchCellBinder();
        Drawable placeholder = ContextCompat.getDrawable(view.getContext(), R.drawable.soccer_image_placeholder_dark);
        matchCellBinder.setExplicitPlaceholder(placeholder);
        matchCellBinder.setListener(this);

        SoccerLeagueCellBinder leagueCellBinder = new SoccerLeagueCellBinder();
        leagueCellBinder.setExplicitPlaceholder(placeholder);
        leagueCellBinder.setListener(createLeagueCellBinderListener(card));

        List<SoccerMatch> matches = card.getMatches();
        // Each group adds one league header followed by one row per match; the groups are stored
        // on the view for soccerScheduleViewVisibleMatches.
        List<SoccerScheduleDataBuilder.Group> groups = new SoccerScheduleDataBuilder().build(matches, 5);
        for(SoccerScheduleDataBuilder.Group group : groups) {
            leagueCellBinder.bind(holder.addLeagueCell(), group.league, true);

            for(SoccerMatch match : group.matches) {
                SoccerMatchCellViewHolder matchCell = holder.addMatchCell();
                bindMatchCell(matchCellBinder, matchCell, match, card);
            }
        }

        view.setTag(R.id.cell_soccer_schedule_groups, groups);
    }

    private SoccerLeagueCellBinder.Listener createLeagueCellBinderListener(final SoccerScheduleCard card) {
        // League taps report the schedule card and league; image requests go to the listener.
        return new SoccerLeagueCellBinder.Listener() {
            @Override
            public void onSoccerLeaguePressed(SoccerLeague league) {
                if(listener != null) {
                    listener.onSoccerLeaguePressed(card, league);
                }
            }

            @Override
            public void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion) {
                if(listener != null) {
                    listener.loadImage(image, size, completion);
                }
            }
        };
    }

    private void bindMatchCell(SoccerMatchCellBinder binder, SoccerMatchCellViewHolder cellViewHolder, final SoccerMatch match, final BaseSoccerWidgetCard card) {
        // Binds the row's content and makes a tap report this match together with its card.
        binder.bindSoccerCell(cellViewHolder, match);
        cellViewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onSoccerMatchPressed(card, match);
                }
            }
        });
    }

    private void bindSoccerWidgetCell(final View view, final SoccerWidgetCard card) {
        // The page is reset to 0 only when a different card arrives; getHolderCard still returns
        // the previous card here. List mode allows up to 4 rows per page and sizes the pager to
        // fit them.
        final ActionPromoSoccerWidgetViewHolder holder = (ActionPromoSoccerWidgetViewHolder) view.getTag(R.id.cell_holder);
        SizeTrackingViewPager pager = holder.getPaginationHolder().getViewPager();
        SoccerWidgetAdapter adapter = (SoccerWidgetAdapter) pager.getAdapter();

        boolean isNewCard = getHolderCard(holder) != card;
        if(isNewCard) {
            pager.setCurrentItem(0);
        }

        adapter.setMatches(card.getMatches());
        adapter.updatePageLayouts(pager);

        if(isListMode) {
            updateMaxCellCount(holder, card, 4);

            // Example: rows of 60px and 6 matches give a maximum of min(6, 4) = 4 rows, so the
            // pager becomes 240px tall.
            pager.getLayoutParams().height = getSoccerCellSize() * adapter.getMaxCellCount();
        } else {
            // In grid mode the row count follows the pager's height. If the centered height holds
            // fewer rows than there are matches, the count is taken from the other height.
            // Example: 300px centered with 60px rows fits 5; with 8 matches, 5 < 8, so
            // getPagerHeight(false) decides.
            pager.setListener(new SizeTrackingViewPager.OnSizeChangedListener() {
                @Override
                public void onSizeChanged(int w, int h, int oldW, int oldH) {
                    if(h != oldH) {
                        int supposedSoccerCellCount = getGridSupposedSoccerCellCount(holder, true);
                        int maxCellCount = supposedSoccerCellCount < card.getMatches().size() ? getGridSupposedSoccerCellCount(holder, false) : supposedSoccerCellCount;

                        updateMaxCellCount(holder, card, maxCellCount);

                        manualMeasureCell(view);
                    }
                }
            });
        }
    }

    private int getGridSupposedSoccerCellCount(ActionPromoSoccerWidgetViewHolder holder, boolean centered) {
        // Integer division rounds down, so a partial row is never counted.
        return holder.getPaginationHolder().getPagerHeight(centered) / getSoccerCellSize();
    }

    private int getSoccerCellSize() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.ap_soccer_match_cell_min_height);
    }

    private void updateMaxCellCount(ActionPromoSoccerWidgetViewHolder holder, SoccerWidgetCard card, int maxCellCount) {
        // Caps the row count at the number of matches, then refreshes the pagination controls.
        ActionPromoPaginationViewHolder paginationHolder = holder.getPaginationHolder();

        SoccerWidgetAdapter adapter = (SoccerWidgetAdapter) paginationHolder.getViewPager().getAdapter();
        adapter.setMaxCellCount(Math.min(card.getMatches().size(), maxCellCount));

        updateSoccerCardPagination(paginationHolder);
    }

    /**
     * Reuse or inflate, then update the holder's layout on every call.
     */
    private View getSoccerMatchCell() {
        int layoutId = R.layout.action_promo_modern_soccer_match;
        View convertView = getReusedCell(layoutId);

        if (convertView == null) {
            convertView = inflateWithParent(layoutId);

            ActionPromoViewHolder holder = prepareSoccerMatchCell(convertView);
            convertView.setTag(R.id.cell_holder, holder);
        }
        updateActionPromoCell(convertView);
        return convertView;
    }

    private ActionPromoViewHolder prepareSoccerMatchCell(View convertView) {
        // The holder class follows the mode; the match adapter and pagination buttons are set up
        // once, with no page-change callback.
        ActionPromoSoccerMatchViewHolder holder = isListMode ? new ActionPromoListSoccerMatchViewHolder(convertView, isListMode)
                : new ActionPromoGridSoccerMatchViewHolder(convertView, isListMode);

        createSoccerMatchAdapter(holder);
        initPaginationHolderListeners(holder.getPaginationHolder(), null);

        return holder;
    }

    private void createSoccerMatchAdapter(ActionPromoSoccerMatchViewHolder holder) {
        SizeTrackingViewPager pager = holder.getPaginationHolder().getViewPager();
        pager.setAdapter(new SoccerMatchAdapter(pager.getContext()));
    }

    private void bindSoccerMatchCell(final View view, SoccerMatchCard card) {
        // The page resets only for a different card. The header shows the league, the info row
        // shows the match, and the adapter receives the match's events.
        final ActionPromoSoccerMatchViewHolder holder = (ActionPromoSoccerMatchViewHolder) view.getTag(R.id.cell_holder);

        final ActionPromoPaginationViewHolder paginationHolder = holder.getPaginationHolder();
        final SizeTrackingViewPager pager = paginationHolder.getViewPager();
        final SoccerMatchAdapter adapter = (SoccerMatchAdapter) pager.getAdapter();
        final SoccerMatch match = card.getMatch();

        boolean isNewCard = getHolderCard(holder) != card;
        if(isNewCard) {
            pager.setCurrentItem(0);
        }

        SoccerLeague league = match.getLeague();
        holder.getHeader().setText(league.getName());

        SoccerMatchCellViewHolder matchInfoHolder = holder.getMatchInfo();
        SoccerMatchCellBinder matchCellBinder = new SoccerMatchCellBinder();
        matchCellBinder.bindSoccerCell(matchInfoHolder, match);

        adapter.setMatch(match);
        adapter.updatePageLayouts(pager);

        if(isListMode) {
            // List mode sizes the pager to the height the adapter gives for the first 5 events.
            int availableHeight = adapter.getFirstEventsHeight(5);
            updateAvailableHeight(holder, availableHeight);

            pager.getLayoutParams().height = availableHeight;
        } else {
            // In grid mode, if the content needs more than one page at the centered height, the
            // non-centered height is used; otherwise the centered height.
            pager.setListener(new SizeTrackingViewPager.OnSizeChangedListener() {
                @Override
                public void onSizeChanged(int w, int h, int oldW, int oldH) {
                    if(h != oldH) {
                        int firstPageHeight = paginationHolder.getPagerHeight(true);
                        int matchHeight;
                        if (adapter.getSupposedPageCount(firstPageHeight) > 1) {
                            matchHeight = paginationHolder.getPagerHeight(false);
                        } else {
                            matchHeight = firstPageHeight;
                        }

                        updateAvailableHeight(holder, matchHeight);

                        manualMeasureCell(view);
                    }
                }
            });
        }
    }

    private void updateAvailableHeight(ActionPromoSoccerMatchViewHolder holder, int availableHeight) {
        // Passes the height to the adapter and refreshes the pagination controls.
        ActionPromoPaginationViewHolder paginationHolder = holder.getPaginationHolder();

        SoccerMatchAdapter adapter = (SoccerMatchAdapter) paginationHolder.getViewPager().getAdapter();
        adapter.setAvailableHeight(availableHeight);

        updateSoccerCardPagination(paginationHolder);
    }

    private void initPaginationHolderListeners(final ActionPromoPaginationViewHolder holder, final Runnable onPageChanged) {
        final SizeTrackingViewPager pager = holder.getViewPager();
        // Swiping is allowed only in list mode; in grid mode pages change only through the back
        // and next buttons.
        pager.setTouchEnabled(isListMode);

        holder.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one page back from the current one and then runs the optional callback.
                int currentItem = pager.getCurrentItem();
                setCurrentSoccerPage(currentItem - 1, holder);

                if(onPageChanged != null) {
                    onPageChanged.run();
                }
            }
        });

        holder.getNextButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = pager.getCurrentItem();
                setCurrentSoccerPage(currentItem + 1, holder);

                if(onPageChanged != null) {
                    onPageChanged.run();
                }
            }
        });

        final PageIndicatorView pageIndicator = holder.getPageIndicator();
        // Keeps the indicator and the button states in step with the selected page, whether it was
        // changed by a swipe or by a button.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pageIndicator.setSelectedPage(position);

                updateSoccerCardPaginationButtons(holder);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    // State changers

    protected void setCurrentSoccerPage(int page, ActionPromoPaginationViewHolder holder) {
        // Scrolls with animation, remeasures the cell in grid mode, then updates the buttons.
        ViewPager viewPager = holder.getViewPager();
        viewPager.setCurrentItem(page, true);

        remeasureSoccerPagerIfNeeded(viewPager);

        updateSoccerCardPaginationButtons(holder);
    }

    // Private methods

    private void updateSoccerCardPagination(ActionPromoPaginationViewHolder holder) {
        // The paging controls are shown only when there is more than one page.
        int pageCount = holder.getViewPager().getAdapter().getCount();
        holder.getPageIndicator().setPageCount(pageCount);

        holder.setPagingVisibility(pageCount > 1);

        updateSoccerCardPaginationButtons(holder);
    }

    private void updateSoccerCardPaginationButtons(ActionPromoPaginationViewHolder holder) {
        // Back is off on the first page and next on the last. Example: with 3 pages on page 2,
        // next is off; with one page both are off.
        ViewPager viewPager = holder.getViewPager();
        int pageCount = viewPager.getAdapter().getCount();
        int currentItem = viewPager.getCurrentItem();

        setSoccerCardPaginationButtonEnabled(holder.getBackButton(), currentItem != 0);
        setSoccerCardPaginationButtonEnabled(holder.getNextButton(), currentItem != pageCount - 1);
    }

    private void setSoccerCardPaginationButtonEnabled(View button, boolean enabled) {
        // A disabled button is dimmed to 40% alpha as well as disabled.
        button.setAlpha(enabled ? 1f : 0.4f);
        button.setEnabled(enabled);
    }

    private void remeasureSoccerPagerIfNeeded(ViewPager viewPager) {
        // Only grid cells need a manual measure after a page change.
        if(!isListMode) {
            manualMeasureCell(viewPager);
        }
    }

    private void bindSubscriptionExpiringCell(View view) {
        // Shows the days left while more than a minute of premium remains; otherwise, including
        // when there is no profile, shows the expired text.
        ActionPromoSubscriptionExpiringViewHolder holder = (ActionPromoSubscriptionExpiringViewHolder) view.getTag(R.id.cell_holder);
        Profile profile = getProfile();

        boolean hasDaysLeft = needShowExpiringDays();
        if(hasDaysLeft) {
            holder.setDaysLeftText(DateTools.createRelativeDaysDate(profile.timeToPremiumEnd(), true, null));
        } else {
            holder.setExpiredText();
        }
    }

    private boolean needShowExpiringDays() {
        // False without a profile, so the caller never reads the remaining time of a null profile.
        boolean hasDaysLeft = false;
        Profile profile = getProfile();
        if(profile != null) {
            hasDaysLeft = profile.timeToPremiumEnd() > DateUtils.MINUTE_IN_MILLIS;
        }
        return hasDaysLeft;
    }

    private void bindPremiumIntroductionCell(View view) {
        // The type is applied at once and again on a later message-queue pass, which the posted
        // runnable does only in grid mode.
        final ActionPromoPremiumIntroductionViewHolder holder = (ActionPromoPremiumIntroductionViewHolder) view.getTag(R.id.cell_holder);

        final ActionPromoPremiumIntroductionViewHolder.Type type = getPremiumIntroductionType(view);
        holder.setType(type);

        view.post(new Runnable() {
            @Override
            public void run() {
                if(!isListMode) {
                    holder.setType(type);
                }
            }
        });
    }

    private ActionPromoPremiumIntroductionViewHolder.Type getPremiumIntroductionType(View view) {
        SettingsManager settingsManager = SettingsManager.getInstance(view.getContext());
        // NewUser while the premium introduction hint has never been counted as shown; otherwise
        // OldPremiumUser for an active premium profile and OldNonPremiumUser for the rest,
        // including when there is no profile.
        boolean optedOut = settingsManager.getHintDisplayCount(SettingsManager.HintType.PREMIUM_INTRODUCTION_CARD) > 0;

        ActionPromoPremiumIntroductionViewHolder.Type type = ActionPromoPremiumIntroductionViewHolder.Type.NewUser;
        if(optedOut) {
            Profile profile = getProfile();

            boolean premiumUser = profile != null && profile.isPremiumActive();
            type = premiumUser ? ActionPromoPremiumIntroductionViewHolder.Type.OldPremiumUser :
                    ActionPromoPremiumIntroductionViewHolder.Type.OldNonPremiumUser;
        }
        return type;
    }

    private void bindSubscriptionCell(View view) {
        // Subscription cards always use the NewUser type.
        ActionPromoPremiumIntroductionViewHolder holder = (ActionPromoPremiumIntroductionViewHolder) view.getTag(R.id.cell_holder);
        holder.setType(ActionPromoPremiumIntroductionViewHolder.Type.NewUser);
    }

    // Implements welcome cell methods

    private View getWelcomeCell() {
        // Reuse or inflate, then update the holder's layout on every call.
        int layoutId = getWelcomeCellLayoutId();
        View convertView = getReusedCell(layoutId);
        if (convertView == null) {
            convertView = inflateWithParent(layoutId);

            ActionPromoViewHolder holder = prepareWelcomeCell(convertView);
            convertView.setTag(R.id.cell_holder, holder);
        }
        updateActionPromoCell(convertView);
        return convertView;
    }

    protected ActionPromoWelcomeViewHolder prepareWelcomeCell(View rootView) {
        return isListMode() ? new ActionPromoListWelcomeViewHolder(rootView, isListMode) :
                new ActionPromoGridWelcomeViewHolder(rootView, isListMode);
    }

    /**
     * Soccer mode needs the soccer intro card to be supported, and then either a hidden soccer
     * home or a profile with a soccer home and any soccer theme. Soccer mode switches the subtitle
     * and shows the button. The button explores when the home is hidden and otherwise opens
     * football.
     */
    private void bindWelcomeCell(View view, final ActionPromoCard card) {
        ActionPromoWelcomeViewHolder holder = (ActionPromoWelcomeViewHolder) view.getTag(R.id.cell_holder);
        Context context = getContext();

        boolean soccerIntroCardSupported = GApp.isSoccerIntroCardSupported(context);
        final boolean isHomeHidden = soccerIntroCardSupported && !GApp.isSoccerHomeEnabled(context);

        boolean isSoccerMode = false;
        if(soccerIntroCardSupported) {
            Profile profile = getProfile();
            isSoccerMode = (profile != null && profile.hasSoccerHome() && profile.containsAnySoccerThemes()) || isHomeHidden;
        }

        int stringId = isSoccerMode ? R.string.ap_welcome_subtitle_soccer : R.string.ap_welcome_subtitle;
        holder.subTitle.setText(stringId);

        holder.buttonTopSpacer.setVisibility(isSoccerMode ? View.VISIBLE : View.GONE);
        holder.button.setVisibility(isSoccerMode ? View.VISIBLE : View.GONE);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    if(isHomeHidden) {
                        listener.onExplorePressed(card);
                    } else {
                        listener.onWelcomeOpenFootballPressed();
                    }
                }
            }
        });
    }

    // Implements soccer intro cell methods

    private View getSoccerIntroCell() {
        // Reuse or inflate, then update the holder's layout on every call.
        int layoutId = R.layout.action_promo_modern_soccer_intro;
        View convertView = getReusedCell(layoutId);

        if (convertView == null) {
            convertView = inflateWithParent(layoutId);

            ActionPromoViewHolder holder = prepareSoccerIntroCell(convertView);
            convertView.setTag(R.id.cell_holder, holder);
        }
        updateActionPromoCell(convertView);
        return convertView;
    }

    private ActionPromoViewHolder prepareSoccerIntroCell(View convertView) {
        // The setup button is wired once and has no per-card data.
        ActionPromoSoccerIntroViewHolder holder = new ActionPromoSoccerIntroViewHolder(convertView, isListMode);
        holder.setupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onSetupSoccerPressed();
                }
            }
        });
        return holder;
    }

    // Implements soccer hint cell methods

    private View getSoccerHintCell() {
        // Reuse or inflate, then update the holder's layout on every call.
        int layoutId = R.layout.action_promo_modern_soccer_hint;
        View convertView = getReusedCell(layoutId);

        if (convertView == null) {
            convertView = inflateWithParent(layoutId);

            ActionPromoViewHolder holder = prepareSoccerHintCell(convertView);
            convertView.setTag(R.id.cell_holder, holder);
        }
        updateActionPromoCell(convertView);
        return convertView;
    }

    private ActionPromoViewHolder prepareSoccerHintCell(View convertView) {
        ActionPromoSoccerHintViewHolder holder = new ActionPromoSoccerHintViewHolder(convertView, isListMode);
        holder.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onSoccerHintPressed();
                }
            }
        });
        return holder;
    }

    // Implements invitation cell methods

    private View getInvitationCell() {
        // Reuse or inflate, then update the holder's layout on every call.
        View convertView = getReusedCell(R.layout.action_promo_modern_invitation);
        if (convertView == null) {
            convertView = inflateWithParent(R.layout.action_promo_modern_invitation);

            ActionPromoViewHolder holder = prepareInvitationCell(convertView);
            convertView.setTag(R.id.cell_holder, holder);
        }
        updateActionPromoCell(convertView);
        return convertView;
    }

    protected ActionPromoViewHolder prepareInvitationCell(View rootView) {
        // The card is read from the holder at tap time, so a reused view reports the card
        // currently bound.
        final ActionPromoInvitationViewHolder holder = createInvitationViewHolder(rootView);
        holder.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onInvitationPressed(getHolderCard(holder), N360Statistics.InvitationSharingOpenPlace.InvitationCard);
                }
            }
        });
        return holder;
    }

    private ActionPromoInvitationViewHolder createInvitationViewHolder(View rootView) {
        return isListMode() ? new ActionPromoListInvitationViewHolder(rootView, isListMode) :
                new ActionPromoGridInvitationViewHolder(rootView, isListMode);
    }

    private View getInvitedCell() {
        View convertView = getReusedCell(R.layout.action_promo_modern_invited);
        if (convertView == null) {
            convertView = inflateWithParent(R.layout.action_promo_modern_invited);

            ActionPromoViewHolder holder = prepareInvitedCell(convertView);
            convertView.setTag(R.id.cell_holder, holder);
        }
        updateActionPromoCell(convertView);
        return convertView;
    }

    protected ActionPromoViewHolder prepareInvitedCell(View rootView) {
        // Same flow as the invitation card, reported from the accepted-invitation place.
        final ActionPromoInvitedViewHolder holder = createInvitedViewHolder(rootView);
        holder.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onInvitationPressed(getHolderCard(holder), N360Statistics.InvitationSharingOpenPlace.AcceptedInvitationCard);
                }
            }
        });
        return holder;
    }

    private ActionPromoInvitedViewHolder createInvitedViewHolder(View rootView) {
        return isListMode() ? new ActionPromoListInvitedViewHolder(rootView, isListMode) :
                new ActionPromoGridInvitedViewHolder(rootView, isListMode);
    }

    private View getInviteeCell() {
        View convertView = getReusedCell(R.layout.action_promo_modern_invitee);
        if (convertView == null) {
            convertView = inflateWithParent(R.layout.action_promo_modern_invitee);

            ActionPromoViewHolder holder = prepareInviteeCell(convertView);
            convertView.setTag(R.id.cell_holder, holder);
        }
        updateActionPromoCell(convertView);
        return convertView;
    }

    protected ActionPromoViewHolder prepareInviteeCell(View rootView) {
        // The setup button calls the same listener method as the intro card's setup button.
        final ActionPromoInviteeViewHolder holder = createInviteeViewHolder(rootView);
        holder.setupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onSetupPressed();
                }
            }
        });
        return holder;
    }

    private ActionPromoInviteeViewHolder createInviteeViewHolder(View rootView) {
        return isListMode() ? new ActionPromoListInviteeViewHolder(rootView, isListMode) :
                new ActionPromoGridInviteeViewHolder(rootView, isListMode);
    }

    // Implements subscription expiring cell methods

    private View getSubscriptionExpiringCell() {
        // Reuse or inflate, then update the holder's layout on every call.
        View convertView = getReusedCell(R.layout.action_promo_modern_subscription_expiring);
        if (convertView == null) {
            convertView = inflateWithParent(R.layout.action_promo_modern_subscription_expiring);

            ActionPromoViewHolder holder = prepareSubscriptionExpiringCell(convertView);
            convertView.setTag(R.id.cell_holder, holder);
        }
        updateActionPromoCell(convertView);
        return convertView;
    }

    protected ActionPromoViewHolder prepareSubscriptionExpiringCell(View rootView) {
        // Both buttons read the card from the holder at tap time and report it with the
        // subscription-expiring place.
        final ActionPromoSubscriptionExpiringViewHolder holder = createSubscriptionExpiringViewHolder(rootView);

        View renewButton = rootView.findViewById(R.id.renewButton);
        renewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onInvitationPressed(getHolderCard(holder), N360Statistics.InvitationSharingOpenPlace.SubscriptionExpiringCard);
                }
            }
        });

        View learnMoreButton = rootView.findViewById(2131362381);
        learnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onShowPremiumLandingPressed(N360Statistics.PremiumLandingOpenPlace.SubscriptionExpiringCard, getHolderCard(holder));
                }
            }
        });
        return holder;
    }

    private ActionPromoSubscriptionExpiringViewHolder createSubscriptionExpiringViewHolder(View rootView) {
        return isListMode() ? new ActionPromoListSubscriptionExpiringViewHolder(rootView, isListMode) :
                new ActionPromoGridSubscriptionExpiringViewHolder(rootView, isListMode);
    }

    // Implements premium introduction cell methods

    private View getPremiumIntroCell() {
        // Shared by Subscription and PremiumIntroduction cards; their bind methods set the holder
        // type.
        View convertView = getReusedCell(R.layout.action_promo_modern_premium_introduction);
        if (convertView == null) {
            convertView = inflateWithParent(R.layout.action_promo_modern_premium_introduction);

            ActionPromoViewHolder holder = preparePremiumIntroductionCell(convertView);
            convertView.setTag(R.id.cell_holder, holder);
        }
        updateActionPromoCell(convertView);
        return convertView;
    }

    private ActionPromoViewHolder preparePremiumIntroductionCell(final View rootView) {
        // What learn-more does is decided at tap time from the holder's type: an OldPremiumUser
        // opens settings, any other type opens the premium landing with the bound card. When the
        // holder asks for a page layout in grid mode, the cell is measured again in place.
        final ActionPromoPremiumIntroductionViewHolder holder = new ActionPromoPremiumIntroductionViewHolder(rootView, isListMode);

        View learnMoreButton = rootView.findViewById(R.id.learnMoreButton);
        learnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    if(holder.getType() == ActionPromoPremiumIntroductionViewHolder.Type.OldPremiumUser) {
                        listener.onSettingsPressed();
                    } else {
                        listener.onShowPremiumLandingPressed(N360Statistics.PremiumLandingOpenPlace.PremiumIntroductionCard,
                                getHolderCard(holder));
                    }
                }
            }
        });

        holder.setListener(new ActionPromoPremiumIntroductionViewHolder.Listener() {
            @Override
            public void onPageLayoutRequested() {
                if(!isListMode) {
                    manualMeasureCell(rootView);
                }
            }
        });
        return holder;
    }

    // Implements saved cell methods

    private View getSavedCell() {
        // Reuse or inflate, then update the holder's layout on every call.
        View convertView = getReusedCell(R.layout.action_promo_modern_saved);
        if (convertView == null) {
            convertView = inflateWithParent(R.layout.action_promo_modern_saved);

            ActionPromoViewHolder holder = prepareSavedCell(convertView);
            convertView.setTag(R.id.cell_holder, holder);
        }

        updateActionPromoCell(convertView);
        return convertView;
    }

    private ActionPromoViewHolder prepareSavedCell(View convertView) {
        // The holder class follows the mode; its button asks the listener for sign-up (true).
        ActionPromoSavedViewHolder holder = isListMode ? new ActionPromoListSavedViewHolder(convertView, isListMode)
                : new ActionPromoGridSavedViewHolder(convertView, isListMode);

        bindSignButtonListener(holder.signUpButton, true);
        return holder;
    }

    private void bindSavedCell(View view, SavedCard card) {
        ActionPromoSavedViewHolder holder = (ActionPromoSavedViewHolder) view.getTag(R.id.cell_holder);

        // The saved screen gets the sync text and other screens the next-action text; the title is
        // shown only for a first save.
        int stringId = card.isSavedScreen() ? R.string.ap_saved_sync : R.string.ap_saved_next_action;
        holder.setTitleVisibility(card.isFirstSave());

        holder.textView.setText(stringId);
    }

    // Implements intro cell methods

    private View getIntroCell() {
        // Reuse or inflate, then update the holder's layout on every call.
        int layoutId = getIntroCellLayoutId();
        View convertView = getReusedCell(layoutId);
        if (convertView == null) {
            convertView = inflateWithParent(layoutId);

            ActionPromoViewHolder holder = prepareIntroCell(convertView);
            convertView.setTag(R.id.cell_holder, holder);
        }
        updateActionPromoCell(convertView);
        return convertView;
    }

    protected ActionPromoViewHolder prepareIntroCell(View rootView) {
        // Setup opens the home-feed setup and the second button asks for sign-in (false).
        ActionPromoIntroViewHolder holder = createIntroViewHolder(rootView);

        bindSetupHomeFeedButtonListener(holder.setupButton);
        bindSignButtonListener(holder.signInButton, false);

        return holder;
    }

    private ActionPromoIntroViewHolder createIntroViewHolder(View rootView) {
        return isListMode() ? new ActionPromoListIntroViewHolder(rootView, isListMode) :
                new ActionPromoGridIntroViewHolder(rootView, isListMode);
    }

    protected void bindSetupHomeFeedButtonListener(View button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onSetupPressed();
                }
            }
        });
    }

    protected void bindSignButtonListener(View button, final boolean signUp) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onSignPressed(signUp);
                }
            }
        });
    }

    // Update action promo methods

    private void updateActionPromoCell(View convertView) {
        // Runs on every get, for new and reused views alike, so a promo cell's layout is always
        // refreshed before it is returned.
        ActionPromoViewHolder holder = (ActionPromoViewHolder) convertView.getTag(R.id.cell_holder);
        holder.updateLayout();
    }

    private void resetRootViewBg(View cellView, int rootViewId) {
        // Clears all padding and the background of the given child of the cell.
        View root = cellView.findViewById(rootViewId);
        root.setPadding(0, 0, 0, 0);
        root.setBackgroundDrawable(null);
    }

    protected void prepareActionPromoCellBackground(View cellView) {
        // The root padding and background are removed only on smartphones.
        if(DeviceManager.getInstance(getContext()).isSmartphone()) {
            resetRootViewBg(cellView, R.id.action_promo_root);
        }
    }

    private View getTutorialCell() {
        // Reuse or inflate, then update the holder's layout on every call.
        int layoutId = getTutorialCellLayoutId();
        View convertView = getReusedCell(layoutId);
        if (convertView == null) {
            convertView = inflateWithParent(layoutId);

            ActionPromoViewHolder holder = prepareTutorialCell(convertView);
            convertView.setTag(R.id.cell_holder, holder);
        }
        updateActionPromoCell(convertView);
        return convertView;
    }

    protected ActionPromoViewHolder prepareTutorialCell(View rootView) {
        // Uses the grid tutorial holder in both modes, passing the mode flag to it.
        return new ActionPromoGridTutorialViewHolder(rootView, isListMode);
    }

    // Implements soccer image loading methods

    @Override
    public void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion) {
        // Reached from the soccer match binder, which has this factory as its listener; requests
        // are dropped while no feed listener is set.
        if(listener != null) {
            listener.loadImage(image, size, completion);
        }
    }

    // Implements public methods

    public void setListener(HeadlineCellFactoryListener listener) {
        // Can be set after construction; every click and request checks it at the time it fires.
        this.listener = listener;
    }

    // Layout ids

    private int getAdViewHolderLayoutId(boolean nativeAds) {
        // The layout ids below are hooks for subclasses; the ad layout depends only on whether the
        // ad is native.
        return nativeAds ? R.layout.advertisement_native_cell : R.layout.advertisement_web_cell;
    }

    protected int getWelcomeCellLayoutId() {
        return R.layout.action_promo_modern_welcome;
    }

    protected int getAddTopicsCellLayoutId() {
        return R.layout.action_promo_modern_add_topics;
    }

    protected int getCreateAccountCellLayoutId() {
        return R.layout.action_promo_modern_create_account;
    }

    protected int getIntroCellLayoutId() {
        return R.layout.action_promo_modern_intro;
    }

    public int getLoadingCellLayoutId(HeadlineLayoutPage.CellType cellType) {
        // Every cell type maps to the large wireframe layout.
        return R.layout.headline_wireframe_cell_large;
    }

    protected int getTutorialCellLayoutId() {
        return R.layout.action_promo_modern_tutorial;
    }

    /**
     * Extends the action binder's listener so the same object can feed the overflow panel built in
     * onOverflowClicked.
     */
    public interface HeadlineCellFactoryListener extends HeadlineActionBinder.Listener {

        /**
         * Used as the inflation parent for cells made through inflateWithParent.
         */
        ViewGroup getParent();

        void onErrorRetryClick();
        void onBackToHomeClick();

        void openMore(Headline headline, N360Statistics.ArticlePlace place, HeadlineViewHolder holder);

        void openSource(Headline headline);

        void onCreateAccount(ActionPromoCard card, com.torberel.news360app.settings.SettingsManager.SignIn signIn);

        void onGeoSettingsClick();

        void loadNewsImage(NewsImage newsImage);
        void loadImage(Image image, ImageCommand.ImageSize imageSize, ImageCompletion completion);

        /**
         * Decides whether unsave replaces like and dislike, and whether list cells become
         * text-only.
         */
        boolean isHeadlineEditEnabled();
        void onHeadlineRemoveClick(Headline headline, N360Statistics.ArticleViewData stats);

        void onShareStoryClick(Headline headline);

        void onMuteStoryClick(Headline headline);

        void onSaveStoryClick(Headline headline, N360Statistics.ArticleViewData stats);

        void onLikeStoryClick(Headline headline, N360Statistics.ArticleViewData stats, AppStorage.LikedStateCompletion completion);
        void onDislikeStoryClick(Headline headline, N360Statistics.ArticleViewData stats, AppStorage.LikedStateCompletion completion);

        /**
         * Called before each image load with the cell type and size; the size is null on the list
         * path.
         */
        void setImageParams(NewsImage newsImage, HeadlineLayoutPage.CellType cellType, Size size);
        void openArticle(Headline headline, HeadlineViewHolder holder);

        void onExplorePressed(ActionPromoCard card);
        void onThemeClick(AddTopicsCard card);
        void onSetupSoccerPressed();

        SocialManager.ServiceType getThemeNetwork(Theme theme);

        void onSoccerHintPressed();
        void onSoccerLeaguePressed(SoccerScheduleCard soccerCard, SoccerLeague league);
        void onSignPressed(boolean signUp);
        void onSetupPressed();

        void onShowPremiumLandingPressed(N360Statistics.PremiumLandingOpenPlace openPlace, ActionPromoCard card);

        void onSoccerWidgetOpenFootballPressed(SoccerScheduleCard card);
        void onSoccerWidgetPageChanged(SoccerWidgetCard card);

        void onSoccerMatchPressed(BaseSoccerWidgetCard card, SoccerMatch match);

        void onWelcomeOpenFootballPressed();

        void onInvitationPressed(ActionPromoCard card, N360Statistics.InvitationSharingOpenPlace openPlace);
        void onSettingsPressed();

        boolean isScrollDragging();
    }
}
