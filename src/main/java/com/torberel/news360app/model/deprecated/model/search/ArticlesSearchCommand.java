/*
 * Builds a paged article search request and turns its JSON reply into Article objects and a total
 * match count. The url method puts the encoded query, offset, limit and user id into the request.
 * processJSON passes the "items" array to parseArticles and then reads "total". Callers read the
 * results back through getArticles and getTotalCount once processing is done. Each parse adds to
 * the same list, so a command reused for a second reply keeps the articles from the first.
 */
package com.torberel.news360app.model.deprecated.model.search;

import android.content.Context;
import android.util.Log;

import com.torberel.news360app.model.command.json.JSONV5Command;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.helper.V5ParseHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticlesSearchCommand extends JSONV5Command {

    /**
     * The four slots take, in order, the encoded query, the offset, the limit and the user id; url
     * puts the server and a slash in front.
     */
    private static final String GET_SEARCH_ARTICLES_URL = "v5/articles?query=%s&offset=%s&limit=%s&user_id=%s";

    private int limit;
    private String text;
    private int offset;
    private int totalCount;
    private List<Article> articleList;

    public ArticlesSearchCommand(String text, int offset, int limit) {
        articleList = new ArrayList<>();
        this.text = text;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public String getStatisticsAction() {
        return "search articles";
    }

    @Override
    public String url(Context context) {
        // URLEncoder.encode without a charset uses the platform default encoding and turns spaces
        // into '+'. For example, the text "world cup" at offset 20 with limit 20 gives
        // query=world+cup&offset=20&limit=20.
        return String.format(Locale.US, "%s/" + GET_SEARCH_ARTICLES_URL, getServer(), URLEncoder.encode(text), offset, limit, getUser(context));
    }

    @Override
    public boolean processJSON(JSONObject jsonObject) {
        // Starts as true, so a reply without an "items" array still succeeds unless the parse
        // helper records an error.
        boolean success = true;
        V5ParseHelper parser = createParser();
        JSONArray articles = parser.array(jsonObject, "items", true);
        if (articles != null) {
            try {
                success = parseArticles(articles);

            } catch (Exception e) {
                success = false;
                Log.e("com.torberel.model", e.getMessage());
            }

        }

        // The total is read whether or not article parsing worked, so getTotalCount can be set
        // even when processJSON returns false.
        totalCount = parser.integer(jsonObject, "total", false);

        // Both article parsing and the helper's own error flag must be clear for the reply to
        // count as processed.
        return success && !parser.hasError();
    }


    /**
     * Stops at the first entry that parseFromJson turns into null and returns false. Articles
     * parsed before that entry stay in the list.
     */
    public Boolean parseArticles(JSONArray articles) {
        Boolean success = true;

        for (int i = 0; i < articles.length(); i++) {
            JSONObject articleJson = articles.optJSONObject(i);

            Article article = parseFromJson(articleJson);
            if (article != null) {
                articleList.add(article);
            } else {
                success = false;
                break;
            }
        }

        return success;
    }

    @Override
    public float getCacheInterval() {
        // Returns 1200 as the cache interval the base command uses for this request.
        return 1200;
    }


    /**
     * This method and parseFromJson are public and not final, so a subclass or test can supply its
     * own parser or article factory.
     */
    public V5ParseHelper createParser() {
        return new V5ParseHelper();
    }

    public Article parseFromJson(JSONObject object) {
        return Article.fromJson(object);
    }

    public int getLimit() {
        return limit;
    }


    public int getTotalCount() {
        return totalCount;
    }

    public List<Article> getArticles() {
        return articleList;
    }


}
