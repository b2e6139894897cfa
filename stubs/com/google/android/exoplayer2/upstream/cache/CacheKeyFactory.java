// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.cache.CacheKeyFactory), which is
// not served.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSpec;

public interface CacheKeyFactory {
    /** The DataSpec's key, or else its uri. */
    CacheKeyFactory DEFAULT = dataSpec -> dataSpec.key != null ? dataSpec.key : dataSpec.uri.toString();

    String buildCacheKey(DataSpec dataSpec);
}
