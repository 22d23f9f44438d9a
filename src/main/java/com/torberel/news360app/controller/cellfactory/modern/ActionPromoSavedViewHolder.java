/*
 * Binds the image, title, text and sign-up button of a promo card layout together with four spacer
 * views. It sets their typefaces once at construction and resizes them from dimension resources
 * each time updateLayout runs. The class is abstract because spacer heights are left to subclasses
 * through updateSpacers, which updateLayout calls after the text size and button size have been
 * applied.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.settings.FontsManager;

public abstract class ActionPromoSavedViewHolder extends ActionPromoViewHolder {

    protected ImageView imageView;
    public TextView titleView;
    public TextView textView;
    public TextView signUpButton;

    protected View topSpacer;
    protected View imageTextSpacer;
    protected View textButtonSpacer;
    protected View bottomSpacer;

    /**
     * All eight views are looked up by id in parentView, so the layout passed in must contain each
     * id. applyTypeface dereferences textView, titleView and signUpButton, so a layout missing any
     * of them fails with a NullPointerException during construction.
     */
    public ActionPromoSavedViewHolder(View parentView, Boolean useCacheIndicators) {
        super(parentView, useCacheIndicators);

        imageView = (ImageView) parentView.findViewById(R.id.image_view);
        titleView = (TextView) parentView.findViewById(R.id.title_view);
        textView = (TextView) parentView.findViewById(R.id.text_view);
        signUpButton = (TextView) parentView.findViewById(R.id.sign_up_button);

        topSpacer = parentView.findViewById(R.id.top_spacer);
        imageTextSpacer = parentView.findViewById(R.id.image_text_spacer);
        textButtonSpacer = parentView.findViewById(R.id.text_button_spacer);
        bottomSpacer = parentView.findViewById(R.id.bottom_spacer);

        applyTypeface();
    }

    private void applyTypeface() {
        FontsManager fontsManager = FontsManager.getInstance(view.getContext());
        textView.setTypeface(fontsManager.getDefaultTypeface());
        titleView.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBold));
        signUpButton.setTypeface(fontsManager.getDefaultTypeface());
    }

    @Override
    public void updateLayout() {
        updateFontSize();
        updateButtonsSize();
        updateSpacers();
    }

    /**
     * GONE rather than INVISIBLE, so a hidden title frees its space in the layout instead of
     * leaving a blank gap.
     */
    public void setTitleVisibility(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected abstract void updateSpacers();

    /**
     * getDimension already returns a pixel value scaled for the screen, which is why the size is
     * set with COMPLEX_UNIT_PX rather than as sp. Only the body text is resized; the title keeps
     * the size its layout gives it.
     */
    private void updateFontSize() {
        float fontSize = getTextFontSize();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    private float getTextFontSize() {
        return getResources().getDimension(R.dimen.ap_saved_text_size);
    }

    private void updateButtonsSize() {
        int width = getSaveButtonWidth();
        int height = getSaveButtonHeight();
        updateViewSize(signUpButton, width, height);
    }

    private int getSaveButtonWidth() {
        return getResources().getDimensionPixelSize(R.dimen.ap_saved_grid_button_width);
    }

    private int getSaveButtonHeight() {
        return getResources().getDimensionPixelSize(R.dimen.ap_saved_grid_button_height);
    }
}
