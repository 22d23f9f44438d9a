/*
 * Sets the text, team image and colours of standings rows and keeps the numeric columns aligned.
 * The expected order is: prepareForColumnMeasure to take a row's paint, then updateColumnWidths
 * for each ranking on one shared array from getEmptyColumnWidths, then applyColumnWidths on every
 * row that is bound. Column titles, values and text views are kept in parallel arrays of eight, so
 * index i means the same column in all three. Team images go through an ImageBinder whose loads
 * are forwarded to the listener.
 */
package com.torberel.news360app.controller.soccer.details.standings;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.soccer.SoccerDivision;
import com.torberel.news360app.model.entity.soccer.SoccerRanking;
import com.torberel.news360app.model.loader.ImageBinder;
import com.torberel.news360app.tools.UIUtils;

/**
 * Binds the standings table: division header rows and team ranking rows. The number columns
 * (played, won, drawn, lost, goals for, goals against, goal difference, points) share widths
 * measured over every ranking and the column titles, so they line up across all rows.
 */
public class SoccerRankingCellBinder {

    /**
     * Adds nothing to ImageBinder.Listener; it names the callback the caller supplies for loading
     * team images.
     */
    public interface Listener extends ImageBinder.Listener {
    }

    /**
     * The order here must match getColumns and getColumnValues, because all three are read by the
     * same index.
     */
    private static final String[] COLUMN_TITLES = { "P", "W", "D", "L", "GF", "GA", "GD", "Pts" };

    private Listener listener;
    private ImageBinder imageBinder;
    /**
     * Copy of a row's paint, set by prepareForColumnMeasure; while it is null, measure returns 0
     * and applyColumnWidths leaves rows untouched.
     */
    private Paint measurePaint;

    public SoccerRankingCellBinder() {
        // Image loads requested while no listener is set are dropped.
        imageBinder = new ImageBinder(new ImageBinder.Listener() {
            @Override
            public void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion) {
                if (listener != null) {
                    listener.loadImage(image, size, completion);
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int[] getEmptyColumnWidths() {
        // All zeros, one slot per column, because updateColumnWidths only ever widens a slot.
        return new int[COLUMN_TITLES.length];
    }

    /**
     * Measures with the paint of the given row, so widths match the font the rows draw with.
     */
    public void prepareForColumnMeasure(BaseSoccerRankingCellViewHolder holder) {
        // The paint is copied rather than kept, so later changes to the row's own paint do not
        // alter measurements.
        measurePaint = new Paint(holder.played.getPaint());
    }

    public void updateColumnWidths(SoccerRanking ranking, int[] widths) {
        String[] values = getColumnValues(ranking);
        for (int i = 0; i < widths.length; i++) {
            // Each slot keeps the largest of its current width, this ranking's text and the column
            // title. For example, a points column with values 9 and 45 ends as wide as the wider
            // of "45" and "Pts".
            widths[i] = Math.max(widths[i], Math.max(measure(values[i]), measure(COLUMN_TITLES[i])));
        }
    }

    private int measure(String text) {
        // Rounded up, so a text width of 14.2px becomes 15 and the text is not clipped.
        return measurePaint != null ? (int)Math.ceil(measurePaint.measureText(text)) : 0;
    }

    /**
     * Each column gets its measured width plus 8dp of room; before any measure, the layout's own
     * widths stay.
     */
    public void applyColumnWidths(BaseSoccerRankingCellViewHolder holder, int[] widths) {
        if (widths == null || measurePaint == null) {
            return;
        }
        TextView[] columns = getColumns(holder);
        int space = (int)UIUtils.convertDipToPixels(8);
        for (int i = 0; i < columns.length; i++) {
            // The width is written straight into the existing layout params, and requestLayout is
            // needed for it to take effect.
            columns[i].getLayoutParams().width = widths[i] + space;
            columns[i].requestLayout();
        }
    }

    public void bind(SoccerRankingHeaderCellViewHolder holder, SoccerDivision division) {
        holder.name.setText(division.getName());
        TextView[] columns = getColumns(holder);
        for (int i = 0; i < columns.length; i++) {
            columns[i].setText(COLUMN_TITLES[i]);
        }
    }

    public void bind(SoccerRankingCellViewHolder holder, SoccerRanking ranking) {
        holder.position.setText(String.valueOf(ranking.getPosition()));
        holder.name.setText(ranking.getTeam().getName());
        String[] values = getColumnValues(ranking);
        TextView[] columns = getColumns(holder);
        for (int i = 0; i < columns.length; i++) {
            columns[i].setText(values[i]);
        }

        Drawable placeholder = getMainColorScheme(holder.itemView.getContext()).getSoccerPlaceholderDrawable();
        // The placeholder comes from the current colour scheme and shows until the small team
        // image has loaded.
        imageBinder.bind(holder.image, placeholder, ranking.getTeam().getImage(), ImageCommand.ImageSize.SMALL);
    }

    /**
     * Ranking rows of the user's teams are highlighted; header rows use the subtitle colour.
     */
    public void applyColorScheme(BaseSoccerRankingCellViewHolder holder) {
        MainColorScheme colorScheme = getMainColorScheme(holder.itemView.getContext());
        boolean isHeader = holder instanceof SoccerRankingHeaderCellViewHolder;
        // Only ranking rows can be highlighted, and the flag is read from the holder, so it must
        // be set before this call.
        boolean isHighlighted = holder instanceof SoccerRankingCellViewHolder && ((SoccerRankingCellViewHolder)holder).isHighlighted;

        holder.itemView.setBackgroundColor(isHighlighted ? colorScheme.getSoccerRankingCellHighlightBackground() : colorScheme.getSoccerCellBackground());
        if (holder.divider != null) {
            holder.divider.setBackgroundColor(colorScheme.getSoccerRankingCellDividerColor());
        }

        int textColor = isHeader ? colorScheme.getSoccerCellSubtitleColor() : colorScheme.getSoccerCellTitleColor();
        holder.name.setTextColor(textColor);
        for (TextView column : getColumns(holder)) {
            column.setTextColor(textColor);
        }
        // Only ranking rows have a position text, so header rows skip this step.
        if (holder instanceof SoccerRankingCellViewHolder) {
            ((SoccerRankingCellViewHolder)holder).position.setTextColor(colorScheme.getSoccerCellSubtitleColor());
        }
    }

    private TextView[] getColumns(BaseSoccerRankingCellViewHolder holder) {
        return new TextView[] { holder.played, holder.won, holder.drawn, holder.lost,
                holder.goalFor, holder.goalAgainst, holder.goalDifference, holder.points };
    }

    private String[] getColumnValues(SoccerRanking ranking) {
        return new String[] { String.valueOf(ranking.getPlayed()), String.valueOf(ranking.getWon()),
                String.valueOf(ranking.getDrawn()), String.valueOf(ranking.getLost()),
                String.valueOf(ranking.getGoalsFor()), String.valueOf(ranking.getGoalsAgainst()),
                String.valueOf(ranking.getGoalDifference()), String.valueOf(ranking.getPoints()) };
    }

    private MainColorScheme getMainColorScheme(Context context) {
        return ColorSchemeManager.getInstance(context).getApplicationColorScheme().getMainColorScheme();
    }
}
