package com.torberel.news360app.managers.textcore.insertions;

import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.ui.view.textcore.Insertion;

/**
 * A promo image of the text: a link image (selected and default states) that either opens its
 * href or, for "AddToHome;token" hrefs, adds the source to the home feed.
 */
public class PromoInsertion extends Insertion {

    private final NewsImage defaultImage;
    private final NewsImage selectedImage;
    private final String actionHref;
    private final int gravity;

    public PromoInsertion(NewsImage defaultImage, NewsImage selectedImage, String actionHref, int gravity, Frame frame) {
        super(frame);
        this.defaultImage = defaultImage;
        this.selectedImage = selectedImage;
        this.actionHref = actionHref;
        this.gravity = gravity;
    }

    public NewsImage getDefaultImage() {
        return defaultImage;
    }

    public NewsImage getSelectedImage() {
        return selectedImage;
    }

    public String getActionHref() {
        return actionHref;
    }

    public int getGravity() {
        return gravity;
    }

    public int getPromoImageWidth() {
        return defaultImage.getWidth();
    }
}
