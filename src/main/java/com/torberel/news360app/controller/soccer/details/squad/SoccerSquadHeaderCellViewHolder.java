/*
 * Holds the two text views of a squad header row, found by id once when the holder is built. It
 * sets both to the FontsManager default typeface right away, so the font stays fixed for each
 * holder. The adapter's binder then receives the holder with the group position and the color
 * scheme on every bind.
 */
package com.torberel.news360app.controller.soccer.details.squad;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.settings.FontsManager;

public class SoccerSquadHeaderCellViewHolder extends RecyclerView.ViewHolder {

    public TextView position;
    public TextView number;

    public SoccerSquadHeaderCellViewHolder(View v) {
        super(v);

        position = (TextView) v.findViewById(R.id.position);
        number = (TextView) v.findViewById(R.id.number);

        updateTypeface(v);
    }

    protected void updateTypeface(View cellView) {
        FontsManager fontsManager = FontsManager.getInstance(cellView.getContext());
        Typeface defaultTypeface = fontsManager.getDefaultTypeface();

        position.setTypeface(defaultTypeface);
        number.setTypeface(defaultTypeface);
    }

}
