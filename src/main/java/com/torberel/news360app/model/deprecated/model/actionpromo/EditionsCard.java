/*
 * Promo card that holds a list of Edition objects, parsed from the "Editions" JSON array with
 * V3ParseHelper. The Parcel constructor and writeToParcel handle the superclass fields first and
 * then a typed list of editions. isUpdated is only an in-memory flag: it is not parcelled, so it
 * is false on a card rebuilt from a Parcel.
 */
package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.torberel.news360app.model.entity.Edition;
import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.model.helper.V3ParseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditionsCard extends ActionPromoCard{

	private static final long serialVersionUID = 7362442529507861270L;
	
	private List<Edition> editions = new ArrayList<Edition>();
	private boolean isUpdated;
	
	public static final Parcelable.Creator<EditionsCard> CREATOR = new Parcelable.Creator<EditionsCard>() {

		@Override
		public EditionsCard createFromParcel(Parcel source) {
			return new EditionsCard(source);
		}

		@Override
		public EditionsCard[] newArray(int size) {
			return new EditionsCard[size];
		}
	};

	protected EditionsCard(ActionPromoType actionPromoType) {
		super(actionPromoType);
	}

	protected EditionsCard(Parcel in) {
		super(in);
		// Must read in the same order as the writeTypedList call in writeToParcel.
		in.readTypedList(editions, Edition.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);		
		dest.writeTypedList(editions);
	}	

	public void bindFromJson(JSONObject object) {
		super.bindFromJson(object);		
		
		try {
			// getJSONArray throws when "Editions" is missing or not an array, which ends as
			// InvalidServerObjectError.
			JSONArray arr = object.getJSONArray("Editions");
			int count = arr.length();
			
			V3ParseHelper helper = new V3ParseHelper();			
			
			// The list is not cleared first, so binding the same card twice appends a second copy
			// of every edition.
			for (int i = 0; i < count; i++) {
				JSONObject editionJSON = arr.getJSONObject(i);
				Edition edition = helper.edition(editionJSON);				
				editions.add(edition);
			}			
			
		} catch (JSONException e) {
			Log.e("com.torberel.model", e.getMessage());

			// Wraps the JSON failure in an unchecked error after logging it; editions parsed
			// before the bad entry remain in the list.
			throw new InvalidServerObjectError(e);
		}			

	}
	
	public List<Edition> getEditions() {
		return editions;
	}

	public boolean isUpdated() {
		return isUpdated;
	}

	public void setUpdated(boolean isUpdated) {
		this.isUpdated = isUpdated;
	}
}
