// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.DataSource), which is not
// served: a readable source of bytes, opened on a DataSpec. Used by the pre-cache path
// (CacheWriter); the stand-in player opens none.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }

    /** Returns the number of bytes that can be read, or C.LENGTH_UNSET. */
    long open(DataSpec dataSpec) throws IOException;

    /** Returns the number of bytes read, or C.RESULT_END_OF_INPUT. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;
}
