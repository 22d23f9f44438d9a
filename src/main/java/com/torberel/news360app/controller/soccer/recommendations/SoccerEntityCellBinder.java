/*
 * Fills one soccer entity row (title, subtitle, image and subscribe icon) from a team or a league,
 * and wires the row's click. bindSoccerCell picks the team or league path by runtime type to set
 * the text and image. It then applies colours from the application colour scheme, sets the
 * subscribe icon and its selected state from the listener, and installs a click handler that
 * reports the entity and refreshes that state. The delete-icon, team-subtitle and league-subtitle
 * settings are read on every bind, so changes only show on rows bound afterwards. Image requests
 * go through an ImageBinder that forwards them to whichever listener is current.
 */
package com.torberel.news360app.controller.soccer.recommendations;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.loader.ImageBinder;

public class SoccerEntityCellBinder {

    /**
     * Host callbacks for a row. Extending ImageBinder.Listener makes the same host supply image
     * loading as well.
     */
    public interface Listener extends ImageBinder.Listener {
        void onEntityClick(SoccerEntity entity);
        boolean isEntitySubscribed(SoccerEntity entity);
    }

    /**
     * May be null. Every use is guarded, so without a listener rows still get text and colours,
     * but no image request is forwarded, the subscribe state is not updated and clicks do nothing.
     */
    private Listener listener;

    private ImageBinder imageBinder;

    /**
     * When true, the subscribe slot shows a remove drawable instead of the subscribe selector.
     */
    private boolean showDeleteButton;
    /**
     * Defaults to true, so team rows show their league's name unless this is switched off.
     */
    private boolean showTeamSubtitles = true;
    /**
     * Null hides the subtitle on league rows; otherwise every league row shows this same text.
     */
    private String leagueSubtitle;


    public SoccerEntityCellBinder() {
        // The wrapper reads the listener field at call time, so setListener may be called after
        // construction or replaced later, and later image requests go to the new listener.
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

    public void setShowDeleteButton(boolean showDeleteButton) {
        this.showDeleteButton = showDeleteButton;
    }

    public void setShowTeamSubtitles(boolean showTeamSubtitles) {
        this.showTeamSubtitles = showTeamSubtitles;
    }

    public void setLeagueSubtitle(String leagueSubtitle) {
        this.leagueSubtitle = leagueSubtitle;
    }

    public void bindSoccerCell(SoccerEntityCellHolder holder, final SoccerEntity entity) {
        // An entity that is neither a team nor a league skips both branches. Its title, subtitle
        // and image then keep whatever the holder showed for its previous entity, while colours,
        // selection and the click handler are still refreshed.
        if (entity instanceof SoccerTeam) {
            bindTeam(holder, (SoccerTeam) entity);
        } else if (entity instanceof SoccerLeague) {
            bindLeague(holder, (SoccerLeague) entity);
        }

        // Colours, selection and actions are reapplied on each bind because a RecyclerView holder
        // is reused for different entities.
        updateColors(holder);
        updateSelection(holder, entity);
        bindActions(holder, entity);
    }

    private void bindTeam(SoccerEntityCellHolder holder, SoccerTeam team) {
        holder.title.setText(team.getName());

        SoccerLeague league = team.getLeague();

        // The subtitle appears only when the team has a league and subtitles are enabled.
        // Otherwise it is GONE, so it takes no space.
        if (league != null && showTeamSubtitles) {
            holder.subtitle.setText(league.getName());
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }

        bindImage(holder, team.getImage());
    }

    private void bindLeague(SoccerEntityCellHolder holder, SoccerLeague league) {
        holder.title.setText(league.getName());

        if (leagueSubtitle == null) {
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.subtitle.setText(leagueSubtitle);
            holder.subtitle.setVisibility(View.VISIBLE);
        }

        bindImage(holder, league.getImage());
    }

    private void bindImage(SoccerEntityCellHolder holder, Image image) {
        // The placeholder comes from the current colour scheme, so it follows the scheme active at
        // bind time.
        Drawable placeHolder = getMainColorScheme(holder.image.getContext()).getSoccerPlaceholderDrawable();

        imageBinder.bind(
                holder.image,
                placeHolder,
                image,
                ImageCommand.ImageSize.SMALL
        );
    }

    /**
     * Public so colours can be refreshed without rebinding text and image.
     */
    public void updateColors(SoccerEntityCellHolder holder) {
        MainColorScheme colorScheme = getMainColorScheme(holder.itemView.getContext());

        holder.itemView.setBackgroundColor(colorScheme.getSoccerCellBackground());
        holder.title.setTextColor(colorScheme.getSoccerCellTitleColor());
        holder.subtitle.setTextColor(colorScheme.getSoccerCellSubtitleColor());
    }

    private void updateSelection(SoccerEntityCellHolder holder, SoccerEntity entity) {
        // The drawable is set before the selected flag. With a selector drawable, the selected
        // flag picks the subscribed or unsubscribed look. With no listener, the flag keeps the
        // value from the holder's previous bind.
        updateSubscribeDrawable(holder);

        if (listener != null) {
            holder.subscribe.setSelected(listener.isEntitySubscribed(entity));
        }
    }

    private void updateSubscribeDrawable(SoccerEntityCellHolder holder) {
        Drawable drawable = ContextCompat.getDrawable(holder.itemView.getContext(), showDeleteButton ? R.drawable.theme_cell_remove : R.drawable.soccer_cell_subscribe_selector);
        holder.subscribe.setImageDrawable(drawable);
    }

    private void bindActions(final SoccerEntityCellHolder holder, final SoccerEntity entity) {
        // The whole row is clickable, not only the subscribe icon. After onEntityClick, the
        // subscription is queried again so the icon reflects whatever the listener changed. A new
        // handler is set on each bind, so a reused holder reports its current entity.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onEntityClick(entity);
                    updateSelection(holder, entity);
                }
            }

        });
    }


    private ColorSchemeManager getColorSchemeManager(Context context) {
        return ColorSchemeManager.getInstance(context);
    }

    private MainColorScheme getMainColorScheme(Context context) {
        // Resolved on each call, not cached, so a changed application scheme applies on the next
        // bind.
        return getColorSchemeManager(context).getApplicationColorScheme().getMainColorScheme();
    }

}
