// Stand-in for ExoPlayer 2's OkHttp extension (com.google.android.exoplayer2.ext.okhttp), which is
// not served: an http(s) data source that GETs the DataSpec's range with OkHttp.
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class OkHttpDataSource implements DataSource {
    private final Call.Factory callFactory;
    private final String userAgent;
    private Response response;
    private InputStream stream;
    private long bytesRemaining;

    public OkHttpDataSource(Call.Factory callFactory, String userAgent) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        Request.Builder request = new Request.Builder().url(dataSpec.uri.toString());
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String range = "bytes=" + dataSpec.position + "-";
            if (dataSpec.length != C.LENGTH_UNSET) {
                range += dataSpec.position + dataSpec.length - 1;
            }
            request.header("Range", range);
        }
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        response = callFactory.newCall(request.build()).execute();
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            int code = response.code();
            close();
            // A failing response gives a plain IOException holding only the code, while the
            // library throws HttpDataSource.InvalidResponseCodeException, which also carries the
            // headers and the DataSpec.
            throw new IOException("Response code: " + code);
        }
        stream = body.byteStream();
        // A server that ignores Range answers 200 with the whole body: skip to the position.
        if (response.code() == 200 && dataSpec.position > 0) {
            long toSkip = dataSpec.position;
            while (toSkip > 0) {
                long skipped = stream.skip(toSkip);
                if (skipped <= 0) {
                    close();
                    throw new IOException("Position beyond the end of the content");
                }
                toSkip -= skipped;
            }
        }
        long contentLength = body.contentLength();
        if (response.code() == 200 && contentLength != -1) {
            contentLength -= dataSpec.position;
        }
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesRemaining = dataSpec.length;
        } else {
            bytesRemaining = contentLength == -1 ? C.LENGTH_UNSET : contentLength;
        }
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        int want = bytesRemaining == C.LENGTH_UNSET ? length : (int) Math.min(length, bytesRemaining);
        int read = stream.read(buffer, offset, want);
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        if (bytesRemaining != C.LENGTH_UNSET) {
            bytesRemaining -= read;
        }
        return read;
    }

    @Override
    public void close() {
        if (response != null) {
            response.close();
        }
        response = null;
        stream = null;
    }
}
