/*
 * Collects screen, window, view and colour helpers for Android UI code. System bar sizes and the
 * hardware navigation check are read once, in the static block, from system resources. Those
 * cached values are then returned by the getters without looking at the Context passed in. The
 * remaining helpers compute their answers on each call from the live window, the view, or the
 * display metrics. Unit conversions always use the system display metrics, not those of a
 * particular Context.
 */
package com.torberel.news360app.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Locale;

public final class UIUtils {
	private static final int DEFAULT_MAX_TEXTURE_SIZE = 2048;

	private static boolean hasHardwareNavigationBar;
	private static int navigationBarHeightLandscape;
	private static int navigationBarHeightPortrait;
	private static int navigationBarWidth;
	private static int statusBarHeight;

	static {
		final Resources resources = Resources.getSystem();

		// This runs first because the navigation bar sizes below are read only when no hardware
		// bar is detected. Otherwise all three stay 0.
		hasHardwareNavigationBar = detectHardwareNavigationBar();

		if (!hasHardwareNavigationBar) {
			int navigationBarHeightId = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
			if (navigationBarHeightId > 0) {
				navigationBarHeightLandscape = resources.getDimensionPixelSize(navigationBarHeightId);
			}

			navigationBarHeightId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
			if (navigationBarHeightId > 0) {
				navigationBarHeightPortrait = resources.getDimensionPixelSize(navigationBarHeightId);
			}

			navigationBarHeightId = resources.getIdentifier("navigation_bar_width", "dimen", "android");
			if (navigationBarHeightId > 0) {
				navigationBarWidth = resources.getDimensionPixelSize(navigationBarHeightId);
			}
		}

		// A missing status_bar_height resource falls back to 25dip converted with the system
		// density, for example 50px at density 2.0.
		int statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android");
		if (statusBarHeightId > 0) {
			statusBarHeight = resources.getDimensionPixelSize(statusBarHeightId);
		} else {
			statusBarHeight = (int) UIUtils.convertDipToPixels(25);
		}
	}

	/**
	 * True only when the window shape matches isLandscape. A square window gives false in both
	 * orientations.
	 */
	public static boolean isOrientationCorrect(final Activity activity) {
		return (getWindowWidth(activity) > getWindowHeight(activity) && isLandscape(activity)) ||
				(getWindowWidth(activity) < getWindowHeight(activity) && !isLandscape(activity));
	}

	/**
	 * For an Activity this is the visible display frame of its decor view, which can be smaller
	 * than the screen. Any other Context gets the full real display size from getWindowRawSize.
	 */
	public static int getWindowWidth(final Context context) {
		if (context instanceof Activity) {
			final Rect rect = new Rect();
			final Window window = ((Activity) context).getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rect);

			return rect.right - rect.left;
		} else {
			final Point windowRawSize = getWindowRawSize(context);
			return windowRawSize.x;
		}
	}

	public static int getWindowHeight(final Context context) {
		if (context instanceof Activity) {
			final Rect rect = new Rect();
			final Window window = ((Activity) context).getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rect);

			return rect.bottom - rect.top;
		} else {
			final Point windowRawSize = getWindowRawSize(context);
			return windowRawSize.y;
		}
	}

	/**
	 * getRealSize reports the whole display, including areas covered by system decorations.
	 */
	public static Point getWindowRawSize(final Context context) {
		final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final Display display = manager.getDefaultDisplay();
		final Point realSize = new Point();
		display.getRealSize(realSize);

		return realSize;
	}
	
	/**
	 * Uses measured sizes, so the result is 0 by 0 until the view has been through a measure pass.
	 */
	public static Point getViewSize(final View view) {
		final Point result = new Point();
		result.x = view.getMeasuredWidth();
		result.y = view.getMeasuredHeight();
		
		return result;
	}
	
	/**
	 * Drops the characters hidden by ellipsis on the last line. For example, 100 characters with
	 * 12 ellipsized gives the first 88. Returns null when there is no layout yet or it has no
	 * lines.
	 */
	public static String getDisplayedText(final TextView view) {
		final Layout layout = view.getLayout();
		if(layout != null && layout.getLineCount() > 0) {
			final CharSequence source = layout.getText();
			final int lastLineIndex = layout.getLineCount() - 1;
			final int substringLength = source.length() - layout.getEllipsisCount(lastLineIndex); 
			
			return source.subSequence(0, substringLength).toString();
		}
		
		return null;
	}

	/**
	 * When the flag is off, the display metrics of the Context decide, so a square display counts
	 * as portrait.
	 */
	public static boolean isLandscape(final Context context) {
		if (Constants.SUPPORT_NOUGAT) {
			return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		} else {
			final DisplayMetrics displayMetrics = getSystemDisplayMetrics(context);

			return displayMetrics.widthPixels > displayMetrics.heightPixels;
		}
	}

	/**
	 * The context is ignored, and the value cached at class load is returned.
	 */
	public static int getStatusBarHeight(final Context context) {
		return statusBarHeight;
	}

	/**
	 * Both heights stay 0 when a hardware navigation bar was detected.
	 */
	public static int getResourceNavigationBarHeight(final Context context) {
		if (isLandscape(context)) {
			return navigationBarHeightLandscape;
		} else {
			return navigationBarHeightPortrait;
		}
	}

	public static int getResourceNavigationBarWidth(final Context context) {
		return navigationBarWidth;
	}

	public static boolean hasHardwareNavigationBar() {
		return hasHardwareNavigationBar;
	}

	public static float convertDipToPixels(float dpValue) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
				getSystemDisplayMetrics());
	}

	/**
	 * Divides by the pixels per dip. At density 3.0, 90px gives 30dip.
	 */
	public static float convertPixelsToDip(float pxValue) {
		return pxValue / convertDipToPixels(1f);
	}

	public static float convertPointsToPixels(float points) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, points,
				getSystemDisplayMetrics());
	}

	public static float convertSpToPixels(float spValue) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
				getSystemDisplayMetrics());
	}

	public static int getSystemScreenLayoutSizeParam() {
		return getInternalScreenLayoutSizeParam(Resources.getSystem());
	}

	public static int getScreenLayoutSizeParam(final Context context) {
		return getInternalScreenLayoutSizeParam(context.getResources());
	}

	/**
	 * Keeps only the size bits of screenLayout, so 0 means undefined.
	 */
	private static int getInternalScreenLayoutSizeParam(final Resources resources) {
		return (resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
	}

	/**
	 * Small, normal and undefined sizes all count as normal here.
	 */
	public static boolean isNormalLayout(final Context context) {
		return getScreenLayoutSizeParam(context) <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
	}

	/**
	 * Reports true when the size class of this Context differs from the whole system's.
	 */
	public static boolean isInMultiWindow(final Context context) {
		return getSystemScreenLayoutSizeParam() != getScreenLayoutSizeParam(context);
	}

	public static DisplayMetrics getSystemDisplayMetrics() {
		return Resources.getSystem().getDisplayMetrics();
	}

	public static DisplayMetrics getSystemDisplayMetrics(final Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static String getDisplaySizeString() {
		final int size = getSystemScreenLayoutSizeParam();
		String result;
		switch (size) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				result = "small";
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				result = "normal";
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				result = "large";
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				result = "xlarge";
				break;
			default:
				result = "undef";
				break;
		}
		return result;
	}

	/**
	 * In-between densities are grouped with a named bucket: 280 counts as xhdpi, 400 as xxhdpi and
	 * 560 as xxxhdpi. Any density not listed, such as 420, gives "nodpi".
	 */
	public static String getDisplayDensityString() {
		final int dpi = getSystemDisplayMetrics().densityDpi;
		String result;
		switch (dpi) {
			case DisplayMetrics.DENSITY_LOW:
				result = "ldpi";
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				result = "mdpi";
				break;
			case DisplayMetrics.DENSITY_TV:
				result = "tvdpi";
				break;
			case DisplayMetrics.DENSITY_HIGH:
				result = "hdpi";
				break;
			case DisplayMetrics.DENSITY_XHIGH:
			case DisplayMetrics.DENSITY_280:
				result = "xhdpi";
				break;
			case DisplayMetrics.DENSITY_400:
			case DisplayMetrics.DENSITY_XXHIGH:
				result = "xxhdpi";
				break;
			case DisplayMetrics.DENSITY_560:
			case DisplayMetrics.DENSITY_XXXHIGH:
				result = "xxxhdpi";
				break;
			default:
				result = "nodpi";
				break;
		}

		return result;
	}

	/**
	 * The inches value is the diagonal built from each axis in pixels divided by its dpi. For
	 * example, 1080x1920 at 440 dpi gives about 2.45 and 4.36 inches, which prints as 5.0. The dip
	 * resolution is truncated to an int.
	 */
	public static String getDisplayInfo() {
		final DisplayMetrics displayMetrics = getSystemDisplayMetrics();
		String result = String
				.format(Locale.US,
						"Display: %s; res:%dx%d; dipRes:%dx%d; absDPI:%d; inches:%.1f; 1dip=%.1fpx; 1sp=%.1fpx; 1pt=%.1fpx; xdpi=%.1f; ydpi=%.1f",
						getDisplaySizeString(),
						displayMetrics.widthPixels,
						displayMetrics.heightPixels,
						(int) (displayMetrics.widthPixels / displayMetrics.density),
						(int) (displayMetrics.heightPixels / displayMetrics.density),
						displayMetrics.densityDpi,
						Math.sqrt(Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2.0)
								+ Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2.0)),
						UIUtils.convertDipToPixels(1),
						UIUtils.convertSpToPixels(1),
						UIUtils.convertPointsToPixels(1),
						displayMetrics.xdpi,
						displayMetrics.ydpi);

		return result;
	}

	/**
	 * Returns the factor from the density alone. Up to 160 dpi gives 2, and anything above gives
	 * 1.
	 */
	public static int getXhdpiAssertSampleRate() {
		final int dpi = getSystemDisplayMetrics().densityDpi;
		if (dpi > 160) {
			return 1;
		} else {
			return 2;
		}
	}

	/**
	 * For example, 480 dpi gives 1, 320 or 240 gives 2, and 160 gives 3.
	 */
	public static int getXxhdpiAssertSampleRate() {
		final int dpi = getSystemDisplayMetrics().densityDpi;
		if (dpi > 320) {
			return 1;
		} else if (dpi > 160) {
			return 2;
		} else {
			return 3;
		}
	}

	/**
	 * Matches the xxhdpi steps, except that 160 dpi and below give 4.
	 */
	public static int getXxxhdpiAssertSampleRate() {
		final int dpi = getSystemDisplayMetrics().densityDpi;
		if (dpi > 320) {
			return 1;
		} else if (dpi > 160) {
			return 2;
		} else {
			return 4;
		}
	}

	/**
	 * Each channel is truncated from a value below 255, so it lies in 0 to 254. The alpha is
	 * passed through unchanged.
	 */
	public static int getRandomColor(final int alpha) {
		final int max = 255;

		int randomRed = (int) (Math.random() * max);
		int randomGreen = (int) (Math.random() * max);
		int randomBlue = (int) (Math.random() * max);

		return Color.argb(alpha, randomRed, randomGreen, randomBlue);
	}

	/**
	 * Uses weighted luma scaled to 0..1. Grey 127 gives 0.502 and counts as dark, while grey 128
	 * gives 0.498 and does not.
	 */
	public static boolean isColorDark(final int color) {
		return 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color))
				/ 255.0 >= 0.5;
	}

	public static int getInterpolatedColor(final int srcColor, final int dstColor, final float ratio) {
		return Color.argb(getColorComponent(Color.alpha(srcColor), Color.alpha(dstColor), ratio),
				getColorComponent(Color.red(srcColor), Color.red(dstColor), ratio),
				getColorComponent(Color.green(srcColor), Color.green(dstColor), ratio),
				getColorComponent(Color.blue(srcColor), Color.blue(dstColor), ratio));
	}

	/**
	 * Truncates toward zero. For example, 0 to 255 at 0.5 gives 127, and 255 to 0 at 0.5 gives
	 * 128.
	 */
	private static int getColorComponent(int src, int dst, float ratio) {
		return src + (int) ((dst - src) * ratio);
	}

	/**
	 * Straight-line distance, so (0,0) to (3,4) gives 5.0.
	 */
	public static double getDistance(final Point a, final Point b) {
		return Math.hypot(b.x - a.x, b.y - a.y);
	}

	/**
	 * Returns null when the laid-out width or height is 0. Otherwise it returns a new ARGB_8888
	 * bitmap of the view's current drawing.
	 */
	public static Bitmap getViewSnapshot(final View view) {
		final Bitmap bitmap;
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
		} else {
			bitmap = null;
		}

		return bitmap;
	}

	/**
	 * Gives the fraction of the view area on screen, from 0 to 1, and 0 when no part is visible.
	 */
	public static float getGlobalVisiblePart(final View view) {
		final Rect globalVisibleRect = new Rect();
		final boolean isVisible = view.getGlobalVisibleRect(globalVisibleRect);

		final float visiblePart = isVisible ? (float) (globalVisibleRect.width() * globalVisibleRect.height()) /
				(view.getWidth() * view.getHeight()) : 0;

		return visiblePart;
	}

	/**
	 * Always returns the fixed 2048, without asking the GPU.
	 */
	public static int getMaximumTextureSize() {
		return DEFAULT_MAX_TEXTURE_SIZE;
	}

	/**
	 * Checks three sources in order. A non-empty qemu.hw.mainkeys property wins, and any value
	 * except "0" means hardware keys. Next comes the inverse of config_showNavigationBar. Last, it
	 * requires both a back key and a home key.
	 */
	private static boolean detectHardwareNavigationBar() {
		final String navigationProperty = ReflectionUtils.getSystemProperty("qemu.hw.mainkeys");
		boolean isNavigation;

		if (!StringUtil.isNullOrEmpty(navigationProperty)) {
			isNavigation = !navigationProperty.equals("0");
		} else {
			final Resources resources = Resources.getSystem();
			final int navigationBarId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
			if (navigationBarId > 0) {
				isNavigation = !resources.getBoolean(navigationBarId);
			} else {
				// Fall back to checking for hardware back and home keys
				final boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
				final boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);

				isNavigation = hasBackKey && hasHomeKey;
			}
		}

		return isNavigation;
	}
}
