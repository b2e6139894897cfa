/*
 * Stand-in for Tencent Matrix (com.tencent.matrix:matrix-android-lib / matrix-trace-canary). The
 * served 0.6.0 loads, but its first AppMethodBeat.i call throws under Robolectric (its
 * ActivityThread hook fails and the catch block dereferences a null cause), so it can't run here.
 * Gets the issues plugins report.
 */
package com.tencent.matrix.plugin;

import com.tencent.matrix.report.Issue;

public interface PluginListener {
    void onReportIssue(Issue issue);
}
