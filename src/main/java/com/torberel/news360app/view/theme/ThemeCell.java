/*
 * Abstract FrameLayout base for cells that show a theme. It holds the child views (background,
 * shimmer loading view, image and overlay, name, description, action buttons, network and soccer
 * images) as protected fields, which subclasses fill in, and exposes them through getters. The
 * screen layout size is cached at construction. On a configuration change, the
 * updateCellByConfiguration hook runs only when that size differs, and then the cache is
 * refreshed. The other hooks are empty defaults for subclasses to override: loading state, the
 * visibility callbacks, and the image resource getters that return 0.
 */
package com.torberel.news360app.view.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.ui.view.image.AlignedImageView;
import com.torberel.news360app.ui.view.rounded.RoundedFrameLayout;
import com.torberel.news360app.view.shimmer.ShimmerView;

public abstract class ThemeCell extends FrameLayout {
    
    protected View backgroundView;
    protected ShimmerView loadingView;
    protected AlignedImageView image;
    protected View imageOverlay;
    protected TextView name;
    protected TextView description;
    
    protected ImageView subscribeButton;
    protected ImageView settingsButton;
    protected ImageView deleteButton;
    protected ImageView networkImage;
    protected ImageView soccerImage;
    
    /**
     * Changed only through setRounded(Context, boolean), so overrides of that method must call
     * super for isRounded to report the new value.
     */
    private boolean isRounded;
    /**
     * Dimension resource that updateNameSize applies to the name text; it defaults to the standard
     * cell name size.
     */
    protected int nameSizeResource = R.dimen.theme_cell_name_size;
    /**
     * Screen layout size cached from UIUtils and compared against the current value to detect a
     * configuration change that matters to the cell.
     */
    protected int screenLayoutSize;
    
    protected RoundedFrameLayout roundedLayout;

    public ThemeCell(Context context) {
        this(context, null);
    }

    public ThemeCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Caching the size here gives the first configuration change a value to compare against.
        updateScreenLayoutSize();
    }

    public View getBackgroundView() {
        return backgroundView;
    }

    public ShimmerView getLoadingView() {
        return loadingView;
    }

    public AlignedImageView getImage() {
        return image;
    }

    public View getImageOverlay() {
        return imageOverlay;
    }

    public TextView getName() {
        return name;
    }

    public TextView getDescription() {
        return description;
    }

    public ImageView getSubscribeButton() {
        return subscribeButton;
    }

    public ImageView getSettingsButton() {
        return settingsButton;
    }

    public ImageView getDeleteButton() {
        return deleteButton;
    }

    public ImageView getNetworkImage() {
        return networkImage;
    }

    public int getFacebookImageResource() {
        return 0;
    }

    public int getTwitterImageResource() {
        return 0;
    }

    public int getGoogleImageResource() {
        return 0;
    }

    public int getEvernoteImageResource() {
        return 0;
    }

    public ImageView getSoccerImage() {
        return soccerImage;
    }

    public int getTextSizeResource() {
        return R.dimen.theme_cell_name_size;
    }

    /**
     * Stores the resource and applies it at once, so the subclass must already have assigned name,
     * or getName() returns null and setTextSize fails.
     */
    public void setNameSizeResource(int nameSizeResource) {
        this.nameSizeResource = nameSizeResource;
        updateNameSize(getContext());
    }

    public int getHomeTextSizeResource() {
        return R.dimen.theme_cell_home_name_size;
    }

    public void onSoccerImageVisibilityChanged() {

    }

    public void onNetworkImageVisibilityChanged() {

    }

    public void setName(CharSequence name) {
        getName().setText(name);
    }

    public void updateNameSize(Context context) {
        int nameSize = context.getResources().getDimensionPixelSize(nameSizeResource);
        // getDimensionPixelSize already returns pixels, so the size is applied as COMPLEX_UNIT_PX
        // to avoid scaling it a second time.
        getName().setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);
    }

    public void setLoadingState(boolean isLoading) {

    }

    public int getScreenLayoutSize() {
        return this.screenLayoutSize;
    }

    public void updateScreenLayoutSize() {
        this.screenLayoutSize = UIUtils.getScreenLayoutSizeParam(getContext());
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateCellByConfigurationIfNeeded();
    }

    /**
     * The hook runs before the cache is refreshed. Inside updateCellByConfiguration,
     * getScreenLayoutSize therefore still returns the old size while UIUtils reports the new one.
     */
    public void updateCellByConfigurationIfNeeded() {
        if (isScreenLayoutInvalid()) {
            updateCellByConfiguration();

            updateScreenLayoutSize();
        }
    }

    public void updateCellByConfiguration() {

    }

    private boolean isScreenLayoutInvalid() {
        return getScreenLayoutSize() != UIUtils.getScreenLayoutSizeParam(getContext());
    }

    protected void setLTRLayoutDirection(View view) {
        ViewCompat.setLayoutDirection(view, View.LAYOUT_DIRECTION_LTR);
    }
    
    public boolean isRounded() {
        return isRounded;
    }
    
    /**
     * Does nothing when the value is unchanged, so rounding setup in an overriding protected
     * overload runs only on a real change.
     */
    public void setRounded(boolean rounded) {
        if (isRounded != rounded) {
            setRounded(getContext(), rounded);
        }
    }
    
    protected void setRounded(Context context, boolean rounded) {
        this.isRounded = rounded;
    }
    
}
