package com.torberel.news360app.tools;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A graphics RectF that travels in a typed list of its own type (image face rectangles).
 */
public class RectF extends android.graphics.RectF {

    public RectF(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

    public static final Parcelable.Creator<RectF> CREATOR = new Parcelable.Creator<RectF>() {
        @Override
        public RectF createFromParcel(Parcel in) {
            RectF rect = new RectF(0, 0, 0, 0);
            rect.readFromParcel(in);
            return rect;
        }

        @Override
        public RectF[] newArray(int size) {
            return new RectF[size];
        }
    };
}
