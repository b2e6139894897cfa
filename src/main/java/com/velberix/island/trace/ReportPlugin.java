/*
 * Receives performance issues from the Matrix tracing plugins and forwards the ones of interest to
 * StatisticsReporter. onReportIssue routes each non-null issue by its tag. Start-up issues go
 * through reportStartUp, which parses them into a StartUpModel, drops slow start-ups against the
 * thresholds in traceConfig, and reports derived phase durations. "Trace" issues are parsed into
 * an IOCanaryModel by reportIoCanary, and evil-method issues whose detail is "ANR" are reported as
 * ANRs. setTraceConfig must be called before any start-up issue arrives, since reportStartUp reads
 * its thresholds.
 */
package com.velberix.island.trace;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velberix.island.home.activity.MainActivity;
import com.velberix.island.launcher.LaunchState;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonbase.account.AppPrefs;
import com.galbelix.commonbase.apm.IOCanaryModel;
import com.galbelix.commonbase.apm.StartUpModel;
import com.galbelix.commonbase.statistics.StatisticsReporter;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.GsonUtils;
import com.xiaomi.bn.utils.logger.Logger;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class ReportPlugin extends com.tencent.matrix.plugin.DefaultPluginListener {
    public static ChangeQuickRedirect patchRedirect;
    /**
     * Held softly so this listener does not keep the context strongly reachable.
     */
    public SoftReference<Context> contextRef;
    private com.tencent.matrix.trace.config.TraceConfig traceConfig;

    public ReportPlugin(Context context) {
        super(context);
        AppMethodBeat.i(11521);
        this.contextRef = new SoftReference<>(context);
        AppMethodBeat.o(11521);
    }

    public void setTraceConfig(com.tencent.matrix.trace.config.TraceConfig traceConfig) {
        this.traceConfig = traceConfig;
    }

    @Override
    public void onReportIssue(com.tencent.matrix.report.Issue issue) {
        AppMethodBeat.i(11522);
        if (PatchProxy.proxy(new Object[]{issue}, this, patchRedirect, false, 34, new Class[]{com.tencent.matrix.report.Issue.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(11522);
        } else {
            // super.onReportIssue runs first, even for a null issue.
            super.onReportIssue(issue);
            if (issue == null) {
                AppMethodBeat.o(11522);
            } else {
                JSONObject json = issue.getContent();
                // The start-up branch is tried first, and only while the permission dialog is not
                // shown; if it is shown, a Trace_StartUp issue falls to the later tests, matches
                // neither "Trace" nor Trace_EvilMethod, and is dropped.
                if (!AppPrefs.isShowPermissionDialog() && "Trace_StartUp".equals(issue.getTag())) {
                    this.reportStartUp(json);
                } else if ("Trace".equals(issue.getTag())) {
                    this.reportIoCanary(json);
                } else if (this.isEvilMethodAnr(issue)) {
                    StatisticsReporter.reportAnr(issue.getContent());
                }

                AppMethodBeat.o(11522);
            }
        }
    }

    private boolean isEvilMethodAnr(com.tencent.matrix.report.Issue issue) {
        AppMethodBeat.i(11523);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{issue}, this, patchRedirect, false, 35, new Class[]{com.tencent.matrix.report.Issue.class}, Boolean.TYPE);
        Boolean result;
        if (proxy.isSupported) {
            result = (Boolean) proxy.result;
            AppMethodBeat.o(11523);
            return result;
        } else if ("Trace_EvilMethod".equals(issue.getTag())) {
            JSONObject content = issue.getContent();

            // getString throws when detail is missing, and a null content throws too; catching
            // Throwable turns either case into false.
            try {
                String detail = content.getString("detail");
                result = "ANR".equals(detail);
            } catch (Throwable e) {
                e.printStackTrace();
                AppMethodBeat.o(11523);
                return false;
            }
            AppMethodBeat.o(11523);
            return result;
        } else {
            result = false;
            AppMethodBeat.o(11523);
            return result;
        }
    }

    private void reportIoCanary(JSONObject json) {
        AppMethodBeat.i(11524);
        if (PatchProxy.proxy(new Object[]{json}, this, patchRedirect, false, 36, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(11524);
        } else {
            // The anonymous TypeToken subclass carries the IOCanaryModel type for Gson to
            // deserialize into.
            Type type = (new TypeToken<IOCanaryModel>() {
            }).getType();
            IOCanaryModel model = null;

            // The content is re-serialized to a string and parsed; malformed JSON leaves model
            // null, so the issue is silently skipped.
            try {
                model = (IOCanaryModel) GsonUtils.fromJson(json.toString(), type);
            } catch (JsonSyntaxException ignored) {
                ;
            }

            if (model != null) {
                StatisticsReporter.reportIoCanary(model);
            }

            AppMethodBeat.o(11524);
        }
    }

    private void reportStartUp(JSONObject json) {
        AppMethodBeat.i(11525);
        if (PatchProxy.proxy(new Object[]{json}, this, patchRedirect, false, 37, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(11525);
        } else {
            Type type = (new TypeToken<StartUpModel>() {
            }).getType();
            StartUpModel model = null;

            try {
                model = (StartUpModel) GsonUtils.fromJson(json.toString(), type);
            } catch (JsonSyntaxException ignored) {
                ;
            }

            if (model != null) {
                // Duration is measured from LaunchState's timestamp. For example, a startup
                // duration of 1800 and a timestamp of 300 give dur 1500, which is compared with
                // the warm or cold threshold; a value equal to the threshold still passes.
                long dur = model.getStartupDuration() - LaunchState.getTimestamp();
                boolean isWarm = model.isWarmStartUp();
                // Start-ups above the configured threshold are not reported
                if (dur > (isWarm ? this.traceConfig.getWarmStartupThresholdMs() : this.traceConfig.getColdStartupThresholdMs())) {
                    AppMethodBeat.o(11525);
                    return;
                }

                // Continuing the example, a first activity create of 900 and an application create
                // of 400 give mainActivityCreateDur 600 and splashActivityCreateDur 500.
                long mainActivityCreateDur = dur - model.getFirstActivityCreate();
                long splashActivityCreateDur = model.getFirstActivityCreate() - model.getApplicationCreate();
                Logger.d("ReportPluginListener", "report json: " + json + " splashActivityCreateDur: " + splashActivityCreateDur + " mainActivityCreateDur: " + mainActivityCreateDur);
                // Both phases must be positive, so a first activity create later than dur, or
                // earlier than application create, drops the report; the log above is written
                // either way.
                if (splashActivityCreateDur > 0L && mainActivityCreateDur > 0L) {
                    StatisticsReporter.reportStartUp("Trace_StartUp", MainActivity.class.getName(), model.getApplicationCreate(), mainActivityCreateDur, splashActivityCreateDur, dur, isWarm, model.getApplicationCreateScene());
                }
            }

            AppMethodBeat.o(11525);
        }
    }
}
