/*
 * Fills a match row from a SoccerMatch: team names, team images when the holder shows them, a
 * score once the start time has passed or the kick-off time before, and a top text with the minute
 * in play or the match date. Team images load through an ImageBinder, whose requests go to the
 * listener set at load time. The placeholder and the top-info flag are read on each bind, so they
 * affect only rows bound after they are set. applyColorScheme colours a row separately.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.modern.SoccerMatchCellViewHolder;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.loader.ImageBinder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Binds a match into a match row: team names and images, the score once the match has started
 * (or its kick-off time before), and above it the minute of a match in play or the match date.
 */
public class SoccerMatchCellBinder {

    /**
     * Regular playing time; past it the minute text switches to the added-time template.
     */
    private static final int REGULAR_MINUTES = 90;

    private ImageBinder.Listener listener;
    private final ImageBinder imageBinder;
    private Drawable explicitPlaceholder;
    /**
     * When true, a match that is not active gets no top text and its label is hidden, instead of
     * showing the date.
     */
    private boolean topInfoOnlyForCurrentMatches;

    public SoccerMatchCellBinder() {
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

    public void setListener(ImageBinder.Listener listener) {
        this.listener = listener;
    }

    /**
     * Used instead of the colour scheme's soccer placeholder.
     */
    public void setExplicitPlaceholder(Drawable explicitPlaceholder) {
        this.explicitPlaceholder = explicitPlaceholder;
    }

    public void setTopInfoOnlyForCurrentMatches(boolean topInfoOnlyForCurrentMatches) {
        this.topInfoOnlyForCurrentMatches = topInfoOnlyForCurrentMatches;
    }

    /**
     * match must not be null; its teams may be, which gives empty names and null images.
     */
    public void bindSoccerCell(SoccerMatchCellViewHolder holder, SoccerMatch match) {
        Context context = holder.root.getContext();
        SoccerTeam home = match.getHomeTeam();
        SoccerTeam away = match.getAwayTeam();

        holder.leftTeam.setText(home != null ? home.getName() : "");
        holder.rightTeam.setText(away != null ? away.getName() : "");

        // Image views are bound only when the holder reports them visible, so hidden image views
        // are left as they were.
        if (holder.areImagesVisible()) {
            Drawable placeholder = getPlaceholder(context);
            imageBinder.bind(holder.leftImage, placeholder, home != null ? home.getImage() : null, ImageCommand.ImageSize.SMALL);
            imageBinder.bind(holder.rightImage, placeholder, away != null ? away.getImage() : null, ImageCommand.ImageSize.SMALL);
        }

        Date startDate = match.getStartDate();
        // A match counts as started when its start time is now or earlier; a null start date
        // counts as not started and gives an empty time text.
        boolean started = startDate != null && !startDate.after(new Date());
        if (started) {
            // Locale.US keeps the digits ASCII: home 2 and away 1 give "2 : 1".
            holder.setGoalInfo(String.format(Locale.US, "%d : %d", match.getHomeScore(), match.getAwayScore()));
        } else {
            // getTimeFormat follows the device's 12- or 24-hour setting.
            holder.setTimeInfo(startDate != null ? android.text.format.DateFormat.getTimeFormat(context).format(startDate) : "");
        }

        String topInfo = null;
        // For an active match the minute is worked out from the start date and the clock, and it
        // takes precedence over the date text.
        if (match.isActive()) {
            topInfo = getMinuteText(context, startDate);
        } else if (!topInfoOnlyForCurrentMatches && startDate != null) {
            // Day then month, two digits each, separated by a dot.
            topInfo = new SimpleDateFormat("dd.MM", Locale.US).format(startDate);
        }
        // A null text together with GONE removes the label, so the row keeps no space for it.
        holder.topInfo.setText(topInfo);
        holder.topInfo.setVisibility(topInfo != null ? View.VISIBLE : View.GONE);
    }

    /**
     * The minute in play, as 37' or, past the regular 90, as 90'+3'.
     */
    private String getMinuteText(Context context, Date startDate) {
        // Counts minutes from kick-off starting at 1. So 0 to 59 seconds elapsed gives 1, and 36
        // minutes 20 seconds gives 37. The floor of 1 covers a start time later than now.
        long minute = Math.max(1, (System.currentTimeMillis() - startDate.getTime()) / 60000L + 1);
        // For example, 92 minutes elapsed gives minute 93, which is over 90, so the template gets
        // 90 and 3.
        if (minute > REGULAR_MINUTES) {
            return context.getString(R.string.ap_soccer_match_cell_in_progress_with_overtime_template, REGULAR_MINUTES, (int) (minute - REGULAR_MINUTES));
        }
        return context.getString(R.string.ap_soccer_match_cell_in_progress_template, (int) minute);
    }

    private Drawable getPlaceholder(Context context) {
        return explicitPlaceholder != null ? explicitPlaceholder : getMainColorScheme(context).getSoccerPlaceholderDrawable();
    }

    /**
     * Team names and the bottom info share the title colour; the top info uses the subtitle
     * colour.
     */
    public void applyColorScheme(SoccerMatchCellViewHolder holder) {
        MainColorScheme colorScheme = getMainColorScheme(holder.root.getContext());

        holder.root.setBackgroundColor(colorScheme.getSoccerCellBackground());
        holder.leftTeam.setTextColor(colorScheme.getSoccerCellTitleColor());
        holder.rightTeam.setTextColor(colorScheme.getSoccerCellTitleColor());
        holder.bottomInfo.setTextColor(colorScheme.getSoccerCellTitleColor());
        holder.topInfo.setTextColor(colorScheme.getSoccerCellSubtitleColor());
    }

    private MainColorScheme getMainColorScheme(Context context) {
        return ColorSchemeManager.getInstance(context).getApplicationColorScheme().getMainColorScheme();
    }
}
