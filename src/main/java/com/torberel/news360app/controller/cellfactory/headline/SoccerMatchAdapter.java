package com.torberel.news360app.controller.cellfactory.headline;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torberel.news360app.R;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.comments.SoccerComment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the soccer match card: the match's events, as many rows a page as the available
 * height holds. A SoccerMatch carries no events in this model, so a match has none to page.
 */
public class SoccerMatchAdapter extends PagerAdapter {

    private final Context context;
    private SoccerMatch match;
    private final List<SoccerComment> events = new ArrayList<>();
    private int availableHeight;

    public SoccerMatchAdapter(Context context) {
        this.context = context;
    }

    public void setMatch(SoccerMatch match) {
        this.match = match;
        notifyDataSetChanged();
    }

    public void setAvailableHeight(int availableHeight) {
        this.availableHeight = availableHeight;
        notifyDataSetChanged();
    }

    private int getEventHeight() {
        return context.getResources().getDimensionPixelSize(R.dimen.ap_soccer_match_cell_min_height);
    }

    /**
     * The height of the first count events (fewer when the match has fewer).
     */
    public int getFirstEventsHeight(int count) {
        return Math.min(count, events.size()) * getEventHeight();
    }

    private int getEventsPerPage(int height) {
        return Math.max(1, height / getEventHeight());
    }

    /**
     * The page count the given height would give.
     */
    public int getSupposedPageCount(int height) {
        int perPage = getEventsPerPage(height);
        return (events.size() + perPage - 1) / perPage;
    }

    @Override
    public int getCount() {
        return getSupposedPageCount(availableHeight);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(container.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        int perPage = getEventsPerPage(availableHeight);
        int end = Math.min(events.size(), (position + 1) * perPage);
        for (int i = position * perPage; i < end; i++) {
            TextView row = new TextView(container.getContext());
            row.setText(events.get(i).getText());
            page.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getEventHeight()));
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * Lays the pages shown out again for the current height.
     */
    public void updatePageLayouts(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).requestLayout();
        }
    }
}
