/*
 * Promo card that carries an optional invitee token, read from "invitee_token" and parcelled as
 * one string after the superclass fields. getExtraAttribute turns the token into a labelled text
 * attribute.
 */
package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.helper.V5ParseHelper;

import java.util.Locale;

import org.json.JSONObject;

public class InvitedPromoCard extends ActionPromoCard{

	private static final long serialVersionUID = -6118776228100520834L;	

	public String inviteeToken = null;

	public static final Parcelable.Creator<InvitedPromoCard> CREATOR = new Parcelable.Creator<InvitedPromoCard>() {

		@Override
		public InvitedPromoCard createFromParcel(Parcel source) {
			return new InvitedPromoCard(source);
		}

		@Override
		public InvitedPromoCard[] newArray(int size) {
			return new InvitedPromoCard[size];
		}
	};

	public InvitedPromoCard(ActionPromoType actionPromoType) {
		super(actionPromoType);
	}

	protected InvitedPromoCard(Parcel in) {
		super(in);		
		// A null written by writeString is read back as null, so a card without a token
		// round-trips unchanged.
		inviteeToken = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);		
		dest.writeString(inviteeToken);
	}

	public void bindFromJson(JSONObject object) {
		super.bindFromJson(object);

		V5ParseHelper helper = new V5ParseHelper();

		inviteeToken =  helper.string(object, "invitee_token", false);

	}

	/**
	 * For a token "abc" this returns "InviteeToken:abc"; with no token it returns null. Locale.US
	 * keeps the text independent of the device locale.
	 */
	public String getExtraAttribute() {
		if (inviteeToken == null)
			return null;

		return String.format(Locale.US, "InviteeToken:%s", inviteeToken);
	}
}
