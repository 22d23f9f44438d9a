/*
 * Holds a league's id, name and image as a Parcelable that the teams and matches of this package
 * carry. The parcel constructor and writeToParcel mirror each other: the superclass data comes
 * first, then id, name and image, so both must change together or every later field is read from
 * the wrong place.
 */
package com.torberel.news360app.model.entity.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.image.Image;

/**
 * A soccer league (competition). Ids are the soccer service's string ids.
 */
public class SoccerLeague extends SoccerEntity {

    private static final long serialVersionUID = -8046046532950596396L;

    private String id;
    private String name;
    private Image image;

    public SoccerLeague() {
    }

    /**
     * Rebuilds a league from a parcel written by writeToParcel; the reads happen in exactly the
     * order of the writes.
     */
    protected SoccerLeague(Parcel source) {
        super(source);
        id = source.readString();
        name = source.readString();
        // The Image class loader lets the parcel find the image's own creator; a null image
        // written by writeParcelable reads back as null.
        image = source.readParcelable(Image.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeParcelable(image, flags);
    }

    public static final Parcelable.Creator<SoccerLeague> CREATOR = new Parcelable.Creator<SoccerLeague>() {
        @Override
        public SoccerLeague createFromParcel(Parcel source) {
            return new SoccerLeague(source);
        }

        @Override
        public SoccerLeague[] newArray(int size) {
            return new SoccerLeague[size];
        }
    };
}
