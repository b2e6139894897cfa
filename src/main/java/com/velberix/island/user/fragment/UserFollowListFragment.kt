/*
 * Supplies the follow variant of UserRelationListFragment. isFollowChannel returns true, and the
 * source label, empty tip and title each choose between two strings by isSelf(). Before its own
 * branch, each string getter lets Robust's PatchProxy supply a replacement value. Matrix trace
 * marks bracket each getter, with the exit mark repeated on both return paths.
 */
package com.velberix.island.user.fragment

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.tencent.matrix.trace.core.AppMethodBeat

class UserFollowListFragment : UserRelationListFragment() {
    /**
     * The fans fragment returns false here; the two classes otherwise differ only in their strings
     * and trace ids.
     */
    override fun isFollowChannel(): Boolean = true

    override fun getSource(): String {
            AppMethodBeat.i(16395)

            // A supported result skips the isSelf() branch entirely and is cast directly to
            // String.
            val result: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 3891, arrayOf<Class<*>>(), String::class.java)
            if (result.isSupported) {
                var patched = result.result as String
                AppMethodBeat.o(16395)
                return patched
            }

            // The first string is used when isSelf() is true, the second otherwise.
            var text: String = if (this.isSelf()) "我的关注列表" else "Ta的关注列表"
            AppMethodBeat.o(16395)
            return text
        }

    override fun getEmptyTip(): String {
            AppMethodBeat.i(16396)

            val result: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 3892, arrayOf<Class<*>>(), String::class.java)
            if (result.isSupported) {
                var patched = result.result as String
                AppMethodBeat.o(16396)
                return patched
            }

            // Same isSelf() split as the source label, so both texts always describe the same
            // side.
            var text: String = if (this.isSelf()) "你还没有关注任何作者哦~" else "Ta还没有关注任何作者哦~"
            AppMethodBeat.o(16396)
            return text
        }

    override fun getFragmentTitle(): String {
            AppMethodBeat.i(16397)

            val result: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 3893, arrayOf<Class<*>>(), String::class.java)
            if (result.isSupported) {
                var patched = result.result as String
                AppMethodBeat.o(16397)
                return patched
            }

            // The title follows the same two-way choice.
            var text: String = if (this.isSelf()) "我的-关注" else "Ta的-关注"
            AppMethodBeat.o(16397)
            return text
        }


    override fun onDestroyView() {
        AppMethodBeat.i(16400)
        super.onDestroyView()
        AppMethodBeat.o(16400)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
