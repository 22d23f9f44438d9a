/*
 * Shows soccer standings as an expandable list. Each SoccerStandings becomes one collapsible
 * league group, and its children are flattened from every stage and division: a division header
 * row followed by that division's team rows. Child view types are chosen by item class and mapped
 * to header or team holders. The column widths are measured once across all rankings, so every
 * table lines up. The listener must be set before any team row is bound, because team binding asks
 * it whether to highlight the team and forwards row presses to it.
 */
package com.torberel.news360app.controller.soccer.details.standings;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.SoccerLeagueCellBinder;
import com.torberel.news360app.controller.cellfactory.modern.SoccerLeagueCellViewHolder;
import com.torberel.news360app.model.entity.soccer.SoccerDivision;
import com.torberel.news360app.model.entity.soccer.SoccerRanking;
import com.torberel.news360app.model.entity.soccer.SoccerStage;
import com.torberel.news360app.model.entity.soccer.SoccerStandings;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.tools.UIUtils;
import com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.ArrayList;
import java.util.List;

public class SoccerStandingsAdapter extends MultiTypeExpandableRecyclerViewAdapter<SoccerLeagueCellViewHolder, BaseSoccerRankingCellViewHolder> {

    public interface Listener extends SoccerLeagueCellBinder.Listener, SoccerRankingCellBinder.Listener {
        boolean isTeamHighlighted(SoccerTeam team);
        void onSoccerRankingPressed(SoccerRanking ranking);
    }

    /**
     * These child view type values are also the only ones isChild accepts, so any new child type
     * has to be added there as well.
     */
    private static final int VIEW_TYPE_RANKING_HEADER = 3;
    private static final int VIEW_TYPE_RANKING = 4;

    private List<SoccerStandings> standings;

    private SoccerLeagueCellBinder leagueCellBinder = new SoccerLeagueCellBinder();
    private SoccerRankingCellBinder rankingCellBinder = new SoccerRankingCellBinder();

    private SoccerStandingsAdapter.Listener listener;

    /**
     * True when the standings belong to a single league; league group rows are then bound with
     * zero height.
     */
    private boolean hideLeagueHeaders;

    // Column widths for the ranking table
    private int[] rankingWidths;

    /**
     * buildCells has to run inside super, so the groups come from the argument before the list is
     * stored in the field.
     */
    public SoccerStandingsAdapter(List<SoccerStandings> standings,  boolean hideLeagueHeaders) {
        super(buildCells(standings));
        this.standings = standings;
        this.hideLeagueHeaders = hideLeagueHeaders;

        // A single league is expanded at once, so its tables show without a tap. With zero or
        // several standings every group starts collapsed.
        if (standings.size() == 1) {
            toggleGroup(0);
        }
    }

    /**
     * Returns list of SoccerStandings that were used to construct adapter
     * @return standings
     */
    public List<SoccerStandings> getStandings() {
        return standings;
    }

    /**
     * The same listener is passed to both binders, so league and ranking cells report to one
     * place.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        this.leagueCellBinder.setListener(listener);
        this.rankingCellBinder.setListener(listener);
    }

    /**
     * Builds one group per standings, in list order. For example, one stage with two divisions of
     * 20 teams gives 42 children: division A, its 20 rankings, division B, its 20 rankings.
     */
    private static List<LeagueGroup> buildCells(List<SoccerStandings> standings) {
        List<LeagueGroup> groups = new ArrayList<LeagueGroup>();
        for (SoccerStandings standing : standings) {
            List<Parcelable> cells = new ArrayList<Parcelable>();
            for (SoccerStage stage : standing.getStages()) {
                for (SoccerDivision division : stage.getDivisions()) {
                    cells.add(division);
                    cells.addAll(division.getRankings());
                }
            }
            groups.add(new LeagueGroup(standing.getLeague(), cells));
        }

        return groups;
    }

    /**
     * Any child that is not a SoccerRanking is treated as a division header. In buildCells only
     * SoccerDivision objects are added besides rankings.
     */
    @Override
    public int getChildViewType(int flatPosition, ExpandableGroup group, int childIndex) {
        return (group.getItems().get(childIndex) instanceof SoccerRanking) ? VIEW_TYPE_RANKING : VIEW_TYPE_RANKING_HEADER;
    }

    @Override
    public SoccerLeagueCellViewHolder onCreateGroupViewHolder(ViewGroup parent, int type) {
        return createSoccerLeagueViewHolder(parent);
    }

    @Override
    public BaseSoccerRankingCellViewHolder onCreateChildViewHolder(ViewGroup parent, int type) {
        BaseSoccerRankingCellViewHolder baseHolder = null;
        switch (type) {
            case VIEW_TYPE_RANKING_HEADER:
                baseHolder = createSoccerRankingHeaderViewHolder(parent);
                break;
            case VIEW_TYPE_RANKING:
                baseHolder = createSoccerRankingViewHolder(parent);
                break;
        }

        // Widths are measured only for the first child holder this adapter creates, using that
        // holder as the template. A new adapter, built when the standings change, measures again.
        if (rankingWidths == null) {
            updateRankingWidths(baseHolder);
        }

        return baseHolder;
    }

    /**
     * Starts from the binder's empty widths and widens them for every ranking in all groups,
     * collapsed ones included, so columns keep the same width whichever group is open.
     */
    public void updateRankingWidths(BaseSoccerRankingCellViewHolder baseHolder) {
        rankingWidths = rankingCellBinder.getEmptyColumnWidths();
        rankingCellBinder.prepareForColumnMeasure(baseHolder);

        for (SoccerStandings standing : standings) {
            for (SoccerStage stage : standing.getStages()) {
                for (SoccerDivision division : stage.getDivisions()) {
                    for (SoccerRanking ranking : division.getRankings()) {
                        rankingCellBinder.updateColumnWidths(ranking, rankingWidths);
                    }
                }
            }
        }
    }

    @Override
    public void onBindGroupViewHolder(SoccerLeagueCellViewHolder holder, int flatPosition, ExpandableGroup group) {
        bindLeagueHeaderCell(holder, (LeagueGroup) group);

        // collapse the league header to zero height when headers are hidden
        ((RecyclerView.LayoutParams) holder.root.getLayoutParams()).height = hideLeagueHeaders ? 0 : RecyclerView.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onBindChildViewHolder(BaseSoccerRankingCellViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        // The type is read from the flat position rather than the child index. The case then
        // decides which casts are valid for the holder and the item.
        int viewType = getItemViewType(flatPosition);
        Object cell = group.getItems().get(childIndex);
        switch (viewType) {
            case VIEW_TYPE_RANKING_HEADER:
                bindRankingHeaderCell((SoccerRankingHeaderCellViewHolder) holder, (SoccerDivision) cell, childIndex);
                break;
            case VIEW_TYPE_RANKING:
                bindRankingCell((SoccerRankingCellViewHolder) holder, (SoccerRanking) cell);
                break;
        }
    }

    private SoccerLeagueCellViewHolder createSoccerLeagueViewHolder(ViewGroup parent) {
        View view = inflateCell(R.layout.soccer_league_expandable_cell, parent);
        SoccerLeagueCellViewHolder holder = new SoccerLeagueCellViewHolder(view);
        holder.setFontStyle(FontsManager.FontStyle.Regular);
        return holder;
    }

    private SoccerRankingHeaderCellViewHolder createSoccerRankingHeaderViewHolder(ViewGroup parent) {
        View view = inflateCell(R.layout.soccer_ranking_header_cell, parent);
        return new SoccerRankingHeaderCellViewHolder(view);
    }

    private SoccerRankingCellViewHolder createSoccerRankingViewHolder(ViewGroup parent) {
        View view = inflateCell(R.layout.soccer_ranking_cell, parent);
        return new SoccerRankingCellViewHolder(view);
    }

    private View inflateCell(int res, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
    }

    private void bindLeagueHeaderCell(SoccerLeagueCellViewHolder holder, LeagueGroup group) {
        leagueCellBinder.bind(holder, group.getLeague(), false);
        // isGroupExpanded is read at bind time. This is why the expand and collapse callbacks
        // below rebind the header row.
        leagueCellBinder.setExpanded(holder, isGroupExpanded(group));
        leagueCellBinder.applyColorScheme(holder);
    }

    @Override
    public void onGroupExpanded(int groupPosition, int itemCount) {
        super.onGroupExpanded(groupPosition, itemCount);
        notifyItemChanged(groupPosition - 1);
    }

    @Override
    public void onGroupCollapsed(int groupPosition, int itemCount) {
        super.onGroupCollapsed(groupPosition, itemCount);
        notifyItemChanged(groupPosition - 1);
    }

    private void bindRankingHeaderCell(SoccerRankingHeaderCellViewHolder holder, SoccerDivision division, int childIndex) {
        rankingCellBinder.bind(holder, division);
        rankingCellBinder.applyColorScheme(holder);
        rankingCellBinder.applyColumnWidths(holder, rankingWidths);

        // The first child of a group has no top margin. Later division headers get 8dp, which
        // separates divisions inside one league; for example, the header at childIndex 21 in the
        // 42-child example gets 8dp.
        int marginTop = (childIndex < 1) ? 0 : (int) UIUtils.convertDipToPixels(8.0F);
        ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).topMargin = marginTop;
    }

    private void bindRankingCell(final SoccerRankingCellViewHolder holder, final SoccerRanking ranking) {
        // Highlight is set before binding so the binder can style the row from it.
        holder.isHighlighted = listener.isTeamHighlighted(ranking.getTeam());

        rankingCellBinder.bind(holder, ranking);
        rankingCellBinder.applyColorScheme(holder);
        rankingCellBinder.applyColumnWidths(holder, rankingWidths);

        // A new click listener is attached on each bind, replacing the old one, so a recycled row
        // reports the ranking it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSoccerRankingPressed(ranking);
                }
            }
        });
    }

    /**
     * Both ranking types are children; every other type is handled by the library as a group row.
     */
    @Override
    public boolean isChild(int viewType) {
        return viewType == VIEW_TYPE_RANKING || viewType == VIEW_TYPE_RANKING_HEADER;
    }
}
