package com.torberel.news360app.controller.tts

import android.app.Activity
import android.content.ComponentName
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat

/**
 * Connects to AudioBriefingService and forwards custom actions, queueing any sent before the
 * connection is up.
 */
class MediaBrowser(var activity: Activity) {


    //region Properties

    private var mediaBrowser: MediaBrowserCompat

    /**
     * Stays null until the first onConnected.
     */
    var mediaController: MediaControllerCompat? = null

    var listener: Listener? = null

    /**
     * Actions sent while disconnected wait here until the next onConnected, which flushes and then
     * empties the queue.
     */
    var delayedCustomActions = ArrayList<CustomActionData>()

    //endregion


    //region Init

    init {
        val componentName = ComponentName(activity, AudioBriefingService::class.java)
        val connectionCallback =  createConnectionCallback()
        mediaBrowser = MediaBrowserCompat(activity, componentName, connectionCallback, null)
    }

    //endregion


    //region Browser management

    fun connect() {
        mediaBrowser.connect()
    }

    fun disconnect() {
        mediaBrowser.disconnect()
    }

    fun isConnected(): Boolean {
        return mediaBrowser.isConnected
    }

    fun sendCustomAction(action: String, extras: Bundle, callback: MediaBrowserCompat.CustomActionCallback?) {
        if (mediaBrowser.isConnected) {
            mediaBrowser.sendCustomAction(action, extras, callback)
        }
        else {
            delayedCustomActions.add(CustomActionData(action, extras, callback))
        }
    }

    //endregion


    //region Controller management

    /**
     * Set when this browser is made current before its first connection, so that onConnected makes
     * the new controller current.
     */
    private var isCurrentRequested = false

    fun setAsCurrentMediaController() {
        val controller = mediaController
        if (controller == null) {
            isCurrentRequested = true
            return
        }
        MediaControllerCompat.setMediaController(activity, controller)
    }

    private fun isCurrentMediaController(): Boolean {
        return MediaControllerCompat.getMediaController(activity) == mediaController
    }

    //endregion


    //region Handlers

    private fun createConnectionCallback(): MediaBrowserCompat.ConnectionCallback {
        return object : MediaBrowserCompat.ConnectionCallback() {
            /**
             * The controller is created before the queue is flushed, because the flush filter
             * compares against it.
             */
            override fun onConnected() {
                // Get the token for the MediaSession
                val token = mediaBrowser.sessionToken

                // Create a MediaControllerCompat, current if it was asked to be or the previous one was
                val wasCurrent = isCurrentRequested || (mediaController != null && isCurrentMediaController())
                isCurrentRequested = false
                mediaController = MediaControllerCompat(activity, token)
                if (wasCurrent) setAsCurrentMediaController()

                // Send delayed commands
                sendDelayedActions()

                // Notify successfull connection
                listener?.onConnected()
            }

            /**
             * Suspension and failure are reported the same way, and queued actions are kept for a
             * later connection.
             */
            override fun onConnectionSuspended() {
                // The connection to the service was suspended
                listener?.onConnectionError()
            }

            override fun onConnectionFailed() {
                // The Service has refused our connection
                listener?.onConnectionError()
            }
        }
    }

    private fun sendDelayedActions() {
        delayedCustomActions.forEach {
            // Foreground and background events always go out. Other actions go out only if this
            // controller is the activity's current one, otherwise they are dropped.
            if (it.action == AudioBriefingService.PLAYER_IN_FOREGROUND_EVENT || it.action == AudioBriefingService.PLAYER_IN_BACKGROUND_EVENT || isCurrentMediaController()) {
                // This runs while connected, so the action goes straight out instead of being
                // queued again.
                sendCustomAction(it.action, it.extras, it.callback)
            }
        }
        delayedCustomActions.clear()
    }

    //endregion


    //region Helpers

    data class CustomActionData(val action: String, val extras: Bundle, val callback: MediaBrowserCompat.CustomActionCallback?)

    //endregion


    //region Nested objects

    interface Listener {
        fun onConnected()
        fun onConnectionError()
    }

    //endregion
}
