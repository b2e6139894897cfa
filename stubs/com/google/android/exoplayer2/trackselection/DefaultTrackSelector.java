// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.trackselection.DefaultTrackSelector),
// which is not served: kept by the player builder; the stand-in player selects nothing.
package com.google.android.exoplayer2.trackselection;

import android.content.Context;

public class DefaultTrackSelector extends MappingTrackSelector {
    private final TrackSelection.Factory trackSelectionFactory;

    public DefaultTrackSelector(Context context, TrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }
}
