package com.torberel.news360app.model.deprecated.model.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.stories.ClustersList;
import com.torberel.news360app.model.deprecated.model.stories.ThemeClusterList;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;

/**
 * The older match feed: the feed of the theme the match is connected to. The match is kept for
 * the match card shown on top of it.
 */
public class SoccerMatchDataHolderDeprecated extends HeadlinesDataHolder {

	private static final long serialVersionUID = 1923744216730851142L;

	public static final Parcelable.Creator<SoccerMatchDataHolderDeprecated> CREATOR = new Parcelable.Creator<SoccerMatchDataHolderDeprecated>() {

		@Override
		public SoccerMatchDataHolderDeprecated createFromParcel(Parcel source) {
			return new SoccerMatchDataHolderDeprecated(source);
		}

		@Override
		public SoccerMatchDataHolderDeprecated[] newArray(int size) {
			return new SoccerMatchDataHolderDeprecated[size];
		}
	};

	private final SoccerMatch match;

	public SoccerMatchDataHolderDeprecated(SoccerMatch match) {
		super();
		this.match = match;
	}

	public SoccerMatchDataHolderDeprecated(Parcel source) {
		super(source);
		match = source.readParcelable(SoccerMatch.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(match, flags);
	}

	public SoccerMatch getMatch() {
		return match;
	}

	@Override
	protected ClustersList createClustersList() {
		// With no connected theme the list is built for id 0, as ClustersDataHolder does.
		return new ThemeClusterList(match != null && match.getConnectedTheme() != null ? match.getConnectedTheme().getId() : 0L);
	}
}
