/*
 * Supplies the fans variant of UserRelationListFragment. isFollowChannel is false, and the source
 * label, empty tip and title each pick one of two strings by isSelf(). Each string getter first
 * asks Robust's PatchProxy whether a patch replaces it and returns that value if so. Matrix enter
 * and exit marks with one shared id bracket each getter on every return path.
 */
package com.velberix.island.user.fragment

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.tencent.matrix.trace.core.AppMethodBeat

class UserFansListFragment : UserRelationListFragment() {
    /**
     * UserFollowListFragment returns true here.
     */
    override fun isFollowChannel(): Boolean = false

    override fun getSource(): String {
            AppMethodBeat.i(16361)

            // Empty argument and type arrays describe this no-argument getter, and a supported
            // result is cast straight to String.
            val result: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 3839, arrayOf<Class<*>>(), String::class.java)
            if (result.isSupported) {
                var patched = result.result as String
                AppMethodBeat.o(16361)
                return patched
            }

            // isSelf() true selects the first string, false the second; the other two getters use
            // the same split.
            var text: String = if (this.isSelf()) "我的粉丝列表" else "Ta的粉丝列表"
            AppMethodBeat.o(16361)
            return text
        }

    override fun getEmptyTip(): String {
            AppMethodBeat.i(16362)

            val result: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 3840, arrayOf<Class<*>>(), String::class.java)
            if (result.isSupported) {
                var patched = result.result as String
                AppMethodBeat.o(16362)
                return patched
            }

            var text: String = if (this.isSelf()) "发表优质作品会获得大量粉丝哦~" else "该用户还没有粉丝哦~"
            AppMethodBeat.o(16362)
            return text
        }

    override fun getFragmentTitle(): String {
            AppMethodBeat.i(16363)

            val result: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 3841, arrayOf<Class<*>>(), String::class.java)
            if (result.isSupported) {
                var patched = result.result as String
                AppMethodBeat.o(16363)
                return patched
            }

            var text: String = if (this.isSelf()) "我的-粉丝" else "Ta的-粉丝"
            AppMethodBeat.o(16363)
            return text
        }

    override fun onDestroyView() {
        AppMethodBeat.i(16366)
        super.onDestroyView()
        AppMethodBeat.o(16366)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
