// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.SeekParameters), which is not served; the
// stand-in player seeks to the exact position whatever is set.
package com.google.android.exoplayer2;

public final class SeekParameters {
    public static final SeekParameters CLOSEST_SYNC = new SeekParameters();

    private SeekParameters() {
    }
}
