/*
 * Leanback presenter that shows one headline per window-sized page and passes in-page events back
 * to its owner. onCreateViewHolder and onBindViewHolder build and fill FullStoryViewHolder pages.
 * Each time a page is attached, a scroll listener and a web-button click listener are installed;
 * the scroll listener is cleared again on detach. Both forward to the optional OnScrollListener
 * and OnWebPressedListener fields, which are read when an event fires, so setting them after views
 * exist still takes effect.
 */
package com.torberel.news360app.controller.fullstory;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.news360app.R;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.ui.view.ScrollTrackingScrollView;

public class FullStoryPresenter extends Presenter {

    /**
     * May be null; scroll events are then dropped.
     */
    OnScrollListener scrollListener;
    OnWebPressedListener onWebPressedListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {

        Context context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_full_story, viewGroup, false);
        // Width and height are forced to the window size so each headline takes a full page in the
        // horizontal grid.
        view.getLayoutParams().width = UIUtils.getWindowWidth(context);
        view.getLayoutParams().height = UIUtils.getWindowHeight(context);

        return new FullStoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object object) {
        FullStoryViewHolder fullStoryViewHolder = (FullStoryViewHolder) viewHolder;

        // The item is expected to be a Headline; any other type throws a ClassCastException.
        fullStoryViewHolder.onBind((Headline) object);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        FullStoryViewHolder fullStoryViewHolder = (FullStoryViewHolder) viewHolder;

        fullStoryViewHolder.onUnbind();
    }

    @Override
    public void onViewAttachedToWindow(final ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        final FullStoryViewHolder viewHolder = (FullStoryViewHolder) holder;
        viewHolder.onAttachToWindow();
        // Installed on every attach because the detach callback removes it, so recycled holders do
        // not report scrolls while off screen.
        viewHolder.setScrollListerner(new ScrollTrackingScrollView.OnScrollChangedListener() {

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if (scrollListener != null) {
                    // Only the new vertical offset t is passed on; the horizontal values are
                    // ignored.
                    scrollListener.onViewScrolledVertically(viewHolder, t);
                }
            }
        });

        viewHolder.getOpenWebViewButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onWebPressedListener != null) {
                    // Uses whichever headline the holder is bound to when the button is clicked,
                    // not the one it had at attach time.
                    onWebPressedListener.onWebPressed(viewHolder.getHeadline());
                }
            }
        });
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        FullStoryViewHolder viewHolder = (FullStoryViewHolder) holder;
        viewHolder.onDetachFromWindow();
        viewHolder.setScrollListerner(null);
    }

    /******** Getters and Setters ********/

    /**
     * Gets the scroll listener
     * @return The {@link OnScrollListener}
     */
    public OnScrollListener getScrollListener() {
        return scrollListener;
    }

    /**
     * Sets the scroll listener
     * @param scrollListener The {@link OnScrollListener}
     */
    public void setScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Sets the web view open listener
     * @param onWebPressedListener A {@link com.torberel.news360app.controller.fullstory.FullStoryPresenter.OnWebPressedListener}
     */
    public void setOnWebPressedListener(OnWebPressedListener onWebPressedListener) {
        this.onWebPressedListener = onWebPressedListener;
    }

    /**
     * Defines interface for web open events
     */
    public interface OnWebPressedListener {
        /**
         * On web open pressed event
         */
        void onWebPressed(Headline headline);
    }

    /**
     * Defines interface for scroll events
     */
    public interface OnScrollListener {
        /**
         * Event for vertical scrolling of a full story view
         * @param scrollY The current scroll position
         */
        void onViewScrolledVertically(FullStoryViewHolder view, int scrollY);
    }
}
