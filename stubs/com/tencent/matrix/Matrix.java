/*
 * Stand-in for Tencent Matrix (com.tencent.matrix:matrix-android-lib / matrix-trace-canary). The
 * served 0.6.0 loads, but its first AppMethodBeat.i call throws under Robolectric (its
 * ActivityThread hook fails and the catch block dereferences a null cause), so it can't run here.
 * No plugin runs here (see TracePlugin), so Matrix only keeps the instance init is given.
 */
package com.tencent.matrix;

import android.app.Application;

import com.tencent.matrix.plugin.Plugin;
import com.tencent.matrix.plugin.PluginListener;
import com.tencent.matrix.util.MatrixLog;

public class Matrix {
    private static volatile Matrix sInstance;

    private Matrix() {
    }

    public static Matrix init(Matrix matrix) {
        if (matrix == null) {
            throw new IllegalArgumentException("Matrix init, Matrix should not be null.");
        }
        synchronized (Matrix.class) {
            if (sInstance == null) {
                sInstance = matrix;
            }
        }
        return sInstance;
    }

    /** This stand-in writes no log of its own, so the log implementation is not used. */
    public static void setLogIml(MatrixLog.MatrixLogImp imp) {
    }

    public static class Builder {

        public Builder(Application application) {
            if (application == null) {
                throw new RuntimeException("matrix init, application is null");
            }
        }

        public Builder plugin(Plugin plugin) {
            return this;
        }

        public Builder patchListener(PluginListener pluginListener) {
            return this;
        }

        public Matrix build() {
            return new Matrix();
        }
    }
}
