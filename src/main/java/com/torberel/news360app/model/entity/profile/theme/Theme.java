package com.torberel.news360app.model.entity.profile.theme;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Something a feed can be built for: a tag (topic, source, object), a category or the home.
 * Themes are equal when they are of the same class and have the same id, so lists and maps of
 * themes find a theme parsed again from another response.
 */
public abstract class Theme extends Entity {

    private static final long serialVersionUID = 6302474829511466231L;

    /**
     * Placeholder colours for themes without a loaded image, picked by id.
     */
    private static final int[] DEFAULT_COLORS = {
            -11640480,
            -10925217,
            -9675190,
            -12627354,
    };

    private long id;
    private String name;
    private String caption;
    private String trackingCode;
    private List<Image> images = new ArrayList<>();
    private SoccerEntity soccerEntity;

    public Theme() {
    }

    public Theme(long id) {
        this.id = id;
    }

    public Theme(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads in the order writeToParcel writes: id, name, caption, tracking code, images, soccer
     * entity.
     */
    protected Theme(Parcel source) {
        super(source);
        id = source.readLong();
        name = source.readString();
        caption = source.readString();
        trackingCode = source.readString();
        source.readTypedList(images, Image.CREATOR);
        soccerEntity = source.readParcelable(SoccerEntity.class.getClassLoader());
        // The soccer entity's link back may be missing or a separate copy of this theme.
        if (soccerEntity != null && (soccerEntity.getConnectedTheme() == null
                || this.equals(soccerEntity.getConnectedTheme()))) {
            soccerEntity.setConnectedTheme(this);
        }
    }

    /**
     * Copies a parcelled array into a typed one; null gives an empty array.
     */
    public static Theme[] getThemes(Parcelable[] parcelables) {
        if (parcelables == null) {
            return new Theme[0];
        }

        Theme[] result = new Theme[parcelables.length];
        for (int i = 0; i < parcelables.length; i++) {
            result[i] = (Theme) parcelables[i];
        }
        return result;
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

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images != null ? images : new ArrayList<Image>();
    }

    /**
     * The first image, or null when the theme has none.
     */
    public Image getImage() {
        return images.isEmpty() ? null : images.get(0);
    }

    public SoccerEntity getSoccerEntity() {
        return soccerEntity;
    }

    public void setSoccerEntity(SoccerEntity soccerEntity) {
        this.soccerEntity = soccerEntity;
    }

    public int getDefaultColor() {
        return DEFAULT_COLORS[(int) (Math.abs(id) % DEFAULT_COLORS.length)];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(caption);
        dest.writeString(trackingCode);
        dest.writeTypedList(images);
        dest.writeParcelable(soccerEntity, flags);
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        return o != null && o.getClass() == getClass() && ((Theme) o).id == id;
    }

    @Override
    public int hashCode() {
        return getClass().hashCode() * 31 + (int) (id ^ (id >>> 32));
    }
}
