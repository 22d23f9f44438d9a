/*
 * Full article built on Headline, filled from v5 JSON (fromJson and parseFromV5), old v3 JSON
 * (fromV3Json), a Parcel, or the saved-article store (loadFromStorage). Images live in this
 * class's own synchronized list; parseFromV5 moves the single parsed image into it, and getImage
 * reads the first entry. getUrl builds the v5 request URL from the id and user id. In the Parcel,
 * Headline fields come first, then a saved-flag byte, then the image list, and the constructor
 * must read them in that order.
 */
package com.torberel.news360app.model.deprecated.model.articles;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.base.AsyncCommandArguments;
import com.torberel.news360app.model.deprecated.model.base.StorageLoadable;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.media.Attribution;
import com.torberel.news360app.model.deprecated.model.media.Author;
import com.torberel.news360app.model.deprecated.model.videos.Video;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.entity.profile.theme.Source;
import com.torberel.news360app.model.helper.V3ParseHelper;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.DateTools;
import com.torberel.news360app.tools.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Article extends Headline implements StorageLoadable {

	private static final long serialVersionUID = -8521241461952290941L;

	/**
	 * Filled by getUrl with the server base, article id and user id: base "S", id 42 and uid "u"
	 * give "S/v5/articles/42?user_id=u".
	 */
	private static final String GET_UID_ARTICLE_URL = "%s/v5/articles/%d?user_id=%s";

	public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {

		@Override
		public Article createFromParcel(Parcel source) {
			return new Article(source);
		}

		@Override
		public Article[] newArray(int size) {
			return new Article[size];
		}
	};

	/**
	 * Final, so setImages and the loaders copy into this list rather than replacing it.
	 */
	private final List<NewsImage> images = Collections.synchronizedList(new ArrayList<NewsImage>());

	private boolean isSaved;

	/**
	 * Transient and not parcelled, like loadForPush, so both are false after deserialisation or
	 * unparcelling and affect only requests built on this instance.
	 */
	private transient boolean loadFullText;

	private transient boolean loadForPush;


	public Article(Parcel source) {
		super(source);
		// One byte per boolean; any nonzero byte means saved.
		isSaved = source.readByte() != 0 ? true : false;
		source.readTypedList(images, NewsImage.CREATOR);
	}

	public Article(long id){
		this.id = id;
	}

	@Deprecated
	public Article(){
		this(-1);
	}

	public Article(AsyncCommandArguments args) {
		// The id comes from the arguments by this class, and the tracking code is copied alongside
		// it.
		id = args.getIdArg(getClass());
		setTrackingCode(args.getTrackingCode());
	}

	public static Article fromJson(JSONObject object) {
		if (object == null) {
			return null;
		}

		// Starts with id -1 and relies on loadFromJSON to fill in the real id and fields.
		Article article = new Article(-1L);
		article.loadFromJSON(object);
		return article;
	}

	/**
	 * An article of the old v3 lists, whose fields are capitalised: Id, TrackingCode, Title,
	 * Published ("/Date(ms)/"), Text, Url and the Source tag.
	 */
	public static Article fromV3Json(JSONObject object) {
		// The opt methods return defaults instead of throwing, so a missing Id gives id 0 and
		// missing strings give "".
		Article article = new Article(object.optLong("Id"));
		article.setTrackingCode(object.optString("TrackingCode"));
		article.title = object.optString("Title");
		article.publishDate = DateTools.createDateFromJSONDate(object.optString("Published"));
		article.setHtmlText(object.optString("Text"), true);
		article.webViewUrl = object.optString("Url");
		JSONObject source = object.optJSONObject("Source");
		if (source != null) {
			// The source is parsed only when present; otherwise the Headline default stays.
			article.source = new V3ParseHelper().source(source);
		}
		return article;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeByte((byte) (isSaved ? 1 : 0));
		dest.writeTypedList(images);
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {

		in.defaultReadObject();

	}

	public List<NewsImage> getImages() {
		return this.images;
	}

	public void setImages(List<NewsImage> images) {
		// Copies into the existing list; passing null leaves it empty.
		this.images.clear();
		if (images != null) {
			this.images.addAll(images);
		}
	}

	@Override
	protected void parseFromV5(JSONObject jsonObj) throws JSONException {
		super.parseFromV5(jsonObj);

		// Clearing first means a reparse does not keep images from an earlier parse.
		images.clear();
		if (image != null) {
			images.add(image);

			//fixme
            //Приходится добавлять в список, потому заполнено одной картинкой
            //покрайней мере для статей
            //убираем чтобы не задвоить
            image = null;
		}
	}

	public boolean isSaved() {
		return this.isSaved;
	}

	public boolean isLoadFullText() {
		return this.loadFullText;
	}

    public void setLoadFullText(boolean loadFullText) {
        this.loadFullText = loadFullText;
    }

	public void setLoadForPush(boolean value) {
		this.loadForPush = value;
	}

	public boolean isLoadForPush() {
		return this.loadForPush;
	}

	@Override
	public String getUrl(Context context) {
		// The id is formatted with %d and the Locale.US format keeps digits ASCII on any device.
		String url = String.format(Locale.US, GET_UID_ARTICLE_URL, GlobalDefs.getV5Server(),
                getId(), getUID(context));

		// Appended with "&" because the query string already has user_id.
		if (loadFullText) {
			url += "&full_text=true";
		}

		return url;
	}

	@Override
	public boolean loadFromStorage(Context context) {
		// Returns false and leaves this article unchanged when nothing is saved under this id.
		Article savedArticle = AppStorage.getInstance(context)
				.getArticleStorage().loadSavedArticle(getId());

		if (savedArticle == null) {
			return false;
		}

		id = savedArticle.getId();

		Source s = savedArticle.getSource();
		if (s != null) {
			// Builds a fresh Source with the saved id, an empty name instead of a null one, and
			// copies of the listed flags; other Source fields keep their defaults.
			this.source = new Source(s.getId());
			this.source.setName(StringUtil.isNullOrEmpty(s.getName()) ? ""
					: s.getName());

			this.source.setFeatured(s.isFeatured());
			this.source.setFullTextAllowed(s.isFullTextAllowed());
			this.source.setSaveFullTextAllowed(s.isSaveFullTextAllowed());
			this.source.setShowFullText(s.isShowFullText());
			this.source.setShowReaderInWebView(s.isShowReaderInWebView());
			this.source.setShowReaderWithArticle(s.isShowReaderWithArticle());
		}

		title = savedArticle.getTitle();
		publishDate = savedArticle.getPublishDate();
		isPromoted = savedArticle.isPromoted();
		promotedBy = savedArticle.getPromotedBy();
		moreSourcesCount = savedArticle.getMoreSourcesCount();
		hasVideo = savedArticle.isHasVideo();

		List<Author> authors = savedArticle.getAuthors();
		this.authors.clear();

		if (authors != null) {
			this.authors.addAll(authors);
		}

		List<Attribution> attributes = savedArticle.getAttributions();
		this.attributions.clear();
		if (attributes != null) {
			this.attributions.addAll(attributes);
		}

		List<NewsImage> images = savedArticle.getImages();
		this.images.clear();
		if (images != null) {
			this.images.addAll(images);
		}

		List<Video> videos = savedArticle.getVideos();
		this.videos.clear();
		if (videos != null) {
			this.videos.addAll(videos);
		}

		setTrackingCode(savedArticle.getTrackingCode());
		webViewUrl = savedArticle.getWebViewUrl();
		sharingUrl = savedArticle.getSharingUrl();
		// When the saved article has no sharing URL, one is built from the id.
		if (StringUtil.isNullOrEmpty(sharingUrl)) {
			sharingUrl = GlobalDefs.getArticleUrl(id).toString();
		}
		htmlText = savedArticle.getHtmlText();

		// stored images are available
		for (NewsImage image : this.images) {
			image.updateStorageFileName(context, getId());
			image.setForceLoadFromStorage(true);
		}

		setLoadedFromStorage(true);
        // Marked saved because the data came from the saved store.
        isSaved = true;

		List<String> summaryList = savedArticle.getSummary();
		if (summaryList != null) {
			// A copy, so later changes to the saved article's list do not reach this one; a null
			// list leaves the current summary as is.
			summary = new ArrayList<String>(summaryList);
		}

		hideWebView = savedArticle.isHideWebView();
		onlyWebView = savedArticle.isOnlyWebView();
		isFullText = savedArticle.isFullText();
		fullTextLength = savedArticle.getFullTextLength();

		impressionTrackingUrl = savedArticle.getImpressionTrackingUrl();
		readTrackingUrl = savedArticle.getReadTrackingUrl();
		color = savedArticle.getColor();
		audio = savedArticle.getAudio();
		setTags(savedArticle.getElements());

		return true;
	}

	@Override
	public NewsImage getImage() {
		// Returns the first image or null when the list is empty, matching how parseFromV5 moves
		// the single image into the list.
		return (images != null && images.size() > 0) ? images.get(0) : null;
	}

	@Override
	public void loadFromStream(InputStream in) {
		super.loadFromStream(in);
	}

    @Override
    public boolean isReadyForLayout() {
        // Ready only when the article is loaded and the Headline checks also pass.
        return isLoaded() && super.isReadyForLayout();
    }

	/**
	 * Copies only id, tracking data, title, source, audio and the storage flag; text, images and
	 * videos are left empty.
	 */
	public static Article createLightArticle(Headline headline){
		Article article = new Article();
		article.setId(headline.getId());
		article.setTrackingCode(headline.getTrackingCode());
		article.setReadTrackingUrl(headline.getReadTrackingUrl());
		article.setImpressionTrackingUrl(headline.getImpressionTrackingUrl());
		article.setTitle(headline.getTitle());
		article.setSource(headline.getSource());
		article.setAudio(headline.getAudio());
		article.setForceLoadFromStorage(headline.isForceLoadFromStorage());

		return article;
	}

	/**
	 * One light article per headline, in the same order; an empty input gives an empty list.
	 */
	public static ArrayList<Headline> createLightArticles(List<Headline> headlines){
		ArrayList<Headline> result = new ArrayList<Headline>();

		for (int i = 0; i < headlines.size(); i++) {
			Headline headline = headlines.get(i);
			result.add(createLightArticle(headline));
		}

		return result;
	}

	@Override
	public boolean isV3Command() {
		// Returns false, consistent with getUrl building a v5 URL.
		return false;
	}
}
