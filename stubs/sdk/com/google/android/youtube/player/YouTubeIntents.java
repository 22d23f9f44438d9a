/*
 * Stand-in for the YouTube Android Player API's YouTubeIntents (not served; it needs the YouTube
 * app). Like the real class it asks the package manager about the YouTube app
 * (com.google.android.youtube), which is not installed here, so it answers that nothing can be
 * played unless a test installs such an app.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class YouTubeIntents {

    static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private YouTubeIntents() {
    }

    public static boolean isYouTubeInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean canResolvePlayVideoIntent(Context context) {
        return isYouTubeInstalled(context)
                && !context.getPackageManager().queryIntentActivities(createPlayVideoIntent(context, ""), 0).isEmpty();
    }

    /** A VIEW intent for the video's watch page, addressed to the YouTube app. */
    public static Intent createPlayVideoIntent(Context context, String videoId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId))
                .setPackage(YOUTUBE_PACKAGE);
    }
}
