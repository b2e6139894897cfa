/*
 * Resolves the device's OAID, AAID and VAID identifiers and caches them in memory and in an MMKV
 * store. Each getter returns the in-memory value first, then the stored one. Only if both are
 * blank does it block on fetchSupplier, which runs MSA SDK init through an RxJava chain that falls
 * back to an empty result after one second. IdResultConsumer records the outcome, falls back to
 * MiuiIdHelper when no OAID came back, and writes all three IDs. The idResolved flag limits
 * fetching to one attempt until initSdk resets it.
 */
package com.galbelix.commonbase.util

import android.os.Build
import android.os.Looper
import com.bun.miitmdid.core.JLibrary
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.supplier.IIdentifierListener
import com.bun.supplier.IdSupplier
import com.miui.deviceid.MiuiIdHelper
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.storage.MmkvStore
import com.tencent.mmkv.MMKV
import com.xiaomi.bn.utils.coreutils.AppContext
import com.xiaomi.bn.utils.coreutils.ToastUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

object OaidHelper {

    /**
     * Below API 26 this always reads as empty. Unlike oaid, this getter never calls initSdk, so it
     * fetches only if idResolved is still false.
     */
    var aaid: String = ""
        get() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return ""
            }
            if (field.isNotBlank()) {
                return field
            }
            val cacheValue = prefs.getString(KEY_AAID, "") ?: ""
            if (cacheValue.isNotBlank()) {
                field = cacheValue
                return field
            }
            // Once an attempt has finished, a blank result is returned as is instead of fetching
            // again.
            if (idResolved.get()) {
                return field
            }
            warnIfMainThread()
            // 之前没成功，但是又没有设置初始化成功的属性值，再初始化一次.
            if (!idResolved.get()) {
                val idObservable = fetchSupplier()
                if (!idObservable.isEmpty()) {
                    // The fetch has already assigned all three properties through
                    // IdResultConsumer; this reads aaid straight from the supplier again.
                    field = idObservable.get().aaid ?: ""
                }
            }
            return field
        }
        set(value) {
            field = value
        }

    var vaid: String = ""
        get() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return ""
            }
            if (field.isNotBlank()) {
                return field
            }
            val cacheValue = prefs.getString(KEY_VAID, "") ?: ""
            if (cacheValue.isNotBlank()) {
                field = cacheValue
                return field
            }
            if (idResolved.get()) {
                return field
            }
            warnIfMainThread()
            // 之前没成功，但是又没有设置初始化成功的属性值，再初始化一次.
            if (!idResolved.get()) {
                val idObservable = fetchSupplier()
                if (!idObservable.isEmpty()) {
                    field = idObservable.get().vaid ?: ""
                }
            }
            return field
        }
        set(value) {
            field = value
        }

    /**
     * Besides the aaid steps, this returns empty in debug-new-user mode and calls initSdk(true)
     * before any fetch; if that init has not succeeded it returns empty without fetching.
     */
    var oaid: String = ""
        get() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return ""
            }

            // DebugNewUser 下直接返回空
            if (AppEnvUtil.isDebugNewUser()) {
                return ""
            }

            // 上一次有值，设置了直接返回
            if (field.isNotBlank()) {
                return field
            }
            val cacheValue = prefs.getString(KEY_OAID, "") ?: ""
            if (cacheValue.isNotBlank()) {
                field = cacheValue
                return field
            }

            // 如果没设置初始化成功，则尝试一次用personalized参数来初始化.
            initSdk(true)

            // SDK 未初始化成功，直接返回 "".
            if (!sdkInitialized.get()) {
                return ""
            }

            // 已经获取过，直接返回当前值
            if (idResolved.get()) {
                return field
            }

            warnIfMainThread()

            // 之前没成功，但是又没有设置初始化成功的属性值，再初始化一次.
            if (!idResolved.get()) {
                val idObservable = fetchSupplier()
                if (!idObservable.isEmpty()) {
                    field = idObservable.get().oaid ?: ""
                }
            }
            return field
        }
        set(value) {
            field = value
        }

    /**
     * Backing store for the three IDs; the getters treat a blank stored value as absent.
     */
    private val prefs: MMKV = MmkvStore.openStore("oaid_pref")

    private const val KEY_OAID = "pref_oaid"
    private const val KEY_AAID = "pref_aaid"
    private const val KEY_VAID = "pref_vaid"


    /**
     * id首次获取标记
     */
    val idResolved = AtomicBoolean(false)
    /**
     * Set only after JLibrary.InitEntry succeeds.
     */
    private val sdkInitialized = AtomicBoolean(false)

    /**
     * The getters can block for about a second in fetchSupplier, so in debug mode a toast flags
     * calls made on the main thread.
     */
    private fun warnIfMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (AppEnvUtil.isDebugMode()) {
                ToastUtils.showText("get oaid should not in main thread, use getOaidObservable instead")
            }
        }
    }

    /**
     * Synchronized so concurrent getters fetch one at a time. A caller that waited sees idResolved
     * true and gets an empty result, so its getter returns the field the earlier fetch assigned.
     */
    @Synchronized
    private fun fetchSupplier(): IdOptional<IdSupplier> {
        if (idResolved.get()) {
            return IdOptional(null)
        }

        // blockingFirst waits for the first item: the SDK callback's result, an immediate empty
        // result for the listed init codes, or the empty fallback after 1000 ms. doOnNext records
        // whichever arrives first.
        return Observable.create(MdidInitSubscriber)
                .timeout(1000, TimeUnit.MILLISECONDS, Observable.create(EmptyIdSubscriber))
                .doOnNext(IdResultConsumer)
                .blockingFirst()
    }

    object IdResultConsumer : Consumer<IdOptional<IdSupplier>> {
        override fun accept(idObservable: IdOptional<IdSupplier>) {
            applyResult(idObservable)
        }

        private fun applyResult(idObservable: IdOptional<IdSupplier>) {
            // Set first so the attempt counts even when every ID comes back empty.
            idResolved.set(true)
            if (!idObservable.isEmpty()) {
                idObservable.get()?.let {
                    oaid = it.oaid ?: ""
                    aaid = it.aaid ?: ""
                    vaid = it.vaid ?: ""
                }
            }
            // With no supplier or a blank OAID, all three IDs are replaced by MiuiIdHelper's
            // values, even if AAID or VAID came from the supplier.
            if (idObservable.isEmpty() || idObservable.get()?.oaid.isNullOrBlank()) {
                oaid = MiuiIdHelper.getOaid(AppContext.getApp()) ?: ""
                aaid = MiuiIdHelper.getAaid(AppContext.getApp()) ?: ""
                vaid = MiuiIdHelper.getVaid(AppContext.getApp()) ?: ""
            }
            // The stored values are read back through the getters. So below API 26 all three, and
            // in debug-new-user mode the OAID, are stored blank.
            prefs.putString(KEY_OAID, oaid)
            prefs.putString(KEY_AAID, aaid)
            prefs.putString(KEY_VAID, vaid)
        }
    }

    object MdidInitSubscriber : ObservableOnSubscribe<IdOptional<IdSupplier>> {
        override fun subscribe(emitter: ObservableEmitter<IdOptional<IdSupplier>>) {
            // The listener emits the supplier only when the device reports support, then completes
            // the stream.
            val ret = MdidSdkHelper.InitSdk(AppContext.getApp(), true,
                    object : IIdentifierListener {
                        override fun OnSupport(supported: Boolean, supplier: IdSupplier?) {
                            if (supported) {
                                emitter.onNext(IdOptional(supplier))
                            } else {
                                emitter.onNext(IdOptional(null))
                            }
                            emitter.onComplete()
                        }
                    })

            // These return codes end the stream at once with an empty result instead of waiting
            // for the callback or the timeout.
            when (ret) {
                1008611, 1008612, 1008613, 1008615 -> {
                    // 初始化失败，直接发出空结果
                    emitter.onNext(IdOptional(null))
                    emitter.onComplete()
                }
            }
        }
    }

    /**
     * Fallback source for the timeout, so a missing SDK callback still yields an empty result.
     */
    object EmptyIdSubscriber : ObservableOnSubscribe<IdOptional<IdSupplier>> {
        override fun subscribe(emitter: ObservableEmitter<IdOptional<IdSupplier>>) {
            emitter.onNext(IdOptional(null))
            emitter.onComplete()
        }
    }

    /**
     * 初始化 MSA SDK.
     */
    fun initSdk(personalized: Boolean) {
        // Lock-free fast path. The flag is checked again under the lock, so InitEntry runs at most
        // once after it succeeds.
        if (sdkInitialized.get()) {
            return
        }
        synchronized(sdkInitialized) {
            // Without personalized, init proceeds only when AppPrefs.isShowProtocolDialog() is
            // true.
            if (!sdkInitialized.get() && (personalized || AppPrefs.isShowProtocolDialog())) {
                try {
                    JLibrary.InitEntry(AppContext.getApp())
                    // Clearing idResolved lets the next getter fetch again now that the SDK is
                    // loaded.
                    idResolved.set(false)
                    sdkInitialized.set(true)
                } catch (e: Exception) {
                    // On failure sdkInitialized stays false, so a later call retries.
                    e.printStackTrace()
                }
            }
        }
    }

}
