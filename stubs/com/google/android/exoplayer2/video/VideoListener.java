// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.video.VideoListener), which is not
// served. The stand-in player calls onRenderedFirstFrame when a load becomes READY.
package com.google.android.exoplayer2.video;

public interface VideoListener {
    default void onRenderedFirstFrame() {
    }
}
