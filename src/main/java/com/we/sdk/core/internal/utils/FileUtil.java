package com.we.sdk.core.internal.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public final class FileUtil {

    public static boolean isAvailable() {
        return StorageUtil.isAvailable();
    }

    public static File getCacheFile(Context context, String name) {
        return StorageUtil.getFile(context, name, StorageUtil.DirType.CACHE);
    }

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
}
