package com.velberix.island.feed.detail

import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.FeedPreferences
import com.velberix.island.feed.FeedResources.ActionIds
import com.velberix.island.feed.FeedResources.FeedStrings
import com.velberix.island.feed.VideoGuideController
import com.velberix.island.feed.detail.vo.VideoFeedItemViewObject
import com.velberix.island.feed.export.model.Video
import com.velberix.island.user.export.AttentionTracker
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.export.router.UserServiceProvider
import com.galbelix.commonbase.base.BaseActivity2
import com.galbelix.commonbase.util.NotificationHelper
import com.galbelix.commonres.widget.CustomHeaderBuilder
import com.galbelix.commonres.widget.CustomToast
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamFragmentBase
import com.xiaomi.bn.utils.coreutils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch
import com.uber.autodispose.AutoDispose

open class VideoFeedDetailFragment : InfoStreamFragmentBase() {
    private var mCommentTitleView: TextView? = null
    private var mCurrentVideo: Video? = null
    private var mCurrentPosition = 0
    private val viewObjectList = ArrayList<ViewObject<*>>()
    private lateinit var mGuideFocusHelper: VideoGuideController

    /**
     * 关注作者
     */
    private fun followUser(video: Video) {
        val userService = UserServiceProvider.getUserService() ?: return
        // A missing author sends an empty user id.
        userService.followUser(true, video.authorInfo?.userId ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(Consumer { base ->
                    if (base.status == 200 && base.data.get("success").asBoolean) {
                        // update follow status
                        video.authorInfo?.isFollowedBy = true
                        LiveEventBus.get(EVENT_FOLLOW_USER, Video::class.java).post(video)
                        LiveEventBus.get(EVENT_UPDATE_USER_INFO, UserInfo::class.java).post(video.authorInfo)
                        if (!FeedPreferences.isNotificationDialogShown()) {
                            FeedPreferences.markNotificationDialogShown()
                        }
                        video.authorInfo?.let { updateListFollowStatus(it) }
                    } else {
                        // A null or empty server message falls back to the generic failure text.
                        if (base.msg.isNullOrEmpty()) {
                            ToastUtils.showRes(FeedStrings.followed_failed)
                        } else {
                            ToastUtils.showText(base.msg)
                        }
                    }
                }, Consumer<Throwable> { it.printStackTrace() })
        // Tracking is reported as soon as the request is sent, before its result is known. It
        // reads guideType before the reset below.
        AttentionTracker.reportAuthorAttention(
                isFollow = true,
                sessionId = (activity as? BaseActivity2)?.pageName
                        ?: "", authorId = video.authorInfo?.userId, authorName = video.authorInfo?.nickname, guideType = mGuideFocusHelper.guideType)

        // Resetting here keeps a later follow from being reported with this guide type.
        mGuideFocusHelper.guideType = 0
    }

    private fun showOpenNotificationDialog() {
        CustomHeaderBuilder(requireContext(), 0, true, true)
                .setTitle(getString(FeedStrings.open_notification_title))
                .setMessage(getString(FeedStrings.open_notification_msg))
                .addAction(0, FeedStrings.open_notification_go, 1) { dialog, _ ->
                    NotificationHelper.openNotificationSettings(requireContext())
                    dialog?.dismiss()
                }.create().show()
    }

    /**
     * 更新列表中作者的关注状态
     */
    private fun updateListFollowStatus(userInfo: UserInfo) {
        // The subclass hook runs before the list scan, even when there is no recycler layout.
        notifyFollowStatus(userInfo)
        (commonRecyclerLayout ?: return).run {
            var startIndex = -1
            adapter.viewObjects.forEachIndexed { index, viewObject ->
                val video = viewObject.data as Video
                // Matching goes by UserInfo equality, so every item by this author gets its follow
                // flag copied from userInfo. The refresh starts at the first match.
                if (video.authorInfo == userInfo) {
                    if (startIndex < 0) {
                        startIndex = index
                    }
                    video.authorInfo?.isFollowedBy = userInfo.isFollowedBy
                }
            }
            if (startIndex >= 0) {
                // The second argument is an item count and is the whole list size, not the count
                // from startIndex to the end.
                adapter.notifyItemRangeChanged(startIndex, adapter.viewObjects.size)
            }
        }
    }

    open fun notifyFollowStatus(userInfo: UserInfo) {
        // 供子类重写
    }

    private fun notifyLikeResult(video: Video) {
        (commonRecyclerLayout ?: return).run {
            var index = -1
            // Only the first equal item is updated. Later duplicates keep their old like state.
            for ((position, viewObject) in adapter.viewObjects.withIndex()) {
                val vo = viewObject.data as Video
                if (vo == video) {
                    vo.isLike = video.isLike
                    vo.supportCount = video.supportCount
                    index = position
                    break
                }
            }
            if (index >= 0) {
                // If the item is not laid out, its data is still updated, but no view changes.
                val viewHolder = findItemView(index) as? ViewGroup ?: return
                val videoCoverView: VideoCoverView? = viewHolder.findViewById(ActionIds.video_cover)
                videoCoverView?.setVideoFavorite(video.isLike)
            }
        }
    }

    private fun notifyCommentResult(video: Video) {
        // This runs before the identity check and before the count is copied, so it reads the
        // current video's count as it stood then.
        if ((mCurrentVideo?.reviewCount ?: 0L) == 1L) {
            CustomToast.ToastFactory.showText(FeedStrings.comment_post_success, 0).show()
        }
        // Events for any other video are ignored. Video equality decides this.
        if (mCurrentVideo != video) return
        mCurrentVideo?.run {
            reviewCount = video.reviewCount
            notifyVideoCommentCountChanged(reviewCount)
        }

        openCommentFragment(false)
    }

    private fun notifyCommentDelete(video: Video) {
        if (video != mCurrentVideo) return
        mCurrentVideo?.run {
            reviewCount = video.reviewCount
            notifyVideoCommentCountChanged(reviewCount)
        }
    }

    private fun notifyVideoCommentCountChanged(count: Long) {
        if (commonRecyclerLayout == null || mCurrentPosition < 0) return
        val viewHolder = findItemView(mCurrentPosition) as? ViewGroup ?: return
        val videoCoverView: VideoCoverView? = viewHolder.findViewById(ActionIds.video_cover)
        videoCoverView?.setPlayCount(count)
        // It is non-null here because both callers reach this only inside mCurrentVideo?.run.
        if (mCurrentVideo!!.reviewCount > 0) {
            // A count of zero or less shows the default title with no number.
            mCommentTitleView?.text = requireContext().getString(FeedStrings.video_comment_title, mCurrentVideo?.reviewCount)
        } else {
            mCommentTitleView?.text = requireContext().getString(FeedStrings.video_comment_title_default)
        }
    }

    private fun likeVideo() {
        if (commonRecyclerLayout == null || mCurrentPosition < 0) return
        val viewHolder = findItemView(mCurrentPosition) as? ViewGroup ?: return
        val videoCoverView: VideoCoverView? = viewHolder.findViewById(ActionIds.video_cover)
        videoCoverView?.refreshFavoriteGroup()
    }


    private fun playLikeAnimation(e: MotionEvent) {
        if (e.action == MotionEvent.ACTION_DOWN) {
            // Only a press starts the animation. The coroutine is tied to the fragment lifecycle,
            // so the view lookup is skipped once that ends.
            lifecycleScope.launch {
                // 在按下的位置播放点赞动画
                val itemView = findItemView(mCurrentPosition) as? ViewGroup ?: return@launch
                val videoCoverView: VideoCoverView? = itemView.findViewById(ActionIds.video_cover)
                videoCoverView?.playLikeAnimation(e.x, e.y)
            }
        }

    }

    open fun createVideoObject(
            video: Video,
            context: Context,
            actionDelegateFactory: ActionResolver,
            viewObjectFactory: ViewObjectFactory
    ): ViewObject<*> {
        // Each created view object is also kept in viewObjectList, and nothing here removes
        // entries.
        return VideoFeedItemViewObject(
                context,
                video,
                actionDelegateFactory,
                viewObjectFactory
        ).also { viewObjectList.add(it) }
    }

    companion object {

        // EventBus event type
        const val EVENT_UPDATE_USER_INFO = "player_follow_user_update_result"

        const val EVENT_FOLLOW_USER = "follow_userInfo"
    }
}
