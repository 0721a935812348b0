package com.we.sdk.core.internal.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

class StorageUtil {

    enum DirType {
        CACHE
    }

    /**
     * Checks external storage only; getFile does not depend on it.
     */
    static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The named file or directory in the app's directory of the given type.
     */
    static File getFile(Context context, String name, DirType type) {
        // Every DirType maps to the internal cache dir, which needs no external storage.
        return new File(context.getCacheDir(), name);
    }
}
