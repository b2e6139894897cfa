/*
 * Stand-in for Tencent Matrix (com.tencent.matrix:matrix-android-lib / matrix-trace-canary). The
 * served 0.6.0 loads, but its first AppMethodBeat.i call throws under Robolectric (its
 * ActivityThread hook fails and the catch block dereferences a null cause), so it can't run here.
 * Logs each reported issue.
 */
package com.tencent.matrix.plugin;

import android.content.Context;
import android.util.Log;

import com.tencent.matrix.report.Issue;

public class DefaultPluginListener implements PluginListener {

    public DefaultPluginListener(Context context) {
    }

    @Override
    public void onReportIssue(Issue issue) {
        Log.i("Matrix.DefaultPluginListener", "report issue: " + issue);
    }
}
