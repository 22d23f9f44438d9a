/*
 * Runs a text search for articles. The shared base class sends the query as a JSON body, and
 * getUrl adds the user UID, page and page size. loadFromJSON appends each returned article to the
 * list unless its id was already seen, then lets the base class parse the same result object.
 */
package com.torberel.news360app.model.deprecated.model.search;

import android.content.Context;
import android.util.Log;

import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchArticlesList extends SearchCommon {

	private static final long serialVersionUID = -5477944421413001895L;

	private static final String GET_SEARCH_ARTICLES_URL = "%s/search/articles/%s/%s";

	public SearchArticlesList(String text) {
		super(text);
	}

	@Override
	public String getUrl(Context context) {
		return String.format(Locale.US, "%s/%s/search/articles/%s/%s", GlobalDefs.getV3Server(), getUID(context), getPage(), getPageSize());
	}

	@Override
	public void loadFromJSON(JSONObject json) {
		try {
            JSONObject result = json.optJSONObject(SEARCH_ARTICLES_RESULT);
            // Accepts a reply either wrapped in SearchArticlesResult or unwrapped. A missing
            // Articles array adds nothing, but the object still reaches the base parser.
            result = result != null ? result : json;
			JSONArray jsArticles = result.optJSONArray(SEARCH_ARTICLES_ARTICLES);
			if (jsArticles != null) {
				
				final int count = jsArticles.length();
				for (int indx = 0; indx < count; ++indx) {

					JSONObject adescr = jsArticles.getJSONObject(indx);
					Article article = Article.fromV3Json(adescr);

                    // hashID lasts across loads, so an article that appears again on a later page
                    // is skipped instead of being listed twice.
                    if (!hashID.contains(article.getId())) {
                        getList().add(article);
                        hashID.add(article.getId());
                    }
				}
			}

            super.loadFromJSON(result);
		} catch (JSONException e) {
			// Parse errors, including a malformed article entry, are logged and rethrown as
			// InvalidServerObjectError. Articles added before the bad entry stay in the list.
			Log.e("com.torberel.model", e.getMessage());
			throw new InvalidServerObjectError(e);
		}
	}

    private static final String SEARCH_ARTICLES_RESULT      = "SearchArticlesResult";

    private static final String SEARCH_ARTICLES_ARTICLES    = "Articles";

}
