/*
 * Presents a share sheet and a more-actions menu for a video, and routes each choice to a WeChat
 * share, a moments share, copying a link, or a toast. The two share targets and the copy action
 * all build their link through buildShareContent, so they use one URL format. Opening either menu
 * reports ShareTracker.trackShare when it is shown, and picking a share target reports
 * trackShareWithMethod. Copying is tracked only in showShareSheet. The object keeps one piece of
 * state, the sourcePage field, which each bottom sheet writes as it is built.
 */
package com.velberix.island.feed.share

import android.content.Context
import android.view.View
import com.bikan.reading.social.share.ShareCallback
import com.google.gson.JsonObject
import com.velberix.island.feed.R
import com.velberix.island.feed.detail.MoreActionDialog
import com.velberix.island.feed.export.model.Video
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.AppUrls
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.account.SwitchSettings
import com.galbelix.commonbase.util.ShareHelper
import com.galbelix.commonres.widget.BaseDialog
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.xiaomi.bn.utils.coreutils.AppContext
import com.xiaomi.bn.utils.coreutils.ClipboardUtils
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils

/**
 * Being a Kotlin object, sourcePage is a single value shared by every caller in the process, so
 * each new sheet overwrites it.
 */
object VideoShareHelper {

    /**
     * 展示分享面板，并上报分享点击
     */
    fun showShareSheet(context: Context, video: Video, sourcePage: String) {
        val moreBuilder = QMUIBottomSheet.BottomGridSheetBuilder(context)
        VideoShareHelper.sourcePage = sourcePage
        // The third argument (1, 2, 3) comes back through itemView.tag in the click listener.
        // showMoreActionSheet numbers the same three actions 2, 3 and 4, so the two when-blocks
        // are not interchangeable.
        moreBuilder.addItem(R.drawable.ic_more_wechat, context.resources.getString(R.string.wechat), 1, 0)
            .addItem(R.drawable.ic_more_wechat_friends, context.resources.getString(R.string.wechat_moments), 2, 0)
            .addItem(R.drawable.ic_more_copy, context.resources.getString(R.string.copy_url), 3, 0)
            .setAddCancelBtn(false)
            .setOnSheetItemClickListener(object : QMUIBottomSheet.BottomGridSheetBuilder.OnSheetItemClickListener {
                override fun onClick(dialog: QMUIBottomSheet, itemView: View) {
                    dialog.dismiss()
                    // The cast needs the view's tag to be an Int, which holds for the three items
                    // added above.
                    val tag = itemView.tag as Int
                    // This stays empty for any tag outside 1 to 3, and the tracking call below
                    // still fires with that empty method.
                    var method = ""
                    when (tag) {
                        1 -> {
                            wechatShareVideo(video)
                            method = context.getString(R.string.wechat)
                        }
                        2 -> {
                            momentsShareVideo(video)
                            method = context.getString(R.string.wechat_moments)
                        }
                        3 -> {
                            copyLinkToClipboard(video)
                            method = context.getString(R.string.copy_url)
                        }
                    }
                    // Tracking runs after the action and does not depend on its outcome. For
                    // example, tag 1 reports the wechat label even when videoId was null and
                    // wechatShareVideo sent nothing.
                    ShareTracker.trackShareWithMethod(sourcePage, method, video)
                }
            })
            .build(R.style.MoreBottomSheetStyle).show()
        // 上报分享点击
        ShareTracker.trackShare(sourcePage, video)
    }

    private fun copyLinkToClipboard(video: Video) {
        // This copies the same link the WeChat targets send. Unlike those targets, it runs even
        // when videoId is null, which gives a link with an empty id.
        ClipboardUtils.copyText(buildShareContent(video))
        ToastUtils.showRes(R.string.copy_success)
    }

    /**
     * 分享到微信
     */
    private fun wechatShareVideo(video: Video) {
        // 调用分享接口
        video.videoId?.apply {
            // 获取分享链接
            val shareUrl = buildShareContent(video)

            // This is the extra payload handed to ShareHelper. Inside apply, this is the non-null
            // videoId, and a missing source is sent as an empty string rather than omitted.
            val jsonObject = JsonObject()
            jsonObject.addProperty("videoId", this)
            jsonObject.addProperty("source", video.source ?: "")

            // A fixed Chinese sentence is used when the video has no title. The subtitle always
            // comes from the share_subtitle_default resource, whatever the video holds.
            val title = video.title ?: "我在新岛发现了一个精彩视频，你也赶紧来看看吧"
            val subTitle = AppContext.getApp().getString(R.string.share_subtitle_default)

            // The poster URL defaults to an empty string when the video has none.
            ShareHelper.shareWeChatEx(
                title,
                subTitle,
                shareUrl,
                video.posterUrl ?: "",
                "点击",
                "分享按钮点击",
                jsonObject,
                object : ShareCallback {
                    // All three callbacks are empty, so success, cancel and failure give the user
                    // no feedback from this method.
                    override fun onShareSuccess() {}
                    override fun onShareCancel() {}
                    override fun onShareFailed(e: Exception) {}
                })
        }
    }

    /**
     * 分享到微信朋友圈
     */
    private fun momentsShareVideo(video: Video) {

        // 调用分享接口
        video.videoId?.apply {
            // 获取分享链接
            val shareUrl = buildShareContent(video)

            // The payload, title and subtitle follow the same rules as wechatShareVideo. Only the
            // ShareHelper call at the end differs.
            val jsonObject = JsonObject()
            jsonObject.addProperty("videoId", this)
            jsonObject.addProperty("source", video.source ?: "")

            val title = video.title ?: "我在新岛发现了一个精彩视频，你也赶紧来看看吧"
            val subTitle = AppContext.getApp().getString(R.string.share_subtitle_default)

            ShareHelper.shareMomentsEx(
                title, subTitle, shareUrl,
                video.posterUrl ?: "", "点击", "分享按钮点击", jsonObject,
                object : ShareCallback {
                    override fun onShareSuccess() {}
                    override fun onShareCancel() {}
                    override fun onShareFailed(e: Exception) {}
                })
        }
    }

    /**
     * Arguments fill the pattern in order, videoId then the signed-in user's id. Either can be
     * missing and is then left empty: copying the link has no videoId check, and there may be no account or user.
     */
    private fun buildShareContent(video: Video) =
        String.format(AppUrls.shareVideoUrl, video.videoId ?: "", AccountServiceLocator.getAccountService()?.getUser()?.userId ?: "")

    /**
     * 统一收口不喜欢、举报、分享点击事件
     */
    fun showVideoActions(context: Context, video: Video, sourcePage: String) {
        // Landscape opens MoreActionDialog and portrait opens the bottom sheet. Either way,
        // trackShare is reported once right after opening, before any item is chosen.
        if (ScreenUtils.isLandscape()) {
            showMoreActionDialog(context, video, sourcePage)
        } else {
            showMoreActionSheet(context, video, sourcePage)
        }
        ShareTracker.trackShare(sourcePage, video)
    }

    /**
     * 封装底部弹出框，分享、不喜欢、举报
     */
    fun showMoreActionSheet(context: Context, video: Video, sourcePage: String) {
        val moreBuilder = QMUIBottomSheet.BottomGridSheetBuilder(context)
        VideoShareHelper.sourcePage = sourcePage
        // Tags 2 to 4 are the share actions, and 0 and 1 are dislike and report. The fourth
        // argument puts the share items in group 0 and the rest in group 1.
        val builder = moreBuilder.addItem(R.drawable.ic_more_wechat, context.resources.getString(R.string.wechat), 2, 0)
            .addItem(R.drawable.ic_more_wechat_friends, context.resources.getString(R.string.wechat_moments), 3, 0)
            .addItem(R.drawable.ic_more_copy, context.resources.getString(R.string.copy_url), 4, 0)
            .addItem(R.drawable.ic_more_dislike, context.resources.getString(R.string.dislike), 0, 1)
            .addItem(R.drawable.ic_more_report, context.resources.getString(R.string.report), 1, 1)

        // The copy-info item, tag 5, is added only when debug mode and the video-detail switch are
        // both on.
        if (AppPrefs.isDebugMode() && SwitchSettings.showVideoDetailSwitch) {
            builder.addItem(R.drawable.ic_more_copy, context.resources.getString(R.string.copy_info), 5, 1)
        }

        // Unlike showShareSheet, this sheet has a cancel button with the localized cancel text.
        val sheet = builder.setAddCancelBtn(true).setCancelText(context.resources.getString(R.string.cancel))
            .setOnSheetItemClickListener(object : QMUIBottomSheet.BottomGridSheetBuilder.OnSheetItemClickListener {

                override fun onClick(dialog: QMUIBottomSheet, itemView: View) {
                    dialog.dismiss()
                    val tag = itemView.tag as Int
                    // Here tracking runs before the share call. Copying (tag 4) is not tracked at
                    // all in this sheet.
                    if (tag == 2) {
                        ShareTracker.trackShareWithMethod(
                            sourcePage,
                            context.getString(R.string.wechat),
                            video
                        )
                        wechatShareVideo(video)
                    } else if (tag == 3) {
                        ShareTracker.trackShareWithMethod(
                            sourcePage,
                            context.getString(R.string.wechat_moments),
                            video
                        )
                        momentsShareVideo(video)
                    } else if (tag == 0) {
                        // Dislike and report only show a toast. Nothing about the video is sent or
                        // stored by this method.
                        ToastUtils.showRes(R.string.dislike_tips)
                    } else if (tag == 1) {
                        ToastUtils.showRes(R.string.report_success)
                    } else if (tag == 4) {
                        copyLinkToClipboard(video)
                    } else if (tag == 5) {
                        // This opens the debug info dialog, which is reachable only when the tag-5
                        // item was added above.
                        VideoInfoDialog.showInfoDialog(context, video)
                    }
                }
            })
            .build(R.style.MoreBottomSheetStyle)
        sheet.show()
    }

    // 最近一次弹窗的来源页
    private var sourcePage: String = ""

    // 更多操作弹窗
    private fun showMoreActionDialog(context: Context, video: Video, sourcePage: String) {
        // Positions 0 to 4 map to WeChat, moments, copy, dislike and report. This path does not
        // write the sourcePage field, and its listener uses the captured parameter instead.
        val dialog = MoreActionDialog(context, object : MoreActionDialog.ItemClickListener {

            override fun onItemClick(dialog: BaseDialog, position: Int) {
                dialog.dismiss()
                when (position) {
                    0 -> {
                        ShareTracker.trackShareWithMethod(
                            sourcePage,
                            context.getString(R.string.wechat),
                            video
                        )
                        wechatShareVideo(video)
                    }
                    1 -> {
                        ShareTracker.trackShareWithMethod(
                            sourcePage,
                            context.getString(R.string.wechat_moments),
                            video
                        )
                        momentsShareVideo(video)
                    }
                    // As in showMoreActionSheet, copying from this dialog reports no
                    // trackShareWithMethod event.
                    2 -> copyLinkToClipboard(video)
                    3 -> ToastUtils.showRes(R.string.dislike_tips)
                    4 -> ToastUtils.showRes(R.string.report_success)
                }
            }
        })

        dialog.show()
    }
}
