/*
 * Binds the shared entity headline feed to one tag. All state and parceling are handled by
 * EntityHeadlinesDataHolder, and this class only adds its own constructors and CREATOR.
 */
package com.torberel.news360app.model.deprecated.model.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.entity.EntityHeadlinesDataHolder;
import com.torberel.news360app.model.entity.profile.theme.Tag;

/**
 * Headlines of a source: the entity feed of a Source tag.
 */
public class SourceDataHolder extends EntityHeadlinesDataHolder {

	private static final long serialVersionUID = 3065741328410263310L;

	public SourceDataHolder(Tag entity)
	{
		super(entity);
	}

	public SourceDataHolder(Parcel in)
	{
		super(in);
	}

	/**
	 * Parcel looks up CREATOR on the concrete class, so this is what makes an unparcelled object
	 * come back as a SourceDataHolder and not as its parent type.
	 */
	public static final Parcelable.Creator<SourceDataHolder> CREATOR = new Parcelable.Creator<SourceDataHolder>() {
		public SourceDataHolder createFromParcel(Parcel in) {
			return new SourceDataHolder(in);
		}

		public SourceDataHolder[] newArray(int size) {
			return new SourceDataHolder[size];
		}
	};
}
