/*
 * Keeps the list's state in a few shared structures: the measured width and height of each item,
 * the attached views keyed by adapter position, and the detached views keyed by view type. A data
 * change only sets a flag; the next measure or layout pass rebuilds every item size, and each
 * layout or scroll change walks the positions from the left padding to attach the items that meet
 * the visible window and detach the rest. A drag calls scrollBy and a fling steps an OverScroller
 * once per frame. Every path goes through scrollTo, which keeps the scroll within the content, and
 * every scroll change re-runs the layout walk.
 */
package com.torberel.news360app.model.deprecated.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * A list of adapter views laid out from left to right that scrolls and flings sideways. Items are
 * measured when the data changes; only the visible ones are attached, and views scrolled out are
 * kept by view type and handed back to the adapter as convert views.
 */
public abstract class AbsHorizontalListView extends HorizontalAdapterView<ListAdapter> {

	/**
	 * The layout params of an item; they remember the adapter view type the view was made for.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		/**
		 * Set by obtainView from the adapter's getItemViewType and read by addScrapView to choose
		 * the scrap list; a negative type keeps the view out of the scrap.
		 */
		int viewType;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		/**
		 * Used by obtainView to wrap the params an adapter view arrives with, keeping their width
		 * and height.
		 */
		LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	private ListAdapter adapter;

	/**
	 * Set by setAdapter and the data observer, and cleared only at the end of measureAllItems.
	 */
	private boolean dataChanged;

	/**
	 * Measured width and height of every item, in adapter order.
	 */
	private int[] itemWidths = new int[0];
	/**
	 * The tallest entry sets the list's measured height. Both arrays are sized to the adapter
	 * count at the last full measure.
	 */
	private int[] itemHeights = new int[0];

	/**
	 * Holds exactly the attached item views: each view is put here when added and taken out when
	 * removed, so a child found on screen always has a position here.
	 */
	private final SparseArray<View> activeViews = new SparseArray<View>();
	/**
	 * Detached views by adapter view type; obtainView takes the last one added as the convert
	 * view.
	 */
	private final SparseArray<ArrayList<View>> scrapViews = new SparseArray<ArrayList<View>>();

	private Drawable selector;
	/**
	 * Empty while no item is pressed, which also stops the selector from being drawn.
	 */
	private final Rect selectorRect = new Rect();
	private int cacheColorHint;

	private final OverScroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	/**
	 * The x of the down event; the drag slop is measured from it, not from the last move.
	 */
	private float downX;
	/**
	 * The x of the last handled event; each move scrolls by the distance from it.
	 */
	private float lastX;
	private boolean dragging;

	/**
	 * An invalidated data set is handled like a changed one: both force a full remeasure on the
	 * next pass.
	 */
	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	/**
	 * Re-posts itself on each animation frame until the scroller stops; scrollTo clamps each step
	 * to the content range.
	 */
	private final Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				postOnAnimation(this);
			}
		}
	};

	public AbsHorizontalListView(Context context) {
		super(context);
		scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		setWillNotDraw(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		// The old adapter's views are dropped rather than scrapped so that they are never handed
		// to the new adapter as convert views.
		scrapViews.clear();
		for (int i = 0; i < activeViews.size(); i++) {
			removeViewInLayout(activeViews.valueAt(i));
		}
		activeViews.clear();
		itemWidths = new int[0];
		itemHeights = new int[0];
		dataChanged = true;
		scroller.forceFinished(true);
		scrollTo(0, 0);
		requestLayout();
		invalidate();
	}

	/**
	 * The drawable drawn behind the item being pressed.
	 */
	public void setSelector(int resId) {
		selector = getContext().getDrawable(resId);
		invalidate();
	}

	/**
	 * The solid background the list is drawn on; items cache their drawing on it.
	 */
	public void setCacheColorHint(int color) {
		// Applies only to the attached children; items attached later get the color in
		// layoutChildren.
		cacheColorHint = color;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setDrawingCacheBackgroundColor(color);
		}
	}

	/**
	 * The gap between two items.
	 */
	protected int getItemSpacing() {
		// Added only between items, never before the first or after the last.
		return 0;
	}

	private int getItemCount() {
		return adapter != null ? adapter.getCount() : 0;
	}

	/**
	 * Example: widths 100, 120 and 80, spacing 10 and padding 5 on each side give 10 + 300 + 2 ×
	 * 10 = 330; the max keeps an empty list from subtracting one spacing.
	 */
	private int getContentWidth() {
		int width = getPaddingLeft() + getPaddingRight();
		for (int w : itemWidths) {
			width += w;
		}
		return width + Math.max(0, itemWidths.length - 1) * getItemSpacing();
	}

	/**
	 * Example: 330 of content in a 200-wide view allows scrolling 0..130; content narrower than
	 * the view gives 0.
	 */
	private int getMaxScrollX() {
		return Math.max(0, getContentWidth() - getWidth());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With unchanged data only the attached items are measured again; detached items keep the
		// sizes from their last measure.
		if (dataChanged) {
			measureAllItems(heightMeasureSpec);
		} else {
			for (int i = 0; i < activeViews.size(); i++) {
				int position = activeViews.keyAt(i);
				View child = activeViews.valueAt(i);
				if (position < itemWidths.length) {
					measureItem(child, heightMeasureSpec);
					itemWidths[position] = child.getMeasuredWidth();
					itemHeights[position] = child.getMeasuredHeight();
				}
			}
		}

		// The content width and the tallest item plus vertical padding are both passed through
		// resolveSize, so an exact or at-most spec from the parent can cap them.
		int height = 0;
		for (int h : itemHeights) {
			height = Math.max(height, h);
		}
		height += getPaddingTop() + getPaddingBottom();

		setMeasuredDimension(resolveSize(getContentWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/**
	 * Each item view is returned to the scrap right after it is measured, so the next item of the
	 * same type reuses it and one view per type is enough to measure the whole list.
	 */
	private void measureAllItems(int heightMeasureSpec) {
		// Every item goes back to the scrap: the adapter rebinds the visible ones at layout.
		for (int i = 0; i < activeViews.size(); i++) {
			View child = activeViews.valueAt(i);
			removeViewInLayout(child);
			addScrapView(child);
		}
		activeViews.clear();

		int count = getItemCount();
		itemWidths = new int[count];
		itemHeights = new int[count];
		for (int position = 0; position < count; position++) {
			View child = obtainView(position);
			measureItem(child, heightMeasureSpec);
			itemWidths[position] = child.getMeasuredWidth();
			itemHeights[position] = child.getMeasuredHeight();
			addScrapView(child);
		}
		dataChanged = false;
	}

	/**
	 * A fixed item width is measured exactly; any other width is unspecified, so the item takes
	 * its natural width. Example for the height: a list measured exactly at 300 with 10 padding at
	 * top and bottom leaves 280, so a MATCH_PARENT item gets exactly 280 and a WRAP_CONTENT item
	 * at most 280.
	 */
	private void measureItem(View child, int heightMeasureSpec) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		int widthSpec = params.width >= 0
				? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec;
		int available = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom());
		if (params.height >= 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		} else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			heightSpec = MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
		}
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (dataChanged) {
			// Measures against the view's own height in case the data changed after the last
			// measure pass.
			measureAllItems(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		}
		// Content can shrink after a data change; this brings the scroll back within the new
		// range.
		if (getScrollX() > getMaxScrollX()) {
			scrollTo(getMaxScrollX(), 0);
		}
		layoutChildren();
	}

	@Override
	public void scrollTo(int x, int y) {
		// Every scroll, including scrollBy and the fling steps, ends here. Example with a maximum
		// of 130: 200 becomes 130, -20 becomes 0, and any y becomes 0.
		super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), 0);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Attaches items that came into view and detaches those that left it.
		layoutChildren();
	}

	/**
	 * Attaches the items that show at the current scroll and places them; the others go to the
	 * scrap.
	 */
	private void layoutChildren() {
		// The smaller count protects against an adapter whose count changed before the next full
		// measure.
		int count = Math.min(getItemCount(), itemWidths.length);
		int visibleLeft = getScrollX();
		int visibleRight = visibleLeft + getWidth();
		int spacing = getItemSpacing();

		int left = getPaddingLeft();
		for (int position = 0; position < count; position++) {
			int right = left + itemWidths[position];
			View child = activeViews.get(position);
			// Example: scroll 150 in a 200-wide view gives the window 150..350; an item at
			// 100..220 is visible, one at 350..450 is not.
			boolean visible = right > visibleLeft && left < visibleRight;
			if (visible) {
				if (child == null) {
					child = obtainView(position);
					ViewGroup.LayoutParams params = child.getLayoutParams();
					// Added without requesting a layout, since this runs inside layout and scroll
					// callbacks.
					addViewInLayout(child, -1, params, true);
					child.setDrawingCacheBackgroundColor(cacheColorHint);
					measureItem(child, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
					activeViews.put(position, child);
				}
				int top = getPaddingTop();
				// Children are placed in content coordinates; the view's scroll offset moves them
				// on screen.
				child.layout(left, top, right, top + child.getMeasuredHeight());
			} else if (child != null) {
				removeViewInLayout(child);
				activeViews.remove(position);
				addScrapView(child);
			}
			// Adds the spacing after every item, in step with getContentWidth.
			left = right + spacing;
		}
		invalidate();
	}

	/**
	 * Takes a scrap view of the item's type as convert view, then makes sure the result has this
	 * list's LayoutParams stamped with that type, so addScrapView can file it later.
	 */
	private View obtainView(int position) {
		int type = adapter.getItemViewType(position);
		View convertView = null;
		ArrayList<View> scrap = type >= 0 ? scrapViews.get(type) : null;
		if (scrap != null && !scrap.isEmpty()) {
			convertView = scrap.remove(scrap.size() - 1);
		}
		View child = adapter.getView(position, convertView, this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		LayoutParams listParams;
		if (params instanceof LayoutParams) {
			listParams = (LayoutParams) params;
		} else if (params != null) {
			listParams = new LayoutParams(params);
		} else {
			listParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		listParams.viewType = type;
		child.setLayoutParams(listParams);
		return child;
	}

	private void addScrapView(View view) {
		// The cast holds because every item view passes through obtainView first.
		int type = ((LayoutParams) view.getLayoutParams()).viewType;
		if (type < 0) {
			return;
		}
		ArrayList<View> scrap = scrapViews.get(type);
		if (scrap == null) {
			scrap = new ArrayList<View>();
			scrapViews.put(type, scrap);
		}
		scrap.add(view);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn before the children, so the highlight sits behind the pressed item.
		if (selector != null && !selectorRect.isEmpty()) {
			selector.setBounds(selectorRect);
			selector.draw(canvas);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = event.getX();
				// A touch during a fling stops it and belongs to the list.
				dragging = !scroller.isFinished();
				scroller.forceFinished(true);
				trackVelocity(event);
				break;
			case MotionEvent.ACTION_MOVE:
				// Only horizontal distance from the down point counts; vertical movement never
				// starts a drag.
				if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
					startDragging(event.getX());
				}
				trackVelocity(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				recycleVelocityTracker();
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event, including the down, feeds the tracker used for the fling velocity.
		trackVelocity(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = event.getX();
				scroller.forceFinished(true);
				setPressedItem(findChildAt(event.getX()));
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
					startDragging(event.getX());
				}
				if (dragging) {
					// The content moves opposite to the finger: a finger moving right by 20
					// scrolls by -20.
					scrollBy((int) (lastX - event.getX()), 0);
					lastX = event.getX();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					// Velocity in pixels per second, capped at the platform maximum; it is negated
					// because a leftward swipe has negative velocity but must raise scrollX.
					velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
					int velocity = (int) velocityTracker.getXVelocity();
					if (Math.abs(velocity) > minFlingVelocity) {
						scroller.fling(getScrollX(), 0, -velocity, 0, 0, getMaxScrollX(), 0, 0);
						postOnAnimation(flingRunnable);
					}
				} else {
					View child = findChildAt(event.getX());
					if (child != null) {
						// A tap is a release that never passed the slop; the tapped child's
						// position is found by a search of the attached views.
						int position = activeViews.keyAt(activeViews.indexOfValue(child));
						performItemClick(child, position, adapter.getItemId(position));
					}
				}
				endTouch();
				return true;
			case MotionEvent.ACTION_CANCEL:
				endTouch();
				return true;
		}
		return true;
	}

	/**
	 * Drops the pressed highlight and stops the parent from intercepting the rest of the gesture,
	 * such as a vertical scroll container.
	 */
	private void startDragging(float x) {
		dragging = true;
		lastX = x;
		setPressedItem(null);
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	private void endTouch() {
		dragging = false;
		setPressedItem(null);
		recycleVelocityTracker();
	}

	private View findChildAt(float x) {
		// Touch x is in view coordinates and children in content coordinates, so the scroll offset
		// is added.
		int contentX = (int) x + getScrollX();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (contentX >= child.getLeft() && contentX < child.getRight()) {
				return child;
			}
		}
		return null;
	}

	private void setPressedItem(View child) {
		if (child != null) {
			selectorRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
			if (selector != null) {
				// The state array holds only the pressed state, so the selector draws its pressed
				// look.
				selector.setState(new int[]{android.R.attr.state_pressed});
			}
		} else {
			selectorRect.setEmpty();
		}
		invalidate();
	}

	private void trackVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			// Obtained on the first event of a gesture and recycled at its end.
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops further fling frames from running after the view leaves the window.
		removeCallbacks(flingRunnable);
		scroller.forceFinished(true);
		super.onDetachedFromWindow();
	}
}
