/*
 * Stand-in for Tencent Matrix (com.tencent.matrix:matrix-android-lib / matrix-trace-canary). The
 * served 0.6.0 loads, but its first AppMethodBeat.i call throws under Robolectric (its
 * ActivityThread hook fails and the catch block dereferences a null cause), so it can't run here.
 * Base of the plugins handed to Matrix.Builder.plugin.
 */
package com.tencent.matrix.plugin;

public abstract class Plugin {
}
