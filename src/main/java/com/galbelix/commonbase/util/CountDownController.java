/*
 * Wraps Android's CountDownTimer so that a countdown can be paused and resumed. remainingMillis
 * stores the time left, and each resume builds a fresh timer from it. The running timer writes
 * every tick back into remainingMillis, and it reports ticks and the finish to the listeners that
 * were set when the timer was created. stop and consumeTime change remainingMillis directly. The
 * finished flag stops resume from reporting a finish a second time. Every method except the
 * constructor, setters and consumeTime first lets PatchProxy supply a replacement through
 * changeQuickRedirect.
 */
package com.galbelix.commonbase.util;

import android.os.CountDownTimer;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class CountDownController {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Holds the milliseconds left as of the last tick, stop, finish or consumeTime call. It is not
     * updated continuously between ticks.
     */
    private long remainingMillis;
    private long intervalMillis;
    private CountDownTimer timer;

    private TickListener tickListener;
    private FinishListener finishListener;
    private PauseListener pauseListener;
    private ResumeListener resumeListener;

    /**
     * Set only when a finish listener was actually called, so a finish with no listener leaves it
     * false.
     */
    private boolean finished;

    public CountDownController(long remainingMillis, long intervalMillis) {
        this.remainingMillis = remainingMillis;
        this.intervalMillis = intervalMillis;
    }

    public void start() {
        AppMethodBeat.i(18369);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5878, new Class[0], void.class).isSupported) {
            AppMethodBeat.o(18369);
            return;
        }
        startTimer();
        AppMethodBeat.o(18369);
    }

    public void pause() {
        AppMethodBeat.i(18370);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5879, new Class[0], void.class).isSupported) {
            AppMethodBeat.o(18370);
            return;
        }
        // After stop or a natural finish, pause does nothing and the pause listener is not told.
        if (remainingMillis == 0) {
            AppMethodBeat.o(18370);
            return;
        }

        cancelTimer();
        if (pauseListener != null) {
            pauseListener.onPaused(remainingMillis);
        }
        AppMethodBeat.o(18370);
    }

    public void resume() {
        AppMethodBeat.i(18371);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5880, new Class[0], void.class).isSupported) {
            AppMethodBeat.o(18371);
            return;
        }
        // Once the time is used up, for example by stop or by consumeTime going to zero or below,
        // resume reports the finish at most once instead of starting a timer.
        if (remainingMillis <= 0) {
            if (!finished && finishListener != null) {
                finishListener.onFinish();
                finished = true;
            }
            AppMethodBeat.o(18371);
            return;
        }

        startTimer();
        if (resumeListener != null) {
            resumeListener.onResumed(remainingMillis);
        }
        AppMethodBeat.o(18371);
    }

    public void stop() {
        AppMethodBeat.i(18372);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5881, new Class[0], void.class).isSupported) {
            AppMethodBeat.o(18372);
            return;
        }
        cancelTimer();
        // Zeroing the time makes a later pause a no-op and makes resume report a finish. stop
        // itself calls no listener.
        remainingMillis = 0;
        AppMethodBeat.o(18372);
    }

    public void setTickListener(TickListener listener) {
        this.tickListener = listener;
    }

    public void setFinishListener(FinishListener listener) {
        this.finishListener = listener;
    }

    private void startTimer() {
        AppMethodBeat.i(18373);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5882, new Class[0], void.class).isSupported) {
            AppMethodBeat.o(18373);
            return;
        }
        cancelTimer();
        // The listeners are captured now, so setting a listener while the timer runs has no effect
        // until the next start or resume.
        timer = createTimer(remainingMillis, intervalMillis, tickListener, finishListener);
        timer.start();
        AppMethodBeat.o(18373);
    }

    private void cancelTimer() {
        AppMethodBeat.i(18374);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5883, new Class[0], void.class).isSupported) {
            AppMethodBeat.o(18374);
            return;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        AppMethodBeat.o(18374);
    }

    /**
     * Only the stored value changes, and a running timer keeps its own deadline. The value can go
     * negative, for example 500 - 800 = -300, which resume treats as finished.
     */
    public void consumeTime(long consumingTime){
        remainingMillis -= consumingTime;
    }

    private CountDownTimer createTimer(long remainingMillis, long intervalMillis, TickListener tick, FinishListener finish) {
        AppMethodBeat.i(18375);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Long(remainingMillis), new Long(intervalMillis),
                        tick, finish}, this, changeQuickRedirect, false, 5884,
                new Class[]{long.class, long.class, TickListener.class, FinishListener.class}, CountDownTimer.class);
        if (proxyResult.isSupported) {
            CountDownTimer patched = (CountDownTimer) proxyResult.result;
            AppMethodBeat.o(18375);
            return patched;
        }

        CountDownTimer countDownTimer = new CountDownTimer(remainingMillis, intervalMillis) {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onTick(long millisUntilFinished) {
                AppMethodBeat.i(18376);
                if (PatchProxy.proxy(new Object[]{new Long(millisUntilFinished)}, this, changeQuickRedirect, false, 5885,
                        new Class[]{long.class}, void.class).isSupported) {
                    AppMethodBeat.o(18376);
                    return;
                }
                // Saving every tick lets pause followed by resume continue from the last reported
                // time. If the interval is 1000 and the last tick said 4300, the new timer runs
                // 4300 ms.
                CountDownController.this.remainingMillis = millisUntilFinished;
                if (tick != null) tick.onTick(millisUntilFinished);
                AppMethodBeat.o(18376);
            }

            @Override
            public void onFinish() {
                AppMethodBeat.i(18377);
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5886, new Class[0],
                        void.class).isSupported) {
                    AppMethodBeat.o(18377);
                    return;
                }
                // Zeroing here makes a later pause a no-op and keeps resume from restarting a
                // finished countdown.
                CountDownController.this.remainingMillis = 0;
                if (finish != null) {
                    finish.onFinish();
                    finished = true;
                }
                AppMethodBeat.o(18377);
            }
        };
        AppMethodBeat.o(18375);
        return countDownTimer;
    }

    public interface TickListener {
        void onTick(long remainingMillis);
    }

    public interface FinishListener {
        void onFinish();
    }

    public interface PauseListener {
        void onPaused(long remainingMillis);
    }

    public interface ResumeListener {
        void onResumed(long remainingMillis);
    }
}
