// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.trackselection.MappingTrackSelector),
// which is not served: only the type EventLogger takes.
package com.google.android.exoplayer2.trackselection;

public abstract class MappingTrackSelector {
}
