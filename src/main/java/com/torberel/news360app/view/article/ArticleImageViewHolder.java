package com.torberel.news360app.view.article;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torberel.news360app.R;
import com.torberel.news360app.managers.textcore.insertions.ImageInsertion;
import com.torberel.news360app.ui.view.gif.GIFView;

/**
 * The views of an article image: a container (id image) holding the still image and, over it,
 * the GIF view. The holder is stored on the container as its view_holder tag, and the container
 * also takes the tap-to-load overlay.
 */
public class ArticleImageViewHolder {

    public RelativeLayout view;
    public ImageView image;
    public GIFView gifView;

    public ArticleImageViewHolder(Context context) {
        view = new RelativeLayout(context);
        view.setId(R.id.image);
        view.setTag(R.id.view_holder, this);

        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.addView(image, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        gifView = new GIFView(context);
        gifView.setVisibility(ImageView.INVISIBLE);
        view.addView(gifView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * A full-width frame with the image container centred in it, as wide as the insertion's image
     * and as tall as the frame.
     */
    public FrameLayout createWrapLayout(ImageInsertion insertion) {
        FrameLayout result = new FrameLayout(view.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(insertion.getImage().getWidth(), FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        result.addView(view, params);
        return result;
    }
}
