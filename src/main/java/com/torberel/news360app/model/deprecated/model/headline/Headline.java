/*
 * Models one news article. parseFromV5 fills it from a server JSON object, writeToParcel and the
 * Parcel constructor carry it between Android components, and getters feed display and statistics
 * code. The parcel format is a fixed sequence of fields that both sides must read and write in the
 * same order. JSON parsing also derives the web-view flags and the reader settings stored on the
 * Source from the article's default view and its disabled view transitions. Tags, videos, authors
 * and attributions live in synchronized lists that are refilled in place.
 */
package com.torberel.news360app.model.deprecated.model.headline;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;

import com.torberel.news360app.model.deprecated.model.base.AsyncCommandArguments;
import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.media.Attribution;
import com.torberel.news360app.model.deprecated.model.media.Author;
import com.torberel.news360app.model.deprecated.model.videos.Video;
import com.torberel.news360app.model.deprecated.model.videos.VideoPoster;
import com.torberel.news360app.model.entity.audio.Audio;
import com.torberel.news360app.model.entity.profile.theme.Source;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.model.helper.V5ParseHelper;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.DateTools;
import com.torberel.news360app.tools.ParcelUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Headline extends LoadableModelObjectBase implements AsyncCommandArguments, Serializable {

	private static final long serialVersionUID = -6431861106948783693L;

	/**
	 * Article views named by the server. getClientView maps every string other than "reader" and
	 * "web" to EXCERPT.
	 */
	enum ClientView {
		EXCERPT,
		READER,
		WEB
	}

	public static final Parcelable.Creator<Headline> CREATOR = new Parcelable.Creator<Headline>() {
		public Headline createFromParcel(Parcel in) {
			return new Headline(in);
		}

		public Headline[] newArray(int size) {
			return new Headline[size];
		}
	};

	protected long id;
	protected String title;
	
	/**
	 * These lists are final and synchronized; setTags, setVideos and parsing clear and refill
	 * them, so callers holding the reference see the new contents.
	 */
	protected final List<Tag> tags = Collections.synchronizedList(new ArrayList<>());
	protected final List<Video> videos = Collections.synchronizedList(new ArrayList<>());
	
	protected Source source;
	
	protected Date publishDate;
	
	protected NewsImage image;
	
	protected boolean isPromoted;
	protected double cpc;
	protected boolean isTestCampaign;
	
	protected boolean isRead;
	protected boolean isFresh;
	protected boolean isFullText;
	protected boolean hasVideo;

	protected int sourcesCount;
	protected int moreSourcesCount;
	
	protected int currentSide;

	protected String webViewUrl;
	protected String sharingUrl;
	protected String ampUrl;
	protected String htmlText;
	protected String previewText;

	protected int color;

	protected String promotedBy;

	protected boolean onlyWebView;
	protected boolean hideWebView;
	protected boolean isAddToHomeDisabled;

	protected List<String> summary;
	/**
	 * Not final, because onDeserialized recreates authors and attributions when Java
	 * deserialization leaves them null.
	 */
	protected List<Author> authors = Collections.synchronizedList(new ArrayList<>());
	protected List<Attribution> attributions = Collections.synchronizedList(new ArrayList<>());

	protected int fullTextLength;

	protected String impressionTrackingUrl;
	protected String readTrackingUrl;

	protected Audio audio;


	public Headline()
	{

	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; any mismatch shifts every later
	 * value.
	 */
	public Headline(Parcel in)
	{
		super(in);
		
		id = in.readLong();
		title = in.readString();
		
		source = in.readParcelable(Source.class.getClassLoader());
		
		long timestamp = in.readLong();
		
		// A stored 0 stands for no publish date, matching the 0 that writeToParcel writes for a
		// null date.
		if(timestamp > 0)
		{			
			publishDate = new Date(timestamp);
		}
		
		// previewText is not in the parcel; passing true rebuilds it from the HTML.
		setHtmlText(in.readString(), true);
		
		image = in.readParcelable(NewsImage.class.getClassLoader());
		
		tags.addAll(Arrays.asList(ParcelUtils.readParcelableArray(in, Tag.class)));
		
		isPromoted = in.readByte() != 0;
		
		cpc = in.readDouble();
		
		isTestCampaign = in.readByte() != 0;
		isRead = in.readByte() != 0;
		isFresh = in.readByte() != 0;
		isFullText = in.readByte() != 0;
		hasVideo = in.readByte() != 0;
				
		in.readTypedList(videos, Video.CREATOR);
		
		sourcesCount = in.readInt();
		moreSourcesCount = in.readInt();
		currentSide = in.readInt();

		webViewUrl = in.readString();
		sharingUrl = in.readString();
		ampUrl = in.readString();
		
		promotedBy = in.readString();

		onlyWebView = in.readByte() != 0;
		isAddToHomeDisabled = in.readByte() != 0;

		authors.addAll(Arrays.asList(ParcelUtils.readParcelableArray(in, Author.class)));
		attributions.addAll(Arrays.asList(ParcelUtils.readParcelableArray(in, Attribution.class)));

		hideWebView = in.readByte() != 0;

		// A fresh list is needed because readStringList fills an existing list rather than
		// returning one.
		summary = new ArrayList<>();
		in.readStringList(summary);

		fullTextLength = in.readInt();

		impressionTrackingUrl = in.readString();
		readTrackingUrl = in.readString();

		audio = in.readParcelable(Audio.class.getClassLoader());
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{	
		// Every change to the order or set of fields below must be mirrored in the Parcel
		// constructor.
		super.writeToParcel(dest, flags);	
		
		dest.writeLong(id);
		dest.writeString(title);
		
		dest.writeParcelable(source, flags);
		
		// A null date is written as 0, which the reader turns back into null.
		dest.writeLong(publishDate != null ? publishDate.getTime() : 0);
		
		dest.writeString(htmlText);
		
		dest.writeParcelable(image, flags);
		
		ParcelUtils.writeParcelableArray(tags, dest, flags);
		
		dest.writeByte((byte) (isPromoted ? 1 : 0));
		
		dest.writeDouble(cpc);
		
		dest.writeByte((byte) (isTestCampaign ? 1 : 0));
		dest.writeByte((byte) (isRead ? 1 : 0));
		dest.writeByte((byte) (isFresh ? 1 : 0));
		dest.writeByte((byte) (isFullText ? 1 : 0));
		dest.writeByte((byte) (hasVideo ? 1 : 0));
				
		dest.writeTypedList(videos);
		
		dest.writeInt(sourcesCount);
		dest.writeInt(moreSourcesCount);
		dest.writeInt(currentSide);
		
		dest.writeString(webViewUrl);
		dest.writeString(sharingUrl);
		dest.writeString(ampUrl);

		dest.writeString(promotedBy);

		dest.writeByte((byte) (onlyWebView ? 1 : 0));
		dest.writeByte((byte) (isAddToHomeDisabled ? 1 : 0));

		ParcelUtils.writeParcelableArray(authors, dest, flags);
		ParcelUtils.writeParcelableArray(attributions, dest, flags);

		dest.writeByte((byte) (hideWebView ? 1 : 0));

		dest.writeStringList(summary);

		dest.writeInt(fullTextLength);

		dest.writeString(impressionTrackingUrl);
		dest.writeString(readTrackingUrl);

		dest.writeParcelable(audio, flags);
	}

	/**
	 * Called after Java deserialization. It restores empty synchronized lists for authors and
	 * attributions when they came back null, so the getters and parseAuthors/parseAttributions can
	 * assume non-null lists.
	 */
	public void onDeserialized()
	{
		if (authors == null)
			authors = Collections.synchronizedList(new ArrayList<>());

		if (attributions == null)
			attributions = Collections.synchronizedList(new ArrayList<>());
	}

	/**
	 * Casts each element in order; a non-Headline element throws ClassCastException.
	 */
	public static Headline[] getHeadlines(final Parcelable[] aArray)
	{
		final Headline[] result = new Headline[aArray.length];
		for (int i = 0; i < aArray.length; i++){
			result[i] = (Headline) aArray[i];
		}
		return result;
	}
	
	public long getId() {
		return id;
	}

	/**
	 * Returns the same value as getId.
	 */
	public long getArticleId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isFresh() {
		return isFresh;
	}

	public void setFresh(boolean isFresh) {
		this.isFresh = isFresh;
	}

	public int getCurrentSide() {
		return currentSide;
	}

	public void setCurrentSide(int currentSide) {
		this.currentSide = currentSide;
	}

	public int getMoreSourcesCount() {
		return moreSourcesCount;
	}

	public int getSourcesCount() {
		return sourcesCount;
	}

	/**
	 * Changes only sourcesCount; moreSourcesCount is derived from more_count during parsing and is
	 * not updated here.
	 */
	public void setSourceCount(int sourcesCount) {
		this.sourcesCount = sourcesCount;
	}

	public Date getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}

	public Source getSource() {
		return source;
	}
	
	public void setSource(Source source)
	{
		this.source = source;
	}

	public boolean isRead() {
		return isRead;
	}

	public boolean isPromoted() {
		return isPromoted;
	}

	public void setPromoted(boolean isPromoted) {
		this.isPromoted = isPromoted;
	}

	public boolean isTestCampaign() {
		return isTestCampaign;
	}

	/**
	 * Also true for an article force-loaded from storage whose source allows saving full text,
	 * even when the server sent is_full_text false.
	 */
	public boolean isFullText() {
		return isFullText || isBrokenSavedFullText();
	}
	
	private boolean isBrokenSavedFullText()
	{
		// Uses the inherited force-load-from-storage flag; when that flag is clear, the result is
		// false regardless of the source.
		return isForceLoadFromStorage() ? isSaveFullTextAllowed() : false;
	}

	public void setFullText(boolean isFullText) {
		this.isFullText = isFullText;
	}

	public boolean isSaveFullTextAllowed()
	{
		// False when there is no source.
		return getSource() != null && getSource().isSaveFullTextAllowed();
	}

	public double getCpc() {
		return cpc;
	}
	
	public String getPromotedBy() {
		return promotedBy;
	}
	
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	
	public List<Tag> getElements() {
		return tags;
	}
	
	/**
	 * Builds a new list on each call, in tag order.
	 */
	public List<String> getElementNames() {
		List<Tag> tags = getElements();
		List<String> names = new ArrayList<>();
		
		for (Tag tag : tags) 
		{
			names.add(tag.getName());
		}
		return names;
	}

	public String getPreviewText() {
		return previewText;
	}
	public String getHtmlText() {
		return htmlText;
	}
	public void setHtmlText(String htmlText) {
		setHtmlText(htmlText, false);
	}
	/**
	 * previewText changes only when makePreviewText is true; with false, any earlier preview is
	 * left as it was. To build the preview, img tags and newlines are removed, then the rest is
	 * turned into plain text. For example, "a<img src='x'>\nb" becomes "ab".
	 */
	public void setHtmlText(String htmlText, boolean makePreviewText) {
		this.htmlText = htmlText;
		
		if(makePreviewText)
		{
			if(htmlText != null)
			{
				this.previewText = Html.fromHtml(htmlText.replaceAll("<img([^>]*)>", "").replaceAll("\n", ""))
						.toString();
			}
			else
			{
				this.previewText = null;
			}
		}
	}

	public NewsImage getImage() {
		return image;
	}
	public void setImage(NewsImage image) {
		this.image = image;
	}

	public boolean isHasVideo() {
		return hasVideo;
	}
	
	public void setHasVideo(boolean hasVideo) {
		this.hasVideo = hasVideo;
	}
	
	public List<Video> getVideos() {
		return videos;
	}

	public void setVideos(List<Video> videos)
	{
		// Clears first, so a null argument leaves the list empty.
		this.videos.clear();

		if (videos != null)
			this.videos.addAll(videos);
	}
	
	public Video getVideo()
	{
		List<Video> videos = getVideos();
		
		// The first video counts as the article's video; an empty list gives null.
		return videos.size() > 0 ? videos.get(0) : null;
	}
	
	public VideoPoster getVideoPoster()
	{
		Video video = getVideo();
		
		// Uses the poster at index 0 of the first video.
		return video != null ? video.getPoster(0) : null;
	}

	public boolean isOnlyWebView()
	{
		return onlyWebView;
	}

    public boolean isAddToHomeDisabled() {
        return isAddToHomeDisabled;
    }

    public List<Author> getAuthors()
    {
        return authors;
    }

    public List<Attribution> getAttributions()
    {
        return attributions;
    }

	public boolean isHideWebView()
	{
		return hideWebView;
	}

	public List<String> getSummary()
	{
		return summary;
	}

	public int getFullTextLength()
	{
		return fullTextLength;
	}

	public int getColor()
	{
		return color;
	}

	public String getImpressionTrackingUrl()
	{
		return impressionTrackingUrl;
	}

	public void setImpressionTrackingUrl(String impressionTrackingUrl)
	{
		this.impressionTrackingUrl = impressionTrackingUrl;
	}

	public void setReadTrackingUrl(String readTrackingUrl)
	{
		this.readTrackingUrl = readTrackingUrl;
	}

	public String getReadTrackingUrl()
	{
		return readTrackingUrl;
	}

	public void setAudio(Audio audio)
	{
		this.audio = audio;
	}

	public Audio getAudio()
	{
		return audio;
	}

	@Override
	public final void loadFromJSON(JSONObject m) {
		try {
			parseFromV5(m);
		} catch (JSONException e) {
			Log.e("com.torberel.model", e.getMessage());
			throw new InvalidServerObjectError(e);
		}
	}

	protected void parseFromV5(JSONObject m) throws JSONException {
		// getLong and getString throw when id, title or published are missing, so those three keys
		// are required. The remaining keys use opt* readers with defaults.
		id = m.getLong("id");
		setTrackingCode(Long.toString(id));

		title = getCorrectedJsonString(m.getString("title"));
		publishDate = DateTools.parseISO8601DateTimeFormat(getCorrectedJsonString(m.getString("published")));

		// optString returns an empty string for a missing key, so these fields become "" rather
		// than null after parsing.
		setHtmlText(new String(m.optString("text").toCharArray()), true);

		webViewUrl = new String(m.optString("url").toCharArray());
		sharingUrl = new String(m.optString("sharing_url").toCharArray());
        ampUrl = new String(m.optString("amp_url").toCharArray());

		isFullText = m.optBoolean("is_full_text");
		hasVideo = m.optBoolean("has_video");
		sourcesCount = m.optInt("more_count");
		// more_count is kept as is, and the extra-sources count is one less, floored at zero. For
		// example, 3 gives 2, and 0 gives 0.
		moreSourcesCount = Math.max(0, sourcesCount - 1);
		fullTextLength = m.optInt("full_text_length");

		// A missing default_view yields "", which maps to EXCERPT.
		ClientView defaultClientView = getClientView(m.optString("default_view"));
		Map<ClientView, List<ClientView>> disabledTransitions = parseDisabledTransitions(m.optJSONObject("disabled_view_transitions"));
		List<ClientView> webDisabledTransitions = disabledTransitions.get(ClientView.WEB);

		// A WEB default view forces web-only. Otherwise the web view is hidden only when the "web"
		// entry disables both other views. For example, {"web":["excerpt","reader"]} sets
		// hideWebView, while {"web":["reader"]} does not.
		if (defaultClientView == ClientView.WEB) {
			onlyWebView = true;
		} else if (webDisabledTransitions != null) {
			boolean useExcerpt = webDisabledTransitions.contains(ClientView.EXCERPT);
			boolean useReader = webDisabledTransitions.contains(ClientView.READER);

			hideWebView = useExcerpt && useReader;
		}

		V5ParseHelper parseHelper = new V5ParseHelper();

		// The permission is stored on the parsed source; when the JSON has no source object, the
		// flag is not kept.
		boolean allowSaveFullText = m.optBoolean("allow_save_full_text");
		JSONObject sourceObj = m.optJSONObject("source");
		if (sourceObj != null) {
			source = parseHelper.source(sourceObj);
			source.setSaveFullTextAllowed(allowSaveFullText);
		}

		// Both reader options default to true. The "reader" entry turns off reader-in-web-view
		// when it lists "web", and reader-with-article when it lists "excerpt".
		boolean readerInWeb = true;
		boolean readerInArticle = true;
		List<ClientView> excerptDisabledTransitions = disabledTransitions.get(ClientView.READER);
		if (excerptDisabledTransitions != null) {
			readerInWeb = !excerptDisabledTransitions.contains(ClientView.WEB);
			readerInArticle = !excerptDisabledTransitions.contains(ClientView.EXCERPT);
		}
		if (source != null) {
			source.setShowReaderInWebView(readerInWeb);
			source.setShowReaderWithArticle(readerInArticle);
		}

		// Tags are rebuilt from scratch, and only parsed themes that are Tag instances are kept;
		// nulls and other theme kinds are dropped.
		getElements().clear();
		JSONArray tagsArr = m.optJSONArray("tags");
		if (tagsArr != null) {
			int len = tagsArr.length();
			for (int i = 0; i < len; i++) {
				Theme theme = parseHelper.theme(tagsArr.getJSONObject(i));
				if (theme != null && theme instanceof Tag) {
					getElements().add((Tag) theme);
				}
			}
		}

		JSONObject coverImage = m.optJSONObject("cover_image");
		if (coverImage != null) {
			image = NewsImage.fromJson(coverImage, 5);
		}

		JSONObject coverVideo = m.optJSONObject("cover_video");
		if (coverVideo != null) {
			// The cover video replaces all videos with a one-element list; without it, existing
			// videos stay.
			setVideos(Collections.singletonList(Video.fromJson(coverVideo)));
		}

		// summary is replaced only when the array is present. Authors and attributions are always
		// cleared first, so a missing array leaves them empty.
		parseSummary(m.optJSONArray("summary"));
		parseAuthors(m.optJSONArray("authors"));
		parseAttributions(m.optJSONArray("attributions"));

		JSONObject promoObject = m.optJSONObject("promo");
		// Only a promo object marks the article as promoted. optDouble gives NaN when
		// cost_per_click is missing, and optString gives "" for the missing strings.
		if (promoObject != null) {
			isPromoted = true;
			isTestCampaign = promoObject.optBoolean("is_test");
			promotedBy = promoObject.optString("promoted_by");
			cpc = promoObject.optDouble("cost_per_click");
			impressionTrackingUrl = promoObject.optString("impression_tracking_url");
			readTrackingUrl = promoObject.optString("read_tracking_url");
		}

		JSONObject audioObject = parseHelper.dictionary(m, "audio", false);
		// Audio is set only when the helper returns an audio object; its url is read through the
		// helper as well.
		if (audioObject != null) {
			audio = new Audio();
			audio.setUrl(parseHelper.string(audioObject, "url", true));
		}
	}

	/**
	 * Maps each key, via getClientView, to the views it disables. A null object gives an empty
	 * map, so lookups return null. Unknown keys fold into EXCERPT, and keys that map to the same
	 * view overwrite each other. For example, {"web":["reader"],"reader":[]} gives {WEB:[READER],
	 * READER:[]}.
	 */
	private Map<ClientView, List<ClientView>> parseDisabledTransitions(JSONObject clientTransitions) throws JSONException {
		Map<ClientView, List<ClientView>> result = new HashMap<>();
		if (clientTransitions == null) {
			return result;
		}
		Iterator<String> clientViewIterator = clientTransitions.keys();

		while (clientViewIterator.hasNext()) {
			String clientViewStr = clientViewIterator.next();
			List<ClientView> disabledClientViews = parseDisabledTransitions(clientTransitions, clientViewStr);

			result.put(getClientView(clientViewStr), disabledClientViews);
		}
		return result;
	}

	private List<ClientView> parseDisabledTransitions(JSONObject object, String key) throws JSONException {
		List<ClientView> disabledTransitions = new ArrayList<>();
		// A key whose value is not an array yields an empty list.
		JSONArray disabledNamesArray = object.optJSONArray(key);
		if (disabledNamesArray != null) {
			for (int j = 0; j < disabledNamesArray.length(); j++) {
				disabledTransitions.add(getClientView(disabledNamesArray.getString(j)));
			}
		}

		return disabledTransitions;
	}

	/**
	 * Matching is exact and case-sensitive, so "Reader" and "" both map to EXCERPT.
	 */
	private ClientView getClientView(String viewStr) {
		if (viewStr.equals("reader")) {
			return ClientView.READER;
		} else if (viewStr.equals("web")) {
			return ClientView.WEB;
		}

		return ClientView.EXCERPT;
	}

	private void parseSummary(JSONArray summaryArray) throws JSONException
	{
		if (summaryArray != null)
		{
			summary = new ArrayList<>();

			int len = summaryArray.length();
			for (int i = 0; i < len; i++) {
				summary.add(summaryArray.getString(i));
			}
		}
	}

    private void parseAuthors(JSONArray authorsArray) throws JSONException
    {
        authors.clear();

        if(authorsArray != null)
        {
            int len = authorsArray.length();
            for (int i = 0; i < len; i++) {
                Author author = new Author(0L);
                // Each entry is loaded by the object's own loadFromJSON. A non-object entry makes
                // getJSONObject throw, which fails the whole parse.
                author.loadFromJSON(authorsArray.getJSONObject(i));
                authors.add(author);
            }
        }
    }

    private void parseAttributions(JSONArray attributionsArray) throws JSONException
    {
        attributions.clear();

        if(attributionsArray != null)
        {
            int len = attributionsArray.length();
            for (int i = 0; i < len; i++) {
                Attribution attribution = new Attribution();
				attribution.loadFromJSON(attributionsArray.getJSONObject(i));
                attributions.add(attribution);
            }
        }
    }

	public String getWebViewUrl() {
		return webViewUrl;
	}

	public void setWebViewUrl(String webViewUrl) {
		this.webViewUrl = webViewUrl;
	}

	public String getSharingUrl() {
		return sharingUrl;
	}

	public void setSharingUrl(String sharingUrl) {
		this.sharingUrl = sharingUrl;
	}

	public String getAmpUrl() {
		return ampUrl;
	}

	public void setAmpUrl(String ampUrl) {
		this.ampUrl = ampUrl;
	}

	@Override
	public String getUrl(Context context)
	{
		// No context-dependent URL is provided; the result is always null.
		return null;
	}

	/**
	 * Replaces the contents in place and keeps the same synchronized list.
	 */
	public void setTags(List<Tag> tags)
	{
		this.tags.clear();
		this.tags.addAll(tags);
	}
	
	/**
	 * Ready exactly when the inherited error state is not set.
	 */
	public boolean isReadyForLayout()
	{
		return !isError();
	}
	
	@Override
	public long getIdArg(Class<?> cls)
	{
		// Returns the article id whichever class is asked for.
		return id;
	}

	public int getDefaultColor() {
		// Indexes the palette by id modulo its length. For example, id 10 gives 10 % 4 = 2, the
		// third entry.
		return defaultColorArray[(int) (getId() % defaultColorArray.length)];
	}

	/**
	 * Palette for getDefaultColor; its length sets the modulus.
	 */
	private static final int[] defaultColorArray = {
			-11640480,
			-10925217,
			-9675190,
			-12627354,
	};

	/**
	 * Builds a statistics snapshot; topics is a new list of tag names taken at call time.
	 */
	public N360Statistics.ArticleOpenData getStats()
	{
		N360Statistics.ArticleOpenData articleOpenData = new N360Statistics.ArticleOpenData();
		articleOpenData.articleId = getId();
		articleOpenData.title = getTitle();
		articleOpenData.url = getWebViewUrl();
		articleOpenData.isPromoted = isPromoted();
		articleOpenData.topics = getElementNames();
		return articleOpenData;
	}
}
