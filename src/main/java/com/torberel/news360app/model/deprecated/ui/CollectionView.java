/*
 * Drives a paged grid from a data source and keeps cells only for a window of pages around the
 * page nearest to the scroll. The cells map from grid index to view is the record of which child
 * shows which cell; reloadDataWithCleanUp, insertCell and removeCell change it and then call
 * updateCells, which drops cells outside the window, creates missing ones and lays every kept cell
 * at its frame. Scrolling updates currentPageDidScroll and requests a layout, so onLayout runs
 * updateCells for the new window; a released drag animates to a page through the scroller and
 * computeScroll, which settles on it and notifies the listener. Edit mode uses the platform drag
 * and drop, with this view's grid index as the drag's local state.
 */
package com.torberel.news360app.model.deprecated.ui;

import android.animation.Animator;
import android.content.ClipData;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A horizontally paged grid. The data source tells how many pages there are, how many cells each
 * page has, each cell's frame (fractions of the page) and its view; the view keeps the cells of
 * the pages near the current one, asks the data source whether a kept cell must be rebuilt on a
 * reload and hands removed cells back to it for reuse. With an edit listener, a long press starts
 * dragging a cell: dropping it on another cell reorders, dropping it outside (the host calls
 * postFinishEditModeByRemove) removes it.
 */
public class CollectionView extends ViewGroup {

    /**
     * Value key of the cells map: two indexes are equal when both page and cell match. Example
     * hash: page 2, cell 3 gives 65.
     */
    public static class GridIndex {
        public final int pageIndex;
        public final int cellIndex;

        public GridIndex(int pageIndex, int cellIndex) {
            this.pageIndex = pageIndex;
            this.cellIndex = cellIndex;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof GridIndex && ((GridIndex) o).pageIndex == pageIndex && ((GridIndex) o).cellIndex == cellIndex;
        }

        @Override
        public int hashCode() {
            return pageIndex * 31 + cellIndex;
        }
    }

    /**
     * Used by getPageLeft: CENTER puts the narrower page in the middle of the inner width, LEFT
     * against the left padding.
     */
    public enum Gravity {
        LEFT,
        CENTER
    }

    /**
     * Frames are fractions of the page, a null frame meaning the whole page; a null cell leaves
     * that slot empty. shouldReloadCell is asked for each kept cell on a reload, getOffsetAnimator
     * gets a shifted cell with its new index, and onRemoveCells gets detached views in one batch.
     */
    public interface CollectionViewDatasource {
        int getNumberOfPages(CollectionView collectionView);

        int getNumberOfCells(CollectionView collectionView, int pageIndex);

        RectF getCellFrame(CollectionView collectionView, int cellIndex, int pageIndex);

        View getCell(CollectionView collectionView, int cellIndex, int pageIndex);

        boolean shouldReloadCell(CollectionView collectionView, View cell, int cellIndex, int pageIndex);

        Animator getOffsetAnimator(CollectionView collectionView, View cell, GridIndex gridIndex);

        void onRemoveCells(CollectionView collectionView, List<View> cells);
    }

    public interface CollectionViewListener {
        void beforeCurrentPageChanged(CollectionView collectionView, int pageIndex);

        void afterCurrentPageChanged(CollectionView collectionView, int pageIndex);

        void beforeLayoutPage(CollectionView collectionView, int nextPageIndex);

        void onPageCountDidChange(CollectionView collectionView);

        void onDidScrollToPage(CollectionView collectionView, int pageIndex);

        void onDidScrollToPageMiddle(CollectionView collectionView, int pageIndex);
    }

    public interface CollectionViewScrollListener {
        void onScrollChanged(CollectionView collectionView, int scrollX);
    }

    /**
     * canMoveCell is asked both for the cell being picked up and for the cell it is dropped on.
     */
    public interface CollectionViewEditListener {
        boolean canMoveCell(CollectionView collectionView, GridIndex cellGridIndex);

        void onCellDropReorder(CollectionView collectionView, GridIndex from, GridIndex to);

        void onCellDropRemove(CollectionView collectionView, GridIndex cellGridIndex);

        void onEditModeStarted(CollectionView collectionView);

        void onEditModeFinished(CollectionView collectionView);
    }

    /**
     * Only cell views are keys' values here; the drag placeholder is a child kept outside this
     * map.
     */
    private final Map<GridIndex, View> cells = new HashMap<>();
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;

    private CollectionViewDatasource datasource;
    private CollectionViewListener listener;
    private CollectionViewScrollListener scrollListener;
    private CollectionViewEditListener editListener;

    /**
     * Read from the data source on each reload, or at layout while still 0.
     */
    private int pageCount;
    private int currentPage;
    /**
     * The page nearest to the scroll; it, not currentPage, decides which pages keep cells.
     */
    private int currentPageDidScroll;
    /**
     * True only while scrollToPage runs, so scroll and page callbacks can tell a jump from a user
     * scroll.
     */
    private boolean programmaticScroll;
    private boolean instantLayout;
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastX;

    private float relativePageSize = 1f;
    private int pageMargin;
    private int cellHorizontalInset;
    private int cellVerticalInset;
    private Gravity gravity = Gravity.CENTER;
    /**
     * With the default of 1, cells exist for the page before, the current one and the one after.
     */
    private int rightOffscreenLimit = 1;

    private boolean editMode;
    /**
     * The index of the cell being dragged, set by startDrag and cleared by finishEditMode.
     */
    private GridIndex draggedIndex;
    private View dragPlaceholder;

    public CollectionView(Context context) {
        this(context, null);
    }

    public CollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        setWillNotDraw(false);
        // Platform drag events reaching this view go to handleDrag.
        setOnDragListener(new OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent event) {
                return handleDrag(event);
            }
        });
    }

    // region settings

    public void setCollectionViewDatasource(CollectionViewDatasource datasource) {
        this.datasource = datasource;
    }

    public void setCollectionViewListener(CollectionViewListener listener) {
        this.listener = listener;
    }

    public void setCollectionViewScrollListener(CollectionViewScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setEditListener(CollectionViewEditListener editListener) {
        this.editListener = editListener;
    }

    /**
     * With instant layout, cells move to their new places at once on a reload instead of being
     * animated by the data source's offset animators.
     */
    public void setInstantLayout(boolean instantLayout) {
        this.instantLayout = instantLayout;
    }

    /**
     * Width of a page as a share of the view's inner width; below 1 the next page peeks in.
     */
    public void setRelativePageSize(float relativePageSize) {
        this.relativePageSize = relativePageSize;
        requestLayout();
    }

    public void setPageMargin(int pageMargin) {
        // The gap between two pages, added to the page stride.
        this.pageMargin = pageMargin;
        requestLayout();
    }

    public void setCellHorizontalInset(int cellHorizontalInset) {
        // Taken off each side of every cell frame.
        this.cellHorizontalInset = cellHorizontalInset;
        requestLayout();
    }

    public void setCellVerticalInset(int cellVerticalInset) {
        this.cellVerticalInset = cellVerticalInset;
        requestLayout();
    }

    public void setGravity(Gravity gravity) {
        this.gravity = gravity;
        requestLayout();
    }

    /**
     * How many pages right of the current one keep their cells.
     */
    public void setRightOffscreenLimit(int rightOffscreenLimit) {
        // No layout is requested; the new limit applies at the next updateCells.
        this.rightOffscreenLimit = rightOffscreenLimit;
    }

    // endregion

    // region state

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * The page nearest to the scroll position, already while scrolling.
     */
    public int getCurrentPageDidScroll() {
        return currentPageDidScroll;
    }

    public boolean isProgrammaticScroll() {
        return programmaticScroll;
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public View getViewAtGridIndex(GridIndex gridIndex) {
        return cells.get(gridIndex);
    }

    public List<View> getAllViews() {
        // A copy in the map's own order, so callers may iterate while cells change.
        return new ArrayList<>(cells.values());
    }

    public List<View> getAllViews(int pageIndex) {
        // In cell order and without missing cells; an unknown page or no data source gives an
        // empty list.
        List<View> views = new ArrayList<>();
        int count = datasource != null && pageIndex < pageCount ? datasource.getNumberOfCells(this, pageIndex) : 0;
        for (int i = 0; i < count; i++) {
            View view = cells.get(new GridIndex(pageIndex, i));
            if (view != null) {
                views.add(view);
            }
        }
        return views;
    }

    // endregion

    // region data

    public void reloadDataWithCleanUp(boolean cleanUp) {
        // Drops the kept cells that fall out of the new counts, all of them when cleanUp is set,
        // and those the data source asks to rebuild; updateCells then creates the missing ones.
        // Example: pages shrinking from 5 to 3 while on page 4 moves to page 2 with notifications
        // and scrolls to its offset.
        int oldPageCount = pageCount;
        pageCount = datasource != null ? datasource.getNumberOfPages(this) : 0;
        List<View> removed = new ArrayList<>();
        Iterator<Map.Entry<GridIndex, View>> iterator = cells.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<GridIndex, View> entry = iterator.next();
            GridIndex index = entry.getKey();
            // With no data source every cell counts as outside, so shouldReloadCell is never
            // asked.
            boolean outside = datasource == null || index.pageIndex >= pageCount
                    || index.cellIndex >= datasource.getNumberOfCells(this, index.pageIndex);
            if (cleanUp || outside || datasource.shouldReloadCell(this, entry.getValue(), index.cellIndex, index.pageIndex)) {
                removed.add(entry.getValue());
                iterator.remove();
            }
        }
        removeCellViews(removed);
        // With no pages at all the current page is left as it is.
        if (currentPage >= pageCount && pageCount > 0) {
            setCurrentPage(pageCount - 1, true);
            scrollTo(getPageScrollX(currentPage), 0);
        }
        if (oldPageCount != pageCount && listener != null) {
            listener.onPageCountDidChange(this);
        }
        updateCells();
        requestLayout();
        invalidate();
    }

    /**
     * Example: inserting at page 2, cell 1 moves the kept cells 1 and 2 of that page to 2 and 3;
     * the reload then asks the data source for a view for the freed slot. Cells on other pages
     * keep their indexes.
     */
    public void insertCell(GridIndex gridIndex) {
        shiftCells(gridIndex, 1);
        reloadDataWithCleanUp(false);
    }

    /**
     * Example: removing page 0, cell 2 detaches that view and moves the kept cells 3 and 4 to 2
     * and 3.
     */
    public void removeCell(GridIndex gridIndex) {
        View view = cells.remove(gridIndex);
        if (view != null) {
            List<View> removed = new ArrayList<>();
            removed.add(view);
            removeCellViews(removed);
        }
        shiftCells(new GridIndex(gridIndex.pageIndex, gridIndex.cellIndex + 1), -1);
        reloadDataWithCleanUp(false);
    }

    /**
     * Moves the kept cells of the page from the given index on by delta places, so that they keep
     * showing their items after an insert or a removal; the data source's offset animator, if
     * any, plays their move.
     */
    private void shiftCells(GridIndex from, int delta) {
        // Moved entries are gathered apart and put back at the end, so moving 1 to 2 does not
        // overwrite cell 2 before it is moved itself.
        Map<GridIndex, View> shifted = new HashMap<>();
        Iterator<Map.Entry<GridIndex, View>> iterator = cells.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<GridIndex, View> entry = iterator.next();
            GridIndex index = entry.getKey();
            if (index.pageIndex == from.pageIndex && index.cellIndex >= from.cellIndex) {
                shifted.put(new GridIndex(index.pageIndex, index.cellIndex + delta), entry.getValue());
                iterator.remove();
            }
        }
        cells.putAll(shifted);
        // The animators start before the caller's reload, which lays the shifted cells at the
        // frames of their new indexes.
        if (!instantLayout && datasource != null) {
            for (Map.Entry<GridIndex, View> entry : shifted.entrySet()) {
                Animator animator = datasource.getOffsetAnimator(this, entry.getValue(), entry.getKey());
                if (animator != null) {
                    animator.start();
                }
            }
        }
    }

    /**
     * Views are detached without a layout request; the data source is told only when the batch is
     * not empty.
     */
    private void removeCellViews(List<View> removed) {
        for (View view : removed) {
            removeViewInLayout(view);
        }
        if (!removed.isEmpty() && datasource != null) {
            datasource.onRemoveCells(this, removed);
        }
    }

    private void updateCells() {
        // Cell frames depend on the view's width, so nothing is built before the first size is
        // known.
        if (datasource == null || getWidth() == 0) {
            return;
        }
        // Example: nearest page 3, limit 1 and 10 pages keep pages 2..4. With no pages the last
        // page is -1, so every cell is removed and none is built.
        int first = Math.max(0, currentPageDidScroll - 1);
        int last = Math.min(pageCount - 1, currentPageDidScroll + rightOffscreenLimit);

        List<View> removed = new ArrayList<>();
        Iterator<Map.Entry<GridIndex, View>> iterator = cells.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<GridIndex, View> entry = iterator.next();
            if (entry.getKey().pageIndex < first || entry.getKey().pageIndex > last) {
                removed.add(entry.getValue());
                iterator.remove();
            }
        }
        removeCellViews(removed);

        for (int page = first; page <= last; page++) {
            // Fires only when the page had no kept cells, that is when it enters the window.
            if (listener != null && !hasCells(page)) {
                listener.beforeLayoutPage(this, page);
            }
            int count = datasource.getNumberOfCells(this, page);
            for (int cell = 0; cell < count; cell++) {
                GridIndex index = new GridIndex(page, cell);
                View view = cells.get(index);
                if (view == null) {
                    view = datasource.getCell(this, cell, page);
                    if (view == null) {
                        continue;
                    }
                    // A view handed out by the data source may still belong to another parent and
                    // must be detached from it first.
                    if (view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    addViewInLayout(view, -1, generateDefaultLayoutParams(), true);
                    cells.put(index, view);
                }
                // Every kept cell in the window is measured and placed again, so changes of size,
                // insets or gravity reach them.
                layoutCell(view, index);
            }
        }
    }

    private boolean hasCells(int page) {
        for (GridIndex index : cells.keySet()) {
            if (index.pageIndex == page) {
                return true;
            }
        }
        return false;
    }

    // endregion

    // region layout

    protected int getPageWidth() {
        // Example: width 1000, padding 20 on each side and relative size 0.8 give 768; with a
        // margin of 16 the stride is 784.
        return (int) ((getWidth() - getPaddingLeft() - getPaddingRight()) * relativePageSize);
    }

    protected int getPageHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    protected int getPageStride() {
        return getPageWidth() + pageMargin;
    }

    private int getPageLeft(int page) {
        int inner = getWidth() - getPaddingLeft() - getPaddingRight();
        // Pages are placed in content coordinates. Example: inner 960 and page 768 centered give
        // an offset of 96, so page 2 starts at 20 + 96 + 2 × 784 = 1684.
        int offset = gravity == Gravity.CENTER ? (inner - getPageWidth()) / 2 : 0;
        return getPaddingLeft() + offset + page * getPageStride();
    }

    private int getPageScrollX(int page) {
        // The scroll at which a page sits where page 0 sits at scroll 0.
        return page * getPageStride();
    }

    /**
     * Scales the fractional frame to the page and shrinks it by the insets; an inset larger than
     * half the cell leaves a zero-size rect. Example: page left 116, size 768 × 500, top padding
     * 10, frame 0.5, 0, 1, 0.5 and insets 8 and 4 give 508, 14, 876, 256.
     */
    private RectF getCellRect(GridIndex index) {
        RectF frame = datasource.getCellFrame(this, index.cellIndex, index.pageIndex);
        if (frame == null) {
            frame = new RectF(0, 0, 1, 1);
        }
        int pageWidth = getPageWidth();
        int pageHeight = getPageHeight();
        float left = getPageLeft(index.pageIndex) + frame.left * pageWidth + cellHorizontalInset;
        float top = getPaddingTop() + frame.top * pageHeight + cellVerticalInset;
        float right = getPageLeft(index.pageIndex) + frame.right * pageWidth - cellHorizontalInset;
        float bottom = getPaddingTop() + frame.bottom * pageHeight - cellVerticalInset;
        return new RectF(left, top, Math.max(left, right), Math.max(top, bottom));
    }

    private void layoutCell(View view, GridIndex index) {
        RectF rect = getCellRect(index);
        // Sizes are truncated, and the right and bottom edges are taken from left and top plus
        // these sizes so that layout matches the measure.
        int width = (int) rect.width();
        int height = (int) rect.height();
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout((int) rect.left, (int) rect.top, (int) rect.left + width, (int) rect.top + height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width spec's size is taken as given; with no height limit the view is made square.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Covers a layout that comes before any reload.
        if (pageCount == 0 && datasource != null) {
            pageCount = datasource.getNumberOfPages(this);
        }
        if (changed && !scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // A new size changes the stride, so the scroll is moved to the current page's new offset.
        if (changed) {
            scrollTo(getPageScrollX(currentPage), 0);
        }
        updateCells();
        // The placeholder stays at the frame of the dragged cell's index.
        if (dragPlaceholder != null && draggedIndex != null) {
            RectF rect = getCellRect(draggedIndex);
            dragPlaceholder.measure(MeasureSpec.makeMeasureSpec((int) rect.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) rect.height(), MeasureSpec.EXACTLY));
            dragPlaceholder.layout((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        }
    }

    // endregion

    // region scrolling

    public void scrollToPage(int page) {
        // With no pages the page is not clamped.
        if (pageCount > 0) {
            page = Math.max(0, Math.min(pageCount - 1, page));
        }
        programmaticScroll = true;
        scroller.abortAnimation();
        // Jumps without animation; the scroll callbacks fire during the jump, while
        // programmaticScroll is true.
        scrollTo(getPageScrollX(page), 0);
        settleOnPage(page);
        programmaticScroll = false;
    }

    private void setCurrentPage(int page, boolean notify) {
        // Asking for the page already current sends no notifications.
        if (page == currentPage) {
            return;
        }
        if (notify && listener != null) {
            listener.beforeCurrentPageChanged(this, page);
        }
        currentPage = page;
        currentPageDidScroll = page;
        if (notify && listener != null) {
            listener.afterCurrentPageChanged(this, page);
        }
    }

    /**
     * onDidScrollToPage fires on every settle, even when the page did not change.
     */
    private void settleOnPage(int page) {
        setCurrentPage(page, true);
        currentPageDidScroll = page;
        requestLayout();
        if (listener != null) {
            listener.onDidScrollToPage(this, page);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Example: stride 784 and scroll 1200 round 1.53 to page 2; crossing the halfway point
        // moves the cell window and notifies onDidScrollToPageMiddle.
        int stride = getPageStride();
        if (stride > 0) {
            int nearest = Math.max(0, Math.min(Math.max(0, pageCount - 1), Math.round((float) l / stride)));
            if (nearest != currentPageDidScroll) {
                currentPageDidScroll = nearest;
                requestLayout();
                if (listener != null) {
                    listener.onDidScrollToPageMiddle(this, nearest);
                }
            }
        }
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l);
        }
    }

    @Override
    public void computeScroll() {
        // Runs on each draw while the scroller moves; when it stops, the view settles on the
        // target that flingToPage stored in currentPageDidScroll.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            if (scroller.isFinished()) {
                settleOnPage(currentPageDidScroll);
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                // A touch while a page animation still runs is taken by the view at once.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX);
                // The view takes the gesture only when the horizontal movement is past the slop
                // and larger than the vertical one.
                if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                downX = lastX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Drags stop at the first page's and the last page's offsets.
                    int maxScroll = getPageScrollX(Math.max(0, pageCount - 1));
                    int target = (int) Math.max(0, Math.min(maxScroll, getScrollX() + lastX - event.getX()));
                    scrollTo(target, 0);
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second, without a cap.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                int page = currentPageDidScroll;
                // A fast swipe moves one page from currentPage: a finger moving left (negative
                // velocity) goes to the next page. A slow release goes to the page nearest to the
                // scroll; a cancel is handled like a release.
                if (dragging && Math.abs(velocity) > minFlingVelocity) {
                    page = velocity < 0 ? currentPage + 1 : currentPage - 1;
                }
                dragging = false;
                flingToPage(Math.max(0, Math.min(Math.max(0, pageCount - 1), page)));
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void flingToPage(int page) {
        // Stored first so that computeScroll settles on this page when the animation ends.
        currentPageDidScroll = page;
        int target = getPageScrollX(page);
        if (target == getScrollX()) {
            settleOnPage(page);
            return;
        }
        scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0);
        postInvalidateOnAnimation();
    }

    // endregion

    // region edit mode

    @Override
    protected boolean addViewInLayout(View child, int index, LayoutParams params, boolean preventRequestLayout) {
        // Each child added while an edit listener is set, except the drag placeholder, gets a
        // long-click listener that starts a drag; cells added before the listener was set get
        // none.
        final View cell = child;
        if (cell != dragPlaceholder && editListener != null) {
            cell.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return startDrag(cell);
                }
            });
        }
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    private GridIndex indexOf(View view) {
        // A linear search by identity over the kept cells.
        for (Map.Entry<GridIndex, View> entry : cells.entrySet()) {
            if (entry.getValue() == view) {
                return entry.getKey();
            }
        }
        return null;
    }

    private boolean startDrag(View cell) {
        GridIndex index = indexOf(cell);
        // Returning false leaves the long click unconsumed when the view is not a kept cell or the
        // cell may not move.
        if (index == null || editListener == null || !editListener.canMoveCell(this, index)) {
            return false;
        }
        draggedIndex = index;
        if (!editMode) {
            editMode = true;
            editListener.onEditModeStarted(this);
        }
        // The grid index travels as the drag's local state, which shouldHandleDragStart looks for.
        cell.startDragAndDrop(ClipData.newPlainText("cell", index.pageIndex + ":" + index.cellIndex),
                new DragShadowBuilder(cell), index, 0);
        cell.setVisibility(INVISIBLE);
        // The placeholder is attached once, below the cells, and placed at the dragged cell's
        // frame by onLayout.
        if (dragPlaceholder != null) {
            if (dragPlaceholder.getParent() == null) {
                super.addViewInLayout(dragPlaceholder, 0, generateDefaultLayoutParams(), true);
            }
            dragPlaceholder.setVisibility(VISIBLE);
            requestLayout();
        }
        return true;
    }

    /**
     * True for the drags this view started, so that a drop zone beside it takes part in them.
     */
    public boolean shouldHandleDragStart(DragEvent event) {
        return editMode && event.getLocalState() instanceof GridIndex;
    }

    private boolean handleDrag(DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                return shouldHandleDragStart(event);
            case DragEvent.ACTION_DROP:
                // Drop coordinates are in view space, so the scroll is added to compare them with
                // cell frames.
                GridIndex target = findIndexAt(event.getX() + getScrollX(), event.getY());
                if (draggedIndex != null && target != null && !target.equals(draggedIndex)
                        && editListener != null && editListener.canMoveCell(this, target)) {
                    // Only the edit listener is told; the grid changes when the data source
                    // changes and the view reloads.
                    editListener.onCellDropReorder(this, draggedIndex, target);
                }
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                // Posted so it runs after the drop handling; if postFinishEditModeByRemove posted
                // first, edit mode is already off and this call returns at once.
                post(new Runnable() {
                    @Override
                    public void run() {
                        finishEditMode();
                    }
                });
                return true;
            default:
                return true;
        }
    }

    private GridIndex findIndexAt(float x, float y) {
        if (datasource == null) {
            return null;
        }
        // Only kept cells can be drop targets.
        for (GridIndex index : cells.keySet()) {
            if (getCellRect(index).contains(x, y)) {
                return index;
            }
        }
        return null;
    }

    /**
     * Called when the dragged cell is dropped on the remove zone: the cell is removed once the
     * drag has ended.
     */
    public void postFinishEditModeByRemove() {
        // Read now because finishEditMode clears draggedIndex.
        final GridIndex removedIndex = draggedIndex;
        post(new Runnable() {
            @Override
            public void run() {
                if (removedIndex != null && editListener != null) {
                    editListener.onCellDropRemove(CollectionView.this, removedIndex);
                }
                finishEditMode();
            }
        });
    }

    private void finishEditMode() {
        // A second call, from the other posted runnable, does nothing.
        if (!editMode) {
            return;
        }
        editMode = false;
        if (draggedIndex != null) {
            View cell = cells.get(draggedIndex);
            if (cell != null) {
                cell.setVisibility(VISIBLE);
            }
        }
        draggedIndex = null;
        setActionModeHovered(false);
        if (dragPlaceholder != null) {
            // The placeholder is hidden but stays attached for the next drag.
            dragPlaceholder.setVisibility(GONE);
        }
        if (editListener != null) {
            editListener.onEditModeFinished(this);
        }
        // A reload without clean-up, so the data source decides which cells to rebuild after the
        // edit.
        reloadDataWithCleanUp(false);
    }

    /**
     * Marks the placeholder of the dragged cell while the cell hovers the remove zone.
     */
    public void setActionModeHovered(boolean hovered) {
        if (dragPlaceholder != null) {
            // 0.3 alpha while hovered, fully opaque otherwise.
            dragPlaceholder.setAlpha(hovered ? 0.3f : 1f);
        }
    }

    public void updateDragPlaceholder(int layoutId) {
        if (dragPlaceholder != null && dragPlaceholder.getParent() == this) {
            removeViewInLayout(dragPlaceholder);
        }
        // Inflated with this view as parent only for its layout params; it is attached when a drag
        // starts.
        dragPlaceholder = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        dragPlaceholder.setVisibility(GONE);
    }

    public View getDragPlaceholder() {
        return dragPlaceholder;
    }

    // endregion
}
