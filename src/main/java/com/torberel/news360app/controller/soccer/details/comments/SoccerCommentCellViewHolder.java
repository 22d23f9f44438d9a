/*
 * Holds the views of one comment body cell, looked up once by id when the holder is created so
 * binding does not search the view tree again. Typefaces are also applied here, once per holder.
 * Content and colors are set by the binder on every bind.
 */
package com.torberel.news360app.controller.soccer.details.comments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.settings.FontsManager;

public class SoccerCommentCellViewHolder extends RecyclerView.ViewHolder {
    public View root;

    public View background;

    public ImageView leftImageView;
    public ImageView rightImageView;
    public ImageView middleImage;

    public View topInfoView;

    public TextView topTextView;
    public TextView commentTextView;

    public SoccerCommentCellViewHolder(View view) {
        super(view);
        root = view;

        background = view.findViewById(R.id.container);

        leftImageView = view.findViewById(R.id.left_image);
        rightImageView = view.findViewById(R.id.right_image);
        middleImage = view.findViewById(R.id.middle_image);

        topInfoView = view.findViewById(R.id.top_info);

        topTextView = view.findViewById(R.id.top_text);
        commentTextView = view.findViewById(R.id.comment_text);

        updateTypeface(view);
    }

    /**
     * The title gets the semibold default face and the comment text the regular default face. Both
     * views must already be found, so this runs after the lookups in the constructor.
     */
    protected void updateTypeface(View cell) {
        FontsManager fontsManager = FontsManager.getInstance(cell.getContext());
        topTextView.setTypeface(fontsManager.getDefaultTextTypeface(FontsManager.FontStyle.SemiBold));
        commentTextView.setTypeface(fontsManager.getDefaultTextTypeface());
    }

}
