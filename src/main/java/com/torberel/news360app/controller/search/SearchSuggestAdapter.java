/*
 * Shows a list of suggestion strings, one per row, using the app's regular typeface and the
 * current main background color. The base list adapter makes holders through createHolder and
 * fills them through bindHolder, and setSuggestion replaces the list. The filter is built on the
 * first getFilter call. It passes the whole current list through whatever the typed constraint is,
 * so the rows always come from the last list that was set.
 */
package com.torberel.news360app.controller.search;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.ui.adapter.BaseListAdapter;

import java.util.List;

public class SearchSuggestAdapter extends BaseListAdapter implements Filterable {
    /**
     * Created on the first getFilter call and reused afterwards, so every caller shares one
     * instance.
     */
    private Filter filter;

    public SearchSuggestAdapter(Context context, List<String> list) {
        super(context, R.layout.search_suggest_item, list);
    }

    public void setSuggestion(List<String> list) {
        setList(list);
    }

    @Override
    protected ViewHolder createHolder(View view, int viewType) {
        return new SearchViewHolder(view);
    }

    @Override
    protected void bindHolder(ViewHolder iHolder) {
        SearchViewHolder holder = (SearchViewHolder) iHolder;

        // The row item must be a String; any other type in the list fails this cast.
        String search = (String) holder.data;

        holder.name.setText(search);
    }

    @Override
    public Filter getFilter() {
        if(filter == null) {
            createFilter();
        }
        return filter;
    }
    private void createFilter() {
        this.filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                results.values = mDataObjects;
                results.count = mDataObjects.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The results are not read; the adapter only redraws from its own list.
                notifyDataSetChanged();
            }
        };
    }

    private class SearchViewHolder extends ViewHolder {
        public View root;
        public TextView name;

        public SearchViewHolder(View view) {
            root = view;

            name = (TextView)view.findViewById(R.id.item_text_view);

            // Font and background are set once, when the holder is created, so a row keeps the
            // color scheme that was active at that moment.
            applyTypeface(view.getContext());
            updateColor(view.getContext());
        }

        private void updateColor(Context context) {
            ColorSchemeManager colorSchemeManager = ColorSchemeManager.getInstance(context);
            MainColorScheme mainColorScheme = colorSchemeManager.getApplicationColorScheme().getMainColorScheme();

            root.setBackgroundColor(mainColorScheme.getBackgroundColor());
        }

        private void applyTypeface(Context context) {
            FontsManager manager = FontsManager.getInstance(context);
            Typeface typeface = manager.getDefaultTypeface(FontsManager.FontStyle.Regular);

            name.setTypeface(typeface);
        }
    }
}
