/*
 * A text view for full-story content built on the wrapping base view; it overrides the selection
 * hooks to give no menu and zero for both handle resources and the accent color.
 */
package com.torberel.news360app.view.fullstory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.PopupWindow;

import com.torberel.news360app.ui.view.textcore.BaseTextSelectionMenu;
import com.torberel.news360app.ui.view.textcore.WrappingTextView;

public class FullStoryTextView extends WrappingTextView {

    public FullStoryTextView(Context context) {
        super(context);
    }
    public FullStoryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected BaseTextSelectionMenu createSelectionMenu(PopupWindow.OnDismissListener onDismissListener) {
        // The dismiss listener goes unused because no menu is built.
        return null;
    }

    @Override
    public int getTextSelectHandleLeftRes() {
        // Zero is not a valid resource id, so no left-handle drawable is named here; the
        // right-handle and accent overrides below return zero the same way.
        return 0;
    }

    @Override
    public int getTextSelectHandleRightRes() {
        return 0;
    }

    @Override
    public int getTextSelectHandleAccentColor() {
        return 0;
    }
}
