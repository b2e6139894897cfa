/*
 * Holds one page of user relation records together with the total count, the after cursor, the
 * hasMore flag and two integer follow flags, all filled by Gson through the SerializedName keys.
 * All parameters have defaults, so a no-argument constructor exists and keys absent from the JSON
 * keep 0, null, true or an empty list. The explicit equals, hashCode and toString cover the same
 * six properties. A PatchProxy patch can take over each of these methods, and every exit closes
 * the AppMethodBeat trace it opened.
 */
package com.velberix.island.user.export.model

import com.google.gson.annotations.SerializedName
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.tencent.matrix.trace.core.AppMethodBeat

/**
 * UserRelationData
 *
 * @property total Long data of total
 * @property after String data of after
 * @property hasMore Boolean data of hasMore
 */

data class UserRelationData constructor(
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
     * 关注,被关注等的数据
     */
    @SerializedName("records") var userList: List<UserInfo> = arrayListOf()
) {

    /**
     * Reference identity short-circuits to true. Otherwise the class must match and the six
     * properties are compared in order, stopping at the first that differs.
     */
    override fun equals(other: Any?): Boolean {
        AppMethodBeat.i(16130);
        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(other), this, changeQuickRedirect, false, 3653, arrayOf<Class<*>?>(Any::class.java), Boolean::class.javaPrimitiveType)
        if (proxyResult.isSupported) {
            val isEqual = proxyResult.result as Boolean
            AppMethodBeat.o(16130);
            return isEqual
        }
        if (this === other) {
            AppMethodBeat.o(16130);
            return true
        }
        if (other !is UserRelationData) {
            AppMethodBeat.o(16130);
            return false
        }
        if (total != other.total) {
            AppMethodBeat.o(16130);
            return false
        }
        if (after != other.after) {
            AppMethodBeat.o(16130);
            return false
        }
        if (hasMore != other.hasMore) {
            AppMethodBeat.o(16130);
            return false
        }
        if (followRefresh != other.followRefresh) {
            AppMethodBeat.o(16130);
            return false
        }
        if (followRefreshCopy != other.followRefreshCopy) {
            AppMethodBeat.o(16130);
            return false
        }
        // Compares users pairwise in order using UserInfo.equals, so a reordered list is not
        // equal.
        if (userList != other.userList) {
            AppMethodBeat.o(16130);
            return false
        }
        AppMethodBeat.o(16130);
        return true
    }

    /**
     * Uses the standard 31-multiplier fold over the six compared properties. For example, total 2
     * with after null and hasMore false yields 2, then 62, then 1922 before the follow flags and
     * userList are mixed in.
     */
    override fun hashCode(): Int {
        AppMethodBeat.i(16129);
        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 3652, arrayOfNulls<Class<*>>(0), Int::class.javaPrimitiveType)
        if (proxyResult.isSupported) {
            val patched = proxyResult.result as Int
            AppMethodBeat.o(16129);
            return patched
        }
        var result = total.hashCode()
        result = 31 * result + (after?.hashCode() ?: 0)
        result = 31 * result + (if (hasMore) 1 else 0)
        result = 31 * result + followRefresh.hashCode()
        result = 31 * result + followRefreshCopy.hashCode()
        // Because userList is hashed element by element, changing the list after using the
        // instance as a hash key makes it unfindable.
        result = 31 * result + userList.hashCode()
        AppMethodBeat.o(16129);
        return result;
    }

    /**
     * Prints every property, including every UserInfo in userList, so the output grows with the
     * page.
     */
    override fun toString(): String {
        AppMethodBeat.i(16128);
        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 3651, arrayOfNulls<Class<*>>(0), String::class.java)
        val toString = if (proxyResult.isSupported) proxyResult.result as String else
            "UserRelationData(total=$total, after=$after, hasMore=$hasMore, followRefresh=$followRefresh, followRefreshCopy=$followRefreshCopy, userList=$userList)"
        AppMethodBeat.o(16128);
        return toString;
    }

    /**
     * This is one static patch field for the class, consulted by equals, hashCode and toString.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }


}
