/*
 * Loads a bitmap from a full url. getUrl returns the url unchanged, no headers are supplied, and
 * the body is decoded as an image instead of being parsed as JSON. Only the url crosses a Parcel
 * or Java serialization; the bitmap is transient, so getBitmap returns null on such a copy until
 * it is loaded again.
 */
package com.torberel.news360app.model.deprecated.model.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.tools.ImageUtil;

import java.io.InputStream;
import java.io.Serializable;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * An image loaded as it is from a full url, with no size parameters.
 */
public class SimpleImage extends LoadableModelObjectBase implements Serializable {

	private static final long serialVersionUID = 8316407420839553204L;

	private String url;
	private transient Bitmap bitmap;

	public SimpleImage(String url)
	{
		this.url = url;
	}

	public SimpleImage(Parcel in)
	{
		super(in);
		// Must read in the order writeToParcel writes: the base class's fields first, then the
		// url.
		url = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeString(url);
	}

	public static final Parcelable.Creator<SimpleImage> CREATOR = new Parcelable.Creator<SimpleImage>() {
		public SimpleImage createFromParcel(Parcel in) {
			return new SimpleImage(in);
		}

		public SimpleImage[] newArray(int size) {
			return new SimpleImage[size];
		}
	};

	@Override
	public void loadFromJSON(JSONObject json)
	{
		// The url is given; there is no JSON to read.
	}

	@Override
	public String getUrl(Context context)
	{
		return url;
	}

	@Override
	public void loadFromStream(InputStream stream)
	{
		// Overrides the base JSON parsing, so a body that is not JSON raises no
		// InvalidServerObjectError here; the bitmap is whatever ImageUtil returns.
		bitmap = ImageUtil.loadFromStream(stream);
	}

	@Override
	public Header[] getHttpHeaders(Context context)
	{
		return null;
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}
}
