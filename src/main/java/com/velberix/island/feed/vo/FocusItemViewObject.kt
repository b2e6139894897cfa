/*
 * Binds one followed-feed video card. onBindViewHolder fills the ViewHolder's poster, duration,
 * title, author, time and note views from the Video data, then sets click listeners that raise
 * action ids through the base ViewObject. initViewCount builds the note from viewCount and
 * danMuCnt. It runs at bind time and again after the first item click raises the count, so the
 * Video object itself carries that state (viewCount, isSelected) between binds. equals and
 * hashCode both work on data alone. Every method opens and closes an AppMethodBeat marker pair and
 * checks PatchProxy first, returning early when it reports the call as supported.
 */
package com.velberix.island.feed.vo

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.R
import com.velberix.island.feed.component.favorite.view.FavoriteGroup
import com.velberix.island.feed.export.model.Video
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.imageloader.shape.CornerType
import com.galbelix.commonbase.util.CountFormatter
import com.galbelix.commonbase.util.TimeFormatter
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.aop.AopAutoTrackHelper
import com.xiaomi.bn.utils.coreutils.TimeUtils

/**
 * T is bounded by the nested ViewHolder, so a subclass can supply a holder with extra views while
 * this class still reaches every field it binds.
 */
open class FocusItemViewObject<T: FocusItemViewObject.ViewHolder>(
        context: Context,
        data: Video,
        actionDelegateFactory: ActionResolver,
        viewObjectFactory: ViewObjectFactory
) : ViewObject<T>(context, data, actionDelegateFactory, viewObjectFactory) {

    init {
        AppMethodBeat.i(13984)
        AppMethodBeat.o(13984)
    }

    /**
     * Each AppMethodBeat.i here is matched by an o on every return path, including the early
     * PatchProxy return, so the marker pair stays balanced.
     */
    override fun onBindViewHolder(viewHolder: T) {
        AppMethodBeat.i(13979)
        // When PatchProxy reports the call as supported, the whole bind is skipped and only the
        // closing marker runs.
        if (PatchProxy.proxy(arrayOf<Any>(viewHolder), this, changeQuickRedirect, false, 1878, arrayOf<Class<*>>(ViewHolder::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(13979)
            return
        }
        // The constructor takes a Video as data, so this cast matches what was passed in.
        val video = data as Video
        ImageLoader.newRequest(context)
                .setUrl(video.posterUrl)
                .roundCorner()
                .cornerType(CornerType.ALL)
                .enableCrossFade()
                .into(viewHolder.posterView)
        viewHolder.durationView.text = TimeUtils.formatClock(video.durationSeconds)
        viewHolder.descView.text = video.title
        // The avatar URL and nickname are read through a safe call on authorInfo, so a video
        // without author info gives a null URL and a null nickname, which leaves the name view
        // empty.
        ImageLoader.newRequest(context)
                .setUrl(video.authorInfo?.headIcon)
                .circleCrop()
                .enableCrossFade()
                .into(viewHolder.avatarView)
        viewHolder.nameView.text = video.authorInfo?.nickname
        // The relative time is computed against the clock at bind time, so the text changes only
        // when the item is bound again.
        viewHolder.timestampView.text = TimeFormatter.formatRelativeTime(video.createTime, System.currentTimeMillis())
        initViewCount(video, viewHolder)
        // The listeners close over this video and viewHolder; setOnClickListener replaces any
        // earlier listener, so a recycled holder never keeps one from its previous item.
        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                AppMethodBeat.i(13987)
                if (PatchProxy.proxy(arrayOf<Any?>(view), this, itemClickRedirect, false, 1882, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                    AopAutoTrackHelper.trackViewOnClick(view)
                    AppMethodBeat.o(13987)
                    return
                }
                // Count the view only once per item
                if (!video.isSelected) {
                    video.viewCount = video.viewCount + 1
                    // The note is rebuilt at once so the new count shows without a rebind.
                    // isSelected lives on the Video, so a video at 99 views shows 100 after the
                    // first tap and stays at 100 on later taps.
                    initViewCount(video, viewHolder)
                    video.isSelected = true
                }
                raiseAction(R.id.vo_action_post_item_click)
                AopAutoTrackHelper.trackViewOnClick(view)
                AppMethodBeat.o(13987)
            }
        })
        viewHolder.avatarView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                AppMethodBeat.i(13988)
                if (PatchProxy.proxy(arrayOf<Any?>(view), this, avatarRedirect, false, 1883, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                    AopAutoTrackHelper.trackViewOnClick(view)
                    AppMethodBeat.o(13988)
                    return
                }
                raiseAction(R.id.vo_action_post_avatar_click)
                AopAutoTrackHelper.trackViewOnClick(view)
                AppMethodBeat.o(13988)
            }
        })
        viewHolder.nameView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                AppMethodBeat.i(13989)
                if (PatchProxy.proxy(arrayOf<Any?>(view), this, nameRedirect, false, 1884, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                    AopAutoTrackHelper.trackViewOnClick(view)
                    AppMethodBeat.o(13989)
                    return
                }
                // Tapping the name raises the same avatar-click action id as the avatar, so both
                // go to one handler.
                raiseAction(R.id.vo_action_post_avatar_click)
                AopAutoTrackHelper.trackViewOnClick(view)
                AppMethodBeat.o(13989)
            }
        })
        viewHolder.favoriteCommentView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                AppMethodBeat.i(13990)
                if (PatchProxy.proxy(arrayOf<Any?>(view), this, commentRedirect, false, 1885, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                    AopAutoTrackHelper.trackViewOnClick(view)
                    AppMethodBeat.o(13990)
                    return
                }
                raiseAction(R.id.vo_action_open_comment_tab)
                AopAutoTrackHelper.trackViewOnClick(view)
                AppMethodBeat.o(13990)
            }
        })
        viewHolder.favoriteGroup.bindVideo(video)
        AppMethodBeat.o(13979)
    }

    /**
     * Each count above zero becomes its formatted text plus its own suffix; a count of zero or
     * below gives an empty part.
     */
    private fun initViewCount(video: Video, holder: T) {
        AppMethodBeat.i(13981)
        if (PatchProxy.proxy(arrayOf<Any>(video, holder), this, changeQuickRedirect, false, 1879, arrayOf<Class<*>>(Video::class.java, ViewHolder::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(13981)
            return
        }
        var playStr = ""
        if (video.viewCount > 0) {
            playStr = "${CountFormatter.formatCount(video.viewCount)}播放"
        }
        var danmuceStr = ""
        if (video.danMuCnt > 0) {
            danmuceStr = "${CountFormatter.formatCount(video.danMuCnt)}弹幕"
        }
        // When both parts are present they are joined with a middle dot. Otherwise plain
        // concatenation keeps the one non-empty part, or leaves empty text when both counts are
        // zero or less. For example, viewCount 5 with danMuCnt 0 shows only the play part.
        holder.noteView.text = if (!TextUtils.isEmpty(playStr) && !TextUtils.isEmpty(danmuceStr)) {
            "$playStr · $danmuceStr"
        } else "$playStr$danmuceStr"
        AppMethodBeat.o(13981)
    }

    /**
     * Equality is by data only, across any FocusItemViewObject whatever its subclass or T; other
     * types fall back to the base equals.
     */
    override fun equals(other: Any?): Boolean {
        AppMethodBeat.i(13982)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(other), this, changeQuickRedirect, false, 1880, arrayOf<Class<*>>(Any::class.java), Boolean::class.java)
        if (result.isSupported) {
            val booleanValue = result.result as Boolean
            AppMethodBeat.o(13982)
            return booleanValue
        }
        val isEqual = if (other is FocusItemViewObject<*>) {
            data == other.data
        } else super.equals(other)
        AppMethodBeat.o(13982)
        return isEqual
    }

    /**
     * Hashes data alone so it agrees with equals: view objects holding equal data hash alike.
     */
    override fun hashCode(): Int {
        AppMethodBeat.i(13983)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 1881, arrayOf<Class<*>>(), Int::class.java)
        if (result.isSupported) {
            val intValue = result.result as Int
            AppMethodBeat.o(13983)
            return intValue
        }
        val hashCode = data.hashCode()
        AppMethodBeat.o(13983)
        return hashCode
    }

    /**
     * The layout's ids must match the findViewById lookups in ViewHolder.
     */
    override fun getLayoutId(): Int {
        return R.layout.item_focus_list
    }


    /**
     * Kotlin runs init blocks and property initializers in declaration order, so the two init
     * blocks bracket all the view lookups inside one AppMethodBeat pair.
     */
    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            AppMethodBeat.i(13986)
        }

        /**
         * Each lookup runs once, when the holder is constructed. A missing id in the layout fails
         * at the assignment, because these properties are declared non-null.
         */
        val posterView: AppCompatImageView = itemView.findViewById(R.id.iv_poster)
        val durationView: TextView = itemView.findViewById(R.id.tv_duration)
        val descView: TextView = itemView.findViewById(R.id.tv_desc)
        val avatarView: AppCompatImageView = itemView.findViewById(R.id.iv_avatar)
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val timestampView: TextView = itemView.findViewById(R.id.tv_timestamp)
        val noteView: TextView = itemView.findViewById(R.id.tv_note)
        val favoriteCommentView: TextView = itemView.findViewById(R.id.favorite_group_comment)
        val favoriteGroup : FavoriteGroup = itemView.findViewById(R.id.favorite_group_feed_card)

        init {
            AppMethodBeat.o(13986)
        }
    }

    /**
     * JvmField makes these redirect fields static and shared by every instance. All of them start
     * null, and each listener checks its own field.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
        @JvmField
        var itemClickRedirect: ChangeQuickRedirect? = null
        @JvmField
        var avatarRedirect: ChangeQuickRedirect? = null
        @JvmField
        var nameRedirect: ChangeQuickRedirect? = null
        @JvmField
        var commentRedirect: ChangeQuickRedirect? = null

    }
}
