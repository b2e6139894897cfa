// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.trackselection.TrackSelection), which is
// not served: only the factory type DefaultTrackSelector takes.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
