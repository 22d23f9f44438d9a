/*
 * A headline holder tied to one Theme. The theme is written to the parcel after the parent's data.
 * Its id picks the feed of the ThemeClusterList that createClustersList builds, and 0 is used when
 * there is no theme. createRestoreCopy also empties the sub-theme list when the copy's theme is a
 * Category.
 */
package com.torberel.news360app.model.deprecated.model.stories;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.entity.profile.theme.Category;
import com.torberel.news360app.model.entity.profile.theme.Theme;

public class ClustersDataHolder extends HeadlinesDataHolder {

    private static final long serialVersionUID = -3762333574191419170L;
    public static final Parcelable.Creator<ClustersDataHolder> CREATOR = new Parcelable.Creator<ClustersDataHolder>() {

        @Override
        public ClustersDataHolder createFromParcel(Parcel source) {
            return new ClustersDataHolder(source);
        }

        @Override
        public ClustersDataHolder[] newArray(int size) {
            return new ClustersDataHolder[size];
        }

    };
    protected Theme theme;

    public ClustersDataHolder(Theme theme){
        super();
        this.theme = theme;
    }

    public ClustersDataHolder(Parcel source) {
        super(source);

        // Read after the parent's fields so the order matches writeToParcel.
        theme = source.readParcelable(Theme.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeParcelable(theme, flags);
    }

    public Theme getTheme(){
        return theme;
    }

    @Override
    protected ClustersList createClustersList() {
        return new ThemeClusterList(theme != null ? theme.getId() : 0L);
    }

    public void setErrorType(AsyncServerCommand.ErrorType errorType){
        // The current list is replaced with a fresh empty one before the error type is set, so
        // clusters loaded earlier are no longer reachable through clusterList.
        clusterList = createClustersList();
        clusterList.setErrorType(errorType);
    }

    @Override
    public HeadlinesDataHolder createRestoreCopy() {
        ClustersDataHolder copy = (ClustersDataHolder) super.createRestoreCopy();

        // Only a Category theme has its nested theme list emptied; any other theme is left as it
        // is.
        clearThemeInfoForRestore(copy.theme);

        return copy;
    }

    private void clearThemeInfoForRestore(Theme theme) {
        if (theme instanceof Category) {
            ((Category)theme).getThemes().clear();
        }
    }
}
