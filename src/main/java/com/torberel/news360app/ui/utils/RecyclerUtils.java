/*
 * Static RecyclerView helpers: one collects the holders of attached children that are at least
 * half inside the recycler, the other smooth-scrolls to position 0 at a speed that rises with how
 * far down the first attached item is. The scroller casts the layout manager to
 * LinearLayoutManager, so smoothScrollToTop needs one.
 */
package com.torberel.news360app.ui.utils;

import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerUtils {

    public static List<RecyclerView.ViewHolder> getVisibleHolders(RecyclerView recycler) {
        RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
        List<RecyclerView.ViewHolder> result = new ArrayList<>();
        // Walks the layout manager's attached children in their child order, and the result keeps
        // that order.
        int childCount = layoutManager.getChildCount();
        int recyclerHeight = recycler.getHeight() - 0;
        int recyclerWidth = recycler.getWidth() - 0;

        for (int i = 0; i < childCount; i++) {
            View child = layoutManager.getChildAt(i);
            float offsetY = child.getHeight() * 0.5f;
            float offsetX = child.getWidth() * 0.5f;
            // A child qualifies only if less than half its height sticks out above the top and
            // below the bottom, and likewise for width: height 100 with top -40 passes (-40 >
            // -50), top -50 or -60 fails.
            boolean canAddBecauseVisibleTop = child.getTop() - 0 > -offsetY;
            boolean canAddBecauseVisibleBottom = child.getBottom() - recyclerHeight < offsetY;
            boolean canAddBecauseVisibleLeft = child.getLeft() - 0 > -offsetX;
            boolean canAddBecauseVisibleRight = child.getRight() - recyclerWidth < offsetX;

            if (canAddBecauseVisibleTop && canAddBecauseVisibleBottom &&
                    canAddBecauseVisibleLeft && canAddBecauseVisibleRight) {
                result.add(recycler.getChildViewHolder(child));
            }
        }

        return result;
    }

    public static void smoothScrollToTop(RecyclerView recyclerView) {
        View firstChild = recyclerView.getChildAt(0);
        // The adapter position of the first attached child serves as the distance estimate;
        // NO_POSITION means nothing scrolls.
        int position = recyclerView.getChildAdapterPosition(firstChild);

        if (position != RecyclerView.NO_POSITION) {
            LinearSmoothScroller scroller = getScroller(position, recyclerView);
            scroller.setTargetPosition(0);
            recyclerView.getLayoutManager().startSmoothScroll(scroller);
        }
    }

    private static LinearSmoothScroller getScroller(int itemsCount, RecyclerView recyclerView) {
        final float millisecondsPerInch;

        // Milliseconds per inch: 25 at position 0, minus 0.2 per item, reaching 5 at position 100
        // and staying there; position 50 gives 25 - 10 = 15. Smaller values scroll faster.
        millisecondsPerInch = 25f - (itemsCount > 100 ? 100 : itemsCount) * 20f / 100f;

        final LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();

        return new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return layout.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Dividing by the screen's dots per inch turns the per-inch time into time per
                // pixel.
                return millisecondsPerInch / (float) displayMetrics.densityDpi;
            }
        };
    }
}
