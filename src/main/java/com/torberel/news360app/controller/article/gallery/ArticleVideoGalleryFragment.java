/*
 * Shows one video of an article gallery in one of three ways: a generic stream in an in-app
 * VideoPlayer, a YouTube video in a YouTubePlayerSupportFragment, or, when YouTube is not
 * installed, a poster that opens the video URL in another app. setVideo and setYoutubeInstalled
 * have to be called before the view exists, because onViewCreated only schedules playback when a
 * video is set, and playVideo picks the path from the video type. Both paths share
 * playerContainer: the generic path shows it and hides the YouTube fragment, while the YouTube
 * path hides it and shows the fragment. Lifecycle callbacks keep a black backdrop dialog in step
 * with the fragment, save and resume the generic player's position, and release both players.
 */
package com.torberel.news360app.controller.article.gallery;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.deprecated.model.videos.Video;
import com.torberel.news360app.model.deprecated.model.videos.VideoPoster;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.ui.drawable.PlayButton;
import com.torberel.news360app.ui.view.video.VideoPlayer;
import com.torberel.news360app.view.snackbar.SnackbarToast;
import com.torberel.news360app.view.video.VideoPlayerController;

public class ArticleVideoGalleryFragment extends ArticleGalleryFragment
        implements YouTubePlayer.OnInitializedListener, VideoPlayer.VideoPlayerListener {

    /**
     * Read once, when the class loads, from the application's resources; used as both the width
     * and the height requested for a poster bitmap.
     */
    private static final int VIDEO_POSTER_SIZE =
        GApp.instance.getResources().getDimensionPixelSize(R.dimen.article_video_image_size);

    /**
     * Side length of the centered play-button overlay drawn over the poster.
     */
    private static final int VIDEO_POSTER_PLAY_SIZE =
        GApp.instance.getResources().getDimensionPixelSize(R.dimen.article_video_play_image_size);

    private Video video;

    /**
     * Set in onInitializationSuccess and nulled by releaseYouTubePlayer; when non-null, loadVideo
     * can be called without initializing again.
     */
    YouTubePlayer youTubePlayer;
    /**
     * Stops a second initialize call while one is pending; both initialization callbacks and
     * onDestroyView clear it.
     */
    private boolean isYouTubeInitializing;

    YouTubePlayerSupportFragment youTubePlayerFragment;

    private VideoPlayer player;
    private VideoPlayerController playerController;
    private FrameLayout playerContainer;
    private FrameLayout container;
    private ProgressBar playerProgress;
    private ImageView playImageView;

    private Dialog backgroundDialog;

    /**
     * Decides between the embedded YouTube player and the poster fallback.
     */
    boolean isYoutubeInstalled;
    /**
     * Aspect source for updatePlayerContainerPadding; starts from the video's declared size and is
     * replaced by the size the generic player reports.
     */
    private int videoWidth;
    private int videoHeight;

    public void setYoutubeInstalled(boolean youtubeInstalled) {
        isYoutubeInstalled = youtubeInstalled;
    }

    /**
     * Reads the size from video at once, so a null video throws here.
     */
    public void setVideo(Video video) {
        this.video = video;
        videoWidth = video.getWidth();
        videoHeight = video.getHeight();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen dialog with a black view, shown in onStart, hidden in onStop and dismissed
        // in onDestroyView, so the gallery sits on a black backdrop.
        backgroundDialog = new Dialog(getActivity(), R.style.DefaultDialogTheme);

        View dialogView = new View(getActivity());
        dialogView.setBackgroundColor(Color.BLACK);
        backgroundDialog.setContentView(dialogView);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no root, so the layout's own root params are not applied.
        return inflater.inflate(R.layout.fragment_article_video_gallery, null);
    }

    @Override
    public void onStart() {
        if (backgroundDialog != null) {
            backgroundDialog.show();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (backgroundDialog != null) {
            backgroundDialog.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with unlockOrientation in onViewCreated, so orientation is free only while this
        // view exists.
        getBaseActivity().lockPortraitIfNeeded();
        if (youTubePlayerFragment != null) {
            // The YouTube fragment was added through the activity's fragment manager, so it must
            // be removed there too; allowing state loss lets the removal commit even after state
            // was saved.
            releaseYouTubePlayer();
            isYouTubeInitializing = false;
            getBaseActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .remove(youTubePlayerFragment)
                    .commitAllowingStateLoss();
        }
        if (backgroundDialog != null) {
            backgroundDialog.dismiss();
        }
    }

    private ImageView galleryVideoImage;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = (FrameLayout)view.findViewById(com.torberel.news360app.ui.R.id.container);
        // Children are stacked in this order: controller, poster image, play overlay, progress
        // bar; createNewVideoPlayer later inserts the VideoPlayer at index 0, behind all of them.
        playerContainer = new FrameLayout(getActivity());

        playerProgress = new ProgressBar(getActivity());
        playerController = new VideoPlayerController(getActivity());
        playerController.setFullscreenButtonVisible(false);

        // Stays invisible until a play path decides what to show.
        playerContainer.setVisibility(View.INVISIBLE);

        FrameLayout.LayoutParams playerControllerParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        playerContainer.addView(playerController, playerControllerParams);

        galleryVideoImage = new ImageView(getActivity());
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        imageParams.gravity = Gravity.CENTER;
        playerContainer.addView(galleryVideoImage, imageParams);

        playImageView = new ImageView(getActivity());
        final FrameLayout.LayoutParams playParams =
                new FrameLayout.LayoutParams(VIDEO_POSTER_PLAY_SIZE, VIDEO_POSTER_PLAY_SIZE, Gravity.CENTER);

        playImageView.setBackgroundDrawable(new ShapeDrawable(new PlayButton()));
        playerContainer.addView(playImageView, playParams);

        FrameLayout.LayoutParams progressParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        playerContainer.addView(playerProgress, progressParams);

        // Added without a container id, so it has no place in the layout yet;
        // onInitializationSuccess attaches its view to container.
        youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();

        container.addView(playerContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getBaseActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(youTubePlayerFragment, "youtube")
                .commitAllowingStateLoss();

        getBaseActivity().unlockOrientation();

        // Playback starts 100 ms later and only if the activity is still alive and not finishing.
        if (video != null) {
            ThreadManager.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ArticleVideoGalleryFragment.this.getActivity() != null && !ArticleVideoGalleryFragment.this.getActivity().isFinishing()) {
                        playVideo(video);
                    }
                }
            }, 100);
        }

    }

    private void playVideo(Video video){
        // Every type other than GENERIC takes the YouTube path.
        if(video.getType() == Video.VideoType.GENERIC){
            playGenericVideo(video);
        } else {
            playYouTubeVideo(video);
        }
    }

    private void playGenericVideo(final Video video) {
        // Releasing the YouTube player and hiding its fragment keeps it from playing or covering
        // the in-app player.
        releaseYouTubePlayer();
        getBaseActivity().getSupportFragmentManager().
                beginTransaction().hide(youTubePlayerFragment).commitAllowingStateLoss();

        playerContainer.setVisibility(View.VISIBLE);
        playerController.setVisibility(View.VISIBLE);
        galleryVideoImage.setVisibility(View.INVISIBLE);
        playImageView.setVisibility(View.INVISIBLE);
        // Pads the container so the player is letterboxed to the video's aspect ratio.
        updatePlayerContainerPadding();

        // A player that is still preparing is replaced, since createNewVideoPlayer marks it
        // obsolete; an idle one is cleaned up and reused; with none, a new one is made.
        if (player != null) {
            if (player.isPreparing()) {
                createNewVideoPlayer();
            } else {
                player.doCleanUp();
            }
        } else {
            createNewVideoPlayer();
        }
        
        player.setVideoUrl(video.getStreamUrl());
        // The posted task starts playback only if the same player is still current and still holds
        // this URL, so a later call within 100 ms wins over an earlier one.
        final VideoPlayer currentPlayer = player;
        ThreadManager.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing() &&
                        currentPlayer == player && video.getStreamUrl().equals(player.getVideoUrl())) {
                    player.createAndPlayVideo();
                    getStatisticsDispatcher().videoStart();
                }
            }
        }, 100);
    }

    private void playYouTubeVideo(Video video) {
        // Drops the in-app player before the YouTube or poster path takes over.
        cleanUpVideoPlayer();
        if (isYoutubeInstalled) {
            playerContainer.setVisibility(View.INVISIBLE);
            getBaseActivity().getSupportFragmentManager().
                    beginTransaction().show(youTubePlayerFragment).commitAllowingStateLoss();
            // An initialized player loads at once; otherwise initialize is started and
            // onInitializationSuccess loads the video.
            if (youTubePlayer != null) {
                youTubePlayer.loadVideo(video.getYoutubeVideoId());
                getStatisticsDispatcher().videoStart();
            } else {
                if (!isYouTubeInitializing) {
                    isYouTubeInitializing = true;
                    youTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY", this);
                }
            }
        } else {
            showYoutubePoster(video);
        }
    }

    private void showYoutubePoster(final Video video) {
        // Poster mode hides the progress bar and controller and shows the poster with the play
        // overlay; a tap hands the video URL to openActivity.
        playerProgress.setVisibility(View.INVISIBLE);
        playerController.setVisibility(View.INVISIBLE);
        playerContainer.setVisibility(View.VISIBLE);
        galleryVideoImage.setVisibility(View.VISIBLE);
        playImageView.setVisibility(View.VISIBLE);
        galleryVideoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(video);
            }
        });
        loadGalleryImage(video.getPoster(0));
    }

    /**
     * Sends an ACTION_VIEW intent with the video's URL, so the system picks the app that shows it.
     */
    private void openActivity(Video video) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(video.getUrl()));
        startActivity(intent);
    }

    private void loadGalleryImage(VideoPoster videoPoster) {
        // A bitmap already in memory is shown at once and any pending load callback is dropped.
        Bitmap bitmap = videoPoster.getImage();

        if(bitmap != null) {
            galleryVideoImage.setImageBitmap(bitmap);
            videoPoster.setOnLoadCallback(null);
        } else {
            videoPoster.setSize(VIDEO_POSTER_SIZE, VIDEO_POSTER_SIZE);
            videoPoster.setMode(Constants.IMAGE_MODE_LONGRECT);

            galleryVideoImage.setImageBitmap(null);
            // Tags the view with the poster's hash code; the load callback compares against this
            // tag, so a callback for a poster no longer bound to the view changes nothing.
            galleryVideoImage.setTag(R.id.tag_data_binding, videoPoster.hashCode());

            if (!videoPoster.isError()) {
                videoPoster.setOnLoadCallback(new VideoPoster.OnLoadCallback() {
                    @Override
                    public void onVideoPosterLoaded(VideoPoster videoPoster) {
                        if (Integer.valueOf(videoPoster.hashCode())
                                .equals(galleryVideoImage.getTag(R.id.tag_data_binding))) {
                            galleryVideoImage.setImageBitmap(videoPoster.getImage());
                        }
                    }
                });

                // When the poster is not loading or is already loaded, its current image is shown
                // directly instead of waiting for the callback.
                if (!videoPoster.isLoading() || videoPoster.isLoaded()) {
                    videoPoster.setUseMixedSoftReferenceImage(true);
                    galleryVideoImage.setImageBitmap(videoPoster.getImage());
                }
            }
            // Called whenever no bitmap was ready, including when the poster is in error.
            loadPoster(videoPoster);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only acts while playerContainer is shown, that is on the generic path; the saved
        // position makes onResume rebuild playback from there.
        if (player != null && playerContainer.isShown()) {
            player.setStartFromTimestamp(player.getCurrentPosition(), true);
            player.doCleanUp();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null && player.isStartFromTimestamp()) {
            playerProgress.setVisibility(View.VISIBLE);
            // Playback is restarted later through the player view's message queue, not inside
            // onResume itself.
            player.post(new Runnable() {
                @Override
                public void run() {
                    player.createAndPlayVideo();
                    getStatisticsDispatcher().videoStart();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops both kinds of player, whichever was in use.
        releaseYouTubePlayer();
        cleanUpVideoPlayer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Window size changes with rotation, so the letterbox padding is worked out again.
        if (playerContainer.isShown()) {
            updatePlayerContainerPadding();
        }
    }

    private void updatePlayerContainerPadding() {
        final Context context = getContext();
        int windowWidth = UIUtils.getWindowWidth(context);
        int windowHeight = UIUtils.getWindowHeight(context);
        // Takes the smaller scale so the video fits both ways; for a 1080x1920 window and a
        // 1920x1080 video, scale = min(0.5625, 1.78) = 0.5625, the video becomes 1080x607.5,
        // horizontal padding is 0, and vertical padding is (int)(1312.5) / 2 = 656.
        float scaleFactor = Math.min((float)windowWidth / (float)videoWidth,
                (float)windowHeight / (float)videoHeight);
        int horizontalPadding = (int)((float)windowWidth - ((float)videoWidth * scaleFactor)) / 2;
        int verticalPadding = (int)((float)windowHeight - ((float)videoHeight * scaleFactor)) / 2;
        playerContainer.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    private void releaseYouTubePlayer() {
        if (youTubePlayer != null) {
            // release can throw IllegalStateException, which is ignored; the field is nulled
            // either way.
            try {
                youTubePlayer.setPlaybackEventListener(null);
                youTubePlayer.release();
            } catch (IllegalStateException ignored) {

            }
            youTubePlayer = null;
        }
    }

    private void cleanUpVideoPlayer() {
        if (player != null) {
            // Detaching the shared progress bar, controller and listener stops the old player from
            // driving views the next player will use.
            player.setProgressBar(null);
            player.setController(null);
            player.setListener(null);
            playerContainer.removeView(player);

            // A preparing player is only marked obsolete instead of being cleaned up at once.
            if (player.isPreparing()) {
                player.setObsolete(true);
            } else {
                player.doCleanUp();
            }

            player = null;
        }
    }

    private void createNewVideoPlayer() {
        cleanUpVideoPlayer();

        player = new VideoPlayer(getActivity());
        // Inserted at index 0 so the controller, poster, overlay and progress bar stay above it.
        playerContainer.addView(player, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        player.setProgressBar(playerProgress);

        // Keeps the progress bar above the new player view while loading.
        playerProgress.bringToFront();
        playerProgress.setVisibility(View.VISIBLE);

        player.setController(playerController);
        player.setListener(this);
    }

    @Override
    public void onVideoPlayerPause(VideoPlayer videoPlayer) {

    }

    @Override
    public void onVideoPlayerPlaying(VideoPlayer videoPlayer) {

    }

    @Override
    public void onVideoPlayerCompletion(VideoPlayer videoPlayer) {
        // Cleans up after completion, so the video does not loop or stay loaded.
        videoPlayer.doCleanUp();
    }

    @Override
    public void onVideoPlayerToggleFullscreen(VideoPlayer videoPlayer) {

    }

    @Override
    public void onVideoPlayerError(VideoPlayer videoPlayer, int what, int extra) {
        videoPlayer.doCleanUp();
        // A message is shown only for MEDIA_ERROR_UNKNOWN with an extra other than -19; other
        // errors just clean up without a message.
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra != -19) {
            new SnackbarToast(getActivity(), getString(R.string.video_playback_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onVideoPlayerSizeChanged(VideoPlayer videoPlayer, int width, int height) {
        // Compares aspect ratios, not sizes: a report of 1280x720 against a stored 1920x1080 gives
        // 1.78 on both sides, so the padding is left as it is.
        if ((float)videoWidth / (float)videoHeight != (float)width / (float)height) {
            videoWidth = width;
            videoHeight = height;
            updatePlayerContainerPadding();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        isYouTubeInitializing = false;
        this.youTubePlayer = youTubePlayer;
        // The player fragment is removed with the gallery's view, which can go before
        // initialization ends.
        if (youTubePlayerFragment.getView() == null) {
            releaseYouTubePlayer();
            return;
        }
        // The fullscreen button is hidden and the custom-layout flag is set, so the player stays
        // in this layout.
        youTubePlayer.setShowFullscreenButton(false);
        youTubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);

        // Attaches the fragment's view to container the first time only, since a view can have
        // only one parent.
        if (!container.equals(youTubePlayerFragment.getView().getParent())) {
            container.addView(youTubePlayerFragment.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Loads nothing when the player was restored or when the generic path hid the fragment
        // while initialization was pending.
        if (!wasRestored && !youTubePlayerFragment.isHidden()) {
            youTubePlayer.loadVideo(video.getYoutubeVideoId());
            getStatisticsDispatcher().videoStart();
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // Clearing the flag lets a later playYouTubeVideo call try initialize again.
        isYouTubeInitializing = false;

        String error = getString(R.string.youtube_error_player, youTubeInitializationResult.toString());
        new SnackbarToast(getActivity(), error, Toast.LENGTH_LONG).show();
    }
}
