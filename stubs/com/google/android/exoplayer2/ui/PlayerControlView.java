// Stand-in for ExoPlayer 2's ui (com.google.android.exoplayer2.ui.PlayerControlView), which is not
// served: a FrameLayout holding the layout named by the "controller_layout_id" attribute (none:
// empty). The app's layout supplies the views; found by id name as in the library: exo_progress
// (a TimeBar), exo_position and exo_duration (TextViews), exo_play and exo_pause. While visible
// and attached it updates them from the player (once a media second, 200-1000 ms apart, while
// playing) and calls the ProgressUpdateListener; scrubbing the time bar seeks on release; play and
// pause set playWhenReady. show() hides it again after the show timeout when that is > 0.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;

import java.util.Locale;

public class PlayerControlView extends FrameLayout {
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    public interface ProgressUpdateListener {
        void onProgressUpdate(long position, long bufferedPosition);
    }

    static final int DEFAULT_SHOW_TIMEOUT_MS = 5000;
    private static final long MIN_UPDATE_INTERVAL_MS = 200;
    private static final long MAX_UPDATE_INTERVAL_MS = 1000;

    private final ComponentListener componentListener = new ComponentListener();
    private final Runnable updateProgressAction = this::updateProgress;
    private final Runnable hideAction = this::hide;
    private final TimeBar timeBar;
    private final TextView positionView;
    private final TextView durationView;
    private final View playButton;
    private final View pauseButton;

    private Player player;
    private VisibilityListener visibilityListener;
    private ProgressUpdateListener progressUpdateListener;
    private int showTimeoutMs = DEFAULT_SHOW_TIMEOUT_MS;
    private boolean scrubbing;
    private boolean attached;

    public PlayerControlView(Context context, AttributeSet attrs) {
        this(context, attrs, controllerLayoutId(attrs));
    }

    /** For PlayerView, which passes its own attributes' layout id. */
    PlayerControlView(Context context, AttributeSet attrs, int controllerLayoutId) {
        // Apart from the layout id, attributes such as show_timeout are ignored here, unlike the
        // library, which reads them from attrs.
        super(context, attrs);
        if (controllerLayoutId != 0) {
            LayoutInflater.from(context).inflate(controllerLayoutId, this);
        }
        View bar = findById("exo_progress");
        timeBar = bar instanceof TimeBar ? (TimeBar) bar : null;
        View position = findById("exo_position");
        positionView = position instanceof TextView ? (TextView) position : null;
        View duration = findById("exo_duration");
        durationView = duration instanceof TextView ? (TextView) duration : null;
        playButton = findById("exo_play");
        pauseButton = findById("exo_pause");
        if (timeBar != null) {
            timeBar.addListener(componentListener);
        }
        if (playButton != null) {
            playButton.setOnClickListener(v -> dispatchPlay());
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(v -> {
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
            });
        }
    }

    /** The resource id given to "controller_layout_id" (any namespace), or 0. */
    static int controllerLayoutId(AttributeSet attrs) {
        if (attrs == null) {
            return 0;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("controller_layout_id".equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeResourceValue(i, 0);
            }
        }
        return 0;
    }

    /** The app's id resource of that name (the library's ids are merged into the app's R). */
    static int idByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private View findById(String name) {
        int id = idByName(getContext(), name);
        return id == 0 ? null : findViewById(id);
    }

    public void setPlayer(Player player) {
        // There is no looper check here, while the library throws unless setPlayer runs on the
        // main thread and the player's application looper is the main one.
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(componentListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(componentListener);
        }
        updateAll();
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * This is package-private here, while the library offers it publicly.
     */
    void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void setProgressUpdateListener(ProgressUpdateListener listener) {
        this.progressUpdateListener = listener;
    }

    public int getShowTimeoutMs() {
        return showTimeoutMs;
    }

    public void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
        if (isVisible()) {
            hideAfterTimeout();
        }
    }

    public void show() {
        if (!isVisible()) {
            setVisibility(VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(VISIBLE);
            }
            updateAll();
        }
        hideAfterTimeout();
    }

    public void hide() {
        if (isVisible()) {
            setVisibility(GONE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(GONE);
            }
            removeCallbacks(updateProgressAction);
            removeCallbacks(hideAction);
        }
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    private void hideAfterTimeout() {
        removeCallbacks(hideAction);
        if (showTimeoutMs > 0 && attached) {
            postDelayed(hideAction, showTimeoutMs);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Each attach restarts the full timeout, while the library keeps the deadline set by
        // show() and hides at once if that deadline passed while detached.
        if (isVisible()) {
            hideAfterTimeout();
        }
        updateAll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        removeCallbacks(updateProgressAction);
        removeCallbacks(hideAction);
    }

    private void dispatchPlay() {
        if (player == null) {
            return;
        }
        if (player.getPlaybackState() == Player.STATE_IDLE) {
            player.prepare();
        } else if (player.getPlaybackState() == Player.STATE_ENDED) {
            player.seekTo(player.getCurrentWindowIndex(), 0);
        }
        player.setPlayWhenReady(true);
    }

    private boolean isPlaying() {
        return player != null
                && player.getPlaybackState() != Player.STATE_IDLE
                && player.getPlaybackState() != Player.STATE_ENDED
                && player.getPlayWhenReady();
    }

    private void updateAll() {
        updatePlayPauseButton();
        updateProgress();
    }

    private void updatePlayPauseButton() {
        if (!isVisible() || !attached) {
            return;
        }
        boolean playing = isPlaying();
        if (playButton != null) {
            playButton.setVisibility(playing ? GONE : VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? VISIBLE : GONE);
        }
    }

    private void updateProgress() {
        if (!isVisible() || !attached) {
            return;
        }
        long position = 0;
        long bufferedPosition = 0;
        long duration = 0;
        if (player != null) {
            position = Math.max(0, player.getCurrentPosition());
            bufferedPosition = Math.max(0, player.getBufferedPosition());
            duration = player.getDuration() == C.TIME_UNSET ? 0 : player.getDuration();
        }
        if (positionView != null && !scrubbing) {
            positionView.setText(stringForTime(position));
        }
        if (durationView != null) {
            durationView.setText(stringForTime(duration));
        }
        if (timeBar != null) {
            timeBar.setPosition(position);
            timeBar.setBufferedPosition(bufferedPosition);
            timeBar.setDuration(duration);
        }
        if (progressUpdateListener != null) {
            progressUpdateListener.onProgressUpdate(position, bufferedPosition);
        }
        removeCallbacks(updateProgressAction);
        int state = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        if (isPlaying()) {
            long untilNextSecond = MAX_UPDATE_INTERVAL_MS - position % MAX_UPDATE_INTERVAL_MS;
            float speed = player.getPlaybackParameters().speed;
            long delay = speed > 0 ? (long) (untilNextSecond / speed) : MAX_UPDATE_INTERVAL_MS;
            postDelayed(updateProgressAction, Math.max(MIN_UPDATE_INTERVAL_MS, Math.min(delay, MAX_UPDATE_INTERVAL_MS)));
        } else if (state != Player.STATE_ENDED && state != Player.STATE_IDLE) {
            postDelayed(updateProgressAction, MAX_UPDATE_INTERVAL_MS);
        }
    }

    private static String stringForTime(long timeMs) {
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        // This always formats with Locale.US and has no special handling for negative times, while
        // the library uses the default locale and prefixes negative times with a minus sign.
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    private final class ComponentListener implements Player.EventListener, TimeBar.OnScrubListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlayPauseButton();
            updateProgress();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            updateProgress();
        }

        @Override
        public void onScrubStart(TimeBar timeBar, long position) {
            scrubbing = true;
            removeCallbacks(hideAction);
            if (positionView != null) {
                positionView.setText(stringForTime(position));
            }
        }

        @Override
        public void onScrubMove(TimeBar timeBar, long position) {
            if (positionView != null) {
                positionView.setText(stringForTime(position));
            }
        }

        @Override
        public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
            scrubbing = false;
            if (!canceled && player != null) {
                player.seekTo(position);
            }
            hideAfterTimeout();
        }
    }
}
