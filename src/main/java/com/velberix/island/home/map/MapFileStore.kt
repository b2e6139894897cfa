/*
 * Reads and writes named text files in a map_file folder under the app's internal files directory.
 * readConfig turns a null read into an empty string, which loadLocalCache treats as no cache.
 * writeConfig prepares the folder before each write.
 */
package com.velberix.island.home.map

import com.xiaomi.bn.utils.coreutils.AppContext
import com.xiaomi.bn.utils.coreutils.FileUtils
import java.io.File

object MapFileStore {
    private val cacheDir = File(AppContext.getApplicationContext().filesDir, "map_file")
    fun readConfig(fileName: String): String {
        return FileUtils.readString(File(cacheDir, fileName)) ?: ""
    }

    fun writeConfig(fileName: String, config: String) {
        FileUtils.prepareDir(cacheDir)
        FileUtils.writeString(File(cacheDir, fileName), config)
    }
}
