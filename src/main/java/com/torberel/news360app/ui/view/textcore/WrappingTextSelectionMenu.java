package com.torberel.news360app.ui.view.textcore;

import android.widget.PopupWindow;

/**
 * Copy / select-all popup over the selection of a WrappingTextView; the metrics come from the
 * view's Layout, drawn inside its padding.
 */
public abstract class WrappingTextSelectionMenu extends BaseTextSelectionMenu {

    private final WrappingTextView parent;

    public WrappingTextSelectionMenu(WrappingTextView parent, PopupWindow.OnDismissListener listener) {
        super(parent, listener);
        this.parent = parent;
    }

    @Override
    protected int getLineForOffset(int offset) {
        return parent.getLayout().getLineForOffset(offset);
    }

    @Override
    protected int getSelectionStart() {
        return parent.getSelectionStart();
    }

    @Override
    protected int getSelectionEnd() {
        return parent.getSelectionEnd();
    }

    @Override
    protected int getLineTop(int line) {
        return parent.getLayout().getLineTop(line);
    }

    @Override
    protected int getLineBottom(int line) {
        return parent.getLayout().getLineBottom(line);
    }

    @Override
    protected int viewportToContentHorizontalOffset() {
        return parent.getPaddingLeft();
    }

    @Override
    protected int viewportToContentVerticalOffset() {
        return parent.getPaddingTop();
    }

    @Override
    protected float getPrimaryHorizontal(int offset) {
        return parent.getLayout().getPrimaryHorizontal(offset);
    }

    @Override
    protected boolean hasLayout() {
        // The base constructor may ask before this class has stored its parent.
        return parent != null && parent.getLayout() != null && parent.getSelectionStart() >= 0;
    }
}
