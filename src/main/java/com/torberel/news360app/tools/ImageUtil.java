package com.torberel.news360app.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap decoding (from assets, streams, bytes and files), the circle crop used for avatars and
 * saving an image stream to a file. The sample rate is BitmapFactory's inSampleSize.
 */
public final class ImageUtil {

    private ImageUtil() {
    }

    /**
     * Null when the asset is missing or cannot be decoded.
     */
    public static Bitmap loadFromAssets(Context context, String fileName, int sampleRate) {
        InputStream stream = null;
        try {
            stream = context.getAssets().open(fileName);
            return loadFromStream(stream, sampleRate);
        } catch (IOException e) {
            DeveloperLog.w("Unable to open asset " + fileName, e);
            return null;
        } finally {
            FileUtil.closeStream(stream);
        }
    }

    public static Bitmap loadFromStream(InputStream stream) {
        return loadFromStream(stream, 1);
    }

    public static Bitmap loadFromStream(InputStream stream, int sampleRate) {
        return BitmapFactory.decodeStream(stream, null, options(sampleRate));
    }

    public static Bitmap loadFromData(byte[] data, int sampleRate) {
        return BitmapFactory.decodeByteArray(data, 0, data.length, options(sampleRate));
    }

    public static Bitmap loadFromFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * A new bitmap holding the largest centred circle of the source; outside it is transparent.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);

        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }

    /**
     * Copies the stream into the file, creating its folder. Failures are logged, not thrown.
     */
    public static void saveImage(InputStream stream, String fileName) {
        File file = new File(fileName);
        File folder = file.getParentFile();
        if (folder != null && !folder.isDirectory()) {
            folder.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            DeveloperLog.w("Unable to save image " + fileName, e);
            file.delete();
        } finally {
            FileUtil.closeStream(out);
        }
    }

    private static BitmapFactory.Options options(int sampleRate) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, sampleRate);
        return options;
    }
}
