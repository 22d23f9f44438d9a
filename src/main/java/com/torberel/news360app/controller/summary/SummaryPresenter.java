/*
 * Builds one full-window summary page per headline for a Leanback row and forwards that page's
 * scroll, side-key and footer-button events to a single Listener. onCreateViewHolder inflates the
 * page, sizes it to the window and attaches the header and footer rows. Binding only hands the
 * Headline to the holder; loading and layout start when the view is attached to a window.
 * Callbacks are installed on every attach, and the scroll and key ones are cleared on detach. Each
 * callback forwards only while a listener is set, and selection is driven from outside through
 * onViewSelected and onViewUnSelected.
 */
package com.torberel.news360app.controller.summary;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.news360app.R;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.tools.UIUtils;

public class SummaryPresenter extends Presenter {

    public interface Listener {
        void onViewScrolledVertically(float percents);
        void onLeftPressed();
        void onRightPressed();
        void onOpenFullStoryPressed(Headline headline);
        void onOpenWebPressed(Headline headline);
    }

    private Context context;
    private Listener listener;

    public SummaryPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        // Inflating against the parent without attaching gives the view layout params, which the
        // next two lines need to be non-null.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_summary, parent, false);

        // Forcing window width and height makes each summary page fill the screen, whatever size
        // the row would give it.
        view.getLayoutParams().width = UIUtils.getWindowWidth(context);
        view.getLayoutParams().height = UIUtils.getWindowHeight(context);

        SummaryViewHolder viewHolder = new SummaryViewHolder(view);

        View headerView = LayoutInflater.from(context).inflate(R.layout.summary_header_row, null);
        View footerView = LayoutInflater.from(context).inflate(R.layout.summary_footer_row, null);

        // Header and footer are added here, before the holder sets its adapter on attach in
        // bindAdapter.
        viewHolder.setHeaderView(headerView);
        viewHolder.setFooterView(footerView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        SummaryViewHolder summaryViewHolder = (SummaryViewHolder) viewHolder;
        // Every item must be a Headline; the holder only stores it here, and content appears when
        // the view attaches.
        summaryViewHolder.onBind((Headline) item);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        SummaryViewHolder summaryViewHolder = (SummaryViewHolder) viewHolder;

        summaryViewHolder.onUnbind();
        // Unselecting on unbind drops the scroll listener and focus, so a recycled page does not
        // start out selected.
        unSelectView(summaryViewHolder);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        final SummaryViewHolder summaryViewHolder = (SummaryViewHolder) holder;
        summaryViewHolder.onAttachToWindow();

        // These wrappers read the presenter's listener field when each event fires, so a listener
        // set after attach still receives events.
        summaryViewHolder.setScrollListener(new SummaryViewHolder.ScrollListener() {
            @Override
            public void onViewScrolledVertically(float percents) {
                if (listener != null) {
                    listener.onViewScrolledVertically(percents);
                }
            }
        });

        summaryViewHolder.setKeyListener(new SummaryViewHolder.KeyListener() {
            @Override
            public void onLeftPressed() {
                if (listener != null) {
                    listener.onLeftPressed();
                }
            }

            @Override
            public void onRightPressed() {
                if (listener != null) {
                    listener.onRightPressed();
                }
            }
        });

        summaryViewHolder.getFullTextButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The headline is read at click time, so after a load it is the Article that
                    // the holder stored in place of the bound headline.
                    listener.onOpenFullStoryPressed(summaryViewHolder.getHeadline());
                }
            }
        });

        summaryViewHolder.getWebButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenWebPressed(summaryViewHolder.getHeadline());
                }
            }
        });
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        // Detaching shuts down the holder's data loading and clears scroll and key callbacks; the
        // button click listeners stay and are replaced on the next attach.
        super.onViewDetachedFromWindow(holder);
        ((SummaryViewHolder) holder).onDetachFromWindow();
        ((SummaryViewHolder) holder).setScrollListener(null);
        ((SummaryViewHolder) holder).setKeyListener(null);
    }

    public void onViewUnSelected(SummaryViewHolder viewHolder) {
        unSelectView(viewHolder);
    }

    public void onViewSelected(SummaryViewHolder viewHolder) {
        selectView(viewHolder);
    }

    private void unSelectView(SummaryViewHolder viewHolder) {
        if (viewHolder != null) {
            viewHolder.unSelectView();
        }
    }

    private void selectView(SummaryViewHolder viewHolder) {
        if (viewHolder != null) {
            viewHolder.selectView();
        }
    }

    /**
     * Unlike selection and unselection, this has no null check and expects a live holder.
     */
    public void restoreFocus(SummaryViewHolder viewHolder, int focusId) {
        viewHolder.restoreFocus(focusId);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

}
