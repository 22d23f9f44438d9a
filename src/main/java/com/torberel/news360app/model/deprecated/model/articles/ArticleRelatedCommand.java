/*
 * Fetches the articles related to one article. The URL is built from the server, the article id
 * and the user, and the answer's "items" array is parsed into Article objects. Each parse starts
 * from an empty list, so a second parse replaces the first result. A missing array leaves the list
 * empty.
 */
package com.torberel.news360app.model.deprecated.model.articles;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV5Command;
import com.torberel.news360app.model.helper.V5ParseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The articles related to an article, shown under it; they land in getArticles().
 */
public class ArticleRelatedCommand extends JSONV5Command {

    private static final String GET_RELATED_URL = "v5/articles/%d/related?user_id=%s";

    private final long articleId;
    private final List<Article> articles = new ArrayList<>();

    public ArticleRelatedCommand(long articleId) {
        this.articleId = articleId;
    }

    @Override
    public String url(Context context) {
        // "%s/" is put in front so that the server, article id and user fill the three
        // placeholders in order; Locale.US keeps the id's digits ASCII, e.g. id 42 gives
        // ".../v5/articles/42/related?user_id=...".
        return String.format(Locale.US, "%s/" + GET_RELATED_URL, getServer(), articleId, getUser(context));
    }

    @Override
    public boolean processJSON(JSONObject json) {
        V5ParseHelper parser = new V5ParseHelper();
        articles.clear();
        JSONArray items = parser.array(json, "items", true);
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                Article article = Article.fromJson(items.optJSONObject(i));
                // One unreadable item fails the whole parse at once, though the articles added
                // before it stay in the list.
                if (article == null) {
                    return false;
                }
                articles.add(article);
            }
        }
        // Errors the parser recorded during lookup turn a loop that completed into a failure.
        return !parser.hasError();
    }

    @Override
    public float getCacheInterval() {
        return 1200;
    }

    public List<Article> getArticles() {
        return articles;
    }
}
