/*
 * Reads the latest records buffered by AppMethodBeat and returns the ids of the method-entry
 * records among them, logging the list. getRecentMethodIds finds the newest slot by reading the
 * sIndex field through reflection. It then copies the records from up to 400 slots below that slot
 * and decodes each one with the two bit helpers.
 */
package com.velberix.island.trace

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.utils.coreutils.ReflectUtils
import com.xiaomi.bn.utils.logger.Logger
import java.util.LinkedList

@JvmField
var changeQuickRedirect: ChangeQuickRedirect? = null

private val maxStackDepth = 200

@Suppress("UNCHECKED_CAST")
fun getRecentMethodIds(): LinkedList<Int> {
    AppMethodBeat.i(11520)
    val result = PatchProxy.proxy(arrayOf<Any>(), null, changeQuickRedirect, true, 33, arrayOf<Class<*>>(), LinkedList::class.java)
    if (result.isSupported) {
        val recentIds = result.result as LinkedList<Int>
        AppMethodBeat.o(11520)
        return recentIds
    }
    val stackTop = ReflectUtils.getFieldValue(AppMethodBeat::class.java, AppMethodBeat.getInstance(), "sIndex") as Int - 1
    var stackBtm = stackTop
    val newStack = LinkedList<Int>()
    // 200 shl 1 is 400. For example, sIndex 1000 gives top 999 and bottom 599, while sIndex 150
    // clamps the bottom to 0.
    stackBtm -= maxStackDepth shl 1
    if (stackBtm < 0) {
        stackBtm = 0
    }
    // False only for sIndex 0, which returns an empty list without logging.
    if (stackBtm <= stackTop) {
        val data = AppMethodBeat.getInstance().copyData(AppMethodBeat.IndexRecord(stackBtm))
        for (n in (data.size - 1) downTo 0) {
            val i = data[n]
            val methodId = extractMethodId(i)
            // 跳过 id 为 1048574 的记录
            if (methodId != 1048574 && isEntryRecord(i)) {
                newStack.add(methodId)
            }
        }
        Logger.log("method call stack:${newStack}")
    }
    AppMethodBeat.o(11520)
    return newStack
}

/**
 * methodId 位于记录的第 43~62 位
 */
private fun extractMethodId(data: Long): Int {
    return ((data shr 43).toInt() and 0xFFFFF)
}

/**
 * 记录最高位（第 63 位）是否为 1
 */
private fun isEntryRecord(data: Long): Boolean {
    // shr 63 is arithmetic, so the result is 1 exactly when the record is negative as a Long.
    return ((data shr 63).toInt() and 1) == 1
}
