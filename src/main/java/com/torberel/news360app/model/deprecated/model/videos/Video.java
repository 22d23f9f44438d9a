package com.torberel.news360app.model.deprecated.model.videos;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A video of an article: a YouTube video (played by id) or a generic one (played from its stream
 * url). It has one poster, looked up from YouTube when the server gives no poster url.
 */
public class Video implements Parcelable, Serializable {

	private static final long serialVersionUID = -7606468713934587547L;

	/**
	 * Parcelled by ordinal: append new constants at the end.
	 */
	public enum VideoType {
		GENERIC,
		YOUTUBE
	}

	private VideoType type = VideoType.GENERIC;
	private String url;
	private String streamUrl;
	private String youtubeVideoId;
	private int width;
	private int height;
	private long duration;
	private int indexInList;
	private List<VideoPoster> posters = new ArrayList<>();

	public Video()
	{
	}

	/**
	 * Reads in the order writeToParcel writes them.
	 */
	protected Video(Parcel in)
	{
		type = VideoType.values()[in.readInt()];
		url = in.readString();
		streamUrl = in.readString();
		youtubeVideoId = in.readString();
		width = in.readInt();
		height = in.readInt();
		duration = in.readLong();
		indexInList = in.readInt();
		in.readTypedList(posters, VideoPoster.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(type.ordinal());
		dest.writeString(url);
		dest.writeString(streamUrl);
		dest.writeString(youtubeVideoId);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeLong(duration);
		dest.writeInt(indexInList);
		dest.writeTypedList(posters);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
		public Video createFromParcel(Parcel in) {
			return new Video(in);
		}

		public Video[] newArray(int size) {
			return new Video[size];
		}
	};

	/**
	 * A v5 video: {type: youtube|generic, url, stream_url, youtube_id, width, height, duration
	 * (seconds), poster_url}.
	 */
	public static Video fromJson(JSONObject json)
	{
		return fromJson(json, 5);
	}

	/**
	 * A video of the given API version; v3 names the same fields Type, Url, StreamUrl, YoutubeId,
	 * Width, Height, Duration and PosterUrl.
	 */
	public static Video fromJson(JSONObject json, int version)
	{
		boolean v3 = version <= 3;
		Video video = new Video();
		String youtubeId = optString(json, v3 ? "YoutubeId" : "youtube_id");
		String typeName = optString(json, v3 ? "Type" : "type");
		video.type = "youtube".equalsIgnoreCase(typeName) || (typeName == null && youtubeId != null)
				? VideoType.YOUTUBE : VideoType.GENERIC;
		video.url = optString(json, v3 ? "Url" : "url");
		video.streamUrl = optString(json, v3 ? "StreamUrl" : "stream_url");
		video.youtubeVideoId = youtubeId;
		video.width = json.optInt(v3 ? "Width" : "width");
		video.height = json.optInt(v3 ? "Height" : "height");
		video.duration = json.optLong(v3 ? "Duration" : "duration");
		video.posters.add(new VideoPoster(optString(json, v3 ? "PosterUrl" : "poster_url"), youtubeId, false));
		return video;
	}

	/**
	 * The value, or null when it is missing, JSON null or empty.
	 */
	private static String optString(JSONObject json, String key)
	{
		String value = json.isNull(key) ? null : json.optString(key, null);
		return value == null || value.isEmpty() ? null : value;
	}

	/**
	 * A separate instance with the same values, made through a parcel.
	 */
	public Video copy()
	{
		Parcel parcel = Parcel.obtain();
		try {
			writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			return CREATOR.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}

	public VideoType getType()
	{
		return type;
	}

	/**
	 * The page of the video, opened outside the app.
	 */
	public String getUrl()
	{
		return url;
	}

	public String getStreamUrl()
	{
		return streamUrl;
	}

	public String getYoutubeVideoId()
	{
		return youtubeVideoId;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	/**
	 * In seconds; 0 when unknown.
	 */
	public long getDuration()
	{
		return duration;
	}

	/**
	 * "m:ss", or "h:mm:ss" from an hour on, e.g. 75 gives "1:15".
	 */
	public String getStringDuration()
	{
		long hours = duration / 3600;
		long minutes = duration / 60 % 60;
		long seconds = duration % 60;
		return hours > 0
				? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
				: String.format(Locale.US, "%d:%02d", minutes, seconds);
	}

	public int getIndexInList()
	{
		return indexInList;
	}

	public void setIndexInList(int indexInList)
	{
		this.indexInList = indexInList;
	}

	public List<VideoPoster> getPosters()
	{
		return posters;
	}

	/**
	 * The poster at that index, or null when there is none.
	 */
	public VideoPoster getPoster(int index)
	{
		return index >= 0 && index < posters.size() ? posters.get(index) : null;
	}
}
