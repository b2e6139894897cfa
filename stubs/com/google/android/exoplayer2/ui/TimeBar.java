// Stand-in for ExoPlayer 2's ui (com.google.android.exoplayer2.ui.TimeBar), which is not served.
package com.google.android.exoplayer2.ui;

/**
 * ExoPlayer's TimeBar also declares removeListener and setEnabled, which this one lacks.
 */
public interface TimeBar {
    void addListener(OnScrubListener listener);

    void setPosition(long position);

    void setBufferedPosition(long bufferedPosition);

    void setDuration(long duration);

    interface OnScrubListener {
        void onScrubStart(TimeBar timeBar, long position);

        void onScrubMove(TimeBar timeBar, long position);

        void onScrubStop(TimeBar timeBar, long position, boolean canceled);
    }
}
