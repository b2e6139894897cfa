// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.util.EventLogger), which is not served:
// an analytics listener that logs nothing (the stand-in player sends no analytics events).
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public class EventLogger implements AnalyticsListener {
    public EventLogger(MappingTrackSelector trackSelector) {
    }
}
