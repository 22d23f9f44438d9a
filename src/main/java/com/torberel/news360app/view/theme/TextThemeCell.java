/*
 * Builds a single-row, text-only theme cell with a name label, a subscribe button on the right and
 * a network or soccer badge on the left, all added directly to this view. The badges start
 * invisible. The visibility-change callbacks recompute the name's left padding, so the text starts
 * after a visible badge and nearer the edge otherwise. The label and badges use state selectors
 * and follow the parent's drawable state, so their colors and images change with the cell.
 */
package com.torberel.news360app.view.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.ui.view.image.InstantPressedImageView;

public class TextThemeCell extends ThemeCell {

    public TextThemeCell(Context context) {
        this(context, null);
    }

    public TextThemeCell(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initialize(context);
    }

    private void initialize(Context context) {
        // Set before addName, which calls updateNameSize, so that step already sees the text-cell
        // size. getTextSizeResource returns the same dimension.
        nameSizeResource = R.dimen.theme_text_cell_name_size;

        setLTRLayoutDirection(this);

        // getBackgroundResource, getTextColor and getSubscribeResource are overridable and are
        // called during construction, so an override runs before the subclass's own field
        // initializers.
        setBackgroundResource(getBackgroundResource());

        setForeground(ContextCompat.getDrawable(context, R.drawable.theme_text_touch_feedback));

        // Add Name
        addName(context);

        // Add Subscribe (right button)
        addSubscribeButton(context);

        // Add network image
        addNetworkImage(context);

        if(GApp.isSoccerIntroCardSupported(context)) {
            addSoccerImage(context);
        }
    }

    private void addName(Context context) {
        name = new TextView(context);
        setLTRLayoutDirection(name);

        final int paddingTop = (int) UIUtils.convertDipToPixels(8.0f);
        final int paddingBottom = (int) UIUtils.convertDipToPixels(8.0f);
        final int paddingLeft = getNameLeftPadding(false);
        // 31dp on the right keeps the text clear of the subscribe button pinned to the right edge.
        // The left padding starts at the no-badge value because both badges begin INVISIBLE.
        final int paddingRight = (int) UIUtils.convertDipToPixels(31.0f);
        name.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        updateNameSize(context);
        name.setTextColor(getTextColor());
        // Always one line, cut with an ellipsis at the end.
        name.setSingleLine();
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setTypeface(FontsManager.getInstance(context).getDefaultTypeface(FontsManager.FontStyle.SemiBold));

        // Let the color selector follow the parent's state
        name.setDuplicateParentStateEnabled(true);

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(name, flp);
    }

    private void addSubscribeButton(Context context) {
        subscribeButton = new InstantPressedImageView(context);
        setLTRLayoutDirection(subscribeButton);
        subscribeButton.setImageResource(getSubscribeResource());
        subscribeButton.setBackgroundResource(R.drawable.touch_feedback_icon);

        final int padding = (int) UIUtils.convertDipToPixels(8.0f);
        subscribeButton.setPadding(padding, padding, padding, padding);
        subscribeButton.setVisibility(View.INVISIBLE);

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Vertically centered at the right with a 3dp margin; its 8dp padding enlarges the touch
        // area around the icon.
        flp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        flp.rightMargin = (int) UIUtils.convertDipToPixels(3.0f);
        addView(subscribeButton, flp);
    }

    private void addNetworkImage(Context context) {
        networkImage = new ImageView(context);
        setLTRLayoutDirection(networkImage);
        networkImage.setImageResource(getFacebookImageResource());
        networkImage.setVisibility(View.INVISIBLE);

        // Let the image selector follow the parent's state
        networkImage.setDuplicateParentStateEnabled(true);

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The network and soccer badges share this position, 9dp from the left edge, so they
        // overlap when both are visible.
        flp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        flp.leftMargin = (int) UIUtils.convertDipToPixels(9.0f);
        addView(networkImage, flp);
    }

    private void addSoccerImage(Context context) {
        soccerImage = new ImageView(context);
        setLTRLayoutDirection(soccerImage);
        soccerImage.setImageResource(R.drawable.theme_text_card_soccer_selector);
        soccerImage.setVisibility(View.INVISIBLE);

        // Let the image selector follow the parent's state
        soccerImage.setDuplicateParentStateEnabled(true);

        final FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        flp.leftMargin = (int) UIUtils.convertDipToPixels(9.0f);
        addView(soccerImage, flp);
    }

    protected ColorStateList getTextColor() {
        return ContextCompat.getColorStateList(getContext(),
                R.color.theme_text_card_title_selector);
    }

    /**
     * Recomputes the name padding after the base handling, from the badges' current visibility.
     */
    @Override
    public void onNetworkImageVisibilityChanged() {
        super.onNetworkImageVisibilityChanged();
        updateNamePaddings();
    }

    @Override
    public void onSoccerImageVisibilityChanged() {
        super.onSoccerImageVisibilityChanged();
        updateNamePaddings();
    }

    /**
     * 31dp with a badge and 15dp without; for example, at density 2.0 that is 62 px versus 30 px,
     * so showing a badge shifts the text 32 px to the right.
     */
    private int getNameLeftPadding(boolean hasLeftImages) {
        return (int) UIUtils.convertDipToPixels(hasLeftImages ? 31 : 15);
    }

    /**
     * Only the left padding changes; the other three are read back so the values set in addName
     * survive.
     */
    private void updateNamePaddings() {
        int namePaddingLeft = getNameLeftPadding(isLeftImageVisible());

        int paddingTop = name.getPaddingTop();
        int paddingRight = name.getPaddingRight();
        int paddingBottom = name.getPaddingBottom();

        name.setPadding(namePaddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    private boolean isLeftImageVisible() {
        boolean isNetworkVisible = (networkImage.getVisibility() == View.VISIBLE);
        // soccerImage exists only when the soccer card is supported, so it counts only if non-null
        // and VISIBLE.
        boolean isSoccerVisible = (soccerImage != null && soccerImage.getVisibility() == View.VISIBLE);
        return isNetworkVisible || isSoccerVisible;
    }


    protected int getBackgroundResource() {
        return R.drawable.theme_text_cell_background_selector;
    }

    /*
        Networks
     */

    @Override
    public int getEvernoteImageResource() {
        return R.drawable.theme_text_card_evernote_selector;
    }

    @Override
    public int getFacebookImageResource() {
        return R.drawable.theme_text_card_facebook_selector;
    }

    @Override
    public int getGoogleImageResource() {
        return R.drawable.theme_text_card_google_selector;
    }

    @Override
    public int getTwitterImageResource() {
        return R.drawable.theme_text_card_twitter_selector;
    }

    protected int getSubscribeResource() {
        return R.drawable.theme_text_cell_subscribe_selector;
    }

    @Override
    public int getTextSizeResource() {
        return R.dimen.theme_text_cell_name_size;
    }
}
