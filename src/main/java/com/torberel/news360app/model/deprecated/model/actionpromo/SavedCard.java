package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The card that tells about saving articles; made by the app, not sent by the server. It reads
 * differently on the saved screen and for the user's first save.
 */
public class SavedCard extends ActionPromoCard {

	private static final long serialVersionUID = 3489417265303542541L;

	public static final Parcelable.Creator<SavedCard> CREATOR = new Parcelable.Creator<SavedCard>() {

		@Override
		public SavedCard createFromParcel(Parcel source) {
			return new SavedCard(source);
		}

		@Override
		public SavedCard[] newArray(int size) {
			return new SavedCard[size];
		}
	};

	private boolean isSavedScreen;
	private boolean isFirstSave;

	public SavedCard(ActionPromoType actionPromoType) {
		super(actionPromoType);
	}

	protected SavedCard(Parcel in) {
		super(in);
		isSavedScreen = in.readByte() != 0;
		isFirstSave = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeByte((byte) (isSavedScreen ? 1 : 0));
		dest.writeByte((byte) (isFirstSave ? 1 : 0));
	}

	public boolean isSavedScreen() {
		return isSavedScreen;
	}

	public void setSavedScreen(boolean savedScreen) {
		isSavedScreen = savedScreen;
	}

	public boolean isFirstSave() {
		return isFirstSave;
	}

	public void setFirstSave(boolean firstSave) {
		isFirstSave = firstSave;
	}
}
