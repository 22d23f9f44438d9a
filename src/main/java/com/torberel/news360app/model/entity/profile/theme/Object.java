/*
 * A Tag subtype with no fields of its own; it parcels exactly what Tag writes, and its CREATOR
 * rebuilds an Object. Its simple name hides java.lang.Object in this package, so code here must
 * write java.lang.Object in full, as Theme.equals does.
 */
package com.torberel.news360app.model.entity.profile.theme;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A named object tag, e.g. a person or a company (server type "object").
 */
public class Object extends Tag {

    private static final long serialVersionUID = -1904713362557187764L;

    public Object() {
    }

    public Object(long id) {
        super(id);
    }

    protected Object(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<Object> CREATOR = new Parcelable.Creator<Object>() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new Object(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new Object[size];
        }
    };
}
