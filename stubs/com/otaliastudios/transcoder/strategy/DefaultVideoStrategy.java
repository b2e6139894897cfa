/*
 * Stand-in for the Transcoder library (com.otaliastudios:transcoder), whose MediaCodec/OpenGL
 * pipeline cannot run on the JVM: the publish pipeline (VideoPublisher) gets a plain copy of the
 * source file as the "transcoded" output. Called members only.
 */
package com.otaliastudios.transcoder.strategy;

import com.otaliastudios.transcoder.resize.Resizer;

public class DefaultVideoStrategy implements TrackStrategy {
    public static class Builder {
        public Builder addResizer(Resizer resizer) {
            return this;
        }

        public Builder frameRate(int frameRate) {
            return this;
        }

        public DefaultVideoStrategy build() {
            return new DefaultVideoStrategy();
        }
    }
}
