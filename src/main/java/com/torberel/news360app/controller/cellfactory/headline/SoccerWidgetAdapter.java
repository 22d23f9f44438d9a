/*
 * Pages a list of matches for a ViewPager. Each page is a vertical LinearLayout holding up to
 * maxCellCount inflated match rows. One shared SoccerMatchCellBinder binds the rows, and each row
 * reports its press to the listener. Changing the matches or the row limit calls
 * notifyDataSetChanged, and since getItemPosition answers POSITION_NONE the pager rebuilds every
 * page. Each row keeps its view holder as a view tag, so updatePageLayouts can reach the holders
 * of pages already built.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.modern.SoccerMatchCellViewHolder;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pages of the soccer widget card: the matches in order, at most maxCellCount rows a page.
 */
public class SoccerWidgetAdapter extends PagerAdapter {

    public interface Listener {
        void soccerCellPressed(SoccerMatch match);
    }

    /**
     * Read when a row is clicked, so it can be set or replaced after the pages are built.
     */
    private Listener listener;
    /**
     * Never null, because setMatches turns null into an empty list. The list passed in is kept as
     * given, so later changes to it appear on the next rebuild.
     */
    private List<SoccerMatch> matches = new ArrayList<>();
    /**
     * Kept at 1 or more, so the divisions in getCount and the page maths never divide by zero.
     */
    private int maxCellCount = 1;
    /**
     * One binder serves every row of every page.
     */
    private final SoccerMatchCellBinder binder = new SoccerMatchCellBinder();

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMatches(List<SoccerMatch> matches) {
        this.matches = matches != null ? matches : new ArrayList<SoccerMatch>();
        notifyDataSetChanged();
    }

    public int getMaxCellCount() {
        return maxCellCount;
    }

    /**
     * At least one row a page.
     */
    public void setMaxCellCount(int maxCellCount) {
        this.maxCellCount = Math.max(1, maxCellCount);
        notifyDataSetChanged();
    }

    /**
     * The matches shown on the page, or none for a page out of range.
     */
    public List<SoccerMatch> getMatches(int page) {
        // For example, 7 matches at 3 rows a page: page 2 starts at 6 and holds only the seventh
        // match, while page 3 starts at 9, past the end, and gets an empty list.
        int start = page * maxCellCount;
        if (page < 0 || start >= matches.size()) {
            return Collections.emptyList();
        }
        // Returns a copy, so changes to the result leave the adapter's list untouched.
        return new ArrayList<>(matches.subList(start, Math.min(start + maxCellCount, matches.size())));
    }

    @Override
    public int getCount() {
        // Ceiling division: 7 matches at 3 a page gives (7 + 2) / 3 = 3 pages, and no matches
        // gives 0.
        return (matches.size() + maxCellCount - 1) / maxCellCount;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(container.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        // Every row is set to the cell's minimum height from resources.
        int cellHeight = container.getResources().getDimensionPixelSize(R.dimen.ap_soccer_match_cell_min_height);

        for (final SoccerMatch match : getMatches(position)) {
            // Inflating against the page with attachToRoot false gives the row LinearLayout params
            // whose height can be changed; the row is added only after it is bound.
            View cell = LayoutInflater.from(container.getContext()).inflate(R.layout.action_promo_match_cell, page, false);
            SoccerMatchCellViewHolder holder = new SoccerMatchCellViewHolder(cell);
            // The tag lets updatePageLayouts get the holder back from the row view.
            cell.setTag(R.id.cell_holder, holder);
            cell.getLayoutParams().height = cellHeight;
            binder.bindSoccerCell(holder, match);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.soccerCellPressed(match);
                    }
                }
            });
            page.addView(cell);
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

    /**
     * Pages are rebuilt on every data change.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * Lays the rows of the pages shown out again for the current configuration.
     */
    public void updatePageLayouts(ViewPager pager) {
        // Visits only the pages the pager currently holds as children; pages built later are laid
        // out when they are created.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                SoccerMatchCellViewHolder holder = (SoccerMatchCellViewHolder) page.getChildAt(j).getTag(R.id.cell_holder);
                if (holder != null) {
                    holder.updateLayout();
                }
            }
        }
    }
}
