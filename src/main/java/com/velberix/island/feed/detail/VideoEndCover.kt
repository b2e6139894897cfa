/*
 * Builds the end-of-video overlay inside the player's end view. On each bind it inflates one of
 * three layouts chosen by the detail type, then fills in the author info, the favorite group and
 * the recommended-video list. Taps leave the overlay either through EndCoverListener (replay,
 * recommended video) or as LiveEventBus posts (open user page, follow author). The video from the
 * last bind is kept, so the like and collect setters can change it and rebind, and
 * updateFocusState compares its author with the signed-in user. The back and more listeners must
 * be set before bind, and clear drops the container, so later calls find no views.
 */
package com.velberix.island.feed.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.R
import com.velberix.island.feed.detail.vo.RecVideoInImmersiveViewObject
import com.velberix.island.feed.detail.vo.RecVideoInLandscapeViewObject
import com.velberix.island.feed.detail.vo.RecVideoInNormalViewObject
import com.velberix.island.feed.component.favorite.view.FavoriteGroup
import com.velberix.island.feed.export.SourcePageProvider
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.vo.ViewObjectListBuilder
import com.velberix.island.playerview.overlay.PlayEndView
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonres.widget.FocusView
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerViewEx
import com.galbelix.feedlist.common_recycler_layout.LoadMoreFooterView
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.velberix.island.feed.detail.DetailItemBinder
import com.galbelix.feedlist.common_recycler_layout.router.ObjectActionRouter
import com.galbelix.feedlist.common_recycler_layout.factory.ItemConverterRegistry
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

/**
 * 视频片尾推荐视频列表
 */
class VideoEndCover(private val context: Context, playerEndView: PlayEndView) {
    /**
     * The player end view cast to ViewGroup. It is null when that view is not a ViewGroup or after
     * clear, and then every lookup below yields null, so nothing is bound.
     */
    private var container: ViewGroup?

    var listener: EndCoverListener? = null
    /**
     * Read only inside bind, so assign this and onBackClickListener before calling bind. Changing
     * them later does not reach buttons that are already inflated.
     */
    var onMoreClickListener: View.OnClickListener? = null
    var onBackClickListener: View.OnClickListener? = null

    /**
     * Video from the last bind. The like and collect setters change it in place, and
     * updateFocusState reads its author id.
     */
    private var video: Video? = null

    init {
        container = playerEndView.view as? ViewGroup
    }

    /**
     * Rebuilds the whole overlay for the given type. The video is stored only after all three
     * sections are bound.
     */
    fun bind(type: VideoDetailType, video: Video?, recList: List<Video>?) {
        val layoutId = when (type) {
            VideoDetailType.LANDSCAPE -> R.layout.layout_end_cover_in_landscape
            VideoDetailType.IMMERSIVE -> R.layout.layout_end_cover_in_immersive
            else -> R.layout.layout_end_cover_in_normal
        }
        // Clears the previous layout so that repeated binds replace the content instead of
        // stacking layouts.
        container?.removeAllViews()
        // With attachToRoot true, the inflated views go straight into container, so the
        // findViewById calls that follow can reach them.
        LayoutInflater.from(context).inflate(layoutId, container, true)
        container?.findViewById<AppCompatImageView>(R.id.navigator_back)
            ?.setOnClickListener(this.onBackClickListener)
        container?.findViewById<AppCompatImageView>(R.id.navigator_more)
            ?.setOnClickListener(this.onMoreClickListener)

        bindUserInfo(video)
        bindFavoriteGroup(video)
        bindRecList(type, recList)
        this.video = video
    }

    private fun bindUserInfo(video: Video?) {
        val avatarImageView =
            container?.findViewById<AppCompatImageView>(R.id.video_end_cover_avatar)
        val usernameTextView =
            container?.findViewById<AppCompatTextView>(R.id.video_end_cover_username)
        val followView =
            container?.findViewById<FocusView>(R.id.video_end_cover_focus)
        val videoCountText = container?.findViewById<TextView>(R.id.tv_video_count)
        val fansCountText = container?.findViewById<TextView>(R.id.tv_fans_count)
        val divider = container?.findViewById<View>(R.id.cover_divider)
        avatarImageView?.let {
            ImageLoader.newRequest(context)
                .setUrl(video?.authorInfo?.headIcon)
                .circleCrop()
                .enableCrossFade()
                .into(it)
        }
        avatarImageView?.setOnClickListener(OpenUserPageClick)
        usernameTextView?.let { it.text = video?.authorInfo?.nickname }
        usernameTextView?.setOnClickListener(OpenUserPageFollowClick)
        // followStatus true means the follow button stays hidden. The button shows only when the
        // author is not followed and is not the signed-in user.
        var followStatus = true
        if (video == null || video.authorInfo == null || !video.authorInfo!!.isFollowedBy) {
            // With no video and no signed-in user, both ids are null, so isMine is true and the
            // button stays hidden.
            val isMine = video?.authorInfo?.userId == AccountServiceLocator.getAccountService()?.getUser()?.userId
            if (!isMine) {
                // 0: 未关注
                followView?.focusState = FocusView.STATE.STATE_UNFOLLOW
                followStatus = false
            }
        }
        if (followStatus) followView?.visibility = View.GONE
        // The click handler is attached even when the button is hidden, so a later
        // updateFocusState can reveal a working button.
        followView?.setOnClickListener(FollowClickListener(followView, video))

        // Only a count of exactly 0 hides the video count and divider. A missing count falls into
        // the else branch.
        if (video?.authorInfo?.pubCnt == 0L) {
            videoCountText?.visibility = View.GONE
            divider?.visibility = View.GONE
        } else {
            videoCountText?.text = context.getString(R.string.comment_video_count, video?.authorInfo?.pubCnt)
            videoCountText?.visibility = View.VISIBLE
            divider?.visibility = View.VISIBLE
        }
        // 小于100不显示粉丝数量
        val fansCount = video?.authorInfo?.fansCnt ?: 0
        // The divider is shown only when both counts are shown. For example, pubCnt 0 and
        // fansCnt 150 leave the divider hidden.
        if (fansCount >= 100L) {
            fansCountText?.text =
                context.getString(R.string.comment_fans_count, video?.authorInfo?.fansCnt)
            fansCountText?.visibility = View.VISIBLE
            divider?.visibility = if (video?.authorInfo?.pubCnt == 0L) View.GONE else View.VISIBLE
        } else {
            fansCountText?.visibility = View.GONE
            divider?.visibility = View.GONE
        }
    }

    /**
     * 绑定用户收藏视频组
     */
    private fun bindFavoriteGroup(video: Video?) {
        // Without a video, the favorite group keeps whatever state it already had.
        if (null == video) {
            return
        }
        val favoriteGroup =
            container?.findViewById<FavoriteGroup>(R.id.video_end_cover_favorite_group)
        favoriteGroup?.let {
            it.bindVideo(video)
            // A fresh replay handler is set on every bind or rebind. It reads the listener field
            // at click time, so a later clear silences it.
            it.getTvReplay()?.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onReplayClick()
                }
            })
            // The source page comes from the hosting context when it implements
            // SourcePageProvider. Otherwise a blank value is passed.
            val sourcePage = (context as? SourcePageProvider)?.getSourcePage() ?: ""
            it.setSourcePage(sourcePage)
        }
    }

    private fun bindRecList(type: VideoDetailType, list: List<Video>?) {
        val recRecyclerView =
            container?.findViewById<CommonRecyclerViewEx>(R.id.video_end_cover_rec_list)
        // The footer is hidden and overscroll is turned off before the empty check, so even an
        // empty list shows no load-more footer.
        recRecyclerView?.footerView?.setStatus(LoadMoreFooterView.FooterState.gone)
        recRecyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
        if (recRecyclerView == null || list.isNullOrEmpty()) {
            return
        }

        // A new router and registry are built on every bind, so registrations never carry over
        // between binds.
        val actionDelegateFactory = ObjectActionRouter()
        val converterFactory = ItemConverterRegistry()

        when (type) {
            VideoDetailType.LANDSCAPE -> {
                // Grid of two columns for landscape. The meaning of layout type values 0 and 1
                // belongs to CommonRecyclerViewEx.
                recRecyclerView.setColumnNum(2)
                recRecyclerView.setLayoutType(0)
                converterFactory.register(Video::class.java, ImmersiveRecFactory)
                actionDelegateFactory.register(
                    R.id.vo_action_open_video_detail,
                    Video::class.java,
                    DetailItemBinder { context, position, data, viewObject ->
                        openVideoDetail(
                            context,
                            position,
                            data,
                            viewObject
                        )
                    })
            }
            VideoDetailType.IMMERSIVE -> {
                recRecyclerView.setLayoutType(1)
                (recRecyclerView.layoutManager as LinearLayoutManager).orientation = LinearLayoutManager.HORIZONTAL
                converterFactory.register(Video::class.java, LandscapeRecFactory)
                actionDelegateFactory.register(
                    R.id.vo_action_open_video_detail,
                    Video::class.java,
                    DetailItemBinder { context, position, data, viewObject ->
                        openVideoDetail(
                            context,
                            position,
                            data,
                            viewObject
                        )
                    })
            }
            else -> {
                recRecyclerView.setLayoutType(1)
                converterFactory.register(Video::class.java, NormalRecFactory)
                actionDelegateFactory.register(
                    R.id.vo_action_open_video_detail,
                    Video::class.java,
                    DetailItemBinder { context, position, data, viewObject ->
                        openVideoDetail(
                            context,
                            position,
                            data,
                            viewObject
                        )
                    })
                // The play button in the normal layout opens the first recommended video. The list
                // is known to be non-empty here because of the guard above.
                container?.findViewById<View>(R.id.video_end_cover_rec_play)?.setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        listener?.onRecVideoClick(list[0])
                    }
                })
            }
        }

        // Only NORMAL shows a single item, the first video. The other types convert and add the
        // whole list.
        if (type == VideoDetailType.NORMAL) {
            recRecyclerView.adapter?.addViewObject(
                converterFactory.convert(
                    list[0],
                    context,
                    actionDelegateFactory
                )
            )
        } else {
            recRecyclerView.adapter?.addViewObjects(
                ViewObjectListBuilder.createViewObjects(
                    list,
                    context,
                    converterFactory,
                    actionDelegateFactory
                )
            )
        }
    }

    /**
     * Stateless converter, registered for Video in the normal layout, that wraps each video in a
     * RecVideoInNormalViewObject.
     */
    object NormalRecFactory : ItemListener<Video> {
        override fun createViewObject(
            data: Video,
            context: Context,
            actionDelegateFactory: ActionResolver,
            viewObjectFactory: ViewObjectFactory
        ): RecVideoInNormalViewObject {
            return RecVideoInNormalViewObject(
                context,
                data,
                actionDelegateFactory,
                viewObjectFactory
            )
        }
    }

    /**
     * Stateless converter that wraps a video in a RecVideoInLandscapeViewObject. bindRecList
     * registers it for the IMMERSIVE type.
     */
    object LandscapeRecFactory : ItemListener<Video> {
        override fun createViewObject(
            data: Video,
            context: Context,
            actionDelegateFactory: ActionResolver,
            viewObjectFactory: ViewObjectFactory
        ): RecVideoInLandscapeViewObject {
            return RecVideoInLandscapeViewObject(
                context,
                data,
                actionDelegateFactory,
                viewObjectFactory
            )
        }
    }

    /**
     * Stateless converter that wraps a video in a RecVideoInImmersiveViewObject. bindRecList
     * registers it for the LANDSCAPE type.
     */
    object ImmersiveRecFactory : ItemListener<Video> {
        override fun createViewObject(
            data: Video,
            context: Context,
            actionDelegateFactory: ActionResolver,
            viewObjectFactory: ViewObjectFactory
        ): RecVideoInImmersiveViewObject {
            return RecVideoInImmersiveViewObject(
                context,
                data,
                actionDelegateFactory,
                viewObjectFactory
            )
        }
    }

    /**
     * Target of every open-video-detail action registered in bindRecList. Only the tapped video is
     * used, and it is forwarded to the listener.
     */
    private fun openVideoDetail(
        context: Context,
        position: Int,
        data: Video,
        viewObject: ViewObject<*>
    ) {
        this.listener?.onRecVideoClick(data)
    }

    /**
     * 设置 关注 状态
     */
    fun updateFocusState(focusState: Boolean) {
        // Compares against the video from the last bind. Before any bind, both ids can be null,
        // which counts as mine and hides the button.
        var isMine = video?.authorInfo?.userId == AccountServiceLocator.getAccountService()?.getUser()?.userId
        val followView =
            container?.findViewById<FocusView>(R.id.video_end_cover_focus)
        if(isMine) {
            followView?.visibility = View.GONE
            return
        }
        // 2: 已关注, 0: 未关注
        if (focusState) {
            followView?.focusState = FocusView.STATE.STATE_FOLLOWED
        } else {
            followView?.focusState = FocusView.STATE.STATE_UNFOLLOW
        }
        followView?.visibility = if (focusState) View.GONE else View.VISIBLE
        // Re-enables the button that FollowClickListener disabled when it posted the follow event.
        followView?.isEnabled = true
    }

    /**
     * 设置 点赞 状态
     */
    fun setVideoLiked(like: Boolean) {
        // Does nothing until bind has stored a video. Rebinding the favorite group shows the new
        // flag and re-attaches the replay handler.
        if (this.video != null) {
            this.video!!.isLike = like
            bindFavoriteGroup(this.video)
        }
    }

    /**
     * 设置 收藏 状态
     */
    fun setVideoCollected(collect: Boolean) {
        // Same pattern as setVideoLiked, but for the collect flag.
        if (this.video != null) {
            this.video!!.isCollect = collect
            bindFavoriteGroup(this.video)
        }
    }

    /**
     * Avatar tap. It posts on the player_open_user_page key, and whoever observes that key opens
     * the page.
     */
    object OpenUserPageClick : View.OnClickListener {
        override fun onClick(v: View?) {
            LiveEventBus.get<String>("player_open_user_page").post("")
        }
    }

    /**
     * Username tap, which posts the same event as the avatar tap.
     */
    object OpenUserPageFollowClick : View.OnClickListener {
        override fun onClick(v: View?) {
            LiveEventBus.get<String>("player_open_user_page").post("")
        }
    }

    /**
     * Disables the button to block repeated taps until updateFocusState re-enables it, then posts
     * the bound video (possibly null) on player_follow_user.
     */
    class FollowClickListener(private val focusView: FocusView, private val video: Video?) : View.OnClickListener {
        override fun onClick(v: View?) {
            focusView.isEnabled = false
            LiveEventBus.get<Video>("player_follow_user", Video::class.java).post(video)
        }
    }

    /**
     * Callbacks the host implements. They fire for a recommended-video tap (from the list or the
     * play button) and for the replay button.
     */
    interface EndCoverListener {
        fun onRecVideoClick(video: Video?)
        fun onReplayClick()
    }

    /**
     * Nulling these fields does not detach listener objects that were already set on inflated
     * views. After this, bind and the update methods find no container and change nothing.
     */
    fun clear() {
        this.listener = null
        this.onMoreClickListener = null
        this.onBackClickListener = null
        this.container = null
    }
}
