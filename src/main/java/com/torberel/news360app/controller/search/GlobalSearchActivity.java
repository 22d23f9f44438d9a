/*
 * Shows one headline passed in through the launching intent, either by handing a video to a player
 * or by revealing a summary pane that can lead on to a full-story pane. onCreate attaches the
 * background manager, looks up both fragments from the layout, hides them on a fresh start, and
 * then decodes the headline; a missing or undecodable headline closes the activity. Video
 * headlines start a player and finish this activity, while other headlines fill the summary
 * fragment with a one-item list and fade it in. The summary fragment calls back through
 * StoryListener to update the background or switch to the full story, and impressions and
 * statistics are sent at each of these steps.
 */
package com.torberel.news360app.controller.search;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeIntents;
import com.torberel.news360app.ApplicationManager;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseActivity;
import com.torberel.news360app.controller.fullstory.FullStoryFragment;
import com.torberel.news360app.controller.main.StoryListener;
import com.torberel.news360app.controller.summary.SummaryFragment;
import com.torberel.news360app.controller.video.PlaybackOverlayActivity;
import com.torberel.news360app.model.BackgroundManager;
import com.torberel.news360app.model.deprecated.model.articles.ArticleStatistics;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.videos.Video;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.ObjectUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GlobalSearchActivity extends BaseActivity implements StoryListener{

    /**
     * Back-stack entry name used by showFullStory; getTopBackStackEntryName returns it while the
     * full story is on top.
     */
    private static final String FULL_STORY_RECORD = "FULL_STORY_RECORD";

    private BackgroundManager backgroundManager;
    private SummaryFragment summaryFragment;
    private FullStoryFragment fullStoryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_globalsearch);

        prepareBackgroundManager();
        // The fragment fields must be set before setUpInitialFragments and initializeHeadline use
        // them; on recreation the framework has already restored these fragments, so only the
        // lookup is repeated.
        initializeFragments();
        // Both panes are hidden only on first creation; after recreation the restored hidden or
        // shown state is kept.
        if(savedInstanceState == null){
            setUpInitialFragments();
        }
        // Runs on recreation too, so the headline from the intent is reloaded into the summary
        // each time.
        initializeHeadline();
    }

    private void initializeFragments(){
        FragmentManager fm = getFragmentManager();
        summaryFragment = (SummaryFragment) fm.findFragmentById(R.id.summary_fragment);
        fullStoryFragment = (FullStoryFragment) fm.findFragmentById(R.id.full_story_fragment);
    }

    private void setUpInitialFragments(){
        FragmentManager fm = getFragmentManager();
        fm.beginTransaction()
                .hide(summaryFragment)
                .hide(fullStoryFragment)
                .commitAllowingStateLoss();
    }

    private void initializeHeadline(){
        Headline headline = parseHeadline();
        if(headline != null){
            openHeadline(headline);
        } else {
            finish();
        }
    }

    private Headline parseHeadline(){
        Headline headline = null;
        try{
            // Any exception, such as missing extras, a failed decode or a wrong type, leaves
            // headline null, and initializeHeadline then finishes the activity.
            String headlineJson = getIntent().getExtras().getString("intent_extra_data_key");
            headline = (Headline) ObjectUtil.stringToObject(headlineJson);
        } catch (Exception ex){

        }
        return headline;
    }

    private void openHeadline(Headline headline){
        // A video headline never shows a fragment: both panes are still hidden, so the activity
        // finishes right after launching the player.
        if(headline.getVideo() != null){
            showVideo(headline);
            finish();
        } else {
            showSummary(headline);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the window is set up; later images arrive through updateBackground as the
        // summary fragment changes selection.
        updateBackground(null);
    }



    /**
     * Returns the name of the newest back-stack entry, for example FULL_STORY_RECORD after
     * showFullStory, or null when the back stack is empty.
     */
    protected String getTopBackStackEntryName(){
        FragmentManager fm = getFragmentManager();
        int backStackSize = fm.getBackStackEntryCount();

        String name = null;
        if(backStackSize > 0) {
            FragmentManager.BackStackEntry topEntry = fm.getBackStackEntryAt(backStackSize - 1);
            name = topEntry.getName();
        }
        return name;
    }


    private void prepareBackgroundManager(){
        backgroundManager = new BackgroundManager(this);
        backgroundManager.attach(this.getWindow());
    }

    @Override
    public void updateBackground(NewsImage newsImage){
        backgroundManager.updateBackground(newsImage);
    }

    public void showVideo(Headline movie) {
        // Only YouTube videos record read statistics, with zero duration and zero percentage;
        // every other type goes to PlaybackOverlayActivity.
        if(movie.getVideo().getType() == Video.VideoType.YOUTUBE){
            showYouTubeVideo(movie);
            addYouTubeReadStatistics(movie);
        } else {
            showGenericVideo(movie);
        }
        ApplicationManager.getInstance().sendImpressions(Collections.singletonList(movie));
        N360StatisticsDispatcher.getProxy(this).videoOpened();
    }

    private void addYouTubeReadStatistics(Headline movie){
        ArticleStatistics.getInstance(this).addArticleReadingInfo(
                ArticleStatistics.ArticleStatisticsType.Movie,
                movie,
                0,
                0);
    }

    private void showYouTubeVideo(Headline movie){
        // The YouTube app's play intent is used when it can be resolved; otherwise the video URL
        // is opened with ACTION_VIEW. A toast is shown when no activity handles that URL, because
        // startActivity would otherwise throw ActivityNotFoundException.
        if (YouTubeIntents.canResolvePlayVideoIntent(this)) {
            String youtubeId = movie.getVideo().getYoutubeVideoId();
            Intent intent = YouTubeIntents.createPlayVideoIntent(this, youtubeId);
            startActivity(intent);
        } else {
            Intent videoIntent = new Intent(Intent.ACTION_VIEW);
            videoIntent.setData(Uri.parse(movie.getVideo().getUrl()));
            List<ResolveInfo> activities = getPackageManager().queryIntentActivities(videoIntent, 0);
            if (activities.size() == 0) {
                Toast.makeText(this, R.string.grid_youtube_not_found, Toast.LENGTH_SHORT).show();
            } else {
                startActivity(videoIntent);
            }
        }
    }

    private void showGenericVideo(Headline movie){
        Intent intent = new Intent(this, PlaybackOverlayActivity.class);

        // The player takes a list and a selected index, so the single video is wrapped as a
        // one-item list at index 0.
        ArrayList<Headline> headlines = new ArrayList<>();
        headlines.add(movie);
        int selectedIndex = 0;

        intent.putParcelableArrayListExtra("MOVIES", headlines);
        intent.putExtra("SELECTED_MOVIE_INDEX", selectedIndex);
        startActivityForResult(intent,2);
    }

    public void showSummary(Headline headline) {
        updateSummary(headline);
        showSummaryFragment(headline);
        N360StatisticsDispatcher.getProxy(this).openArticle(N360Statistics.ArticleOpenEventPlace.SEARCH,  null);
    }

    private void updateSummary(Headline headline){
        // One-item list at index 0, so the summary fragment's left and right paging has nowhere to
        // move.
        int currentHeadlineIndex = 0;
        List<Headline> headlines = new ArrayList<>();
        headlines.add(headline);
        summaryFragment.updateDataSet(headlines, currentHeadlineIndex);
    }

    private void showSummaryFragment(Headline headline){
        FragmentManager fm = getFragmentManager();
        // commitAllowingStateLoss lets the transaction run even after state was saved; that change
        // is then lost if the activity is recreated.
        fm.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .show(summaryFragment)
                .commitAllowingStateLoss();
        ApplicationManager.getInstance().sendImpressions(Collections.singletonList(headline));
    }

    @Override
    public void showFullStory(Headline currentHeadline, List<Headline> headlines) {
        // indexOf compares with equals. When the call comes from SummaryFragment, the list holds
        // this headline at each position with its article id, so the first such position is found;
        // otherwise -1 is passed on.
        int currentHeadlineIndex = headlines.indexOf(currentHeadline);
        fullStoryFragment.updateDataSet(headlines, currentHeadlineIndex);

        FragmentManager fm = getFragmentManager();
        // Hiding the summary and showing the full story are one back-stack transaction, so popping
        // it reverses both and returns to the summary.
        fm.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .hide(summaryFragment)
                .show(fullStoryFragment)
                .addToBackStack(FULL_STORY_RECORD)
                .commitAllowingStateLoss();
        ApplicationManager.getInstance().sendImpressions(Collections.singletonList(currentHeadline));
        N360StatisticsDispatcher.getProxy(this).openFullStory("Search");
    }

}
