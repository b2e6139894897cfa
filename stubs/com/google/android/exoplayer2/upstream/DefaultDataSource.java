// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.DefaultDataSource), which is not
// served: reads a local file (no scheme or file:) itself and hands any other uri to the base
// data source; without a base source only local files can be read.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class DefaultDataSource implements DataSource {
    private final DataSource baseDataSource;
    private DataSource openSource;
    private RandomAccessFile file;
    private long bytesRemaining;

    public DefaultDataSource(Context context, DataSource baseDataSource) {
        this.baseDataSource = baseDataSource;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String scheme = dataSpec.uri.getScheme();
        // Only uris with no scheme or file: are read here; ExoPlayer's DefaultDataSource also
        // opens asset:, content: and other local schemes itself, which go to the base source here.
        if (scheme == null || "file".equals(scheme)) {
            file = new RandomAccessFile(dataSpec.uri.getPath(), "r");
            file.seek(dataSpec.position);
            // A position past the file's end makes this negative, and it is returned as the
            // length; ExoPlayer's file source throws instead.
            long available = file.length() - dataSpec.position;
            bytesRemaining = dataSpec.length == C.LENGTH_UNSET ? available : Math.min(dataSpec.length, available);
            return bytesRemaining;
        }
        // ExoPlayer's DefaultDataSource rejects a null base source in its constructor; here a null
        // one fails only when a non-file uri is opened.
        if (baseDataSource == null) {
            throw new IOException("No data source for " + dataSpec.uri);
        }
        openSource = baseDataSource;
        return openSource.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (openSource != null) {
            return openSource.read(buffer, offset, length);
        }
        if (bytesRemaining <= 0) {
            return C.RESULT_END_OF_INPUT;
        }
        int read = file.read(buffer, offset, (int) Math.min(length, bytesRemaining));
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        bytesRemaining -= read;
        return read;
    }

    @Override
    public void close() throws IOException {
        try {
            if (openSource != null) {
                openSource.close();
            }
            if (file != null) {
                file.close();
            }
        } finally {
            openSource = null;
            file = null;
        }
    }
}
