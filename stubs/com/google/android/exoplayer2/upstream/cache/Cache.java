// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.cache.Cache), which is not
// served: a store of cached byte ranges ("spans") per key.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public interface Cache {
    /**
     * Length of the data cached without a gap from position on, up to length (C.LENGTH_UNSET: no
     * limit). When position itself is not cached, the negative length of the hole there.
     */
    long getCachedBytes(String key, long position, long length);

    void removeResource(String key);

    /** A file to write the span of key that starts at position. */
    File startFile(String key, long position, long length);

    /** Adds a file from startFile, holding length bytes, to the cache. */
    void commitFile(File file, long length);
}
