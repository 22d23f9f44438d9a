/*
 * Checks the view flags that Headline.loadFromJSON derives from default_view and
 * disabled_view_transitions. parse wraps each views snippet in a minimal headline object with an
 * id, title, publish time and source, so only the view fields change between cases.
 */
package com.torberel.news360app.model.deprecated.model.headline;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which of reader and web an article allows, from its default view and disabled transitions. */
@RunWith(RobolectricTestRunner.class)
public class HeadlineViewsTest {

    @Test
    public void aReaderArticleAllowsBothViews() throws Exception {
        Headline headline = parse("\"default_view\":\"reader\"");

        assertFalse(headline.isOnlyWebView());
        assertFalse(headline.isHideWebView());
        assertTrue(headline.getSource().isShowReaderInWebView());
    }

    @Test
    public void aWebDefaultShowsOnlyTheWeb() throws Exception {
        assertTrue(parse("\"default_view\":\"web\"").isOnlyWebView());
    }

    @Test
    public void disabledTransitionsHideTheWebOrTheReaderInIt() throws Exception {
        // Disabling both reader and excerpt from web hides the web view; disabling reader alone
        // does not; disabling web from reader stops the source from showing the reader in the web
        // view.
        assertTrue(parse("\"default_view\":\"reader\",\"disabled_view_transitions\":{\"web\":[\"reader\",\"excerpt\"]}").isHideWebView());
        assertFalse(parse("\"default_view\":\"reader\",\"disabled_view_transitions\":{\"web\":[\"reader\"]}").isHideWebView());
        assertFalse(parse("\"default_view\":\"reader\",\"disabled_view_transitions\":{\"reader\":[\"web\"]}").getSource().isShowReaderInWebView());
    }

    private static Headline parse(String views) throws Exception {
        Headline headline = new Headline();
        // The views snippet is spliced in after a comma, so it must be one or more complete JSON
        // members.
        headline.loadFromJSON(new JSONObject("{\"id\":1,\"title\":\"T\",\"published\":\"2026-12-15T20:00:00+0000\","
                + "\"source\":{\"id\":201,\"type\":\"source\",\"name\":\"The Daily Ledger\"}," + views + "}"));
        return headline;
    }
}
