/*
 * Turns the listener-based, asynchronous data holders into blocking calls for a background caller.
 * loadRecommendations waits for the profile, starts a video headline load from the profile's home
 * and blocks until headlinesLoaded fires. getRecommendationBitmap likewise blocks until an image
 * or poster callback fires. All waits and callbacks share one lock and one boolean flag, and each
 * waitLock consumes one signal. Call loadRecommendations first, read headlines and bitmaps next,
 * and shutdown last, because shutdown drops the data holder that the bitmap loads use.
 */
package com.torberel.news360app.recommendations;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.videos.VideoClustersDataHolder;
import com.torberel.news360app.model.deprecated.model.videos.VideoPoster;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.tools.Constants;

import java.util.ArrayList;
import java.util.List;

public class RecommendationProvider implements BaseDataHolder.ImageLoadedListener,
        BaseDataHolder.VideoPosterLoadedListener, HeadlinesDataHolder.HeadlinesDataHolderListener {

    private static final String TAG = "RecommendationProvider";
    /**
     * Filled only by headlinesLoaded; it stays empty when there is no profile.
     */
    private final List<Headline> movies = new ArrayList<Headline>();
    private final Object mLock = new Object();
    /**
     * Set by notifyLock, cleared by waitLock and guarded by mLock. Because it is a flag, a
     * callback that arrives before the wait starts is not lost.
     */
    private boolean mSignalled;
    private final Context mContext;
    private VideoClustersDataHolder dataHolder;

    public RecommendationProvider(Context context) {
        mContext = context;
    }

    public void loadRecommendations() {

        final ProfileHolder holder = ProfileHolder.getInstance(mContext);

        // Waits only while the holder is initializing; any other state goes straight to reading
        // the profile, which may be null.
        if (holder.getState() == ProfileHolder.State.INITIALIZING) {
            waitProfileInitialization();
        }

        final Profile profile = holder.getProfile();
        if (profile != null) {
            dataHolder = new VideoClustersDataHolder(profile.getHome());
            dataHolder.setListener(this);
            dataHolder.setImageLoadedListener(this);
            // Starts the load; waitLock below blocks until headlinesLoaded signals.
            dataHolder.reloadHeadlines(false);
            dataHolder.setVideoPosterLoadedListener(this);
            waitLock();
        }

    }

    private void waitProfileInitialization() {
        Log.d(TAG, "loadRecommendations - waitInitialization ");
        final ProfileHolder holder = ProfileHolder.getInstance(mContext);
        final ProfileHolder.StateListener listener = new ProfileHolder.StateListener() {
            @Override
            public void onProfileHolderStateChanged() {
                holder.removeStateListener(this);
                notifyLock();
                Log.d(TAG, "loadRecommendations - onProfileHolderStateChanged " + holder.getState().toString());
            }
        };
        holder.addStateListener(listener);
        // Re-checks after registering. If initialization ended between the caller's check and
        // addStateListener, no callback would come, so the listener is removed and the signal is
        // raised here to keep waitLock from blocking forever.
        if (holder.getState() != ProfileHolder.State.INITIALIZING) {
            holder.removeStateListener(listener);
            notifyLock();
        }
        waitLock();
    }

    @Override
    public void headlinesLoaded(HeadlinesDataHolder dataHolder, boolean refresh, Exception exception) {
        // Appends whatever the holder has even when exception is set, and always signals so
        // loadRecommendations returns.
        movies.addAll(dataHolder.getHeadlines());
        notifyLock();
    }

    @Override
    public void headlineAdded(HeadlinesDataHolder dataHolder, int position) {
    }

    @Override
    public void headlineRemoved(HeadlinesDataHolder dataHolder, int position) {
    }

    public int getRecommendationCount() {
        return movies.size();
    }

    public Headline getRecommendation(int i) {
        return movies.get(i);
    }

    /**
     * A video poster takes precedence over the headline image. The result is null when neither
     * exists or the load produces no bitmap.
     */
    public Bitmap getRecommendationBitmap(Headline headline, int imageWidth, int imageHeight) {
        Bitmap bitmap = null;
        final VideoPoster videoPoster = headline.getVideoPoster();
        if (videoPoster != null) {
            bitmap = loadVideoPoster(videoPoster, imageWidth, imageHeight);
        } else {
            final NewsImage image = headline.getImage();
            if (image != null) {
                bitmap = loadNewsImage(image, imageWidth, imageHeight);
            }
        }

        return bitmap;
    }

    private Bitmap loadVideoPoster(VideoPoster videoPoster, int imageWidth, int imageHeight) {
        videoPoster.setSize(imageWidth, imageHeight);
        videoPoster.setMode(Constants.IMAGE_MODE_LONGRECT);
        dataHolder.loadVideoPoster(videoPoster);
        waitLock();
        final Bitmap bitmap = videoPoster.getImage();
        // The bitmap is detached from the poster after reading, so the poster no longer holds it
        // and the caller owns it.
        videoPoster.setImage(null);
        return bitmap;
    }

    private Bitmap loadNewsImage(NewsImage image, int imageWidth, int imageHeight) {
        image.setSize(imageWidth, imageHeight);
        image.setMode(Constants.IMAGE_MODE_LONGRECT);
        dataHolder.loadImage(image);
        waitLock();
        final Bitmap bitmap = image.getImage();
        image.setImage(null);
        return bitmap;
    }

    @Override
    public void imageLoaded(BaseDataHolder dataHolder, NewsImage image, Exception exception) {
        // Signals even on failure; loadNewsImage then reads whatever the NewsImage holds, which
        // may be null.
        notifyLock();
    }

    @Override
    public void videoPosterDownloaded(BaseDataHolder dataHolder, VideoPoster videoPoster, Exception exception) {
        notifyLock();
    }

    private void waitLock() {
        synchronized (mLock) {
            try {
                while (!mSignalled) {
                    // The loop guards against spurious wakeups.
                    mLock.wait();
                }
            } catch (InterruptedException exception) {
                // On interruption, the data holder is shut down and the wait ends without a
                // signal; the flag is still cleared below.
                shutdown();
            }
            mSignalled = false;
        }
    }

    private void notifyLock() {
        synchronized (mLock) {
            mSignalled = true;
            mLock.notifyAll();
        }
    }

    public void shutdown() {
        if (dataHolder != null) {
            dataHolder.shutdown();
            dataHolder = null;
        }
    }
}
