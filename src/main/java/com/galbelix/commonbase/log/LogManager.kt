/*
 * Resolves where a log type's log and temp files live. The NORMAL type takes its directory from
 * the default log config and uses fixed file names. Any other type takes the directory and both
 * names from the Logan config. Both methods create the directory before building the path.
 */
package com.galbelix.commonbase.log

import com.xiaomi.bn.utils.logger.DefaultLogConfig
import java.io.File

object LogManager {
    @Retention(AnnotationRetention.SOURCE)
    annotation class Type {
        companion object {
            const val NORMAL = 0
        }
    }

    fun getAppLogFile(@Type type: Int): File {
        // NORMAL uses the default log config and fixed file names; any other type reads
        // LoganLogger.config, which stays null until LoganLogger.init runs.
        val parentPath = if (type == Type.NORMAL) DefaultLogConfig.sLogConfig.logDir() else LoganLogger.config?.logDir()
        val filePath = if (type == Type.NORMAL) "applog.txt" else LoganLogger.config?.logFileName()
        val file = File(parentPath)
        if (!file.isDirectory || !file.exists()) {
            file.mkdirs()
        }
        // Only a path is returned; no file is created or opened here, and the result of mkdirs is
        // not checked.
        return File(file, filePath)
    }

    fun getTempLogFile(@Type type: Int): File {
        val parentPath = if (type == Type.NORMAL) DefaultLogConfig.sLogConfig.logDir() else LoganLogger.config?.logDir()
        val filePath = if (type == Type.NORMAL) "temp.txt" else LoganLogger.config?.tempFileName()
        val file = File(parentPath)
        if (!file.isDirectory || !file.exists()) {
            file.mkdirs()
        }
        return File(file, filePath)
    }
}
