/*
 * Binds the shared entity headline feed to one tag. All state and parceling are handled by
 * EntityHeadlinesDataHolder, and this class only adds its own constructors and CREATOR.
 */
package com.torberel.news360app.model.deprecated.model.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.entity.EntityHeadlinesDataHolder;
import com.torberel.news360app.model.entity.profile.theme.Tag;

/**
 * Headlines of an object (a person, place or company): the entity feed of an Object tag.
 */
public class NewsObjectDataHolder extends EntityHeadlinesDataHolder {

	private static final long serialVersionUID = 2296805319645230817L;

	public NewsObjectDataHolder(Tag entity)
	{
		super(entity);
	}

	public NewsObjectDataHolder(Parcel in)
	{
		super(in);
	}

	/**
	 * Parcel finds CREATOR on the concrete class, so this is what makes an unparcelled object come
	 * back as a NewsObjectDataHolder.
	 */
	public static final Parcelable.Creator<NewsObjectDataHolder> CREATOR = new Parcelable.Creator<NewsObjectDataHolder>() {
		public NewsObjectDataHolder createFromParcel(Parcel in) {
			return new NewsObjectDataHolder(in);
		}

		public NewsObjectDataHolder[] newArray(int size) {
			return new NewsObjectDataHolder[size];
		}
	};
}
