/*
 * Blurs bitmaps in place with the RenderScript blur intrinsic, behind a process-wide singleton.
 * When called on the main thread, the work moves to the async queue and the completion is posted
 * back to the main handler. When called on any other thread, the blur and the completion run
 * synchronously on that thread. The RenderScript context is created lazily on the first blur and
 * kept for the singleton's lifetime.
 */
package com.torberel.news360app.managers.blur;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.annotation.NonNull;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.tools.thread.ThreadManager;

public class BlurManager {

    @NonNull
    private final Context context;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile BlurManager instance;
    private RenderScript renderScript;

    public static BlurManager getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (BlurManager.class) {
                if(instance == null) {
                    instance = new BlurManager(context);
                }
            }
        }

        return  instance;
    }

    private BlurManager(@NonNull Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold an
        // activity.
        this.context = context.getApplicationContext();
    }

    public void blurImage(@NonNull final Bitmap bitmap, final float radius, @NonNull final ImageCompletion completion) {
        boolean isMainThread = ThreadManager.isMainThread();

        if(isMainThread) {
            ThreadManager.getAsyncQueue().execute(new Runnable() {

                public void run() {
                    blurImage(bitmap, radius);
                    ThreadManager.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The blur writes into the passed bitmap and returns that same object,
                            // so this reference already holds the blurred pixels.
                            completion.invoke(bitmap, null);
                        }
                    });
                }
            });
        } else {
            Bitmap result = blurImage(bitmap, radius);
            completion.invoke(result, null);
        }
    }

    private void ensureRenderScript() {
        if (renderScript == null) {
            renderScript = RenderScript.create(context);
        }
    }

    @NonNull
    private Bitmap blurImage(@NonNull Bitmap bitmap, float radius) {
        ensureRenderScript();
        // Clamps the radius into 0..25 before it reaches the intrinsic; for example 40 becomes 25
        // and -3 becomes 0.
        float correctedBlurRadius = Math.max(0.0f, Math.min(radius, 25.0f));
        RenderScript rsContext = renderScript;

        Allocation tmpIn = Allocation.createFromBitmap(rsContext, bitmap);
        Allocation tmpOut = Allocation.createTyped(rsContext, tmpIn.getType());

        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rsContext, Element.U8_4(rsContext));
        theIntrinsic.setRadius(correctedBlurRadius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // Copies the blurred output back over the source pixels, so the caller's bitmap is changed
        // rather than replaced.
        tmpOut.copyTo(bitmap);
        theIntrinsic.destroy();
        tmpIn.destroy();
        tmpOut.destroy();

        return bitmap;
    }

}
