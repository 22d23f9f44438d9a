/*
 * Loads images and video posters through a per-instance BaseHandler and forwards each finished
 * load to registered listeners. The handler reports back through modelCommandCompleted, which
 * routes NewsImage results to imageLoadedListener and VideoPoster results to
 * videoPosterLoadedListener. A poster that has no URL but has a video id is resolved by trying
 * four YouTube info commands in turn (embedded, detail, Vevo, default) until one yields a preview
 * URL, and then the poster itself is loaded. initialize has to run before any instance is built,
 * because the handler field reads the static context.
 */
package com.torberel.news360app.model.deprecated.model.base;

import android.content.Context;

import com.torberel.news360app.model.deprecated.ValidationHandler;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.videos.VideoPoster;
import com.torberel.news360app.model.deprecated.model.videos.youtube.YouTubeDefaultVideoInfo;
import com.torberel.news360app.model.deprecated.model.videos.youtube.YouTubeDetailVideoInfo;
import com.torberel.news360app.model.deprecated.model.videos.youtube.YouTubeEmbeddedVideoInfo;
import com.torberel.news360app.model.deprecated.model.videos.youtube.YouTubeVevoVideoInfo;
import com.torberel.news360app.model.deprecated.model.videos.youtube.YouTubeVideoInfo;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.tools.thread.AsyncOperation;

public abstract class BaseDataHolder implements ModelLoaderListener {

	/**
	 * Shared by every holder and set by initialize to the application context.
	 */
	protected static Context context;
	/**
	 * This initializer runs before the constructor body, using the static context as it is at that
	 * moment, which is null if initialize has not run.
	 */
	private BaseHandler loader = new BaseHandler(context) {
	};
	private Loader newLoader;
	protected ImageLoadedListener imageLoadedListener;
	protected VideoPosterLoadedListener videoPosterLoadedListener;

	public static void initialize(Context applicationContext) {
		context = applicationContext.getApplicationContext();
	}

	/**
	 * Registers this holder as the handler's listener so finished loads reach
	 * modelCommandCompleted.
	 */
	public BaseDataHolder() {
		loader.setListener(this);
		loader.setInfo("loader in " + getClass().getName());
		newLoader = new Loader();
	}

	public BaseHandler getLoader() {
		return loader;
	}

	public Loader getNewLoader() {
		return newLoader;
	}

	protected void setLoader(BaseHandler aValue) {
		loader = aValue;
	}

	public void loadImage(NewsImage image) {
		loader.doLoad(image, AsyncOperation.OperationPriority.LOW, null);
	}

	/**
	 * Example: a URL of null with id "abc" starts the YouTube lookup chain. A non-null URL, or a
	 * null URL with a null id, loads the poster directly.
	 */
	public void loadVideoPoster(VideoPoster newsVideo) {
		if (newsVideo.getUrl(context) == null && newsVideo.getVideoId() != null) {
			loadVideoPoster(newsVideo, newsVideo.getVideoId());
		} else {
			loader.doLoad(newsVideo, AsyncOperation.OperationPriority.LOW, null);
		}
	}

	private void loadVideoPoster(final VideoPoster newsVideo, final String videoYoutubeId) {
		// Marks the poster as loading before the asynchronous lookups begin.
		newsVideo.setLoading(true);
		loadVideoPosterEmbedded(newsVideo, videoYoutubeId);
	}

	/**
	 * First step. If there is no exception and a preview URL exists for the poster's thumbnail
	 * flag, the URL is set on the poster and the poster is loaded. Otherwise control moves to the
	 * detail lookup.
	 */
	private void loadVideoPosterEmbedded(final VideoPoster newsVideo, final String videoYoutubeId) {
		loader.doLoad(new YouTubeEmbeddedVideoInfo(videoYoutubeId), AsyncOperation.OperationPriority.LOW, new CompletionBlock<AsyncServerCommand, Exception>() {
			@Override
			public void completed(AsyncServerCommand command, Exception exception) {
				// Assumes the callback receives the YouTube info command that was passed to
				// doLoad.
				YouTubeVideoInfo youTubeVideo = (YouTubeVideoInfo) command;
				if (exception == null && youTubeVideo.getPreviewUrl(newsVideo.isThumbnail()) != null) {
					newsVideo.setPosterUrl(youTubeVideo.getPreviewUrl(newsVideo.isThumbnail()));
					loader.doLoad(newsVideo, AsyncOperation.OperationPriority.LOW, null);
				} else {
					loadVideoPosterDetail(newsVideo, videoYoutubeId);
				}
			}
		});
	}

	/**
	 * Second step, following the same pattern; on failure it falls through to the Vevo lookup.
	 */
	private void loadVideoPosterDetail(final VideoPoster newsVideo, final String videoYoutubeId) {
		loader.doLoad(new YouTubeDetailVideoInfo(videoYoutubeId), AsyncOperation.OperationPriority.LOW, new CompletionBlock<AsyncServerCommand, Exception>() {
			@Override
			public void completed(AsyncServerCommand command, Exception exception) {
				YouTubeVideoInfo youTubeVideo = (YouTubeVideoInfo) command;
				if (exception == null && youTubeVideo.getPreviewUrl(newsVideo.isThumbnail()) != null) {
					newsVideo.setPosterUrl(youTubeVideo.getPreviewUrl(newsVideo.isThumbnail()));
					loader.doLoad(newsVideo, AsyncOperation.OperationPriority.LOW, null);
				} else {
					loadVideoPosterVevo(newsVideo, videoYoutubeId);
				}
			}
		});
	}

	/**
	 * Third step; on failure it falls through to the default lookup.
	 */
	private void loadVideoPosterVevo(final VideoPoster newsVideo, final String videoYoutubeId) {
		loader.doLoad(new YouTubeVevoVideoInfo(videoYoutubeId), AsyncOperation.OperationPriority.LOW, new CompletionBlock<AsyncServerCommand, Exception>() {
			@Override
			public void completed(AsyncServerCommand command, Exception exception) {
				YouTubeVideoInfo youTubeVideo = (YouTubeVideoInfo) command;
				if (exception == null && youTubeVideo.getPreviewUrl(newsVideo.isThumbnail()) != null) {
					newsVideo.setPosterUrl(youTubeVideo.getPreviewUrl(newsVideo.isThumbnail()));
					loader.doLoad(newsVideo, AsyncOperation.OperationPriority.LOW, null);
				} else {
					loadVideoPosterDefault(newsVideo, videoYoutubeId);
				}
			}
		});
	}

	/**
	 * Last step. The poster is loaded even when no preview URL was found, so the chain always ends
	 * with a poster load request.
	 */
	private void loadVideoPosterDefault(final VideoPoster newsVideo, final String videoYoutubeId) {
		loader.doLoad(new YouTubeDefaultVideoInfo(videoYoutubeId), AsyncOperation.OperationPriority.LOW, new CompletionBlock<AsyncServerCommand, Exception>() {
			@Override
			public void completed(AsyncServerCommand command, Exception exception) {
				YouTubeVideoInfo youTubeVideo = (YouTubeVideoInfo) command;
				if (exception == null && youTubeVideo.getPreviewUrl(newsVideo.isThumbnail()) != null) {
					newsVideo.setPosterUrl(youTubeVideo.getPreviewUrl(newsVideo.isThumbnail()));
				}
				loader.doLoad(newsVideo, AsyncOperation.OperationPriority.LOW, null);
			}
		});
	}

	/**
	 * Clearing the listeners means any completions that still arrive are dropped by the null
	 * checks in modelCommandCompleted.
	 */
	public void shutdown() {
		loader.shutdown();
		newLoader.destroy();
		imageLoadedListener = null;
		videoPosterLoadedListener = null;
	}

	/**
	 * A loader set to null through setLoader also counts as shut down.
	 */
	public boolean isShutdown() {
		return loader == null || loader.isShutdown();
	}

	/**
	 * Detaches this holder's current handler from the ValidationHandler singleton.
	 */
	public void removeValidationHandlerListener() {
		ValidationHandler.getInstance(context).removeListener(this.loader);
	}

	public interface RestoreBlock {
		void restored(Exception anException);
	}

	public interface CompletionBlock<T extends AsyncServerCommand, S extends Exception> {
		void completed(T t, S s);
	}

	public interface ImageLoadedListener {
		void imageLoaded(BaseDataHolder aDataHolder, NewsImage imageData, Exception anException);
	}

	public interface VideoPosterLoadedListener {
		void videoPosterDownloaded(BaseDataHolder aDataHolder, VideoPoster videoPoster, Exception anException);
	}

	public void setImageLoadedListener(ImageLoadedListener imageListener) {
		this.imageLoadedListener = imageListener;
	}

	public void setVideoPosterLoadedListener(VideoPosterLoadedListener posterListener) {
		this.videoPosterLoadedListener = posterListener;
	}

	/**
	 * Commands that are neither NewsImage nor VideoPoster are ignored, and so is any result that
	 * arrives while the matching listener is null.
	 */
	@Override
	public void modelCommandCompleted(AsyncServerCommand aCommand, Exception anException) {
		if (aCommand instanceof NewsImage) {
			NewsImage newsImage = (NewsImage) aCommand;
			if (imageLoadedListener != null) {
				imageLoadedListener.imageLoaded(this, newsImage, anException);
			}
		} else if (aCommand instanceof VideoPoster) {
			VideoPoster posterData = (VideoPoster) aCommand;
			if (videoPosterLoadedListener != null) {
				videoPosterLoadedListener.videoPosterDownloaded(this, posterData, anException);
			}
		}
	}
}
