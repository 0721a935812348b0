/*
 * Picks a disk cache size from the total size of the volume that holds a directory, creating the
 * directory first so StatFs can read it.
 */
package com.we.sdk.exchange.inner;

import android.os.StatFs;

import java.io.File;

public class FileSizes {
    private static final long MIN_DISK_CACHE_SIZE = 30 * 1024 * 1024;
    private static final long MAX_DISK_CACHE_SIZE = 100 * 1024 * 1024;

    /**
     * 2% of the space on dir's volume, within 30 to 100 MB; dir need not exist yet.
     */
    public static long calculateDiskCacheSize(File dir) {
        // Stays at the 30 MB floor when StatFs rejects the path.
        long size = MIN_DISK_CACHE_SIZE;
        try {
            dir.mkdirs();
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // Total bytes / 50 is 2%; a 1 GB volume gives about 20 MB, raised to the 30 MB floor.
            size = statFs.getBlockCountLong() * statFs.getBlockSizeLong() / 50;
        } catch (IllegalArgumentException ignore) {
        }
        return Math.max(MIN_DISK_CACHE_SIZE, Math.min(size, MAX_DISK_CACHE_SIZE));
    }
}
