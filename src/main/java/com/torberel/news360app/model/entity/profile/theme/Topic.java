/*
 * A Tag subtype with no fields of its own; it parcels exactly what Tag writes, and its CREATOR
 * rebuilds a Topic. Theme equality compares classes, so a Topic never equals a Source or Object
 * with the same id.
 */
package com.torberel.news360app.model.entity.profile.theme;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A topic tag (server type "topic").
 */
public class Topic extends Tag {

    private static final long serialVersionUID = 4409113640361880542L;

    public Topic() {
    }

    public Topic(long id) {
        super(id);
    }

    protected Topic(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel source) {
            return new Topic(source);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
