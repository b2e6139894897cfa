/*
 * Shows a dialog that lists device identifiers and the video's classification and recommendation
 * fields, one "key value" line each. It offers cancel and copy actions. Copy closes the dialog,
 * puts the same text on the clipboard and shows a toast.
 */
package com.velberix.island.feed.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.velberix.island.feed.R
import com.velberix.island.feed.export.model.Video
import com.galbelix.commonbase.util.BaseTypeUtils
import com.galbelix.commonbase.util.DeviceUtils
import com.galbelix.commonres.widget.CustomHeaderBuilder
import com.xiaomi.bn.utils.coreutils.ToastUtils

/**
 * @Description: 展示视频信息的dialog，可复制到剪切板
 */
object VideoInfoDialog {

    fun showInfoDialog(context: Context, video: Video) {
        val infoString = buildInfoText(video)

        CustomHeaderBuilder(
            context, R.style.Theme_VideoDetailDialog,
            false, false
        )
            .setMessage(infoString)
            .addAction(context.getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            .addAction(context.getString(R.string.copy)) { dialog, _ ->
                dialog.dismiss()
                // If the safe cast gives null, nothing is copied, but the toast is still shown.
                val clipboard =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                clipboard?.setPrimaryClip(
                    ClipData.newPlainText(
                        "Label",
                        infoString
                    )
                )
                ToastUtils.showText("已复制到剪切板")
            }.show()
    }

    /**
     * The lines are appended in a fixed order, and run returns the built string.
     */
    private fun buildInfoText(item: Video) = StringBuilder().run {
        appendLine("IMEI ：", DeviceUtils.getImei())
        appendLine("AndroidId ：", DeviceUtils.getAndroidId())
        appendLine("category ：", item.category)
        appendLine("subcategory ：", item.subCategory)
        appendLine("operaTags ：", item.operaTags)
        appendLine("source ：", item.source)
        appendLine("rankExt ：", item.rankExt)
        appendLine("videoId ：", item.videoId)
        appendLine("videoUrl ：", item.videoUrl)
        appendLine("docId ：", item.docId)
        appendLine("score ：", item.score.toString())
        appendLine("traceId ：", item.traceId)
        appendLine("distributeTime ：", item.distributeTime)
        appendLine("item_type ：", item.itemType)
        appendLine("rec_type ：", item.trackExt?.recType)
        appendLine("rec_queue_name ：", item.trackExt?.recQueueName)
        // Calling toString on a null value gives the text "null", so the rec_time, rec_position
        // and eid lines show "null" when trackExt is null. rec_type and rec_queue_name instead
        // pass a real null.
        appendLine("rec_time ：", item.trackExt?.recTime.toString())
        appendLine("rec_position ：", item.trackExt?.recPosition.toString())
        appendLine("eid ：", item.trackExt?.eid.toString())
        toString()
    }

    /**
     * This two-argument overload is separate from the standard one-argument
     * StringBuilder.appendLine. apply returns the builder, so calls can be chained.
     */
    private fun StringBuilder.appendLine(key: String, value: String?) = apply {
        append("$key ")
        append(BaseTypeUtils.validate(value))
        append("\n")
    }
}
