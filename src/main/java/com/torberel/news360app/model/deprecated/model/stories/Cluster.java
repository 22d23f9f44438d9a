/*
 * A Headline with three extra ranking values, an important flag, an importance number and a video
 * banner flag, which are written to the parcel after the parent's fields. canBeMain checks the
 * image, importance and preview text. isTall and isLong then split the items that pass by image
 * orientation. clear releases loaded images of the main picture and of every video poster and
 * returns how many it released. getUrl returns null.
 */
package com.torberel.news360app.model.deprecated.model.stories;

import android.content.Context;
import android.os.Parcel;

import com.torberel.news360app.model.deprecated.model.base.AsyncCommandArguments;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.videos.Video;
import com.torberel.news360app.model.deprecated.model.videos.VideoPoster;

public class Cluster extends Headline implements AsyncCommandArguments {

    private static final long serialVersionUID = -1279626641597371634L;

    private boolean isImportant;
    private int importance;
    private boolean isHasVideoBanner;

    public Cluster() {
    }

    public Cluster(Parcel parcel) {
        super(parcel);
        // The reads must follow writeToParcel after the parent's data: one byte for isImportant,
        // an int for importance, then one byte for the banner flag.
        isImportant = parcel.readByte() != 0;
        importance = parcel.readInt();
        isHasVideoBanner = parcel.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeByte((byte) (isImportant() ? 1 : 0));
        parcel.writeInt(importance);
        parcel.writeByte((byte) (isHasVideoBanner ? 1 : 0));
    }

    public static final Creator<Cluster> CREATOR = new Creator<Cluster>() {
        @Override
        public Cluster createFromParcel(Parcel source) {
            return new Cluster(source);
        }

        @Override
        public Cluster[] newArray(int size) {
            return new Cluster[size];
        }
    };

    public boolean isHasVideoBanner() {
        return isHasVideoBanner;
    }

    public boolean isImportant() {
        return isImportant;
    }

    public boolean canBeMain() {
        // All four conditions must hold: a scalable image, importance above 0 and preview text
        // longer than 200 characters. Text of exactly 200 characters does not pass.
        return image != null && image.isScalable() && importance > 0 && previewText != null && previewText.length() > 200;
    }

    public int getImportance() {
        return importance;
    }

    public boolean isTall() {
        // image cannot be null here, because canBeMain checks it first and && stops early.
        return canBeMain() && image.isVertical();
    }

    public boolean isLong() {
        return canBeMain() && !image.isVertical();
    }

    public void setSourcesCount(int sourcesCount) {
        this.sourcesCount = sourcesCount;
    }

    public void setMoreSourcesCount(int moreSourcesCount) {
        this.moreSourcesCount = moreSourcesCount;
    }
    /**
     * Each loaded image is recycled and its reference dropped; null videos, posters and images are
     * skipped. For example, a loaded main image plus three loaded posters returns 4. When
     * cleanMetaData is true the video list is also emptied, but the main image object is kept.
     */
    public int clear(boolean cleanMetaData) {
        int clearedImagePointCount = 0;
        if (image != null && image.getImage() != null) {
            image.getImage().recycle();
            image.setImage(null);
            clearedImagePointCount++;
        }

        if (videos != null) {
            for (Video video : videos ) {
                if (video != null && video.getPosters() != null ) {
                    for (VideoPoster poster : video.getPosters()) {
                        if (poster != null && poster.getImage() != null) {
                            poster.getImage().recycle();
                            poster.setImage(null);
                            clearedImagePointCount++;
                        }
                    }

                }
            }
            // The list is emptied only when videos is non-null, because this check sits inside
            // that block.
            if (cleanMetaData) {
                videos.clear();
            }
        }
        return clearedImagePointCount;
    }

    @Override
    public String getUrl(Context context) {

        return null;
    }


}
