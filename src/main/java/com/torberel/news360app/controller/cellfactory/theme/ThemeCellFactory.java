/*
 * Builds and binds recyclable theme cells for a theme list: a home cell, an image cell, or one of
 * three text cell variants. Every per-theme decision comes from the ThemeCellFactoryListener set
 * through setListener, including subscription state, which buttons show, the network badge, image
 * loading and click handling. getThemeCell and getHomeCell first ask getReusedCell for a view and
 * create one only when none comes back. bindThemeCell then stores the Theme in the view's
 * tag_data_binding tag and fills the cell, and later passes such as shouldReloadCell, the overlay
 * alpha and updateButtonsVisibility read the theme back from that tag. Image loads are
 * asynchronous and guarded by an image-hash tag on the image view. Alpha animations are kept in
 * the cell_animation tag so a rebind or recycle can cancel them.
 */
package com.torberel.news360app.controller.cellfactory.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.CellFactory;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.theme.ThemeColorScheme;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.theme.GeoCategory;
import com.torberel.news360app.model.entity.profile.theme.Home;
import com.torberel.news360app.model.entity.profile.theme.Source;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerSport;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.ui.span.CustomTypefaceSpan;
import com.torberel.news360app.ui.view.image.AlignedImageView;
import com.torberel.news360app.view.theme.ApTextThemeCell;
import com.torberel.news360app.view.theme.DarkTextThemeCell;
import com.torberel.news360app.view.theme.HomeThemeCell;
import com.torberel.news360app.view.theme.ImageThemeCell;
import com.torberel.news360app.view.theme.TextThemeCell;
import com.torberel.news360app.view.theme.ThemeCell;

/**
 * Also registers itself as a layout-change listener on source-logo image views, so the logo matrix
 * is recomputed whenever such a view changes size.
 */
public class ThemeCellFactory extends CellFactory implements View.OnLayoutChangeListener {

    private String explicitHomeName;
    private String explicitFootballName;
    private String explicitFootballSubtitle;
    /**
     * Supplies every per-theme decision. Several binding steps call it without a null check: the
     * GeoCategory name, the text size for non-Home themes, the network badge and image loading. It
     * must therefore be set before a non-null theme is bound.
     */
    ThemeCellFactoryListener listener;
    /**
     * These three flags only affect cells created after they are set, because a reused cell keeps
     * the class it was created with.
     */
    private boolean useTextCells = false;
    private boolean useDarkCells = false;
    private boolean useApCells = false;
    /**
     * 10 dp converted to pixels once at construction. It is used as the padding around coloured
     * logos and as the top offset of source logos.
     */
    private final int logoPadding = (int)UIUtils.convertDipToPixels(10);

    public ThemeCellFactory(Context context, int index) {
        super(context, index);
    }

    /**
     * A null theme yields a cell in the loading state; see bindHolder.
     */
    public View getThemeCell(Theme theme, boolean rounded) {
        View view = getThemeCell(rounded);
        bindThemeCell(view, theme);
        return view;
    }

    public View getThemeLoadingCell(boolean isRounded) {
        return getThemeCell(null, isRounded);
    }

    /**
     * The resource flag decides the layout. When it is off, the theme is rendered in an ordinary
     * theme cell instead of the home layout.
     */
    public View getHomeCell(Theme theme, boolean isRounded) {
        if (needHomeCell()) {
            return getHomeCell(theme);
        } else {
            return getThemeCell(theme, isRounded);
        }
    }

    private boolean isHomeCell(Theme theme) {
        return needHomeCell() && theme instanceof Home;
    }

    public boolean needHomeCell() {
        return context.getResources().getBoolean(R.bool.show_home_cell_without_image);
    }

    private View getHomeCell(Theme theme) {
        View view = getHomeCell();
        bindThemeCell(view, theme);
        return view;
    }

    public View getHomeCell() {
        // Home cells use the layout id as their reuse key, while theme cells use
        // theme_cell_reuse_id, so the two kinds are kept apart by getReusedCell.
        View homeThemeCell = getReusedCell(R.layout.home_cell);

        if (homeThemeCell == null) {
            // The cast requires the root of home_cell to be a HomeThemeCell.
            homeThemeCell = (HomeThemeCell) LayoutInflater.from(context).inflate(R.layout.home_cell, null);
            onViewCreated(homeThemeCell, R.layout.home_cell);
        }
        return homeThemeCell;
    }

    public View getThemeCell(boolean isRounded) {
        View themeCell = getReusedCell(R.id.theme_cell_reuse_id);
        // Rounding is applied only to a newly created cell; a reused cell keeps the rounding it
        // was created with, whatever isRounded says now.
        if (themeCell == null) {
            ThemeCell newCell = createThemeCell();
            themeCell = newCell;
            newCell.setRounded(isRounded);
            onViewCreated(themeCell, R.id.theme_cell_reuse_id);
        }
        return themeCell;
    }

    private ThemeCell createThemeCell() {
        return useTextCells ? createTextCell() : new ImageThemeCell(context);
    }

    private TextThemeCell createTextCell() {
        // Dark takes precedence over AP, and the plain text cell is the default when neither is
        // set.
        return useDarkCells ? new DarkTextThemeCell(context) : (useApCells) ? new ApTextThemeCell(context) : new TextThemeCell(context);
    }

    public void bindThemeCell(View cellView, Theme theme) {
        // The tag is stored before binding because getOverlayAlpha,
        // updateButtonsVisibility(ThemeCell) and needRebindTheme all read the theme back from it.
        cellView.setTag(R.id.tag_data_binding, theme);
        ThemeCell themeCell = (ThemeCell) cellView;
        bindHolder(themeCell, theme);
    }

    private void bindHolder(ThemeCell holder, Theme theme) {
        // With no theme the cell shows its loading state and loses its click handler.
        // Configuration and colours are still refreshed in both cases.
        if (theme != null) {
            bindThemeHolder(holder, theme);
        } else {
            holder.setLoadingState(true);
            holder.setOnClickListener(null);
        }
        holder.updateCellByConfigurationIfNeeded();
        updateThemeCellColors(holder);
    }

    private void bindThemeHolder(ThemeCell holder, Theme theme) {
        // The order matters. bindTitle makes the name visible, and bindDescription checks that.
        // Button visibility is set before the selection is updated, because a cell only counts as
        // selected while its subscribe button is visible.
        holder.setLoadingState(false);
        bindTitle(holder, theme);
        if (holder.getSoccerImage() != null) {
            bindSoccerImage(holder, theme);
        }
        if (holder.getNetworkImage() != null) {
            bindNetwork(holder, theme);
        }
        bindDescriptionIfNeeded(holder, theme);
        bindImageIfNeeded(holder, theme);
        updateButtonsVisibility(holder, theme);
        updateSelectionIfNeeded(holder, theme, false);
        bindButtons(holder, theme);
    }

    private void bindTitle(ThemeCell holder, Theme theme) {
        holder.getName().setVisibility(View.VISIBLE);
        holder.setName(getThemeName(theme));
        setCellTextSize(holder, theme);
    }

    /**
     * Precedence: the explicit home name comes first. Next is the explicit football title plus
     * subtitle, used only for a SoccerSport entity and only when both are set. Last is the
     * listener's local-news name for a GeoCategory. Any step that yields null falls back to
     * theme.getName().
     */
    private CharSequence getThemeName(Theme theme) {
        CharSequence name = null;
        if (theme instanceof Home && explicitHomeName != null) {
            name = explicitHomeName;
        } else if (theme.getSoccerEntity() instanceof SoccerSport && explicitFootballName != null && explicitFootballSubtitle != null) {
            name = getSoccerSportName();
        } else if (theme instanceof GeoCategory) {
            name = listener.localNewsName(theme);
        }
        if (name == null) {
            name = theme.getName();
        }
        return name;
    }

    private CharSequence getSoccerSportName() {
        String name = explicitFootballName;
        String subtitle = explicitFootballSubtitle;
        // The subtitle goes on a second line. For an 8-character title and a 5-character subtitle
        // the text is 14 characters long, and the italic span covers indices 9 to 14, which is
        // exactly the subtitle.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(name).append("\n").append(subtitle);
        FontsManager fontsManager = FontsManager.getInstance(context);
        CustomTypefaceSpan span = new CustomTypefaceSpan(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Italic));
        span.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.theme_cell_name_size));
        builder.setSpan(span, builder.length() - subtitle.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private void setCellTextSize(ThemeCell holder, Theme theme) {
        // Home themes and themes the listener marks as large use the cell's home text size
        // resource. All others use its regular text size.
        if ((theme instanceof Home) || listener.isThemeLarge(theme)) {
            holder.setNameSizeResource(holder.getHomeTextSizeResource());
        } else {
            holder.setNameSizeResource(holder.getTextSizeResource());
        }
    }

    protected boolean needShowSoccerImage(ThemeCell holder, Theme theme) {
        SoccerEntity soccerEntity = theme.getSoccerEntity();
        // Only leagues and teams get the soccer image; a SoccerSport entity does not.
        boolean isSoccerEntity = (soccerEntity instanceof SoccerLeague) || (soccerEntity instanceof SoccerTeam);

        return holder.getSoccerImage() != null && isSoccerEntity;
    }

    private void bindNetwork(ThemeCell holder, Theme theme) {
        SocialManager.ServiceType serviceType = listener.getThemeNetwork(theme);
        // When the soccer image is shown the network badge is suppressed, even if the listener
        // returns a service.
        boolean shouldShowSoccerImage = needShowSoccerImage(holder, theme);
        int networkImageResId = 0;
        if (serviceType != null && !shouldShowSoccerImage) {
            networkImageResId = getNetworkResource(holder, serviceType);
        }
        // A resource id of 0 covers a null service, a suppressed badge and an unmapped service
        // type. In each of these cases the badge becomes INVISIBLE, so it keeps its layout space.
        if (networkImageResId != 0) {
            setNetworkImageVisibility(holder, View.VISIBLE);
            holder.getNetworkImage().setImageResource(networkImageResId);
        } else {
            setNetworkImageVisibility(holder, View.INVISIBLE);
        }
    }

    private void setNetworkImageVisibility(ThemeCell holder, int visibility) {
        ImageView imageView = holder.getNetworkImage();
        // The holder's callback fires only on a real visibility transition, not on every bind.
        if (imageView.getVisibility() != visibility) {
            imageView.setVisibility(visibility);
            holder.onNetworkImageVisibilityChanged();
        }
    }

    private int getNetworkResource(ThemeCell holder, SocialManager.ServiceType serviceType) {
        // The ids come from the holder, so each cell class can supply its own artwork. Any other
        // service type maps to 0, which means no badge.
        int resId;
        switch (serviceType) {
            case Facebook:
                resId = holder.getFacebookImageResource();
                break;
            case Google:
                resId = holder.getGoogleImageResource();
                break;
            case Twitter:
                resId = holder.getTwitterImageResource();
                break;
            case Evernote:
                resId = holder.getEvernoteImageResource();
                break;
            default:
                resId = 0;
        }
        return resId;
    }

    private void bindSoccerImage(ThemeCell holder, Theme theme) {
        boolean show = needShowSoccerImage(holder, theme);
        // INVISIBLE rather than GONE, so the cell layout does not shift between themes.
        setSoccerImageVisibility(holder, show ? View.VISIBLE : View.INVISIBLE);
    }

    private void setSoccerImageVisibility(ThemeCell holder, int visibility) {
        ImageView imageView = holder.getSoccerImage();
        if (imageView.getVisibility() != visibility) {
            imageView.setVisibility(visibility);
            holder.onSoccerImageVisibilityChanged();
        }
    }

    private void bindDescriptionIfNeeded(ThemeCell holder, Theme theme) {
        if (holder.getDescription() != null) {
            bindDescription(holder, theme);
        }
    }

    private void bindDescription(ThemeCell holder, Theme theme) {
        // A missing listener hides the description.
        boolean isDescriptionVisible = listener != null && listener.isThemeDescriptionVisible(theme);
        String caption = theme.getCaption();
        boolean isNameShown = holder.getName().getVisibility() == View.VISIBLE;
        // The caption is cleared in every other case, so a reused cell never keeps a previous
        // theme's caption.
        if (caption != null && !caption.isEmpty() && isDescriptionVisible && isNameShown) {
            holder.getDescription().setText(caption);
        } else {
            holder.getDescription().setText("");
        }
    }

    public void setSubscribeMargin(int margin, View view) {
        ThemeCell holder = (ThemeCell) view;
        ViewGroup.MarginLayoutParams marginLayoutParams =
                (ViewGroup.MarginLayoutParams) holder.getSubscribeButton().getLayoutParams();
        // The params object is changed in place and no requestLayout is issued here, so the new
        // margins take effect on the view's next layout pass.
        marginLayoutParams.rightMargin = margin;
        marginLayoutParams.topMargin = margin;
    }

    public void updateSelectionIfNeeded(View view, Theme theme, boolean animate) {
        // A view that is not a ThemeCell throws ClassCastException here. Only a null view skips
        // the update.
        ThemeCell holder = (ThemeCell) view;
        if (holder != null) {
            updateSelectionIfNeeded(holder, theme, animate);
        }
    }

    private void updateSelectionIfNeeded(ThemeCell holder, Theme theme, boolean animate) {
        if (holder.getSubscribeButton() != null) {
            updateSelection(holder, theme, animate);
        }
    }

    private void updateSelection(ThemeCell holder, Theme theme, boolean animate) {
        if (listener != null) {
            boolean isShown = holder.getSubscribeButton().getVisibility() == View.VISIBLE;
            // A subscribed theme whose subscribe button is hidden still counts as unselected.
            boolean isSelected = isShown && listener.isThemeSubscribed(theme);
            // The button and the whole cell are only written when the state actually differs. The
            // alpha update below runs even with no listener.
            if (holder.getSubscribeButton().isSelected() != isSelected) {
                holder.getSubscribeButton().setSelected(isSelected);
                holder.setSelected(isSelected);
            }
        }
        updateAlphaIfNeeded(holder, false, animate);
    }

    private void jumpSubscribeDrawablesToCurrentStateIfNeeded(ThemeCell holder) {
        if (holder.getSubscribeButton() != null) {
            jumpSubscribeDrawablesToCurrentState(holder);
        }
    }

    private void jumpSubscribeDrawablesToCurrentState(ThemeCell holder) {
        // Skips any pending state-change animation of the button's drawables so they show their
        // current state immediately. This is only done while the button is on screen.
        if (holder.getSubscribeButton().isShown()) {
            holder.getSubscribeButton().jumpDrawablesToCurrentState();
        }
    }

    private void updateAlphaIfNeeded(ThemeCell holder, boolean force, boolean animate) {
        if (holder.getImage() != null) {
            updateAlpha(holder, force, animate);
        }
    }

    private void updateAlpha(final ThemeCell holder, boolean force, boolean animate) {
        // Cancelling first guarantees at most one running AnimatorSet per cell.
        cancelAnimation(holder);

        // Animation runs only when requested and when part of the cell is visible on screen
        // (getGlobalVisibleRect returns true). Otherwise the final alphas are set directly.
        if (animate && holder.getGlobalVisibleRect(sRect)) {
            AnimatorSet set = new AnimatorSet();

            if (force) {
                // force is passed by setFrontImage, so a newly arrived bitmap fades in from
                // transparent.
                set.play(ObjectAnimator.ofFloat(holder.getImage(), "alpha", 0f, 1f));
            }

            set.play(getTitleAlphaAnimator(holder));
            set.play(getOverlayAnimator(holder));
            set.setDuration(300);
            // The set is stored on the cell so cancelAnimation can find it. Its end listener then
            // clears the tag and snaps every alpha to its target.
            holder.setTag(R.id.cell_animation, set);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    cancelAnimation(holder);
                }
            });
            set.start();
        } else {
            holder.getName().setAlpha(getTitleAlpha(holder));
            holder.getImageOverlay().setAlpha(getOverlayAlpha(holder));
            holder.getImage().setAlpha(1f);
        }
    }

    private void cancelAnimation(ThemeCell holder) {
        AnimatorSet set = (AnimatorSet) holder.getTag(R.id.cell_animation);
        if (set != null) {
            // The tag is cleared before cancel. cancel() fires onAnimationEnd, which calls
            // cancelAnimation again, and that second call finds no tag and returns. The closing
            // updateAlpha call also finds no tag, so the recursion stops after one level.
            holder.setTag(R.id.cell_animation, null);
            set.cancel();
            updateAlpha(holder, false, false);
        }
    }

    private ObjectAnimator getTitleAlphaAnimator(ThemeCell holder) {
        float newAlphaTitle = getTitleAlpha(holder);
        // Returns null when the title already has the target alpha, so no animator is added for
        // it.
        return holder.getName().getAlpha() != newAlphaTitle ? ObjectAnimator.ofFloat(holder.getName(), "alpha",
                holder.getName().getAlpha(), newAlphaTitle) : null;
    }

    private float getTitleAlpha(ThemeCell holder) {
        // A subscribed cell dims its title to 0.64. The subscribe button is read without a null
        // check, so any cell with an image must also have one, because updateAlphaIfNeeded only
        // checks the image.
        return holder.getSubscribeButton().isSelected() ? 0.64f : 1f;
    }

    private ObjectAnimator getOverlayAnimator(ThemeCell holder) {
        float newAlphaOverlay = getOverlayAlpha(holder);
        return holder.getImageOverlay().getAlpha() != newAlphaOverlay ? ObjectAnimator.ofFloat(holder.getImageOverlay(), "alpha",
                holder.getImageOverlay().getAlpha(), newAlphaOverlay) : null;
    }

    private float getOverlayAlpha(ThemeCell holder) {
        boolean isLoaded = holder.getLoadingView().getVisibility() != View.VISIBLE;
        boolean selected = holder.getSubscribeButton().isSelected();
        boolean hasImage = holder.getImage().getDrawable() != null;
        boolean shown = holder.getName().getVisibility() == View.VISIBLE;
        boolean rounded = holder.isRounded();
        // textOrShown is false only for a rounded cell whose name is hidden; such a cell gets half
        // the overlay.
        boolean textOrShown = shown || !rounded;
        Theme theme = (Theme) holder.getTag(R.id.tag_data_binding);
        boolean hasSourceImage = theme != null && theme.getImage() != null;
        float alpha = 0f;
        if (isLoaded) {
            // Examples: loaded, selected, with a drawable and a visible name gives 0.4. A selected
            // cell whose theme has an image that has not arrived yet falls through to 0. An
            // unselected rounded cell with a hidden name and a drawable gives 0.1. Any cell still
            // loading gives 0.
            if (selected && (hasImage || !hasSourceImage)) {
                alpha = textOrShown ? 0.4f : 0.2f;
            } else if (hasImage) {
                alpha = textOrShown ? 0.2f : 0.1f;
            }
        }
        return alpha;
    }

    private void updateButtonsVisibility(ThemeCell holder, Theme theme) {
        if (listener != null) {
            // A visible delete button hides both the subscribe and settings buttons. Hidden
            // buttons become GONE, and without a listener the visibilities are left untouched.
            boolean deleting = listener.isThemeDeleteVisible(theme);
            setVisibility(holder.getDeleteButton(), deleting);
            boolean subscribe = !deleting && listener.isThemeSubscribeVisible(theme);
            setVisibility(holder.getSubscribeButton(), subscribe);
            boolean settings = !deleting && listener.isThemeSettingsVisible(theme);
            setVisibility(holder.getSettingsButton(), settings);
        }
    }

    public void updateButtonsVisibility(ThemeCell holder) {
        // The theme comes from the tag set by bindThemeCell, so it is null for a cell bound in the
        // loading state.
        Theme theme = (Theme) holder.getTag(R.id.tag_data_binding);
        if (listener != null) {
            updateButtonsVisibility(holder, theme);
        }
    }

    public void updateViewColors(View view) {
        if (view instanceof ThemeCell) {
            updateThemeCellColors((ThemeCell) view);
        }
    }

    public void updateThemeCellColors(ThemeCell view) {
        // Colours are read from the current application scheme on every bind, so a cell always
        // shows the active scheme after it is rebound.
        ThemeColorScheme scheme = getThemeColorScheme();
        updateBackgroundColor(view.getBackgroundView(), scheme.getBackgroundColor());
        updateBackgroundColor(view.getLoadingView(), scheme.getLoadingRowColor());
    }

    private void updateBackgroundColor(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    private ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getContext());
    }

    private ThemeColorScheme getThemeColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getThemeColorScheme();
    }

    @Override
    public void loadNewsImage(NewsImage newsImage) {

    }

    private void bindImageIfNeeded(ThemeCell holder, Theme theme) {
        if (holder.getImage() != null) {
            bindImage(holder, theme);
        }
    }

    private void bindImage(final ThemeCell holder, final Theme theme) {
        final Image image = theme.getImage();
        if (image != null) {
            // The image's hash is kept as the image view's tag. Rebinding the same image skips
            // both the clear and the reload.
            Integer hashCode = image.hashCode();
            if (!hashCode.equals(holder.getImage().getTag())) {
                holder.getImage().setTag(hashCode);
                // The view is cleared before loading so a reused cell does not show the previous
                // theme's bitmap while the new one loads.
                clearImageView(holder.getImage());
                loadImage(theme, new ImageCompletion() {
                    @Override
                    public void invoke(Bitmap bitmap, Exception exception) {
                        // The result is applied only if the view still carries this image's hash.
                        // A cell rebound to another image in the meantime ignores the late result.
                        if (Integer.valueOf(image.hashCode()).equals(holder.getImage().getTag())) {
                            if (bitmap != null) {
                                setFrontImage(holder, bitmap, theme);
                            } else {
                                // A failed or empty load shows the theme's default colour with no
                                // overlay animation.
                                clearImage(holder);
                                holder.getImage().setBackgroundColor(theme.getDefaultColor());
                                updateAlpha(holder, false, false);
                            }
                        }
                    }
                });
            }
        } else {
            clearImage(holder);
            holder.getImage().setBackgroundColor(theme.getDefaultColor());
            // With no image, the default colour shows through and the overlay is made fully
            // transparent.
            holder.getImageOverlay().setAlpha(0f);
        }
    }

    private void setFrontImage(ThemeCell holder, Bitmap bitmap, Theme theme) {
        bindFrontImage(holder, bitmap, theme);
        // force=true fades the image in as part of the same animated alpha update.
        updateAlpha(holder, true, true);
    }

    private void bindFrontImage(ThemeCell holder, Bitmap bitmap, Theme theme) {
        Image image = theme.getImage();
        // A background of 0 is treated as no background colour in the checks below.
        int backgroundColor = image.getBackground();
        boolean isSource = theme instanceof Source;
        boolean isLogo = image.getType() == Image.Type.LOGO;
        AlignedImageView imageView = holder.getImage();
        // There are three cases. Source logos are placed by a matrix that is kept in sync through
        // the layout listener. Other logos with a background colour are fitted with padding.
        // Everything else is centre-cropped with no background.
        if (isSource && isLogo) {
            imageView.setBackgroundColor(backgroundColor == 0 ? theme.getDefaultColor() : backgroundColor);
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.addOnLayoutChangeListener(this);
            imageView.setPadding(0, 0, 0, 0);
            // If the view has not been laid out yet its width is 0. onLayoutChange then recomputes
            // the matrix once the real size is known.
            updateSourceLogoMatrix(bitmap, imageView);
        } else if (isLogo && backgroundColor != 0) {
            holder.getImage().setBackgroundColor(backgroundColor);
            holder.getImage().setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.getImage().setPadding(logoPadding, logoPadding, logoPadding, logoPadding);
        } else {
            imageView.setBackgroundColor(0);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(0, 0, 0, 0);
        }
        imageView.setImageBitmap(bitmap);
        // The face rects are passed to the AlignedImageView together with the bitmap.
        imageView.setRects(image.getFaces());
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        AlignedImageView imageView = (AlignedImageView) v;
        Drawable drawable = imageView.getDrawable();
        // Only a real size change counts, and only for a view still showing a bitmap in MATRIX
        // mode, so images bound later in another scale type are left alone.
        boolean layoutChanged = oldRight - oldLeft != imageView.getWidth() || oldBottom - oldTop != imageView.getHeight();

        if (layoutChanged && (drawable instanceof BitmapDrawable) && (imageView.getScaleType() == ImageView.ScaleType.MATRIX)) {
            updateSourceLogoMatrix(((BitmapDrawable) drawable).getBitmap(), imageView);
        }
    }

    // Fits the logo into the logo size, centered horizontally and offset from the top by the logo padding.
    private void updateSourceLogoMatrix(Bitmap bitmap, AlignedImageView imageView) {
        float logoMaxSize = context.getResources().getDimensionPixelOffset(R.dimen.theme_cell_logo_size);
        // Example: with a 100 px logo size and a 200x50 bitmap, the ratio is min(100/50, 100/200)
        // = 0.5, giving 100x25. In a 300 px wide view the x offset is 150 - 50 = 100 and y is
        // logoPadding.
        float ratio = Math.min(logoMaxSize / (float) bitmap.getHeight(), logoMaxSize / (float) (bitmap.getWidth()));
        Matrix matrix = new Matrix();
        matrix.setScale(ratio, ratio);
        matrix.postTranslate(imageView.getWidth() / 2f - ratio * bitmap.getWidth() / 2f, logoPadding);
        imageView.setImageMatrix(matrix);
    }

    private void clearImageView(AlignedImageView imageView) {
        // Undoes every setting bindFrontImage can apply and detaches the logo layout listener, so
        // a reused view starts out centre-cropped.
        imageView.setImageDrawable(null);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(0);
        imageView.setPadding(0, 0, 0, 0);
        imageView.setRects(null);
        imageView.removeOnLayoutChangeListener(this);
    }

    private void loadImage(Theme theme, ImageCompletion imageCompletion) {
        // The listener must be set; it is called without a null check.
        listener.loadImage(theme, imageCompletion);
    }

    @Override
    public void onRecycle(View view) {
        if (view instanceof ThemeCell) {
            ThemeCell holder = (ThemeCell) view;
            // The order matters: cancelling snaps alphas to their targets, then clearImage resets
            // the image to opaque with no overlay, so the cleared values win.
            cancelAnimation(holder);
            clearImage(holder);
            resetView(holder);
        }
    }

    public void resetView(View view) {
        // Resets view-level alpha and scale that other code may have animated on the cell.
        view.setAlpha(1f);
        view.setScaleY(1f);
        view.setScaleX(1f);
    }

    private void clearImage(ThemeCell holder) {
        if (holder != null && holder.getImage() != null) {
            holder.getImage().setAlpha(1f);
            holder.getImage().setTag(null);
            holder.getImageOverlay().setAlpha(0f);
            clearImageView(holder.getImage());
        }
    }

    void setVisibility(View view, boolean show) {
        if (view != null) {
            // GONE removes the view from layout entirely, unlike the INVISIBLE used for the
            // badges.
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void bindButtons(ThemeCell holder, Theme theme) {
        // Handlers are rebound on every bind so their closures capture the current theme, not the
        // one a reused cell was last bound to.
        bindSubscribeButtonIfNeeded(holder, theme);
        bindSettingsButtonIfNeeded(holder, theme);
        bindDeleteButtonIfNeeded(holder, theme);
        bindClick(holder, theme);
        bindLongClickIfNeeded(holder, theme);
    }

    private void bindSubscribeButtonIfNeeded(ThemeCell holder, Theme theme) {
        if (holder.getSubscribeButton() != null) {
            bindSubscribeButton(holder, theme);
        }
    }

    private void bindSubscribeButton(final ThemeCell holder, final Theme theme) {
        holder.getSubscribeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onThemeSubscribeClick(theme);
                    // The state shown is whatever isThemeSubscribed returns right after the click
                    // callback, animated.
                    updateSelection(holder, theme, true);
                }
            }
        });
    }

    private void bindSettingsButtonIfNeeded(ThemeCell holder, Theme theme) {
        if (holder.getSettingsButton() != null) {
            bindSettingsButton(holder, theme);
        }
    }

    private void bindSettingsButton(ThemeCell holder, final Theme theme) {
        holder.getSettingsButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Spins the button one full turn over 500 ms with deceleration before the
                    // listener is told.
                    animateSettingsButton(v);
                    listener.onThemeSettingsClick(theme);
                }
            }
        });
    }

    private void bindDeleteButtonIfNeeded(ThemeCell holder, Theme theme) {
        if (holder.getDeleteButton() != null) {
            bindDeleteButton(holder, theme);
        }
    }

    private void bindDeleteButton(ThemeCell holder, final Theme theme) {
        holder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onThemeDeleteClick(theme);
                }
            }
        });
    }

    private void bindClick(final ThemeCell holder, final Theme theme) {
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The drawables are settled first so the animated selection update that
                    // follows starts from their current state.
                    jumpSubscribeDrawablesToCurrentStateIfNeeded(holder);
                    listener.onThemeClick(theme);
                    updateSelectionIfNeeded(holder, theme, true);
                }
            }
        });
    }

    private void bindLongClickIfNeeded(ThemeCell holder, Theme theme) {
        if (listener != null && listener.canHandleLongClick(theme)) {
            bindLongClick(holder, theme);
        } else {
            // Cleared explicitly so a reused cell does not keep a long-click handler bound to its
            // previous theme.
            holder.setOnLongClickListener(null);
        }
    }

    private void bindLongClick(ThemeCell holder, final Theme theme) {
        holder.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onThemeLongClick(theme);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    private void animateSettingsButton(View view) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "rotation", 0.0f, 360.0f).setDuration(500);
        oa.setInterpolator(new DecelerateInterpolator());
        oa.start();
    }

    public boolean shouldReloadCell(View view, Theme theme) {
        // True means the caller must supply a new cell. A home theme in a non-home view needs a
        // new cell. A loading cell is bound in place when a theme arrives and is never replaced. A
        // bound cell is replaced only if needRebindTheme says so, otherwise its selection and
        // configuration are refreshed in place. A null theme for a non-loading cell needs a new
        // cell.
        boolean result;
        if (isHomeCell(theme)) {
            result = !(view instanceof HomeThemeCell);
        } else if (isLoadingView(view)) {
            if (theme != null) {
                bindThemeCell(view, theme);
            }
            result = false;
        } else if (theme != null) {
            result = needRebindTheme(view, theme);
            if (!result) {
                ThemeCell holder = (ThemeCell) view;
                cancelAnimation(holder);
                updateSelectionIfNeeded(view, theme, false);
                holder.updateCellByConfigurationIfNeeded();
            }
        } else {
            result = true;
        }
        return result;
    }

    private boolean needRebindTheme(View view, Theme theme) {
        return needRebindTheme((Theme) view.getTag(R.id.tag_data_binding), theme);
    }

    public boolean needRebindTheme(Theme currentTheme, Theme newTheme) {
        // currentTheme must be non-null, because its image is read directly. A GeoCategory always
        // reports a rebind, even when nothing else differs.
        boolean themeEquals = newTheme.equals(currentTheme);
        boolean isImageChanged = isImageChanged(newTheme.getImage(), currentTheme.getImage());
        boolean isNameChanged = isNameChanged(getThemeName(newTheme), getThemeName(currentTheme));
        boolean isGeoCategory = (newTheme instanceof GeoCategory);

        return !themeEquals || isImageChanged || isNameChanged || isGeoCategory;
    }

    private boolean isImageChanged(Image newImage, Image currentImage) {
        // Two null images count as unchanged. Null on exactly one side counts as changed.
        boolean bothEmpty = currentImage == null && newImage == null;
        boolean bothEqual = currentImage != null && newImage != null && currentImage.equals(newImage);
        return !bothEmpty && !bothEqual;
    }

    // Only a difference between two non-null names counts as a change.
    private boolean isNameChanged(CharSequence newName, CharSequence currentName) {
        boolean anyEmpty = newName == null || currentName == null;
        boolean equal = newName != null && newName.equals(currentName);
        return !anyEmpty && !equal;
    }

    public boolean isLoadingView(View view) {
        // The view must be a ThemeCell. A loading view that is absent counts as not loading.
        ThemeCell holder = (ThemeCell) view;
        View loadingView = holder.getLoadingView();
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }

    public void setListener(ThemeCellFactoryListener listener) {
        this.listener = listener;
    }

    public void setUseTextCells(boolean useTextCells) {
        // Only cells created afterwards change type; see createThemeCell.
        this.useTextCells = useTextCells;
    }

    public void setUseApCells(boolean useApCells) {
        this.useApCells = useApCells;
    }

    /**
     * Only the text-cell flag can be read back.
     */
    public boolean isUseTextCells() {
        return useTextCells;
    }

    public void setUseDarkCells(boolean useDarkCells) {
        this.useDarkCells = useDarkCells;
    }

    public void setExplicitHomeName(String explicitHomeName) {
        // An empty string is ignored and the previous name is kept. A null argument throws
        // NullPointerException from isEmpty.
        if(!explicitHomeName.isEmpty()) {
            this.explicitHomeName = explicitHomeName;
        }
    }

    public void setExplicitFootballTitle(String explicitFootballName){
        // The football title is used only once a subtitle is also set; see getThemeName.
        if(!explicitFootballName.isEmpty()) {
            this.explicitFootballName = explicitFootballName;
        }
    }

    public void setExplicitFootballSubtitle(String explicitFootballSubtitle){
        // Same empty-string rule as the title; both must be non-null for the football name to
        // apply.
        if(!explicitFootballSubtitle.isEmpty()) {
            this.explicitFootballSubtitle = explicitFootballSubtitle;
        }
    }

    /**
     * Implemented by the screen that owns the list. It supplies theme state, loads images and
     * receives click, long-click, subscribe, settings and delete events.
     */
    public interface ThemeCellFactoryListener {
        /**
         * The completion is invoked with a bitmap, or with null and an exception. bindImage
         * handles a null bitmap as a failed load.
         */
        void loadImage(Theme theme, ImageCompletion imageCompletion);

        String localNewsName(Theme geoCategory);

        void onThemeClick(Theme theme);

        void onThemeLongClick(Theme theme);

        boolean isThemeSubscribed(Theme theme);

        boolean canHandleLongClick(Theme theme);

        boolean isThemeSubscribeVisible(Theme theme);

        boolean isThemeDescriptionVisible(Theme theme);

        boolean isThemeSettingsVisible(Theme theme);

        boolean isThemeDeleteVisible(Theme theme);

        boolean isThemeLarge(Theme theme);

        SocialManager.ServiceType getThemeNetwork(Theme theme);

        void onThemeSubscribeClick(Theme theme);

        void onThemeSettingsClick(Theme theme);

        void onThemeDeleteClick(Theme theme);
    }
}
