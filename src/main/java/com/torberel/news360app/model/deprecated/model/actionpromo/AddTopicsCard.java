/*
 * Holds a promo card's list of Theme elements, bound from the "tags" field of JSON through
 * V5ParseHelper and carried across a Parcel. The Parcel constructor and writeToParcel must keep
 * the same order: superclass fields first, then the element array.
 */
package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.helper.V5ParseHelper;
import com.torberel.news360app.tools.ParcelUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class AddTopicsCard extends ActionPromoCard {

	private static final long serialVersionUID = -5186414782661312944L;
	
	/**
	 * Starts as a synchronized empty list, so getElements returns an empty list before any bind.
	 */
	private List<Theme> elements = Collections.synchronizedList(new ArrayList<Theme>());

	public static final Parcelable.Creator<AddTopicsCard> CREATOR = new Parcelable.Creator<AddTopicsCard>() {

		@Override
		public AddTopicsCard createFromParcel(Parcel source) {
			return new AddTopicsCard(source);
		}

		@Override
		public AddTopicsCard[] newArray(int size) {
			return new AddTopicsCard[size];
		}
	};

	public AddTopicsCard(ActionPromoType actionPromoType) {
		super(actionPromoType);
	}

	protected AddTopicsCard(Parcel in) {
		super(in);
		// Reads the array that writeToParcel writes after the superclass fields, and restores each
		// entry as a Tag.
		Tag[] tags = ParcelUtils.readParcelableArray(in, Tag.class);
		elements.addAll(Arrays.asList(tags));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);		
		dest.writeParcelableArray(elements.toArray(new Parcelable[elements.size()]), flags);
	}

	public void bindFromJson(JSONObject object) {
		super.bindFromJson(object);		
		
		V5ParseHelper helper = new V5ParseHelper();
		// The helper's list replaces the field outright, so after binding the field no longer
		// holds the synchronized wrapper from its initialiser.
		elements = helper.themes(object, "tags", true);
	}
	
	public List<Theme> getElements() {
		return elements;		
	}
}
