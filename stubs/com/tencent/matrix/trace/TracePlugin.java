/*
 * Stand-in for Tencent Matrix (com.tencent.matrix:matrix-android-lib / matrix-trace-canary). The
 * served 0.6.0 loads, but its first AppMethodBeat.i call throws under Robolectric (its
 * ActivityThread hook fails and the catch block dereferences a null cause), so it can't run here.
 * The trace plugin; this stand-in has no frame, evil-method, ANR or start-up tracer, so start()
 * starts nothing and it never reports an issue. Method records come from AppMethodBeat.
 */
package com.tencent.matrix.trace;

import com.tencent.matrix.plugin.Plugin;
import com.tencent.matrix.trace.config.TraceConfig;

public class TracePlugin extends Plugin {

    public TracePlugin(TraceConfig traceConfig) {
    }

    public void start() {
    }
}
