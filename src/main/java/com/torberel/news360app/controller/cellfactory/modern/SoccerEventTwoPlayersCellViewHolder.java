/*
 * Match event row with two player labels on each side. It binds the top and bottom labels for both
 * sides, gives all four the default Italic typeface and sizes them from the shared player
 * dimension. The base class calls these overrides from its constructor, and each one calls super
 * first to keep the time, image and container handling.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.settings.FontsManager;

public class SoccerEventTwoPlayersCellViewHolder extends SoccerEventCellViewHolder {

    /**
     * These fields must stay without initializers, since the superclass constructor assigns them
     * through bindViews before this class's initializers would run.
     */
    public TextView leftTopPlayer;
    public TextView leftBottomPlayer;
    public TextView rightTopPlayer;
    public TextView rightBottomPlayer;

    public SoccerEventTwoPlayersCellViewHolder(View view) {
        super(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        leftTopPlayer = (TextView)view.findViewById(R.id.left_top_player);
        leftBottomPlayer = (TextView)view.findViewById(R.id.left_bottom_player);
        rightTopPlayer = (TextView)view.findViewById(R.id.right_top_player);
        rightBottomPlayer = (TextView)view.findViewById(R.id.right_bottom_player);
    }

    @Override
    protected void updateTypeFace() {
        super.updateTypeFace();

        // A single Italic typeface instance is shared by all four labels.
        FontsManager manager = FontsManager.getInstance(root.getContext());
        Typeface typeface = manager.getDefaultTypeface(FontsManager.FontStyle.Italic);

        leftTopPlayer.setTypeface(typeface);
        leftBottomPlayer.setTypeface(typeface);
        rightTopPlayer.setTypeface(typeface);
        rightBottomPlayer.setTypeface(typeface);
    }

    @Override
    protected void updateFontSize() {
        super.updateFontSize();

        updatePlayerFontSize(leftTopPlayer);
        updatePlayerFontSize(leftBottomPlayer);
        updatePlayerFontSize(rightTopPlayer);
        updatePlayerFontSize(rightBottomPlayer);
    }

    /**
     * Same pixel size for every label, taken from the shared player dimension.
     */
    private void updatePlayerFontSize(TextView player) {
        float textSize = getResources().getDimensionPixelSize(R.dimen.ap_soccer_match_event_player);
        player.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

}
