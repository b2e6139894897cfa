// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.DefaultBandwidthMeter), which is
// not served: a transfer listener that measures nothing (nothing reads an estimate).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultBandwidthMeter implements TransferListener {
    private DefaultBandwidthMeter() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public DefaultBandwidthMeter build() {
            return new DefaultBandwidthMeter();
        }
    }
}
