/*
 * A headline holder whose feed is the soccer cluster list of one match, chosen by event id. The
 * event id is written to the Parcel after the parent's fields and read back in the same order.
 */
package com.torberel.news360app.model.deprecated.model.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.stories.ClustersList;

/**
 * Headline feed of one soccer match, by its event id.
 */
public class SoccerMatchDataHolder extends HeadlinesDataHolder {

	private static final long serialVersionUID = 4170342093361847726L;

	public static final Parcelable.Creator<SoccerMatchDataHolder> CREATOR = new Parcelable.Creator<SoccerMatchDataHolder>() {

		@Override
		public SoccerMatchDataHolder createFromParcel(Parcel source) {
			return new SoccerMatchDataHolder(source);
		}

		@Override
		public SoccerMatchDataHolder[] newArray(int size) {
			return new SoccerMatchDataHolder[size];
		}
	};

	/**
	 * A null id would give the path "match/null".
	 */
	private final String eventId;

	public SoccerMatchDataHolder(String eventId) {
		super();
		this.eventId = eventId;
	}

	public SoccerMatchDataHolder(Parcel source) {
		super(source);
		// Read after the parent's fields, the same order writeToParcel uses.
		eventId = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Written last; the Parcel constructor depends on this order.
		dest.writeString(eventId);
	}

	@Override
	protected ClustersList createClustersList() {
		// For example, event id "55" gives the feed path "feed/soccer/match/55".
		return new SoccerClustersList("match/" + eventId);
	}
}
