/*
 * Turns a list of soccer players into a flat list of RecyclerView cells with two view types: a
 * position header and a player row. setPlayers hands the players to SoccerSquadDataBuilder, which
 * returns groups. buildCells writes each group as one header cell followed by its players' cells,
 * and then the whole list is redrawn. onCreateViewHolder and onBindViewHolder pick the holder
 * class from the cell's view type, and one shared SoccerSquadCellBinder fills and colors both
 * kinds.
 */
package com.torberel.news360app.controller.soccer.details.squad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.model.entity.soccer.SoccerPlayer;

import java.util.ArrayList;
import java.util.List;

public class SoccerSquadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_PLAYER_HEADER = 3;
    private static final int VIEW_TYPE_PLAYER = 4;

    /**
     * Flat, ordered cell list whose index is the adapter position used by getItemViewType and both
     * bind methods.
     */
    private List<CellInfo> cells;
    private SoccerSquadCellBinder binder;

    public SoccerSquadAdapter() {
        binder = new SoccerSquadCellBinder();
        cells = new ArrayList<>();
    }

    public void setPlayers(List<SoccerPlayer> players) {
        buildCells(players);
        // Needed because buildCells swaps the whole list, so RecyclerView must reload the count,
        // the types and the contents.
        notifyDataSetChanged();
    }

    private void buildCells(List<SoccerPlayer> players) {
        // A new list replaces the old one instead of being cleared. For group A with two players
        // and group B with one, the result is header A, player, player, header B, player.
        cells = new ArrayList<>();

        List<SoccerSquadDataBuilder.Group> groups = new SoccerSquadDataBuilder().build(players);
        for (SoccerSquadDataBuilder.Group group : groups) {
            cells.add(new CellInfo(group.position));

            for (SoccerPlayer player : group.players) {
                cells.add(new CellInfo(player));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return cells.get(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case VIEW_TYPE_PLAYER_HEADER:
                viewHolder = createSoccerSquadHeaderViewHolder(parent);
                break;
            case VIEW_TYPE_PLAYER:
                viewHolder = createSoccerSquadPlayerViewHolder(parent);
                break;
        }

        return viewHolder;
    }

    private SoccerSquadHeaderCellViewHolder createSoccerSquadHeaderViewHolder(ViewGroup parent) {
        View view = inflateCell(R.layout.soccer_squad_header_cell, parent);
        return new SoccerSquadHeaderCellViewHolder(view);
    }

    private SoccerSquadPlayerCellViewHolder createSoccerSquadPlayerViewHolder(ViewGroup parent) {
        View view = inflateCell(R.layout.soccer_squad_player_cell, parent);
        return new SoccerSquadPlayerCellViewHolder(view);
    }

    private View inflateCell(int layoutId, ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so that the layout's params are resolved against it.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's own type matches the type it was created for in onCreateViewHolder, so each
        // cast below fits the holder class.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_PLAYER_HEADER:
                bindSoccerSquadHeaderViewHolder((SoccerSquadHeaderCellViewHolder) holder, position);
                break;
            case VIEW_TYPE_PLAYER:
                bindSoccerSquadPlayerViewHolder((SoccerSquadPlayerCellViewHolder) holder, position);
                break;
        }
    }

    private void bindSoccerSquadHeaderViewHolder(SoccerSquadHeaderCellViewHolder holder, int position) {
        CellInfo info = cells.get(position);

        binder.bind(holder, info.playerPosition);
        // Colors are applied on every bind, so a recycled holder picks up the current scheme.
        binder.applyColorScheme(holder);
    }

    private void bindSoccerSquadPlayerViewHolder(SoccerSquadPlayerCellViewHolder holder, int position) {
        CellInfo info = cells.get(position);

        binder.bind(holder, info.player);
        binder.applyColorScheme(holder);
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    /**
     * One row of the list: a header cell carries only playerPosition and a player cell only
     * player, and the other field stays null.
     */
    class CellInfo {

        int viewType;
        String playerPosition;
        SoccerPlayer player;

        CellInfo(String position) {
            viewType = VIEW_TYPE_PLAYER_HEADER;
            playerPosition = position;
        }

        CellInfo(SoccerPlayer player) {
            viewType = VIEW_TYPE_PLAYER;
            this.player = player;
        }


    }

}
