/*
 * Keeps a registry of home-screen widget models keyed by widget ID, times their refreshes with
 * AlarmManager broadcasts aimed at the receiver class a subclass supplies, and caches widget
 * images as PNG files in the app's private files directory. onUpdate creates or refreshes models
 * and arms the refresh alarm, and performReload reloads every model and arms it again. Every
 * access to allWidgets and processedImages is made while holding the allWidgets lock. Images are
 * written on an AsyncTask and their hash codes recorded per widget so isImageProcessed can tell
 * they already exist, while onDeleted and shutdown remove files, hash lists, preferences and
 * models.
 */
package com.torberel.news360app.controller.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.appwidget.WidgetModel;
import com.torberel.news360app.model.appwidget.WidgetPreferences;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.io.File;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public abstract class WidgetUpdateManagerBase implements WidgetModel.WidgetModelListener {

    public static final String ACTION_REFRESH = "com.torberel.news360app.widget.refresh";

    public static final String ACTION_RESIZE_SAMSUNG = "com.sec.android.widgetapp.APPWIDGET_RESIZE";

    protected static final String TAG = "WidgetUpdateManagerBase";

    protected static final String WIDGET_IMAGES_DIR = "widget_images";

    /**
     * Widget ID to model; this table is also the monitor that guards processedImages.
     */
    protected Hashtable<Integer, WidgetModel> allWidgets = new Hashtable<>();

    /**
     * -1 means no reload has happened yet, in which case restartAutoReloadTimer waits the full
     * requested interval.
     */
    protected long lastReloadTime = -1;

    protected BroadcastReceiver wifiStateReceiver;

    /**
     * Per widget ID, the hashCode of each image saved to disk; a list exists only for widgets
     * added through addOrUpdateWidgets.
     */
    protected final SparseArray<List<Integer>> processedImages = new SparseArray<>();


    /**
     * The Wi-Fi receiver is registered on the passed context as soon as the manager is built.
     */
    public WidgetUpdateManagerBase(Context context) {
        registerReceiver(context);
    }

    private void registerReceiver(Context context) {
        wifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter admits only this action, so the check just guards against stray
                // deliveries.
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    onWifiStateChangedAction(context, intent);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(wifiStateReceiver, filter);
    }

    /**
     * Request code 0 and an intent differing only by action mean that a later set or cancel with
     * the same action matches the earlier alarm, since alarms are matched by Intent.filterEquals.
     */
    protected PendingIntent getAlarmPendingIntent(Context context, String action) {

        Class<?> WIDGET_CLASS = getWidgetsReceiverClass();

        Intent alarmIntent = new Intent(context, WIDGET_CLASS);
        alarmIntent.setAction(action);

        PendingIntent pending = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        return pending;
    }

    public void stopAutoReloadTimer(Context context) {
        Log.v(TAG, "stopAutoReloadTimer() called");

        AlarmManager alarmManager = (AlarmManager) GApp.instance.getSystemService(Context.ALARM_SERVICE);

        //stop auto-refresh
        PendingIntent pending = getAlarmPendingIntent(context, ACTION_REFRESH);
        alarmManager.cancel(pending);
    }

    /**
     * Waits whatever is left of the interval since the last reload, never less than the
     * single-reload delay; e.g. elapsed 1,800,000 ms with the last reload 600,000 ms ago gives
     * 1,200,000 ms, and a reload 2,400,000 ms ago gives -600,000, so the minimum delay wins.
     */
    public void restartAutoReloadTimer(Context context, long elapsed) {
        long timeout = 0;

        if (lastReloadTime >= 0) {
            timeout =  System.currentTimeMillis() - lastReloadTime;
        }

        timeout = Math.max(WidgetPreferences.getSingleRelaodDelay(), elapsed  - timeout);

        Log.v(TAG, "restartAutoReloadTimer() called. Delay: " + timeout + " ms");

        AlarmManager alarmManager = (AlarmManager) GApp.instance.getSystemService(Context.ALARM_SERVICE);

        // RTC alarms fire on wall-clock time and do not wake a sleeping device.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + timeout,
                getAlarmPendingIntent(context, ACTION_REFRESH));
    }

    /**
     * Only models that report no stories are reloaded.
     */
    public void checkEmptyWidgets(Context context) {
        synchronized (allWidgets) {
            for (WidgetModel model : allWidgets.values()) {
                if (model.isNoStories()) {
                    reloadWidget(context, model.getWidgetID());
                }
            }
        }
    }

    public void scheduleSingleReload(Context context, long delay) {
        Log.v(TAG, "scheduleSingleReload() called. Delay: " + delay + " ms");

        AlarmManager alarmManager = (AlarmManager) GApp.instance.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay,
                getAlarmPendingIntent(context, ACTION_REFRESH));

    }

    public abstract Class<? extends WidgetConfigActivityBase> getWidgetCategoryActivityClass();

    public abstract Class<? extends WidgetReceiverBase> getWidgetsReceiverClass();

    public abstract void updateWidget(Context context, WidgetModel model);

    /**
     * Because lastReloadTime is stamped just before the timer restarts, the next alarm is set
     * about one full auto-refresh interval away.
     */
    public void performReload(Context context) {
        Log.v(TAG, "performReload() called");

        synchronized (allWidgets) {
            for (Integer widgetID : allWidgets.keySet()) {
                reloadWidget(context, widgetID);
            }

            lastReloadTime = System.currentTimeMillis();

            restartAutoReloadTimer(context, WidgetPreferences.getAutoRefreshMilliseconds());
        }
    }

    public void reloadWidget(Context context, int widgetID) {
        Log.v(TAG, "reloadWidget() called. widgetID: " + widgetID);

        WidgetModel widget = getWidgetModel(widgetID);
        if (widget != null) {
            widget.reload();
        }
    }

    public WidgetModel getWidgetModel(int widgetID) {
        synchronized(allWidgets) {
            return allWidgets.get(widgetID);
        }
    }

    protected abstract void onImageSaved(NewsImage image, boolean error);

    /**
     * Matches on hashCode alone, so two different images with equal hashes count as already
     * processed.
     */
    public boolean isImageProcessed(int widgetID, NewsImage image) {
        synchronized (allWidgets) {
            List<Integer> images = processedImages.get(widgetID);

            if (images != null) {
                return images.contains(image.hashCode());
            } else  {
                return false;
            }
        }
    }

    protected abstract void notifyWidgetChanged(int widgetID);

    public void onWifiStateChangedAction(Context context, Intent intent) {
        int newState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        int oldState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

        // Reacts only to a transition into the enabled state, and only when at least one widget
        // exists.
        if (newState != oldState && newState == WifiManager.WIFI_STATE_ENABLED) {
            if (getWidgetsCount() > 0) {
                scheduleSingleReload(context, WidgetPreferences.getSingleRelaodDelay());
            }
        }

    }

    /**
     * The prefix "<simple class name>_<widgetID>_image_" is what cleanWidgetImages filters on. Locale.US
     * keeps the digits ASCII.
     */
    public String getWidgetImageFileName(int widgetID, int imageHash) {
        return String.format(Locale.US, "%s_%d_image_%d.png", StringUtil.getClassSimpleName(this), widgetID, imageHash);
    }

    /**
     * The widget ID is stored in the image's id so the background task can recover it; the passed
     * image is changed.
     */
    public void saveWidgetImageAsync(int widgetID, NewsImage widgetImage) {
        widgetImage.setId(widgetID);

        SaveWidgetImageTask task = new SaveWidgetImageTask();
        task.execute(widgetImage);
    }

    /**
     * Writes one image to disk off the main thread, records its hash, and returns the image, or
     * null on any exception, which onPostExecute turns into the error flag for onImageSaved.
     */
    public class SaveWidgetImageTask extends AsyncTask<NewsImage, Integer, NewsImage> {

        @Override
        protected NewsImage doInBackground(NewsImage... images) {
            try {
                NewsImage widgetImage = images[0];

                // The id was set from an int in saveWidgetImageAsync, so narrowing it back loses
                // nothing.
                int widgetID = (int) widgetImage.getId();
                int imageHash = widgetImage.hashCode();
                String fileName = getWidgetImageFileName(widgetID, imageHash);
                DeveloperLog.d(TAG, "Saving image: " + fileName);

                long startTime = System.currentTimeMillis();
                OutputStream os = GApp.instance.openFileOutput(fileName, Context.MODE_PRIVATE);
                try {
                    Bitmap bm = widgetImage.getImage();
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    bm.compress(Bitmap.CompressFormat.PNG, 100, os);
                    os.flush();
                } finally {
                    // The stream is closed even when compress or flush throws.
                    os.close();
                }

                long endTime = System.currentTimeMillis();
                DeveloperLog.i(TAG, "Image " + fileName + " saved successfully, duration: " + (endTime - startTime)  +"ms");

                synchronized (allWidgets) {
                    List<Integer> images_list = processedImages.get(widgetID);
                    // If the widget was removed while the image was being written, its list is
                    // gone and the hash is not recorded.
                    if (images_list != null) {
                        images_list.add(imageHash);
                    }
                }

                return widgetImage;
            } catch (Exception e) {
                Log.e(TAG, "Image saving error", e);

                return null;
            }
        }

        @Override
        protected void onPostExecute(final NewsImage result) {

            // Exceptions thrown by the subclass callback are logged rather than allowed to reach
            // the main loop.
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        onImageSaved(result, (result == null));
                    } catch (Exception e) {
                        Log.e(TAG, "Image saving postExecute error", e);
                    }
                }
            });
        }
    }

    /**
     * The hash list is cleared first, so isImageProcessed answers false for this widget from then
     * on, and then matching files are deleted.
     */
    public void cleanWidgetImages(int widgetID) {
        synchronized (allWidgets) {
            List<Integer> images_list = processedImages.get(widgetID);
            if (images_list != null) {
                images_list.clear();
            }
        }

        File dir = GApp.instance.getFilesDir();
        // Same prefix as getWidgetImageFileName; the trailing "_image_" keeps widget 1 from
        // matching files of widget 11.
        String className = StringUtil.getClassSimpleName(this) + "_" + widgetID + "_image_";
        File images[] = dir.listFiles(new WidgetImagesFilter(className));
        for (File file : images) {
            DeveloperLog.d(TAG, "Deleting widget image: " + file.getPath());

            file.delete();
        }
    }

    /**
     * Accepts any name that contains the given string anywhere, not only as a prefix.
     */
    public static class WidgetImagesFilter implements FilenameFilter {

        private String filterString;

        public WidgetImagesFilter(String fs) {
            filterString = fs;
        }

        public boolean accept(File dir, String name) {
            return name.contains(filterString);
        }
    }

    public int getWidgetsCount() {
        synchronized (allWidgets) {
            return allWidgets.size();
        }
    }

    /**
     * Unknown widget IDs are ignored; otherwise the new size is stored and the subclass is told to
     * redraw.
     */
    public void onAppWidgetResize(Context context, int appWidgetID, int minimalSideSizePx, int currentWidthDp) {
        synchronized(allWidgets) {
            WidgetModel model = getWidgetModel(appWidgetID);
            if (model != null) {
                model.setMinSize(minimalSideSizePx, currentWidthDp);

                notifyWidgetChanged(appWidgetID);
            }
        }
    }

    /**
     * Null or empty ID arrays do nothing; otherwise the reload time is stamped so the next alarm
     * is a full interval away.
     */
    public void onUpdate(Context context, int[] appWidgetIds) {
        if (appWidgetIds != null && appWidgetIds.length > 0) {

            addOrUpdateWidgets(context, appWidgetIds);

            lastReloadTime = System.currentTimeMillis();

            restartAutoReloadTimer(context, WidgetPreferences.getAutoRefreshMilliseconds());
        }
    }

    /**
     * A new ID gets a model with this manager as listener plus an empty hash list, while a known
     * ID reuses its model; each model then rereads its settings, drops its clusters, reloads and
     * is drawn.
     */
    private void addOrUpdateWidgets(Context context, int[] appWidgetIds) {

        synchronized (allWidgets) {

            Log.d(TAG, "Adding " + appWidgetIds.length + " widgets");

            for (int appWidgetId : appWidgetIds) {

                WidgetModel model;

                if (!allWidgets.containsKey(appWidgetId)) {
                    model = new WidgetModel(context, appWidgetId);

                    model.listener = this;
                    allWidgets.put(appWidgetId, model);
                    processedImages.put(appWidgetId, new ArrayList<Integer>());
                }
                else {
                    model = getWidgetModel(appWidgetId);
                }

                if (model != null) {
                    model.readSettings();

                    if (model.getClustersList() != null) {
                        model.getClustersList().clear();
                    }

                    model.reload();


                    updateWidget(context, model);
                }
            }
        }

    }

    /**
     * Unknown IDs make remove return null, which deleteWidget ignores.
     */
    public void onDeleted(Context context, int[] appWidgetIds) {
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            synchronized (allWidgets) {
                for (int appWidgetId : appWidgetIds) {
                    deleteWidget(context, allWidgets.remove(appWidgetId));
                }
            }
        }
    }

    /**
     * Removes the widget's image files, its hash list and its stored preferences, then shuts the
     * model down.
     */
    private void deleteWidget(Context context, WidgetModel model) {
        if (model != null) {
            int widgetID = model.getWidgetID();

            cleanWidgetImages(widgetID);

            processedImages.remove(widgetID);

            WidgetPreferences.delete(widgetID);

            model.shutdown();
        }
    }

    /**
     * The alarm is cancelled first so no refresh fires during teardown; every widget's files and
     * preferences are then deleted and the registry emptied.
     */
    public void shutdown(Context context) {
        Log.d(TAG, "destroy() called");

        stopAutoReloadTimer(context);

        synchronized (allWidgets) {
            for (WidgetModel model : allWidgets.values()) {
                deleteWidget(context, model);
            }

            allWidgets.clear();
        }
    }
}
