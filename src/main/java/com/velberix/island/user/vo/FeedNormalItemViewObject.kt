/*
 * Binds one Video to a user-profile feed card: poster, duration, title, author avatar and name,
 * relative time, counts, favorite group, review status and upload progress or failure. The
 * framework's onBindViewHolder casts the holder and passes it to the typed bind. That bind fills
 * the views in order and ends with setStatusView and then renderPublishView. Clicks do not
 * navigate here; they call raiseAction with an action id. The mutable fields progress,
 * showMoreButton, publishResult and shouldShowPressedEffect are read only during a bind, so the
 * item must be rebound before a change shows.
 */
package com.velberix.island.user.vo

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.velberix.island.feed.export.model.Video
import com.velberix.island.user.R
import com.velberix.island.user.view.FavoriteGroup
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.imageloader.shape.CornerType
import com.galbelix.commonbase.util.CountFormatter
import com.galbelix.commonbase.util.TimeFormatter
import com.galbelix.commonbase.util.ViewExtensions
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.aop.AopAutoTrackHelper
import com.xiaomi.bn.utils.coreutils.TimeUtils

/**
 * Equality and hash follow only the wrapped Video, so two items for the same video compare equal
 * whatever their progress or flags.
 */
open class FeedNormalItemViewObject<T : FeedNormalItemViewObject.ViewHolder>(
    context: Context,
    data: Video,
    actionDelegateFactory: ActionResolver,
    viewObjectFactory: ViewObjectFactory,
    private val category: String // 用来区分我的投稿和我的收藏
) : ViewObject<RecyclerView.ViewHolder>(context, data, actionDelegateFactory, viewObjectFactory) {


    /**
     * Upload percentage; any value above 0 makes renderPublishView show the upload overlay instead
     * of the failed view and hides the status label.
     */
    var progress: Int = 0

    /**
     * When false, the more button is made INVISIBLE, which keeps its layout space, and its
     * listener is cleared.
     */
    var showMoreButton = false
    /**
     * Read only when progress is 0 or less; false shows the failure view with retry and delete
     * buttons.
     */
    var publishResult = true

    /**
     * Same object as data, kept typed as Video; equals, hashCode and setStatusView read it.
     */
    private val videoData: Video
    /**
     * Set only by showLongPressedDrawable and never cleared here, so once set, every later bind
     * uses the selector background.
     */
    private var shouldShowPressedEffect = false


    override fun getLayoutId(): Int = R.layout.item_user_normal_feed

    init {
        AppMethodBeat.i(16781);
        videoData = data
        AppMethodBeat.o(16781);
    }


    /**
     * Unchecked cast: T erases to ViewHolder, so a holder of any other class fails here with
     * ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder) {
        AppMethodBeat.i(16775);
        onBindViewHolder(holder as T)
        AppMethodBeat.o(16775);
    }


    open fun onBindViewHolder(viewHolder: T) {
        AppMethodBeat.i(16774);
        // When the PatchProxy call reports isSupported, the body is skipped; every early return
        // still calls AppMethodBeat.o with the same id as the opening AppMethodBeat.i, as do the
        // other methods below.
        if (PatchProxy.proxy(arrayOf<Any?>(viewHolder), this, changeQuickRedirect, false,
                4205, arrayOf(ViewHolder::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(16774);
            return
        }
        // Reset to VISIBLE first because holders are recycled, and an earlier bind may have left
        // this view INVISIBLE.
        viewHolder.more.visibility = View.VISIBLE
        if (showMoreButton) {
            viewHolder.more.setOnClickListener {
                raiseAction(R.id.vo_action_user_feed_more_click)
                AopAutoTrackHelper.trackViewOnClick(it)
            }
        } else {
            // Clearing the listener stops a recycled holder from raising the more action for this
            // item.
            viewHolder.more.setOnClickListener(null)
            viewHolder.more.visibility = View.INVISIBLE
        }
        val video = data as Video


        ImageLoader.newRequest(context)
            .setUrl(video.posterUrl)
            .roundCorner()
            .cornerType(CornerType.ALL)
            .enableCrossFade()
            .into(viewHolder.poster)
        viewHolder.duration.text = TimeUtils.formatClock(video.durationSeconds)
        viewHolder.desc.text = video.title

        ImageLoader.newRequest(context)
            .setUrl(video.authorInfo?.headIcon)
            .circleCrop()
            .enableCrossFade()
            .into(viewHolder.avatar)
        viewHolder.name.text = video.authorInfo?.nickname

        viewHolder.timestamp.text =
            TimeFormatter.formatRelativeTime(video.createTime, System.currentTimeMillis())

        initViewCount(video, viewHolder)
        // The first tap on a valid video that is not yet selected raises the shared Video's view
        // count by one, for example 99 to 100, and redraws the note. isSelected stops later taps
        // from counting again. The enter-flow action is raised on every tap.
        ViewExtensions.setOnQuickClickListener(viewHolder.itemView) {
            if (!video.isSelected && video.isStatusValid) {
                video.viewCount = video.viewCount + 1
                initViewCount(video, viewHolder)
                video.isSelected = true
            }
            raiseAction(R.id.vo_action_user_feed_enter_flow)
        }
        viewHolder.itemView.setOnLongClickListener {
            raiseAction(R.id.vo_action_user_feed_item_long_click)
            // Returning true consumes the long press, so a normal click is not also delivered.
            true
        }
        viewHolder.favoriteGroup.setVideo(video)
        viewHolder.favoriteCommentText.setOnClickListener {
            raiseAction(R.id.vo_action_user_feed_enter_flow_comment_part)
            AopAutoTrackHelper.trackViewOnClick(it)
        }

        // For "my" items, the avatar and name get listeners that only record the click and raise
        // no action. For "collect" items, both views raise the same avatar action and the
        // timestamp is hidden.
        if ("my" == category) {
            viewHolder.avatar.setOnClickListener(TrackClickListener)
            viewHolder.name.setOnClickListener(TrackClickListenerAlt)
        } else if ("collect" == category) {
            viewHolder.avatar.setOnClickListener {
                raiseAction(R.id.vo_action_post_avatar_click)
                AopAutoTrackHelper.trackViewOnClick(it)
            }
            viewHolder.name.setOnClickListener {
                raiseAction(R.id.vo_action_post_avatar_click)
                AopAutoTrackHelper.trackViewOnClick(it)
            }
            viewHolder.timestamp.visibility = View.GONE
        }
        // Otherwise restore the background the layout had when the holder was created, undoing a
        // selector set by an earlier bind.
        if (shouldShowPressedEffect) {
            viewHolder.itemView.background = context.resources.getDrawable(R.drawable.bg_feed_collect_selector)
        } else {
            viewHolder.itemView.background = viewHolder.defaultBackground
        }

        // Order matters: renderPublishView runs last, so an upload in progress or a failed upload
        // hides the status label that setStatusView may have shown.
        setStatusView(viewHolder)
        renderPublishView(viewHolder)
        AppMethodBeat.o(16774);
    }

    /**
     * Builds the note line from the play and danmaku counts and leaves out zero parts. Both
     * positive gives "X播放 · Y弹幕", one positive gives that part alone, and both zero leaves the
     * note empty. It is called again after a tap raises viewCount.
     */
    private fun initViewCount(video: Video, holder: T) {
        AppMethodBeat.i(16776);
        if (PatchProxy.proxy(arrayOf(video, holder), this, changeQuickRedirect, false,
                4206, arrayOf(Video::class.java, ViewHolder::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(16776);
            return
        }
        val viewStr =
            if (video.viewCount > 0) CountFormatter.formatCount(video.viewCount) + "播放" else ""
        val danmaStr =
            if (video.danMuCnt > 0) CountFormatter.formatCount(video.danMuCnt) + "弹幕" else ""
        val countStr =
            if (viewStr.isNotEmpty() && danmaStr.isNotEmpty()) "$viewStr · $danmaStr" else viewStr + danmaStr
        holder.note.text = countStr
        AppMethodBeat.o(16776);
    }

    private fun setStatusView(holder: ViewHolder) {
        AppMethodBeat.i(16777);
        if (PatchProxy.proxy(arrayOf(holder), this, changeQuickRedirect, false,
                4207, arrayOf(ViewHolder::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(16777);
            return
        }
        val status = holder.status
        // Status codes are compared as strings. "0" or "1" shows the review-process text, any
        // status containing "-" (such as "-1") shows the reject text, and anything else, including
        // null, shows the play icon and hides the label.
        val pendingAuditCode = "0"
        val auditCode = "1"
        val failCont = "-"
        when {
            videoData.status == pendingAuditCode || videoData.status == auditCode -> {
                holder.play.visibility = View.GONE
                status.text = context.resources.getString(R.string.status_review_process)
                status.visibility = View.VISIBLE
            }
            // The ?. call combined with == true sends a null status to the else branch.
            videoData.status?.contains(failCont) == true -> {
                holder.play.visibility = View.GONE
                status.text = context.resources.getString(R.string.status_review_reject)
                status.visibility = View.VISIBLE
            }
            else -> {
                holder.play.visibility = View.VISIBLE
                status.text = ""
                status.visibility = View.GONE
            }
        }
        AppMethodBeat.o(16777);
    }

    private fun renderPublishView(holder: ViewHolder) {
        AppMethodBeat.i(16778);
        if (PatchProxy.proxy(arrayOf(holder), this, changeQuickRedirect, false,
                4208, arrayOf(ViewHolder::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(16778);
            return
        }
        if (progress > 0) {
            // ViewStub.inflate may run only once, so the inflated view is kept on the holder and
            // reused by later binds of this recycled holder.
            if (holder.uploadingView == null) {
                holder.uploadingView = holder.uploadingStub.inflate()
            }
            holder.status.visibility = View.GONE
            holder.uploadingView?.visibility = View.VISIBLE
            holder.failedView?.visibility = View.GONE
            val progressBar = holder.uploadingView?.findViewById<ProgressBar>(R.id.progressBar)
            val textView = holder.uploadingView
                ?.findViewById<AppCompatTextView>(R.id.tv_progress)
            progressBar?.progress = progress
            // For progress 45, the bar is set to 45 and the text is formatted with the string
            // "45%".
            textView?.text = context.getString(R.string.user_upload_progress, "$progress%")
        } else {
            holder.uploadingView?.visibility = View.GONE
            if (!publishResult) {
                holder.status.visibility = View.GONE
                if (holder.failedView == null) {
                    holder.failedView = holder.failedStub.inflate()
                }
                holder.failedView?.visibility = View.VISIBLE
                // Listeners are set again on each failed bind so they raise actions for the item
                // currently bound.
                holder.failedView?.findViewById<Button>(R.id.btn_retry)?.setOnClickListener {
                    raiseAction(R.id.vo_action_user_retry_upload)
                    AopAutoTrackHelper.trackViewOnClick(it)
                }
                holder.failedView?.findViewById<Button>(R.id.btn_delete)?.setOnClickListener {
                    // Delete raises the same action id as the more button.
                    raiseAction(R.id.vo_action_user_feed_more_click)
                    AopAutoTrackHelper.trackViewOnClick(it)
                }
            } else {
                holder.failedView?.visibility = View.GONE
            }
        }
        AppMethodBeat.o(16778);
    }

    /**
     * Takes effect only at the next bind, which switches the card to the selector background.
     */
    fun showLongPressedDrawable() {
        shouldShowPressedEffect = true
    }

    override fun equals(other: Any?): Boolean {
        AppMethodBeat.i(16779);
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(other), this, changeQuickRedirect, false,
                4209, arrayOf(Any::class.java), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            val booleanValue = result.result as Boolean
            AppMethodBeat.o(16779);
            return booleanValue
        }
        // Matches any FeedNormalItemViewObject whatever its T and compares only the videos;
        // progress, showMoreButton, publishResult and the pressed flag are ignored.
        if (other is FeedNormalItemViewObject<*>) {
            val isEqual = videoData == other.videoData
            AppMethodBeat.o(16779);
            return isEqual
        }
        val equals = super.equals(other)
        AppMethodBeat.o(16779);
        return equals
    }

    override fun hashCode(): Int {
        AppMethodBeat.i(16780);
        val result: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false,
                4210, arrayOf<Class<*>>(), Int::class.javaPrimitiveType)
        if (result.isSupported) {
            val intValue = result.result as Int
            AppMethodBeat.o(16780);
            return intValue
        }
        // Hashes only the video, which keeps it consistent with equals.
        val hashCode = videoData.hashCode()
        AppMethodBeat.o(16780);
        return hashCode
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Looks up each view once per holder. uploadingView and failedView stay null until their stubs
     * are inflated and then persist across rebinds of the same holder.
     */
    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val avatar: AppCompatImageView
        val name: TextView
        val poster: AppCompatImageView
        val duration: TextView
        val desc: TextView
        val play: AppCompatImageView
        val timestamp: TextView
        val status: TextView
        val uploadingStub: ViewStub
        var uploadingView: View? = null
        val failedStub: ViewStub
        var failedView: View? = null
        val note: TextView
        val favoriteGroup: FavoriteGroup
        val favoriteCommentText: TextView
        val more: AppCompatImageView
        /**
         * Captured at construction, before any bind replaces the background, so binds without the
         * pressed effect can restore it.
         */
        val defaultBackground: Drawable? = itemView.background

        init {
            AppMethodBeat.i(16783);
            avatar = itemView.findViewById(R.id.iv_avatar)
            name = itemView.findViewById(R.id.tv_name)
            poster = itemView.findViewById(R.id.iv_poster)
            duration = itemView.findViewById(R.id.tv_duration)
            desc = itemView.findViewById(R.id.tv_desc)
            play = itemView.findViewById(R.id.iv_play)
            timestamp = itemView.findViewById(R.id.tv_timestamp)
            status = itemView.findViewById(R.id.tv_status)
            uploadingStub = itemView.findViewById(R.id.vs_uploading)
            failedStub = itemView.findViewById(R.id.vs_upload_failed)
            note = itemView.findViewById(R.id.tv_note)
            favoriteGroup = itemView.findViewById(R.id.favorite_group_feed_card)
            favoriteCommentText = itemView.findViewById(R.id.favorite_group_comment)
            more = itemView.findViewById(R.id.iv_more)
            AppMethodBeat.o(16783);
        }

    }
}
