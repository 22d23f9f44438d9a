/*
 * Binds a list of summary strings into rows, with a separator whose opacity fades from the first
 * row to the last. bindHolder reads the item at the position stored in each SummaryHolder and
 * casts it to String, so the list must hold strings.
 */
package com.torberel.news360app.controller.summary;

import android.content.Context;
import android.graphics.Color;
import androidx.leanback.widget.Presenter;
import android.view.View;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.ui.adapter.BaseListAdapter;

import java.util.List;

public class SummaryAdapter extends BaseListAdapter{

    Presenter.ViewHolder viewHolder;

    public Presenter.ViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setViewHolder(Presenter.ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public SummaryAdapter(Context context, int viewid, List<? extends Object> objects) {
        super(context, viewid, objects);
    }

    @Override
    protected ViewHolder createHolder(View view, int position){
        return new SummaryHolder(view, position);
    }

    @Override
    protected void bindHolder(ViewHolder holder) {
        SummaryHolder summaryHolder = (SummaryHolder)holder;
        String summary = (String)getItem(holder.position);
        summaryHolder.textView.setText(summary);
        summaryHolder.separator.setBackgroundColor(getSeparatorColor(holder.position));
    }

    /**
     * Opacity falls linearly from 1.0 at the first row to 0.4 at the last. With 5 items, position
     * 2 gives progress 1 - 2/4 = 0.5, opacity 0.4 + 0.6 * 0.5 = 0.7, and alpha 178. Math.max keeps
     * the divisor at 1 when there are one or zero items.
     */
    private int getSeparatorColor(int position){
        float progress = 1.0f - ((float)position) / Math.max(1, (getCount() - 1));
        final float minOpacityPercentage = 0.4f;
        float opacity = minOpacityPercentage + (1.0f - minOpacityPercentage) * progress;
        return Color.argb((int) (255 * opacity), 68, 130, 203);
    }

    public class SummaryHolder extends BaseListAdapter.ViewHolder {
        public TextView textView;
        public View separator;

        /**
         * The position is stored so that bindHolder can look up this row's item.
         */
        public SummaryHolder(View view, int viewPosition) {
            this.textView = (TextView) view.findViewById(R.id.text_view);
            this.separator = view.findViewById(R.id.separator);
            this.position = viewPosition;
        }
    }
}
