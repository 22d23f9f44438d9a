/*
 * Keeps one attribution name read from JSON and carries it between components either as a
 * Parcelable or through Java serialization. The Parcel form is a single string that writeToParcel
 * writes and the Parcel constructor reads back.
 */
package com.torberel.news360app.model.deprecated.model.media;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A credit line of an article (e.g. a news agency), as listed in its "attributions".
 */
public class Attribution implements Parcelable, Serializable {

	private static final long serialVersionUID = -6417385009384811146L;

	private String name;

	public Attribution()
	{
	}

	/**
	 * Reads back the one string writeToParcel wrote, so any field added later must be written and
	 * read in the same order.
	 */
	protected Attribution(Parcel in)
	{
		name = in.readString();
	}

	/**
	 * Reads {"name"}; the name is required.
	 */
	public void loadFromJSON(JSONObject json) throws JSONException
	{
		// getString throws JSONException when "name" is absent, so the caller sees the failure and
		// the field keeps its previous value.
		name = json.getString("name");
	}

	public String getName()
	{
		return name;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(name);
	}

	public static final Parcelable.Creator<Attribution> CREATOR = new Parcelable.Creator<Attribution>() {
		public Attribution createFromParcel(Parcel in) {
			return new Attribution(in);
		}

		public Attribution[] newArray(int size) {
			return new Attribution[size];
		}
	};
}
