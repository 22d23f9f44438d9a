/*
 * Holds the text views for one row of a soccer ranking table. The table's header rows and team
 * rows share this base class, and it can apply the app's default typeface to them. The constructor
 * finds every column view and the divider in the inflated row. The typeface is applied only when a
 * subclass calls updateTypeface, as SoccerRankingCellViewHolder does once its own views are found.
 */
package com.torberel.news360app.controller.soccer.details.standings;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.settings.FontsManager;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class BaseSoccerRankingCellViewHolder extends ChildViewHolder {

    public TextView name;
    public TextView played;
    public TextView won;
    public TextView drawn;
    public TextView lost;
    public TextView goalFor;
    public TextView goalAgainst;
    public TextView goalDifference;
    public TextView points;

    public View divider;

    /**
     * Each field gets whatever the inflated layout holds under that id, so any layout used with
     * this holder has to contain all of these ids.
     */
    public BaseSoccerRankingCellViewHolder(View view) {
        super(view);
        name = view.findViewById(R.id.name);
        played = view.findViewById(R.id.played);
        won = view.findViewById(R.id.won);
        drawn = view.findViewById(R.id.drawn);
        lost = view.findViewById(R.id.lost);
        goalFor = view.findViewById(R.id.goal_for);
        goalAgainst = view.findViewById(R.id.goal_againts);
        goalDifference = view.findViewById(R.id.goal_difference);
        points = view.findViewById(R.id.points);
        divider = view.findViewById(R.id.divider);
    }

    /**
     * Gets the typeface from the FontsManager instance for the view's context on every call. Only
     * the nine text columns get it; the divider is a plain View and is left alone.
     */
    protected void updateTypeface(View view) {
        Typeface typeface = FontsManager.getInstance(view.getContext()).getDefaultTypeface();

        name.setTypeface(typeface);
        played.setTypeface(typeface);
        won.setTypeface(typeface);
        drawn.setTypeface(typeface);
        lost.setTypeface(typeface);
        goalFor.setTypeface(typeface);
        goalAgainst.setTypeface(typeface);
        goalDifference.setTypeface(typeface);
        points.setTypeface(typeface);
    }
}
