/*
 * Shows a list of themes in a RecyclerView. Each row is inflated from the related-interest layout
 * into a RelatedInterestViewHolder, and all per-row filling is handed to one shared
 * RelatedInterestBinder. setThemes swaps the whole list and redraws every row.
 */
package com.torberel.news360app.controller.article.relatedinterests;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.model.entity.profile.theme.Theme;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for related interests list on an article
 */

public class RelatedInterestAdapter extends RecyclerView.Adapter<RelatedInterestViewHolder> {

    private List<Theme> themes;
    private RelatedInterestBinder binder;

    public RelatedInterestAdapter(RelatedInterestBinder binder) {
        this.themes = new ArrayList<>();
        this.binder = binder;
    }

    public void setThemes(List<Theme> themes) {
        // The list is kept by reference, not copied, and getItemCount calls size on it, so it must
        // not be null.
        this.themes = themes;
        notifyDataSetChanged();
    }

    @Override
    public RelatedInterestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_related_interest, parent, false);
        return new RelatedInterestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RelatedInterestViewHolder viewHolder, int position) {
        // The adapter position indexes straight into the theme list, with no header or offset.
        binder.bind(viewHolder, themes.get(position));
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

}
