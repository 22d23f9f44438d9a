/*
 * Builds home-screen recommendation notifications from video headlines each time the service is
 * started. onHandleIntent runs on the IntentService worker thread, so the blocking
 * RecommendationProvider calls do not stall the main thread. It loads headlines, keeps at most the
 * first five, clears earlier notifications and posts one notification per playable headline. Each
 * notification gets a bitmap sized by the cell dimensions read in onCreate, a priority that falls
 * with position, and a PendingIntent that opens either the YouTube player or
 * PlaybackOverlayActivity.
 */
package com.torberel.news360app.recommendations;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.android.youtube.player.YouTubeIntents;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.video.PlaybackOverlayActivity;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.videos.Video;

import java.io.IOException;
import java.util.ArrayList;

public class RecommendationService extends IntentService {

    /**
     * Upper bound on headlines examined. Unplayable ones still use up a slot, so fewer
     * notifications may be posted.
     */
    private static final int MAX_RECOMMENDATION = 5;
    private static final String TAG = "RecommendationService";

    private int imageWidth;
    private int imageHeight;

    private NotificationManager mNotificationManager;
    private RecommendationProvider provider;

    public RecommendationService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        final Resources res = getResources();
        // Read once per service instance and used both to request images and to size fallback
        // bitmaps.
        imageWidth = res.getDimensionPixelOffset(R.dimen.recommendation_cell_width);
        imageHeight = res.getDimensionPixelOffset(R.dimen.recommendation_cell_height);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent");
        setupNotificationManager();

        // A new provider is made for each request and shut down at the end of the same call.
        provider = new RecommendationProvider(getApplicationContext());
        Log.d(TAG, "loadRecommendations - started");
        provider.loadRecommendations();
        Log.d(TAG, "loadRecommendations - done");
        final int count = Math.min(provider.getRecommendationCount(), MAX_RECOMMENDATION);
        if (count > 0) {
            // Old notifications are cleared only when headlines arrived; an empty load leaves them
            // in place.
            mNotificationManager.cancelAll();
            for (int i = 0; i < count; i++) {
                final Headline movie = provider.getRecommendation(i);
                if (isPlayableMovie(movie)) {
                    // Priority falls with position. With count 5, headlines 0 to 4 get 5, 4, 3, 2
                    // and 1.
                    addMovie(count - i, movie);
                    Log.d(TAG, "add movie");
                }
            }
        }
        provider.shutdown();

        Log.d(TAG, "finish");
    }

    private boolean isPlayableMovie(final Headline movie) {
        boolean result = false;
        if (movie.getVideo() != null) {
            boolean isYoutubePlayable = false;
            // A YouTube video counts only when an installed YouTube app can handle the play
            // intent. GENERIC videos always count, and other types never do.
            if (movie.getVideo().getType() == Video.VideoType.YOUTUBE && YouTubeIntents.canResolvePlayVideoIntent(getApplicationContext())) {
                isYoutubePlayable = true;
            }
            if (movie.getVideo().getType() == Video.VideoType.GENERIC || isYoutubePlayable) {
                result = true;
            }
        }
        return result;
    }

    private void addMovie(final int priority, final Headline movie) {
        try {
            final Context context = getApplicationContext();
            // Long.hashCode folds the id to an int as (int)(v ^ (v >>> 32)), so id 42 gives 42.
            // The same id replaces an earlier notification instead of adding another.
            final int notificationId = Long.valueOf(movie.getId()).hashCode();

            final Bitmap movieBitmap = movieBitmap(movie);
            // Null when the headline has no image.
            final String backgroundUri = movie.getImage() != null ? movie.getImage().getUrl(context) : null;

            final RecommendationBuilder builder = new RecommendationBuilder();
            final Notification notification = builder
                    .setContext(context)
                    .setBackground(backgroundUri)
                    .setSmallIcon(R.drawable.app_recommendation_logo)
                    .setPriority(priority)
                    .setTitle(movie.getTitle())
                    .setDescription(getString(R.string.app_name))
                    .setIntent(buildPendingIntent(movie, notificationId))
                    .setBitmap(movieBitmap)
                    .build();
            mNotificationManager.notify(notificationId, notification);
        } catch (IOException e) {
            // The failure is logged, only this headline is skipped, and the loop goes on.
            Log.e(TAG, "Unable to update recommendation", e);
        }
    }

    private Bitmap movieBitmap(final Headline movie) {
        Bitmap movieBitmap = provider.getRecommendationBitmap(movie, imageWidth, imageHeight);
        if (movieBitmap == null) {
            // Fallback when no image could be loaded: a blank bitmap of the cell size filled with
            // the headline's default color.
            movieBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            movieBitmap.eraseColor(movie.getDefaultColor());
        }
        return movieBitmap;
    }

    private void setupNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    private PendingIntent buildPendingIntent(final Headline movie, final int notificationId) {
        PendingIntent intent;
        // getVideo is non-null here because only headlines that passed isPlayableMovie reach
        // addMovie.
        if (movie.getVideo().getType() == Video.VideoType.YOUTUBE) {
            final String youtubeVideoId = movie.getVideo().getYoutubeVideoId();
            intent = getPendingYoutubeIntent(youtubeVideoId);
        } else {
            intent = getPendingMovieIntent(movie, notificationId);
        }
        return intent;
    }

    private PendingIntent getPendingYoutubeIntent(final String youtubeVideoId) {
        final Intent detailsIntent = YouTubeIntents.createPlayVideoIntent(this, youtubeVideoId);
        // A tap opens the YouTube player for that video id.
        return PendingIntent.getActivity(this, 0, detailsIntent, 0);
    }

    private PendingIntent getPendingMovieIntent(final Headline movie, final int notificationId) {

        final Intent detailsIntent = new Intent(this, PlaybackOverlayActivity.class);
        final ArrayList<Headline> movies = new ArrayList<Headline>();
        movies.add(movie);

        detailsIntent.putParcelableArrayListExtra("MOVIES", movies);
        detailsIntent.putExtra("NotificationId", notificationId);

        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // MainActivity's parent chain is placed below the player, so Back leads into the app
        // rather than out of it.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(detailsIntent);

        // A distinct action for each movie id makes the intents differ for PendingIntent matching,
        // so with request code 0 each movie keeps its own PendingIntent. FLAG_UPDATE_CURRENT
        // refreshes the extras of a matching one.
        detailsIntent.setAction(Long.toString(movie.getId()));

        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
