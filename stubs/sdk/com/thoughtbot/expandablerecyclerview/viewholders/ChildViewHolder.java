/*
 * Stand-in for thoughtbot's expandable-recycler-view, see models/ExpandableGroup. Holder of a
 * child row (androidx RecyclerView).
 */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
