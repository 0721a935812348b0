/*
 * Small file helpers: they delegate storage availability and cache file lookup to StorageUtil,
 * read a text file or stream fully, and keep a directory bounded by deleting its oldest files.
 * trim relies on listFiles for the oldest-first order.
 */
package com.we.sdk.core.internal.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class FileUtil {

    public static boolean isAvailable() {
        return StorageUtil.isAvailable();
    }

    public static File getCacheFile(Context context, String name) {
        return StorageUtil.getFile(context, name, StorageUtil.DirType.CACHE);
    }

    /**
     * Line terminators are dropped because readLine strips them and nothing is appended between
     * lines, so a file holding a, newline, b returns ab. Any read failure is logged and yields
     * null.
     */
    public static String readFile(File file) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception | Error e) {
            Log.v("FileUtil", "Read data error: " + e);
        } finally {
            try {
                is.close();
            } catch (Exception | Error e) {
                Log.v("FileUtil", "Read data error: " + e);
            }

            try {
                reader.close();
            } catch (Exception | Error e) {
                Log.v("FileUtil", "Read data error: " + e);
            }
        }
        return null;
    }

    /**
     * The files in dir, oldest first; empty when dir is null or missing.
     */
    public static List<File> listFiles(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return new ArrayList<>();
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        return list;
    }

    /**
     * Deletes the oldest files of dir until at most maxCount files and maxBytes bytes remain.
     */
    public static void trim(File dir, int maxCount, long maxBytes) {
        List<File> files = listFiles(dir);
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // Deletion runs oldest first and stops once both limits hold. Example: five 10-byte files
        // with maxCount 3 and maxBytes 25 lose the first two for the count, then a third because
        // 30 exceeds 25, leaving two files and 20 bytes.
        for (int i = 0; i < files.size() && (files.size() - i > maxCount || total > maxBytes); i++) {
            total -= files.get(i).length();
            files.get(i).delete();
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read reports end of stream. The finally block
            // closes the stream even when a read throws, and the exception still propagates.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
