/*
 * Collects one text record per article view, keeps the unsent records in memory and in a
 * serialized file under the app's files folder, and hands them out in batches for sending.
 * addArticleReadingInfo builds each record as comma-separated key:value pairs. Every change to the
 * list posts a save to the shared async handler, and the constructor posts a restore at the front
 * of that queue. getArticleReadingStatistics marks the records it returns as in flight.
 * handleReadingInfoSent must then get that same string, to drop the records on success or release
 * them for a retry on failure.
 */
package com.torberel.news360app.model.deprecated.model.articles;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.ObjectUtil;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ArticleStatistics {

    public static final String TAG = "ArticleStatistics";

    private static final String STATISTICS_FILE = "ArticleStatistics.bin";
    private static final String STATISTICS_FOLDER = "news360_statistics";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile ArticleStatistics instance;

    /**
     * Only the first call's context is used, to build the instance; later calls return that
     * instance and ignore their argument.
     */
    public static ArticleStatistics getInstance(Context context) {
        if (instance == null) {
            synchronized (ArticleStatistics.class) {
                if (instance == null) {
                    instance = new ArticleStatistics(context);
                }
            }
        }

        return instance;
    }

    public enum ArticleStatisticsType { // Use term "type" to establish what kind of article was shown to a user
        /**
         * intValue is the number written as the type field of each record; it is set explicitly,
         * so reordering the constants does not change any record.
         */
        Exerpt(0x08),
        WebView(0x2a),
        Reader(0x28),
        WebViewWithoutExerpt(0x30),
        Summary(0x44),
        ContinueReading(0x1f),
        Movie(0x43);

        ArticleStatisticsType(int intValue) {
            this.intValue = intValue;
        }

        public final int intValue;
    }

    private Context context;

    /**
     * Records not yet confirmed as sent; this is the only list saved to and restored from the
     * statistics file.
     */
    private final List<String> readingInfo = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Records handed out by getArticleReadingStatistics and still waiting for
     * handleReadingInfoSent; it is never saved, so after a restart every restored record can be
     * handed out again.
     */
    private final List<String> sendingReadingInfo = Collections.synchronizedList(new ArrayList<String>());

    public ArticleStatistics(Context context) {
        // The application context is kept, so the long-lived singleton holds no reference to the
        // context passed in.
        this.context = context.getApplicationContext();

        File folder = getStatisticsFolder(context);
        // The result is ignored: an existing folder is fine, and the save runnable writes its file
        // inside this folder.
        folder.mkdir();

        // Posted at the front of the queue so the saved records are read back ahead of queued
        // work, including saves that would overwrite the file.
        performAction(new RestoreStatisticsRunnable(), true);
    }

    private File getStatisticsFolder(Context context) {
        return new File(context.getFilesDir(), STATISTICS_FOLDER);
    }

    /**
     * Saves and restores all run on the handler from ThreadManager.getAsyncHandler, so file access
     * runs one task at a time in queue order; highPriority only moves a task to the head.
     */
    void performAction(Runnable runnable, boolean highPriority) {
        Handler handler = ThreadManager.getAsyncHandler();

        if (highPriority) {
            handler.postAtFrontOfQueue(runnable);
        } else {
            handler.post(runnable);
        }
    }

    public void addArticleReadingInfo(ArticleStatisticsType articleStatisticsType, Headline headline, long timeSec, float percentOfReading) {
        // A null headline is dropped without any record.
        if (headline != null) {
            addReadingInfo(articleStatisticsType, headline, timeSec, percentOfReading);
        }
    }

    private void addReadingInfo(ArticleStatisticsType articleStatisticsType, Headline headline, long timeSec, float percentOfReading) {
        // The incoming value is treated as milliseconds and truncated to whole seconds, e.g. 45900
        // becomes 45.
        timeSec /= 1000; // convert to seconds

        Long editionId = getEditionId(context);
        // Locale.US keeps the digits ASCII on any device locale; the percent is truncated, so 87.9
        // is written as p:87, and the type is written as the constant's intValue in decimal.
        String msg = String.format(Locale.US,
                "id:%d" +
                        ",type:%d" +
                        ",t:%d" +         // time on screen
                        ",p:%d" +        // percent of reading
                        ",edition:%d" +
                        ",only-web-view:%s",
                headline.getId(), articleStatisticsType.intValue, timeSec, (int) percentOfReading, editionId,
                headline.isOnlyWebView()
        );

        // Promo attributes are appended with a comma; false means no Ac attribute here.
        msg = addHeadlineAttributes(msg, headline, false, ",");
        msg = addOpenType(msg, headline);

        DeveloperLog.d(TAG, msg);

        readingInfo.add(msg);

        // The live list is passed, so whichever save runs writes the contents at that moment, not
        // at posting time.
        performAction(new SaveStatisticsRunnable(readingInfo), false);
    }

    /**
     * Adds open-type:push only for an Article loaded for a push; every other headline leaves the
     * record unchanged.
     */
    private String addOpenType(String msg, Headline headline) {
        if (headline instanceof Article) {
            if (((Article) headline).isLoadForPush()) {
                msg += ",open-type:push";
            }
        }

        return msg;
    }

    /**
     * Use this method to add attributes of promoted topic, e.g. article-type:promo,source:&lt;id&gt;
     * @param source - must be not NULL string (use "" if it doesn't need to change)
     * @param headline - source of article
     * @param forceAddZeroAc - also append the "Ac:3" attribute
     * @param dataSeparator - separator between values
     * @return changed string with article attributes
     */
    public static String addHeadlineAttributes(String source, Headline headline, boolean forceAddZeroAc, String dataSeparator) {
        String promoteTopicAttributes = getHeadlineAttributes(headline, dataSeparator, forceAddZeroAc);

        if (promoteTopicAttributes.length() > 0) {
            // The separator is added only when both parts are non-empty, e.g. "id:5" plus
            // "article-type:promo,source:9" gives "id:5,article-type:promo,source:9", while an
            // empty source gives the attributes alone.
            if (source.length() > 0) {
                source += dataSeparator;
            }

            source += promoteTopicAttributes;
        }

        return source;
    }

    public static String getHeadlineAttributes(Headline headline, String dataSeparator, boolean forceAddZeroAc) {
        String result = "";

        // A promoted headline without a source adds nothing here. With separator "," and source id
        // 9 and forceAddZeroAc true, the result is "article-type:promo,source:9,Ac:3".
        if (headline.isPromoted()) {
            if (headline.getSource() != null) {
                result = String.format(Locale.US, "article-type:promo" + dataSeparator + "source:%s", headline.getSource().getId());
            }
        }

        if (forceAddZeroAc) {
            if (result.length() > 0) {
                result += dataSeparator;
            }

            result += "Ac:3";
        }

        return result;
    }

    /**
     * Read from the SettingsManager singleton for each record, so a record carries the edition set
     * when it was created.
     */
    protected long getEditionId(Context context) {
        SettingsManager settingsManager = getSettingsManager(context);
        return settingsManager.getEditionId();
    }

    private SettingsManager getSettingsManager(Context context) {
        return SettingsManager.getInstance(context);
    }

    /**
     * Joins with ";" every record not already in flight and marks those records as in flight, so
     * two calls before a reply never return the same record twice. Example: readingInfo [A, B]
     * with A in flight returns "B"; a repeat call then returns null.
     */
    public synchronized String getArticleReadingStatistics(){
        String result = "";

        // Iterating a synchronized list needs its own lock held, or a concurrent add can break the
        // loop.
        synchronized (readingInfo) {
            for (String reading : readingInfo) {
                if (!sendingReadingInfo.contains(reading)) {
                    result += result.length() > 0 ? (";" + reading) : reading;
                    sendingReadingInfo.add(reading);
                }
            }
        }

        // Null, not an empty string, tells the caller there is nothing new to send.
        return result.length() > 0 ? result : null;
    }

    public void handleReadingInfoSent(String readings, boolean successfull) {
        // Splitting on ";" recovers the records given out by getArticleReadingStatistics. On
        // success each one leaves both lists; on failure it stays in readingInfo and leaves only
        // the in-flight list, so the next call returns it again.
        String[] readList = readings.split(";");

        for (String reading : readList) {
            if (successfull) {
                readingInfo.remove(reading);
            }

            sendingReadingInfo.remove(reading);
        }

        performAction(new SaveStatisticsRunnable(readingInfo), false);
    }

    /**
     * Each run overwrites the whole file with the full list, so of several queued saves the last
     * one leaves the newest state on disk.
     */
    class SaveStatisticsRunnable implements Runnable {

        /**
         * The list is copied when the runnable runs, so the write on the async thread sees a fixed
         * list while callers keep adding.
         */
        private final List<String> readingInfoSource;

        public SaveStatisticsRunnable(List<String> list) {
            readingInfoSource = list;
        }

        @Override
        public void run() {
            File file = new File(getStatisticsFolder(context), STATISTICS_FILE);

            List<String> readingInfoCopy = new ArrayList<>(readingInfoSource);
            byte[] data = ObjectUtil.objectToBytes(readingInfoCopy);

            Log.d(TAG, "Async queue: SaveStatisticsRunnable.run(), size: " + data.length + " bytes");

            BufferedOutputStream bos = null;

            try {
                // FileOutputStream without append truncates the file first, so the bytes written
                // are the entire saved state.
                bos = new BufferedOutputStream(new FileOutputStream(file));
                bos.write(data);
                bos.flush();
                bos.close();
            } catch (Exception e) {
                Log.e(TAG, "SaveStatisticsRunnable error: ", e);
            } finally {
                // Closes the stream when writing threw before the close in the try block was
                // reached; errors are only logged.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException ex) {
                        Log.e(TAG, "SaveStatisticsRunnable error: ", ex);
                    }
                }
            }

            Log.d(TAG, "Async queue: SaveStatisticsRunnable completed,");
        }
    }

    /**
     * Reads the statistics file, if any, and appends its records to readingInfo, after any added
     * before this task ran; any read or decode error is logged and leaves the list as it was.
     */
    class RestoreStatisticsRunnable implements Runnable {

        @Override
        public void run() {
            List<String> statistics = null;

            File file = new File(getStatisticsFolder(context), STATISTICS_FILE);

            if (file.exists()) {
                // The buffer is sized from the file length and filled by one read call.
                byte[] data = new byte[(int) file.length()];

                BufferedInputStream bis = null;

                try {
                    bis = new BufferedInputStream(new FileInputStream(file));
                    bis.read(data);
                    bis.close();

                    statistics = (List<String>) ObjectUtil.bytesToObject(data);
                    readingInfo.addAll(statistics);
                } catch (Exception e) {
                    Log.e(TAG, "RestoreStatisticsRunnable error: ", e);
                } finally {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException ex) {
                            Log.e(TAG, "RestoreStatisticsRunnable error: ", ex);
                        }
                    }
                }
            }
        }
    }
}
