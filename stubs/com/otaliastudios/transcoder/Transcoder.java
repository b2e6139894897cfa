/*
 * Stand-in for the Transcoder library (com.otaliastudios:transcoder), whose MediaCodec/OpenGL
 * pipeline cannot run on the JVM: the publish pipeline (VideoPublisher) gets a plain copy of the
 * source file as the "transcoded" output. Called members only.
 */
package com.otaliastudios.transcoder;

import com.otaliastudios.transcoder.sink.DataSink;

public class Transcoder {
    public static final int SUCCESS_TRANSCODED = 0;
    public static final int SUCCESS_NOT_NEEDED = 1;

    public static TranscoderOptions.Builder into(DataSink sink) {
        return new TranscoderOptions.Builder(sink);
    }
}
