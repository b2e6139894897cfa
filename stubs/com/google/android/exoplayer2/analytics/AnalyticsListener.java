// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.analytics.AnalyticsListener), which is
// not served: the stand-in player reports no analytics events.
package com.google.android.exoplayer2.analytics;

public interface AnalyticsListener {
}
