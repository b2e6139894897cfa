// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.MediaItem), which is not served.
package com.google.android.exoplayer2;

import android.net.Uri;

/**
 * Keeps only the URI; the library's item also carries an id, metadata and more.
 */
public final class MediaItem {
    public final PlaybackProperties playbackProperties;

    private MediaItem(Uri uri) {
        this.playbackProperties = new PlaybackProperties(uri);
    }

    public static MediaItem fromUri(Uri uri) {
        return new MediaItem(uri);
    }

    public static final class PlaybackProperties {
        public final Uri uri;

        private PlaybackProperties(Uri uri) {
            this.uri = uri;
        }
    }
}
