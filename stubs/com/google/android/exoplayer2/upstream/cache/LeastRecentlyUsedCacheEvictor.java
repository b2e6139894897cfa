// Stand-in for ExoPlayer 2
// (com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor), which is not
// served: once the spans exceed maxBytes, deletes the least recently written ones.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class LeastRecentlyUsedCacheEvictor implements CacheEvictor {
    private final long maxBytes;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public void onSpanAdded(File cacheDir, File span) {
        List<File> spans = new ArrayList<>();
        long total = 0;
        File[] keyDirs = cacheDir.listFiles(File::isDirectory);
        if (keyDirs == null) {
            return;
        }
        for (File keyDir : keyDirs) {
            File[] files = keyDir.listFiles();
            if (files == null) {
                continue;
            }
            for (File f : files) {
                spans.add(f);
                total += f.length();
            }
        }
        // Every file is counted and may be deleted, including .tmp files of writes still open, and
        // the new span is never removed even if it alone exceeds maxBytes; ExoPlayer's evictor
        // sees only committed spans and removes them in order until under the limit.
        Collections.sort(spans, Comparator.comparingLong(File::lastModified));
        for (File f : spans) {
            if (total <= maxBytes) {
                break;
            }
            if (f.equals(span)) {
                continue;
            }
            total -= f.length();
            f.delete();
        }
    }
}
