/*
 * Holds one Layout and draws it inside the padding, so every layout position is shifted by the
 * left and top padding. setLayout rebuilds the child views for insertions, and only when a
 * listener is already set. Each pre-draw pass compares those views with what is on screen and
 * reports changes. Touches first check for a selection handle drag. Otherwise they update the
 * pressed span and go to a GestureDetector that handles taps and long presses. The selection is a
 * pair of offsets, -1 when there is none. A width change drops it and asks the listener for a new
 * layout.
 */
package com.torberel.news360app.ui.view.textcore;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.torberel.news360app.ui.span.ClickableTextSpan;
import com.torberel.news360app.ui.span.TapStateSpan;
import com.torberel.news360app.view.article.ArticleTextSelectionMenu;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a Layout: draws its text inside the padding and places a child view for each insertion,
 * asking the listener for it and telling it when the view enters or leaves the screen. Taps on
 * links click them; a long press selects a word, the selection handles drag its ends and a popup
 * offers copy and select-all.
 */
public class WrappingTextView extends FrameLayout implements ViewTreeObserver.OnPreDrawListener {

    /**
     * getViewForInsertion may return null, and that insertion then gets no child view.
     * onStartSelecting is called just before a long press sets a selection.
     */
    public interface WrappingTextViewListener {

        /**
         * The view's width changed, so the layout on it no longer fits.
         */
        void onLayoutInvalidated();

        View getViewForInsertion(Insertion insertion);

        void onInsertionVisibilityChanged(Insertion insertion, View view, boolean visible);

        void onStartSelecting();
    }

    private Layout layout;
    private WrappingTextViewListener listener;
    private final Map<Insertion, View> insertionViews = new HashMap<Insertion, View>();
    /**
     * The last visibility reported for each insertion. A missing key means it was never reported
     * visible.
     */
    private final Map<Insertion, Boolean> insertionVisible = new HashMap<Insertion, Boolean>();

    private int leftInset;
    private int rightInset;

    private int selectionStart = -1;
    private int selectionEnd = -1;
    /**
     * 0 when no handle is dragged, 1 for the start handle, 2 for the end handle.
     */
    private int draggedHandle;
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path highlightPath = new Path();
    private BaseTextSelectionMenu selectionMenu;
    private int selectionPopupTopOffset;
    private ClickableTextSpan pressedSpan;

    private final GestureDetector gestureDetector;

    public WrappingTextView(Context context) {
        this(context, null);
    }

    public WrappingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default, and then no text would be drawn.
        setWillNotDraw(false);
        highlightPaint.setColor(0x6633b5e5);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector go on to report taps and long presses.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A link wins over clearing the selection, and clearing wins over a plain click.
                ClickableTextSpan span = getSpanAt(e);
                if (span != null) {
                    span.onClick(WrappingTextView.this);
                    return true;
                }
                if (hasSelection()) {
                    removeSelection();
                    return true;
                }
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                startSelection(e);
            }
        });
    }

    public void setListener(WrappingTextViewListener listener) {
        this.listener = listener;
    }

    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout layout) {
        removeSelection();
        // Visible views are reported hidden before they are dropped, so the listener gets a
        // matching off call for each on.
        for (Map.Entry<Insertion, View> entry : insertionViews.entrySet()) {
            if (Boolean.TRUE.equals(insertionVisible.get(entry.getKey())) && listener != null) {
                listener.onInsertionVisibilityChanged(entry.getKey(), entry.getValue(), false);
            }
        }
        removeAllViews();
        insertionViews.clear();
        insertionVisible.clear();

        this.layout = layout;
        if (layout != null && listener != null) {
            for (Insertion insertion : layout.getInsertions()) {
                // Children are sized to their insertion rects. Placement happens in onLayout, and
                // visibility is first reported on the next pre-draw.
                View view = listener.getViewForInsertion(insertion);
                if (view != null) {
                    Rect rect = layout.getInsertionRect(insertion);
                    addView(view, new LayoutParams(rect.width(), rect.height()));
                    insertionViews.put(insertion, view);
                }
            }
        }
        requestLayout();
        invalidate();
    }

    /**
     * Sets the layout and fades the text in.
     */
    public void updateLayoutAnimated(Layout layout) {
        setLayout(layout);
        // Starts transparent and fades to opaque over 200 ms.
        setAlpha(0f);
        animate().alpha(1f).setDuration(200).start();
    }

    public Spannable getText() {
        // With no layout it returns empty text, so callers can use length 0.
        return layout != null ? layout.getText() : new SpannableString("");
    }

    /**
     * Only stored and returned here. Drawing and touch in this class do not use these values.
     */
    public void setInsets(int left, int right) {
        leftInset = left;
        rightInset = right;
    }

    public int getLeftInset() {
        return leftInset;
    }

    public int getRightInset() {
        return rightInset;
    }

    public void setHighlightColor(int color) {
        highlightPaint.setColor(color);
        invalidate();
    }

    public void updateSelectionColor() {
        if (selectionMenu != null) {
            selectionMenu.updateColor();
        }
        invalidate();
    }

    public void setSelectionPopupTopOffset(int offset) {
        selectionPopupTopOffset = offset;
        if (selectionMenu != null) {
            selectionMenu.setTopScreenOffset(offset);
        }
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    private boolean hasSelection() {
        return selectionStart >= 0 && selectionEnd > selectionStart;
    }

    public void removeSelection() {
        // Also clears an empty selection, and hides the popup if it is open.
        if (selectionStart >= 0) {
            selectionStart = -1;
            selectionEnd = -1;
            if (selectionMenu != null && selectionMenu.isShowing()) {
                selectionMenu.hide();
            }
            invalidate();
        }
    }

    /**
     * A subclass may return another menu. Returning null makes showSelectionMenu do nothing.
     */
    protected BaseTextSelectionMenu createSelectionMenu(PopupWindow.OnDismissListener onDismissListener) {
        return new ArticleTextSelectionMenu(this, onDismissListener);
    }

    public int getTextSelectHandleLeftRes() {
        return getThemeResource(android.R.attr.textSelectHandleLeft);
    }

    public int getTextSelectHandleRightRes() {
        return getThemeResource(android.R.attr.textSelectHandleRight);
    }

    /**
     * The tint of the selection handles; 0 keeps their own colour.
     */
    public int getTextSelectHandleAccentColor() {
        return 0;
    }

    private int getThemeResource(int attr) {
        // Gives 0 when the theme has no such resource. getHandle then returns null and that handle
        // is neither drawn nor draggable.
        TypedArray array = getContext().obtainStyledAttributes(new int[]{attr});
        int result = array.getResourceId(0, 0);
        array.recycle();
        return result;
    }

    private void startSelection(MotionEvent e) {
        // Long presses below the text bottom, where the buttons after the text sit, select
        // nothing.
        if (layout == null || e.getY() - getPaddingTop() > layout.getTextBottom()) {
            return;
        }
        int offset = getOffset(e);
        Spannable text = getText();
        int start = offset;
        int end = offset;
        // Grows over letters and digits both ways. In "the cat sat", offset 5 gives start 4 and
        // end 7, which is "cat". If the chars before and at the offset are both non-word, nothing
        // is selected.
        while (start > 0 && Character.isLetterOrDigit(text.charAt(start - 1))) {
            start--;
        }
        while (end < text.length() && Character.isLetterOrDigit(text.charAt(end))) {
            end++;
        }
        if (end == start) {
            return;
        }
        if (listener != null) {
            listener.onStartSelecting();
        }
        setSelection(start, end);
        showSelectionMenu();
    }

    private void setSelection(int start, int end) {
        // Puts the ends in order and clamps them to the text length.
        selectionStart = Math.max(0, Math.min(start, end));
        selectionEnd = Math.min(getText().length(), Math.max(start, end));
        invalidate();
    }

    private void showSelectionMenu() {
        if (selectionMenu == null) {
            // The menu and its action listener are made once and reused afterwards.
            selectionMenu = createSelectionMenu(null);
            if (selectionMenu == null) {
                return;
            }
            selectionMenu.setTopScreenOffset(selectionPopupTopOffset);
            selectionMenu.setActionListener(new BaseTextSelectionMenu.TextViewContextMenuActionListener() {
                @Override
                public void onSelectAllPressed() {
                    setSelection(0, getText().length());
                    // Shown again so the menu moves to the new selection.
                    showSelectionMenu();
                }

                @Override
                public void onCopyPressed() {
                    // toString drops the spans, so plain text is copied.
                    CharSequence selected = getText().subSequence(selectionStart, selectionEnd).toString();
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, selected));
                    removeSelection();
                }
            });
        }
        selectionMenu.show();
    }

    private int getOffset(MotionEvent e) {
        // Layout coordinates are view coordinates less the padding.
        return layout.getOffsetForPosition(e.getX() - getPaddingLeft(), e.getY() - getPaddingTop());
    }

    private ClickableTextSpan getSpanAt(MotionEvent e) {
        // Without this check, taps below the layout would map to the nearest text and could hit a
        // link.
        if (layout == null || e.getY() - getPaddingTop() > layout.getHeight()) {
            return null;
        }
        int offset = getOffset(e);
        ClickableTextSpan[] spans = getText().getSpans(offset, offset, ClickableTextSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }

    private Drawable getHandle(boolean left) {
        int res = left ? getTextSelectHandleLeftRes() : getTextSelectHandleRightRes();
        // Loads a new drawable on each call, tinted only when the accent colour is not 0.
        Drawable drawable = res != 0 ? getContext().getDrawable(res) : null;
        if (drawable != null && getTextSelectHandleAccentColor() != 0) {
            drawable.setTint(getTextSelectHandleAccentColor());
        }
        return drawable;
    }

    private Rect getHandleBounds(boolean left) {
        Drawable handle = getHandle(left);
        if (handle == null || !hasSelection()) {
            return null;
        }
        int offset = left ? selectionStart : selectionEnd;
        // The handle hangs from the bottom of the line at its selection end, in view coordinates.
        int x = getPaddingLeft() + (int) layout.getPrimaryHorizontal(offset);
        int y = getPaddingTop() + layout.getLineBottom(layout.getLineForOffset(offset));
        int w = handle.getIntrinsicWidth();
        // The left handle points at the selection from its top right corner, the right one from
        // its top left.
        int l = left ? x - w * 3 / 4 : x - w / 4;
        return new Rect(l, y, l + w, y + handle.getIntrinsicHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (layout == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && hasSelection()) {
            draggedHandle = 0;
            // Side 2 is checked last, so where the handles overlap the end handle is dragged.
            for (int side = 1; side <= 2; side++) {
                Rect bounds = getHandleBounds(side == 1);
                if (bounds != null && bounds.contains((int) event.getX(), (int) event.getY())) {
                    draggedHandle = side;
                }
            }
        }
        if (draggedHandle != 0) {
            if (action == MotionEvent.ACTION_MOVE) {
                // The finger sits on the handle below the line, so one line height is subtracted
                // to aim at the text above it.
                int offset = layout.getOffsetForPosition(event.getX() - getPaddingLeft(), event.getY() - getPaddingTop() - getLineHeight());
                if (draggedHandle == 1) {
                    // Each end stays at least one char from the other, so the selection never
                    // becomes empty.
                    setSelection(Math.min(offset, selectionEnd - 1), selectionEnd);
                } else {
                    setSelection(selectionStart, Math.max(offset, selectionStart + 1));
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                draggedHandle = 0;
                showSelectionMenu();
            }
            // Stops a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        // Only a down event presses a span. Every other event releases it before the detector
        // runs.
        updatePressedSpan(action == MotionEvent.ACTION_DOWN ? getSpanAt(event) : null);
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private int getLineHeight() {
        // The paint's recommended line spacing in pixels.
        return layout.getPaint().getFontMetricsInt(null);
    }

    private void updatePressedSpan(ClickableTextSpan span) {
        // Only clickable spans that are also TapStateSpans get a pressed look.
        if (pressedSpan instanceof TapStateSpan) {
            ((TapStateSpan) pressedSpan).setPressed(false);
        }
        pressedSpan = span;
        if (span instanceof TapStateSpan) {
            ((TapStateSpan) span).setPressed(true);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the width spec's size whatever its mode. The height is padding plus layout height,
        // resolved against the spec.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = getPaddingTop() + getPaddingBottom() + (layout != null ? layout.getHeight() : 0);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // Children are measured exactly at the insertion rect sizes stored at setLayout.
            child.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // There are insertion views only when a layout is set, so the layout is not null here.
        for (Map.Entry<Insertion, View> entry : insertionViews.entrySet()) {
            Rect rect = layout.getInsertionRect(entry.getKey());
            View view = entry.getValue();
            int l = getPaddingLeft() + rect.left;
            int t = getPaddingTop() + rect.top;
            view.layout(l, t, l + view.getMeasuredWidth(), t + view.getMeasuredHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // from no width too: a view made again (back from another screen) has no layout yet
        if (w != oldw && listener != null) {
            // The selection's offsets belong to the old layout, so it is dropped before a new one
            // is requested.
            removeSelection();
            listener.onLayoutInvalidated();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached and removed on detach, so no pre-draw callbacks come
        // while detached.
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        if (selectionMenu != null && selectionMenu.isShowing()) {
            selectionMenu.hide();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Tells the listener about insertion views that came on or went off the screen.
     */
    @Override
    public boolean onPreDraw() {
        Rect rect = new Rect();
        for (Map.Entry<Insertion, View> entry : insertionViews.entrySet()) {
            // Visible means this view is VISIBLE and some part of the child is on screen.
            boolean visible = getVisibility() == VISIBLE && entry.getValue().getGlobalVisibleRect(rect);
            // Reports only changes. An insertion never seen visible is not reported hidden. For
            // example, a new key that is off screen gives no call.
            if (!Boolean.valueOf(visible).equals(insertionVisible.get(entry.getKey()))
                    && (visible || insertionVisible.containsKey(entry.getKey()))) {
                insertionVisible.put(entry.getKey(), visible);
                if (listener != null) {
                    listener.onInsertionVisibilityChanged(entry.getKey(), entry.getValue(), visible);
                }
            }
        }
        // Returning true lets the draw go ahead.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layout == null) {
            return;
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        Path highlight = null;
        if (hasSelection()) {
            layout.getSelectionPath(selectionStart, selectionEnd, highlightPath);
            highlight = highlightPath;
        }
        layout.draw(canvas, highlight, highlightPaint);
        canvas.restore();

        // The handles are drawn after the restore, in view coordinates and on top of the text.
        for (int side = 1; side <= 2; side++) {
            Rect bounds = getHandleBounds(side == 1);
            if (bounds != null) {
                Drawable handle = getHandle(side == 1);
                handle.setBounds(bounds);
                handle.draw(canvas);
            }
        }
    }
}
