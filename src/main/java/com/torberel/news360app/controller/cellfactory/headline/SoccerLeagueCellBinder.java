/*
 * Fills a league row from a SoccerLeague: the name, the league image through an ImageBinder, and
 * then either a click handler or a visible expand indicator, depending on opensLeague. The
 * ImageBinder's load requests pass through an inner listener to whatever Listener is set when the
 * load is requested. Row presses reach the same Listener. applyColorScheme colours the row apart
 * from bind. setExpanded only rotates the indicator of a row bound as expandable.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.torberel.news360app.controller.cellfactory.modern.SoccerLeagueCellViewHolder;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.loader.ImageBinder;

/**
 * Binds a league into a league row: its image and name. A row that opens the league reports the
 * press to the listener; any other row is an expandable group and shows its expand indicator.
 */
public class SoccerLeagueCellBinder {

    /**
     * One object set with setListener receives both league presses and the image loads it inherits
     * from ImageBinder.Listener.
     */
    public interface Listener extends ImageBinder.Listener {
        void onSoccerLeaguePressed(SoccerLeague league);
    }

    /**
     * Read when a load is requested or a row is clicked, not when the row is bound, so a new
     * listener also serves rows bound earlier.
     */
    private Listener listener;
    private final ImageBinder imageBinder;
    /**
     * When null, each bind falls back to the colour scheme's soccer placeholder.
     */
    private Drawable explicitPlaceholder;

    public SoccerLeagueCellBinder() {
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

    public void setExplicitPlaceholder(Drawable explicitPlaceholder) {
        this.explicitPlaceholder = explicitPlaceholder;
    }

    public void bind(SoccerLeagueCellViewHolder holder, final SoccerLeague league, boolean opensLeague) {
        // A null league gives an empty name here and a null image below.
        holder.name.setText(league != null ? league.getName() : "");

        // Chosen again on each bind, so a placeholder set later applies from the next bind on.
        Drawable placeholder = explicitPlaceholder != null ? explicitPlaceholder : getMainColorScheme(holder.root.getContext()).getSoccerPlaceholderDrawable();
        imageBinder.bind(holder.image, placeholder, league != null ? league.getImage() : null, ImageCommand.ImageSize.SMALL);

        // The layout may have no indicator view, hence the null check here and in setExpanded.
        if (holder.expandImageView != null) {
            holder.expandImageView.setVisibility(opensLeague ? View.GONE : View.VISIBLE);
        }
        // The click reads the listener when the row is pressed; a null listener or a null league
        // makes the press do nothing.
        if (opensLeague) {
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && league != null) {
                        listener.onSoccerLeaguePressed(league);
                    }
                }
            });
        }
    }

    /**
     * The indicator points down when collapsed and up when expanded.
     */
    public void setExpanded(SoccerLeagueCellViewHolder holder, boolean expanded) {
        // bind never touches the rotation, so a reused row keeps its last rotation until this is
        // called.
        if (holder.expandImageView != null) {
            holder.expandImageView.setRotation(expanded ? 180f : 0f);
        }
    }

    /**
     * Reads the scheme on every call, so calling it again after a scheme change recolours the row;
     * only the background and name colour are set.
     */
    public void applyColorScheme(SoccerLeagueCellViewHolder holder) {
        MainColorScheme colorScheme = getMainColorScheme(holder.root.getContext());

        holder.root.setBackgroundColor(colorScheme.getSoccerLeagueCellBackground());
        holder.name.setTextColor(colorScheme.getSoccerLeagueCellTitleColor());
    }

    /**
     * Looks the scheme up through ColorSchemeManager each time instead of keeping it.
     */
    private MainColorScheme getMainColorScheme(Context context) {
        return ColorSchemeManager.getInstance(context).getApplicationColorScheme().getMainColorScheme();
    }
}
