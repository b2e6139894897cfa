// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.cache.CacheEvictor), which is
// not served.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public interface CacheEvictor {
    /** Called after a span is added; may remove spans from the cache directory. */
    void onSpanAdded(File cacheDir, File span);
}
