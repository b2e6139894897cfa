/*
 * Sends formatted log lines to Logan and moves the log file to a temp file as it nears its size
 * limit. init must run first: unless a config is already set, it fills the shared config from
 * default LogConfig settings, then starts Logan. Every write runs the rotation check before
 * writing.
 */
package com.galbelix.commonbase.log

import android.text.TextUtils
import com.xiaomi.bn.logan.Logan
import com.xiaomi.bn.logan.LoganConfig
import com.xiaomi.bn.utils.coreutils.FileUtils
import com.xiaomi.bn.utils.logger.LogConfig
import com.xiaomi.bn.utils.logger.LogPrinter
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LoganLogger : LogPrinter {

    override fun warn(tag: String?, msg: String?) {
        writeLog("w", tag, msg)
    }

    override fun error(msg: String?, tr: Throwable?) {

    }

    override fun error(tag: String?, msg: String?, tr: Throwable?) {

    }

    override fun verbose(tag: String?, msg: String?) {
        writeLog("v", tag, msg)
    }

    override fun init(logPath: String?) {
        if (LoganConfigHolder.config == null) {
            val logConfig = LogConfig.Builder().build()
            LoganConfigHolder.config = buildLoganConfig(logConfig)
        }
        Logan.init(LoganConfigHolder.config)
        Logan.setDebug(config?.isDebug() ?: false)
        rotateIfNeeded(LoganConfigHolder.config)
    }

    override fun info(tag: String?, msg: String?) {
        writeLog("i", tag, msg)
    }

    override fun debug(tag: String?, msg: String?) {
        writeLog("d", tag, msg)
    }

    /**
     * Counts calls to rotateIfNeeded, including the one from init, and is read and reset only
     * inside that synchronized method.
     */
    private var writeCount = 0

    private fun writeLog(level: String, tag: String?, msg: String?) {
        rotateIfNeeded(LoganConfigHolder.config)
        try {
            // Tag Net, msg ok and level i give "Level : i, TAG : Net , ok"; a null or empty tag
            // gives "Level : i, ok".
            Logan.write(if (TextUtils.isEmpty(tag)) "Level : $level, $msg" else "Level : $level, TAG : $tag , $msg", 1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Checks the log size every 100 calls and moves the log to the temp file when it nears the limit.
    @Synchronized
    private fun rotateIfNeeded(config: LoganConfig?) {
        // The first 100 calls only count, so the size check runs on the 101st call and then on
        // every 101st call after each reset.
        if (writeCount < 100) {
            writeCount++
            return
        }
        writeCount = 0
        val file = File("${config?.logDir()}${File.separator}${config?.logFileName()}")
        if (!file.exists()) return
        // Rotation starts 512000 bytes before the limit: with the 4194304 fallback, a 3700000-byte
        // log gives 4212000 and is moved.
        if ((FileUtils.getFileLength(file) + 512000) >= (config?.maxFileSize() ?: (4 * 1024 * 1024L))) {
            val targetFile = File("${config?.logDir()}${File.separator}${config?.tempFileName()}")
            moveFileAsync(file, targetFile)
        }
    }

    private fun moveFileAsync(srcFile: File, targetFile: File) {
        // Runs in a coroutine and returns at once; any existing temp file is deleted first so the
        // rename can take its name.
        GlobalScope.launch {
            if (FileUtils.isFileExists(targetFile)) {
                FileUtils.deleteFile(targetFile)
            }
            srcFile.renameTo(targetFile)
        }
    }

    private fun buildLoganConfig(logConfig: LogConfig): LoganConfig {
        return LoganConfig.Builder()
            .setCachePath(logConfig.cachePath())
            .setKeepDays(logConfig.keepDays())
            .setMaxFileSize(logConfig.maxFileSize())
            .setDebug(logConfig.isDebug())
            .setLogDir(logConfig.logDir())
            .setLogFileName(logConfig.logFileName())
            .setTempFileName(logConfig.tempFileName())
            .build()
    }

    companion object {
        val config: LoganConfig?
            get() = LoganConfigHolder.config
    }
}
