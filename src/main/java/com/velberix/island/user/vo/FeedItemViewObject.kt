/*
 * Binds one video from a user's feed into a grid card: poster, duration, title, a multi-styled
 * date, interaction counts, review status and upload progress or failure. onBindViewHolder fills
 * the plain fields first, then calls setStatusView for the review overlay, then renderPublishView,
 * which may hide that status label again while an upload is running or after it fails. Callers set
 * progress, publishResult, showMoreButton and the pressed effect before binding, and each bind
 * reads them. Clicks, long presses and the retry and delete buttons are passed on as action ids
 * through raiseAction. Each method in the class first offers the call to PatchProxy and skips its
 * own body when the result reports isSupported.
 */
package com.velberix.island.user.vo

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.velberix.island.feed.export.model.Video
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.velberix.island.user.R
import com.galbelix.commonbase.util.CountFormatter
import com.galbelix.commonbase.util.TimeFormatter
import com.galbelix.commonbase.util.ViewExtensions
import com.galbelix.commonres.widget.shape.ShapeView
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.qmuiteam.qmui.span.QMUICustomTypefaceSpan
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.TimeUtils

/**
 * 个人中心-动态-视频流VO
 */
open class FeedItemViewObject<T : FeedItemViewObject.ViewHolder> constructor(
    context: Context,
    data: Video,
    actionDelegateFactory: ActionResolver,
    viewObjectFactory: ViewObjectFactory
) : ViewObject<RecyclerView.ViewHolder>(context, data, actionDelegateFactory, viewObjectFactory) {

    /**
     * Upload percentage. Any value above zero shows the uploading overlay; zero or less sends
     * renderPublishView to its finished-or-failed branch.
     */
    private var progress = 0
    /**
     * Only showLongPressedDrawable sets this to true. While it is true, each bind swaps in the
     * selector background instead of the holder's default.
     */
    private var shouldShowPressedEffect = false
    /**
     * Starts true so a new item shows no failure overlay. It is read only when progress is not
     * above zero.
     */
    private var publishResult = true
    /**
     * Controls whether the more icon is visible and clickable. INVISIBLE rather than GONE keeps
     * the icon's space in the layout.
     */
    var showMoreButton = false

    /**
     * Held with its Video type so setStatusView, equals and hashCode can read it without casting
     * data.
     */
    private val videoData = data

    /**
     * Looks up each child view once per inflated card. The two ViewStub-backed views stay null
     * until renderPublishView first needs them.
     */
    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val poster: AppCompatImageView = itemView.findViewById(R.id.iv_poster)
        val duration: TextView = itemView.findViewById(R.id.tv_duration)
        val desc: TextView = itemView.findViewById(R.id.tv_desc)
        val playIcon: AppCompatImageView = itemView.findViewById(R.id.iv_play)
        val timestamp: TextView = itemView.findViewById(R.id.tv_timestamp)
        val like: TextView = itemView.findViewById(R.id.tv_like)
        val comment: TextView = itemView.findViewById(R.id.tv_comment)
        val share: TextView = itemView.findViewById(R.id.tv_share)
        val moreIcon: AppCompatImageView = itemView.findViewById(R.id.iv_more)
        val status: TextView = itemView.findViewById(R.id.tv_status)
        val uploadingStub: ViewStub = itemView.findViewById(R.id.vs_uploading)
        /**
         * Caches the view the stub inflated, because a ViewStub can be inflated only once. Later
         * binds toggle this view's visibility instead.
         */
        var uploadingView: View? = null
        val uploadFailedStub: ViewStub = itemView.findViewById(R.id.vs_upload_failed)
        var uploadFailedView: View? = null
        val shapeView: ShapeView = itemView.findViewById(R.id.view)
        /**
         * Captured when the holder is created, before any bind changes the background, so a
         * recycled card can be restored when the pressed effect is off.
         */
        val defaultBackground: Drawable? = itemView.background
    }

    override fun getLayoutId(): Int {
        return R.layout.item_user_feed
    }

    /**
     * Bridges the framework's untyped holder to the typed overload that subclasses override. The
     * cast assumes the holder was created for this layout.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder) {
        onBindViewHolder(holder as T)
    }

    open fun onBindViewHolder(holder: T) {
        if (PatchProxy.proxy(
                arrayOf<Any>(holder),
                this,
                changeQuickRedirect,
                false,
                4194,
                arrayOf(ViewHolder::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        holder.moreIcon.apply {
            if (showMoreButton) {
                setOnClickListener {
                    raiseAction(R.id.vo_action_user_feed_more_click)
                }
                visibility = View.VISIBLE
            } else {
                setOnClickListener(null)
                visibility = View.INVISIBLE
            }
        }
        val video = data as Video
        with(holder.poster) {
            // Queues poster loading on the view's message queue instead of loading inline.
            // PosterLoader reads the view's height and width when it runs.
            post(PosterLoader(this, video, holder))
        }
        holder.duration.text = TimeUtils.formatClock(video.durationSeconds)
        holder.desc.text = video.title
        val createTime = TimeFormatter.formatDate(video.createTime, System.currentTimeMillis())
        // The formatted date is split on spaces and each token is styled on its own. For a
        // three-token string "a b c", the card shows c on one line, then "a b" below it.
        val parts = createTime.split(" ")
        var datePart: SpannableString? = null
        var monthCnPart: SpannableString? = null
        var monthEnPart: SpannableString? = null
        val assets = context.resources.assets
        val typeface = Typeface.createFromAsset(assets, "fonts/Mitype2018-100.otf")
        // Token 0 gets the custom typeface only when more tokens follow. Token 1 is shrunk to 70%
        // size, set in the typeface and greyed. Token 2 gets the typeface only. Tokens past index
        // 2 are dropped.
        parts.forEachIndexed { index, part ->
            when (index) {
                0 -> {
                    datePart = SpannableString(part)
                    if (parts.size > 1) {
                        datePart?.setSpan(
                            QMUICustomTypefaceSpan("", typeface),
                            0,
                            datePart?.length ?: 0,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
                1 -> {
                    monthCnPart = SpannableString(part)
                    monthCnPart?.setSpan(
                        RelativeSizeSpan(0.7f),
                        0,
                        monthCnPart?.length ?: 0,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    monthCnPart?.setSpan(
                        QMUICustomTypefaceSpan("", typeface),
                        0,
                        monthCnPart?.length ?: 0,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    monthCnPart?.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.black_type1_45)),
                        0,
                        monthCnPart?.length ?: 0,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                2 -> {
                    monthEnPart = SpannableString(part)
                    monthEnPart?.setSpan(
                        QMUICustomTypefaceSpan("", typeface),
                        0,
                        monthEnPart?.length ?: 0,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }
        // A single token is shown as is. With two tokens, or a blank third token, the text is the
        // date, a space, then the second token. A non-blank third token moves to its own line
        // above them.
        holder.timestamp.text =
            if (parts.size > 1) {
                if (monthEnPart.isNullOrBlank()) {
                    TextUtils.concat(datePart ?: "", " ", monthCnPart ?: "")
                } else {
                    TextUtils.concat(monthEnPart ?: "", "\n", datePart ?: "", " ", monthCnPart ?: "")
                }
            } else {
                datePart ?: ""
            }
        // A count of zero or less shows the label string instead of a number. For example,
        // supportCount 0 shows the like label, while 1234 shows whatever CountFormatter returns
        // for it.
        holder.like.text =
            if (video.supportCount > 0) {
                CountFormatter.formatCount(video.supportCount)
            } else {
                context.getString(R.string.like)
            }
        holder.comment.text =
            if (video.reviewCount > 0) {
                CountFormatter.formatCount(video.reviewCount)
            } else {
                context.getString(R.string.comment)
            }
        holder.share.text =
            if (video.shareCount > 0) {
                CountFormatter.formatCount(video.shareCount)
            } else {
                context.getString(R.string.share)
            }
        // Listeners are reassigned on every bind, so a recycled card raises actions for this item.
        // The long-press handler returns true to consume the event.
        ViewExtensions.setOnQuickClickListener(holder.itemView) {
            raiseAction(R.id.vo_action_user_feed_enter_flow)
        }
        holder.itemView.setOnLongClickListener {
            raiseAction(R.id.vo_action_user_feed_item_long_click)
            true
        }
        // Both branches assign the background, so a recycled holder never keeps the selector from
        // another item.
        if (shouldShowPressedEffect) {
            holder.itemView.background =
                context.resources.getDrawable(R.drawable.bg_feed_collect_selector)
        } else {
            holder.itemView.background = holder.defaultBackground
        }
        // Order matters here. renderPublishView runs after setStatusView so an active or failed
        // upload can hide the status label that was just shown.
        setStatusView(holder)
        renderPublishView(holder)
    }

    /**
     * Chooses the card overlay from videoData.status. "0" or "1" means under review, and any value
     * starting with "-" means rejected. Everything else, null included, shows the play icon with
     * no label. Both review states use a darker translucent corner fill than the normal state.
     */
    private fun setStatusView(holder: ViewHolder) {
        if (PatchProxy.proxy(
                arrayOf(holder),
                this,
                changeQuickRedirect,
                false,
                4195,
                arrayOf(ViewHolder::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        with(holder.status) {
            when {
                // 审核中
                videoData.status == "0" || videoData.status == "1" -> {
                    holder.playIcon.visibility = View.GONE
                    text = this@FeedItemViewObject.context.resources.getString(R.string.status_review_process)
                    visibility = View.VISIBLE
                    holder.shapeView.setCornerSolidColor(
                        ScreenUtils.dpToPx(10f),
                        Color.parseColor("#99000000")
                    )
                }
                // 审核未通过
                videoData.status?.startsWith("-") == true -> {
                    holder.playIcon.visibility = View.GONE
                    text = this@FeedItemViewObject.context.resources.getString(R.string.status_review_reject)
                    visibility = View.VISIBLE
                    holder.shapeView.setCornerSolidColor(
                        ScreenUtils.dpToPx(10f),
                        Color.parseColor("#99000000")
                    )
                }
                else -> {
                    holder.playIcon.visibility = View.VISIBLE
                    text = ""
                    visibility = View.GONE
                    holder.shapeView.setCornerSolidColor(
                        ScreenUtils.dpToPx(10f),
                        Color.parseColor("#1A000000")
                    )
                }
            }
        }
    }

    /**
     * Lays upload state over the status view. With progress 45, the uploading stub is shown, the
     * bar is set to 45, and the text receives "45%" through the progress string. With progress 0
     * and publishResult false, the status label is hidden and the failure view appears with retry
     * and delete buttons.
     */
    private fun renderPublishView(holder: ViewHolder) {
        if (PatchProxy.proxy(
                arrayOf(holder),
                this,
                changeQuickRedirect,
                false,
                4196,
                arrayOf(ViewHolder::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }

        if (progress > 0) {
            if (holder.uploadingView == null) {
                // Inflated on the first upload and stored, so the same stub is never inflated a
                // second time.
                holder.uploadingView = holder.uploadingStub.inflate()
            }
            holder.status.visibility = View.GONE
            holder.uploadingView?.visibility = View.VISIBLE
            holder.uploadFailedView?.visibility = View.GONE
            val progressBar = holder.uploadingView?.findViewById<ProgressBar>(R.id.progressBar)
            val progressTextView =
                holder.uploadingView?.findViewById<AppCompatTextView>(R.id.tv_progress)
            progressBar?.progress = progress
            progressTextView?.text =
                context.getString(R.string.user_upload_progress, "$progress%")
        } else {

            // When no upload is running, the uploading overlay is hidden. On success the status
            // label keeps the visibility that setStatusView chose.
            holder.uploadingView?.visibility = View.GONE
            if (publishResult) {
                // 上传成功，和状态一起显示
                holder.uploadFailedView?.visibility = View.GONE
            } else {
                // 上传失败
                holder.status.visibility = View.GONE
                if (holder.uploadFailedView == null) {
                    holder.uploadFailedView = holder.uploadFailedStub.inflate()
                }
                holder.uploadFailedView?.visibility = View.VISIBLE
                // Listeners are rebound each time because a recycled holder may carry a failure
                // view first bound for another item.
                holder.uploadFailedView?.findViewById<Button>(R.id.btn_retry)
                    ?.setOnClickListener {
                        raiseAction(R.id.vo_action_user_retry_upload)
                    }
                holder.uploadFailedView?.findViewById<Button>(R.id.btn_delete)
                    ?.setOnClickListener {
                        // Delete raises the same action id as the more icon, so one handler for
                        // that id serves both.
                        raiseAction(R.id.vo_action_user_feed_more_click)
                    }
            }
        }
    }

    /**
     * Only sets the flag; the effect appears on the next bind of this item.
     */
    fun showLongPressedDrawable() {
        shouldShowPressedEffect = true
    }

    fun getPublishResult(): Boolean {
        return publishResult
    }

    /**
     * Only stores the value. The card reflects it after the item is bound again.
     */
    fun setPublishResult(publishResult: Boolean) {
        this.publishResult = publishResult
    }

    fun getProgress(): Int {
        return progress
    }

    /**
     * Only stores the value. The card reflects it after the next bind.
     */
    fun setProgress(progress: Int) {
        this.progress = progress
    }

    /**
     * Two feed items are equal when their Video objects are equal, whatever their progress or
     * publish state. Other types fall back to the superclass.
     */
    override fun equals(other: Any?): Boolean {
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOf<Any?>(other),
            this,
            changeQuickRedirect,
            false,
            4197,
            arrayOf<Class<*>>(Any::class.java),
            Boolean::class.javaPrimitiveType ?: Boolean::class.java
        )
        if (result.isSupported) {
            return result.result as Boolean
        }
        return if (other is FeedItemViewObject<*>) {
            // 不是很完善，不可用于change payload
            videoData == other.videoData
        } else {
            super.equals(other)
        }
    }

    /**
     * Hashes videoData, matching equals, unless the proxy returns its own value.
     */
    override fun hashCode(): Int {
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOf<Any?>(),
            this,
            changeQuickRedirect,
            false,
            4198,
            arrayOf<Class<*>>(),
            Int::class.javaPrimitiveType ?: Int::class.java
        )
        return if (result.isSupported) {
            result.result as Int
        } else videoData.hashCode()
    }

    /**
     * Class-wide hook passed to every PatchProxy.proxy call here. Each method runs its own body
     * unless that call reports isSupported.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
