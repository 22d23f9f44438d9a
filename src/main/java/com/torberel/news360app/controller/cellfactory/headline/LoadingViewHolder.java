/*
 * Holds the views of a placeholder cell shown while headlines load, plus every ShimmerView found
 * under it. All views are looked up once in the constructor, and the shimmer list is gathered by
 * content description rather than by id, so any number of shimmers in the layout are picked up.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.ui.R;
import com.torberel.news360app.view.shimmer.ShimmerView;

import java.util.ArrayList;
import java.util.List;

public class LoadingViewHolder extends RecyclerView.ViewHolder implements HeadlineViewHolderBase {

    public View root;
    public View content;
    public View titleContainer;
    public View imageContainer;
    public View bottomInfo;
    public View background;
    public ProgressBar progressBar;
    /**
     * Every ShimmerView under the root at construction time, in the order findViewsWithText
     * returns them; empty if the layout has none.
     */
    public List<ShimmerView> shimmers;

    public LoadingViewHolder(View v) {
        super(v);
        root = v;
        content = v.findViewById(R.id.content);
        titleContainer = v.findViewById(com.torberel.news360app.R.id.title_container);
        imageContainer = v.findViewById(com.torberel.news360app.R.id.image_container);
        bottomInfo = v.findViewById(com.torberel.news360app.R.id.bottom_info);
        background = v.findViewById(com.torberel.news360app.R.id.background);
        progressBar = (ProgressBar) v.findViewById(com.torberel.news360app.R.id.progress);

        ArrayList<View> views = new ArrayList<>();
        // Matches descendants whose content description contains ShimmerView.CONTENT_DESCRIPTION,
        // ignoring case.
        v.findViewsWithText(views, ShimmerView.CONTENT_DESCRIPTION, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        shimmers = new ArrayList<>();
        for (View view : views) {
            // Each match is cast, so that description must be used only on ShimmerView instances
            // or construction throws ClassCastException.
            shimmers.add((ShimmerView) view);
        }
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
}
