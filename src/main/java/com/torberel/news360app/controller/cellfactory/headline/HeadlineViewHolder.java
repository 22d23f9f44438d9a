/*
 * Caches the sub-views of one headline cell, looked up by id once in the constructor, and
 * remembers the screen layout size in force at that moment. When
 * updateLayoutByConfigurationIfNeeded sees that size has changed, it stores the new value and
 * resets the preview text's side margins from the current resources. getStats reads the live view
 * sizes and displayed texts into an ArticleViewData for statistics. Views a given layout lacks
 * come back null from findViewById, so optional views such as text must be null-checked before
 * use.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.ui.R;
import com.torberel.news360app.ui.view.CompressLayout;
import com.torberel.news360app.ui.view.image.AlignedImageView;
import com.torberel.news360app.view.article.TagsPanel;

public class HeadlineViewHolder extends RecyclerView.ViewHolder implements HeadlineViewHolderBase {

    public FrameLayout root;
    public LinearLayout content;
    public ViewGroup bottomInfo;

    public TagsPanel tags;
    public TextView promo;
    public TextView title;
    public TextView time;
    public TextView more;

    public AlignedImageView image;
    public View imageContainer;

    public TextView text;

    public View titleContainer;
    public View textContainer;

    public CompressLayout bottomContainer;

    public ImageView unsave;
    public ImageView like;
    public ImageView dislike;
    public ImageView overflow;

    /**
     * The play mark of video headlines; null in layouts without one.
     */
    public View videoMark;

    /**
     * Set from outside the holder; here it is only read by getStats, where it becomes the metaSize
     * string "large" or "normal".
     */
    public boolean isLargeCell;
    
    /**
     * Screen layout size captured at construction and after each detected change; compared with
     * the live value to decide whether margins need resetting.
     */
    private int screenLayoutSize;

    public HeadlineViewHolder(View v) {
        super(v);
        // The inflated root must be a FrameLayout, otherwise this cast throws ClassCastException.
        root = (FrameLayout) v;
        content = (LinearLayout) v.findViewById(R.id.content);
        bottomInfo = v.findViewById(com.torberel.news360app.R.id.bottom_info);
        tags = (TagsPanel) v.findViewById(com.torberel.news360app.R.id.tags);
        promo = (TextView) v.findViewById(com.torberel.news360app.R.id.promo);
        title = (TextView) v.findViewById(androidx.media.R.id.title);
        time = (TextView) v.findViewById(com.torberel.news360app.R.id.time);
        more = (TextView) v.findViewById(com.torberel.news360app.R.id.more);
        image = (AlignedImageView) v.findViewById(com.torberel.news360app.R.id.image);
        imageContainer = v.findViewById(com.torberel.news360app.R.id.image_container);
        text = (TextView) v.findViewById(androidx.media.R.id.text);
        bottomContainer = (CompressLayout) v.findViewById(com.torberel.news360app.R.id.bottom_container);

        titleContainer = v.findViewById(com.torberel.news360app.R.id.title_container);
        textContainer = v.findViewById(com.torberel.news360app.R.id.text_container);
        videoMark = v.findViewById(com.torberel.news360app.R.id.video_mark);

        // The four action icons are looked up by a separate public method that takes the view to
        // search in.
        inflateActions(v);

        // Records the baseline size so the first updateLayoutByConfigurationIfNeeded call does
        // nothing unless the configuration has since changed.
        updateScreenLayoutSize();
    }

    public void inflateActions(View v) {
        unsave = (ImageView) v.findViewById(com.torberel.news360app.R.id.unsave);
        like = (ImageView) v.findViewById(com.torberel.news360app.R.id.like);
        dislike = (ImageView) v.findViewById(com.torberel.news360app.R.id.dislike);
        overflow = (ImageView) v.findViewById(com.torberel.news360app.R.id.overflow);
    }

    /**
     * Safe to call on every bind: it compares the stored size with the live one and, only on a
     * difference, stores the new size first and then reapplies the layout, so the next call is
     * again a no-op.
     */
    public void updateLayoutByConfigurationIfNeeded() {
        if (isScreenLayoutInvalid()) {
            updateScreenLayoutSize();
            updateLayoutByConfiguration();
        }
    }

    private void updateScreenLayoutSize() {
        screenLayoutSize = currentScreenLayoutSize();
    }
    
    private int currentScreenLayoutSize() {
        return UIUtils.getScreenLayoutSizeParam(root.getContext());
    }
    
    private boolean isScreenLayoutInvalid() {
        return screenLayoutSize != currentScreenLayoutSize();
    }    
    
    private void updateLayoutByConfiguration() {
        updateTextLayoutIfNeeded(root.getContext().getResources());
    }

    /**
     * text is null in layouts without a preview paragraph, and then there is nothing to adjust.
     */
    private void updateTextLayoutIfNeeded(Resources resources) {
        if (text != null) {
            updateTextLayout(resources);
        }
    }

    /**
     * Sets both side margins to the headline_cell_margin dimension resolved for the current
     * configuration, editing the existing layout params in place; the text's params must be
     * MarginLayoutParams.
     */
    private void updateTextLayout(Resources resources) {
        int horizontalPadding = resources.getDimensionPixelSize(com.torberel.news360app.R.dimen.headline_cell_margin);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) text.getLayoutParams();
        layoutParams.leftMargin = horizontalPadding;
        layoutParams.rightMargin = horizontalPadding;
    }

    @Override
    public View getRootView() {
        return root;
    }

    @Override
    public View getContentView() {
        return content;
    }

    @Override
    public View getBottomInfo() {
        return bottomInfo;
    }

    /**
     * image must not be null here; imageViewSize is null when the image is not shown (isShown is
     * also false if an ancestor is hidden), and shownPreview is null when the layout has no text
     * view.
     */
    public N360Statistics.ArticleViewData getStats() {
        N360Statistics.ArticleViewData stats = new N360Statistics.ArticleViewData();
        stats.viewSize = UIUtils.getViewSize(root);

        stats.imageViewSize = image.isShown() ? UIUtils.getViewSize(image) : null;

        stats.shownTitle = UIUtils.getDisplayedText(title);
        stats.shownPreview = text != null ? UIUtils.getDisplayedText(text) : null;

        stats.metaSize = isLargeCell ? "large" : "normal";

        return stats;
    }
}
