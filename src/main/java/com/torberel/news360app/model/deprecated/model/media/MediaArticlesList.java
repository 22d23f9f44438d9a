/*
 * Pages through a media source's articles for one article as a MoreCoverageList whose place in the
 * feed is a server token rather than a page number. Each response's Token is kept and put into the
 * next request URL, and a zero token ends paging. The object can be passed between Android
 * components as a Parcelable, with the token written after the parent's fields. Its HTTP headers
 * add a NAPS header whose value depends on whether the device is a smartphone.
 */
package com.torberel.news360app.model.deprecated.model.media;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.torberel.news360app.model.deprecated.model.articles.MoreCoverageList;
import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.DeviceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaArticlesList extends MoreCoverageList {
    
    private final static String GET_MEDIA_ARTICLES_LIST_URL = "%s/source/articles/ex/%d/%d/%d"; //V3Server/UID/source/articles/ex/articleId/pageSize/token 
    
    /**
     * Zero before the first load and also the server's end marker, so the first request sends 0.
     */
    private long token = 0;

    public MediaArticlesList(long articleId) {
        super(articleId, "GetSourceArticlesExResult");
    }
    
    public MediaArticlesList(Parcel in) {
        super(in);
        // Read after super(in) because writeToParcel writes the token after the parent's fields,
        // and the two orders must match.
        token = in.readLong();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(token);
    }
    
    public static final Parcelable.Creator<MediaArticlesList> CREATOR = new Parcelable.Creator<MediaArticlesList>() {
        public MediaArticlesList createFromParcel(Parcel in) {
            return new MediaArticlesList(in);
        }
        public MediaArticlesList[] newArray(int size) {
            return new MediaArticlesList[size];
        }
    };
    
    public Header[] getHttpHeaders(Context context) {
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and would
        // reject add.
        final List<Header> headers =  new ArrayList<>(Arrays.asList(super.getHttpHeaders(context)));
        headers.add(new BasicHeader("NAPS", String.valueOf(getNAPSCount(context))));
        return headers.toArray(new Header[] {});
    }
    
    private int getNAPSCount(final Context context) {
        // Phones get getPhoneNAPSCount (1 here) and other devices get getTabletNAPSCount (6 here);
        // both are protected so subclasses can change the values.
        return DeviceManager.getInstance(context).isSmartphone() ? getPhoneNAPSCount(context) : getTabletNAPSCount();
    }

    protected int getPhoneNAPSCount(final Context context) {
        return 1;
    }
    
    protected int getTabletNAPSCount() {
        return 6;
    }
    
    public String getUrl(Context context) {
        // Locale.US keeps the digits ASCII. With article 42, page size 20 and token 0, the path
        // ends in /source/articles/ex/42/20/0.
        return String.format(Locale.US, "%s/%s/source/articles/ex/%d/%d/%d", 
                GlobalDefs.getV3Server(), getUID(context), getArticleId(), pageSize, token);
    }
    
    public void loadFromJSON(JSONObject jsonObject) {
        super.loadFromJSON(jsonObject);
        try  {
            final JSONObject root = jsonObject.getJSONObject(rootTagName);
            // optLong yields 0 when Token is missing or not numeric, which also turns paging off
            // below.
            token = root.optLong("Token");
            if (token == 0) {
                isNextPageAvaiable = false;
            }
        } catch (JSONException exception) {
            Log.e("com.torberel.model", exception.getMessage());
            // A JSONException, such as one for a missing root object, is logged and then rethrown
            // wrapped in InvalidServerObjectError.
            throw new InvalidServerObjectError(exception);
        }
    }
    

    private static final long serialVersionUID = -3464797473916260837L;
}
