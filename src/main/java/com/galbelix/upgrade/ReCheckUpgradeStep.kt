/*
 * A dialog-check step that, in debug mode only, re-checks for an internal build at most once per
 * instance. check filters the reCheck flag on hasReChecked and AppEnvUtil.isDebugMode. When the
 * flag passes, the step marks itself as done, switches to the Android main thread and returns the
 * Observable from InternalUpgradeChecker.checkForInternalUpdate. A blocked check completes without
 * emitting, and any error becomes false.
 */
package com.galbelix.upgrade

import androidx.appcompat.app.AppCompatActivity
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonbase.dialog.DialogChecker
import com.galbelix.commonbase.util.AppEnvUtil
import com.galbelix.upgrade.update.InternalUpgradeChecker
import com.tencent.matrix.trace.core.AppMethodBeat
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

class ReCheckUpgradeStep : DialogChecker {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Flipped to true in flatMap once a check passes the filter and is never cleared, so later
     * checks on this instance always complete empty.
     */
    private var hasReChecked = false

    /**
     * Uses 0, whereas ReCheckFlaggedUpgradeStep uses 2.
     */
    override val priority: Int = 0

    override fun check(activity: AppCompatActivity, reCheck: Boolean): Observable<Boolean> {
        AppMethodBeat.i(20363)
        // reCheck is boxed as a byte 1 or 0 for the proxy; a patch can supply the entire result
        // Observable.
        val proxyResult = PatchProxy.proxy(arrayOf(activity, (if (reCheck) 1 else 0).toByte()), this, changeQuickRedirect, false, 8256, arrayOf(AppCompatActivity::class.java, Boolean::class.java), Observable::class.java)
        if (proxyResult.isSupported) {
            AppMethodBeat.o(20363)
            return proxyResult.result as Observable<Boolean>
        }
        // 尚未重新检查过且处于调试模式时，重新拉取版本信息，检测是否有新版本
        val checkObservable = Observable.just(reCheck).filter(Predicate<Boolean> { value ->
            AppMethodBeat.i(20364)
            AppMethodBeat.i(20365)
            val filterResult = PatchProxy.proxy(arrayOf(value), this, changeQuickRedirect, false, 8257, arrayOf(Boolean::class.javaObjectType), Boolean::class.java)
            if (filterResult.isSupported) {
                AppMethodBeat.o(20365)
                AppMethodBeat.o(20364)
                return@Predicate filterResult.result as Boolean
            }
            // Equivalent to !hasReChecked && isDebugMode(). Example: a debug build that has not
            // re-checked gives true; a non-debug build gives false whatever hasReChecked holds.
            val shouldCheck = !(hasReChecked || !AppEnvUtil.isDebugMode())
            AppMethodBeat.o(20365)
            AppMethodBeat.o(20364)
            shouldCheck
        }).flatMap(Function<Boolean, Observable<Boolean>> { value ->
            AppMethodBeat.i(20366)
            AppMethodBeat.i(20367)
            val flatMapResult = PatchProxy.proxy(arrayOf(value), this, changeQuickRedirect, false, 8258, arrayOf(Boolean::class.javaObjectType), Observable::class.java)
            if (flatMapResult.isSupported) {
                AppMethodBeat.o(20367)
                AppMethodBeat.o(20366)
                return@Function flatMapResult.result as Observable<Boolean>
            }
            // Marked before the internal check runs, so an error in that check does not allow a
            // second attempt.
            hasReChecked = true
            // The internal check is called on the main thread with the captured activity; the
            // reCheck value itself is not forwarded.
            val upgradeObservable = Observable.just(activity).observeOn(AndroidSchedulers.mainThread()).flatMap(Function<AppCompatActivity, Observable<Boolean>> { current ->
                AppMethodBeat.i(20368)
                AppMethodBeat.i(20369)
                val innerResult = PatchProxy.proxy(arrayOf(current), this, changeQuickRedirect, false, 8259, arrayOf(AppCompatActivity::class.java), Observable::class.java)
                if (innerResult.isSupported) {
                    AppMethodBeat.o(20369)
                    AppMethodBeat.o(20368)
                    return@Function innerResult.result as Observable<Boolean>
                }
                val checkResult = InternalUpgradeChecker.checkForInternalUpdate(activity)
                AppMethodBeat.o(20369)
                AppMethodBeat.o(20368)
                checkResult
            })
            AppMethodBeat.o(20367)
            AppMethodBeat.o(20366)
            upgradeObservable
        }).onErrorReturn(Function<Throwable, Boolean> { error ->
            AppMethodBeat.i(20370)
            AppMethodBeat.i(20371)
            val errorResult = PatchProxy.proxy(arrayOf(error), this, changeQuickRedirect, false, 8260, arrayOf(Throwable::class.java), Boolean::class.java)
            if (errorResult.isSupported) {
                AppMethodBeat.o(20371)
                AppMethodBeat.o(20370)
                return@Function errorResult.result as Boolean
            }
            AppMethodBeat.o(20371)
            AppMethodBeat.o(20370)
            // Any failure upstream, including one thrown by a patch, turns into one false emission
            // instead of an error.
            false
        })
        AppMethodBeat.o(20363)
        return checkObservable
    }
}
