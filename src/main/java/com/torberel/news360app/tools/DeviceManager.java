/*
 * Lazily creates one DeviceManager that records, at construction, the OS version, model, device
 * class, touch support, app version and screen diagonal in public fields. The device class comes
 * from the leanback feature for TV, otherwise from the screen layout size. Construction throws
 * when no app version name can be read. Static helpers build a request-header timestamp and read
 * the Android ID.
 */
package com.torberel.news360app.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings({"SameParameterValue", "FieldCanBeLocal"})
public class DeviceManager {
	// volatile lets the double-checked locking in getInstance publish a fully built instance.
	private static volatile DeviceManager instance;

	// The context is used only by the call that creates the instance, and later calls ignore it.
	public static DeviceManager getInstance(Context context) {
		if (instance == null) {
			synchronized (DeviceManager.class) {
				if (instance == null) {
					instance = new DeviceManager(context);
				}
			}
		}
		return instance;
	}

	public boolean isEmulator;
	public String model;
	public String manufacturer;
	public String osVersion;
	public String os;
	public String osFull;
	public String analyticsDeviceType;
	public String targetDevices;
	public boolean touchEnabled;
    public int appVersionCode;
	public String appVersionName;
	public double screenSize;

	public DeviceManager(Context context) {
		super();

		initialize(context);
	}

	private void initialize(Context context) {
		osVersion = android.os.Build.VERSION.RELEASE;
		// Build.DEVICE "generic" marks an emulator, which gets the fixed model "emulator" and an
		// empty manufacturer.
		isEmulator = android.os.Build.DEVICE.equals("generic");

		if (isEmulator) {
			model = "emulator";
			manufacturer = "";
		} else {
			model = android.os.Build.MODEL;
			manufacturer = android.os.Build.MANUFACTURER;
		}
		osFull = "Android " + osVersion + " (" + android.os.Build.VERSION.INCREMENTAL + ")";

		PackageManager packageManager = context.getPackageManager();

		boolean isAndroidTV = packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK);
		// The leanback feature makes the device TV before any phone or tablet check runs.
		if (isAndroidTV) {
			os = "Android TV";
			targetDevices = "Android TV";
			analyticsDeviceType = "tv";
		} else {
			os = isSmartphone() ? "Android Smartphone" : "Android Tablet";
			targetDevices = isSmartphone() ? "Smartphones" : "Tablets";
			analyticsDeviceType = isSmartphone() ? "phone" : "tablet";
		}

		touchEnabled = packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);

        try {
            PackageInfo pInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appVersionName = pInfo.versionName;
            appVersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		screenSize = calcScreenSize(context);

		// Also reached when getPackageInfo throws, since appVersionName then stays null.
		if (StringUtil.isNullOrEmpty(appVersionName)) {
			throw new RuntimeException("Unable to define application version");
		}
	}

	// SMALL and NORMAL layout sizes count as smartphones, and LARGE and above as tablets.
	public boolean isSmartphone() {
		int layoutSize = UIUtils.getSystemScreenLayoutSizeParam();
		return layoutSize <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
	}

	public String getFullModelName() {
		if (StringUtil.isNullOrEmpty(manufacturer)) {
			return model;
		}
		return manufacturer + " " + model;
	}

	// Gives the diagonal in inches as pixels over dpi on each axis, so 1080x1920 at 480 dpi gives
	// sqrt(2.25² + 4²) ≈ 4.59.
	private double calcScreenSize(Context context) {
		Point screenSize = UIUtils.getWindowRawSize(context);
		DisplayMetrics displayMetrics = UIUtils.getSystemDisplayMetrics();
		return Math.sqrt(
				Math.pow(screenSize.x / displayMetrics.xdpi, 2) +
				Math.pow(screenSize.y / displayMetrics.ydpi, 2));
	}

	// Produces local date and time, then a literal "Z", then the zone offset with a colon added,
	// so an offset of "+0300" ends the string as "Z+03:00".
	public static String getDeviceTimeForRequestHeader() {
		Date now = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		StringBuilder dateString = new StringBuilder(simpleDateFormat.format(now));
		dateString.append("T");
		simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
		dateString.append(simpleDateFormat.format(now));
		dateString.append("Z");
		simpleDateFormat = new SimpleDateFormat("Z", Locale.US);
		dateString.append(simpleDateFormat.format(now));
		dateString.insert(dateString.length() - 2, ":");
		return dateString.toString();
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
