// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.cache.CacheWriter), which is not
// served: caches the DataSpec's range through a CacheDataSource, skipping what is already cached
// from its start. cancel() (from another thread) makes cache() throw InterruptedIOException.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;

public final class CacheWriter {
    public interface ProgressListener {
        void onProgress(long requestLength, long bytesCached, long newBytesCached);
    }

    private final CacheDataSource dataSource;
    private final DataSpec dataSpec;
    private final boolean allowShortContent;
    private final byte[] buffer;
    private final ProgressListener progressListener;
    private volatile boolean canceled;

    public CacheWriter(CacheDataSource dataSource, DataSpec dataSpec, boolean allowShortContent,
            byte[] temporaryBuffer, ProgressListener progressListener) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
        this.allowShortContent = allowShortContent;
        this.buffer = temporaryBuffer != null ? temporaryBuffer : new byte[128 * 1024];
        this.progressListener = progressListener;
    }

    public void cancel() {
        canceled = true;
    }

    public void cache() throws IOException {
        String key = dataSource.getCacheKeyFactory().buildCacheKey(dataSpec);
        long cached = Math.max(0, dataSource.getCache().getCachedBytes(key, dataSpec.position, dataSpec.length));
        boolean bounded = dataSpec.length != C.LENGTH_UNSET;
        if (bounded && cached >= dataSpec.length) {
            return;
        }
        long remaining = bounded ? dataSpec.length - cached : C.LENGTH_UNSET;
        DataSpec rest = new DataSpec(dataSpec.uri, dataSpec.position + cached, remaining, dataSpec.key);
        long written = 0;
        dataSource.open(rest);
        try {
            while (!canceled && (!bounded || written < remaining)) {
                int want = bounded ? (int) Math.min(buffer.length, remaining - written) : buffer.length;
                int read = dataSource.read(buffer, 0, want);
                if (read == C.RESULT_END_OF_INPUT) {
                    break;
                }
                written += read;
                if (progressListener != null) {
                    // requestLength is the spec's own length, so C.LENGTH_UNSET for an open-ended
                    // spec; ExoPlayer's CacheWriter reports the length resolved when the source is
                    // opened.
                    progressListener.onProgress(dataSpec.length, cached + written, read);
                }
            }
        } finally {
            dataSource.close();
        }
        if (canceled) {
            throw new InterruptedIOException();
        }
        if (bounded && written < remaining && !allowShortContent) {
            throw new EOFException();
        }
    }
}
