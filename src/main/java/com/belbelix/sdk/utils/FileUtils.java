package com.belbelix.sdk.utils;

import java.io.File;
import java.io.IOException;

/**
 * File helpers that report failures as IOException.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * @return a new empty file of that name in dir, replacing any old one
     */
    public static File createTempFile(File dir, String name) throws IOException {
        // Any file already at that name is deleted first, so the result is always empty.
        final File file = new File(dir, name);
        if (file.exists() && !file.delete()) {
            throw new IOException("Can't delete " + file);
        }
        // This fails if the file appeared again after the delete; it throws if dir does not exist.
        if (!file.createNewFile()) {
            throw new IOException("Can't create " + file);
        }
        return file;
    }

    /**
     * @return the file of that name in dir; it is not created
     */
    public static File createFile(File dir, String name) throws IOException {
        // The file need not exist yet, but an existing directory with that name is rejected.
        final File file = new File(dir, name);
        if (file.isDirectory()) {
            throw new IOException("[" + file + "] is a directory");
        }
        return file;
    }

    /**
     * Moves from onto to, replacing to.
     */
    public static void renameFile(File to, File from) throws IOException {
        // The old target is deleted before renaming, so if the rename then fails it is already
        // gone.
        if (to.exists() && !to.delete()) {
            throw new IOException("Can't delete " + to);
        }
        if (!from.renameTo(to)) {
            throw new IOException("Can't rename " + from + " to " + to);
        }
    }
}
