/*
 * Stand-in for Tencent Matrix (com.tencent.matrix:matrix-android-lib / matrix-trace-canary). The
 * served 0.6.0 loads, but its first AppMethodBeat.i call throws under Robolectric (its
 * ActivityThread hook fails and the catch block dereferences a null cause), so it can't run here.
 * The start-up thresholds come from the dynamic config (keys as in Matrix), defaulting to
 * 10000 ms cold and 4000 ms warm. The enable flags and splash activities are taken but change
 * nothing here: the stand-in has no tracers.
 */
package com.tencent.matrix.trace.config;

import com.tencent.mrs.plugin.IDynamicConfig;

public class TraceConfig {
    private IDynamicConfig dynamicConfig;

    private TraceConfig() {
    }

    public int getColdStartupThresholdMs() {
        return dynamicConfig == null ? 10000
                : dynamicConfig.get("clicfg_matrix_trace_app_start_up_threshold", 10000);
    }

    public int getWarmStartupThresholdMs() {
        return dynamicConfig == null ? 4000
                : dynamicConfig.get("clicfg_matrix_trace_warm_app_start_up_threshold", 4000);
    }

    public static class Builder {
        private final TraceConfig config = new TraceConfig();

        public Builder dynamicConfig(IDynamicConfig dynamicConfig) {
            config.dynamicConfig = dynamicConfig;
            return this;
        }

        public Builder enableFPS(boolean enable) {
            return this;
        }

        public Builder enableEvilMethodTrace(boolean enable) {
            return this;
        }

        public Builder enableAnrTrace(boolean enable) {
            return this;
        }

        public Builder enableStartup(boolean enable) {
            return this;
        }

        public Builder splashActivities(String activities) {
            return this;
        }

        public TraceConfig build() {
            return config;
        }
    }
}
