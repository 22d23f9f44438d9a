/*
 * Static RecyclerView utilities: one re-binds the child views currently attached, in place, and
 * the other counts how many adapter items lie after the last attached child; both need a non-null
 * view and adapter.
 */
package com.torberel.news360app.controller.helper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AdapterHelper {

    public static void rebindCells (RecyclerView recyclerView) {
        if (canRebindCells(recyclerView)) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                // Calls onBindViewHolder directly with each child's current adapter position, so
                // visible cells refresh without going through the adapter's notify methods.
                adapter.onBindViewHolder(viewHolder,recyclerView.getChildAdapterPosition(child));
            }
        }
    }

    private static boolean canRebindCells(RecyclerView recyclerView) {
        return recyclerView != null && recyclerView.getAdapter() != null;
    }

    public static int itemCountToEnd(final RecyclerView recyclerView) {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            int lastViewIndex = recyclerView.getChildCount() - 1;
            View lastItemView = recyclerView.getChildAt(lastViewIndex);
            int lastAdapterIndex = recyclerView.getChildAdapterPosition(lastItemView);
            if (lastAdapterIndex != -1) {
                // Example: with 20 items and the last attached child at position 14, the result is
                // 20 - 1 - 14 = 5.
                return recyclerView.getAdapter().getItemCount() - 1 - lastAdapterIndex;
            }
        }
        // Also returned when the last child has no adapter position (-1), so callers read
        // "unknown" as "far from the end".
        return Integer.MAX_VALUE;
    }
}
