/*
 * Fetches image bytes through the inherited get call, decodes them into a Bitmap on the decode
 * handler's thread, optionally reshapes the bitmap with a BitmapHandler, then hands it to the
 * completion on the main handler. A failed fetch passes its exception straight to the completion
 * without decoding.
 */
package com.torberel.news360app.model.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.tools.bitmap.BitmapHandler;
import com.torberel.news360app.tools.thread.ThreadManager;

public class ImageLoader extends Loader {

	private BitmapHandler bitmapHandler;
	
	public void setBitmapHandler(BitmapHandler bitmapHandler) {
		this.bitmapHandler = bitmapHandler;
	}
	
	public void loadImage(ImageCommand command, final ImageCompletion completion) {
		get(command, new LoaderCompletion() {
			
			@Override
			public void invoke(byte[] data, Exception exception) {
				if (exception == null) {
					decodeImage(data, completion);
				} else {
					completion.invoke(null, exception);
				}
			}
		});
	}
	
	/**
	 * Does nothing when no completion is given. If decoding fails, the bitmap is null, the handler
	 * is skipped, and the completion still gets null with a null exception.
	 */
	public void decodeImage(final byte[] data, final ImageCompletion imageCompletion) {
		if (imageCompletion != null) {
			ThreadManager.getDecodeHandler().post(new Runnable() {
				public void run() {
					final Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
					final Bitmap handledImage = bitmapHandler != null && image != null ? bitmapHandler.handle(image) : image;

					ThreadManager.getMainHandler().post(new Runnable() {	
						@Override
						public void run() {
							imageCompletion.invoke(handledImage, null);
						}
					});
				}
			});
		}
	}
}
