/*
 * Plays a playlist of headline audio as a media browser service that clients drive through custom
 * actions carrying a playlist, an index and flags. For each headline it builds a stream URL,
 * prepares a MediaPlayer asynchronously (optionally after a short header clip) and publishes
 * progress through a MediaSession and a media-style notification. Every change to the shared
 * playbackState goes through updatePlaybackState, and most other methods branch on that state, so
 * createMediaSession must run in onCreate before anything reads it. Buffering and playing run in
 * the foreground. Pausing leaves the foreground but keeps the notification, while stopping, losing
 * focus or a player error releases the player and calls stopSelf.
 */
package com.torberel.news360app.controller.tts

import android.app.Notification
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.support.v4.media.session.PlaybackStateCompat.STATE_BUFFERING
import android.support.v4.media.session.PlaybackStateCompat.STATE_ERROR
import android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED
import android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING
import android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver

import com.torberel.news360app.MessagingHelper
import com.torberel.news360app.R
import com.torberel.news360app.controller.application.SettingsManager
import com.torberel.news360app.model.builder.AudioStreamBuilder
import com.torberel.news360app.model.deprecated.model.headline.Headline
import com.torberel.news360app.model.entity.audio.Audio
import com.torberel.news360app.statistics.N360Statistics
import com.torberel.news360app.statistics.N360StatisticsDispatcher
import com.torberel.news360app.tools.Constants
import com.torberel.news360app.tools.thread.ThreadManager

private const val MY_EMPTY_MEDIA_ROOT_ID = "empty_root_id"
private const val ServiceNotificationId = 100
private const val TAG = "AudioBriefingService"

class AudioBriefingService : MediaBrowserServiceCompat(), AudioManager.OnAudioFocusChangeListener {

    /**
     * Assigned only in updatePlaybackState(Int, Long), first with STATE_STOPPED at the end of
     * createMediaSession; reading it earlier throws because it is lateinit.
     */
    private lateinit var playbackState: PlaybackStateCompat

    /**
     * Reused for every state update, so the actions and custom actions set once in
     * createMediaSession stay in each later build; only state, position and speed change.
     */
    private val stateBuilder = PlaybackStateCompat.Builder()
    /**
     * Registers at most one receiver for ACTION_AUDIO_BECOMING_NOISY, which pauses playback, or
     * stops it while still buffering; the null check keeps repeated startPlayer calls from
     * registering twice, and pauseService removes it again.
     */
    private fun setupNoisyAudioStreamReceiver() {
        if (noisyAudioStreamReceiver == null) {
            noisyAudioStreamReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    pausePlayerProgress()
                }
            }
            registerReceiver(noisyAudioStreamReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        }
    }
    val context: Context
        get() = baseContext
    /**
     * Clamps the player position to the range from 0 to the known duration. The duration is -1
     * until the audio is prepared, so min(-1, pos) gives -1 and max(0, -1) gives 0, and buffering
     * always reports 0. Once prepared with a duration of 120000, a raw position of 130000 reports
     * 120000.
     */
    private val currentPlayerPosition: Long
        get() {
            val maxPosition = currentPlayerDuration ?: -1L
            return Math.max(0L, Math.min(maxPosition, player?.currentPosition?.toLong() ?: 0L))
        }
    /**
     * Null only before the first createMediaPlayer call, which always writes a duration (-1 at
     * first).
     */
    private val currentPlayerDuration: Long?
        get() = if (currentMetadata != null) currentMetadata!!.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) else null
    /**
     * Cycles the stored speed in steps of 0.25: 0.75, 1.0, 1.25, 1.5, then back to 0.75 because
     * 1.5 + 0.25 = 1.75 exceeds 1.5. A value off that grid such as 1.1 goes to 1.35, then wraps to
     * 0.75.
     */
    private val nextSpeed: Float
        get() {
            val speed = audioPlayerSpeed() + 0.25f
            if (speed <= 1.5) {
                return speed
            }
            return 0.75f
        }

    private val messagingHelper = MessagingHelper()
    private var playlist = ArrayList<Headline>()
    /**
     * -1 means nothing is selected; takeAudio only stores indices that are inside the playlist.
     */
    private var currentPlaylistIndex = -1
    /**
     * Returns null for any index outside the list, such as -1 before the first start action or an
     * old index after a shorter playlist replaces the list.
     */
    fun currentHeadline(): Headline? {
        val playListSize = playlist.size
        return if (currentPlaylistIndex < 0 || playListSize <= currentPlaylistIndex)
            null
        else
            playlist[currentPlaylistIndex]
    }
    private var mediaSession: MediaSessionCompat? = null
    private var noisyAudioStreamReceiver: BroadcastReceiver? = null
    private var player: MediaPlayer? = null
    /**
     * Plays the bundled header clip alongside the main player while that one prepares; it releases
     * itself and clears this field when the clip completes.
     */
    private var headerPlayer: MediaPlayer? = null
    /**
     * Net count of foreground minus background events from clients, changed only by
     * onStartedClientsChanged; it is not clamped.
     */
    private var foregroundPlayerCount = 0
    /**
     * Published to the session and also used to carry the METADATA_AUDIO_URL and
     * METADATA_NEXT_PLAYLIST_INDEX keys to clients.
     */
    private var currentMetadata: MediaMetadataCompat? = null

    override fun onCreate() {
        super.onCreate()
        createMediaSession()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The notification's buttons come through MediaButtonReceiver as media button intents
        MediaButtonReceiver.handleIntent(mediaSession, intent)
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * stopService first abandons focus, deactivates the session, releases the player and reposts
     * the notification while the session still exists; the session is released afterwards and
     * removeNotification then cancels the reposted notification.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopService(PlaybackStateCompat.STATE_STOPPED)
        if (mediaSession != null) {
            mediaSession!!.release()
        }
        removeNotification()
    }

    /**
     * Two local flags gate the start: onAudioPrepared runs from whichever callback fires second,
     * the header completion or the main player's prepare. Without a header, isHeaderFinished
     * starts true, so preparation alone triggers it. The metadata gets a duration of -1 until
     * onAudioPrepared fills in the real value.
     */
    private fun createMediaPlayer(playHeader: Boolean, audioUrl: Uri, metadataUri: String) {
        // Releases any earlier player first; callbacks from that player are then ignored because
        // they compare against this.player.
        destroyPlayer()
        val aPlayer = MediaPlayer()
        var isPlayerPrepared = false
        var isHeaderFinished = !playHeader
        if (playHeader) {
            if (headerPlayer != null && headerPlayer != null) {
                headerPlayer!!.release()
            }
            headerPlayer = MediaPlayer.create(context, R.raw.tts_header)

            headerPlayer?.setOnCompletionListener {
                isHeaderFinished = true
                if (isPlayerPrepared) {
                    onAudioPrepared(aPlayer)
                }
                headerPlayer?.release()

                headerPlayer = null
            }
            headerPlayer?.start()
        }

        aPlayer.setAudioAttributes(AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
        // The playback speed is applied before prepareAsync, so the audio starts at the stored
        // speed.
        aPlayer.setDataSource(context, audioUrl)
        updateAudioPlayerPlaybackParams(aPlayer)
        aPlayer.setOnPreparedListener {
            isPlayerPrepared = true
            if (isHeaderFinished) {
                onAudioPrepared(aPlayer)
            }
        }
        aPlayer.setOnCompletionListener { onAudioCompleted(aPlayer) }
        // Reports only errors from the current player, and returning true marks the error as
        // handled for MediaPlayer, which then does not call the completion listener for it.
        aPlayer.setOnErrorListener { mediaPlayer, what, extra ->
            if (aPlayer == mediaPlayer) {
                onAudioError(what, extra)
            }
            true
        }
        aPlayer.prepareAsync()
        // onAudioPrepared and onAudioCompleted compare against this field to ignore callbacks from
        // replaced players.
        player = aPlayer
        currentMetadata = MediaMetadataCompat.Builder()
                .putString(METADATA_AUDIO_URL, metadataUri)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentHeadline()?.title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentHeadline()?.source?.name)
                .build()
        mediaSession?.setMetadata(currentMetadata)
    }

    /**
     * Starts playback only if the player is still current and the state is still BUFFERING. If the
     * user paused while buffering, pausePlayerProgress has already stopped and released the
     * player, so this returns without starting. The real duration replaces the -1 placeholder
     * here.
     */
    private fun onAudioPrepared(player: MediaPlayer) {
        if (this.player != player || currentMetadata == null) {
            return
        }
        if (playbackState.state == STATE_BUFFERING) {
            currentMetadata = MediaMetadataCompat.Builder(currentMetadata)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, player.duration.toLong()).build()
            mediaSession?.setMetadata(currentMetadata)
            startPlayer()
        }
    }

    /**
     * Advances automatically only while PLAYING. On the last item (canTakeNextAudio false) it
     * pauses instead, leaving the finished player in place.
     */
    private fun onAudioCompleted(player: MediaPlayer) {
        if (this.player != player) {
            return
        }
        if (playbackState.state == STATE_PLAYING) {
            if (canTakeNextAudio) {
                pauseAndTakeAudio(currentPlaylistIndex + 1)
            } else {
                pausePlayer()
            }
        }
    }

    /**
     * Used for both skip directions and for auto-advance. It records the target index in the
     * metadata and publishes STATE_SKIPPING_TO_NEXT before the new audio is taken. Posting
     * takeAudio to the main handler lets the current callback finish first; skipping never plays
     * the header.
     */
    private fun pauseAndTakeAudio(index: Int) {
        if (player != null) {
            player?.pause()
        }
        currentMetadata = MediaMetadataCompat.Builder(currentMetadata).putLong(METADATA_NEXT_PLAYLIST_INDEX, index.toLong()).build()
        mediaSession?.setMetadata(currentMetadata)
        updatePlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT)
        // Take the new audio on a later pass of the main thread
        ThreadManager.getMainHandler().post { takeAudio(index, false) }
    }

    /**
     * Only when Constants.SUPPORT_MARSHMALLOW is true; otherwise the player runs at its default
     * speed, and updatePlaybackState reports 1.0.
     */
    private fun updateAudioPlayerPlaybackParams(player: MediaPlayer) {
        if (Constants.SUPPORT_MARSHMALLOW) {
            player.playbackParams = PlaybackParams().setSpeed(audioPlayerSpeed())
        }
    }

    private fun audioPlayerSpeed(): Float {
        return settingsManager().ttsSpeed
    }

    private fun settingsManager(): SettingsManager {
        return SettingsManager.getInstance(context)
    }

    /**
     * Counterpart of setupNoisyAudioStreamReceiver; clearing the field allows a later
     * registration.
     */
    private fun removeNoisyAudioStreamReceiver() {
        if (noisyAudioStreamReceiver != null) {
            unregisterReceiver(noisyAudioStreamReceiver)
            noisyAudioStreamReceiver = null
        }
    }

    /**
     * The custom action names added to the state builder are the same strings onCustomAction
     * dispatches on, so clients can find them in the playback state. The speed action is listed
     * only when Constants.SUPPORT_MARSHMALLOW is true. The final STOPPED update initialises
     * playbackState.
     */
    private fun createMediaSession() {
        val mediaSession = MediaSessionCompat(context, AudioBriefingService::class.java.simpleName)
        mediaSession.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)

        stateBuilder
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE or
                        PlaybackStateCompat.ACTION_PLAY or
                        PlaybackStateCompat.ACTION_PAUSE or
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                        PlaybackStateCompat.ACTION_SEEK_TO)
                .addCustomAction(
                        START_AUDIO_ACTION,
                        context.getString(R.string.audio_player_audio_action_start),
                        R.mipmap.ic_launcher)
                .addCustomAction(
                        STOP_AUDIO_ACTION,
                        context.getString(R.string.audio_player_audio_action_stop),
                        R.mipmap.ic_launcher)
                .addCustomAction(
                        PLAYER_IN_FOREGROUND_EVENT,
                        context.getString(R.string.audio_player_foreground_event),
                        R.mipmap.ic_launcher)
                .addCustomAction(
                        PLAYER_IN_BACKGROUND_EVENT,
                        context.getString(R.string.audio_player_background_event),
                        R.mipmap.ic_launcher)

        if (Constants.SUPPORT_MARSHMALLOW) {
            stateBuilder.addCustomAction(
                    NEXT_SPEED_ACTION,
                    context.getString(R.string.audio_player_speed),
                    R.mipmap.ic_launcher)
        }

        mediaSession.setCallback(createMediaSessionCallback())
        // Clients connecting through MediaBrowserCompat receive this token to build their
        // controllers.
        sessionToken = mediaSession.sessionToken
        this.mediaSession = mediaSession
        updatePlaybackState(PlaybackStateCompat.STATE_STOPPED)
    }

    private fun createMediaSessionCallback(): MediaSessionCompat.Callback {
        return object : MediaSessionCompat.Callback() {
            /**
             * From ERROR or STOPPED there is no usable player, so the current index is loaded
             * again without a header. In any other state the existing player is resumed.
             */
            override fun onPlay() {
                if (playbackState.state == STATE_ERROR || playbackState.state == STATE_STOPPED) {
                    takeAudio(currentPlaylistIndex, false)
                } else {
                    logStoryStart()
                    startPlayer()
                }
            }

            override fun onPause() {
                pausePlayerProgress()
            }

            override fun onSeekTo(pos: Long) {
                seekPlayerTo(pos)
            }

            /**
             * The notification shows the next button only under the same condition, so both paths
             * agree.
             */
            override fun onSkipToNext() {
                if (canTakeNextAudio) {
                    statistics().ttsButtonPressed(N360Statistics.TTSPlayerButtonType.Next)
                    pauseAndTakeAudio(currentPlaylistIndex + 1)
                }
            }

            /**
             * Index 0 or -1 has no previous item, so the press is ignored and nothing is logged.
             */
            override fun onSkipToPrevious() {
                if (currentPlaylistIndex > 0) {
                    statistics().ttsButtonPressed(N360Statistics.TTSPlayerButtonType.Prev)
                    pauseAndTakeAudio(currentPlaylistIndex - 1)
                }
            }
        }
    }

    private fun statistics(): N360Statistics {
        return N360StatisticsDispatcher.getProxy(context)
    }

    /**
     * While buffering, the player is stopped and released instead of paused. Any state other than
     * BUFFERING or PLAYING is left as it is.
     */
    private fun pausePlayerProgress() {
        if (playbackState.state == STATE_BUFFERING) {
            stopPlayer()
        } else if (playbackState.state == STATE_PLAYING) {
            pausePlayer()
        }
    }

    /**
     * Each handled branch sends an empty result. NEXT_SPEED_ACTION without extras and any unknown
     * action fall through to the superclass default.
     */
    override fun onCustomAction(action: String, extras: Bundle?, result: MediaBrowserServiceCompat.Result<Bundle>) {
        if (action == START_AUDIO_ACTION) {
            handleStartAudioAction(extras, result)
        } else if (action == STOP_AUDIO_ACTION) {
            handleStopAudioAction(extras, result)
        } else if (action == NEXT_SPEED_ACTION && extras != null) {
            handleNextSpeedAction(result)
        } else if (action == PLAYER_IN_FOREGROUND_EVENT) {
            onStartedClientsChanged(1)
            result.sendResult(Bundle.EMPTY)
        } else if (action == PLAYER_IN_BACKGROUND_EVENT) {
            onStartedClientsChanged(-1)
            result.sendResult(Bundle.EMPTY)
        } else {
            super.onCustomAction(action, extras, result)
        }
    }

    /**
     * The playlist is replaced only when the extras hold one, and the index defaults to the
     * current one. A new player is built after an error, after a stop or when the index differs.
     * For example, while index 2 plays, a request for 2 only republishes the state, but a request
     * for 3 calls takeAudio(3, playHeader).
     */
    private fun handleStartAudioAction(extras: Bundle?, result: MediaBrowserServiceCompat.Result<Bundle>) {
        val playlist = extras?.getParcelableArrayList<Headline>(START_AUDIO_ACTION_PLAYLIST_KEY)
        this.playlist = playlist ?: this.playlist

        val playListIndex = extras?.getInt(START_AUDIO_ACTION_PLAYLIST_INDEX_KEY, currentPlaylistIndex)
                ?: currentPlaylistIndex
        val playHeader = extras?.getBoolean(START_AUDIO_ACTION_PLAY_HEADER_KEY, false) ?: false

        val isError = playbackState.state == STATE_ERROR
        val isStopped = playbackState.state == STATE_STOPPED

        if (isError || isStopped || currentPlaylistIndex != playListIndex) {
            currentPlaylistIndex = playListIndex
            takeAudio(currentPlaylistIndex, playHeader)
        } else {
            updatePlaybackState()
        }

        result.sendResult(Bundle.EMPTY)
    }

    /**
     * Stops only if the requested ID matches the current headline, so a client cannot stop a story
     * it is no longer showing. A missing key reads as 0.
     */
    private fun handleStopAudioAction(extras: Bundle?, result: MediaBrowserServiceCompat.Result<Bundle>) {
        val stopAudioHeadLineId = extras?.getLong(STOP_AUDIO_HEADLINE_ID_KEY, 0L)
        val currentHeadline = currentHeadline()
        if (currentHeadline != null && stopAudioHeadLineId != null) {
            val currentHeadlineId = currentHeadline.id
            if (currentHeadlineId == stopAudioHeadLineId) {
                stopPlayer()
            }
        }

        result.sendResult(Bundle.EMPTY)
    }

    private fun handleNextSpeedAction(result: MediaBrowserServiceCompat.Result<Bundle>) {
        increasePlayerSpeed()
        result.sendResult(Bundle.EMPTY)
    }

    /**
     * Returns without any change for an out-of-range index, a headline without audio or URL, or a
     * URL the stream builder cannot build. A story start is logged when coming from STOPPED,
     * PAUSED or ERROR. The state is set to BUFFERING before buildNotification, so the foreground
     * notification shows the pause button.
     */
    private fun takeAudio(playListIndex: Int, playHeader: Boolean) {
        val playListSize = playlist.size
        if (playListIndex < 0 || playListSize <= playListIndex) {
            return
        }
        currentPlaylistIndex = playListIndex
        val audio = playlist[currentPlaylistIndex].audio
        val metadataUri = audio?.url
        if (audio == null || metadataUri == null)
            return

        // The player streams the built URL, while the metadata keeps the raw audio URL.
        val audioUrl = audioUrl(audio)
        if (audioUrl == null)
            return

        if (playbackState.state == STATE_STOPPED) {
            logStoryStart()
        } else if (playbackState.state == STATE_PAUSED) {
            logStoryStart()
        } else if (playbackState.state == STATE_ERROR) {
            logStoryStart()
        }

        createMediaPlayer(playHeader, audioUrl, metadataUri)
        updatePlaybackState(STATE_BUFFERING)
        startForeground(BRIEFING_SERVICE_NOTIFICATION_ID, buildNotification())
    }

    /**
     * Lets AudioStreamBuilder turn the raw audio into a stream URL, with summary and text included
     * as the current settings say; a null build yields null.
     */
    private fun audioUrl(audio: Audio?): Uri? {
        if (audio?.url != null) {
            val urlBuilder = AudioStreamBuilder(audio)
            urlBuilder.includeSummary = settingsManager().isTTSSummaryEnabled
            urlBuilder.includeText = settingsManager().isTTSTextEnabled
            val audioUrl = urlBuilder.build()
            return if (audioUrl != null) Uri.parse(audioUrl) else null
        }
        return null
    }

    /**
     * Nothing changes unless audio focus is granted, so a refused request leaves the state as it
     * was, for example BUFFERING. When focus is granted, startService marks the service as
     * started, which keeps it alive after clients unbind until stopSelf. The PLAYING state is set
     * before the foreground notification is rebuilt so that it shows pause.
     */
    private fun startPlayer() {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN)

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mediaSession?.isActive = true
            setupNoisyAudioStreamReceiver()

            // Show service as started
            startService(Intent(context, AudioBriefingService::class.java))
            // Start playing audio
            player?.start()
            // Let foreground service UI know
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING)
            startForeground(BRIEFING_SERVICE_NOTIFICATION_ID, buildNotification())
        }
    }

    private fun stopPlayer() {
        stopService(PlaybackStateCompat.STATE_STOPPED)
    }

    /**
     * The parameter shadows the field. pauseService still compares the old field value, so a story
     * stop is logged only if playback was PLAYING or BUFFERING before this call.
     */
    private fun stopService(playbackState: Int) {
        abandonFocus()

        val mediaSession = mediaSession
        if (mediaSession != null) {
            mediaSession.isActive = false
        }
        // Stop service in background
        stopSelf()
        destroyPlayer()
        // Change state
        pauseService(playbackState)
    }

    /**
     * Stops and releases the player and always clears the field, so later callbacks from the
     * released player fail the identity checks.
     */
    private fun destroyPlayer() {
        if (player != null) {
            player?.stop()
            player?.release()
        }

        player = null
    }

    private fun pausePlayer() {
        // Pause playing audio
        player?.pause()
        // Change state
        pauseService(PlaybackStateCompat.STATE_PAUSED)
    }

    /**
     * Logs a story stop only when leaving PLAYING or BUFFERING, so a pause followed by a stop logs
     * once. stopForeground(false) keeps the notification visible, and the state is updated before
     * the notification is rebuilt so that it shows the play button.
     */
    private fun pauseService(playbackState: Int) {
        if (this.playbackState.state == STATE_PLAYING || this.playbackState.state == STATE_BUFFERING) {
            logStoryStop()
        }
        // Unregister audio becoming noisy BroadcastReceiver
        removeNoisyAudioStreamReceiver()
        // Update notification
        stopForeground(false)
        updatePlaybackState(playbackState)
        updateNotification()
    }

    /**
     * A transient loss pauses, or stops while buffering; a permanent loss stops. Other values,
     * including AUDIOFOCUS_GAIN, change nothing, so playback is not resumed when focus returns.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                pausePlayerProgress()
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                stopPlayer()
                abandonFocus()
            }

            // You own the audio focus
            AudioManager.AUDIOFOCUS_GAIN -> Unit
        }
    }

    /**
     * Releases the focus that startPlayer requested with this same listener.
     */
    private fun abandonFocus() {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.abandonAudioFocus(this)
    }

    /**
     * Reposting with the same ID replaces the current notification instead of adding another.
     */
    private fun updateNotification() {
        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.notify(BRIEFING_SERVICE_NOTIFICATION_ID, buildNotification())
    }

    private fun removeNotification() {
        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.cancel(BRIEFING_SERVICE_NOTIFICATION_ID)
    }

    /**
     * Publishes the target position at once. A one-shot listener republishes the actual position
     * after the seek completes, but only if the player has not been replaced meanwhile. Without a
     * player, only the target position is published.
     */
    private fun seekPlayerTo(pos: Long) {
        val aPlayer = player
        if (aPlayer != null) {
            aPlayer.seekTo(pos.toInt())
            aPlayer.setOnSeekCompleteListener { mediaPlayer ->
                mediaPlayer.setOnSeekCompleteListener(null)
                if (aPlayer == player) {
                    updatePlaybackState(playbackState.state)
                }
            }
        }
        updatePlaybackPosition(pos)
    }

    /**
     * The new speed is saved only when a player exists; for example 1.0 becomes 1.25 in settings
     * and on the player, and the state is republished so the session shows the new speed.
     */
    private fun increasePlayerSpeed() {
        val aPlayer = player
        if (aPlayer != null) {
            settingsManager().ttsSpeed = nextSpeed
            updateAudioPlayerPlaybackParams(aPlayer)
            updatePlaybackState()
        }
    }

    /**
     * Ending in STATE_ERROR makes the next onPlay or start action build a new player.
     */
    private fun onAudioError(what: Int, extra: Int) {
        stopService(PlaybackStateCompat.STATE_ERROR)
        updateNotification()
    }

    /**
     * Logs only when the count crosses zero and audio is playing. The flag passed to
     * ttsPlayStoryStart uses the new count: 0 to 1 logs with false, 1 to 0 logs with true, and 2
     * to 1 logs nothing.
     */
    private fun onStartedClientsChanged(delta: Int) {
        val oldCount = foregroundPlayerCount
        foregroundPlayerCount += delta
        val shouldLogUpdate = oldCount > 0 && foregroundPlayerCount == 0 ||
                oldCount == 0 && foregroundPlayerCount > 0
        if (shouldLogUpdate) {
            logStoryStartIfNeeded()
        }
    }

    private fun logStoryStartIfNeeded() {
        if (playbackState.state == STATE_PLAYING) {
            logStoryStart()
        }
    }

    private fun logStoryStart() {
        statistics().ttsPlayStoryStart(foregroundPlayerCount == 0)
    }

    private fun logStoryStop() {
        statistics().ttsPlayStoryStop()
    }

    private fun updatePlaybackState() {
        updatePlaybackState(playbackState.state)
    }

    fun updatePlaybackState(playbackState: Int) {
        updatePlaybackState(playbackState, currentPlayerPosition)
    }

    private fun updatePlaybackPosition(position: Long) {
        updatePlaybackState(playbackState.state, position)
    }

    /**
     * Reports speed 1.0 when Constants.SUPPORT_MARSHMALLOW is false. Otherwise it reports the
     * player's speed, or 0 when there is no player. The other overloads fill in the current state
     * or the clamped player position.
     */
    private fun updatePlaybackState(playbackState: Int, position: Long) {
        var speed = 1.0f
        if (Constants.SUPPORT_MARSHMALLOW) {
            speed = if (player != null) player!!.playbackParams?.speed ?: 0f else 0f
        }
        stateBuilder.setState(playbackState, position, speed)
        this.playbackState = stateBuilder.build()
        mediaSession?.setPlaybackState(this.playbackState)
    }

    /**
     * Every client gets the same root, and onLoadChildren returns no children for it, so clients
     * control playback through the session and custom actions rather than by browsing.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? {
        return BrowserRoot("empty_root_id", null)
    }

    override fun onLoadChildren(parentId: String, result: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        if ("empty_root_id" == parentId) {
            result.sendResult(null)
        }
    }

    /**
     * Title and text follow the current headline, and the MediaStyle is bound to the session
     * token. The compact view shows one action, the play/pause button whose index
     * addNotificationActions returns.
     */
    private fun buildNotification(): Notification {
        val channelId = context.getString(R.string.tts_channel_id)
        val playerNotificationBuilder = NotificationCompat.Builder(context, channelId)
        playerNotificationBuilder.setContentTitle(currentHeadline()?.title)
        playerNotificationBuilder.setContentText(currentHeadline()?.source?.name)
        playerNotificationBuilder.setColorized(false)
        playerNotificationBuilder.setContentIntent(messagingHelper.getAppIntent(context))
        playerNotificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        playerNotificationBuilder.setSmallIcon(R.drawable.statusbar_notify_icon)
        if (Constants.SUPPORT_NOUGAT) {
            playerNotificationBuilder.setColor(ContextCompat.getColor(context, R.color.accent_color))
        }
        val compactActions = addNotificationActions(playerNotificationBuilder)
        playerNotificationBuilder.setStyle(MediaStyle()
                .setMediaSession(mediaSession?.sessionToken)
                .setShowActionsInCompactView(compactActions))
        return playerNotificationBuilder.build()
    }

    // Returns the index of the play/pause action, shown in the compact view
    private fun addNotificationActions(playerNotificationBuilder: NotificationCompat.Builder): Int {
        // The buttons depend on position and state. Previous appears when index > 0; play appears
        // when paused, stopped or in error, otherwise pause; next appears when a later item
        // exists. For index 0 of 3, the buttons are play/pause and next, and the method returns 0.
        // For index 1, they are previous, play/pause and next, and it returns 1.
        val hasPrevAudio = currentPlaylistIndex > 0
        if (hasPrevAudio) {
            playerNotificationBuilder.addAction(NotificationCompat.Action(R.drawable.tts_notification_backward,
                    getString(R.string.audio_player_audio_action_skip_to_previous),
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                            context,
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)))
        }

        val isPaused = playbackState.state == STATE_PAUSED
        val isStopped = playbackState.state == STATE_STOPPED
        val isError = playbackState.state == STATE_ERROR
        if (isPaused || isStopped || isError) {
            playerNotificationBuilder.addAction(NotificationCompat.Action(R.drawable.tts_notification_play,
                    getString(R.string.audio_player_audio_action_start),
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                            context,
                            PlaybackStateCompat.ACTION_PLAY)))
        } else {
            playerNotificationBuilder.addAction(NotificationCompat.Action(R.drawable.tts_notification_pause,
                    getString(R.string.audio_player_audio_action_pause),
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                            context,
                            PlaybackStateCompat.ACTION_PAUSE)))
        }

        if (this.canTakeNextAudio) {
            playerNotificationBuilder.addAction(NotificationCompat.Action(R.drawable.tts_notification_forward,
                    getString(R.string.audio_player_audio_action_skip_to_next),
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                            context,
                            PlaybackStateCompat.ACTION_SKIP_TO_NEXT)))
        }
        return if (hasPrevAudio) 1 else 0
    }

    /**
     * For a list of three, indices 0 and 1 give true and 2 gives false. An empty list with index
     * -1 gives -1 < -1, which is false.
     */
    private val canTakeNextAudio: Boolean
        get() = currentPlaylistIndex < playlist.size - 1

    companion object {

        /**
         * The same ID is used by startForeground, notify and cancel, so they all act on one
         * notification.
         */
        private const val BRIEFING_SERVICE_NOTIFICATION_ID = 100
        @JvmStatic val START_AUDIO_ACTION_PLAYLIST_KEY = "START_AUDIO_ACTION_PLAYLIST_KEY"
        @JvmStatic val START_AUDIO_ACTION_PLAYLIST_INDEX_KEY = "START_AUDIO_ACTION_PLAYLIST_INDEX_KEY"
        @JvmStatic val START_AUDIO_ACTION_PLAY_HEADER_KEY = "START_AUDIO_ACTION_PLAY_HEADER_KEY"
        @JvmStatic val STOP_AUDIO_HEADLINE_ID_KEY = "STOP_AUDIO_HEADLINE_ID_KEY"
        @JvmStatic val METADATA_AUDIO_URL = "METADATA_AUDIO_URL"
        @JvmStatic val METADATA_NEXT_PLAYLIST_INDEX = "METADATA_NEXT_PLAYLIST_INDEX"
        @JvmStatic val START_AUDIO_ACTION = "START_AUDIO_ACTION"
        @JvmStatic val STOP_AUDIO_ACTION = "STOP_AUDIO_ACTION"
        @JvmStatic val NEXT_SPEED_ACTION = "NEXT_SPEED_ACTION"
        @JvmStatic val PLAYER_IN_FOREGROUND_EVENT = "PLAYER_IN_FOREGROUND_EVENT"
        @JvmStatic val PLAYER_IN_BACKGROUND_EVENT = "PLAYER_IN_BACKGROUND_EVENT"
    }
}
