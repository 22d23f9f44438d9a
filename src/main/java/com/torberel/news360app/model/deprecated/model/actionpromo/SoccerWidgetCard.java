package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The feed's soccer card, shown in a pager of matches (tablets);
 * its matches come from the item's "matches".
 */
public class SoccerWidgetCard extends BaseSoccerWidgetCard {

	private static final long serialVersionUID = -2630417721856391843L;

	public static final Parcelable.Creator<SoccerWidgetCard> CREATOR = new Parcelable.Creator<SoccerWidgetCard>() {

		@Override
		public SoccerWidgetCard createFromParcel(Parcel source) {
			return new SoccerWidgetCard(source);
		}

		@Override
		public SoccerWidgetCard[] newArray(int size) {
			return new SoccerWidgetCard[size];
		}
	};

	public SoccerWidgetCard() {
		super(ActionPromoType.SoccerWidget);
	}

	protected SoccerWidgetCard(Parcel in) {
		super(in);
	}
}
