/*
 * Configures UserVideoFeedListFragment for the favorites list: fixed type and title keys, an
 * empty-message resource, and no interception of the enter flow. getObservable requests
 * "like-list" for mUserId starting at after. It runs checkLoadError on each response's status as a
 * side effect, then maps each response to its MyVideoList. Methods with a patch check consult a
 * Robust redirect first and return the patched value when supported. Each such method brackets its
 * work with Matrix trace marks that share one id.
 */
package com.velberix.island.user.fragment

import com.velberix.island.user.R
import com.velberix.island.user.message.MyVideoList
import com.velberix.island.user.net_service.UserFeedService
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.tencent.matrix.trace.core.AppMethodBeat
import io.reactivex.Observable

class UserFavoriteListFragment : UserVideoFeedListFragment() {
    override fun getEmptyMsgResId(): Int {
        // Resource id the parent fragment uses as the message for an empty list.
        return R.string.empty_tip_favorite
    }

    /**
     * Returns false for every viewObject unless a patch supplies another answer.
     */
    override fun needInterceptEnterFlow(viewObject: ViewObject<*>): Boolean {
        AppMethodBeat.i(16367)

        // viewObject goes in the argument array and its class in the type array; javaPrimitiveType
        // declares a primitive boolean return.
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(viewObject), this, changeQuickRedirect, false, 3844, arrayOf<Class<*>>(ViewObject::class.java), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            var patched = result.result as Boolean
            AppMethodBeat.o(16367)
            return patched
        }

        AppMethodBeat.o(16367)
        return false
    }

    override fun getType(): String {
        // A constant type key; the request below uses "like-list", not this value.
        return "favorite"
    }

    /**
     * Returned as-is, with no patch check, unlike the relation fragments' titles.
     */
    override fun getFragmentTitle(): String = "user_favorite"


    override fun getObservable(): Observable<MyVideoList?> {
            AppMethodBeat.i(16368)

            // A supported patch result replaces the whole pipeline below, including the status
            // check and mapping.
            val result: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 3845, arrayOf<Class<*>>(), Observable::class.java)
            if (result.isSupported) {
                var patched: Observable<MyVideoList?> = result.result as Observable<MyVideoList?>
                AppMethodBeat.o(16368)
                return patched
            } else {
                // mUserId and after are read once, as arguments, when the Observable is built, so
                // a later change to after takes effect only on a new getObservable call.
                var videos: Observable<MyVideoList?> = UserFeedService.instance.getVideo("like-list", this.mUserId, this.after).doOnNext(object : io.reactivex.functions.Consumer<ModelBase<MyVideoList>> {
                    override fun accept(base: ModelBase<MyVideoList>) {
                        AppMethodBeat.i(16372)
                        // doOnNext runs before map, so checkLoadError sees each raw response,
                        // including those whose data is null.
                        this.handleResult(base)
                        AppMethodBeat.o(16372)
                    }

                    fun handleResult(base: ModelBase<MyVideoList>) {
                        AppMethodBeat.i(16373)
                        // Patches for this consumer go through statusCheckRedirect and not the
                        // fragment's redirect, because this here refers to the anonymous Consumer.
                        val patchResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(base), this, statusCheckRedirect, false, 3848, arrayOf<Class<*>>(ModelBase::class.java), Void.TYPE)
                        if (patchResult.isSupported) {
                            AppMethodBeat.o(16373)
                        } else {
                            // The qualified this is needed to reach the fragment from inside the
                            // anonymous Consumer.
                            this@UserFavoriteListFragment.checkLoadError(base.status)
                            AppMethodBeat.o(16373)
                        }
                    }
                }).map(DataExtractor)
                AppMethodBeat.o(16368)
                return videos
            }
        }


    override fun onDestroyView() {
        AppMethodBeat.i(16371)
        // Only adds trace marks around the parent's teardown.
        super.onDestroyView()
        AppMethodBeat.o(16371)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        // Patch redirect used by the load-status consumer in [observable]
        @JvmField
        var statusCheckRedirect: ChangeQuickRedirect? = null

        /**
         * Maps each response to its data field. A null data becomes an empty MyVideoList, since
         * map must not emit null.
         */
        private object DataExtractor : io.reactivex.functions.Function<ModelBase<MyVideoList>, MyVideoList?> {

            /**
             * Delegates to extractData so that the patch check sits in one method.
             */
            override fun apply(base: ModelBase<MyVideoList>): MyVideoList? {
                AppMethodBeat.i(16374)
                val data = this.extractData(base)
                AppMethodBeat.o(16374)

                return data
            }

            fun extractData(base: ModelBase<MyVideoList>): MyVideoList? {
                AppMethodBeat.i(16375)
                // Uses the object's own patchRedirect, so a patch can replace this mapping
                // separately from the fragment's methods.
                val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(base), this, patchRedirect, false, 3849, arrayOf<Class<*>>(ModelBase::class.java), MyVideoList::class.java)
                if (result.isSupported) {
                    var patched = result.result as MyVideoList?
                    AppMethodBeat.o(16375)
                    return patched
                } else {
                    // A non-null data is returned as the same object; only a missing one is
                    // replaced by a new MyVideoList().
                    var data = base.data ?: MyVideoList()
                    AppMethodBeat.o(16375)
                    return data
                }
            }

            /**
             * Read by extractData; while it is null, the mapping runs its own body.
             */
            @JvmField
            var patchRedirect: ChangeQuickRedirect? = null
        }
    }
}
