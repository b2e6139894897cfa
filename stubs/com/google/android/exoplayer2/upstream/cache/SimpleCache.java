// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.cache.SimpleCache), which is not
// served: spans are plain files, cacheDir/<sha1 of key>/<start position>.span, so the cache
// survives restarts without an index database (the DatabaseProvider is kept only).
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.database.DatabaseProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TreeMap;

public final class SimpleCache implements Cache {
    private static final String SUFFIX = ".span";

    private final File cacheDir;
    private final CacheEvictor evictor;

    /**
     * No lock is put on the folder, so a second instance on the same directory is not refused,
     * unlike ExoPlayer's SimpleCache, which throws IllegalStateException.
     */
    public SimpleCache(File cacheDir, CacheEvictor evictor, DatabaseProvider databaseProvider) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        cacheDir.mkdirs();
    }

    @Override
    public synchronized long getCachedBytes(String key, long position, long length) {
        long end = length == C.LENGTH_UNSET ? Long.MAX_VALUE : position + length;
        TreeMap<Long, Long> spans = spans(key);
        long pos = position;
        while (pos < end) {
            java.util.Map.Entry<Long, Long> span = spans.floorEntry(pos);
            if (span == null || span.getKey() + span.getValue() <= pos) {
                break;
            }
            pos = span.getKey() + span.getValue();
        }
        if (pos > position) {
            return Math.min(pos, end) - position;
        }
        Long next = spans.higherKey(position);
        long holeEnd = next == null ? end : Math.min(next, end);
        return holeEnd == Long.MAX_VALUE ? -Long.MAX_VALUE : -(holeEnd - position);
    }

    @Override
    public synchronized void removeResource(String key) {
        File dir = keyDir(key);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.delete();
    }

    /**
     * No range lock is checked: ExoPlayer's SimpleCache requires the range to be locked through
     * startReadWrite before startFile, while here any caller may write any range.
     */
    @Override
    public synchronized File startFile(String key, long position, long length) {
        File dir = keyDir(key);
        dir.mkdirs();
        return new File(dir, position + SUFFIX + ".tmp");
    }

    @Override
    public void commitFile(File file, long length) {
        synchronized (this) {
            String name = file.getName();
            File span = new File(file.getParentFile(), name.substring(0, name.length() - ".tmp".length()));
            if (length <= 0) {
                file.delete();
                return;
            }
            span.delete();
            file.renameTo(span);
            evictor.onSpanAdded(cacheDir, span);
        }
    }

    /** start position -> length of the committed spans of key. */
    private TreeMap<Long, Long> spans(String key) {
        TreeMap<Long, Long> spans = new TreeMap<>();
        File[] files = keyDir(key).listFiles((d, n) -> n.endsWith(SUFFIX));
        if (files != null) {
            for (File f : files) {
                String n = f.getName();
                try {
                    spans.put(Long.parseLong(n.substring(0, n.length() - SUFFIX.length())), f.length());
                } catch (NumberFormatException ignored) {
                    // not a span file
                }
            }
        }
        return spans;
    }

    private File keyDir(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return new File(cacheDir, sb.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
