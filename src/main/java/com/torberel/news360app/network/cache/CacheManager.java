package com.torberel.news360app.network.cache;

import android.content.Context;

import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.FileUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Disk cache of server responses, one file per cache identifier in the app's cache directory.
 * Each file starts with the time its entry expires, followed by the response bytes.
 * Expired entries are not served to new requests but stay readable for restoring a screen's
 * state until clearIfNeeded removes them.
 */
public class CacheManager {

    private static final String FOLDER = "network";

    private static volatile CacheManager instance;

    private final File folder;

    private CacheManager(Context context) {
        this.folder = new File(context.getApplicationContext().getCacheDir(), FOLDER);
    }

    public static CacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The data cached under this identifier while it has not expired, otherwise null.
     */
    public synchronized byte[] get(String cacheId) {
        return read(cacheId, false);
    }

    /**
     * The data cached under this identifier, expired or not; null when there is none.
     */
    public synchronized byte[] restore(String cacheId) {
        return read(cacheId, true);
    }

    /**
     * Keeps the data under this identifier for the given number of seconds.
     */
    public synchronized void put(String cacheId, byte[] data, float interval) {
        if (cacheId == null || data == null || interval <= 0) {
            return;
        }
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return;
        }
        File file = getFile(cacheId);
        DataOutputStream stream = null;
        boolean written = false;
        try {
            stream = new DataOutputStream(new FileOutputStream(file));
            stream.writeLong(System.currentTimeMillis() + (long) (interval * 1000));
            stream.write(data);
            written = true;
        } catch (IOException e) {
            DeveloperLog.w("Cache write failed", e);
        } finally {
            FileUtil.closeStream(stream);
            if (!written) {
                file.delete();
            }
        }
    }

    /**
     * Removes every cached entry.
     */
    public synchronized void remove() {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Removes the entries that have expired.
     */
    public synchronized void clearIfNeeded() {
        File[] files = folder.listFiles();
        if (files != null) {
            long now = System.currentTimeMillis();
            for (File file : files) {
                if (readExpiry(file) <= now) {
                    file.delete();
                }
            }
        }
    }

    private byte[] read(String cacheId, boolean includeExpired) {
        if (cacheId == null) {
            return null;
        }
        File file = getFile(cacheId);
        if (!file.isFile()) {
            return null;
        }
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(new FileInputStream(file));
            long expiry = stream.readLong();
            if (!includeExpired && expiry <= System.currentTimeMillis()) {
                return null;
            }
            return FileUtil.dataFromStream(stream);
        } catch (IOException e) {
            DeveloperLog.w("Cache read failed", e);
            return null;
        } finally {
            FileUtil.closeStream(stream);
        }
    }

    private long readExpiry(File file) {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(new FileInputStream(file));
            return stream.readLong();
        } catch (IOException e) {
            // An unreadable entry counts as expired.
            return 0;
        } finally {
            FileUtil.closeStream(stream);
        }
    }

    private File getFile(String cacheId) {
        return new File(folder, cacheId);
    }
}
