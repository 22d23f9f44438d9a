package com.torberel.news360app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.profile.theme.Theme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Recommendation group
 */
public class RecommendationGroup extends Entity {
    /**
     * Required because Entity is Serializable; changing it makes previously serialized groups
     * unreadable.
     */
    private static final long serialVersionUID = -8739482782650044307L;

    private int id;
    private String name;
    private int totalCount;
    /**
     * Appended to in place by RecommendationHolder.loadGroup, so the list must stay mutable.
     */
    private List<Theme> themes;

    /**
     * Incremented by callers; loadGroup only reads it to derive the page being requested.
     */
    private int loadedPages;
    /**
     * Page number currently in flight, or 0 when no request is pending.
     */
    private int loadingPage;

    /**
     * Constructor for group
     */
    public RecommendationGroup() {
        super();

        themes = new ArrayList<Theme>();
    }

    /**
     * Constructor for parcel
     * @param source Parcelable source
     */
    protected RecommendationGroup(Parcel source) {
        // Reads must mirror writeToParcel exactly: parent fields, id, name, totalCount, themes,
        // loadedPages, loadingPage.
        super(source);

        themes = new ArrayList<Theme>();

        id = source.readInt();
        name = source.readString();
        totalCount = source.readInt();

        // The Theme class loader is passed so theme instances can be recreated outside the
        // framework loader.
        Parcelable[] themeArray = source.readParcelableArray(
                Theme.class.getClassLoader());

        Theme[] themeArr = Theme.getThemes(themeArray);

        themes.addAll(Arrays.asList(themeArr));

        loadedPages = source.readInt();
        loadingPage = source.readInt();
    }

    /**
     * Get group id
     * @return group id
     */
    public int getId() {
        return id;
    }

    /**
     * Set group id
     * @param id group id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Get group name
     * @return group name
     */
    public String getName() {
        return name;
    }

    /**
     * Set group name
     * @param name group name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get total count of themes in group
     * @return theme count
     */
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Set total count of themes in group
     * @param totalCount total count
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Get themes in group
     * @return themes in group
     */
    public List<Theme> getThemes() {
        return themes;
    }

    /**
     * Set themes in group
     * @param themes themes in group
     */
    public void setThemes(List<Theme> themes) {
        this.themes = themes;
    }

    /**
     * Get number of loaded pages
     * @return number of loaded pages
     */
    public int getLoadedPages() {
        return loadedPages;
    }

    /**
     * Set number of loaded pages for group
     * @param loadedPages number of loaded pages
     */
    public void setLoadedPages(int loadedPages) {
        this.loadedPages = loadedPages;
    }

    /**
     * Get number of loading page for group
     * @return number of loading page
     */
    public int getLoadingPage() {
        return loadingPage;
    }

    /**
     * Set number of loading page for group
     * @param loadingPage number of loading page
     */
    public void setLoadingPage(int loadingPage) {
        this.loadingPage = loadingPage;
    }

    /**
     * Shows does group has next page
     * @return true - if group has next page, false - otherwise
     */
    public boolean isNextPageAvailable() {
        // Compares loaded themes with the server total, e.g. 10 loaded of 25 gives true. After a
        // failed page load the total is clamped to the loaded size, so this turns false.
        return getThemes().size() < getTotalCount();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first, matching the order the parcel constructor reads them.
        super.writeToParcel(dest, flags);

        dest.writeInt(getId());
        dest.writeString(getName());

        dest.writeInt(getTotalCount());
        // Each Theme is stored into a Parcelable[] array, so Theme must implement Parcelable or
        // toArray throws.
        dest.writeParcelableArray(
                getThemes().toArray(new Parcelable[getThemes().size()]), flags);
        dest.writeInt(getLoadedPages());
        dest.writeInt(getLoadingPage());
    }

    /**
     * Parcel Creator
     */
    public static final Parcelable.Creator<RecommendationGroup> CREATOR = new Parcelable.Creator<RecommendationGroup>() {
        @Override
        public RecommendationGroup createFromParcel(Parcel source) {
            return new RecommendationGroup(source);
        }

        @Override
        public RecommendationGroup[] newArray(int size) {
            return new RecommendationGroup[size];
        }
    };
}
