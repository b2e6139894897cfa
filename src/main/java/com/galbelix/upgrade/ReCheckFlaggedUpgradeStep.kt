/*
 * A dialog-check step that re-fetches upgrade information at most once per instance, and only when
 * none was fetched today. check passes the reCheck flag through a filter, which drops it if this
 * step has already run or the stored last update time falls on today. Otherwise the step sets
 * hasReChecked, switches to the Android main thread and returns what
 * UpdateManager.fetchUpdateModel emits. A filtered-out check completes with no value, and any
 * error becomes a single false.
 */
package com.galbelix.upgrade

import androidx.appcompat.app.AppCompatActivity
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonbase.dialog.DialogChecker
import com.galbelix.upgrade.prefs.UpdatePrefs
import com.galbelix.upgrade.update.UpdateManager
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.utils.coreutils.TimeUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

class ReCheckFlaggedUpgradeStep : DialogChecker {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Set inside flatMap when the chain is subscribed and reaches the fetch, not when check is
     * called; it is never reset, so this instance fetches at most once.
     */
    private var hasReChecked = false

    override val priority: Int = 2

    override fun check(activity: AppCompatActivity, reCheck: Boolean): Observable<Boolean> {
        AppMethodBeat.i(20373)
        // The Boolean reCheck is boxed as a byte 1 or 0 for the patch proxy; a patched result
        // replaces the whole Observable.
        val proxyResult = PatchProxy.proxy(arrayOf(activity, (if (reCheck) 1 else 0).toByte()), this, changeQuickRedirect, false, 8261, arrayOf(AppCompatActivity::class.java, Boolean::class.java), Observable::class.java)
        if (proxyResult.isSupported) {
            AppMethodBeat.o(20373)
            return proxyResult.result as Observable<Boolean>
        }
        // 尚未重新检查过且今天还没有拉取过升级信息时，重新拉取升级信息，检测是否有新版本
        val checkObservable = Observable.just(reCheck).filter(Predicate<Boolean> { value ->
            AppMethodBeat.i(20374)
            AppMethodBeat.i(20375)
            val filterResult = PatchProxy.proxy(arrayOf(value), this, changeQuickRedirect, false, 8262, arrayOf(Boolean::class.javaObjectType), Boolean::class.java)
            if (filterResult.isSupported) {
                AppMethodBeat.o(20375)
                AppMethodBeat.o(20374)
                return@Predicate filterResult.result as Boolean
            }
            // The emitted reCheck value is not used here. Example: hasReChecked false and last
            // update yesterday gives true, so the fetch runs; hasReChecked true, or an update time
            // that is today, gives false, and the Observable completes empty.
            val shouldCheck = !(hasReChecked || TimeUtils.isToday(UpdatePrefs.getLastUpdateTime()))
            AppMethodBeat.o(20375)
            AppMethodBeat.o(20374)
            shouldCheck
        }).flatMap(Function<Boolean, Observable<Boolean>> { value ->
            AppMethodBeat.i(20376)
            AppMethodBeat.i(20377)
            val flatMapResult = PatchProxy.proxy(arrayOf(value), this, changeQuickRedirect, false, 8263, arrayOf(Boolean::class.javaObjectType), Observable::class.java)
            if (flatMapResult.isSupported) {
                AppMethodBeat.o(20377)
                AppMethodBeat.o(20376)
                return@Function flatMapResult.result as Observable<Boolean>
            }
            // Set before the fetch is subscribed, so a fetch that fails still counts as the one
            // re-check for this instance.
            hasReChecked = true
            // fetchUpdateModel is invoked on the main thread whatever thread the upstream ran on;
            // it gets the captured activity, the same object as current, with false and the
            // original reCheck.
            val upgradeObservable = Observable.just(activity).observeOn(AndroidSchedulers.mainThread()).flatMap(Function<AppCompatActivity, Observable<Boolean>> { current ->
                AppMethodBeat.i(20378)
                AppMethodBeat.i(20379)
                val innerResult = PatchProxy.proxy(arrayOf(current), this, changeQuickRedirect, false, 8264, arrayOf(AppCompatActivity::class.java), Observable::class.java)
                if (innerResult.isSupported) {
                    AppMethodBeat.o(20379)
                    AppMethodBeat.o(20378)
                    return@Function innerResult.result as Observable<Boolean>
                }
                val checkResult = UpdateManager.fetchUpdateModel(activity, false, reCheck)
                AppMethodBeat.o(20379)
                AppMethodBeat.o(20378)
                checkResult
            })
            AppMethodBeat.o(20377)
            AppMethodBeat.o(20376)
            upgradeObservable
        }).onErrorReturn(Function<Throwable, Boolean> { error ->
            AppMethodBeat.i(20380)
            AppMethodBeat.i(20381)
            val errorResult = PatchProxy.proxy(arrayOf(error), this, changeQuickRedirect, false, 8265, arrayOf(Throwable::class.java), Boolean::class.java)
            if (errorResult.isSupported) {
                AppMethodBeat.o(20381)
                AppMethodBeat.o(20380)
                return@Function errorResult.result as Boolean
            }
            AppMethodBeat.o(20381)
            AppMethodBeat.o(20380)
            // Errors from the filter, the fetch or a patch become a single false emission, so
            // subscribers never receive onError from this chain.
            false
        })
        AppMethodBeat.o(20373)
        return checkObservable
    }
}
