/*
 * Keeps an author's id and name read from JSON and carries them as a Parcelable or through Java
 * serialization. The id given to the constructor is kept whenever the JSON has no usable id.
 */
package com.torberel.news360app.model.deprecated.model.media;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An author of an article, as listed in its "authors".
 */
public class Author implements Parcelable, Serializable {

	private static final long serialVersionUID = 2894310750616349211L;

	private long id;
	private String name;

	/**
	 * The id passed here is the fallback loadFromJSON keeps when the JSON has no "id".
	 */
	public Author(long id)
	{
		this.id = id;
	}

	protected Author(Parcel in)
	{
		// The order (long, then string) must match writeToParcel, or the id and name come back
		// wrong.
		id = in.readLong();
		name = in.readString();
	}

	/**
	 * Reads {"id" (optional), "name"}; the name is required.
	 */
	public void loadFromJSON(JSONObject json) throws JSONException
	{
		// optLong returns the current id when "id" is missing or not a number; for example,
		// Author(7) loading {"name":"A"} keeps id 7.
		id = json.optLong("id", id);
		// Throws JSONException when "name" is absent, after the id has already been updated.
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
		dest.writeLong(id);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<Author> CREATOR = new Parcelable.Creator<Author>() {
		public Author createFromParcel(Parcel in) {
			return new Author(in);
		}

		public Author[] newArray(int size) {
			return new Author[size];
		}
	};
}
