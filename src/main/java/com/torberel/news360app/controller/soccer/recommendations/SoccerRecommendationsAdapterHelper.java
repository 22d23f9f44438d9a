/*
 * Inflates list cells without attaching them and sets vertical padding on row views, sized in
 * pixels from 8 dip (default) and 12 dip (medium) values.
 */
package com.torberel.news360app.controller.soccer.recommendations;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.tools.UIUtils;

public class SoccerRecommendationsAdapterHelper {
    public View inflateCell(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * First and last rows double the default on their outer edge: with count 3, row 0 gets top 2x
     * and bottom 1x, row 2 top 1x and bottom 2x; with count 1 both edges double.
     */
    public void updateEntityPadding(RecyclerView.ViewHolder holder, int position, int count) {
        int defaultPadding = getDefaultPadding();
        applyPadding(
                holder,
                position == 0 ? defaultPadding * 2 : defaultPadding,
                position == count - 1 ? defaultPadding * 2 : defaultPadding
        );

    }

    public void applyPadding(RecyclerView.ViewHolder holder, int padding) {
        holder.itemView.setPadding(0, padding, 0, padding);
    }

    private void applyPadding(RecyclerView.ViewHolder holder, int paddingTop, int paddingBottom) {
        holder.itemView.setPadding(0, paddingTop, 0, paddingBottom);
    }

    public int getDefaultPadding() {
        return (int) UIUtils.convertDipToPixels(8);
    }

    public int getMediumPadding() {
        return (int) UIUtils.convertDipToPixels(12);
    }
}
