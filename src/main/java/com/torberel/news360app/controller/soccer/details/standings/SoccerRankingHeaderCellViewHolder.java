package com.torberel.news360app.controller.soccer.details.standings;

import android.view.View;

/**
 * The header row of a division: its name over the column titles.
 */
public class SoccerRankingHeaderCellViewHolder extends BaseSoccerRankingCellViewHolder {

    public SoccerRankingHeaderCellViewHolder(View view) {
        super(view);

        updateTypeface(view);
    }
}
