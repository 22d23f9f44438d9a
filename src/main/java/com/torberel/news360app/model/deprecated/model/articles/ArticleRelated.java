/*
 * Holds the images, related headlines and videos that the server returns for one article id,
 * requested from a URL built from that id. loadFromJSON fills the three lists from the
 * "GetArticleRelatedResult" object of the reply. The parcel constructor and writeToParcel carry
 * the id and the lists across process boundaries in one fixed order. This class only ever appends
 * to the lists, and the getters hand out the same live lists that loading fills.
 */
package com.torberel.news360app.model.deprecated.model.articles;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.videos.Video;
import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holding reference to resources, related to the same or similar article
 * 
 */
public class ArticleRelated extends LoadableModelObjectBase {
    private static final long serialVersionUID = 4401243645466695176L;

    public static final Creator<ArticleRelated> CREATOR = new Creator<ArticleRelated>() {
        public ArticleRelated createFromParcel(Parcel source) {
            return new ArticleRelated(source);
        }

        public ArticleRelated[] newArray(int size) {
            return new ArticleRelated[size];
        }
    };

    /**
     * Filled by getUrl with the server base, the user UID and the article id.
     */
    private static final String GET_ARTICLE_RELATED_URL = "%s/%s/article/related/%d";

    private long id;

    /**
     * The synchronized wrappers make single add and get calls atomic, but a caller iterating a
     * list returned by a getter still has to synchronize on that list.
     */
    private List<NewsImage> images = Collections.synchronizedList(new ArrayList<NewsImage>());
    private List<Headline> articles = Collections.synchronizedList(new ArrayList<Headline>());
    private List<Video> videos = Collections.synchronizedList(new ArrayList<Video>());

    public ArticleRelated(long id, String trackingCode){
        this.id = id;
        setTrackingCode(trackingCode);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the superclass state, so
     * changing one side alone misaligns every later read.
     */
    @SuppressWarnings("unchecked")
    public ArticleRelated(Parcel source) {
        super(source);
        id = source.readLong();
        source.readTypedList(images, NewsImage.CREATOR);
        // Headlines travel as a Parcelable array rather than a typed list, so each element is
        // recreated through its own class, such as Article, before Headline.getHeadlines converts
        // the array.
        articles.addAll(Arrays.asList(Headline.getHeadlines(source.readParcelableArray(Headline.class.getClassLoader()))));
        source.readTypedList(videos, Video.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeTypedList(images);
        dest.writeParcelableArray(articles.toArray(new Parcelable[articles.size()]), flags);
        dest.writeTypedList(videos);
    }

    @Override
    public void loadFromJSON(JSONObject json) {
        // Entries are appended to whatever the lists already hold. A missing or non-array
        // "Images", "RelatedArticles" or "Video" key leaves that list unchanged, while a missing
        // root object throws.
        try {
            JSONObject root = json.getJSONObject("GetArticleRelatedResult");
            JSONArray array = root.optJSONArray("Images");
            if(array != null){
                for (int i = 0; i < array.length(); i++) {
                    NewsImage image = NewsImage.fromJson(array.getJSONObject(i), 3);
                    images.add(image);
                }
            }
            array = root.optJSONArray("RelatedArticles");
            if(array != null){
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Article article = Article.fromV3Json(obj);
                    articles.add(article);
                }
            }
            array = root.optJSONArray("Video");
            if(array != null){
                for (int i = 0; i < array.length(); i++) {
                    Video video = Video.fromJson(array.getJSONObject(i), 3);
                    videos.add(video);
                }
            }
        } catch (JSONException e) {
            // One malformed element aborts the whole parse, and items added before it stay in the
            // lists.
            Log.e("com.torberel.model", e.getMessage());
            throw new InvalidServerObjectError(e);
        }
    }

    @Override
    public String getUrl(Context context) {
        // Locale.US keeps the id in ASCII digits, so for id 42 the path ends in
        // "/article/related/42".
        return String.format(Locale.US, GET_ARTICLE_RELATED_URL, GlobalDefs.getV3Server(), getUID(context), id);
    }

    /**
     * True only when all three lists are empty, for example before loading or after a reply that
     * holds none of the three arrays.
     */
    public boolean isEmpty(){
        return images.isEmpty() && articles.isEmpty() && videos.isEmpty();
    }

    public List<NewsImage> getImages() {
        return images;
    }

    public List<Headline> getArticles() {
        return articles;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public long getId() {
        return id;
    }
}
