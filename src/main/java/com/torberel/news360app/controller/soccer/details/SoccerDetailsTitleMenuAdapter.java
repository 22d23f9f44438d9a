/*
 * Builds a flat list of menu rows from a sport and its leagues: the sport as a header row, then
 * each league row followed by its team rows, in the order the data builder returns the groups.
 * Each row records a view type, which picks its layout and text color. The row whose entity equals
 * the held current entity counts as selected. Title text and clicks go to an optional Listener, so
 * without one titles are null and clicks do nothing. The cell list starts empty, so no rows appear
 * until setEntities runs.
 */
package com.torberel.news360app.controller.soccer.details;

import android.content.Context;
import android.view.View;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.main.MainTitleMenuAdapter;
import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerSport;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.holder.ProfileHolder;

import java.util.ArrayList;
import java.util.List;

public class SoccerDetailsTitleMenuAdapter extends MainTitleMenuAdapter {

    private static final int VIEW_TYPE_SPORT = 0;
    private static final int VIEW_TYPE_LEAGUE = 1;
    private static final int VIEW_TYPE_TEAM = 2;

    /**
     * Entity whose row counts as selected; each cell's entity is compared with it through equals,
     * and clicks on the matching row are ignored.
     */
    private Entity currentEntity;
    private Listener listener;
    /**
     * Flat row list indexed by adapter position; rebuildCells replaces it as a whole, and
     * getItemCount is zero until setEntities fills it.
     */
    private List<CellInfo> cells = new ArrayList<>();

    public SoccerDetailsTitleMenuAdapter(Entity currentEntity, Context context) {
        super(context);
        this.currentEntity = currentEntity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setEntities(SoccerSport sport, List<SoccerLeague> leagues) {
        // Leagues are grouped against the user's profile themes; with no profile an empty theme
        // list is passed.
        List<SoccerDetailsTitleMenuDataBuilder.Group> groups = new SoccerDetailsTitleMenuDataBuilder().build(leagues, getProfileThemes());
        rebuildCells(sport, groups);
        // Full refresh, because the whole cell list has been replaced rather than edited.
        notifyDataSetChanged();
    }

    /**
     * Returns an empty list when getProfile yields null, otherwise the profile's own theme list.
     */
    private List<Theme> getProfileThemes() {
        List<Theme> result = new ArrayList<>();
        Profile profile = getProfile(context);
        if (profile != null) {
            result = profile.getThemes();
        }
        return result;
    }

    private void rebuildCells(SoccerSport sport, List<SoccerDetailsTitleMenuDataBuilder.Group> groups) {
        // Example: a sport with one group (league L, teams A and B) gives rows [sport, L, A, B] at
        // positions 0 to 3, with view types 0, 1, 2, 2.
        cells = new ArrayList<>();
        cells.add(new CellInfo(sport));
        for (SoccerDetailsTitleMenuDataBuilder.Group group : groups) {
            cells.add(new CellInfo(group.league));
            for (SoccerTeam t : group.teams) {
                cells.add(new CellInfo(t));
            }
        }
    }

    public static ProfileHolder getProfileHolder(Context context) {
        return ProfileHolder.getInstance(context);
    }

    public static Profile getProfile(Context context) {
        return getProfileHolder(context).getProfile();
    }

    @Override
    protected String getTitle(int position) {
        CellInfo c = cells.get(position);
        // Title text comes only from the listener, so with none set every row's title is null.
        return listener != null ? listener.getTitle(c.soccerEntity) : null;
    }

    @Override
    public int getTextColor(int position) {
        // Team rows use the settings sub-text color; sport and league rows keep the parent's
        // color.
        return cells.get(position).viewType == VIEW_TYPE_TEAM ? getMainColorScheme().getSettingsSubTextColor() : super.getTextColor(position);
    }

    @Override
    protected boolean isSelected(int position) {
        CellInfo c = cells.get(position);
        return c.soccerEntity.equals(currentEntity);
    }

    @Override
    protected void onItemClick(int position) {
        // Clicking the already-selected row sends nothing, so the listener is only told about a
        // change of entity.
        if (!isSelected(position) && listener != null) {
            CellInfo c = cells.get(position);
            listener.onEntityClicked(c.soccerEntity);
        }
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    @Override
    public int getItemViewType(int position) {
        return cells.get(position).viewType;
    }

    @Override
    protected void onViewHolderCreated(MenuViewHolder holder) {
        super.onViewHolderCreated(holder);
        // Only the header row gets extra setup, and it happens once when the holder is created,
        // not on each bind.
        if (holder.viewType == VIEW_TYPE_SPORT) {
            bindSportCell(holder);
        }
    }

    private void bindSportCell(final MenuViewHolder holder) {
        holder.itemView.findViewById(R.id.title_top_divider).setBackgroundColor(getMainColorScheme().getSoccerRecommendationsDividerColor());
        // The listener is read at click time, so one set after the header was created still
        // receives the cog press.
        holder.itemView.findViewById(R.id.soccer_cog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSettingsPressed();
                }
            }
        });
    }

    @Override
    public int getLayoutRes(int viewType) {
        // An unknown view type falls through the switch and returns 0.
        int res = 0;
        switch (viewType) {
            case VIEW_TYPE_SPORT:
                res = R.layout.main_title_menu_header_item;
                break;
            case VIEW_TYPE_LEAGUE:
                res = R.layout.main_title_menu_item;
                break;
            case VIEW_TYPE_TEAM:
                res = R.layout.main_title_menu_subitem;
                break;
        }
        return res;
    }

    /**
     * Pairs a row's entity with its view type; the constructor overload, chosen by the argument's
     * static type, fixes the type.
     */
    public static class CellInfo {
        public int viewType;
        SoccerEntity soccerEntity;

        CellInfo(SoccerSport soccerEntity) {
            viewType = VIEW_TYPE_SPORT;
            this.soccerEntity = soccerEntity;
        }

        CellInfo(SoccerLeague soccerEntity) {
            viewType = VIEW_TYPE_LEAGUE;
            this.soccerEntity = soccerEntity;
        }

        CellInfo(SoccerTeam soccerEntity) {
            viewType = VIEW_TYPE_TEAM;
            this.soccerEntity = soccerEntity;
        }

    }

    public interface Listener {
        String getTitle(SoccerEntity entity);
        void onEntityClicked(SoccerEntity soccerEntity);
        void onSettingsPressed();
    }

}
