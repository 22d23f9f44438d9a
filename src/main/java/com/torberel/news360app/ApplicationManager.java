package com.torberel.news360app;

import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.impressions.ImpressionsDataHolder;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.loader.ImageLoader;

import java.util.List;

/**
 * The application-wide manager (PIN authorization and sign-out come from the managers one it
 * extends), reached through getInstance. It also decodes image data that was loaded elsewhere, and
 * queues the impressions of headlines shown; BusinessApp sends them on its timer.
 */
public class ApplicationManager extends com.torberel.news360app.managers.application.ApplicationManager {

    private static ApplicationManager instance;

    private final ImageLoader imageLoader = new ImageLoader();

    public static synchronized ApplicationManager getInstance() {
        if (instance == null) {
            instance = new ApplicationManager();
        }
        return instance;
    }

    /**
     * Decodes off the main thread; the completion runs on the main thread with the bitmap, or with
     * null if the data is not an image.
     */
    public void decodeImage(byte[] data, ImageCompletion completion) {
        imageLoader.decodeImage(data, completion);
    }

    public void sendImpressions(List<? extends Headline> headlines) {
        ImpressionsDataHolder.getInstance().addImpressions(headlines);
    }
}
