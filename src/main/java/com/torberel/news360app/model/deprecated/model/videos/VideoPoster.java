package com.torberel.news360app.model.deprecated.model.videos;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.ImageUtil;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The poster image of a video. A YouTube video may have no poster url yet: then the data holder
 * looks one up from the video id (a thumbnail or a full-size preview) and sets it before loading.
 */
public class VideoPoster extends LoadableModelObjectBase implements Serializable {

	private static final long serialVersionUID = -3342066640123520938L;

	private String posterUrl;
	private String videoId;
	private boolean thumbnail;
	private int width;
	private int height;
	private int mode;

	private transient OnLoadCallback onLoadCallback;
	private boolean useMixedSoftReferenceImage;
	private transient SoftReference<Bitmap> softImage;
	private transient Bitmap image;

	public VideoPoster(String posterUrl, String videoId, boolean thumbnail)
	{
		this.posterUrl = posterUrl;
		this.videoId = videoId;
		this.thumbnail = thumbnail;
	}

	/**
	 * Reads in the order writeToParcel writes: poster url, video id, thumbnail flag. The request
	 * size and the bitmap are not parcelled.
	 */
	public VideoPoster(Parcel in)
	{
		super(in);
		posterUrl = in.readString();
		videoId = in.readString();
		thumbnail = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeString(posterUrl);
		dest.writeString(videoId);
		dest.writeByte((byte) (thumbnail ? 1 : 0));
	}

	public static final Parcelable.Creator<VideoPoster> CREATOR = new Parcelable.Creator<VideoPoster>() {
		public VideoPoster createFromParcel(Parcel in) {
			return new VideoPoster(in);
		}

		public VideoPoster[] newArray(int size) {
			return new VideoPoster[size];
		}
	};

	@Override
	public void loadFromJSON(JSONObject json)
	{
		// A poster is built by its Video; it has no JSON of its own.
	}

	/**
	 * The poster url with the requested size for CDN urls, e.g. "&width=320&height=180&mode=194
	 * &format=webp"; null while the url is unknown.
	 */
	@Override
	public String getUrl(Context context)
	{
		String url = posterUrl;
		if (url != null && GlobalDefs.isImageCDN(url)) {
			url += (width != 0 ? "&width=" + width : "")
					+ (height != 0 ? "&height=" + height : "")
					+ (mode != 0 ? "&mode=" + mode : "")
					+ "&format=webp";
		}
		return url;
	}

	@Override
	public void loadFromStream(InputStream stream)
	{
		Bitmap bitmap = ImageUtil.loadFromStream(stream);
		// Mixed mode also keeps a strong reference, until clearImageIfMixedSoftReferenceImage.
		image = useMixedSoftReferenceImage ? bitmap : null;
		softImage = new SoftReference<>(bitmap);
	}

	@Override
	public Header[] getHttpHeaders(Context context)
	{
		return null;
	}

	public String getPosterUrl()
	{
		return posterUrl;
	}

	public void setPosterUrl(String posterUrl)
	{
		this.posterUrl = posterUrl;
	}

	public String getVideoId()
	{
		return videoId;
	}

	public boolean isThumbnail()
	{
		return thumbnail;
	}

	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	/**
	 * Prefers the strong reference; the soft one may already be cleared.
	 */
	public Bitmap getImage()
	{
		if (image != null) {
			return image;
		}
		return softImage != null ? softImage.get() : null;
	}

	/**
	 * Replaces both references; null releases the bitmap.
	 */
	public void setImage(Bitmap image)
	{
		this.image = useMixedSoftReferenceImage ? image : null;
		this.softImage = image != null ? new SoftReference<>(image) : null;
	}

	public void setUseMixedSoftReferenceImage(boolean use)
	{
		useMixedSoftReferenceImage = use;
	}

	public void clearImageIfMixedSoftReferenceImage()
	{
		if (useMixedSoftReferenceImage) {
			image = null;
		}
	}

	public OnLoadCallback getOnLoadCallback()
	{
		return onLoadCallback;
	}

	public void setOnLoadCallback(OnLoadCallback onLoadCallback)
	{
		this.onLoadCallback = onLoadCallback;
	}

	public interface OnLoadCallback {
		void onVideoPosterLoaded(VideoPoster videoPoster);
	}
}
