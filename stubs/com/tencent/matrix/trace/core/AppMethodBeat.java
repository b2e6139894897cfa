/*
 * Stand-in for Tencent Matrix (com.tencent.matrix:matrix-android-lib / matrix-trace-canary). The
 * served 0.6.0 loads, but its first AppMethodBeat.i call throws under Robolectric (its
 * ActivityThread hook fails and the catch block dereferences a null cause), so it can't run here.
 * i/o record each main-thread method entry/exit into a ring buffer of 16384 records, in Matrix's
 * record format (bit 63 = entry, bits 43-62 = method id, bits 0-42 = uptime ms); sIndex is the
 * next slot and wraps to 0. copyData(start) copies the records from start.index up to sIndex - 1.
 * at(activity, hasFocus) feeds only the start-up tracer, which this stand-in does not have.
 */
package com.tencent.matrix.trace.core;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

public class AppMethodBeat {
    private static final int BUFFER_SIZE = 16384;
    private static final int METHOD_ID_MAX = 0xFFFFF;

    private static final AppMethodBeat sInstance = new AppMethodBeat();
    private static final long[] sBuffer = new long[BUFFER_SIZE];
    private static int sIndex = 0;

    public static AppMethodBeat getInstance() {
        return sInstance;
    }

    public static void i(int methodId) {
        record(methodId, true);
    }

    public static void o(int methodId) {
        record(methodId, false);
    }

    public static void at(Activity activity, boolean isFocus) {
    }

    private static void record(int methodId, boolean isIn) {
        if (methodId < 0 || methodId >= METHOD_ID_MAX) {
            return;
        }
        Looper main = Looper.getMainLooper();
        if (main == null || main.getThread() != Thread.currentThread()) {
            return;
        }
        long record = (isIn ? 1L << 63 : 0L) | ((long) methodId << 43) | (SystemClock.uptimeMillis() & 0x7FFFFFFFFFFL);
        sBuffer[sIndex] = record;
        sIndex = (sIndex + 1) % BUFFER_SIZE;
    }

    public long[] copyData(IndexRecord start) {
        int end = sIndex - 1;
        if (end < 0 || start.index < 0 || start.index >= BUFFER_SIZE) {
            return new long[0];
        }
        if (start.index <= end) {
            long[] data = new long[end - start.index + 1];
            System.arraycopy(sBuffer, start.index, data, 0, data.length);
            return data;
        }
        // The buffer wrapped since start: its tail, then the head up to end.
        long[] data = new long[BUFFER_SIZE - start.index + end + 1];
        System.arraycopy(sBuffer, start.index, data, 0, BUFFER_SIZE - start.index);
        System.arraycopy(sBuffer, 0, data, BUFFER_SIZE - start.index, end + 1);
        return data;
    }

    public static final class IndexRecord {
        public int index;

        public IndexRecord(int index) {
            this.index = index;
        }
    }
}
