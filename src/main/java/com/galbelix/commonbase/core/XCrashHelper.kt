/*
 * Hooks xCrash to catch Java crashes, native crashes and ANRs, reports each through
 * StatisticsReporter and uploads the zipped log. Crashes arrive live through the one callback
 * registered in init, or after launch by replaying stored tombstones on a background coroutine.
 * Tombstone paths go through handleCrash, which gets a trace and a type from parseCrashFile,
 * reports them and passes the file to uploadCrash for zipping and upload. Whether the OneTrack
 * class is present decides the replay delay and whether tombstones are deleted after handling. A
 * single time#trace record in crashDir suppresses repeated Java crashes.
 */
package com.galbelix.commonbase.core

import android.content.Context
import android.text.TextUtils
import com.galbelix.commonbase.statistics.StatisticsReporter
import com.xiaomi.bn.utils.coreutils.ApplicationStatus
import com.xiaomi.bn.utils.coreutils.FileUtils
import com.xiaomi.bn.utils.coreutils.FileZipper
import com.xiaomi.bn.utils.logger.Logger
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import xcrash.ICrashCallback
import xcrash.TombstoneManager
import xcrash.TombstoneParser
import xcrash.XCrash
import java.io.File
import java.io.IOException
import java.util.regex.Pattern

object XCrashHelper {

    /**
     * Finds the main thread's header line in an ANR dump; group 3 is the rest of that line after
     * the tid, e.g. "main" prio=5 tid=1 Blocked gives Blocked, and MULTILINE lets $ end at that
     * line.
     */
    private val mainThreadRegex: Pattern by lazy {
        Pattern.compile(
            "\"main\"\\sprio=(.*)\\stid=([0-9]*)\\s(.*)$",
            Pattern.MULTILINE
        )
    }
    /**
     * Lazily spans lines from the main thread header to the first "at " after it and captures the
     * rest of that line, the top frame of the main thread's stack.
     */
    private val anrStackRegex: Pattern by lazy {
        Pattern.compile(
            "\"main\"\\sprio[\\s\\S]*?at\\s(.*)",
            Pattern.MULTILINE
        )
    }
    /**
     * Built when the object is first accessed, so the application context from ApplicationStatus
     * is read at that moment.
     */
    private val crashDir: File = File(ApplicationStatus.getApplicationContext().filesDir, "crash")

    /**
     * Evaluated once. It gates the 15-second replay delay and whether tombstones of handled or
     * duplicate Java crashes are deleted.
     */
    private val oneTrackAvailable = checkOneTrackAvailable()

    fun init(context: Context) {
        // One callback serves the Java, native and ANR handlers and always passes tombstoneUpload
        // as false, so uploadCrash sets no scheduler.
        val xCrashCallback = object : ICrashCallback {
            override fun onCrash(crashType: String?, crashTime: String?) =
                handleCrash(crashType, crashTime, false)
        }

        // Each crash kind keeps at most five log files, skips network info and dumps extra threads
        // only when their names match the whitelist patterns; logs go to filesDir/tombstone.
        val initParameters = XCrash.InitParameters()
            .setJavaRethrow(true)
            .setJavaLogCountMax(5)
            .setJavaDumpNetworkInfo(false)
            .setJavaDumpAllThreadsWhiteList(arrayOf("^Binder:.*", ".*Finalizer.*"))
            .setJavaCallback(xCrashCallback)
            .setNativeRethrow(true)
            .setNativeLogCountMax(5)
            .setNativeDumpNetwork(false)
            .setNativeDumpAllThreadsWhiteList(
                arrayOf(
                    "^Signal Catcher$",
                    "^Jit thread pool$",
                    ".*(R|r)ender.*",
                    ".*Chrome.*"
                )
            )
            .setNativeCallback(xCrashCallback)
            .setAnrRethrow(true)
            .setAnrLogCountMax(5)
            .setAnrDumpNetwork(false)
            .setAnrCallback(xCrashCallback)
            .setLogFileMaintainDelayMs(3000)
            .setLogDir(getTombstoneDir(context))

        XCrash.init(context, initParameters)

        scheduleTombstoneUpload()
    }

    private fun checkOneTrackAvailable(): Boolean {
        return try {
            Class.forName("com.xiaomi.onetrack.OneTrack")
            true
        } catch (exception: Exception) {
            false
        }
    }

    private fun getTombstoneDir(context: Context): String {
        return context.filesDir.absolutePath + File.separator + "tombstone"
    }

    private fun scheduleTombstoneUpload() {
        // GlobalScope ties the replay to no lifecycle; the delay applies only when OneTrack is
        // present.
        GlobalScope.launch {
            if (oneTrackAvailable) {
                delay(15000)
            }
            val tombstones = TombstoneManager.getAllTombstones()
            // Tombstones are handled in list order. An IOException from handling deletes that
            // file. With index counting from 0, the break fires right after index 5 is handled.
            for (index in 0 until tombstones.size) {
                val tombstone = tombstones[index]
                try {
                    handleCrash(tombstone.absolutePath, null, true)
                } catch (exception: IOException) {
                    FileUtils.deleteFile(tombstone)
                }
                // at most six tombstones are handled per launch
                if (index + 1 > 5) {
                    break
                }
            }
        }
    }

    private fun handleCrash(crashType: String?, crashTime: String?, tombstoneUpload: Boolean) {
        // A non-null second argument takes this branch: both arguments go to
        // TombstoneParser.parse, the "Crash type" entry becomes the event name and nothing is
        // uploaded. Otherwise the first argument is used as a tombstone file path.
        if (crashTime != null) {
            val crash = TombstoneParser.parse(crashType, crashTime)
            val event = crash["Crash type"]
            val event1 = event ?: "xCrash_island" //事件名为空了也要报
            StatisticsReporter.reportCustomException(
                "xCrash_island",
                event1,
                crashTime,
                "",
                "",
                System.currentTimeMillis()
            )

        } else if (crashType != null) {
            val file = File(crashType)
            // Missing or empty files are skipped without reporting or deleting.
            if (!file.exists() || file.length() == 0L) {
                return
            }
            val data = parseCrashFile(crashType)
            // A duplicate Java crash comes back as CrashData("", ""), so it is neither reported
            // nor uploaded.
            if (TextUtils.isEmpty(data.trace) || TextUtils.isEmpty(data.crashType)) {
                return
            }
            StatisticsReporter.reportCustomException(
                "xCrash_island",
                data.crashType,
                data.trace,
                "",
                "",
                System.currentTimeMillis()
            )
            // The check above ensures crashType is non-empty, so the !! cannot throw here.
            uploadCrash(crashType, data.crashType!!, tombstoneUpload)
        }
    }

    /**
     * Picks the branch by TombstoneManager's Java, ANR and native tests in that order; anything
     * else becomes unKnownCrash with the Java stack trace, or an empty one.
     */
    private fun parseCrashFile(crashFilePath: String): CrashData {
        var trace: String?
        var crashType: String
        val file = File(crashFilePath)
        val crash = TombstoneParser.parse(crashFilePath)
        if (TombstoneManager.isJavaCrash(file)) {
            crashType = "javaCrash"
            trace = crash["java stacktrace"]
            if (trace == null) {
                trace = ""
            }

            // A trace equal to the one saved under five minutes ago counts as a repeat; only a new
            // trace overwrites the saved record.
            if (isRepeatUpload(trace)) {
                if (!oneTrackAvailable) { // 若OneTrack未开启，且crash是重复的，则删除
                    TombstoneManager.deleteTombstone(crashFilePath)
                }
                return CrashData("", "")
            }

            saveThrowable(trace)
        } else if (TombstoneManager.isAnr(file)) {
            crashType = "anrCrash"
            trace = crash["other threads"]
            if (trace == null) {
                trace = ""
            }
            // Both matchers run on the unmodified dump. The result puts the main thread state
            // first, then the top frame, then the full dump; a missing match puts a placeholder
            // line instead.
            val mainMatcher = mainThreadRegex.matcher(trace)
            val firstStackMatcher = anrStackRegex.matcher(trace)
            // If anything here throws, trace keeps its last assigned value and the ANR is still
            // reported.
            try {
                trace = if (firstStackMatcher.find() && firstStackMatcher.groupCount() == 1) {
                    firstStackMatcher.group(1) + "\n" + trace
                } else {
                    "empty first line\n" + trace
                }
                trace = if (mainMatcher.find() && mainMatcher.groupCount() == 3) {
                    mainMatcher.group(3) + "\n" + trace
                } else {
                    "not main thread\n" + trace
                }
            } catch (throwable: Throwable) {
                // ignore
            }
        } else if (TombstoneManager.isNativeCrash(file)) {
            crashType = "nativeCrash"
            // Absent keys print as null through string concatenation, and so do a missing
            // backtrace or stack below.
            val line1 = formatField(crash, "signal") + " " + formatField(crash, "tname")
            val line2 = formatField(crash, "signal") + " " + formatField(
                crash,
                "code"
            ) + " " + formatField(crash, "fault addr")
            trace = line1 + "\n" + line2 + "\n" + crash["backtrace"] + "\n" + crash["stack"]
        } else {
            crashType = "unKnownCrash"
            trace = crash["java stacktrace"] ?: ""
        }
        return CrashData(trace, crashType)
    }

    /**
     * Zips the tombstone, uploads the zip under event, then cleans up in doFinally, which runs on
     * completion, error or disposal. Without tombstoneUpload, the zip step and the subscription to
     * the upload start on the calling thread.
     */
    private fun uploadCrash(crashFilePath: String, event: String, tombstoneUpload: Boolean) {
        // Set by the map step so doFinally can delete the zip; it stays null if zipping never
        // started.
        var zipFile: File? = null
        var flowable = io.reactivex.Observable.just(File(crashFilePath))
            .map(Function<File, File> {
                // The zip is named after the tombstone and sits beside it, so tombstones uploaded at
                // once never share one; the .zip suffix keeps it out of xCrash's tombstone scan. It is
                // recreated so stale content is dropped.
                zipFile = File(it.parentFile, it.name + ".zip")
                    .also { file -> FileUtils.recreateFile(file) }
                zipFile!!.also { file -> FileZipper.zip(it, file) }
            })
            .flatMap(Function<File, io.reactivex.Observable<String>> {
                StatisticsReporter.uploadAppDump2(
                    it,
                    event,
                    "xCrash_island"
                )
            })
        if (tombstoneUpload) { // 在tombstone模式下，文件压缩以及压缩包上传切换到子线程处理
            flowable = flowable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
        }

        flowable = flowable.doFinally(Action {
            zipFile?.delete()
            if (!oneTrackAvailable) { // 未使用OneTrack时删除tombstone
                TombstoneManager.deleteTombstone(crashFilePath)
            }
        })

        // Results are ignored and errors are only printed, so a failed upload is not retried in
        // this run.
        flowable.subscribe(Consumer<String> { }, Consumer<Throwable> {
            it.printStackTrace()
        })
    }

    /**
     * Gives "key value", e.g. "code null" when the key is absent.
     */
    private fun formatField(map: Map<String, String>, key: String): String {
        return key + " " + map[key]
    }

    /**
     * Reads the time#trace record; split with limit 2 keeps any # inside the trace. A record
     * written 120000 ms ago with the same trace gives 120000 < 300000, so true. Any exception,
     * such as a record without # or a non-numeric time, is logged and gives false.
     */
    private fun isRepeatUpload(crash: String): Boolean {
        try {
            val throwable = FileUtils.readFile(File(crashDir, "throwable"))
            if (!TextUtils.isEmpty(throwable)) {
                val infos = throwable.split("#".toRegex(), 2)
                val time = infos[0].toLong()
                return System.currentTimeMillis() - time < 5 * 60 * 1000 && TextUtils.equals(
                    crash,
                    infos[1]
                )
            }
        } catch (e: Exception) {
            Logger.error("check repeatUpload error!!" + e.message)
        }
        return false
    }

    /**
     * Overwrites the single record, so only the latest Java trace is compared.
     */
    private fun saveThrowable(crashBody: String) {
        FileUtils.ensureDir(crashDir)
        FileUtils.writeFile(File(crashDir, "throwable"), buildThrowableRecord(crashBody))
    }

    private fun buildThrowableRecord(crashBody: String): String {
        return System.currentTimeMillis().toString() + "#" + crashBody
    }

    /**
     * Empty fields mark a crash to skip; handleCrash checks both before reporting.
     */
    data class CrashData(
        val trace: String?,
        val crashType: String?
    )
}
