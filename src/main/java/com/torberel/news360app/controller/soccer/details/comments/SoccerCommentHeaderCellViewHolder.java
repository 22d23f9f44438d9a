/*
 * Holds a header cell whose inflated root view is itself the TextView. The constructor casts that
 * root, so a layout with another root type fails with ClassCastException. The bold headline face
 * is set once, at creation.
 */
package com.torberel.news360app.controller.soccer.details.comments;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.settings.FontsManager;

public class SoccerCommentHeaderCellViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;

    public SoccerCommentHeaderCellViewHolder(View view) {
        super(view);

        textView = (TextView) view;
        updateTypeface(view);
    }

    protected void updateTypeface(View cell) {
        FontsManager fontsManager = FontsManager.getInstance(cell.getContext());
        Typeface headlineTypeface = fontsManager.getTypeface(FontsManager.FontFamily.Quantico, FontsManager.FontStyle.Bold);
        textView.setTypeface(headlineTypeface);
    }
}
