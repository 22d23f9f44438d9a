/*
 * Fills squad rows with text and colours. bind sets the content of a header or player row, and
 * applyColorScheme paints it with the app's current main colour scheme. The two are independent,
 * so a caller can recolour a bound row without binding it again.
 */
package com.torberel.news360app.controller.soccer.details.squad;

import android.content.Context;

import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.entity.soccer.SoccerPlayer;

/**
 * Binds the squad list: a header row per position with a "#" over the numbers column, then a row
 * per player with name and shirt number (empty when the server gives none).
 */
public class SoccerSquadCellBinder {

    public void bind(SoccerSquadHeaderCellViewHolder holder, String position) {
        holder.position.setText(position);
        holder.number.setText("#");
    }

    public void bind(SoccerSquadPlayerCellViewHolder holder, SoccerPlayer player) {
        holder.name.setText(player.getName());
        // Numbers of zero or below show blank rather than as "0"; a player numbered 9 shows "9",
        // one with 0 shows nothing.
        holder.number.setText(player.getNumber() > 0 ? String.valueOf(player.getNumber()) : "");
    }

    public void applyColorScheme(SoccerSquadHeaderCellViewHolder holder) {
        MainColorScheme colorScheme = getMainColorScheme(holder.itemView.getContext());
        // Header rows take the league-cell colours, which sets them apart from the player rows
        // below that use the plain soccer-cell colours.
        holder.itemView.setBackgroundColor(colorScheme.getSoccerLeagueCellBackground());
        holder.position.setTextColor(colorScheme.getSoccerLeagueCellTitleColor());
        holder.number.setTextColor(colorScheme.getSoccerLeagueCellTitleColor());
    }

    public void applyColorScheme(SoccerSquadPlayerCellViewHolder holder) {
        MainColorScheme colorScheme = getMainColorScheme(holder.itemView.getContext());
        holder.itemView.setBackgroundColor(colorScheme.getSoccerCellBackground());
        holder.name.setTextColor(colorScheme.getSoccerCellTitleColor());
        holder.number.setTextColor(colorScheme.getSoccerCellSubtitleColor());
    }

    private MainColorScheme getMainColorScheme(Context context) {
        return ColorSchemeManager.getInstance(context).getApplicationColorScheme().getMainColorScheme();
    }
}
