// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.PlaybackParameters), which is not served.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    public final float speed;

    public PlaybackParameters(float speed) {
        if (speed <= 0) {
            throw new IllegalArgumentException("speed must be > 0");
        }
        this.speed = speed;
    }
}
