/*
 * Binds the shared entity headline feed to one tag. All state and parceling are handled by
 * EntityHeadlinesDataHolder, and this class only adds its own constructors and CREATOR.
 */
package com.torberel.news360app.model.deprecated.model.topics;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.entity.EntityHeadlinesDataHolder;
import com.torberel.news360app.model.entity.profile.theme.Tag;

/**
 * Headlines of a topic: the entity feed of a Topic tag.
 */
public class TopicDataHolder extends EntityHeadlinesDataHolder {

	private static final long serialVersionUID = 5871142203619470331L;

	public TopicDataHolder(Tag entity)
	{
		super(entity);
	}

	public TopicDataHolder(Parcel in)
	{
		super(in);
	}

	/**
	 * Parcel finds CREATOR on the concrete class, so this is what makes an unparcelled object come
	 * back as a TopicDataHolder.
	 */
	public static final Parcelable.Creator<TopicDataHolder> CREATOR = new Parcelable.Creator<TopicDataHolder>() {
		public TopicDataHolder createFromParcel(Parcel in) {
			return new TopicDataHolder(in);
		}

		public TopicDataHolder[] newArray(int size) {
			return new TopicDataHolder[size];
		}
	};
}
