/*
 * Stand-in for the Transcoder library (com.otaliastudios:transcoder), whose MediaCodec/OpenGL
 * pipeline cannot run on the JVM: the publish pipeline (VideoPublisher) gets a plain copy of the
 * source file as the "transcoded" output. Called members only.
 */
package com.otaliastudios.transcoder.strategy;

public class DefaultAudioStrategy implements TrackStrategy {
    public static final int CHANNELS_AS_INPUT = -1;
    public static final int SAMPLE_RATE_AS_INPUT = -1;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder channels(int channels) {
            return this;
        }

        public Builder sampleRate(int sampleRate) {
            return this;
        }

        public DefaultAudioStrategy build() {
            return new DefaultAudioStrategy();
        }
    }
}
