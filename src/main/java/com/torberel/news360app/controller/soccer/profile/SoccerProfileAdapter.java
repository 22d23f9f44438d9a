/*
 * Lists followed leagues and teams as entity cells, then one trailing more cell. setThemes keeps
 * only league and team themes, orders them by the given leagues and calls notifyDataSetChanged.
 * The other methods read the resulting themes list: positions below its size are entities, and the
 * last position is the more cell. getDecorator sizes and draws dividers from the same item count,
 * and the more cell forwards taps to the listener.
 */
package com.torberel.news360app.controller.soccer.profile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.soccer.recommendations.SoccerEntityCellBinder;
import com.torberel.news360app.controller.soccer.recommendations.SoccerEntityCellHolder;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsAdapterHelper;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;

import java.util.ArrayList;
import java.util.List;

/**
 * The leagues and teams the user follows, taken from the profile themes: each followed league or
 * league with followed teams in the order of the known leagues, the league's cell (when it is
 * followed) before its teams, then followed entities of unknown leagues, then a cell that opens
 * the teams and leagues to follow.
 */
public class SoccerProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Listener {
        void onShowMoreClicked();
    }

    /**
     * View types: every position before the last is an entity cell, and the last is the more cell.
     */
    private static final int ENTITY_CELL_TYPE = 0;
    private static final int MORE_CELL_TYPE = 1;

    private Context context;
    private SoccerEntityCellBinder binder;
    private Listener listener;

    /**
     * Themes in display order, replaced by a new list on each setThemes call; it is empty until
     * the first call, so only the more cell shows.
     */
    private List<Theme> themes = new ArrayList<>();

    private final SoccerRecommendationsAdapterHelper helper = new SoccerRecommendationsAdapterHelper();

    public SoccerProfileAdapter(Context context, SoccerEntityCellBinder binder) {
        this.context = context;
        this.binder = binder;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setThemes(List<SoccerLeague> leagues, List<Theme> profileThemes) {
        List<Theme> soccerThemes = new ArrayList<>();
        for (Theme theme : profileThemes) {
            if (theme.getSoccerEntity() instanceof SoccerLeague || theme.getSoccerEntity() instanceof SoccerTeam) {
                soccerThemes.add(theme);
            }
        }

        themes = new ArrayList<>();
        for (SoccerLeague league : leagues) {
            // Iterates a copy because matched themes are removed from soccerThemes inside the
            // loop; each theme is placed once, under the first league whose id matches.
            for (Theme theme : new ArrayList<>(soccerThemes)) {
                // A league without an id matches nothing, so its themes fall through to the tail.
                if (league.getId() != null && league.getId().equals(getLeagueId(theme.getSoccerEntity()))) {
                    // A followed league comes before its teams.
                    if (theme.getSoccerEntity() instanceof SoccerLeague) {
                        // Inserted at the start of this league's run, so if two of its teams were
                        // already added, the league goes in front of them.
                        themes.add(countLeagueThemes(league), theme);
                    } else {
                        themes.add(theme);
                    }
                    soccerThemes.remove(theme);
                }
            }
        }
        // Themes left over match no given league, including teams without a league, and keep their
        // profile order.
        themes.addAll(soccerThemes);

        notifyDataSetChanged();
    }

    private int countLeagueThemes(SoccerLeague league) {
        int index = themes.size();
        // Walks back from the end while themes share this league's id and returns the first index
        // of that run. With [A-team, B-team, B-team] and league B it returns 1; with no run it
        // returns the size.
        while (index > 0 && league.getId().equals(getLeagueId(themes.get(index - 1).getSoccerEntity()))) {
            index--;
        }
        return index;
    }

    private String getLeagueId(SoccerEntity entity) {
        if (entity instanceof SoccerLeague) {
            return ((SoccerLeague)entity).getId();
        }
        // Anything that is not a league is treated as a team; setThemes only passes league and
        // team entities here.
        SoccerLeague league = ((SoccerTeam)entity).getLeague();
        return league != null ? league.getId() : null;
    }

    /**
     * The profile theme of a shown entity; for any other entity, its connected theme.
     */
    public Theme getTheme(SoccerEntity entity) {
        for (Theme theme : themes) {
            // Compared by identity, so an equal entity held as a different object falls back to
            // its connected theme.
            if (theme.getSoccerEntity() == entity) {
                return theme;
            }
        }
        return entity.getConnectedTheme();
    }

    /**
     * Draws the divider under every cell but the last.
     */
    public RecyclerView.ItemDecoration getDecorator(final Drawable divider) {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // The bottom offset reserves the divider's height under each entity cell; the more
                // cell in the last position gets none.
                outRect.set(0, 0, 0, position < getItemCount() - 1 ? divider.getIntrinsicHeight() : 0);
            }

            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    // Only attached children are drawn, each divider at its child's bottom edge,
                    // within the list's horizontal padding.
                    if (parent.getChildAdapterPosition(child) < getItemCount() - 1) {
                        int top = child.getBottom();
                        divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
                        divider.draw(canvas);
                    }
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        // One more than the number of themes, for the trailing more cell, so the count is never
        // below one.
        return themes.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < themes.size() ? ENTITY_CELL_TYPE : MORE_CELL_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ENTITY_CELL_TYPE) {
            return new SoccerEntityCellHolder(helper.inflateCell(R.layout.soccer_recommendation_cell, parent));
        }
        return new MoreHolder(helper.inflateCell(R.layout.soccer_recommendations_more_cell, parent));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == ENTITY_CELL_TYPE) {
            SoccerEntityCellHolder entityHolder = (SoccerEntityCellHolder)holder;
            // Padding is applied on every bind, so a reused holder always ends with the default
            // padding.
            helper.applyPadding(entityHolder, helper.getDefaultPadding());
            binder.bindSoccerCell(entityHolder, themes.get(position).getSoccerEntity());
        } else {
            bindMoreCell((MoreHolder)holder);
        }
    }

    private void bindMoreCell(MoreHolder holder) {
        holder.textView.setText(R.string.soccer_recommendations_title);
        holder.textView.setBackgroundColor(ColorSchemeManager.getInstance(context).getApplicationColorScheme().getMainColorScheme().getSoccerCellBackground());
        holder.textView.setTextColor(ContextCompat.getColor(context, R.color.accent_color));
        // The tap handler checks the listener field when tapped, so a listener set after binding
        // still gets the tap.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onShowMoreClicked();
                }
            }
        });
    }

    public class MoreHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public MoreHolder(View contentView) {
            super(contentView);

            // The root of the more-cell layout is itself a TextView.
            textView = (TextView) contentView;
        }
    }
}
