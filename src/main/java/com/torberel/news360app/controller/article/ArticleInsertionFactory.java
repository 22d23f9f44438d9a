package com.torberel.news360app.controller.article;

import android.content.Context;
import android.view.View;

import com.torberel.news360app.R;

/**
 * Inflates the views for the article's insertions: an image, a video poster with its play
 * button, a promo with its default and selected images.
 */
public class ArticleInsertionFactory {

    private final Context context;

    public ArticleInsertionFactory(Context context) {
        this.context = context;
    }

    public View getImageInsertionView() {
        return View.inflate(context, R.layout.view_article_image_insertion, null);
    }

    public View getVideoInsertionView() {
        return View.inflate(context, R.layout.view_article_video_insertion, null);
    }

    public View getPromoInsertionView() {
        return View.inflate(context, R.layout.view_article_promo_insertion, null);
    }
}
