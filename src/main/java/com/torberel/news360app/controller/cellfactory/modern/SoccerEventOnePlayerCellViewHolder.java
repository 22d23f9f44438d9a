/*
 * Match event row with one player label on each side. It extends the base row by binding those two
 * labels in bindViews, giving them the default Italic typeface and sizing them from the shared
 * player dimension. Each override calls super first so the time, images and container are handled
 * as in the base class.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.settings.FontsManager;

public class SoccerEventOnePlayerCellViewHolder extends SoccerEventCellViewHolder {

    /**
     * No initializers here, because bindViews assigns these during the superclass constructor.
     */
    public TextView leftPlayer;
    public TextView rightPlayer;

    public SoccerEventOnePlayerCellViewHolder(View view) {
        super(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        leftPlayer = (TextView)view.findViewById(R.id.left_player);
        rightPlayer = (TextView)view.findViewById(R.id.right_player);
    }

    @Override
    protected void updateTypeFace() {
        super.updateTypeFace();

        FontsManager manager = FontsManager.getInstance(root.getContext());
        Typeface typeface = manager.getDefaultTypeface(FontsManager.FontStyle.Italic);

        leftPlayer.setTypeface(typeface);
        rightPlayer.setTypeface(typeface);
    }

    @Override
    protected void updateFontSize() {
        super.updateFontSize();

        updatePlayerFontSize(leftPlayer);
        updatePlayerFontSize(rightPlayer);
    }

    /**
     * The size comes from the shared player dimension in whole pixels and is applied as px.
     */
    private void updatePlayerFontSize(TextView player) {
        float textSize = getResources().getDimensionPixelSize(R.dimen.ap_soccer_match_event_player);
        player.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

}
