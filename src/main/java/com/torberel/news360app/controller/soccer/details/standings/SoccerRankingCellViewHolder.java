/*
 * A team row in the ranking table. It adds a position label and an image to the shared columns,
 * and sets the default typeface after all its views are found.
 */
package com.torberel.news360app.controller.soccer.details.standings;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.settings.FontsManager;

public class SoccerRankingCellViewHolder extends BaseSoccerRankingCellViewHolder {

    public ImageView image;
    public TextView position;

    /**
     * Set by the adapter from its listener just before each bind, so a recycled row never keeps
     * the previous team's value.
     */
    public boolean isHighlighted;

    public SoccerRankingCellViewHolder(View view) {
        super(view);
        position = view.findViewById(R.id.position);
        image = view.findViewById(R.id.image);

        updateTypeface(view);
    }

    /**
     * Extends the base font setup to cover position. It is called from this constructor and not
     * from the base one, because during the base constructor position would still be null.
     */
    @Override
    protected void updateTypeface(View view) {
        super.updateTypeface(view);

        Typeface typeface = FontsManager.getInstance(view.getContext()).getDefaultTypeface();
        position.setTypeface(typeface);
    }
}
