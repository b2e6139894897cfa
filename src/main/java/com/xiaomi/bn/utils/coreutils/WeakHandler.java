package com.xiaomi.bn.utils.coreutils;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main looper, for posting UI work that owners cancel with
 * removeCallbacksAndMessages(null) when they go away.
 */
public class WeakHandler extends Handler {
    public WeakHandler() {
        super(Looper.getMainLooper());
    }
}
