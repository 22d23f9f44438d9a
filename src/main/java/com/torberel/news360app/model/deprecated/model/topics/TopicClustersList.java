/*
 * Requests paged story clusters for one topic in the user's edition. It reuses ClustersList with a
 * topic endpoint, a public root tag constant and a tablet NAPS count of 6. Instances can be passed
 * in a Parcel and rebuilt through CREATOR.
 */
package com.torberel.news360app.model.deprecated.model.topics;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.stories.ClustersList;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.Locale;

public class TopicClustersList extends ClustersList {    
    
    private final static String GET_UID_TOPIC_CLUSTERS_URL = "%s/%s/clusters/topic/paged/%d/%d/%d"; //server/UID/clusters/topic/paged/topicId/editionId/itemsPerPage
    /**
     * Public, so other code can use the same root tag name that getRootTagName returns.
     */
    public final static String GET_TOPIC_CLUSTERS_ROOT = "GetTopicClustersPagedResult";
    
    public TopicClustersList(long categoryId) {
        super(categoryId);
    }

    public TopicClustersList(Parcel in) {
        super(in);
    }
    
    public static final Parcelable.Creator<TopicClustersList> CREATOR = new Parcelable.Creator<TopicClustersList>() {
        public TopicClustersList createFromParcel(Parcel in) {
            return new TopicClustersList(in);
        }
        public TopicClustersList[] newArray(int size) {
            return new TopicClustersList[size];
        }
    };
    
    public String getUrl(Context context) {
        // categoryId holds the topic id here. For example, topic 3, edition 1 and 20 items per
        // page end the path in /clusters/topic/paged/3/1/20.
        return String.format(Locale.US, GET_UID_TOPIC_CLUSTERS_URL, 
                GlobalDefs.getV3Server(), getUID(context), categoryId, getEditionId(context), itemsPerPage);
    }
    
    protected String getRootTagName() {
        return GET_TOPIC_CLUSTERS_ROOT;
    }
    
    @Override
    protected int getTabletNAPSCount() {
        return 6;
    }

    private static final long serialVersionUID = 7806179252794201582L;
}
