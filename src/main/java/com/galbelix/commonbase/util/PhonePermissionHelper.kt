package com.galbelix.commonbase.util

import android.Manifest
import android.os.SystemClock
import com.galbelix.commonbase.account.AppPrefs
import com.xiaomi.bn.utils.coreutils.PermissionUtils
import io.reactivex.functions.Consumer

/**
 * Asks for the phone-state permission; the consumer hears whether it was granted. While the
 * request is up, permissionRequested is true. A denial records its time (AppPrefs.permissionDeny,
 * on the elapsed-time clock the splash compares it with).
 */
object PhonePermissionHelper {

    @JvmStatic
    var permissionRequested = false

    @JvmStatic
    fun requestPhonePermission(consumer: Consumer<Any>) {
        request(Consumer<Boolean> { consumer.accept(it) })
    }

    @JvmStatic
    fun request(consumer: Consumer<Boolean>) {
        if (PermissionUtils.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            consumer.accept(true)
            return
        }
        permissionRequested = true
        PermissionUtils.permission(Manifest.permission.READ_PHONE_STATE)
            .callback(object : PermissionUtils.PermissionResultCallback {
                override fun onGranted(granted: List<String>) {
                    permissionRequested = false
                    consumer.accept(true)
                }

                override fun onDenied(deniedForever: List<String>, denied: List<String>, granted: List<String>) {
                    permissionRequested = false
                    AppPrefs.setPermissionDeny(SystemClock.elapsedRealtime())
                    consumer.accept(false)
                }

                override fun onCancelled() {
                    permissionRequested = false
                    consumer.accept(false)
                }
            })
            .request()
    }
}
