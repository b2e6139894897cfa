/*
 * Holds one page of island records together with the total count, the paging cursor in after, the
 * hasMore flag and three integer follow flags, all mapped from JSON keys by Gson SerializedName
 * annotations. Every constructor parameter has a default, so Kotlin generates a no-argument
 * constructor, and values for keys missing from the JSON keep those defaults: 0, null, true and an
 * empty list. equals, hashCode and toString are written out field by field. A PatchProxy patch can
 * replace each of them before the local logic runs.
 */
package com.velberix.island.user.export.model

import com.google.gson.annotations.SerializedName
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.tencent.matrix.trace.core.AppMethodBeat

/**
 * UserIslandData
 *
 * @property total Long data of total
 * @property after String data of after
 * @property hasMore Boolean data of hasMore
 * @property islandList List<IslandInfo>
 */

data class UserIslandData constructor(
    /**
     * 总的数据
     */
    @SerializedName("total") var total: Long = 0,
    /**
     * 分页的标记
     */
    @SerializedName("after") var after: String? = null,
    /**
     * 是否还有更多
     */
    @SerializedName("hasMore") var hasMore: Boolean = true,
    /**
     * 0是没有添加关注用户，1是添加过关注用户
     */
    @SerializedName("followRefresh") var followRefresh: Int = 0,
    /**
     * 0是没有添加关注用户，1是添加过关注用户
     */
    @SerializedName("followRefreshCopy") var followRefreshCopy: Int = 0,
    /**
     * 0是没有添加关注岛屿，1是添加过关注岛屿
     */
    @SerializedName("followIslandRefresh") var followIslandRefresh: Int = 0,
    @SerializedName("records") var islandList: List<IslandInfo> = arrayListOf()
) {

    /**
     * Checks identity first, then type, then every property in declaration order, and returns
     * false at the first mismatch.
     */
    override fun equals(other: Any?): Boolean {
        AppMethodBeat.i(16125);
        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(other), this, changeQuickRedirect, false, 3648, arrayOf<Class<*>?>(Any::class.java), Boolean::class.javaPrimitiveType)
        if (proxyResult.isSupported) {
            val isEqual = proxyResult.result as Boolean
            AppMethodBeat.o(16125);
            return isEqual
        }
        if (this === other) {
            AppMethodBeat.o(16125);
            return true
        }
        if (other !is UserIslandData) {
            AppMethodBeat.o(16125);
            return false
        }
        if (total != other.total) {
            AppMethodBeat.o(16125);
            return false
        }
        if (after != other.after) {
            AppMethodBeat.o(16125);
            return false
        }
        if (hasMore != other.hasMore) {
            AppMethodBeat.o(16125);
            return false
        }
        if (followRefresh != other.followRefresh) {
            AppMethodBeat.o(16125);
            return false
        }
        if (followRefreshCopy != other.followRefreshCopy) {
            AppMethodBeat.o(16125);
            return false
        }
        if (followIslandRefresh != other.followIslandRefresh) {
            AppMethodBeat.o(16125);
            return false
        }
        // List equality is order-sensitive and relies on each IslandInfo's equals, so the same
        // islands in a different order compare unequal.
        if (islandList != other.islandList) {
            AppMethodBeat.o(16125);
            return false
        }
        AppMethodBeat.o(16125);
        return true
    }

    /**
     * Folds the same seven properties that equals compares, multiplying by 31 at each step, so
     * equal instances hash alike. For example, total 5 with after null and hasMore true gives 5,
     * then 155, then 4806 before the remaining fields are added.
     */
    override fun hashCode(): Int {
        AppMethodBeat.i(16124);
        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 3647, arrayOfNulls<Class<*>>(0), Int::class.javaPrimitiveType)
        if (proxyResult.isSupported) {
            val patched = proxyResult.result as Int
            AppMethodBeat.o(16124);
            return patched
        }
        var result = total.hashCode()
        result = 31 * result + (after?.hashCode() ?: 0)
        // hasMore contributes 1 or 0 directly instead of calling Boolean.hashCode.
        result = 31 * result + (if (hasMore) 1 else 0)
        result = 31 * result + followRefresh.hashCode()
        result = 31 * result + followRefreshCopy.hashCode()
        result = 31 * result + followIslandRefresh.hashCode()
        // The list hash covers every IslandInfo, so hashing costs time in proportion to the page
        // size, and a list mutated after insertion into a hash set changes the hash.
        result = 31 * result + islandList.hashCode()
        AppMethodBeat.o(16124);
        return result;
    }

    /**
     * Prints all seven properties, and islandList is printed through its own toString, so the
     * string grows with every record on the page.
     */
    override fun toString(): String {
        AppMethodBeat.i(16123);
        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 3646, arrayOfNulls<Class<*>>(0), String::class.java)
        val toString = if (proxyResult.isSupported) proxyResult.result as String else
            "UserIslandData(total=$total, after=$after, hasMore=$hasMore, followRefresh=$followRefresh, followRefreshCopy=$followRefreshCopy, followIslandRefresh=$followIslandRefresh, islandList=$islandList)"
        AppMethodBeat.o(16123);
        return toString;
    }

    /**
     * This static redirect is shared by all instances and read by each proxied method above.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }


}
