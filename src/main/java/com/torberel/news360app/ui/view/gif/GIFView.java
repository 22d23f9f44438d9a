/*
 * Plays an animated Movie centered in the view by redrawing itself again and again. setGifImage
 * stores the movie, records the start time and asks for a redraw. onDraw then picks the frame from
 * the time elapsed since that start, wrapped by the movie's duration, and schedules the next
 * redraw about 10 ms later.
 */
package com.torberel.news360app.ui.view.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class GIFView extends View {

    private Movie gif;
    private long gifStart;

    public GIFView(Context context) {
        super(context);
    }

    public GIFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GIFView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGifImage(Movie gif) {
        this.gif = gif;

        gifStart = SystemClock.uptimeMillis();
        postInvalidate();
    }

    public Movie getGif() {
        return gif;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(gif != null) {
            if(gif.width() > 0 && gif.height() > 0) {
                if (this.gif.duration() > 0) {
                    // Elapsed uptime modulo the duration loops the animation; e.g. 2500 ms elapsed
                    // on a 1000 ms movie gives frame time 500.
                    int now = (int) ((SystemClock.uptimeMillis() - gifStart) % this.gif.duration());

                    this.gif.setTime(now);

                    // Only movies with a positive duration keep scheduling redraws; the rest are
                    // drawn once without a frame time being set.
                    postInvalidateDelayed(10);
                }

                // Integer halves of the leftover space center the movie; a movie larger than the
                // view gets negative offsets and is cropped evenly on both sides.
                int x = (getWidth() - gif.width()) / 2;
                int y = (getHeight() - gif.height()) / 2;

                gif.draw(canvas, x, y);
            }
        }
    }
}
