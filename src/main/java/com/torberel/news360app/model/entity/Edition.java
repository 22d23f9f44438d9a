/*
 * Keeps an edition's id, name and images and carries them across a Parcel. writeToParcel writes
 * the parent's part, then the id, the name and the image list, and CREATOR rebuilds the edition
 * through the Parcel constructor, which reads the same fields in the same order.
 */
package com.torberel.news360app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.image.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * A regional edition of the news (e.g. "US", "UK"), chosen in the intro and settings.
 */
public class Edition extends Entity {

    private static final long serialVersionUID = -4270145186281745930L;

    private long id;
    private String name;
    private List<Image> images = new ArrayList<>();

    public Edition() {
    }

    protected Edition(Parcel source) {
        super(source);
        // Each read must match the order of the writes in writeToParcel, or one field's bytes
        // would be read as another's.
        id = source.readLong();
        name = source.readString();
        // images already holds the empty list from its initializer, so the typed list is read into
        // it.
        source.readTypedList(images, Image.CREATOR);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImages(List<Image> images) {
        // Null becomes an empty list, so images is never null and getImage can safely call
        // isEmpty.
        this.images = images != null ? images : new ArrayList<Image>();
    }

    /**
     * The first image, or null when there is none.
     */
    public Image getImage() {
        return images.isEmpty() ? null : images.get(0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeTypedList(images);
    }

    public static final Parcelable.Creator<Edition> CREATOR = new Parcelable.Creator<Edition>() {
        @Override
        public Edition createFromParcel(Parcel source) {
            return new Edition(source);
        }

        @Override
        public Edition[] newArray(int size) {
            return new Edition[size];
        }
    };
}
