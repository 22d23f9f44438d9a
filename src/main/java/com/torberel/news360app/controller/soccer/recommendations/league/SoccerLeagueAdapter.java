/*
 * Lays out one league screen as a flat list: position 0 is the league cell, position 1 a title
 * header, and positions from 2 on the teams in order. update stores the league and a copy of its
 * teams, then refreshes everything; until a league is set the list is empty. getDecorator returns
 * a DividerDecorator that asks this adapter which rows get a divider: the league row, the header
 * and the last row. The constructor turns off team subtitles on the injected binder, so that
 * setting applies to every cell the binder later fills.
 */
package com.torberel.news360app.controller.soccer.recommendations.league;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.soccer.recommendations.SoccerEntityCellBinder;
import com.torberel.news360app.controller.soccer.recommendations.SoccerEntityCellHolder;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsAdapterHelper;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.ui.view.DividerDecorator;

import java.util.ArrayList;
import java.util.List;

public class SoccerLeagueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header row whose single TextView takes its color from the current main color scheme at bind
     * time.
     */
    public class TitleHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public TitleHolder(View itemView) {
            super(itemView);

            textView = (TextView)itemView.findViewById(androidx.media.R.id.title);
        }
    }

    /**
     * Values returned by getItemViewType: position 0, position 1, and every later position.
     */
    protected static final int LEAGUE_CELL_TYPE = 0;
    protected static final int TEAMS_TITLE_CELL_TYPE = 1;
    protected static final int TEAM_CELL_TYPE = 2;
    protected SoccerEntityCellBinder binder;

    private final SoccerRecommendationsAdapterHelper helper = new SoccerRecommendationsAdapterHelper();

    private Context context;

    private SoccerLeague league;

    private List<SoccerTeam> teams;

    public SoccerLeagueAdapter(Context context, SoccerEntityCellBinder binder) {
        this.context = context;
        this.binder = binder;

        binder.setShowTeamSubtitles(false);
    }

    void update(SoccerLeague league, List<SoccerTeam> teams) {
        this.league = league;
        // Copies the list, so later changes to the caller's list don't alter rows until the next
        // update.
        this.teams = new ArrayList<>(teams);

        notifyDataSetChanged();
    }

    private SoccerTeam getTeam(int position) {
        // Skips the two fixed rows, e.g. position 2 gives team 0 and position 5 gives team 3.
        return teams.get(position - getTeamsOffset());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viewType) {
            // League and team rows share one cell layout. The league row sets its subtitle text
            // after binding.
            case LEAGUE_CELL_TYPE:
            case TEAM_CELL_TYPE: {
                view = helper.inflateCell(R.layout.soccer_recommendation_cell, parent);
                holder = new SoccerEntityCellHolder(view);
            }
            break;
            case TEAMS_TITLE_CELL_TYPE: {
                view = helper.inflateCell(R.layout.soccer_league_title_header, parent);
                holder = new TitleHolder(view);
            }
            break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case LEAGUE_CELL_TYPE: {
                SoccerEntityCellHolder cellHolder = (SoccerEntityCellHolder)holder;
                // Padding is set again on every bind because holders are reused for other
                // positions.
                helper.applyPadding(cellHolder, helper.getDefaultPadding());
                binder.bindSoccerCell(cellHolder, league);
                // Set after bindSoccerCell, which leaves the league's name as the title and hides
                // the subtitle of a binder without a league subtitle.
                String subtitle = context.getString(R.string.soccer_recommendations_league_subtitle);
                cellHolder.subtitle.setText(subtitle);
                cellHolder.subtitle.setVisibility(View.VISIBLE);
            }
            break;
            case TEAM_CELL_TYPE: {
                SoccerEntityCellHolder cellHolder = (SoccerEntityCellHolder)holder;
                SoccerTeam team = getTeam(position);
                helper.applyPadding(cellHolder, helper.getDefaultPadding());
                binder.bindSoccerCell(cellHolder, team);
            }
            break;
            case TEAMS_TITLE_CELL_TYPE: {
                updateTitleColors((TitleHolder) holder);
            }
            break;
        }
    }

    private void updateTitleColors(TitleHolder holder) {
        MainColorScheme colorScheme = getMainColorScheme();
        // The color is read only at bind time, so a scheme change takes effect when the cells are
        // rebound.
        holder.textView.setTextColor(colorScheme.getSoccerHintHeaderColor());
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    private ColorSchemeManager getColorSchemeManager() {
       return ColorSchemeManager.getInstance(context);
    }

    @Override
    public int getItemCount() {
        // No league means no rows. Otherwise the count is the teams plus 2, e.g. 3 teams give 5
        // rows, and a league with no team list gives just the league row and the header.
        int count = 0;
        if (league != null) {
            if (teams != null) {
                count = teams.size();
            }
            count += getTeamsOffset();
        }
        return count;
    }

    public DividerDecorator getDecorator(Drawable drawable) {
        DividerDecorator decorator = new DividerDecorator(drawable);
        // The listener delegates back to this adapter, so divider rules follow the current league
        // and team count.
        decorator.setListener(new DividerDecorator.Listener() {
            @Override
            public boolean needShowDivider(View view) {
                return SoccerLeagueAdapter.this.needShowDivider(view);
            }
        });
        return decorator;
    }

    private boolean needShowDivider(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        int position = params.getViewAdapterPosition();

        // E.g. with 3 teams, rows 0, 1 and 4 get a divider and rows 2 and 3 do not.
        boolean needShow = isLeagueCell(position) || isTitleCell(position) || position == getItemCount() - 1;
        return needShow;
    }

    private int getTeamsOffset() {
        // The league row and the title header come before the first team.
        return 2;
    }

    private boolean isLeagueCell(int position) {
        return position == 0;
    }

    private boolean isTitleCell(int position) {
        return position == 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position from 2 on is a team; the index is not checked against the team count
        // here.
        int cellType = TEAM_CELL_TYPE;

        if (position == 0) {
            cellType = LEAGUE_CELL_TYPE;
        } else if (position == 1) {
            cellType = TEAMS_TITLE_CELL_TYPE;
        }
        return cellType;
    }
}
