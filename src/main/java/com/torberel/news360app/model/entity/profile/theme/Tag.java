package com.torberel.news360app.model.entity.profile.theme;

import android.os.Parcel;

import com.torberel.news360app.model.helper.V3ParseHelper;

/**
 * A theme an article can be tagged with: a Topic, a Source or an Object.
 */
public abstract class Tag extends Theme {

    private static final long serialVersionUID = -3617839160531592954L;

    public Tag() {
    }

    public Tag(long id) {
        super(id);
    }

    protected Tag(Parcel source) {
        super(source);
    }

    /**
     * True for the in-article pseudo links that name a tag, e.g. "http://topic123/".
     */
    public static boolean isTagLink(String href) {
        return new V3ParseHelper().tagFromLink(href) != null;
    }
}
