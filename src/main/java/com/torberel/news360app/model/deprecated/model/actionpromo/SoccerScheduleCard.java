package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The feed's soccer card, shown as a schedule list of matches (smartphones);
 * its matches come from the item's "matches".
 */
public class SoccerScheduleCard extends BaseSoccerWidgetCard {

	private static final long serialVersionUID = 7183905273610247559L;

	public static final Parcelable.Creator<SoccerScheduleCard> CREATOR = new Parcelable.Creator<SoccerScheduleCard>() {

		@Override
		public SoccerScheduleCard createFromParcel(Parcel source) {
			return new SoccerScheduleCard(source);
		}

		@Override
		public SoccerScheduleCard[] newArray(int size) {
			return new SoccerScheduleCard[size];
		}
	};

	public SoccerScheduleCard() {
		super(ActionPromoType.SoccerSchedule);
	}

	protected SoccerScheduleCard(Parcel in) {
		super(in);
	}
}
