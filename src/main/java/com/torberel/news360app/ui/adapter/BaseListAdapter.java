/*
 * Adapts a list of items to rows built from one layout resource. A new row is inflated only when
 * no recycled view is offered. Its holder from createHolder is stored as the view's tag and
 * reused. Every getView refreshes the holder's position and item before bindHolder fills the row.
 */
package com.torberel.news360app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter that inflates one row layout, keeps a holder in each row's tag and hands the
 * holder, with its item and position, to bindHolder.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    public static class ViewHolder {
        public Object data;
        public int position;
    }

    protected final Context context;
    private final int layoutId;
    // Named as the subclasses (SearchSuggestAdapter's filter) read it.
    protected List<?> mDataObjects;

    public BaseListAdapter(Context context, int layoutId, List<?> list) {
        this.context = context;
        this.layoutId = layoutId;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.mDataObjects = list != null ? list : new ArrayList<>();
    }

    public void setList(List<?> list) {
        this.mDataObjects = list != null ? list : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = createHolder(view, position);
            view.setTag(holder);
        } else {
            // A recycled view keeps the holder created with it, so the view must come from this
            // adapter.
            holder = (ViewHolder) view.getTag();
        }
        // Both fields are reset because a recycled holder still carries the row it showed before.
        holder.position = position;
        holder.data = getItem(position);
        bindHolder(holder);
        return view;
    }

    protected abstract ViewHolder createHolder(View view, int position);

    protected abstract void bindHolder(ViewHolder holder);
}
