/*
 * A headline holder whose feed is the soccer cluster list of one league. The league id is written
 * to the Parcel after the parent's fields and read back in the same order.
 */
package com.torberel.news360app.model.deprecated.model.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.stories.ClustersList;

/**
 * Headline feed of one soccer league.
 */
public class SoccerLeagueDataHolder extends HeadlinesDataHolder {

	private static final long serialVersionUID = -3119764320178240552L;

	public static final Parcelable.Creator<SoccerLeagueDataHolder> CREATOR = new Parcelable.Creator<SoccerLeagueDataHolder>() {

		@Override
		public SoccerLeagueDataHolder createFromParcel(Parcel source) {
			return new SoccerLeagueDataHolder(source);
		}

		@Override
		public SoccerLeagueDataHolder[] newArray(int size) {
			return new SoccerLeagueDataHolder[size];
		}
	};

	/**
	 * A null id would give the path "league/null".
	 */
	private final String leagueId;

	public SoccerLeagueDataHolder(String leagueId) {
		super();
		this.leagueId = leagueId;
	}

	public SoccerLeagueDataHolder(Parcel source) {
		super(source);
		// Must follow the parent's read, because writeToParcel writes the id after the parent's
		// fields.
		leagueId = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The id comes last, matching the read order in the Parcel constructor.
		dest.writeString(leagueId);
	}

	@Override
	protected ClustersList createClustersList() {
		// For example, league id "7" gives the feed path "feed/soccer/league/7".
		return new SoccerClustersList("league/" + leagueId);
	}
}
