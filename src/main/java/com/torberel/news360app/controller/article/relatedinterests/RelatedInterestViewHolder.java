/*
 * Holds the views of one related-interest row and sets them up once, when the holder is created.
 * It finds the image, name, description and subscribe cell in the inflated layout. It then applies
 * the default typeface and resizes the subscribe cell's label and button. The constructor's order
 * matters, because both later steps use the fields that bindViews fills.
 */
package com.torberel.news360app.controller.article.relatedinterests;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.view.theme.TextThemeCell;

/**
 * Related interests Holder
 */

public class RelatedInterestViewHolder extends RecyclerView.ViewHolder {

    /**
     * Kept for its context and resources, which the binder uses when filling the row.
     */
    public View root;

    public ImageView image;
    public TextView name;
    public TextView description;
    public TextThemeCell subscribe;

    public RelatedInterestViewHolder(View root) {
        super(root);
        this.root = root;

        bindViews();
        applyTypefaces();
        updateSubscribeButtonLayout();
    }

    /**
     * Shows the subscribe cell's inner button at 26x22dp with 6dp padding. The label gets a fixed
     * 103dp width, centred text and a 27dp right padding, just over the button's width.
     */
    private void updateSubscribeButtonLayout() {
        subscribe.getSubscribeButton().setVisibility(View.VISIBLE);

        // The size is converted to pixels and set with COMPLEX_UNIT_PX. Unlike an sp size, it
        // therefore does not follow the user's font scale setting.
        subscribe.getName().setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.convertDipToPixels(14f));

        ViewGroup.LayoutParams nameLayoutParams = subscribe.getName().getLayoutParams();
        // The existing params are changed in place without setLayoutParams. Because this runs in
        // the constructor, the values take effect at the first layout pass.
        nameLayoutParams.width =(int) UIUtils.convertDipToPixels(103f);
        subscribe.getName().setGravity(Gravity.CENTER);
        subscribe.getName().setPadding(dipToPixels(11), dipToPixels(6), dipToPixels(27), dipToPixels(5));

        ViewGroup.LayoutParams buttonLayoutParams = subscribe.getSubscribeButton().getLayoutParams();
        buttonLayoutParams.width = dipToPixels(26);
        buttonLayoutParams.height = dipToPixels(22);

        int buttonPadding = dipToPixels(6);
        subscribe.getSubscribeButton().setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
    }

    private int dipToPixels(float dip) {
        // The int cast drops the fractional pixel, so a result of 7.98 becomes 7.
        return (int)UIUtils.convertDipToPixels(dip);
    }

    private void bindViews() {
        this.image = (ImageView)root.findViewById(R.id.image);
        this.name = (TextView)root.findViewById(R.id.name);
        this.description = (TextView)root.findViewById(R.id.description);
        this.subscribe = (TextThemeCell)root.findViewById(R.id.subscribe);
    }

    private void applyTypefaces() {
        FontsManager fontsManager = FontsManager.getInstance(root.getContext());
        Typeface tf = fontsManager.getDefaultTypeface();

        name.setTypeface(tf);
        description.setTypeface(tf);
    }
}
