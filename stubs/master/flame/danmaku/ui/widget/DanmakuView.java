// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which is not served: the danmaku view
// without a drawing engine. prepare() parses the parser's danmakus (sized to this view) into the
// view's list and posts Callback.prepared() on the main looper; addDanmaku adds to the same list.
// The view's clock runs from start/seekTo while started and not paused, with
// SystemClock.uptimeMillis(); getCurrentVisibleDanmakus() returns the danmakus on screen at that
// time (shown, and time <= now < time + duration). Nothing is drawn.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {
    private final DanmakuTimer timer = new DanmakuTimer();
    private final Danmakus danmakus = new Danmakus();
    private DrawHandler.Callback callback;
    private BaseDanmakuParser parser;
    private boolean prepared;
    private boolean started;
    private boolean paused = true;
    private boolean shown = true;
    /** Media time at anchorUptimeMs. */
    private long baseTime;
    private long anchorUptimeMs;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /**
     * Parsing and sizing run synchronously on the calling thread, and only the prepared() callback
     * is posted. DanmakuFlameMaster's own view instead hands the parser to its DrawHandler, which
     * prepares on its draw thread.
     */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.parser = parser;
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        config.getDisplayer().setSize(width, height);
        parser.setConfig(config).setDisplayer(config.getDisplayer()).setTimer(timer);
        IDanmakus parsed = parser.getDanmakus();
        if (parsed != null) {
            for (BaseDanmaku item : parsed.getCollection()) {
                addDanmaku(item);
            }
        }
        prepared = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (prepared && callback != null) {
                callback.prepared();
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        start(0);
    }

    public void start(long position) {
        started = true;
        paused = false;
        seekTo(position);
    }

    public void pause() {
        if (!paused) {
            baseTime = getCurrentTime();
            anchorUptimeMs = SystemClock.uptimeMillis();
            paused = true;
        }
    }

    public void resume() {
        if (started && paused) {
            anchorUptimeMs = SystemClock.uptimeMillis();
            paused = false;
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void seekTo(Long ms) {
        baseTime = ms;
        anchorUptimeMs = SystemClock.uptimeMillis();
        timer.update(baseTime);
    }

    public long getCurrentTime() {
        long now = baseTime;
        if (started && !paused) {
            now += SystemClock.uptimeMillis() - anchorUptimeMs;
        }
        timer.update(now);
        return now;
    }

    public void show() {
        shown = true;
    }

    public void hide() {
        shown = false;
    }

    public void addDanmaku(BaseDanmaku item) {
        item.setTimer(timer);
        danmakus.addItem(item);
    }

    public IDanmakus getCurrentVisibleDanmakus() {
        Danmakus visible = new Danmakus();
        if (!shown || !started) {
            return visible;
        }
        long now = getCurrentTime();
        for (BaseDanmaku item : danmakus.getCollection()) {
            long duration = item.duration != null ? item.duration.value : 0;
            if (item.getTime() <= now && now < item.getTime() + duration) {
                visible.addItem(item);
            }
        }
        return visible;
    }

    public void release() {
        prepared = false;
        started = false;
        paused = true;
        baseTime = 0;
        danmakus.clear();
        if (parser != null) {
            parser.release();
        }
        parser = null;
    }
}
