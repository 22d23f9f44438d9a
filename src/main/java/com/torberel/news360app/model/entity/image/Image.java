/*
 * Describes one server image and carries it through an Android Parcel. Face rectangles are kept as
 * a flat float array with four numbers per face: setFaces packs RectF objects into it, and
 * getFaces unpacks them into new RectF objects on every call. The Parcel constructor reads the
 * fields in the order writeToParcel writes them. The type travels as its ordinal, so the Type
 * constants must keep their order. Equality and hashing look only at the url.
 */
package com.torberel.news360app.model.entity.image;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A server image: its url, size in pixels (0 when unknown), kind and background colour (0 when
 * none), and the face areas to keep in view when cropping, as fractions of the image, largest
 * first. Two images are equal when their urls are.
 */
public class Image extends Entity {

    private static final long serialVersionUID = -2954711740166350231L;

    public enum Type {
        PHOTO,
        LOGO
    }

    private String url;
    private int width;
    private int height;
    private Type type = Type.PHOTO;
    private int background;
    /**
     * left, top, right, bottom of each face; kept as numbers since RectF is not Serializable.
     */
    private float[] faces = new float[0];

    public Image() {
    }

    protected Image(Parcel source) {
        super(source);
        url = source.readString();
        width = source.readInt();
        height = source.readInt();
        // Indexes values() with the parcelled ordinal, so Type constants must keep the same order
        // between write and read; an int outside the range throws ArrayIndexOutOfBoundsException.
        type = Type.values()[source.readInt()];
        background = source.readInt();
        faces = source.createFloatArray();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public List<RectF> getFaces() {
        List<RectF> result = new ArrayList<>();
        // The loop stops once fewer than four numbers remain, so a trailing partial group is
        // ignored. For example, a length of 9 gives two faces, from indexes 0–3 and 4–7.
        for (int i = 0; i + 3 < faces.length; i += 4) {
            // Each call builds new RectF objects, so editing a returned face does not change the
            // image; use setFaces to store changes.
            result.add(new RectF(faces[i], faces[i + 1], faces[i + 2], faces[i + 3]));
        }
        return result;
    }

    public void setFaces(List<? extends RectF> faces) {
        // Allocates four slots per face. An empty list gives a zero-length array, so getFaces
        // returns an empty list; a null list throws NullPointerException.
        this.faces = new float[faces.size() * 4];
        for (int i = 0; i < faces.size(); i++) {
            RectF face = faces.get(i);
            // Packs each face as left, top, right, bottom. For example, the second face (i = 1)
            // fills indexes 4 to 7.
            this.faces[i * 4] = face.left;
            this.faces[i * 4 + 1] = face.top;
            this.faces[i * 4 + 2] = face.right;
            this.faces[i * 4 + 3] = face.bottom;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(type.ordinal());
        dest.writeInt(background);
        dest.writeFloatArray(faces);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Image)) {
            return false;
        }
        String otherUrl = ((Image) o).url;
        // Two images whose urls are both null count as equal.
        return url != null ? url.equals(otherUrl) : otherUrl == null;
    }

    @Override
    public int hashCode() {
        // Matches equals: it uses the url's hash, or 0 for a null url, so equal images get equal
        // hashes.
        return url != null ? url.hashCode() : 0;
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
