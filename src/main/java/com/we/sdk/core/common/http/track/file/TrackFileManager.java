package com.we.sdk.core.common.http.track.file;

import android.content.Context;

import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.internal.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Tracking URLs that could not be sent, one file each, kept for a resend at the next start. The
 * directory is found through the SDK's context on first use.
 */
public class TrackFileManager {
    private static File trackDir;

    /**
     * Stays null until the SDK has a context. Until then saveTrack() skips saving.
     */
    private static synchronized File getTrackDir() {
        if (trackDir == null) {
            Context context = WeSdk.getDefault().getContext();
            if (context != null) {
                trackDir = FileUtil.getCacheFile(context, "wesdk_track");
                trackDir.mkdirs();
            }
        }
        return trackDir;
    }

    /**
     * Keeps a tracking URL that could not be sent.
     */
    public static void saveTrack(String url) {
        File dir = getTrackDir();
        if (dir == null) {
            return;
        }
        try {
            // One file per URL, each named by nanoTime(), so saves within a process never
            // overwrite each other.
            FileOutputStream out = new FileOutputStream(new File(dir, "track_" + System.nanoTime()));
            out.write(url.getBytes("UTF-8"));
            out.close();
        } catch (IOException ignore) {
        }
    }

    /**
     * The kept tracking files, oldest first.
     */
    public static List<File> getTrackFiles() {
        return FileUtil.listFiles(getTrackDir());
    }

    /**
     * The tracking URL a file holds.
     */
    public static String readFileContent(File file) {
        return FileUtil.readFile(file);
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    /**
     * Only forgets the directory. The files stay, and the next use looks the directory up again.
     */
    public static synchronized void release() {
        trackDir = null;
    }
}
