/*
 * Caches the views of a settings row with an image, a name, a hint and a radio button, looked up
 * once from the row container. Only the name and the hint are styled here, both with the regular
 * default typeface. Text, colors and radio state are left to the adapter that binds the row.
 */
package com.torberel.news360app.controller.settings;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.torberel.news360app.R;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.ui.adapter.BaseListAdapter;

public class SettingsRowViewHolder extends BaseListAdapter.ViewHolder {

    public View container;
    public ImageView image;
    public View imageContainer;
    public TextView name;
    public TextView hint;
    public AppCompatRadioButton radioButton;

    public SettingsRowViewHolder(View container) {
        this.container = container;

        image = (ImageView) container.findViewById(R.id.image_view);
        imageContainer = container.findViewById(R.id.image_view_container);
        name = (TextView) container.findViewById(R.id.text_view);
        hint = (TextView) container.findViewById(R.id.text_view_hint);
        // The layout must contain these ids. findViewById returns null for a missing view, and the
        // typeface calls below would then fail.
        radioButton = (AppCompatRadioButton) container.findViewById(R.id.radio_button);

        Context context = container.getContext();
        FontsManager fontsManager = FontsManager.getInstance(context);
        name.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Regular));
        hint.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Regular));
    }
}
