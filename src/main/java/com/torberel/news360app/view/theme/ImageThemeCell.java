/*
 * Builds a card-style theme cell whose content sits inside a RoundedFrameLayout: a background
 * view, a loading shimmer, a center-cropped image with a black overlay, bottom-aligned name and
 * description text, three top-right buttons, and top-left network and soccer badges. The
 * constructor adds these children in a fixed order. A FrameLayout draws later children above
 * earlier ones, so that order sets the stacking from the background up to the badges.
 * setLoadingState swaps the shimmer against the content. updateCellByConfiguration re-reads every
 * resource-driven size, margin and image through the helpers the constructor used, so resource
 * changes apply without rebuilding any view.
 */
package com.torberel.news360app.view.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.deprecated.ui.EllipsizingTextView;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.ui.view.image.AlignedImageView;
import com.torberel.news360app.ui.view.image.InstantPressedImageView;
import com.torberel.news360app.ui.view.rounded.RoundedDrawer;
import com.torberel.news360app.ui.view.rounded.RoundedFrameLayout;
import com.torberel.news360app.view.shimmer.ShimmerView;

public class ImageThemeCell extends ThemeCell {

    /**
     * Converted to pixels in addSoccerImage and used as both the left and top margin of the soccer
     * badge; for example, at density 2.0 it becomes 20 px. The network badge itself gets no
     * margin.
     */
    private static final int NETWORK_IMAGE_OFFSET_IN_DIP = 10;


    public ImageThemeCell(Context context) {
        this(context, null);
    }

    public ImageThemeCell(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initialize(context);
    }

    /**
     * roundedLayout must exist before setRounded, which sets its corner radius and elevation, and
     * before every add helper, since each of them attaches its child to roundedLayout.
     */
    private void initialize(Context context) {
        setLTRLayoutDirection(this);

        roundedLayout = new RoundedFrameLayout(context);

        setLTRLayoutDirection(roundedLayout);
        setRounded(context, true);

        // Add RoundedLayout
        addView(roundedLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Add Background
        addBackground(context);

        // Add Shimmer
        addShimmerView(context);

        // Add Image
        addImage(context);
        // Added right after the image, so the overlay covers the image but stays beneath the text,
        // buttons and badges added next.
        addImageOverlay(context);

        // Add Name
        addName(context);

        // Add Description
        addDescription(context);

        // Add Subscribe (right top button)
        addSubscribeButton(context);

        // Add Settings
        addSettingsButton(context);

        // Add Delete
        addDeleteButton(context);

        // Add network image
        addNetworkImage(context);

        // The soccer badge is created only when supported; otherwise soccerImage is not assigned
        // here.
        if (GApp.isSoccerIntroCardSupported(context)) {
            addSoccerImage(context);
        }

        // Lets children draw into this view's padding, which setRounded fills in rounded mode, so
        // the elevation shadow around roundedLayout is not cut off at the padding edge.
        setClipToPadding(false);
    }

    /**
     * Switches between a padded, rounded card with a 2dp elevation shadow and a flat cell with
     * square corners that runs edge to edge. The lint suppression covers calls such as
     * setElevation, which exists only from API 21.
     */
    @Override
    @SuppressLint("NewApi")
    protected void setRounded(Context context, boolean isRounded) {
        super.setRounded(context, isRounded);

        // Rounded states
        final Resources res = context.getResources();
        if(isRounded) {
            // The card touch feedback is drawn as foreground, above all children, so the press
            // effect shows over the image.
            setForeground(res.getDrawable(R.drawable.touch_feedback_cell));

            // Set padding
            final int padding = res.getDimensionPixelOffset(R.dimen.theme_cell_round_padding);
            // Equal padding on all sides insets roundedLayout, which fills the remaining area,
            // leaving room around its corners for the shadow.
            setPadding(padding, padding, padding, padding);

            // The radius is a pixel value read from resources. The flat branch passes 0 with the
            // same mode to square the corners again.
            roundedLayout.setCornerRadius(res.getDimensionPixelOffset(R.dimen.rounded_cell_radius),
                    RoundedDrawer.Mode.ABSOLUTE);

            roundedLayout.setElevation(UIUtils.convertDipToPixels(2.0f));
        }
        else {
            // Set standard background
            setBackgroundColor(0);
            // The plain touch_feedback drawable replaces the card variant. Padding, corner radius
            // and elevation are all reset to zero, so the content fills the cell.
            setForeground(res.getDrawable(R.drawable.touch_feedback));

            // Set padding
            setPadding(0, 0, 0, 0);

            roundedLayout.setCornerRadius(UIUtils.convertDipToPixels(0.0f), RoundedDrawer.Mode.ABSOLUTE);
            roundedLayout.setElevation(UIUtils.convertDipToPixels(0.0f));

            requestLayout();
        }
    }

    private void addBackground(Context context) {
        backgroundView = new View(context);
        setLTRLayoutDirection(backgroundView);
        final LayoutParams flp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        roundedLayout.addView(backgroundView, flp);
    }

    private void addShimmerView(Context context) {
        loadingView = new ShimmerView(context);
        setLTRLayoutDirection(loadingView);
        // The shimmer is a thin bar 16dp high, centered, with 24dp on each side; for example, in a
        // 300dp-wide rounded layout it spans 252dp.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) UIUtils.convertDipToPixels(16));
        flp.gravity = Gravity.CENTER;
        flp.leftMargin = flp.rightMargin = (int) UIUtils.convertDipToPixels(24);
        roundedLayout.addView(loadingView, flp);
    }

    private void addImage(Context context) {
        image = new AlignedImageView(context);
        setLTRLayoutDirection(image);
        // CENTER_CROP fills the whole layout and trims the overflow, so images of any aspect ratio
        // cover the card without empty bands.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final LayoutParams flp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        roundedLayout.addView(image, flp);
    }

    private void addImageOverlay(Context context) {
        imageOverlay = new ImageView(context);
        setLTRLayoutDirection(imageOverlay);
        // A black layer at alpha 0 has no visible effect until its alpha is raised.
        // setLoadingState still toggles its visibility together with the image.
        imageOverlay.setBackgroundColor(Color.BLACK);
        imageOverlay.setAlpha(0.0f);
        final LayoutParams flp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        roundedLayout.addView(imageOverlay, flp);
    }

    private void addName(Context context) {
        name = new EllipsizingTextView(context);
        setLTRLayoutDirection(name);
        // A 17dp side padding keeps the text off the rounded edges; for example, at density 3.0
        // this is 51 px per side.
        final int padding = (int) UIUtils.convertDipToPixels(17.0f);
        name.setPadding(padding, 0, padding, 0);
        updateNameSize(context);
        // Alpha 230 of 255 gives about 90% opaque white. The shadow (radius 8, shifted 2 down,
        // black at 102 of 255, about 40%) keeps the text readable over bright images.
        name.setTextColor(Color.argb(230, 255, 255, 255));
        name.setShadowLayer(8.0f, 0.0f, 2.0f, Color.argb(102, 0, 0, 0));
        setNameTextMaxLines(context);
        name.setTypeface(FontsManager.getInstance(context).getDefaultTypeface(FontsManager.FontStyle.SemiBold));
        // The height is MATCH_PARENT, so this gravity pins the text to the bottom of the area left
        // between the top and bottom margins set below, centered horizontally.
        name.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        final LayoutParams flp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setNameMargins(context, flp);
        roundedLayout.addView(name, flp);
    }

    private void setNameTextMaxLines(Context context) {
        name.setMaxLines(context.getResources().getInteger(R.integer.theme_cell_max_lines));
    }

    /**
     * Writes straight into the passed params. It is used both before the view is added and on the
     * name's live params during a configuration update.
     */
    private void setNameMargins(Context context, FrameLayout.LayoutParams params) {
        final Resources resources = context.getResources();
        final int marginTop = resources.getDimensionPixelOffset(R.dimen.theme_cell_name_margin_top);
        final int marginBottom = resources.getDimensionPixelOffset(R.dimen.theme_cell_name_margin_bottom);
        params.topMargin = marginTop;
        params.bottomMargin = marginBottom;
    }

    private void setDescriptionMargins(Context context, FrameLayout.LayoutParams params) {
        final Resources resources = context.getResources();
        params.bottomMargin = resources.getDimensionPixelOffset(R.dimen.theme_cell_description_margin_bottom);
    }

    /**
     * Plain text goes through the EllipsizingTextView's own ellipsizing. Spannable text gets the
     * SPANNABLE buffer type with ellipsizing turned off. The cast throws ClassCastException if
     * getName() returns anything other than an EllipsizingTextView.
     */
    @Override
    public void setName(CharSequence nameText) {
        EllipsizingTextView name = (EllipsizingTextView) getName();

        TextView.BufferType bufferType = (nameText instanceof Spannable)
                ? TextView.BufferType.SPANNABLE : TextView.BufferType.NORMAL;
        name.setEllipsizeEnabled(!(nameText instanceof Spannable));
        name.setText(nameText, bufferType);
    }

    private void addDescription(Context context) {
        description = new EllipsizingTextView(context);
        setLTRLayoutDirection(description);
        final int padding = (int) UIUtils.convertDipToPixels(17.0f);
        description.setPadding(padding, 0, padding, 0);
        setDescriptionTextSize(context);
        // Alpha 204 of 255 makes the text about 80% white, a step dimmer than the name, with a
        // lighter shadow.
        description.setTextColor(Color.argb(204, 255, 255, 255));
        description.setShadowLayer(2.0f, 0.0f, 1.0f, Color.argb(80, 0, 0, 0));
        // One centered line, wrap-height with BOTTOM gravity, so it sits at the bottom edge,
        // raised by theme_cell_description_margin_bottom.
        description.setMaxLines(1);
        description.setGravity(Gravity.CENTER_HORIZONTAL);
        description.setTypeface(FontsManager.getInstance(context).getDefaultTypeface());

        final FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.BOTTOM;
        setDescriptionMargins(context, flp);
        roundedLayout.addView(description, flp);
    }

    private void setDescriptionTextSize(Context context) {
        // getDimensionPixelSize already yields whole pixels, hence COMPLEX_UNIT_PX instead of
        // setTextSize's default scaled-pixel unit.
        int descriptionSize = context.getResources().getDimensionPixelSize(R.dimen.theme_cell_description_size);
        description.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionSize);
    }

    /**
     * The button starts INVISIBLE; setLoadingState reveals it with the other content when loading
     * ends.
     */
    private void addSubscribeButton(Context context) {
        subscribeButton = new InstantPressedImageView(context);
        setLTRLayoutDirection(subscribeButton);
        setSubscribeImage(context);
        subscribeButton.setVisibility(View.INVISIBLE);

        setSubscribeButtonPadding(context);

        // The 0x0 size is a placeholder that updateSubscribeButtonLayoutParams replaces with the
        // square theme_cell_button_size. RIGHT without a vertical gravity leaves the button at the
        // top, giving the top-right corner.
        final FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(0, 0);
        flp.gravity = Gravity.RIGHT;
        updateSubscribeButtonLayoutParams(context, flp);
        roundedLayout.addView(subscribeButton, flp);
    }

    private void setSubscribeImage(Context context) {
        Drawable src = ContextCompat.getDrawable(context, R.drawable.theme_cell_subscribe_selector);
        Drawable background = ContextCompat.getDrawable(context, R.drawable.touch_feedback_icon);
        subscribeButton.setImageDrawable(src);
        subscribeButton.setBackgroundDrawable(background);
    }

    private void setSubscribeButtonPadding(Context context) {
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.theme_cell_subscribe_button_padding);
        subscribeButton.setPadding(padding, padding, padding, padding);
    }

    private void updateSubscribeButtonLayoutParams(Context context, FrameLayout.LayoutParams params) {
        setSubscribeButtonSize(context, params);
        setSubscribeButtonMargins(context, params);
    }

    private void setSubscribeButtonSize(Context context, FrameLayout.LayoutParams params) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.theme_cell_button_size);

        params.width = size;
        params.height = size;
    }

    private void setSubscribeButtonMargins(Context context, FrameLayout.LayoutParams params) {
        // setDeleteButtonMargins uses the same margin resource, and both buttons share
        // theme_cell_button_size, so the subscribe and delete buttons occupy the same spot in the
        // corner.
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.theme_cell_button_right_top_margin);

        params.topMargin = margin;
        params.rightMargin = margin;
    }

    /**
     * Unlike the subscribe button, this uses theme_cell_button_padding and its own margin
     * resource, so it can sit at a different offset from the corner than subscribe and delete.
     */
    private void addSettingsButton(Context context) {
        settingsButton = new ImageView(context);
        setLTRLayoutDirection(settingsButton);
        setSettingsButtonImage();

        settingsButton.setBackgroundResource(R.drawable.touch_feedback_icon);
        settingsButton.setVisibility(View.INVISIBLE);

        int padding = context.getResources().getDimensionPixelOffset(R.dimen.theme_cell_button_padding);
        settingsButton.setPadding(padding, padding, padding, padding);

        final FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(0, 0);
        flp.gravity = Gravity.RIGHT;
        updateSettingsButtonLayoutParams(context, flp);
        roundedLayout.addView(settingsButton, flp);
    }

    private void setSettingsButtonImage() {
        settingsButton.setImageResource(R.drawable.theme_card_settings);
    }

    private void updateSettingsButtonLayoutParams(Context context, FrameLayout.LayoutParams params) {
        setSettingsButtonSize(context, params);
        setSettingsButtonMargins(context, params);
    }

    private void setSettingsButtonSize(Context context, FrameLayout.LayoutParams params) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.theme_cell_button_size);

        params.width = size;
        params.height = size;
    }

    private void setSettingsButtonMargins(Context context, FrameLayout.LayoutParams params) {
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.theme_cell_settings_button_right_top_margin);

        params.topMargin = margin;
        params.rightMargin = margin;
    }

    private void addDeleteButton(Context context) {
        deleteButton = new ImageView(context);
        setLTRLayoutDirection(deleteButton);
        setDeleteButtonImage();

        deleteButton.setBackgroundResource(R.drawable.touch_feedback_icon);
        deleteButton.setVisibility(View.INVISIBLE);

        int padding = context.getResources().getDimensionPixelOffset(R.dimen.theme_cell_button_padding);
        deleteButton.setPadding(padding, padding, padding, padding);

        final FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(0, 0);
        flp.gravity = Gravity.RIGHT;
        updateDeleteButtonLayoutParams(context, flp);
        roundedLayout.addView(deleteButton, flp);
    }

    private void setDeleteButtonImage() {
        deleteButton.setImageResource(R.drawable.theme_remove);
    }

    private void updateDeleteButtonLayoutParams(Context context, FrameLayout.LayoutParams params) {
        setDeleteButtonSize(context, params);
        setDeleteButtonMargins(context, params);
    }

    private void setDeleteButtonSize(Context context, FrameLayout.LayoutParams params) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.theme_cell_button_size);

        params.width = size;
        params.height = size;
    }

    private void setDeleteButtonMargins(Context context, FrameLayout.LayoutParams params) {
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.theme_cell_button_right_top_margin);

        params.topMargin = margin;
        params.rightMargin = margin;
    }

    /**
     * Starts INVISIBLE with the Facebook drawable. It sits flush in the top-left corner with no
     * margin, unlike the soccer badge.
     */
    private void addNetworkImage(Context context) {
        networkImage = new ImageView(context);
        setLTRLayoutDirection(networkImage);
        networkImage.setImageResource(getFacebookImageResource());
        networkImage.setVisibility(View.INVISIBLE);

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.LEFT | Gravity.TOP;
        roundedLayout.addView(networkImage, flp);
    }

    private void addSoccerImage(Context context) {
        soccerImage = new ImageView(context);
        setLTRLayoutDirection(soccerImage);
        soccerImage.setImageResource(R.drawable.theme_card_soccer);
        soccerImage.setVisibility(View.INVISIBLE);

        // The 10dp offset becomes the badge's left and top margin, insetting it from the top-left
        // corner.
        final int margin = (int) UIUtils.convertDipToPixels(NETWORK_IMAGE_OFFSET_IN_DIP);

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.LEFT | Gravity.TOP;
        flp.leftMargin = margin;
        flp.topMargin = margin;
        roundedLayout.addView(soccerImage, flp);
    }

    /**
     * While loading, only the shimmer shows. Content turns INVISIBLE rather than GONE, so it keeps
     * its layout space and nothing shifts when loading ends, whereas the shimmer becomes GONE. The
     * network and soccer badges are not touched here.
     */
    @Override
    public void setLoadingState(boolean isLoading) {
        super.setLoadingState(isLoading);

        loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);

        final int visibility = isLoading ? View.INVISIBLE : View.VISIBLE;

        image.setVisibility(visibility);
        imageOverlay.setVisibility(visibility);
        name.setVisibility(visibility);
        description.setVisibility(visibility);

        subscribeButton.setVisibility(visibility);
        settingsButton.setVisibility(visibility);
        deleteButton.setVisibility(visibility);
    }

    /**
     * Re-applies every resource-derived setting to the existing views, for example after a
     * configuration change alters dimension resources; no view is recreated.
     */
    @Override
    public void updateCellByConfiguration() {
        final Context context = getContext();

        updateTextByConfiguration(context);
        updateSubscribeButtonByConfiguration(context);
        updateSettingButtonByConfiguration(context);
        updateDeleteButtonByConfiguration(context);
    }

    private void updateTextByConfiguration(Context context) {
        setNameTextMaxLines(context);
        updateNameSize(context);
        // These casts hold because each of these views was added with FrameLayout.LayoutParams;
        // the params are changed in place.
        setNameMargins(context, (FrameLayout.LayoutParams) name.getLayoutParams());
        setDescriptionMargins(context, (FrameLayout.LayoutParams) description.getLayoutParams());
        setDescriptionTextSize(context);
    }

    private void updateSubscribeButtonByConfiguration(Context context) {
        setSubscribeImage(context);
        setSubscribeButtonPadding(context);
        updateSubscribeButtonLayoutParams(context, (FrameLayout.LayoutParams) subscribeButton.getLayoutParams());
    }

    private void updateSettingButtonByConfiguration(Context context) {
        setSettingsButtonImage();
        updateSettingsButtonLayoutParams(context, (FrameLayout.LayoutParams) settingsButton.getLayoutParams());
    }

    private void updateDeleteButtonByConfiguration(Context context) {
        setDeleteButtonImage();
        updateDeleteButtonLayoutParams(context, (FrameLayout.LayoutParams) deleteButton.getLayoutParams());
    }

    /**
     * Network badge drawables for this card style; addNetworkImage starts with the Facebook one.
     */
    @Override
    public int getEvernoteImageResource() {
        return R.drawable.theme_card_evernote;
    }

    @Override
    public int getFacebookImageResource() {
        return R.drawable.theme_card_facebook;
    }

    @Override
    public int getGoogleImageResource() {
        return R.drawable.theme_card_google;
    }

    @Override
    public int getTwitterImageResource() {
        return R.drawable.theme_card_twitter;
    }

}
