/*
 * Looks up the image, title, subtitle and subscribe views of a soccer entity row once by id, so
 * binders can set them directly. Both text views get the app's default typeface.
 */
package com.torberel.news360app.controller.soccer.recommendations;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.settings.FontsManager;

public class SoccerEntityCellHolder extends RecyclerView.ViewHolder {

    public ImageView image;
    public TextView title;
    public TextView subtitle;
    public ImageView subscribe;

    public SoccerEntityCellHolder(View contentView) {
        super(contentView);

        this.image = contentView.findViewById(R.id.image);
        this.title = contentView.findViewById(R.id.title);
        this.subtitle = contentView.findViewById(R.id.subtitle);
        this.subscribe = contentView.findViewById(R.id.subscribe);

        // Callers may override this afterwards; the recommendations adapter gives league rows a
        // semi-bold title.
        Typeface defaultTypeface = FontsManager.getInstance(contentView.getContext()).getDefaultTypeface();
        this.title.setTypeface(defaultTypeface);
        this.subtitle.setTypeface(defaultTypeface);
    }

}
