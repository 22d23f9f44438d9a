/*
 * A headline holder whose feed is always the soccer "following" cluster list. It keeps no state of
 * its own; parceling is left to HeadlinesDataHolder.
 */
package com.torberel.news360app.model.deprecated.model.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.stories.ClustersList;

/**
 * Headline feed of the soccer teams and leagues the user follows.
 */
public class SoccerFollowingDataHolder extends HeadlinesDataHolder {

	private static final long serialVersionUID = -8546930419221875315L;

	/**
	 * Lets an unparcelled holder come back as this type, so createClustersList still builds the
	 * soccer list.
	 */
	public static final Parcelable.Creator<SoccerFollowingDataHolder> CREATOR = new Parcelable.Creator<SoccerFollowingDataHolder>() {

		@Override
		public SoccerFollowingDataHolder createFromParcel(Parcel source) {
			return new SoccerFollowingDataHolder(source);
		}

		@Override
		public SoccerFollowingDataHolder[] newArray(int size) {
			return new SoccerFollowingDataHolder[size];
		}
	};

	public SoccerFollowingDataHolder() {
		super();
	}

	public SoccerFollowingDataHolder(Parcel source) {
		super(source);
	}

	@Override
	protected ClustersList createClustersList() {
		// The path is fixed, so the feed path is always "feed/soccer/following".
		return new SoccerClustersList("following");
	}
}
