package com.galbelix.commonbase.patch

import android.content.Context
import com.xiaomi.bn.utils.coreutils.AppContext
import java.io.File

/**
 * Where patch files live (under filesDir/patch) and which patch is current: its md5 and the
 * folder it was unpacked into, kept across starts.
 */
object PatchPaths {
    private const val PATCH_FILE = "patch.jar"

    private val prefs
        get() = AppContext.getContext().getSharedPreferences("patch_pref", Context.MODE_PRIVATE)

    /** The working folder, created on demand, with a trailing separator. */
    fun workDir(): String {
        val dir = File(AppContext.getContext().filesDir, "patch")
        dir.mkdirs()
        return dir.path + File.separator
    }

    /** Where a downloaded patch archive is unpacked. */
    fun unzipDir(): String = workDir() + "unzip"

    /** The folder of the current patch, or the unpack folder when none is recorded. */
    fun patchDir(): String = prefs.getString("patch_dir", null) ?: unzipDir()

    fun setPatchDir(dir: String?) {
        prefs.edit().putString("patch_dir", dir).apply()
    }

    /** The patch file inside the patch folder. */
    fun patchFilePath(): String = patchDir() + File.separator + PATCH_FILE

    fun currentHash(): String? = prefs.getString("patch_hash", null)

    fun setCurrentHash(hash: String?) {
        prefs.edit().putString("patch_hash", hash).apply()
    }
}
