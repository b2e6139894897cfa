// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.cache.CacheDataSource), which is
// not served: reads from the upstream source and writes what it reads into the cache as one span
// (a cache write error drops the span and reading goes on, as with FLAG_IGNORE_CACHE_ON_ERROR).
// Cached ranges are skipped by CacheWriter, not read back here: the stand-in player reads no media.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class CacheDataSource implements DataSource {
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 2;

    private final Cache cache;
    private final DataSource upstream;
    private final CacheKeyFactory cacheKeyFactory = CacheKeyFactory.DEFAULT;
    private File spanFile;
    private FileOutputStream spanOut;
    private long spanLength;

    private CacheDataSource(Cache cache, DataSource upstream) {
        this.cache = cache;
        this.upstream = upstream;
    }

    Cache getCache() {
        return cache;
    }

    CacheKeyFactory getCacheKeyFactory() {
        return cacheKeyFactory;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        long length = upstream.open(dataSpec);
        spanLength = 0;
        try {
            spanFile = cache.startFile(cacheKeyFactory.buildCacheKey(dataSpec), dataSpec.position, dataSpec.length);
            spanOut = new FileOutputStream(spanFile);
        } catch (IOException e) {
            dropSpan();
        }
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = upstream.read(buffer, offset, length);
        if (read > 0 && spanOut != null) {
            try {
                spanOut.write(buffer, offset, read);
                spanLength += read;
            } catch (IOException e) {
                dropSpan();
            }
        }
        return read == -1 ? C.RESULT_END_OF_INPUT : read;
    }

    @Override
    public void close() throws IOException {
        try {
            upstream.close();
        } finally {
            if (spanOut != null) {
                try {
                    spanOut.close();
                    cache.commitFile(spanFile, spanLength);
                } catch (IOException e) {
                    dropSpan();
                }
            }
            spanOut = null;
            spanFile = null;
        }
    }

    private void dropSpan() {
        if (spanOut != null) {
            try {
                spanOut.close();
            } catch (IOException ignored) {
                // dropping it anyway
            }
        }
        if (spanFile != null) {
            spanFile.delete();
        }
        spanOut = null;
        spanFile = null;
    }

    public static final class Factory implements DataSource.Factory {
        private Cache cache;
        private DataSource.Factory upstreamDataSourceFactory;
        private int flags;

        public Factory setCache(Cache cache) {
            this.cache = cache;
            return this;
        }

        public Factory setUpstreamDataSourceFactory(DataSource.Factory upstreamDataSourceFactory) {
            this.upstreamDataSourceFactory = upstreamDataSourceFactory;
            return this;
        }

        /**
         * The flags are stored but never read: a failed span is always dropped and reading goes
         * on, whatever flags are set.
         */
        public Factory setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        @Override
        public CacheDataSource createDataSource() {
            // Without an upstream factory this throws NullPointerException; ExoPlayer's factory
            // then makes a source that reads from the cache only.
            return new CacheDataSource(cache, upstreamDataSourceFactory.createDataSource());
        }

        public CacheDataSource createDataSourceForDownloading() {
            return createDataSource();
        }
    }
}
