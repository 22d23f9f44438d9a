/*
 * A publisher tag carrying six reader flags, parcelled after the Tag part as ints, 1 for true and
 * 0 for false. The Parcel constructor reads them in the order writeToParcel writes them: featured,
 * full text allowed, save full text allowed, show full text, show in web view, show with article.
 * Adding or moving a flag means changing both methods together.
 */
package com.torberel.news360app.model.entity.profile.theme;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A publisher (server type "source"). The reader flags come from the article that carries the
 * source, so they are set by the article parser.
 */
public class Source extends Tag {

    private static final long serialVersionUID = -5283990713412468017L;

    private boolean featured;
    private boolean fullTextAllowed;
    private boolean saveFullTextAllowed;
    private boolean showFullText;
    /**
     * These two flags start true, unlike the other four, so a Source whose flags were never set
     * reports true for both.
     */
    private boolean showReaderInWebView = true;
    private boolean showReaderWithArticle = true;

    public Source() {
    }

    public Source(long id) {
        super(id);
    }

    protected Source(Parcel source) {
        super(source);
        // Any int other than 1 reads as false; writeToParcel only ever writes 0 or 1.
        featured = source.readInt() == 1;
        fullTextAllowed = source.readInt() == 1;
        saveFullTextAllowed = source.readInt() == 1;
        showFullText = source.readInt() == 1;
        showReaderInWebView = source.readInt() == 1;
        showReaderWithArticle = source.readInt() == 1;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public boolean isFullTextAllowed() {
        return fullTextAllowed;
    }

    public void setFullTextAllowed(boolean fullTextAllowed) {
        this.fullTextAllowed = fullTextAllowed;
    }

    public boolean isSaveFullTextAllowed() {
        return saveFullTextAllowed;
    }

    public void setSaveFullTextAllowed(boolean saveFullTextAllowed) {
        this.saveFullTextAllowed = saveFullTextAllowed;
    }

    public boolean isShowFullText() {
        return showFullText;
    }

    public void setShowFullText(boolean showFullText) {
        this.showFullText = showFullText;
    }

    public boolean isShowReaderInWebView() {
        return showReaderInWebView;
    }

    public void setShowReaderInWebView(boolean showReaderInWebView) {
        this.showReaderInWebView = showReaderInWebView;
    }

    public boolean isShowReaderWithArticle() {
        return showReaderWithArticle;
    }

    public void setShowReaderWithArticle(boolean showReaderWithArticle) {
        this.showReaderWithArticle = showReaderWithArticle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(featured ? 1 : 0);
        dest.writeInt(fullTextAllowed ? 1 : 0);
        dest.writeInt(saveFullTextAllowed ? 1 : 0);
        dest.writeInt(showFullText ? 1 : 0);
        dest.writeInt(showReaderInWebView ? 1 : 0);
        dest.writeInt(showReaderWithArticle ? 1 : 0);
    }

    public static final Parcelable.Creator<Source> CREATOR = new Parcelable.Creator<Source>() {
        @Override
        public Source createFromParcel(Parcel source) {
            return new Source(source);
        }

        @Override
        public Source[] newArray(int size) {
            return new Source[size];
        }
    };
}
