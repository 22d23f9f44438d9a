/*
 * Robolectric tests that launch the app against a stub server with a freshly created user, open an
 * article from the home feed, and check what the reader shows and what requests and events reach
 * that server. Each test goes through startHome and openFirstHeadline, then polls with
 * StubStart.waitFor, because the text, images, tags and server replies arrive asynchronously. The
 * private helpers drive views with synthetic touches, fake drags and main-looper idling. They read
 * the stub user's like and dislike sets as copies taken under a lock on the server state.
 */
package com.torberel.news360app.controller.article;

import static com.torberel.news360app.StubStart.feed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torberel.news360app.R;
import com.torberel.news360app.Start;
import com.torberel.news360app.StubStart;
import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.managers.textcore.insertions.ImageInsertion;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.ui.view.textcore.Insertion;
import com.torberel.news360app.ui.view.textcore.WrappingLayout;
import com.torberel.news360app.ui.view.textcore.WrappingTextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import stubserver.User;

/** Reading an article: opened from the home feed, laid out by the text engine, paged, in the web, rated. */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {

    /**
     * JUnit 4 builds a new instance for every test method, so each test gets its own server and
     * user from these initializers.
     */
    private final StubServer server = StubServer.start();
    /**
     * The user's uid is what startHome launches with, and it is embedded in the expected request
     * paths.
     */
    private final User user = server.state().createUser();

    @Test
    public void aHeadlineOpensItsArticleWithTheFullTextAndImages() throws Exception {
        MainActivity main = startHome();
        ArticleFragment article = openFirstHeadline(main);
        // At first only the excerpt is laid out, so the full text needs continueReading, whose
        // request carries full_text=true.
        waitForText(article, "The story continues with more detail about technology");

        continueReading(article);
        waitForText(article, "Each new generation packs more transistors");
        // Requests are recorded as "METHOD path?query" strings, and the whole list is the failure
        // message.
        assertTrue(server.requests().toString(), server.requests().contains(
                "GET /v5/articles/1001?user_id=" + user.uid + "&full_text=true"));
        List<String> texts = Start.visibleTexts(article.getView());
        assertTrue(texts.toString(), texts.contains("Chip makers race to build smaller transistors"));
        assertTrue(texts.toString(), texts.contains("The Daily Ledger"));
        // the image of the full text is laid out among the paragraphs and loaded from the server
        StubStart.waitFor(() -> imageShown(article), 30);
        Start.screenshot(main, "article");
        // the opening goes to the analytics server with the place it came from
        StubStart.waitFor(() -> server.events().stream().anyMatch(event -> "article_open.feed".equals(event.get("type"))
                && "1001".equals(event.get("article_id"))), 60);
    }

    @Test
    public void anArticlesTagOpensThatTagsFeed() throws Exception {
        MainActivity main = startHome();
        ArticleFragment article = openFirstHeadline(main);
        waitForText(article, "The story continues with more detail about technology");
        // The tags panel fills in after the text, and tag returns null until then, so tapping
        // earlier would hit nothing.
        StubStart.waitFor(() -> tag(article, "Technology") != null, 30);

        tap(tag(article, "Technology"));
        // Passing needs the screen to be a headline list, its theme id to be 101, and the stub
        // server to have seen a request for feed 101.
        StubStart.waitFor(() -> main.getCurrentScreenFragment() instanceof HeadlineFragment
                && ((HeadlineFragment) main.getCurrentScreenFragment()).getCurrentTheme().getId() == 101
                && server.requests().stream().anyMatch(r -> r.startsWith("GET /v5/feed/101?")), 30);
    }

    @Test
    public void swipingPagesToTheNextArticleAndBack() throws Exception {
        MainActivity main = startHome();
        waitForText(openFirstHeadline(main), "The story continues with more detail about technology");
        // Once an article is open, the current screen fragment is the pager that holds the
        // articles.
        ViewPager pager = ((ArticlePagerFragment) main.getCurrentScreenFragment()).getArticlePager();

        // A drag of -1 moves to the next page, index 1.
        swipe(pager, -1);
        assertEquals(1, pager.getCurrentItem());
        // The second article also shows only an excerpt until the reader is continued.
        continueReading(main.getCurrentArticleFragment());
        waitForText(main.getCurrentArticleFragment(), "The light in the images left the cluster");
        swipe(pager, 1);
        assertEquals(0, pager.getCurrentItem());
        // Back on page 0, the shown article is the first headline again, with id 1001.
        assertEquals(1001, main.getCurrentArticleFragment().getHeadline().getId());
    }

    @Test
    public void theReaderButtonSwitchesToTheWebViewAndBack() throws Exception {
        MainActivity main = startHome();
        ArticleFragment article = openFirstHeadline(main);
        continueReading(article);
        waitForText(article, "Each new generation packs more transistors");

        article.getReaderButton().performClick();
        // Idling runs the posted fragment work, so the state and the web fragment can be read
        // right after the click.
        idle();
        assertEquals(N360Statistics.ArticlePageViewState.WEB, article.getCurrentViewState());
        WebView web = webFragment(article).getWebView();
        assertTrue(article.getWebFullscreenContainer().isShown());
        // In web mode the web fragment's view is hosted by the fullscreen container, not left in
        // its own place.
        assertEquals(article.getWebFullscreenContainer(), webFragment(article).getView().getParent());
        // The expected URL uses the stub server's port, and the shadow reports the last URL handed
        // to the WebView.
        assertEquals("https://api.app.example:" + StubServer.PORT + "/web/article/1001", shadowOf(web).getLastLoadedUrl());

        article.getReaderButton().performClick();
        idle();
        assertEquals(N360Statistics.ArticlePageViewState.READER, article.getCurrentViewState());
    }

    @Test
    public void likeAndDislikeChangeTheButtonsAndReachTheServer() throws Exception {
        MainActivity main = startHome();
        ArticleFragment article = openFirstHeadline(main);
        waitForText(article, "The story continues with more detail about technology");

        article.getLikeButton().performClick();
        // Passing needs both the selected button and the liked set on the server, so the UI and
        // the request are each checked.
        StubStart.waitFor(() -> article.getLikeButton().isSelected() && liked().contains(1001L), 30);

        article.getDislikeButton().performClick();
        // A dislike must also remove the earlier like on the server, and the next line checks that
        // the like button is deselected.
        StubStart.waitFor(() -> article.getDislikeButton().isSelected() && disliked().contains(1001L) && !liked().contains(1001L), 30);
        assertFalse(article.getLikeButton().isSelected());
    }

    @Test
    public void theActionPanelOpensTheArticlesSource() throws Exception {
        MainActivity main = startHome();
        ArticleFragment article = openFirstHeadline(main);
        waitForText(article, "The story continues with more detail about technology");

        article.getView().findViewById(R.id.action_overflow).performClick();
        idle();
        // The overflow action opens a dialog, and the latest shown dialog is read through
        // Robolectric's shadow.
        View panel = ShadowDialog.getLatestDialog().findViewById(R.id.source);
        assertEquals(List.of("Open The Daily Ledger"), Start.visibleTexts(panel));
        panel.performClick();

        // Opening the source requests its feed, 201, and leaves the article pager.
        StubStart.waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET /v5/feed/201?"))
                && !(main.getCurrentScreenFragment() instanceof ArticlePagerFragment), 30);
    }

    @Test
    public void anArticleTheServerDoesNotKnowShowsTheErrorView() throws Exception {
        MainActivity main = startHome();
        // 9999 is an id the stub server does not know, so the article request fails.
        main.openHeadline(new Article(9999), null, N360Statistics.ArticlePlace.ARTICLE);

        StubStart.waitFor(() -> main.getCurrentArticleFragment() != null && main.getCurrentArticleFragment().getView() != null
                && main.getCurrentArticleFragment().getServerErrorView() != null
                && main.getCurrentArticleFragment().getServerErrorView().getVisibility() == View.VISIBLE, 30);
        // Unlike the full-text request, this one has no full_text parameter, because the error
        // shows before any reading on.
        assertTrue(server.requests().contains("GET /v5/articles/9999?user_id=" + user.uid));
    }

    private MainActivity startHome() throws Exception {
        StubStart.serveAudioService();
        return StubStart.launchHome(user.uid);
    }

    /** Taps the first headline of the home feed and waits for its article page. */
    private static ArticleFragment openFirstHeadline(MainActivity main) throws InterruptedException {
        RecyclerView feed = feed(main);
        for (int i = 0; i < feed.getChildCount(); i++) {
            // Only children with an overflow view count as headlines, so other cells are skipped
            // and the first headline among the attached children is tapped.
            if (feed.getChildAt(i).findViewById(R.id.overflow) != null) {
                tap(feed.getChildAt(i));
                StubStart.waitFor(() -> main.getCurrentArticleFragment() != null && main.getCurrentArticleFragment().getView() != null, 30);
                return main.getCurrentArticleFragment();
            }
        }
        // Reached when no attached child of the feed has an overflow view.
        throw new AssertionError("no headline shown");
    }

    /** The tag of the article's tags panel that shows this name. */
    private static TextView tag(ArticleFragment article, String name) {
        ViewGroup tags = article.getView().findViewById(R.id.tags);
        // A null panel means the tags are not inflated yet, and the loop then falls through to
        // null.
        for (int i = 0; tags != null && i < tags.getChildCount(); i++) {
            TextView tag = (TextView) tags.getChildAt(i);
            // The match is a case-insensitive prefix, so "Technology" finds a tag reading
            // "technology" or "Technology news".
            if (tag.getText().toString().toLowerCase().startsWith(name.toLowerCase())) {
                return tag;
            }
        }
        return null;
    }

    /** Taps the excerpt's button to read on, as the full text needs. */
    private static void continueReading(ArticleFragment article) throws InterruptedException {
        // Waits until the button exists and is shown with all its ancestors before clicking it.
        StubStart.waitFor(() -> article.getView().findViewById(R.id.article_continue_in_reader) != null
                && article.getView().findViewById(R.id.article_continue_in_reader).isShown(), 30);
        article.getView().findViewById(R.id.article_continue_in_reader).performClick();
    }

    /** Waits until the text engine has laid out a text holding the given words. */
    private static void waitForText(ArticleFragment article, String words) throws InterruptedException {
        StubStart.waitFor(() -> textView(article) != null && textView(article).getText() != null
                && textView(article).getText().toString().contains(words), 30);
    }

    private static WrappingTextView textView(ArticleFragment article) {
        // Null while the fragment has no view yet, so the polling callers never dereference a
        // missing view.
        return article.getView() == null ? null : (WrappingTextView) article.getView().findViewById(R.id.article_text_view);
    }

    /** An image insertion of the laid-out text whose view shows a loaded picture. */
    private static boolean imageShown(ArticleFragment article) {
        WrappingTextView text = textView(article);
        boolean inserted = false;
        for (Insertion insertion : ((WrappingLayout) text.getLayout()).getInsertions()) {
            // The layout's insertions are its embedded items, and any ImageInsertion among them
            // sets the flag.
            inserted |= insertion instanceof ImageInsertion;
        }
        return inserted && hasImage(text);
    }

    private static boolean hasImage(View view) {
        // The search is depth-first, and an ImageView counts only once it holds a drawable, that
        // is, once its picture is loaded.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasImage(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static ArticleWebFragment webFragment(ArticleFragment article) {
        // The web fragment is a child of the article fragment, so it is looked up in the child
        // manager.
        for (androidx.fragment.app.Fragment fragment : article.getChildFragmentManager().getFragments()) {
            if (fragment instanceof ArticleWebFragment) {
                return (ArticleWebFragment) fragment;
            }
        }
        throw new AssertionError("no web fragment");
    }

    private List<Long> liked() {
        // The set is copied under the lock so that the polling condition reads a snapshot, not the
        // live collection.
        synchronized (server.state()) {
            // A user with no "liked" entry yields an empty list rather than null.
            return new java.util.ArrayList<>(user.marks.getOrDefault("liked", java.util.Collections.emptySet()));
        }
    }

    private List<Long> disliked() {
        synchronized (server.state()) {
            return new java.util.ArrayList<>(user.disliked);
        }
    }

    /** A finger's tap in the middle of the view. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // The touch goes to the centre: a 1080 by 200 view gets (540, 100).
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up share one down time, and the up comes 50 ms later, a short tap rather than a
        // long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click handling posted to the main looper before the caller checks the
        // result.
        idle();
    }

    /** A drag across the pager's width: -1 to the next page, 1 to the previous. */
    private static void swipe(ViewPager pager, int direction) {
        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            // Ten steps of a tenth of the width each: a width of 1080 with direction -1 gives -108
            // px per step, one full width in all.
            pager.fakeDragBy(direction * pager.getWidth() / 10f);
        }
        pager.endFakeDrag();
        // After the drag ends, the pager settles with an animation, and fifty 20 ms steps advance
        // the clock by one second so its frames run.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
