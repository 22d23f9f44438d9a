/*
 * Shows an empty-result screen with an image, a description and an optional back-to-home button.
 * Views are bound through the overridable bindViews, so subclasses can add their own views before
 * onFinishInflate applies fonts and layout. The image comes from an explicit resource set by the
 * caller, or from the color scheme when none was set. The button stays invisible until a caller
 * asks for it.
 */
package com.torberel.news360app.view.error;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.ui.R;

public class EmptyErrorView extends ErrorView {

    public EmptyErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ImageView imageView;
    private TextView backToHomeButton;

    /**
     * Zero means no explicit image was given, which lets applyColorScheme use the scheme's empty
     * image.
     */
    private int imageRes;
    /**
     * Defaults to false, so the button starts hidden.
     */
    boolean needShowBackToHomeButton;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();

        applyTypeface();
        applyErrorLayout();
    }

    /**
     * Runs from onFinishInflate before applyTypeface, so an override that calls super has every
     * field set before its own applyTypeface uses them.
     */
    protected void bindViews() {
        content = (ViewGroup) findViewById(R.id.content);
        imageView = (ImageView) findViewById(com.torberel.news360app.R.id.image);
        descriptionTextView = (TextView) findViewById(androidx.media.R.id.text);
        backToHomeButton = (TextView) findViewById(com.torberel.news360app.R.id.back_to_home_button);
    }

    /**
     * Takes effect at once, and the flag is applied again on each applyErrorLayout.
     */
    public void setNeedShowBackToHomeButton(boolean needShowBackToHomeButton) {
        this.needShowBackToHomeButton = needShowBackToHomeButton;
        updateBackToHomeButton();
    }

    public void setOnBackToHomeClick(OnClickListener onClickListener) {
        backToHomeButton.setOnClickListener(onClickListener);
    }

    @Override
    protected void applyTypeface() {
        super.applyTypeface();
        backToHomeButton.setTypeface(FontsManager.getInstance(getContext()).getDefaultTypeface(FontsManager.FontStyle.Regular));
    }

    @Override
    public void applyErrorLayout() {
        updateBackToHomeButton();
        updateImageLayout();
        applyErrorTextMargin();

        if (topMarginResource != 0 && getLayoutParams() != null) {
            int topMarginPixelSize = getContext().getResources().getDimensionPixelOffset(topMarginResource);
            ((MarginLayoutParams)getLayoutParams()).topMargin = topMarginPixelSize;
            requestLayout();
        }
    }

    private void updateBackToHomeButton() {
        if (needShowBackToHomeButton) {
            backToHomeButton.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so surrounding content does not
            // shift when the button is toggled.
            backToHomeButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * A nonzero value also stops later color schemes from replacing this image.
     */
    public void setImageResource(int imageRes) {
        this.imageRes = imageRes;
        updateImage(imageRes);
    }

    private void updateImageLayout() {
        // the image is hidden on small screens (layout size 1)
        boolean visibility = UIUtils.getScreenLayoutSizeParam(getContext()) != 1;
        imageView.setVisibility(visibility? VISIBLE: GONE);
    }

    private void updateImage(int imageRes) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), imageRes);
        imageView.setImageDrawable(drawable);
    }

    protected void applyErrorTextMargin() {
        MarginLayoutParams layoutParams = (MarginLayoutParams) descriptionTextView.getLayoutParams();
        layoutParams.topMargin = getContext().getResources().getDimensionPixelOffset(com.torberel.news360app.R.dimen.error_text_top_margin);
        layoutParams.bottomMargin = getContext().getResources().getDimensionPixelOffset(com.torberel.news360app.R.dimen.error_text_bottom_margin);
        descriptionTextView.requestLayout();
    }

    @Override
    public void applyColorScheme(MainColorScheme colorScheme) {
        // With no setImageResource call, imageRes stays 0 and each scheme change loads that
        // scheme's empty image. After setImageResource with a nonzero id, only the text color
        // follows the scheme.
        if (imageRes == 0) {
            updateImage(colorScheme.getEmptyErrorImage());
        }
        descriptionTextView.setTextColor(colorScheme.getErrorTextColor());
    }

}
