package com.torberel.news360app.controller.tts

/**
 * One fixed id, so each posted notification replaces the previous one.
 */
private const val MY_EMPTY_MEDIA_ROOT_ID = "empty_root_id"
private const val ServiceNotificationId = 100
private const val TAG = "AudioBriefingService"
