/*
 * Group header row for a soccer league in an expandable recycler list. It binds the league name,
 * the image and the expand indicator, and sets the name in the default SemiBold typeface.
 * setFontStyle lets the caller switch the name to another style later.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.settings.FontsManager;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class SoccerLeagueCellViewHolder extends GroupViewHolder{

    public View root;
    public TextView name;
    public ImageView image;
    public ImageView expandImageView;

    public SoccerLeagueCellViewHolder(View root) {
        super(root);
        this.root = root;
        image = (ImageView)this.root.findViewById(R.id.image);
        name = (TextView)this.root.findViewById(R.id.league_name);
        expandImageView = (ImageView)this.root.findViewById(R.id.expand_view);

        updateTypeFace(FontsManager.FontStyle.SemiBold);
    }

    /**
     * Replaces the SemiBold style set in the constructor; only the name label is affected.
     */
    public void setFontStyle(FontsManager.FontStyle fontStyle) {
        updateTypeFace(fontStyle);
    }

    private void updateTypeFace(FontsManager.FontStyle fontStyle) {
        FontsManager manager = FontsManager.getInstance(root.getContext());
        Typeface typeface = manager.getDefaultTypeface(fontStyle);

        name.setTypeface(typeface);
    }
}
