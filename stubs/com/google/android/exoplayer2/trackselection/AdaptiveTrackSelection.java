// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection),
// which is not served: the stand-in player has a single track, so nothing is selected.
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
        public Factory() {
        }
    }
}
