package com.torberel.news360app.model.share;

import android.graphics.drawable.Drawable;

/**
 * One entry of the share dialog: an installed app (ExternalShareProvider) or a target the app
 * shares to itself (News360ShareProvider). The share id keys the saved use counts and top slots.
 */
public interface ShareProvider {

    String getShareId();

    String getLabel();

    Drawable getIcon();

    Drawable getIcon(int size);

    /**
     * Whether the target suits telling friends about the app; the tell-friends and invitation
     * dialogs list only these.
     */
    boolean isTellFriends();
}
