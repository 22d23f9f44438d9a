package com.torberel.news360app.model.entity.image;

import android.graphics.Bitmap;

/**
 * Called on the main thread when an image load ends: a bitmap, or null with the error (a failed
 * decode gives null with no error).
 */
public interface ImageCompletion {

    void invoke(Bitmap bitmap, Exception exception);
}
