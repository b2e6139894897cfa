/*
 * Stand-in for the Transcoder library (com.otaliastudios:transcoder), whose MediaCodec/OpenGL
 * pipeline cannot run on the JVM: the publish pipeline (VideoPublisher) gets a plain copy of the
 * source file as the "transcoded" output. Called members only.
 */
package com.otaliastudios.transcoder;

import android.os.Handler;
import android.os.Looper;

import com.otaliastudios.transcoder.sink.DataSink;
import com.otaliastudios.transcoder.source.DataSource;
import com.otaliastudios.transcoder.strategy.TrackStrategy;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Copies the added sources byte for byte, in order, into the sink on one shared background thread,
 * where the library decodes and re-encodes the tracks.
 */
public class TranscoderOptions {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private TranscoderOptions() {
    }

    public static class Builder {
        private final DataSink sink;
        private final List<DataSource> sources = new ArrayList<>();
        private TranscoderListener listener;

        Builder(DataSink sink) {
            this.sink = sink;
        }

        public Builder addDataSource(DataSource source) {
            sources.add(source);
            return this;
        }

        public Builder setListener(TranscoderListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The strategy, rotation and speed setters ignore their arguments here, whereas the
         * library applies them to the output.
         */
        public Builder setAudioTrackStrategy(TrackStrategy strategy) {
            return this;
        }

        public Builder setVideoTrackStrategy(TrackStrategy strategy) {
            return this;
        }

        public Builder setVideoRotation(int rotation) {
            return this;
        }

        public Builder setSpeed(float speed) {
            return this;
        }

        /** Copies the sources, one after the other, into the sink; the listener hears on the main thread. */
        public Future<Void> transcode() {
            Handler handler = new Handler(Looper.getMainLooper());
            return EXECUTOR.submit(() -> {
                try (OutputStream out = sink.openOutput()) {
                    for (DataSource source : sources) {
                        try (InputStream in = source.openInput()) {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                        }
                    }
                } catch (Exception e) {
                    handler.post(() -> listener.onTranscodeFailed(e));
                    return null;
                }
                handler.post(() -> {
                    listener.onTranscodeProgress(1.0);
                    listener.onTranscodeCompleted(Transcoder.SUCCESS_TRANSCODED);
                });
                return null;
            });
        }
    }
}
