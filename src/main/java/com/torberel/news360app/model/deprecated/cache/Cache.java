package com.torberel.news360app.model.deprecated.cache;

import android.content.Context;

import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.FileUtil;
import com.torberel.news360app.tools.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File cache of old-stack responses: one file per cache id in the folder of its CacheRule, under
 * the app's cache directory. A file's modification time is the time it was cached.
 */
public class Cache {

	private static final String CACHE_FOLDER = "old_cache";

	private static Cache instance;

	private final File root;

	public static class CacheData {
		public final InputStream stream;
		public final long lastModified;

		CacheData(InputStream stream, long lastModified) {
			this.stream = stream;
			this.lastModified = lastModified;
		}
	}

	public static synchronized Cache getInstance(Context context) {
		if (instance == null) {
			instance = new Cache(context.getApplicationContext());
		}
		return instance;
	}

	private Cache(Context context) {
		root = new File(context.getCacheDir(), CACHE_FOLDER);
	}

	/**
	 * Null when there is no entry, or when it expired and ignoreExpiration is false. The caller
	 * closes the stream.
	 */
	public CacheData load(String cacheId, CacheRule rule, boolean ignoreExpiration) {
		File file = getFile(cacheId, rule);
		if (file == null || !file.isFile()) {
			return null;
		}
		if (!ignoreExpiration && isExpired(file, rule)) {
			return null;
		}
		try {
			return new CacheData(new FileInputStream(file), file.lastModified());
		} catch (IOException e) {
			return null;
		}
	}

	public File getNotExpiredFile(String cacheId, CacheRule rule) {
		File file = getFile(cacheId, rule);
		return file != null && file.isFile() && !isExpired(file, rule) ? file : null;
	}

	public void delete(String cacheId, CacheRule rule) {
		File file = getFile(cacheId, rule);
		if (file != null) {
			file.delete();
		}
	}

	/**
	 * Writes to a temporary file first, so that a reader never sees half an entry.
	 */
	public void addToCacheWithKey(String cacheId, CacheRule rule, InputStream stream) throws IOException {
		File file = getFile(cacheId, rule);
		if (file == null) {
			return;
		}
		File folder = file.getParentFile();
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Unable to create " + folder);
		}
		File temp = new File(folder, cacheId + ".tmp");
		OutputStream out = new FileOutputStream(temp);
		try {
			byte[] buffer = new byte[4096];
			int count;
			while ((count = stream.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			FileUtil.closeStream(out);
		}
		if (!temp.renameTo(file)) {
			temp.delete();
			throw new IOException("Unable to store " + file);
		}
	}

	/**
	 * Removes the entries whose rule says they expired.
	 */
	public void clearIfNeeded() {
		for (CacheRule rule : CacheSettings.ALL) {
			File[] files = new File(root, rule.getFolderName()).listFiles();
			if (files == null) {
				continue;
			}
			for (File file : files) {
				if (isExpired(file, rule) && !file.delete()) {
					DeveloperLog.w("Unable to delete " + file);
				}
			}
		}
	}

	private File getFile(String cacheId, CacheRule rule) {
		if (rule == null || StringUtil.isNullOrEmpty(cacheId)) {
			return null;
		}
		return new File(new File(root, rule.getFolderName()), cacheId);
	}

	private static boolean isExpired(File file, CacheRule rule) {
		return System.currentTimeMillis() - file.lastModified() > rule.getLifetime();
	}
}
