/*
 * Caches downloaded media as files in a mediaCache folder under the app cache directory, each file
 * named by HashUtils.asMD5 of its remote URL. A last-used time is recorded per file path in the
 * default SharedPreferences. getCacheUrl and save both stamp the file they touch and then sweep
 * the folder, deleting files whose recorded time is older than maxAgeMillis.
 */
package com.belbelix.sdk.nativead.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belbelix.sdk.utils.FileUtils;
import com.belbelix.sdk.utils.HashUtils;
import com.belbelix.sdk.utils.IOUtils;
import com.belbelix.sdk.vast.util.VASTLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Caches media files and manages clean up
 * based on their last used timestamp.
 */
public class MediaStorage {

    private final Context context;
    private final File cacheDir;
    private final SharedPreferences preferences;
    private final long maxAgeMillis;

    public MediaStorage(final Context context, final long maxAgeMillis) {
        this.context = context;
        this.cacheDir = new File(this.context.getCacheDir(), "mediaCache");
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.maxAgeMillis = maxAgeMillis;
    }

    static long getLastModified(final SharedPreferences preferences, final String path) {
        // A path with no stored time reads as 0, so its file counts as expired once the current
        // time exceeds maxAgeMillis.
        return preferences.getLong("avo_core_cache_last_modified_" + path, 0L);
    }

    static void setLastModified(final SharedPreferences preferences, final String path) {
        final SharedPreferences.Editor editor = preferences.edit();

        editor.putLong("avo_core_cache_last_modified_" + path, System.currentTimeMillis());

        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // value for the sweep that follows.
        editor.apply();
    }

    private void deleteExpiredFiles(final File cacheDir) {
        if (!cacheDir.exists()) {
            return;
        }

        final File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                // Subfolders are searched recursively; only files are deleted, and folders stay.
                deleteExpiredFiles(file);
            } else {
                final long lastModified = getLastModified(preferences, file.getAbsolutePath());
                final long now = System.currentTimeMillis();

                // With maxAgeMillis 1000, a file stamped 1500 ms ago is deleted; a failed delete
                // is only logged.
                if (now - lastModified > maxAgeMillis && !file.delete()) {
                    VASTLog.d("Failed to delete file: " + file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Resolves a file path in cached files based on a remote url.
     */
    public String getCacheUrl(final String remoteUrl) {
        final File cacheFile = new File(cacheDir, HashUtils.asMD5(remoteUrl));

        if (cacheFile.exists()) {
            // The hit is stamped before the sweep so that the file being returned is not deleted
            // by it.
            setLastModified(preferences, cacheFile.getAbsolutePath());
            deleteExpiredFiles(cacheDir);

            return cacheFile.getAbsolutePath();
        }

        // Null when no file exists in the cache for this URL.
        return null;
    }

    /**
     * Saves a file from a stream with key the remote url used to fetch it.
     */
    public String save(final InputStream inputStream, final String remoteUrl) throws IOException {
        if (cacheDir.exists()) {
            if (!cacheDir.isDirectory()) {
                throw new IOException("[" + cacheDir + "] is not a directory");
            }
        } else {
            if (!cacheDir.mkdirs()) {
                // mkdirs can fail when the folder was created concurrently, so the failure matters
                // only if no directory is there.
                if (!cacheDir.isDirectory()) {
                    throw new IOException("[" + cacheDir + "] is not a directory");
                }
            }
        }

        final String fileName = HashUtils.asMD5(remoteUrl);
        // Writing under a separate .temp name keeps a partly written download away from the name
        // that getCacheUrl looks up.
        final File temp = FileUtils.createTempFile(cacheDir, fileName + ".temp");
        IOUtils.writeTo(temp, inputStream);

        final File file = FileUtils.createFile(cacheDir, fileName);
        FileUtils.renameFile(file, temp);

        setLastModified(preferences, file.getAbsolutePath());
        deleteExpiredFiles(cacheDir);

        return file.getAbsolutePath();
    }
}
