/*
 * Holds the root, title and source views of one more-coverage row and builds the view statistics
 * reported on taps and impressions.
 */
package com.torberel.news360app.controller.article.morecoverage;

import android.view.View;
import android.widget.TextView;

import androidx.media.R;
import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.UIUtils;

public class MoreCoverageHolder extends RecyclerView.ViewHolder {

    public View root;
    public TextView title;
    public TextView source;

    public MoreCoverageHolder(View v) {
        super(v);

        this.root = v;
        this.title = v.findViewById(R.id.title);
        this.source = v.findViewById(com.torberel.news360app.R.id.source);
    }

    /**
     * Measures afresh on each call: the row's size and the title text as displayed. Image size and
     * preview are left null, and meta size is always "normal".
     */
    public N360Statistics.ArticleViewData getStats() {
        N360Statistics.ArticleViewData stats = new N360Statistics.ArticleViewData();
        stats.viewSize = UIUtils.getViewSize(root);
        stats.imageViewSize = null;
        stats.shownTitle = UIUtils.getDisplayedText(title);
        stats.shownPreview = null;
        stats.metaSize = "normal";

        return stats;
    }

}
