// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.SimpleExoPlayer), which is not served. A
// plain player, not an engine: it decodes and renders nothing. Every media item lasts
// DEFAULT_DURATION_MS (15000 ms), since nothing is read that could tell the real length. prepare()
// (which does nothing unless IDLE), or a new source on a prepared player, reports STATE_BUFFERING
// at once and STATE_READY in a message posted on the main looper; a local file that does not exist
// reports a source error instead. While READY with playWhenReady, the position advances with
// SystemClock.uptimeMillis() times the speed (so Robolectric's clock drives it); at the duration
// the player loops (repeat ONE/ALL, reported as a period transition) or ends (STATE_ENDED), checked
// whenever the position is read and by a message posted on the main looper for that moment.
// Listeners are called on the main looper. Video output (TextureView) is accepted and ignored; load
// control, track selector, bandwidth meter, seek parameters and priority task manager are kept
// only.
package com.google.android.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.PriorityTaskManager;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    public static final long DEFAULT_DURATION_MS = 15000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    /**
     * Analytics listeners are stored but never called; the library reports playback events to
     * them.
     */
    private final CopyOnWriteArrayList<AnalyticsListener> analyticsListeners = new CopyOnWriteArrayList<>();
    private final Runnable endCheck = this::updatePosition;

    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f);
    private SeekParameters seekParameters;
    private PriorityTaskManager priorityTaskManager;
    private long durationMs = C.TIME_UNSET;
    private int windowIndex;
    /** Position at anchorUptimeMs; it advances from there while the player is playing. */
    private long positionMs;
    private long anchorUptimeMs;
    /** Bumped by every new load, stop and release, so a READY posted for an older load is dropped. */
    private int loadGeneration;

    private SimpleExoPlayer() {
    }

    public static final class Builder {
        private final Context context;
        private DefaultTrackSelector trackSelector;
        private DefaultLoadControl loadControl;
        private DefaultBandwidthMeter bandwidthMeter;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTrackSelector(DefaultTrackSelector trackSelector) {
            this.trackSelector = trackSelector;
            return this;
        }

        public Builder setLoadControl(DefaultLoadControl loadControl) {
            this.loadControl = loadControl;
            return this;
        }

        public Builder setBandwidthMeter(DefaultBandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
            return this;
        }

        /**
         * Every setting and the context are dropped; the library's builder builds the player
         * around them.
         */
        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    // ---- listeners

    @Override
    public void addListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.addIfAbsent(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.addIfAbsent(listener);
    }

    public void removeAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.remove(listener);
    }

    // ---- media and state

    public void setMediaSource(MediaSource mediaSource) {
        setMediaSource(mediaSource, true);
    }

    public void setMediaSource(MediaSource mediaSource, boolean resetPosition) {
        this.mediaSource = mediaSource;
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        anchorUptimeMs = now();
        durationMs = C.TIME_UNSET;
        if (playbackState != STATE_IDLE) {
            startLoading();
        }
    }

    @Override
    public void prepare() {
        if (playbackState != STATE_IDLE) {
            return;
        }
        if (mediaSource == null) {
            // An empty playlist ends at once.
            loadGeneration++;
            setPlaybackState(STATE_ENDED);
            return;
        }
        startLoading();
    }

    private void startLoading() {
        handler.removeCallbacks(endCheck);
        final int generation = ++loadGeneration;
        setPlaybackState(STATE_BUFFERING);
        handler.post(() -> {
            if (generation != loadGeneration) {
                return;
            }
            FileNotFoundException missing = checkSource();
            if (missing != null) {
                playbackState = STATE_IDLE;
                ExoPlaybackException error = ExoPlaybackException.createForSource(missing);
                for (EventListener l : listeners) {
                    l.onPlayerError(error);
                }
                notifyStateChanged();
                return;
            }
            durationMs = DEFAULT_DURATION_MS;
            positionMs = Math.min(Math.max(positionMs, 0), durationMs);
            anchorUptimeMs = now();
            setPlaybackState(STATE_READY);
            for (VideoListener l : videoListeners) {
                // Fired even with no surface set, since nothing renders; the library fires it only
                // once a frame reaches a surface.
                l.onRenderedFirstFrame();
            }
            scheduleEndCheck();
        });
    }

    /** A local path (no scheme or file:) must exist; remote media is taken as playable. */
    private FileNotFoundException checkSource() {
        Uri uri = mediaSource.getMediaItem().playbackProperties.uri;
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            String path = uri.getPath();
            if (path == null || !new File(path).exists()) {
                return new FileNotFoundException(String.valueOf(path));
            }
        }
        return null;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        updatePosition();
        rebase();
        this.playWhenReady = playWhenReady;
        notifyStateChanged();
        scheduleEndCheck();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        updatePosition();
        rebase();
        this.repeatMode = repeatMode;
        scheduleEndCheck();
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        long position = Math.max(positionMs, 0);
        if (durationMs != C.TIME_UNSET) {
            position = Math.min(position, durationMs);
        }
        this.positionMs = position;
        anchorUptimeMs = now();
        for (EventListener l : listeners) {
            l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        if (playbackState == STATE_ENDED && mediaSource != null) {
            setPlaybackState(STATE_READY);
        }
        scheduleEndCheck();
        handler.post(() -> {
            for (EventListener l : listeners) {
                l.onSeekProcessed();
            }
        });
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        updatePosition();
        rebase();
        this.playbackParameters = playbackParameters != null ? playbackParameters : new PlaybackParameters(1f);
        scheduleEndCheck();
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    public void setSeekParameters(SeekParameters seekParameters) {
        this.seekParameters = seekParameters;
    }

    public void setPriorityTaskManager(PriorityTaskManager priorityTaskManager) {
        this.priorityTaskManager = priorityTaskManager;
    }

    @Override
    public void stop() {
        updatePosition();
        rebase();
        loadGeneration++;
        handler.removeCallbacks(endCheck);
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public void release() {
        rebase();
        loadGeneration++;
        handler.removeCallbacksAndMessages(null);
        playbackState = STATE_IDLE;
        listeners.clear();
        videoListeners.clear();
        analyticsListeners.clear();
    }

    // ---- position

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        updatePosition();
        return rawPosition();
    }

    /**
     * Once ready, the whole item counts as buffered; the library reports how far loading has
     * actually reached.
     */
    @Override
    public long getBufferedPosition() {
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            return durationMs;
        }
        return getCurrentPosition();
    }

    @Override
    public int getBufferedPercentage() {
        long buffered = getBufferedPosition();
        if (durationMs == C.TIME_UNSET || durationMs <= 0 || buffered == C.TIME_UNSET) {
            return 0;
        }
        return (int) Math.min(100, Math.max(0, buffered * 100 / durationMs));
    }

    // ---- volume and video output

    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    public float getVolume() {
        return volume;
    }

    public void setVideoTextureView(TextureView textureView) {
    }

    public void clearVideoTextureView(TextureView textureView) {
    }

    // ---- clock

    private static long now() {
        return SystemClock.uptimeMillis();
    }

    private boolean advancing() {
        return playbackState == STATE_READY && playWhenReady;
    }

    private long rawPosition() {
        long position = positionMs;
        if (advancing()) {
            position += (long) ((now() - anchorUptimeMs) * playbackParameters.speed);
        }
        if (durationMs != C.TIME_UNSET) {
            position = Math.min(position, durationMs);
        }
        return position;
    }

    private void rebase() {
        positionMs = rawPosition();
        anchorUptimeMs = now();
    }

    /** Applies a loop or the end once the position has reached the duration. */
    private void updatePosition() {
        if (!advancing() || durationMs == C.TIME_UNSET || durationMs <= 0) {
            return;
        }
        long position = positionMs + (long) ((now() - anchorUptimeMs) * playbackParameters.speed);
        if (position < durationMs) {
            return;
        }
        if (repeatMode != REPEAT_MODE_OFF) {
            positionMs = position % durationMs;
            anchorUptimeMs = now();
            for (EventListener l : listeners) {
                l.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
            }
            scheduleEndCheck();
        } else {
            positionMs = durationMs;
            anchorUptimeMs = now();
            handler.removeCallbacks(endCheck);
            setPlaybackState(STATE_ENDED);
        }
    }

    private void scheduleEndCheck() {
        handler.removeCallbacks(endCheck);
        if (!advancing() || durationMs == C.TIME_UNSET) {
            return;
        }
        long remaining = durationMs - rawPosition();
        long delay = (long) Math.ceil(remaining / (double) playbackParameters.speed);
        handler.postDelayed(endCheck, Math.max(0, delay));
    }

    private void setPlaybackState(int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        notifyStateChanged();
    }

    private void notifyStateChanged() {
        for (EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
