/*
 * A cluster feed whose path is "feed/soccer/" followed by the path given at construction. The path
 * travels in the Parcel after the parent's fields, and everything else, paging included, comes
 * from ClustersList.
 */
package com.torberel.news360app.model.deprecated.model.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.stories.ClustersList;

/**
 * A v5 soccer feed: "<server>/v5/feed/soccer/<path>", paged like any cluster feed.
 */
public class SoccerClustersList extends ClustersList {

	private static final long serialVersionUID = 2871659430187342310L;

	/**
	 * Parcel looks up CREATOR on the concrete class, so this is what makes an unparcelled list
	 * come back as a SoccerClustersList with its path.
	 */
	public static final Parcelable.Creator<SoccerClustersList> CREATOR = new Parcelable.Creator<SoccerClustersList>() {

		@Override
		public SoccerClustersList createFromParcel(Parcel source) {
			return new SoccerClustersList(source);
		}

		@Override
		public SoccerClustersList[] newArray(int size) {
			return new SoccerClustersList[size];
		}
	};

	private final String soccerPath;

	/**
	 * @param soccerPath "following", or a kind and an id, as "team/<id>"
	 */
	public SoccerClustersList(String soccerPath) {
		super(0);
		this.soccerPath = soccerPath;
	}

	public SoccerClustersList(Parcel source) {
		// The parent reads its fields first and the path follows, mirroring writeToParcel.
		super(source);
		soccerPath = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(soccerPath);
	}

	@Override
	protected String getFeedPath() {
		// For example, "team/42" gives "feed/soccer/team/42".
		return "feed/soccer/" + soccerPath;
	}
}
