package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.soccer.SoccerMatch;

/**
 * The card on a match's feed that shows that match with its events in a pager; made by the app
 * from the match being shown.
 */
public class SoccerMatchCard extends ActionPromoCard {

	private static final long serialVersionUID = -5191262471829003164L;

	public static final Parcelable.Creator<SoccerMatchCard> CREATOR = new Parcelable.Creator<SoccerMatchCard>() {

		@Override
		public SoccerMatchCard createFromParcel(Parcel source) {
			return new SoccerMatchCard(source);
		}

		@Override
		public SoccerMatchCard[] newArray(int size) {
			return new SoccerMatchCard[size];
		}
	};

	private SoccerMatch match;

	public SoccerMatchCard() {
		super(ActionPromoType.SoccerMatch);
	}

	protected SoccerMatchCard(Parcel in) {
		super(in);
		match = in.readParcelable(SoccerMatch.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(match, flags);
	}

	public SoccerMatch getMatch() {
		return match;
	}

	public void setMatch(SoccerMatch match) {
		this.match = match;
	}
}
