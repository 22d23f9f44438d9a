/*
 * Builds the request URL for downloading one image, adding size and format query parameters only
 * when the image's URL belongs to the image CDN. The constructor used picks a Type, and url()
 * switches on it to append explicit width and height, width, height and mode, or a named size. For
 * a named size, serverSize first shifts the requested size one step up on denser screens, and
 * shouldUseOriginalSize then swaps in "original" when the image's known dimensions already fit
 * inside that size. The downloaded bytes are accepted whenever any data arrives.
 */
package com.torberel.news360app.model.command.binary;

import android.content.Context;

import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.network.command.Command;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.Size;
import com.torberel.news360app.tools.UIUtils;

import java.util.Locale;

public class ImageCommand extends Command {

	private Type type;
	private Image image;
	private int width;
	private int height;
	private int mode;
	/**
	 * Read only for the WITH_MNEMONIC_SIZE type; the other constructors leave it null.
	 */
	private ImageSize size ;

	public ImageCommand(Image image) {
		this.image = image;
		this.type = Type.WITHOUTSIZE;
	}
	
	public ImageCommand(Image image, int width, int height) {
		this(image);
		this.width = width;
		this.height = height;
		this.type = Type.WITHSIZE;
	}
	
	/**
	 * Each constructor chains to a simpler one and sets type after that call returns, so the most
	 * specific constructor's type is the one kept.
	 */
	public ImageCommand(Image image, int width, int height, int mode) {
		this(image, width, height);
		this.mode = mode;		
		this.type = Type.WITHMODE;
	}
	
	public ImageCommand(Image image, ImageSize size) {
		this(image);
		this.size = size;
		this.type = Type.WITH_MNEMONIC_SIZE;
	}
	
	public Type getType() {
		return type;
	}
	
	protected void setType(Type type) {
		this.type = type;
	}
	
	public Image getImage() {
		return image;
	}
	
	protected void setImage(Image image) {
		this.image = image;
	}
	
	public int getWidth() {
		return width;
	}
	
	protected void setWidth(int width) {
		this.width = width;
	}
	
	public int getHeight() {
		return height;
	}
	
	protected void setHeight(int height) {
		this.height = height;
	}
	
	public int getMode() {
		return mode;
	}
	
	protected void setMode(int mode) {
		this.mode = mode;
	}	

	/**
	 * Final, so subclasses change the URL by overriding url(); getStatisticsAction reuses the same
	 * string.
	 */
	@Override
	public final String url(Context context) {
		return url();
	}
	
	protected String url() {
		String result = getImage().getUrl();

		// A null URL, or one the CDN check rejects, is returned as is, with no size or format
		// parameters added.
		if (result == null || !GlobalDefs.isImageCDN(result))
			return result;

		switch (getType()) {
		case WITHSIZE:
			// Parameters are joined with '&', so the CDN URL is expected to already carry a query
			// string.
			result = String.format(Locale.US, "%s&width=%d&height=%d", result, width, height);
			break;
		case WITH_MNEMONIC_SIZE:
			result = String.format(Locale.US, "%s&size=%s", result, sizeName(this.size));
			break;
		case WITHMODE:
			result = String.format(Locale.US, "%s&width=%d&height=%d&mode=%d", result, width, height, mode);
			break;
		case WITHOUTSIZE:
			break;
		}
		
		// Every CDN URL gets the format parameter, including the WITHOUTSIZE case, which adds
		// nothing else.
		result += "&format=" + getFormat();
		
		return result;		
	}

	private String sizeName(ImageSize imageSize) {
		ImageServerSize serverSize = ImageCommand.serverSize(imageSize);
		ImageServerSize sizeName = shouldUseOriginalSize(serverSize) ? ImageServerSize.ORIGINAL : serverSize;
		return sizeName.sizeName();
	}

	public static ImageServerSize serverSize(ImageSize imageSize) {
		ImageServerSize result;

		// Converting 1 dip yields about 2 pixels on a 2x screen, so indent is 1 there and each
		// named size is bumped one server step.
		int indent = UIUtils.convertDipToPixels(1) >= 1.5 ? 1 : 0;

		switch (imageSize) {
			case SMALL:
			case MEDIUM:
			case LARGE:
			case XLARGE:
				// Works because the first four constants share ordinals in both enums; with indent
				// 1, LARGE (2) maps to XLARGE (3) and XLARGE (3) maps to XXLARGE (4).
				result = ImageServerSize.imageServerSizeFromIndex(imageSize.ordinal() + indent);
				break;
			case ORIGINAL:
				result = ImageServerSize.ORIGINAL;
				break;
			default:
				result = ImageServerSize.SMALL;
		}

		return result;
	}

	/**
	 * True only when both image dimensions are known (above zero) and fit the server box; a
	 * 250x200 image against MEDIUM's 300x300 gets "original". ORIGINAL has no box, so it returns
	 * false.
	 */
	private boolean shouldUseOriginalSize(ImageServerSize serverSize) {
		Size serverSizeValue = serverSize.sizeValue();
		if (serverSizeValue == null)
			return false;
		boolean imageSmallerThanServerByWidth = (this.image.getWidth() > 0) && (this.image.getWidth() <= serverSizeValue.getWidth());
		boolean imageSmallerThanServerByHeight = (this.image.getHeight() > 0) && (this.image.getHeight() <= serverSizeValue.getHeight());

		return imageSmallerThanServerByWidth && imageSmallerThanServerByHeight;
	}
	
	@Override
	public void onExecuted(long duration) {		
	}	
		
	@Override
	public boolean processData(byte[] data) {
		// Any non-null payload counts as success; the bytes are not inspected.
		return data != null;
	}

	@Override
	public String getStatisticsGroup() {
		return "image";
	}
	
	@Override
	public String getStatisticsAction() {
		return url();
	}

	private String getFormat() {
		return "webp";
	}

	@Override
	public float getCacheInterval() {
		// 60 * 60 gives an interval of 3600.
		return 60 * 60;
	}

	public enum Type {
		WITHSIZE,
		WITHOUTSIZE,
		WITHMODE,
		WITH_MNEMONIC_SIZE
	}

	public enum ImageSize {
		SMALL,
		MEDIUM,
		LARGE,
		XLARGE,
		ORIGINAL;

		public static ImageSize imageSizeFromIndex(int index) {
			switch(index) {
				case 0: return SMALL;
				case 1: return MEDIUM;
				case 2: return LARGE;
				case 3: return XLARGE;
				case 4: return ORIGINAL;
				default:
					return null;
			}
		}
	}

	public enum ImageServerSize {
		SMALL,
		MEDIUM,
		LARGE,
		XLARGE,
		XXLARGE,
		ORIGINAL;

		public static ImageServerSize imageServerSizeFromIndex(int index) {
			switch(index) {
				case 0: return SMALL;
				case 1: return MEDIUM;
				case 2: return LARGE;
				case 3: return XLARGE;
				case 4: return XXLARGE;
				case 5: return ORIGINAL;
				default:
					return null;
			}
		}

		public String sizeName() {
			String result;

			switch (this) {
				case SMALL:
					result = "small";
					break;
				case MEDIUM:
					result = "medium";
					break;
				case LARGE:
					result = "large";
					break;
				case XLARGE:
					result = "xlarge";
					break;
				case XXLARGE:
					result = "xxlarge";
					break;
				case ORIGINAL:
					result = "original";
					break;
				default:
					result = "small";
					break;
			}

			return result;
		}

		/**
		 * ORIGINAL falls through every case and returns null, which shouldUseOriginalSize treats
		 * as "no limit".
		 */
		public Size sizeValue() {
			Size result = null;
			switch (this) {
				case SMALL:
					result = new Size(100, 100);
					break;
				case MEDIUM:
					result = new Size(300, 300);
					break;
				case LARGE:
					result = new Size(600, 600);
					break;
				case XLARGE:
					result = new Size(1200, 1200);
					break;
				case XXLARGE:
					result = new Size(2400, 2400);
					break;
			}

			return result;
		}

	}
}
