/*
 * Binds one video detail item in a RecyclerView-based feed: onBindViewHolder builds player
 * settings from the bound Video, starts playback in the holder's FeedPlayerView and then prepares
 * the VideoCoverView on top of it. The isOrientationChanged flag chooses between two paths. The
 * full path rebinds the cover, reports the orientation to the player and, in landscape, attaches
 * back and more listeners; the other path is a lighter cover state update. Four nested click
 * listeners turn cover taps into actions raised on the owning view object. Each overridden method
 * and listener first offers the call to PatchProxy and returns early when it reports the call as
 * supported.
 */
package com.velberix.island.feed.detail.vo

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.R
import com.velberix.island.feed.PlayerInfoMapper
import com.velberix.island.feed.detail.VideoCoverView
import com.velberix.island.feed.detail.VideoDetailType
import com.velberix.island.feed.export.model.Video
import com.velberix.island.playerview.player.FeedPlayerView
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.xiaomi.bn.aop.AopAutoTrackHelper
import com.xiaomi.bn.utils.coreutils.ScreenUtils

/**
 * 视频视图
 */
class VideoFeedItemViewObject(
    context: Context,
    video: Video,
    actionDelegateFactory: ActionResolver,
    viewObjectFactory: ViewObjectFactory
) : ViewObject<VideoFeedItemViewObject.ViewHolder>(context, video, actionDelegateFactory, viewObjectFactory) {

    // 触发页面横竖屏切换的时候 标记横竖屏状态改变
    var isOrientationChanged: Boolean = true

    /**
     * Layout inflated for this item; the ViewHolder below looks up feedPlayerView and video_cover
     * inside it.
     */
    override fun getLayoutId(): Int {
        return R.layout.item_video_feed_detail
    }


    // 绑定数据
    override fun onBindViewHolder(holder: ViewHolder) {
        // When PatchProxy reports this call as supported through changeQuickRedirect, none of the
        // binding below runs, so the player and cover keep their previous state.
        if (PatchProxy.proxy(
                arrayOf<Any>(holder),
                this,
                changeQuickRedirect,
                false,
                1184,
                arrayOf<Class<*>>(ViewHolder::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // data is cast back to Video; a value of any other type would throw ClassCastException
        // here.
        val video = data as Video
        val playerConfiguration = PlayerInfoMapper.buildPlayerInfo(video)
        // Playback is started on every bind, before the cover branch, so it runs whether or not
        // the orientation flag is set.
        holder.playerView.startPlayback(playerConfiguration)
        val coverView = holder.coverView
        // 如果横竖屏发生切换 需要重新绑定封面
        if (isOrientationChanged) {
            isOrientationChanged = false
            // The current orientation is passed to the player view before the cover is rebound to
            // it.
            holder.playerView.handleWindowChange(!ScreenUtils.isLandscape())
            // The cover gets LANDSCAPE or NORMAL depending on the current screen, together with
            // the player view it sits on.
            coverView.bind(
                if (ScreenUtils.isLandscape()) VideoDetailType.LANDSCAPE else VideoDetailType.NORMAL,
                video,
                holder.playerView
            )
            coverView.visibility = View.VISIBLE
            // Back and more listeners are set only when the full rebind happens in landscape; a
            // portrait rebind does not touch them here.
            if (ScreenUtils.isLandscape()) {
                coverView.setNavigationBackClickListener(
                    NavigationBackClickListener(
                        holder,
                        this,
                        video
                    )
                )
                coverView.setNavigationMoreClickListener(
                    NavigationMoreClickListener(
                        holder,
                        this,
                        video
                    )
                )
            }
        } else {
            // Without an orientation change only the cover state is refreshed, with the same
            // LANDSCAPE or NORMAL choice; the player view is not passed again.
            coverView.updateCoverState(
                if (ScreenUtils.isLandscape()) VideoDetailType.LANDSCAPE else VideoDetailType.NORMAL,
                video
            )
        }
        // The island-info and orientation-icon listeners are set on every bind, in both branches
        // and both orientations, each as a fresh instance.
        coverView.setIslandInfoClickListener(
            IslandInfoClickListener(
                holder,
                this,
                video
            )
        )
        coverView.setOrientationIconClickListener(
            OrientationIconClickListener(
                holder,
                this,
                video
            )
        )
    }

    // 绑定事件监听
    internal class NavigationBackClickListener(
        private val holder: ViewHolder,
        private val owner: VideoFeedItemViewObject,
        private val video: Video
    ) :
        View.OnClickListener {
        /**
         * Raises vo_action_change_orientation, the same action the orientation icon raises, so the
         * landscape back button is handled as an orientation switch. The click is reported to
         * AopAutoTrackHelper on both the early-return path and the normal path.
         */
        override fun onClick(v: View) {
            if (PatchProxy.proxy(
                    arrayOf<Any>(v),
                    this,
                    changeQuickRedirect,
                    false,
                    1187,
                    arrayOf<Class<*>>(View::class.java),
                    Void.TYPE
                ).isSupported
            ) {
                AopAutoTrackHelper.trackViewOnClick(v)
                return
            }
            owner.raiseAction(R.id.vo_action_change_orientation)
            AopAutoTrackHelper.trackViewOnClick(v)
        }

        /**
         * Each listener has its own changeQuickRedirect, separate from the outer class's, so its
         * onClick is checked against its own slot.
         */
        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    internal class NavigationMoreClickListener(
        private val holder: ViewHolder,
        private val owner: VideoFeedItemViewObject,
        private val video: Video
    ) :
        View.OnClickListener {
        /**
         * Raises vo_action_video_more_click on the owner, then reports the click for tracking.
         */
        override fun onClick(v: View) {
            if (PatchProxy.proxy(
                    arrayOf<Any>(v),
                    this,
                    changeQuickRedirect,
                    false,
                    1188,
                    arrayOf<Class<*>>(View::class.java),
                    Void.TYPE
                ).isSupported
            ) {
                AopAutoTrackHelper.trackViewOnClick(v)
                return
            }
            owner.raiseAction(R.id.vo_action_video_more_click)
            AopAutoTrackHelper.trackViewOnClick(v)
        }

        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    internal class IslandInfoClickListener(
        private val holder: ViewHolder,
        private val owner: VideoFeedItemViewObject,
        private val video: Video
    ) :
        View.OnClickListener {
        /**
         * Raises vo_action_follow_open_island on the owner; tracking runs last, as in the other
         * listeners.
         */
        override fun onClick(v: View) {
            if (PatchProxy.proxy(
                    arrayOf<Any>(v),
                    this,
                    changeQuickRedirect,
                    false,
                    1189,
                    arrayOf<Class<*>>(View::class.java),
                    Void.TYPE
                ).isSupported
            ) {
                AopAutoTrackHelper.trackViewOnClick(v)
                return
            }
            owner.raiseAction(R.id.vo_action_follow_open_island)
            AopAutoTrackHelper.trackViewOnClick(v)
        }

        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    // 横竖屏切换按钮点击响应事件
    internal class OrientationIconClickListener(
        private val holder: ViewHolder,
        private val owner: VideoFeedItemViewObject,
        private val video: Video
    ) :
        View.OnClickListener {
        /**
         * Raises vo_action_change_orientation on the owner; the switch itself is carried out by
         * whatever handles that action.
         */
        override fun onClick(v: View) {
            if (PatchProxy.proxy(
                    arrayOf<Any>(v),
                    this,
                    changeQuickRedirect,
                    false,
                    1190,
                    arrayOf<Class<*>>(View::class.java),
                    Void.TYPE
                ).isSupported
            ) {
                AopAutoTrackHelper.trackViewOnClick(v)
                return
            }
            owner.raiseAction(R.id.vo_action_change_orientation)
            AopAutoTrackHelper.trackViewOnClick(v)
        }

        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    /**
     * Two items are equal when their bound data are equal, for example two instances built from
     * equal Video objects; for any other type the base equals decides.
     */
    override fun equals(obj: Any?): Boolean {
        val result = PatchProxy.proxy(
            arrayOf<Any?>(obj),
            this,
            changeQuickRedirect,
            false,
            1185,
            arrayOf<Class<*>>(Any::class.java),
            Boolean::class.javaPrimitiveType
        )
        if (result.isSupported) {
            return result.result as Boolean
        }
        return if (obj is VideoFeedItemViewObject) {
            data == obj.data
        } else super.equals(obj)
    }

    /**
     * Uses data.hashCode(), matching equals so equal items hash alike; a result redirected through
     * PatchProxy is returned as-is instead.
     */
    override fun hashCode(): Int {
        val result = PatchProxy.proxy(
            arrayOf<Any>(),
            this,
            changeQuickRedirect,
            false,
            1186,
            arrayOf<Class<*>>(),
            Int::class.javaPrimitiveType
        )
        if (result.isSupported) {
            return result.result as Int
        }
        return data.hashCode()
    }

    /**
     * Holds the player and cover views, looked up once from the inflated item layout.
     */
    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val playerView: FeedPlayerView =
            itemView.findViewById(R.id.feedPlayerView)
        val coverView: VideoCoverView = itemView.findViewById(R.id.video_cover)
    }

    /**
     * Redirect slot checked by PatchProxy in the outer class's overridden methods; it starts null.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
