/*
 * Requests paged story clusters for one entity in the user's edition. It reuses ClustersList and
 * changes only the endpoint, the JSON root name and the tablet NAPS count. A Parcel constructor
 * and CREATOR let it be rebuilt after being passed between Android components.
 */
package com.torberel.news360app.model.deprecated.model.objects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.stories.ClustersList;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.Locale;

public class ObjectClustersList extends ClustersList {    
    
    private final static String GET_OBJECT_CLUSTERS_LIST_V3_URL = "%s/%s/object/clusters/paged/%d/%d/%d"; // server/UID/object/clusters/paged/entityId/editionId/itemsPerPage
    
    public ObjectClustersList(long categoryId) {
        super(categoryId);
    }
    
    public ObjectClustersList(Parcel in) {
        super(in);
    }
    
    public static final Parcelable.Creator<ObjectClustersList> CREATOR = new Parcelable.Creator<ObjectClustersList>() {
        public ObjectClustersList createFromParcel(Parcel in) {
            return new ObjectClustersList(in);
        }
        public ObjectClustersList[] newArray(int size) {
            return new ObjectClustersList[size];
        }
    };
    
    public String getUrl(Context context) {
        // Fills the template in order: server, UID, the entity id held in categoryId, edition id
        // and items per page. Locale.US keeps the numbers in ASCII digits.
        return String.format(Locale.US, GET_OBJECT_CLUSTERS_LIST_V3_URL, 
                GlobalDefs.getV3Server(), getUID(context), categoryId, getEditionId(context), itemsPerPage);
    }
    
    protected String getRootTagName() {
        // Key of the result object in this endpoint's JSON, returned in place of the one
        // ClustersList would give.
        return "GetObjectClusterListPagedResult";
    }
    
    @Override
    protected int getTabletNAPSCount() {
        return 6;
    }

    private static final long serialVersionUID = 3435448422005680098L;
}
