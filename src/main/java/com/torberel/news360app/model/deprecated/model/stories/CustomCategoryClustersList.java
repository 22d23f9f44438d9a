/*
 * Requests story clusters for a custom tag category. It reuses ClustersList and supplies only the
 * tag endpoint and the JSON root name of its reply. Parcel support just passes through to the
 * parent, because this class has no fields of its own to write.
 */
package com.torberel.news360app.model.deprecated.model.stories;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.settings.GlobalDefs;

import java.util.Locale;

public class CustomCategoryClustersList extends ClustersList {    
    
    private final static String GET_TAG_CLUSTERS_LIST_V3_URL = "%s/%s/tag/clusters/%d/%d/%d"; // server/UID/tag/clusters/entityId/editionId/itemsPerPage
    
    public CustomCategoryClustersList(long categoryId) {
        super(categoryId);
    }

    public CustomCategoryClustersList(Parcel in) {
        super(in);
    }
    
    /**
     * Android needs this to rebuild instances from a Parcel; both methods only delegate.
     */
    public static final Parcelable.Creator<CustomCategoryClustersList> CREATOR = new Parcelable.Creator<CustomCategoryClustersList>() {
        public CustomCategoryClustersList createFromParcel(Parcel in) {
            return new CustomCategoryClustersList(in);
        }
        public CustomCategoryClustersList[] newArray(int size) {
            return new CustomCategoryClustersList[size];
        }
    };
    
    public String getUrl(Context context) {
        // Read through getters. For example, category 7, edition 1 and 20 items per page give a
        // path ending in /tag/clusters/7/1/20.
        return String.format(Locale.US, GET_TAG_CLUSTERS_LIST_V3_URL, 
                GlobalDefs.getV3Server(), getUID(context), getCategoryId(), getEditionId(context), getItemsPerPage());
    }
    
    protected String getRootTagName() {
        // Names the result object that the tag endpoint's JSON reply is read from.
        return "GetTagClustersPagedResult";
    }
    
    private static final long serialVersionUID = -2470820221084981693L;
}
