// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.DataSpec), which is not served.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

public final class DataSpec {
    public final Uri uri;
    public final long position;
    /** C.LENGTH_UNSET for "to the end". */
    public final long length;
    /** Null: the cache key is the uri. */
    public final String key;

    public DataSpec(Uri uri) {
        this(uri, 0, C.LENGTH_UNSET, null);
    }

    public DataSpec(Uri uri, long position, long length, String key) {
        this.uri = uri;
        this.position = position;
        this.length = length;
        this.key = key;
    }

    /**
     * This Builder has no setKey, so the specs it builds always have a null key; ExoPlayer's
     * Builder can set one.
     */
    public static final class Builder {
        private Uri uri;
        private long position;
        private long length = C.LENGTH_UNSET;
        private String key;

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setPosition(long position) {
            this.position = position;
            return this;
        }

        public Builder setLength(long length) {
            this.length = length;
            return this;
        }

        public DataSpec build() {
            if (uri == null) {
                throw new IllegalStateException("uri not set");
            }
            return new DataSpec(uri, position, length, key);
        }
    }
}
