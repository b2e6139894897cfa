/*
 * Stand-in for the Transcoder library (com.otaliastudios:transcoder), whose MediaCodec/OpenGL
 * pipeline cannot run on the JVM: the publish pipeline (VideoPublisher) gets a plain copy of the
 * source file as the "transcoded" output. Called members only.
 */
package com.otaliastudios.transcoder.sink;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DefaultDataSink implements DataSink {
    private final String outputFilePath;

    public DefaultDataSink(String outputFilePath) {
        this.outputFilePath = outputFilePath;
    }

    @Override
    public OutputStream openOutput() throws IOException {
        return new FileOutputStream(outputFilePath);
    }
}
