/*
 * Fills a related-interest row for one theme and routes its clicks out through an optional
 * Listener. The same Listener also reports whether a theme is subscribed and loads remote images.
 * bind sets the row click, then the texts, the subscribe button, the image and the text colours.
 * Colours are read from the application colour scheme at bind time. With no listener set, clicks
 * do nothing, no remote image is requested and every theme is drawn as unsubscribed.
 */
package com.torberel.news360app.controller.article.relatedinterests;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.controller.colorscheme.theme.ThemeColorScheme;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.profile.theme.Theme;

/**
 * Related interest view binder
 */

public class RelatedInterestBinder {

    /**
     * Callbacks supplied by the host. The binder keeps no subscription state of its own and asks
     * isThemeSubscribed each time it draws the button.
     */
    public interface Listener {

        void onThemeClick(Theme theme);

        void onThemeSubscribeClick(Theme theme);

        boolean isThemeSubscribed(Theme theme);

        /**
         * Receives the round background drawable from the theme colour scheme along with the image
         * to show.
         */
        void loadImage(ImageView imageView, Image image, Drawable background);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Cache of oval drawables keyed by a theme's default colour, so themes of the same colour
     * share one drawable instance.
     */
    private SparseArray<Drawable> bgShapes = new SparseArray<>();

    public void bind(final RelatedInterestViewHolder holder, final Theme theme) {

        // The theme is captured in the click handler. Rebinding a recycled holder replaces the
        // handler, so a click reports the theme bound last.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onThemeClicked(theme);
            }
        });

        bindTexts(holder, theme);
        bindSubscribeButton(holder, theme);
        bindImage(holder, theme);
        updateColors(holder);
    }

    private void bindTexts(RelatedInterestViewHolder holder, Theme theme) {
        holder.name.setText(theme.getName());

        String caption = theme.getCaption();
        // Only a null caption hides the description. An empty string still counts as present and
        // is shown as empty text.
        boolean descriptionVisible = caption != null;

        // GONE rather than INVISIBLE, so a row without a caption takes no space for it.
        holder.description.setVisibility(descriptionVisible ? View.VISIBLE : View.GONE);
        if (descriptionVisible) {
            holder.description.setText(caption);
        }
    }

    private void bindImage(RelatedInterestViewHolder holder, Theme theme) {
        Image image = theme.getImage();
        boolean hasImage = image != null;

        // Cleared first so that a recycled row which showed a coloured oval does not keep it
        // behind a loaded image.
        holder.image.setBackground(null);

        if (hasImage) {
            Drawable bg = getThemeColorScheme(holder.root.getContext()).getBackgroundRoundDrawable();
            if (listener != null) {
                listener.loadImage(holder.image, image, bg);
            }
        } else {
            // A theme with no image gets a solid oval in its default colour as the image
            // background.
            Drawable bgShape = getBgShape(theme);

            holder.image.setBackground(bgShape);
        }

    }

    private Drawable getBgShape(Theme theme) {
        int color = theme.getDefaultColor();

        // Looked up by the int colour. For example, the first theme with a given colour creates
        // and stores the oval, and every later theme with that colour gets the same object back.
        Drawable drawable = bgShapes.get(color);
        if (drawable == null) {
            ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
            drawable = shapeDrawable;
            shapeDrawable.getPaint().setColor(color);
            bgShapes.put(color, drawable);
        }

        return drawable;
    }

    private void bindSubscribeButton(final RelatedInterestViewHolder holder, final Theme theme) {
        // The whole subscribe cell and its inner button get the same handler, so a tap on either
        // one has the same effect.
        holder.subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onThemeSubscribeClicked(holder, theme);
            }
        });
        holder.subscribe.getSubscribeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onThemeSubscribeClicked(holder, theme);
            }
        });
        // Draws the current subscription state at once, so a recycled row does not show the
        // previous theme's label.
        updateSubscribeButton(holder, theme);
    }

    private void updateColors(RelatedInterestViewHolder holder) {
        ArticleColorScheme colors = getColorScheme(holder.root.getContext());

        holder.name.setTextColor(colors.getRelatedInterestTitleTextColor());
        holder.description.setTextColor(colors.getRelatedInterestDescriptionTextColor());
    }

    // =============================================================================================
    // On Events
    // =============================================================================================

    private void onThemeClicked(Theme theme) {
        if (listener != null) {
            listener.onThemeClick(theme);
        }
    }

    private void onThemeSubscribeClicked(RelatedInterestViewHolder holder, Theme theme) {
        if (listener != null) {
            // The listener handles the click first. The button is then redrawn by asking the
            // listener again, so it shows whatever state the listener now reports.
            listener.onThemeSubscribeClick(theme);
            updateSubscribeButton(holder, theme);
        }
    }

    // =============================================================================================
    // Helpers
    // =============================================================================================

    private void updateSubscribeButton(RelatedInterestViewHolder holder, Theme theme) {
        boolean subscribed = isThemeSubscribed(theme);

        // A subscribed theme shows the unsubscribe label and the selected state. Otherwise it
        // shows the subscribe label and is not selected.
        int labelResId = subscribed
                ? R.string.article_related_interest_unsubscribe
                : R.string.article_related_interest_subscribe;

        String label = holder.root.getResources().getString(labelResId);

        holder.subscribe.setName(label);
        holder.subscribe.setSelected(subscribed);
    }

    private boolean isThemeSubscribed(Theme theme) {
        // Short-circuits to false when no listener is set.
        return listener != null && listener.isThemeSubscribed(theme);
    }

    /**
     * Fetched on every call instead of stored, so each bind uses the scheme currently in effect.
     */
    public ColorSchemeManager getColorSchemeManager(Context context) {
        return ColorSchemeManager.getInstance(context);
    }

    private ArticleColorScheme getColorScheme(Context context) {
        return getColorSchemeManager(context).getApplicationColorScheme().getArticleColorScheme();
    }

    private ThemeColorScheme getThemeColorScheme(Context context) {
        return getColorSchemeManager(context).getApplicationColorScheme().getThemeColorScheme();
    }
}
