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
 * One page of more coverage: other sources' articles on the story of an article. The articles
 * land in getArticles() (a restore from cache appends each cached page) and the server's count
 * of all of them in getTotalCount().
 */
public class MoreCoverageCommand extends JSONV5Command {

    private static final String GET_MORE_COVERAGE_URL = "v5/articles/%d/more?offset=%d&limit=%d&user_id=%s";

    private static final int PAGE_SIZE = 20;

    private final long articleId;
    private final int offset;
    private int totalCount;
    private final List<Article> articles = new ArrayList<>();

    public MoreCoverageCommand(long articleId, int offset) {
        this.articleId = articleId;
        this.offset = offset;
    }

    @Override
    public String url(Context context) {
        return String.format(Locale.US, "%s/" + GET_MORE_COVERAGE_URL, getServer(), articleId, offset, PAGE_SIZE, getUser(context));
    }

    @Override
    public boolean processJSON(JSONObject json) {
        V5ParseHelper parser = new V5ParseHelper();
        // No clearing: a restore replays every cached page through the same command.
        JSONArray items = parser.array(json, "items", true);
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                Article article = Article.fromJson(items.optJSONObject(i));
                if (article == null) {
                    return false;
                }
                articles.add(article);
            }
        }
        totalCount = parser.integer(json, "total", false);
        return !parser.hasError();
    }

    @Override
    public float getCacheInterval() {
        return 1200;
    }

    public List<Article> getArticles() {
        return articles;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
