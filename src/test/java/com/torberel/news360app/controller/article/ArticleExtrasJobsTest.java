/*
 * Exercises the article's extra features end to end against the stub server, each test starting as
 * a new user on the home feed. startHome makes the audio service bindable, resets the text size,
 * launches the user and then sets the intro state. openArticle opens an article by id and waits
 * for its fragment's view. The tests then reach galleries, more coverage, muting, text options and
 * onboarding by clicking views found with depth-first searches, and idle the main looper between
 * steps. Assertions check both the app's views and the requests and user state recorded by the
 * server.
 */
package com.torberel.news360app.controller.article;

import static com.torberel.news360app.StubStart.feed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.Start;
import com.torberel.news360app.StubStart;
import com.torberel.news360app.controller.article.gallery.ArticleImageGalleryFragment;
import com.torberel.news360app.controller.article.gallery.ArticleVideoGalleryFragment;
import com.torberel.news360app.controller.article.morecoverage.MoreCoverageFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.DarkBlueMainColorScheme;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.settings.theme.FontsStylePreviewSettingsFragment;
import com.torberel.news360app.controller.settings.theme.ThemeStyleSettingsFragment;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.settings.ColorScheme;
import com.torberel.news360app.settings.FontSize;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.ui.view.textcore.WrappingLayout;
import com.torberel.news360app.ui.view.textcore.WrappingTextView;
import com.torberel.news360app.ui.view.video.VideoPlayer;
import com.torberel.news360app.view.article.GalleryViewPager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import stubserver.User;

/** The article's extras: its image gallery, its video, more coverage of its story, muting, the text size, the onboarding dialog. */
@RunWith(RobolectricTestRunner.class)
public class ArticleExtrasJobsTest {

    private final StubServer server = StubServer.start();
    /**
     * Created once per test instance, so each test has its own uid and an unshared profile on the
     * server.
     */
    private final User user = server.state().createUser();

    @Test
    public void anImageOfTheArticleOpensTheGalleryThatPagesThroughItsImages() throws Exception {
        MainActivity main = startHome(true);
        ArticleFragment article = openArticle(main, 1001);
        // The continue-in-reader control is tapped first; the wait then looks for a later sentence
        // of the text before its images are searched for.
        continueReading(article);
        waitForText(article, "Each new generation packs more transistors");

        StubStart.waitFor(() -> imageView(textView(article)) != null, 30);
        View image = imageView(textView(article));
        // Climbs from the image to the nearest ancestor with a click listener, the view a tap on
        // the picture would reach.
        while (!image.hasOnClickListeners()) {
            image = (View) image.getParent();
        }
        image.performClick();
        idle();
        ArticleImageGalleryFragment gallery = (ArticleImageGalleryFragment) child(article, ArticleImageGalleryFragment.class);
        GalleryViewPager pager = gallery.getView().findViewById(R.id.view_pager);
        // The gallery must hold two images and open on the first.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        // A direction of -1 drags the content left, to the next page, so the pager moves from item
        // 0 to item 1.
        swipe(pager, -1);
        assertEquals(1, pager.getCurrentItem());
        Start.screenshot(main, "gallery");
    }

    @Test
    public void aYouTubeVideoWithoutTheYouTubeAppShowsItsPosterThatOpensTheVideosPage() throws Exception {
        MainActivity main = startHome(true);
        // Article 1036's video is the YouTube case. Its poster's click must start an ACTION_VIEW
        // intent whose URL ends in /web/video/1036.
        ArticleVideoGalleryFragment gallery = openVideo(openArticle(main, 1036));
        StubStart.waitFor(() -> imageView(gallery.getView()) != null, 30);
        Start.screenshot(main, "video-poster");

        View poster = imageView(gallery.getView());
        assertTrue(poster.hasOnClickListeners());
        poster.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().endsWith("/web/video/1036"));
    }

    @Test
    public void aVideoOfTheTextPlaysItsStreamInTheVideoGallery() throws Exception {
        MainActivity main = startHome(true);
        ArticleVideoGalleryFragment gallery = openVideo(openArticle(main, 1010));
        // The player is added after the gallery opens, so it is awaited before its stream URL is
        // checked against the stub's path for article 1010.
        StubStart.waitFor(() -> player(gallery.getView()) != null, 30);
        assertTrue(player(gallery.getView()).getVideoUrl().endsWith("/videos/article/1010.mp4"));
    }

    @Test
    public void moreCoverageListsTheStorysOtherArticlesAndOpensOne() throws Exception {
        MainActivity main = startHome(true);
        ArticleFragment article = openArticle(main, 1001);
        // The text is awaited so that the article has loaded before its overflow panel is opened.
        waitForText(article, "The story continues with more detail about technology");

        article.getView().findViewById(R.id.action_overflow).performClick();
        idle();
        // The latest dialog is the action panel that the overflow click opened. Its "more" row
        // adds MoreCoverageFragment to the article's child fragment manager under
        // MORE_FRAGMENT_TAG.
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        MoreCoverageFragment more = (MoreCoverageFragment) article.getChildFragmentManager().findFragmentByTag(MoreCoverageFragment.MORE_FRAGMENT_TAG);
        RecyclerView list = more.getView().findViewById(R.id.list);
        // More than one laid-out child is needed because the tap below uses the child at index 1.
        StubStart.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1 && list.getChildCount() > 1, 30);
        // The more-coverage request must start at offset 0 with a limit of 20 and carry this
        // user's uid.
        assertTrue(server.requests().toString(), server.requests().contains(
                "GET /v5/articles/1001/more?offset=0&limit=20&user_id=" + user.uid));
        List<String> texts = Start.visibleTexts(list);
        assertTrue(texts.toString(), texts.contains("Open source tools power a new weather model"));
        Start.screenshot(main, "more");

        // the second of the story's other articles: 1012, from the other source
        tap(list.getChildAt(1));
        // The article screen may be rebuilt for the new headline, so the current article fragment
        // is re-read on each poll until it shows 1012 with a view.
        StubStart.waitFor(() -> main.getCurrentArticleFragment() != null && main.getCurrentArticleFragment().getHeadline().getId() == 1012
                && main.getCurrentArticleFragment().getView() != null, 30);
    }

    @Test
    public void theRelatedRowStartsWithAnotherArticle() throws Exception {
        MainActivity main = startHome(true);
        ArticleFragment article = openArticle(main, 1001);
        // The related list fills after the article loads, so it is awaited until it has at least
        // one child.
        StubStart.waitFor(() -> article.getView().findViewById(R.id.article_related_list) != null
                && ((RecyclerView) article.getView().findViewById(R.id.article_related_list)).getChildCount() > 0, 30);
        RecyclerView related = article.getView().findViewById(R.id.article_related_list);
        ArticleRelatedAdapter adapter = (ArticleRelatedAdapter) related.getAdapter();
        // The holder at adapter position 0 must carry a headline other than the open article 1001.
        long first = adapter.getHolderHeadline((ArticleRelatedAdapter.HeadlineHolder) related.findViewHolderForAdapterPosition(0)).getId();
        assertNotEquals(1001L, first);
    }

    @Test
    public void mutingATopicTakesItsArticlesOutOfTheFeed() throws Exception {
        MainActivity main = startHome(true);
        ArticleFragment article = openArticle(main, 1001);
        waitForText(article, "The story continues with more detail about technology");

        article.getView().findViewById(R.id.action_overflow).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.mute).performClick();
        idle();
        MuteDialog mute = (MuteDialog) main.getSupportFragmentManager().findFragmentByTag("mute");
        ListView rows = mute.getView().findViewById(R.id.list_view);
        // The rows come in this order: a Sources header, the article's source, an Interests
        // header, then the article's interests.
        assertEquals(List.of("Sources", "The Daily Ledger", "Interests", "Technology", "Business"), Start.visibleTexts(rows));
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Start.visibleTexts(rows.getChildAt(i)).contains("Technology")) {
                int position = rows.getPositionForView(rows.getChildAt(i));
                // The position also serves as the row id. The click toggles the Technology row
                // before Done sends the change.
                rows.performItemClick(rows.getChildAt(i), position, position);
            }
        }
        mute.getView().findViewById(R.id.done_button).performClick();
        // The server's copy of the user's profile must list Technology as muted before the feed is
        // refreshed.
        StubStart.waitFor(() -> mutedNames().contains("Technology"), 30);

        main.onBackPressed();
        StubStart.waitFor(() -> !(main.getCurrentScreenFragment() instanceof ArticlePagerFragment), 30);
        // The count before the refresh lets the wait tell the new feed request apart from earlier
        // ones.
        int feedRequests = feedRequests();
        // the feed's pull to refresh (its gesture is FeedJobsTest's)
        ((com.torberel.news360app.controller.headline.HeadlineFragment) main.getCurrentScreenFragment()).onSwipedToRefresh();
        // The refreshed feed must be drawn without the chip makers' headline, the one that muting
        // Technology removes.
        StubStart.waitFor(() -> feedRequests() > feedRequests && feed(main).getChildCount() > 1
                && !Start.visibleTexts(feed(main)).contains("Chip makers race to build smaller transistors"), 30);
    }

    @Test
    public void aLargerTextSizeRelaysOutTheReader() throws Exception {
        MainActivity main = startHome(true);
        ArticleFragment article = openArticle(main, 1001);
        waitForText(article, "The story continues with more detail about technology");
        // The height of the laid-out text at normal size is the baseline that the larger size must
        // exceed.
        int before = ((WrappingLayout) textView(article).getLayout()).getHeight();

        // with premium supported the panel's themes open the theme screen over the article, and Back returns to it
        actionPanelRow(article, R.id.themes).performClick();
        StubStart.waitFor(() -> main.getCurrentScreenFragment() instanceof ThemeStyleSettingsFragment, 30);
        main.onBackPressed();
        idle();
        assertTrue(main.getCurrentScreenFragment() instanceof ArticlePagerFragment);
        // and the text options are the settings' fonts screen
        actionPanelRow(article, R.id.text_options).performClick();
        StubStart.waitFor(() -> main.getCurrentScreenFragment() instanceof FontsStylePreviewSettingsFragment, 30);
        FontsStylePreviewSettingsFragment fonts = (FontsStylePreviewSettingsFragment) main.getCurrentScreenFragment();
        // a drag of the size slider to its end
        fonts.onProgressChanged(fonts.getView().findViewById(R.id.fontSizeSlider), 99, true);
        main.onBackPressed();
        idle();

        // The article fragment is read again after Back, and its text is polled until it is laid
        // out taller than before.
        ArticleFragment reader = main.getCurrentArticleFragment();
        StubStart.waitFor(() -> reader.getView() != null && textView(reader) != null && textView(reader).getLayout() != null
                && ((WrappingLayout) textView(reader).getLayout()).getHeight() > before, 30);
        Start.screenshot(main, "text-size");

        // without premium support the text options are a dialog, built here as showTextOptions builds it:
        // both font icons, the three schemes by name, and a tap on one picks it
        TextOptionsDialog options = new TextOptionsDialog(main, SettingsManager.getInstance(main).getFontSize(),
                ColorSchemeManager.getInstance(main).getApplicationColorScheme().getColorScheme());
        options.setListener(reader);
        options.show();
        idle();
        View night = options.findViewById(R.id.night_mode_btn);
        // Non-zero sizes show that the dialog was laid out with its font icon and night button.
        assertTrue(options.findViewById(R.id.large_font).getWidth() > 0 && night.getHeight() > 0);
        assertTrue(Start.visibleTexts(options.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                main.getString(R.string.settings_style_theme_light_white), main.getString(R.string.settings_style_theme_dark_blue),
                main.getString(R.string.settings_style_theme_light_sepia))));
        night.performClick();
        // A tap on the night button switches the whole application's scheme to DarkBlue at once.
        assertEquals(ColorScheme.DarkBlue, GApp.instance.getColorScheme());
        // Back from the article shows the feed under an app bar of the new scheme's colour
        options.dismiss();
        main.onBackPressed();
        idle();
        // The app bar's background colour must equal the action bar colour of
        // DarkBlueMainColorScheme.
        assertEquals(new DarkBlueMainColorScheme(main).getActionBarColor(), ((ColorDrawable) main.getAppBar().getBackground()).getColor());
    }

    @Test
    public void theOnboardingDialogShowsOnceForAUserWithoutInterests() throws Exception {
        MainActivity main = startHome(false);
        ArticleFragment article = openArticle(main, 1001);
        waitForText(article, "The story continues with more detail about technology");

        // With the intro not finished, a like opens the onboarding dialog instead of selecting the
        // like button.
        article.getLikeButton().performClick();
        idle();
        OnboardingDialog onboarding = (OnboardingDialog) main.getSupportFragmentManager().findFragmentByTag("onboarding");
        assertTrue(onboarding.isVisible());
        assertFalse(article.getLikeButton().isSelected());
        Start.screenshot(main, "onboarding");
        onboarding.getView().findViewById(R.id.dismiss_button).performClick();
        idle();
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("onboarding"));

        // once the user has interests the dialog no longer shows and the action goes through
        GApp.instance.setIntroFinished();
        article.getLikeButton().performClick();
        idle();
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("onboarding"));
        StubStart.waitFor(() -> article.getLikeButton().isSelected(), 30);
    }

    /** The row of the article's action panel, opened from its overflow button. */
    private static View actionPanelRow(ArticleFragment article, int id) {
        // Each call opens a new panel, so a row must be fetched again after the previous one has
        // been used.
        article.getView().findViewById(R.id.action_overflow).performClick();
        idle();
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private MainActivity startHome(boolean introFinished) throws Exception {
        // Must run before the launch, so the article player's bind finds the service's binder.
        StubStart.serveAudioService();
        // the settings outlive a test in this JVM: each starts at the normal text size
        SettingsManager.getInstance(RuntimeEnvironment.getApplication()).setFontSize(FontSize.Normal);
        MainActivity main = StubStart.launchHome(user.uid);
        // Set after the launch, because launchHome makes the user's intro version 1. Passing false
        // then puts it back to 0 for the onboarding test.
        SettingsManager.getInstance(RuntimeEnvironment.getApplication()).setLastIntroShowVersion(introFinished ? 1 : 0);
        return main;
    }

    private static ArticleFragment openArticle(MainActivity main, long id) throws InterruptedException {
        // An Article built from only an id makes the app load the rest from the server.
        main.openHeadline(new Article(id), null, N360Statistics.ArticlePlace.ARTICLE);
        StubStart.waitFor(() -> main.getCurrentArticleFragment() != null && main.getCurrentArticleFragment().getView() != null, 30);
        return main.getCurrentArticleFragment();
    }

    /** Taps the play button of the video that opens the article's text. */
    private static ArticleVideoGalleryFragment openVideo(ArticleFragment article) throws InterruptedException {
        // The play button exists only once the text is rendered, so it is awaited with isShown
        // before being clicked.
        StubStart.waitFor(() -> findShown(article.getView(), R.id.play_video) != null, 30);
        findShown(article.getView(), R.id.play_video).performClick();
        // 200 ms of main-looper time lets the gallery's fragment transaction and its posted work
        // run before the child is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        return (ArticleVideoGalleryFragment) child(article, ArticleVideoGalleryFragment.class);
    }

    private static VideoPlayer player(View view) {
        return (VideoPlayer) find(view, each -> each instanceof VideoPlayer);
    }

    private static void continueReading(ArticleFragment article) throws InterruptedException {
        StubStart.waitFor(() -> findShown(article.getView(), R.id.article_continue_in_reader) != null, 30);
        findShown(article.getView(), R.id.article_continue_in_reader).performClick();
    }

    private static void waitForText(ArticleFragment article, String words) throws InterruptedException {
        StubStart.waitFor(() -> textView(article) != null && textView(article).getText() != null
                && textView(article).getText().toString().contains(words), 30);
    }

    private static WrappingTextView textView(ArticleFragment article) {
        // Returns null while the fragment has no view, so the waits built on it do not throw.
        return article.getView() == null ? null : (WrappingTextView) article.getView().findViewById(R.id.article_text_view);
    }

    private static Fragment child(ArticleFragment article, Class<?> type) {
        // Only the article's direct child fragments are searched, not their children.
        for (Fragment fragment : article.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + article.getChildFragmentManager().getFragments());
    }

    /** The first image view under this one that shows a picture. */
    private static View imageView(View view) {
        return find(view, each -> each instanceof android.widget.ImageView && ((android.widget.ImageView) each).getDrawable() != null);
    }

    @SuppressWarnings("unchecked")
    private List<Object> mutedNames() {
        // Reads the user's muted list under the lock of the server's state object, so the read
        // does not interleave with code that synchronizes on it.
        synchronized (server.state()) {
            List<Object> names = new java.util.ArrayList<>();
            for (Object theme : (List<Object>) user.profile().get("muted")) {
                names.add(((java.util.Map<String, Object>) theme).get("name"));
            }
            return names;
        }
    }

    private int feedRequests() {
        // Counts every request whose line begins with GET /v5/feed/, whatever feed or parameters
        // it names.
        return (int) server.requests().stream().filter(r -> r.startsWith("GET /v5/feed/")).count();
    }

    /** A drag across the pager's width: -1 to the next page, 1 to the previous. */
    private static void swipe(androidx.viewpager.widget.ViewPager pager, int direction) {
        // Ten steps of a tenth of the pager's width each add up to a full-width drag.
        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            pager.fakeDragBy(direction * pager.getWidth() / 10f);
        }
        pager.endFakeDrag();
        // 50 steps of 20 ms give the pager one second of main-looper time to settle on its page.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /** The first shown view with this id under the view. */
    private static View findShown(View view, int id) {
        // isShown also requires every ancestor to be visible, so hidden copies of the id are
        // skipped.
        return find(view, each -> each.getId() == id && each.isShown());
    }

    /** The first view, in depth-first order from this one, that passes the test. */
    private static View find(View view, java.util.function.Predicate<View> test) {
        // A null start returns null, and a start that passes the test returns itself before its
        // children are searched.
        if (view == null || test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tap(View view) {
        // A down and an up at the view's centre, 50 ms apart, go through dispatchTouchEvent rather
        // than performClick, so handlers that read touch events receive them.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
