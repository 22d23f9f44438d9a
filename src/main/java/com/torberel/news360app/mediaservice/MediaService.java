/*
 * Publishes a media session that carries the title and artwork of one headline passed in the start
 * intent. Each start replaces the current headline, pushes title-only metadata at once, activates
 * the session, then asks the data holder to load the headline's video poster, or its image when
 * there is no poster. The holder reports back through the two listener methods, which attach the
 * bitmap only if it still belongs to the current headline. Destroying the service shuts the holder
 * down and releases the session.
 */
package com.torberel.news360app.mediaservice;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.browse.MediaBrowser;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Bundle;
import android.service.media.MediaBrowserService;

import com.torberel.news360app.R;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.videos.VideoPoster;
import com.torberel.news360app.tools.Constants;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaService extends MediaBrowserService implements BaseDataHolder.ImageLoadedListener, BaseDataHolder.VideoPosterLoadedListener {

    /**
     * Intent extra key under which callers put the Parcelable headline that onStartCommand reads.
     */
    public static final String MEADIA_BROWSER_SERVICE_HEADLINE = "MEADIA_BROWSER_SERVICE_HEADLINE";

    private MediaSession session;
    private BaseDataHolder dataHolder;
    private Headline headline;

    @Override
    public void onCreate() {
        super.onCreate();

        // Empty anonymous subclass, used only to give the service its own holder that sends load
        // callbacks here.
        dataHolder = new BaseDataHolder() {
        };

        dataHolder.setImageLoadedListener(this);
        dataHolder.setVideoPosterLoadedListener(this);

        session = new MediaSession(this, "VideoService");
        session.setCallback(new MediaSession.Callback() {
        });
        // These flags let the session receive media buttons and transport controls; the callback
        // is empty, so such events are received but do nothing.
        session.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

        setSessionToken(session.getSessionToken());
    }

    @Override
    public void onDestroy() {
        dataHolder.shutdown();
        dataHolder = null;

        // Deactivates the session before releasing it, so it does not stay active to the end.
        setActive(false);
        session.release();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int ret = super.onStartCommand(intent, flags, startId);
        // The system can restart the service with a null intent; there is no headline then, so
        // nothing is updated.
        if (intent == null) {
            return ret;
        }
        headline = intent.getParcelableExtra(MEADIA_BROWSER_SERVICE_HEADLINE);

        // The title is published immediately with no art; the art follows in a second update once
        // the bitmap loads.
        updateMetadata(headline, null);
        setActive(true);
        loadBitmap(headline);

        return ret;
    }

    private void setActive(boolean active) {
        // Calls setActive only on a real change, so repeated starts do not toggle the session.
        if (session.isActive() != active) {
            session.setActive(active);
        }
    }

    private void updateMetadata(Headline headline, Bitmap bitmap) {
        MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();

        metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, headline.getTitle());

        if (bitmap != null) {
            metadataBuilder
                    .putBitmap(MediaMetadata.METADATA_KEY_ART, bitmap);
        }

        session.setMetadata(metadataBuilder.build());
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // A null root refuses every browser client connection; clients reach the service only
        // through the session token set in onCreate.
        return null;
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowser.MediaItem>> result) {

    }

    public void loadBitmap(Headline movie) {
        int width = getResources().getDimensionPixelOffset(R.dimen.recommendation_cell_width);
        int height = getResources().getDimensionPixelOffset(R.dimen.recommendation_cell_height);

        // A video poster takes priority; the article image is requested only when the headline has
        // no poster.
        VideoPoster poster = movie.getVideoPoster();

        if (poster != null) {
            loadVideoPoster(poster, width, height);
            return;
        }

        NewsImage imageUri = movie.getImage();

        if (imageUri != null) {
            loadNewsImage(imageUri, width, height);
        }
    }

    private void loadVideoPoster(VideoPoster poster, int width, int height) {
        poster.setSize(width, height);
        poster.setMode(Constants.IMAGE_MODE_LONGRECT);

        dataHolder.loadVideoPoster(poster);
    }

    private void loadNewsImage(NewsImage image, int width, int height) {
        image.setSize(width, height);
        image.setMode(Constants.IMAGE_MODE_LONGRECT);

        dataHolder.loadImage(image);
    }

    @Override
    public void imageLoaded(BaseDataHolder dataHolder, NewsImage image, Exception e) {
        // The identity check drops results for an earlier headline whose load finished after a
        // newer start. The error argument is not examined; a null bitmap simply yields metadata
        // without art.
        if (headline == null || image != headline.getImage()) {
            return;
        }
        updateMetadata(headline, image.getImage());
    }

    @Override
    public void videoPosterDownloaded(BaseDataHolder dataHolder, VideoPoster poster, Exception e) {
        if (headline == null || poster != headline.getVideoPoster()) {
            return;
        }
        updateMetadata(headline, poster.getImage());
    }
}
