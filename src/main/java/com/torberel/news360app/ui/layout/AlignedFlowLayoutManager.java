/*
 * Lays RecyclerView cells into rows, left to right. A row breaks when the next cell would exceed
 * the width or when maxRowCells cells are already in it. Each row is then centred horizontally,
 * and each cell is centred inside its row's height. Without scrolling, rows that do not fit the
 * height are recycled, though the first row is always kept. Every layout pass binds and measures
 * all items, so the cost grows with the item count.
 */
package com.torberel.news360app.ui.layout;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays cells out in rows, left to right, as many as fit the width (and at most maxRowCells when
 * set); each row is centred horizontally and its cells centred in the row height. When the
 * manager does not scroll, rows that do not fit the height are left out, and the content can be
 * centred vertically. The lists it serves are short (topics), so all shown cells are laid out.
 */
public class AlignedFlowLayoutManager extends RecyclerView.LayoutManager {

    private final boolean scrollable;
    private int maxRowCells;
    private boolean needCenterVertically;
    /**
     * Pixels scrolled from the top, kept between 0 and contentHeight minus the visible height.
     */
    private int scrollOffset;
    private int contentHeight;

    public AlignedFlowLayoutManager() {
        this(true);
    }

    public AlignedFlowLayoutManager(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * At most this many cells in a row; 0 or less means as many as fit.
     */
    public void setMaxRowCells(int maxRowCells) {
        this.maxRowCells = maxRowCells;
        requestLayout();
    }

    public void setNeedCenterVertically(boolean needCenterVertically) {
        this.needCenterVertically = needCenterVertically;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every pass starts from scrap and rebuilds all positions from item 0.
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();

        List<List<View>> rows = new ArrayList<>();
        List<View> row = new ArrayList<>();
        int rowWidth = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int cellWidth = getDecoratedMeasuredWidth(view) + margins(view, true);
            boolean full = maxRowCells > 0 && row.size() >= maxRowCells;
            // The first cell of a row is always placed, even if it is wider than the width.
            // Example: a width of 300 and cells of 120, 120 and 120 give one row of two cells and
            // one row of one.
            if (!row.isEmpty() && (full || rowWidth + cellWidth > width)) {
                rows.add(row);
                row = new ArrayList<>();
                rowWidth = 0;
            }
            row.add(view);
            rowWidth += cellWidth;
        }
        if (!row.isEmpty()) {
            rows.add(row);
        }

        List<Integer> rowHeights = new ArrayList<>();
        int total = 0;
        int shownRows = 0;
        for (List<View> cells : rows) {
            int rowHeight = 0;
            for (View view : cells) {
                rowHeight = Math.max(rowHeight, getDecoratedMeasuredHeight(view) + margins(view, false));
            }
            // In a non-scrolling manager, a row that would overflow the height is cut unless it is
            // the first. A height of 0 turns the cut off.
            if (!scrollable && height > 0 && total + rowHeight > height && shownRows > 0) {
                break;
            }
            rowHeights.add(rowHeight);
            total += rowHeight;
            shownRows++;
        }
        // The views of cut rows were already added, so they are removed and recycled.
        for (int r = rows.size() - 1; r >= shownRows; r--) {
            for (View view : rows.get(r)) {
                removeAndRecycleView(view, recycler);
            }
        }
        contentHeight = total;
        // The offset is clamped again because the content may have shrunk since the last scroll.
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentHeight - height));

        int top = getPaddingTop() - scrollOffset;
        if (needCenterVertically && total < height) {
            // Example: a height of 500 and content of 300 move the top down by 100.
            top += (height - total) / 2;
        }
        for (int r = 0; r < shownRows; r++) {
            List<View> cells = rows.get(r);
            int cellsWidth = 0;
            for (View view : cells) {
                cellsWidth += getDecoratedMeasuredWidth(view) + margins(view, true);
            }
            // A row wider than the width starts at the left padding instead of at a negative
            // offset.
            int left = getPaddingLeft() + Math.max(0, (width - cellsWidth) / 2);
            int rowHeight = rowHeights.get(r);
            for (View view : cells) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                int cellWidth = getDecoratedMeasuredWidth(view);
                int cellHeight = getDecoratedMeasuredHeight(view);
                int cellLeft = left + params.leftMargin;
                // The cell's margin box is centred in the row. A row of 60 and a cell of 40 with
                // no margins put the cell's top 10 below the row top.
                int cellTop = top + (rowHeight - cellHeight - margins(view, false)) / 2 + params.topMargin;
                layoutDecorated(view, cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight);
                left += cellWidth + margins(view, true);
            }
            top += rowHeight;
        }
    }

    private int margins(View view, boolean horizontal) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return horizontal ? params.leftMargin + params.rightMargin : params.topMargin + params.bottomMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollable;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Example: content of 800 in 500 visible allows offsets from 0 to 300. At offset 250, a dy
        // of 100 consumes only 50.
        int maxOffset = Math.max(0, contentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
        int newOffset = Math.max(0, Math.min(maxOffset, scrollOffset + dy));
        int consumed = newOffset - scrollOffset;
        scrollOffset = newOffset;
        // Views move opposite to the scroll, and only by the consumed amount, which is returned to
        // RecyclerView.
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
