package com.torberel.news360app.model.share;

import android.graphics.drawable.Drawable;

/**
 * A share target handled inside the app rather than by another app: choosing it goes to
 * Share.ShareListener.shareWithNews360Selected. Such targets save the article to a service, so
 * they are not offered for telling friends.
 */
public abstract class News360ShareProvider implements ShareProvider {

    @Override
    public Drawable getIcon(int size) {
        return getIcon();
    }

    @Override
    public boolean isTellFriends() {
        return false;
    }
}
