/*
 * Parcelable snapshot for restoring a headline list: the headlines data holder, a list of cache
 * ids and the selected position. The parcel constructor must read the fields in the same order
 * writeToParcel writes them: holder, then string list, then int.
 */
package com.torberel.news360app.controller.main;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;

import java.util.ArrayList;
import java.util.List;

public class HeadlineListRestoreInfo implements Parcelable {
    public static final Creator<HeadlineListRestoreInfo> CREATOR = new Creator<HeadlineListRestoreInfo>() {
        @Override
        public HeadlineListRestoreInfo createFromParcel(Parcel parcel) {
            return new HeadlineListRestoreInfo(parcel);
        }

        @Override
        public HeadlineListRestoreInfo[] newArray(int size) {
            return new HeadlineListRestoreInfo[size];
        }
    };

    private HeadlinesDataHolder dataHolder;
    /**
     * Initialized so the parcel constructor can read into it with readStringList; the other
     * constructor replaces it with the caller's list.
     */
    private List<String> cacheIdList = new ArrayList<String>();
    private int selectedPosition;

    public HeadlineListRestoreInfo(Parcel parcel) {
        // The holder's class loader is passed so its Parcelable class can be found when
        // unmarshalling.
        dataHolder = parcel.readParcelable(HeadlinesDataHolder.class.getClassLoader());
        parcel.readStringList(cacheIdList);
        selectedPosition = parcel.readInt();
    }

    /**
     * selectedPosition starts at 0 until setSelectedPosition is called.
     */
    public HeadlineListRestoreInfo(HeadlinesDataHolder dataHolder, List<String> cacheIdList) {
        this.dataHolder = dataHolder;
        this.cacheIdList = cacheIdList;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(dataHolder, flags);
        dest.writeStringList(cacheIdList);
        dest.writeInt(selectedPosition);
    }

    public int describeContents() {
        return 0;
    }

    public HeadlinesDataHolder getDataHolder() {
        return dataHolder;
    }

    public List<String> getCacheIdList() {
        return cacheIdList;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
