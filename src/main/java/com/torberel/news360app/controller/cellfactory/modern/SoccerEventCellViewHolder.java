/*
 * Holds the views of one soccer match event row: time text, left and right images and an info
 * container. The constructor binds the views, sets the time typeface and then sizes everything
 * from dimension resources. Subclasses extend bindViews, updateTypeFace and updateFontSize to add
 * player labels.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.settings.FontsManager;

public class SoccerEventCellViewHolder {

    public View root;
    public TextView time;
    public ImageView leftImage;
    public ImageView rightImage;
    public ViewGroup infoContainer;

    /**
     * The three calls run from this constructor, so subclass overrides run before subclass field
     * initializers. Subclass view fields must therefore have no initializer, or the values set in
     * bindViews would be overwritten.
     */
    public SoccerEventCellViewHolder(View view) {
        bindViews(view);
        updateTypeFace();
        updateLayout();
    }

    protected void bindViews(View view) {
        root = view;

        leftImage = (ImageView)root.findViewById(R.id.left_image);
        rightImage = (ImageView)root.findViewById(R.id.right_image);

        infoContainer = (ViewGroup)root.findViewById(R.id.info_container);
        time = (TextView)root.findViewById(R.id.time);
    }

    protected void updateTypeFace() {
        FontsManager manager = FontsManager.getInstance(root.getContext());

        time.setTypeface(manager.getTypeface(FontsManager.FontFamily.Quantico, FontsManager.FontStyle.Bold));
    }

    /**
     * Each step writes into the existing LayoutParams object or text size; the views pick up the
     * new sizes at their next layout.
     */
    public void updateLayout() {
        updateFontSize();
        updateTimeHeight();
        updateInfoWidth();
        updateImageSize();
    }

    protected void updateFontSize() {
        updateTimeFontSize();
    }

    private void updateTimeFontSize() {
        // getDimensionPixelSize rounds the dimension to whole pixels, and gives at least 1 px for
        // a non-zero value.
        float textSize = getResources().getDimensionPixelSize(R.dimen.ap_soccer_match_event_time);
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void updateTimeHeight() {
        ViewGroup.LayoutParams params = time.getLayoutParams();
        // getDimensionPixelOffset truncates toward zero rather than rounding.
        params.height = getResources().getDimensionPixelOffset(R.dimen.ap_soccer_match_event_time_height);
    }

    private void updateInfoWidth() {
        ViewGroup.LayoutParams params = infoContainer.getLayoutParams();
        params.width = getResources().getDimensionPixelOffset(R.dimen.ap_soccer_match_event_info_width);
    }

    private void updateImageSize() {
        updateImageWidth(leftImage);
        updateImageWidth(rightImage);
    }

    /**
     * Both images get the same width resource.
     */
    private void updateImageWidth(ImageView image) {
        ViewGroup.LayoutParams imageParams = image.getLayoutParams();
        imageParams.width = getResources().getDimensionPixelOffset(R.dimen.ap_soccer_match_event_image_width);
    }

    protected Resources getResources() {
        return root.getResources();
    }

}
