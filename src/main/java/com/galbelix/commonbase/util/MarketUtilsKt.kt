@file:JvmName("MarketUtilsKt")

package com.galbelix.commonbase.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.xiaomi.bn.utils.coreutils.AppContext

/**
 * 打开应用评论页面，优先使用小米市场的deeplink, 若failed, 跳到应用市场.
 * @param context 当前上下文
 * @param packageName 应用包名
 */
fun openAppComments(context: Context, packageName: String) {
    // Off MIUI the check short-circuits, so the mimarket URI is never attempted there.
    if (!DeviceUtils.isMiui()
            || !IntentUtils.openUriWithFlags(AppContext.getContext(),
                    Uri.parse("mimarket://comments?id=" + packageName + "&back=true"), true)) {
        openAppMarket(context, packageName)
    }
}

fun openAppDetails(context: Context, packageName: String) {
    if (!DeviceUtils.isMiui()
            || !IntentUtils.openUriWithFlags(AppContext.getContext(),
                    Uri.parse("mimarket://details?id=" + packageName + "&back=true"), true)) {
        openAppMarket(context, packageName)
    }

}

/**
 * 通过 market:// 打开应用市场详情页，失败时用浏览器打开网页版详情页
 * @param context 当前上下文
 * @param packageName 应用包名
 */
fun openAppMarket(context: Context, packageName: String) {
    // The URI attempts use AppContext's context, while the browser fallback starts from the
    // caller's context.
    if (!IntentUtils.openUri(AppContext.getContext(), Uri.parse("market://details?id=$packageName"))) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://app.mi.com/details?id=$packageName"))
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        IntentUtils.startActivitySafely(context, intent)
    }
}
