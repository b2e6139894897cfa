package com.velberix.island.feed.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.velberix.island.feed.FeedResources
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
        // Built once so the copied text matches what the dialog shows.
        val infoString = buildInfoText(video)

        CustomHeaderBuilder(
            context, FeedResources.FeedStyles.Theme_VideoDetailDialog,
            useCustomDialog = false, overflow = false
        )
            .setMessage(infoString)
            .addAction(context.getString(FeedResources.FeedStrings.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            .addAction(context.getString(FeedResources.FeedStrings.copy)) { dialog, _ ->
                dialog.dismiss()
                // If the service is not a ClipboardManager nothing is copied, yet the toast still
                // appears.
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
     * Each field becomes one "key value" line; null values go through BaseTypeUtils.validate.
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
        appendLine("score ：", item.getScore().toString())
        appendLine("traceId ：", item.traceId)
        appendLine("distributeTime ：", item.distributeTime)
        appendLine("item_type ：", item.getItemType())
        appendLine("rec_type ：", item.getTrackExt()?.getRecType())
        appendLine("rec_queue_name ：", item.getTrackExt()?.recQueueName)
        // toString() on a null result yields the text "null", so these lines never pass null to
        // validate.
        appendLine("rec_time ：", item.getTrackExt()?.recTime.toString())
        appendLine("rec_position ：", item.getTrackExt()?.recPosition.toString())
        appendLine("eid ：", item.getTrackExt()?.eid.toString())
        toString()
    }

    /**
     * Takes a key and a value, unlike the standard one-argument appendLine.
     */
    private fun StringBuilder.appendLine(key: String, value: String?) = apply {
        append("$key ")
        append(BaseTypeUtils.validate(value))
        append("\n")
    }
}
