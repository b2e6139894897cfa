/*
 * Sends a favorite or unfavorite request for a video through FeedApi and reports the outcome to an
 * optional callback on the main thread. Null ids are passed through
 * BaseTypeUtils.ensureStringValidate first.
 */
package com.velberix.island.feed.component.favorite.action

import com.velberix.island.feed.api.FeedApi
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonbase.util.BaseTypeUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object FavoriteAction {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    fun toggleFavorite(videoId: String?, authorId: String?, favorite: Boolean, callback: ((Boolean) -> Unit)?) {
        // The Boolean is passed to PatchProxy as a byte, 1 or 0.
        if (PatchProxy.proxy(arrayOf<Any?>(videoId, authorId, if (favorite) 1.toByte() else 0.toByte(), callback), this, changeQuickRedirect, false, 659, arrayOf(String::class.java, String::class.java, Boolean::class.javaPrimitiveType, Function1::class.java), Void.TYPE).isSupported) return
        FeedApi.getApi().favoriteVideo(BaseTypeUtils.ensureStringValidate(videoId), BaseTypeUtils.ensureStringValidate(authorId), favorite)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.body() }
            .filter { it.status == 200 }
            .subscribe({
                callback?.invoke(true)
            },{
                it.printStackTrace()
                // Request failures, including a null body rejected by map, report false.
                callback?.invoke(false)
            })
    }
}
