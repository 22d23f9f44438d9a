/*
 * Collects one recommendation's fields through chained setters, each returning the builder, and
 * turns them into a Notification only in build(). The setters can therefore run in any order, but
 * all must run before build.
 */
package com.torberel.news360app.recommendations;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.IOException;

/**
 * Builds the notification of one TV home-screen recommendation: title, description, card image,
 * background image uri, priority and the intent that plays it.
 */
public class RecommendationBuilder {

    /**
     * Notification extras key under which the TV launcher reads the background image uri.
     */
    private static final String EXTRA_BACKGROUND_IMAGE_URL = "android.backgroundImageUri";

    private Context context;
    private int smallIcon;
    private int priority;
    private String title;
    private String description;
    private Bitmap bitmap;
    private String backgroundUri;
    private PendingIntent intent;

    public RecommendationBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public RecommendationBuilder setBackground(String uri) {
        this.backgroundUri = uri;
        return this;
    }

    public RecommendationBuilder setSmallIcon(int resourceId) {
        this.smallIcon = resourceId;
        return this;
    }

    public RecommendationBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public RecommendationBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public RecommendationBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public RecommendationBuilder setIntent(PendingIntent intent) {
        this.intent = intent;
        return this;
    }

    public RecommendationBuilder setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    /**
     * The background uri is put into the extras only when it was set. The notification is ongoing,
     * so it cannot be swiped away, and local only, so it is not bridged to other devices. The
     * bitmap becomes the large icon that the card shows, and priority takes a
     * Notification.PRIORITY_ value, ranking this card against the others.
     */
    public Notification build() throws IOException {
        Bundle extras = new Bundle();
        if (backgroundUri != null) {
            extras.putString(EXTRA_BACKGROUND_IMAGE_URL, backgroundUri);
        }

        return new Notification.BigPictureStyle(
                new Notification.Builder(context)
                        .setContentTitle(title)
                        .setContentText(description)
                        .setPriority(priority)
                        .setLocalOnly(true)
                        .setOngoing(true)
                        .setCategory(Notification.CATEGORY_RECOMMENDATION)
                        .setLargeIcon(bitmap)
                        .setSmallIcon(smallIcon)
                        .setContentIntent(intent)
                        .setExtras(extras))
                .build();
    }
}
