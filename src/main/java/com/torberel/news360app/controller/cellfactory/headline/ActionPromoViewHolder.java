/*
 * Base holder for promo cards in the headline list or grid. The constructor finds the rounded
 * frame and, when needDisableRounded allows it (always, unless a subclass overrides it), drops the
 * rounded corners for a 2dp elevation. Subclasses implement updateLayout and size their views with
 * the layout-param helpers and fraction lookups. List mode and device type decide whether a grid
 * card uses the full-screen background.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.ui.view.rounded.RoundedFrameLayout;

abstract public class ActionPromoViewHolder extends RecyclerView.ViewHolder {

    public boolean isListMode;

    protected RoundedFrameLayout rounded;
    protected View view;

    public ActionPromoViewHolder(View v, boolean isListMode) {
        super(v);

        this.view = v;
        this.rounded = (RoundedFrameLayout) this.view.findViewById(R.id.rounded);
        this.isListMode = isListMode;

        // needDisableRounded is called from the constructor. An override therefore runs before the
        // subclass's own fields are set, and must not depend on them.
        if (needDisableRounded()) {
            disableRounded();
        }
    }

    private void disableRounded() {
        rounded.setRoundType(RoundedFrameLayout.RoundType.Disabled);

        float elevation = UIUtils.convertDipToPixels(2.0f);
        view.setElevation(elevation);
        // The bottom padding matches the elevation, leaving room at the bottom equal to the shadow
        // depth.
        view.setPadding(0, 0, 0, (int) elevation);
    }

    protected Resources getResources() {
        return view.getResources();
    }

    abstract public void updateLayout();

    /**
     * Edits the view's current params in place. No new layout is requested here.
     */
    protected void updateViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        params.width = width;
        params.height = height;
    }

    /**
     * Height 0 with a weight lets a vertical LinearLayout share out space by weight.
     * updateParamsHeight resets the weight to 0, so a fixed height is not overridden.
     */
    protected void updateParamsWeight(LinearLayout.LayoutParams params, int weight) {
        params.height = 0;
        params.weight = weight;
    }

    protected void updateParamsHeight(LinearLayout.LayoutParams params, int height) {
        params.height = height;
        params.weight = 0;
    }

    protected void updateMarginBottom(LinearLayout.LayoutParams params, int height) {
        params.bottomMargin = height;
    }

    public Context getContext() {
        return this.view.getContext();
    }

    protected boolean isSmartphone() {
        return DeviceManager.getInstance(getContext()).isSmartphone();
    }

    protected boolean needDisableRounded() {
        return true;
    }

    /**
     * A fraction resource as a plain number: "8%" gives 0.08.
     */
    protected float getFraction(int resId) {
        // Both base values are 1, so "8%" and "8%p" resources alike return 0.08.
        return getResources().getFraction(resId, 1, 1);
    }

    /**
     * On a smartphone a grid promo card fills the whole page.
     */
    protected boolean shouldShowActionPromoFullscreen() {
        // List mode never goes full-screen, and neither does a grid on a device that is not a
        // smartphone.
        return !isListMode && isSmartphone();
    }

    protected void setFullScreenBgIfNeeded(ImageView background) {
        // When the card is not full-screen, the background image is left as it is.
        if (shouldShowActionPromoFullscreen()) {
            background.setImageResource(R.drawable.ap_long_bg);
        }
    }
}
