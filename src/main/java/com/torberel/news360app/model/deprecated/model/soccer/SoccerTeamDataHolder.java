/*
 * A headline holder whose feed is the soccer cluster list of one team. The team id is written to
 * the Parcel after the parent's fields and read back in the same order.
 */
package com.torberel.news360app.model.deprecated.model.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.stories.ClustersList;

/**
 * Headline feed of one soccer team.
 */
public class SoccerTeamDataHolder extends HeadlinesDataHolder {

	private static final long serialVersionUID = 6211832275610449281L;

	public static final Parcelable.Creator<SoccerTeamDataHolder> CREATOR = new Parcelable.Creator<SoccerTeamDataHolder>() {

		@Override
		public SoccerTeamDataHolder createFromParcel(Parcel source) {
			return new SoccerTeamDataHolder(source);
		}

		@Override
		public SoccerTeamDataHolder[] newArray(int size) {
			return new SoccerTeamDataHolder[size];
		}
	};

	/**
	 * A null id would give the path "team/null".
	 */
	private final String teamId;

	public SoccerTeamDataHolder(String teamId) {
		super();
		this.teamId = teamId;
	}

	public SoccerTeamDataHolder(Parcel source) {
		super(source);
		// Read after the parent's fields, matching writeToParcel.
		teamId = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Written last; the Parcel constructor depends on this order.
		dest.writeString(teamId);
	}

	@Override
	protected ClustersList createClustersList() {
		// For example, team id "42" gives the feed path "feed/soccer/team/42".
		return new SoccerClustersList("team/" + teamId);
	}
}
