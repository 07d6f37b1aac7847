/*
 * Works on two folders, the internal and the external cache; the external one may be null and is
 * then skipped. The size walks each folder tree adding up file lengths, and clearing empties the
 * folders but keeps them.
 */
package cn.evnonex.keyu.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache folders.
 */
public class CacheUtil {
    private static File[] folders(Context context) {
        return new File[]{context.getCacheDir(), context.getExternalCacheDir()};
    }

    private static long size(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += size(child);
            }
        }
        return total;
    }

    /**
     * Depth first: a directory's contents are removed before the directory itself, since a
     * non-empty one cannot be deleted.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
                child.delete();
            }
        }
    }

    /** The cache size as text: "0K" when empty, else K, M or G with two decimals. */
    public static String getCacheSize(Context context) {
        long bytes = 0;
        for (File folder : folders(context)) {
            bytes += size(folder);
        }
        // 1,572,864 bytes gives 1536 K, which is at least 1024, so 1536 / 1024 prints as "1.50M";
        // Locale.US keeps the point as the decimal separator.
        double kb = bytes / 1024.0;
        if (kb < 1) {
            return "0K";
        }
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fK", kb);
        }
        if (kb < 1024 * 1024) {
            return String.format(Locale.US, "%.2fM", kb / 1024);
        }
        return String.format(Locale.US, "%.2fG", kb / 1024 / 1024);
    }

    /** Deletes everything in the cache folders. */
    public static void clearCache(Context context) {
        for (File folder : folders(context)) {
            if (folder != null) {
                delete(folder);
            }
        }
    }
}
