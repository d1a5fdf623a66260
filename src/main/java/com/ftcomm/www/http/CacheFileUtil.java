package com.ftcomm.www.http;

import com.ftcomm.www.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Files cached under a directory, named after the URL they came from.
 */
public class CacheFileUtil {

    /** The MD5 of the URL, plus the URL's file extension if it has a short one. */
    public static String getCacheFileNameFromUrl(String url) {
        // A null URL is treated like an empty one.
        String text = url == null ? "" : url;
        // Query and fragment are stripped only to find the extension; the hash covers the full
        // URL. A URL ending in /b.png?x=1 gives its MD5 plus ".png"; "/a.backup" gives no
        // extension, as its suffix is six characters.
        String path = text.replaceAll("[?#].*$", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 && name.substring(dot + 1).matches("[A-Za-z0-9]{1,5}") ? name.substring(dot) : "";
        return MD5Util.admobMd5(text) + extension;
    }

    public static boolean fileIsExists(String dir, String name) {
        File file = getCacheFile(dir, name);
        // A zero-byte file counts as missing, so it is fetched again.
        return file.isFile() && file.length() > 0;
    }

    public static File getCacheFile(String dir, String name) {
        return new File(dir, name);
    }

    /** Copies the stream to dir/name through a temporary file; false if that fails. */
    public static boolean cacheFile(String dir, String name, InputStream in) {
        File file = getCacheFile(dir, name);
        // Writing to name.tmp first means dir/name appears only after a complete copy, via the
        // rename.
        File temp = new File(dir, name + ".tmp");
        try {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // The old file is deleted first so the rename does not depend on replacing an existing
            // target.
            file.delete();
            return temp.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            // The partial temp file is removed. The stream is read to its end but never closed
            // here.
            temp.delete();
            return false;
        }
    }

    /** With more than maxCount files in dir, the oldest are deleted until keepCount remain. */
    public static void clearCacheFiles(String dir, int maxCount, int keepCount) {
        // A missing directory, or a path that is not one, lists as null and nothing is deleted.
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null || files.length <= maxCount) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Oldest first, e.g. 25 files with maxCount 20 and keepCount 15 deletes the 10 oldest. If
        // keepCount is not below the file count, nothing is deleted.
        for (int i = 0; i < files.length - keepCount; i++) {
            files[i].delete();
        }
    }
}
