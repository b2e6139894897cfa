/*
 * Wraps MMKV setup and store access. openStore initializes MMKV with the application context if
 * init has not run, and default caches the default instance after its first use.
 */
package com.galbelix.commonbase.storage

import android.content.Context
import com.tencent.mmkv.MMKV
import com.xiaomi.bn.utils.coreutils.AppContext

object MmkvStore {
    private var rootDir: String? = null
    fun init(context: Context) {
        rootDir = MMKV.initialize(context)
    }

    /**
     * MMKV.initialize returns the root directory, so a null or empty result counts as not
     * initialized.
     */
    val isInitialized: Boolean
        get() = !rootDir.isNullOrEmpty()

    // 名称为空或空白时返回默认实例
    fun openStore(name: String?, mode: Int): MMKV {
        if (!isInitialized) {
            init(AppContext.getApplicationContext())
        }
        // Whitespace-only names also map to the default instance.
        return if (name.isNullOrBlank()) {
            MMKV.defaultMMKV()
        } else {
            MMKV.mmkvWithID(name, mode)
        }
    }

    fun openStore(name: String?): MMKV {
        return openStore(name, MMKV.SINGLE_PROCESS_MODE)
    }

    private var defaultStore: MMKV? = null

    @JvmStatic
    val default: MMKV
        get() {
            if (defaultStore == null) {
                defaultStore = MMKV.defaultMMKV()
            }
            return defaultStore!!
        }
}
