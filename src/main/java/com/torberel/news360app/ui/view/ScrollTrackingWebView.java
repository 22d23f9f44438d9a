/*
 * Passes each scroll change of the WebView to one optional listener, giving the new and old
 * horizontal and vertical scroll positions in that order.
 */
package com.torberel.news360app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its scroll changes to a listener.
 */
public class ScrollTrackingWebView extends WebView {

    private OnScrollChangedListener onScrollChangedListener;

    public ScrollTrackingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The WebView handles the change first, so the listener sees it already applied.
        super.onScrollChanged(l, t, oldl, oldt);

        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Implementations get the new left and top scroll offsets, then the old ones.
     */
    public interface OnScrollChangedListener {

        void onScrollChanged(int l, int t, int oldl, int oldt);

    }
}
