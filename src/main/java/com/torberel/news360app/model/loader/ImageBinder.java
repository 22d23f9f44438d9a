package com.torberel.news360app.model.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;

/**
 * Binds an image to an ImageView, using the view's tag to track which image the view currently
 * shows.
 */
public class ImageBinder {

	private Listener listener;
	
	public ImageBinder(Listener listener) {
		this.listener = listener;
	}
	
	public void bind(final ImageView imageView, Drawable drawableBackground, final Image image, ImageCommand.ImageSize imageSize) {
		bind(imageView, drawableBackground, image, imageSize, null);
	}
	
	public void bind(final ImageView imageView, Drawable drawableBackground, final Image image, ImageCommand.ImageSize imageSize, final Runnable completion) {
		if (image != null) {
			Integer hashCode = image.hashCode();
			// The load is skipped when the tag already holds this image's hash, so rebinding the
			// same image to a recycled view does not flash the background.
			if (needLoadImage(hashCode, imageView)) {
				imageView.setTag(hashCode);
				imageView.setImageDrawable(drawableBackground);
			
				listener.loadImage(image, imageSize, new ImageCompletion() {
					
					@Override
					public void invoke(Bitmap bitmap, Exception exception) {
						// The view may have been rebound before the load finished, so the bitmap
						// is applied only if the tag still matches. A null bitmap leaves the
						// background, clears the tag so a later bind loads again, and skips the
						// completion.
						if (Integer.valueOf(image.hashCode()).equals(imageView.getTag())) {
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
								if (completion != null) {
									completion.run();
								}
							} else {
								imageView.setTag(null);
							}
						}
					}
				});
			}
		} else {
			// Clearing the tag makes the next bind of any image load again.
			imageView.setTag(null);
			imageView.setImageDrawable(drawableBackground);
			
			if (completion != null) {
				completion.run();
			}
		}
	}

	public boolean needLoadImage(Integer hashCode, ImageView imageView) {
		return !hashCode.equals(imageView.getTag());
	}
	
	public interface Listener {
		public void loadImage(Image image, ImageCommand.ImageSize imageSize, ImageCompletion completion);
	}
}
