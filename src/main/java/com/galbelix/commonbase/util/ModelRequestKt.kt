/*
 * Wraps a suspending network call that yields ModelBase, so callers get either a success flag with
 * a message or the model itself. Failures become null instead of being thrown. Each helper
 * launches on Main in GlobalScope, runs the block on IO, logs any Exception and resumes the
 * waiting caller from Main.
 */
package com.galbelix.commonbase.util

import com.galbelix.commonbase.model.ModelBase
import com.xiaomi.bn.utils.logger.Logger
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * @description 来源网络的返回 model 直接判断状态返回 boolean
 * @return 返回 Pair 值 ：Boolean msg, msg 可能为 null
 */

suspend fun requestStatus(block: suspend () -> ModelBase<String>?): Pair<Boolean, String?> =
    suspendCancellableCoroutine {
        // The suspended caller continues only when this launched coroutine calls resume.
        GlobalScope.launch(Main) {
            val result: ModelBase<String>? = try {
                withContext(IO) {
                    block()
                }
            } catch (e: Exception) {
                Logger.log("", e.message)
                null
            }
            // 请求异常或结果为 null 时返回 false
            if (result == null) {
                it.resume(Pair(false, null))
            } else {
                // Only status 200 counts as success; for example, status 401 with msg "x" yields
                // Pair(false, "x").
                if (result.status != 200) {
                    it.resume(Pair(false, result.msg))
                } else {
                    it.resume(Pair(true, result.msg))
                }
            }
        }
    }


/**
 * @description 来源网络的返回 model 直接返回，请求异常时返回 null
 * @return 返回 ModelBase 值
 */

suspend fun <T> requestModel(block: suspend () -> ModelBase<T>?): ModelBase<T>? = suspendCancellableCoroutine {
    GlobalScope.launch(Main) {
        val result: ModelBase<T>? = try {
            withContext(IO) {
                block()
            }
        } catch (e: Exception) {
            Logger.log("", e.message)
            null
        }
        // A null here covers both a thrown exception and a block that returned null, and the
        // caller cannot tell them apart.
        it.resume(result)
    }
}
