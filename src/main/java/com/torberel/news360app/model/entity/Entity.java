package com.torberel.news360app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * Base of the model entities: Parcelable for bundles and Serializable for storage. It has no
 * fields of its own, so subclasses parcel theirs after calling super.writeToParcel.
 */
public abstract class Entity implements Parcelable, Serializable {

    private static final long serialVersionUID = 2637398415371253478L;

    public Entity() {
    }

    protected Entity(Parcel source) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * dest is nullable here because Kotlin subclasses override it as Parcel?.
     */
    @Override
    public void writeToParcel(@Nullable Parcel dest, int flags) {
    }
}
