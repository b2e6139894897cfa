/*
 * Stand-in for the Transcoder library (com.otaliastudios:transcoder), whose MediaCodec/OpenGL
 * pipeline cannot run on the JVM: the publish pipeline (VideoPublisher) gets a plain copy of the
 * source file as the "transcoded" output. Called members only.
 */
package com.otaliastudios.transcoder.source;

import java.io.IOException;
import java.io.InputStream;

/** Trims nothing here: the copy keeps the whole source. */
public class TrimDataSource implements DataSource {
    private final DataSource source;

    public TrimDataSource(DataSource source, long trimStartUs, long trimEndUs) {
        this.source = source;
    }

    @Override
    public InputStream openInput() throws IOException {
        return source.openInput();
    }
}
