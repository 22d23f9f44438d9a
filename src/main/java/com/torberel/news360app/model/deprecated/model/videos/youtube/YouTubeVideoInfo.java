package com.torberel.news360app.model.deprecated.model.videos.youtube;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.network.exception.ServerError;
import com.torberel.news360app.tools.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * YouTube's video info for one video id, asked for in the form of one player (the el parameter).
 * The answer is form-encoded (key=value&...); its pairs are read into a JSONObject for
 * loadFromJSON. An answer with status=fail raises ServerError with YouTube's reason.
 */
public abstract class YouTubeVideoInfo extends LoadableModelObjectBase {

	private static final long serialVersionUID = 6208310457183962104L;

	private static final String VIDEO_INFO_URL = "https://www.youtube.com/get_video_info?video_id=%s%s";

	private final String videoId;
	private final String playerType;
	private String thumbnailUrl;
	private String previewUrl;

	/**
	 * playerType is the el value ("embedded", "detailpage", "vevo"), or null for YouTube's default.
	 */
	protected YouTubeVideoInfo(String videoId, String playerType) {
		this.videoId = videoId;
		this.playerType = playerType;
	}

	@Override
	public String getUrl(Context context) {
		return String.format(VIDEO_INFO_URL, encode(videoId), playerType != null ? "&el=" + playerType : "");
	}

	/**
	 * YouTube gets only the User-Agent, none of the app's service headers.
	 */
	@Override
	public Header[] getHttpHeaders(Context context) {
		return new Header[] { new BasicHeader("User-Agent", getUserAgentString(context)) };
	}

	@Override
	public void loadFromStream(InputStream stream) {
		try {
			JSONObject json = new JSONObject();
			for (String pair : StringUtil.stringFromStream(stream).split("&")) {
				int index = pair.indexOf('=');
				if (index > 0) {
					json.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
				}
			}
			loadFromJSON(json);
		} catch (JSONException e) {
			throw new InvalidServerObjectError(e);
		} catch (IOException e) {
			throw new InvalidServerObjectError(e);
		}
	}

	/**
	 * The thumbnail is the small picture; the preview the largest one the answer names.
	 */
	@Override
	public void loadFromJSON(JSONObject json) {
		if ("fail".equals(json.optString("status"))) {
			throw new ServerError(json.optString("reason"));
		}
		thumbnailUrl = firstUrl(json, "thumbnail_url", "iurlmq", "iurl");
		previewUrl = firstUrl(json, "iurlmaxres", "iurlsd", "iurlhq", "iurl", "thumbnail_url");
	}

	public String getPreviewUrl(boolean isThumbnail) {
		return isThumbnail ? thumbnailUrl : previewUrl;
	}

	private static String firstUrl(JSONObject json, String... keys) {
		for (String key : keys) {
			String url = json.optString(key);
			if (!StringUtil.isNullOrEmpty(url)) {
				return url;
			}
		}
		return null;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
