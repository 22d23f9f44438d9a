/*
 * Stand-in for thoughtbot's expandable-recycler-view, see models/ExpandableGroup. Holder of a
 * group row (androidx RecyclerView): a click on the row toggles the group through the adapter,
 * then expand() or collapse() is called for the new state.
 */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.listeners.OnGroupClickListener;

public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private OnGroupClickListener listener;

    public GroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int position = getBindingAdapterPosition();
        if (listener == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        if (listener.onGroupClick(position)) {
            expand();
        } else {
            collapse();
        }
    }

    /**
     * Hook for subclasses: the group is (now) expanded. Also called when the row is bound.
     */
    public void expand() {
    }

    /**
     * Hook for subclasses: the group is (now) collapsed. Also called when the row is bound.
     */
    public void collapse() {
    }
}
