package com.torberel.news360app.network.filesystem;

import android.content.Context;

import com.torberel.news360app.tools.DeveloperLog;

import java.io.File;

/**
 * Where the app keeps its own files: the stored profiles and the folder of saved articles, both
 * under the app's private files directory.
 */
public class FileManager {

    private static final String TAG = "FileManager";

    private static volatile FileManager instance;

    private final File filesDir;

    private FileManager(Context context) {
        this.filesDir = context.getApplicationContext().getFilesDir();
    }

    public static FileManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FileManager.class) {
                if (instance == null) {
                    instance = new FileManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The file of the profile stored under this name, e.g. "current". The folder is created if
     * needed; the file itself may not exist yet.
     */
    public File getProfile(String name) {
        return new File(getFolder("profiles"), name);
    }

    /**
     * The folder under which saved articles keep their images.
     */
    public File getSavedFolder() {
        return getFolder("saved");
    }

    /**
     * Deletes a file, or a folder with everything in it. A null or missing file is ignored.
     */
    public void removeFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                removeFile(child);
            }
        }
        if (!file.delete()) {
            DeveloperLog.w("Could not delete " + file.getAbsolutePath());
        }
    }

    private File getFolder(String name) {
        File folder = new File(filesDir, name);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            DeveloperLog.d(TAG, "Could not create " + folder.getAbsolutePath());
        }
        return folder;
    }
}
