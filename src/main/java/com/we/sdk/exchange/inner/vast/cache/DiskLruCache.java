/*
 * Keeps an access-ordered map from each key to the byte total of its files, matching the files in
 * the directory. open() rebuilds the map from the files present and deletes leftover .tmp files.
 * An Editor writes key.i.tmp files, and commit() renames them into place, records the new length
 * and trims. trimToSize() deletes entries from the least recently used end until size fits
 * maxSize.
 */
package com.we.sdk.exchange.inner.vast.cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of files in one directory, each entry's values in key.0 to key.(valueCount - 1). Its
 * size stays within maxSize bytes: a commit evicts the least recently used entries first. Entries
 * found in the directory when it is opened are kept, oldest first.
 */
public class DiskLruCache {
    private final File directory;
    private final int valueCount;
    private final long maxSize;
    /**
     * With access order on, get() and put() move a key to the tail, so iteration starts at the
     * least recently used entry, which trimToSize() relies on.
     */
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * The sum of the values in entries, changed only together with the map while holding the
     * cache's monitor.
     */
    private long size;

    /**
     * A readable entry, its values committed.
     */
    public static class Snapshot {
    }

    /**
     * Writes the values of an entry; commit() makes them readable, abort() drops them.
     */
    public class Editor {
        private final String key;

        Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            // Writes go to the .tmp file, leaving any committed value intact until commit()
            // renames it.
            return new FileOutputStream(dirtyFile(key, index));
        }

        public void commit() throws IOException {
            synchronized (DiskLruCache.this) {
                long length = 0;
                for (int i = 0; i < valueCount; i++) {
                    File dirty = dirtyFile(key, i);
                    File clean = cleanFile(key, i);
                    // A value not written in this edit keeps its old clean file. File.length()
                    // counts a missing clean file as 0.
                    if (dirty.exists()) {
                        // renameTo onto an existing file is platform dependent, so the old clean
                        // file is removed first.
                        clean.delete();
                        if (!dirty.renameTo(clean)) {
                            throw new IOException("Can't commit " + clean);
                        }
                    }
                    length += clean.length();
                }
                Long old = entries.put(key, length);
                // Only the change is added; recommitting a 300-byte entry as 500 bytes adds 200.
                size += length - (old == null ? 0 : old);
                // The new entry sits at the most recent end, but it is evicted too if it alone
                // exceeds maxSize.
                trimToSize();
            }
        }

        public void abort() throws IOException {
            for (int i = 0; i < valueCount; i++) {
                dirtyFile(key, i).delete();
            }
        }
    }

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new FileNotFoundException("Can't create " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        File[] files = directory.listFiles();
        // Sorting by lastModified ascending and inserting in that order puts the oldest files
        // first in line for eviction.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".tmp")) {
                file.delete();
            } else if (name.endsWith(".0")) {
                // Each entry is found once, through its .0 file, and the other values are summed
                // by index; "abc.0" gives key "abc".
                String key = name.substring(0, name.length() - 2);
                long length = 0;
                for (int i = 0; i < valueCount; i++) {
                    length += cache.cleanFile(key, i).length();
                }
                cache.entries.put(key, length);
                cache.size += length;
            }
        }
        // The directory may already hold more than maxSize, for example when it is opened with a
        // smaller limit.
        cache.trimToSize();
        return cache;
    }

    public File getDirectory() {
        return directory;
    }

    /**
     * The entry of key, or null when it has none.
     */
    public synchronized Snapshot get(String key) throws IOException {
        // The lookup also marks key as most recently used.
        return entries.get(key) == null ? null : new Snapshot();
    }

    public Editor edit(String key) throws IOException {
        return new Editor(key);
    }

    /**
     * Entries are written straight to their files, so there is nothing to flush.
     */
    public void flush() throws IOException {
    }

    private File cleanFile(String key, int index) {
        return new File(directory, key + "." + index);
    }

    private File dirtyFile(String key, int index) {
        return new File(directory, key + "." + index + ".tmp");
    }

    private void trimToSize() {
        Iterator<Map.Entry<String, Long>> iterator = entries.entrySet().iterator();
        // Stops once size fits or the map is empty.
        while (size > maxSize && iterator.hasNext()) {
            Map.Entry<String, Long> eldest = iterator.next();
            for (int i = 0; i < valueCount; i++) {
                cleanFile(eldest.getKey(), i).delete();
            }
            size -= eldest.getValue();
            iterator.remove();
        }
    }
}
