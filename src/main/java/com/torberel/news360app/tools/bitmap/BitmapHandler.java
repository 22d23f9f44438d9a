package com.torberel.news360app.tools.bitmap;

import android.graphics.Bitmap;

/**
 * Post-processes a freshly decoded bitmap (for example scales or crops it) before it is handed to
 * the image's completion.
 */
public interface BitmapHandler {

    Bitmap handle(Bitmap image);
}
