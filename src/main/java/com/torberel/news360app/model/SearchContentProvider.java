/*
 * Answers the system search-suggestion query with headlines from the app's search API. A matching
 * query runs a fresh asynchronous headline search and blocks the calling thread until the search
 * completion fires. It then turns each headline into a MatrixCursor row of id, title, source name,
 * card image and a serialized copy of the headline. Queries run one at a time, each recreating the
 * search holder, and insert, delete and update are rejected.
 */
package com.torberel.news360app.model;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.torberel.news360app.R;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.search.SearchDataHolder;
import com.torberel.news360app.model.entity.profile.theme.Source;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.ObjectUtil;

import java.util.List;

public class SearchContentProvider extends ContentProvider {

    private static String TAG = "SearchContentProvider";

    private static final int SEARCH_SUGGEST = 0;
    private static final int REFRESH_SHORTCUT = 1;

    /**
     * lock guards searchDone and carries the wait/notify between the query thread and the search
     * completion.
     */
    private final Object lock = new Object();
    /**
     * Makes queries run one at a time, because they all share searchHolder and searchDone.
     */
    private final Object queryLock = new Object();
    /**
     * Set false before each search and true by the completion. waitLock re-checks it in a loop, so
     * a completion that fires before waiting begins, or a spurious wakeup, is still handled
     * correctly.
     */
    private boolean searchDone;

    public static String AUTHORITY = "com.torberel.news360app.model";
    private static final UriMatcher URI_MATCHER = buildUriMatcher();

    private SearchDataHolder searchHolder;

    /**
     * Builds up a UriMatcher for search suggestion queries.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);

        String suggest_uri_path_query = SearchManager.SUGGEST_URI_PATH_QUERY;
        Log.d(TAG, "suggest_uri_path_query: " + suggest_uri_path_query);

        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Configures the API server and initializes the data holder base before any query can run
        // its search.
        GlobalDefs.setServer(getContext().getString(R.string.app_api_server), "/tv");

        BaseDataHolder.initialize(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        switch (URI_MATCHER.match(uri)) {
            case SEARCH_SUGGEST:
                // The search text is taken only from selectionArgs[0]; the URI path segment is
                // never read.
                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            "selectionArgs must be provided for the Uri: " + uri);
                }
                Log.d(TAG, "search suggest: " + selectionArgs[0] + " URI: " + uri);
                return getSuggestions(selectionArgs[0]);

            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);

        }
    }

    private Cursor getSuggestions(String query) {
        List<Headline> headlines = getHeadlines(query);

        return createSuggestions(headlines);
    }

    private List<Headline> getHeadlines(String query) {
        synchronized (queryLock) {
            // A new holder for each query, so a search never returns the previous query's
            // headlines.
            reinitializeHolder();

            synchronized (lock) {
                searchDone = false;
            }

            searchHolder.searchHeadlines(query, new SearchDataHolder.SearchDataHolderCompletion() {
                @Override
                public void invoke(Exception e) {
                    notifyLock();
                }
            });

            // Blocks until notifyLock runs, with no timeout; if the completion never fires, the
            // query thread keeps waiting.
            waitLock();

            // The completion's exception is not examined; whatever headlines the holder has are
            // returned.
            return searchHolder.getHeadlines();
        }
    }

    private Cursor createSuggestions(List<Headline> headlines) {
        MatrixCursor cursor = new MatrixCursor(suggestionColumns());

        for (Headline headline : headlines) {
            Object[] row = createSuggestion(headline);
            cursor.addRow(row);
        }

        return cursor;
    }

    private String[] suggestionColumns() {
        // Column order must match the value order built in createSuggestion.
        return new String[] {
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
                SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA
        };
    }

    private Object[] createSuggestion(Headline headline) {
        return new Object[] {
                headline.getArticleId(), //SUGGEST_COLUMN_INTENT_DATA_ID
                headline.getTitle(),    //SUGGEST_COLUMN_TEXT_1
                getSourceName(headline),    //SUGGEST_COLUMN_TEXT_2
                getImage(headline), //SUGGEST_COLUMN_RESULT_CARD_IMAGE
                getExtraData(headline)  //SUGGEST_COLUMN_INTENT_EXTRA_DATA
        };
    }

    private String getSourceName(Headline headline) {
        String name = "";

        Source source = headline.getSource();
        if (source != null) {
            name = source.getName();
        }

        return name;
    }

    private Object getImage(Headline headline) {
        Object object;

        NewsImage image = headline.getImage();

        // A missing or invalid image puts a color resource id in the card image column instead of
        // a URI.
        if (image != null && image.isValid()) {
            object = getImageUri(image);
        } else {
            object = getDefaultColor(headline);
        }

        return object;
    }

    private Uri getImageUri(NewsImage image) {
        // Sets a 400x225 long-rect request on the headline's own image before building its URL.
        image.setHeight(225);
        image.setWidth(400);
        image.setMode(Constants.IMAGE_MODE_LONGRECT);

        return Uri.parse(image.getUrl(getContext()));
    }

    private int getDefaultColor(Headline headline) {
        int colorId;
        int randCount = 4;

        // Picks one of four colors from the id, so the same headline always gets the same color;
        // for example, id 10 gives 2 and color_2. A negative id gives a negative remainder and
        // falls to the default, 0.
        int rand = (int)(headline.getId()) % randCount;

        switch (rand) {
            case 0:
                colorId = R.color.global_search_default_color_0;
                break;
            case 1:
                colorId = R.color.global_search_default_color_1;
                break;
            case 2:
                colorId = R.color.global_search_default_color_2;
                break;
            case 3:
                colorId = R.color.global_search_default_color_3;
                break;
            default:
                colorId = 0;
                break;
        }

        return colorId;
    }

    private String getExtraData(Headline headline) {
        String result = null;

        try {
            // The serialized headline goes into the intent extra column; if serialization throws,
            // the column holds null.
            result = ObjectUtil.objectToString(headline);
        } catch (Exception e) {

        }

        return result;
    }

    @Override
    public String getType(Uri uri) {
        String type;

        switch (URI_MATCHER.match(uri)) {
            case SEARCH_SUGGEST:
                type = SearchManager.SUGGEST_MIME_TYPE;
                break;
            case REFRESH_SHORTCUT:
                type = SearchManager.SHORTCUT_MIME_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void shutdown() {
        super.shutdown();
        shutdownHolder();
    }

    private void reinitializeHolder() {
        shutdownHolder();
        initializeHolder();
    }

    private void initializeHolder() {
        searchHolder = new SearchDataHolder(getContext());
    }

    private void shutdownHolder() {
        if (searchHolder != null) {
            searchHolder.destroy();
            searchHolder = null;
        }
    }

    private void waitLock() {
        synchronized (lock) {
            try{
                while (!searchDone) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                shutdownHolder();
            }
        }
    }

    private void notifyLock() {
        synchronized (lock) {
            searchDone = true;
            // Wakes the query thread blocked in waitLock.
            lock.notifyAll();
        }
    }
}
