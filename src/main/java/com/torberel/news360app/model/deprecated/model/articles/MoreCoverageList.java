/*
 * Pages through the articles of one cluster. getUrl builds a request for the current page and page
 * size, and loadFromJSON appends that page's articles while recording whether another page exists
 * and the total count. setPage chooses the page the next URL asks for, and because loading
 * appends, the results of successive pages accumulate in one list. Subclasses reuse the parsing by
 * passing a different reply root name through the protected constructor.
 */
package com.torberel.news360app.model.deprecated.model.articles;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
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

public class MoreCoverageList extends LoadableModelObjectBase{

    private static final long serialVersionUID = 351843552981787386L;
    /**
     * Filled in order with the server base, the user UID, the cluster id, the page number and the
     * page size.
     */
    private static final String GET_UID_MORE_COVERAGE_LIST_URL = "%s/%s/cluster/articles/%d/%d/%d";
    private static final String GET_MORE_COVERAGE_LIST_ROOT = "GetClusterArticlesResult";

    public static final Creator<MoreCoverageList> CREATOR = new Creator<MoreCoverageList>() {
        @Override
        public MoreCoverageList createFromParcel(Parcel source) {
            return new MoreCoverageList(source);
        }

        @Override
        public MoreCoverageList[] newArray(int size) {
            return new MoreCoverageList[size];
        }
    };

    protected final long id;
    /**
     * Starts true, so a fresh list counts as having a page to fetch, and each load overwrites it
     * from the reply.
     */
    protected boolean isNextPageAvaiable = true;
    protected int totalCount;
    protected final List<Headline> originalArticles = Collections.synchronizedList(new ArrayList<Headline>());
    protected int currentPage;
    /**
     * Goes into every request URL, and nothing in this class changes it from 20.
     */
    protected int pageSize = 20;
    protected boolean isNextArticlesList;
    /**
     * The reply's root object; MediaArticlesList names its own.
     */
    protected String rootTagName = GET_MORE_COVERAGE_LIST_ROOT;

    /**
     * Pages are numbered from 1, so a new list requests the first page.
     */
    protected MoreCoverageList(long id) {
        this.id = id;
        currentPage = 1;
    }

    protected MoreCoverageList(long id, String rootTagName) {
        this(id);
        this.rootTagName = rootTagName;
    }

    /**
     * Reads in the order writeToParcel writes: superclass state, id, totalCount, the two flag
     * bytes, the article array, then currentPage.
     */
    public MoreCoverageList(Parcel source) {
        super(source);

        id = source.readLong();
        totalCount = source.readInt();
        // Booleans travel as single bytes, 1 for true and 0 for false.
        isNextPageAvaiable = source.readByte() != 0;
        isNextArticlesList = source.readByte() != 0;
        originalArticles.addAll(Arrays.asList(Headline.getHeadlines(source.readParcelableArray(Headline.class.getClassLoader()))));
        currentPage = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeInt(totalCount);
        dest.writeByte((byte) (isNextPageAvaiable ? 1 : 0));
        dest.writeByte((byte) (isNextArticlesList ? 1 : 0));
        dest.writeParcelableArray(originalArticles.toArray(new Parcelable[originalArticles.size()]), flags);
        dest.writeInt(currentPage);
    }

    public long getId() {
        return id;
    }

    public long getArticleId() {
        return id;
    }

    public boolean isNextPageAvaiable() {
        return isNextPageAvaiable;
    }

    public void setNextPageAvaiable(boolean isNextPageAvaiable) {
        this.isNextPageAvaiable = isNextPageAvaiable;
    }

    public List<Headline> getArticles() {
        return originalArticles;
    }

    @Override
    public void loadFromJSON(JSONObject json) {
        try {
            // IsNextResultAvailable and TotalCount are required and throw when absent, while a
            // missing Articles array just adds nothing.
            JSONObject jsonObject = json.getJSONObject(getRootTagName());
            isNextPageAvaiable = jsonObject.getBoolean("IsNextResultAvailable");
            totalCount = jsonObject.getInt("TotalCount");
            JSONArray articlesArr = jsonObject.optJSONArray("Articles");
            if(articlesArr != null){
                int count = articlesArr.length();
                for (int indx = 0; indx < count; indx++) {
                    JSONObject obj = articlesArr.getJSONObject(indx);
                    originalArticles.add(Article.fromV3Json(obj));
                }
            }
        }
        catch (JSONException e) {
            Log.e("com.torberel.model", e.getMessage());
            // Wrapped so that callers see one error type for any malformed reply, and articles
            // added before the failure remain in the list.
            throw new InvalidServerObjectError(e);
        }
    }

    @Override
    public String getUrl(Context context) {
        // For cluster 7 on page 2 with the default size, the path ends in
        // "/cluster/articles/7/2/20".
        return String.format(Locale.US, GET_UID_MORE_COVERAGE_LIST_URL, GlobalDefs.getV3Server(), getUID(context), id, currentPage, pageSize);
    }

    public void setPage(int page) {
        currentPage = page;
    }

    public int getPage() {
        return currentPage;
    }

    public void setIsNextArticlesList(boolean is){
        isNextArticlesList = is;
    }

    public boolean issNextArticlesList(){
        return isNextArticlesList;
    }

    public String getRootTagName() {
        return rootTagName;
    }
}
