package com.we.sdk.core.common.crash;

import android.content.Context;
import android.util.Log;

import com.we.sdk.core.internal.utils.FileUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Writes a crash file for every uncaught exception, then hands the exception on to the handler
 * that was there before. The files are kept within the bytes and count given to init(), oldest
 * dropped first, until a report of them succeeds and they are deleted.
 */
public class CrashManager {
    private static File crashDir;
    private static int maxBytes;
    private static int maxFiles;
    private static Thread.UncaughtExceptionHandler previousHandler;
    private static Thread.UncaughtExceptionHandler crashHandler;

    /**
     * Repeat calls update the directory and limits but install the handler only once, so the
     * handler never chains to itself.
     */
    public static synchronized void init(Context context, int maxBytes, int maxFiles) {
        crashDir = FileUtil.getCacheFile(context, "wesdk_crash");
        crashDir.mkdirs();
        CrashManager.maxBytes = maxBytes;
        CrashManager.maxFiles = maxFiles;
        if (crashHandler == null) {
            // The earlier handler is kept so the app's own handler or the system's crash handling
            // still runs after the file is written.
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            crashHandler = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    saveCrash(thread, throwable);
                    if (previousHandler != null) {
                        previousHandler.uncaughtException(thread, throwable);
                    }
                }
            };
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
    }

    /**
     * Synchronized, so crashes on two threads write and trim one at a time.
     */
    private static synchronized void saveCrash(Thread thread, Throwable throwable) {
        // Nothing is written before init() or after release().
        if (crashDir == null) {
            return;
        }
        try {
            JSONObject crash = new JSONObject()
                    .put("time", System.currentTimeMillis())
                    .put("thread", thread.getName())
                    .put("stack", Log.getStackTraceString(throwable));
            // nanoTime() gives each file its own name within a process.
            File file = new File(crashDir, "crash_" + System.nanoTime() + ".log");
            FileOutputStream out = new FileOutputStream(file);
            out.write(crash.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception ignore) {
        }
        // Write failures are swallowed because a throwing handler would never reach the earlier
        // one. Trimming runs even when the write failed.
        FileUtil.trim(crashDir, maxFiles, maxBytes);
    }

    /**
     * The crash files waiting for a report, oldest first.
     */
    public static synchronized List<File> getCrashFiles() {
        return FileUtil.listFiles(crashDir);
    }

    public static String readFileContent(File file) {
        return FileUtil.readFile(file);
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    /**
     * Puts the earlier uncaught-exception handler back; the crash files stay for the next start.
     */
    public static synchronized void release() {
        // The earlier handler is restored only if this one is still the default. A handler
        // installed since then stays in place.
        if (crashHandler != null && Thread.getDefaultUncaughtExceptionHandler() == crashHandler) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        }
        crashHandler = null;
        previousHandler = null;
        crashDir = null;
    }
}
