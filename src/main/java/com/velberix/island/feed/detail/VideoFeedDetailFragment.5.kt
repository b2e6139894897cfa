package com.velberix.island.feed.detail

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.R
import com.velberix.island.feed.VideoGuideController
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.share.VideoShareHelper
import com.velberix.island.playerview.player.FeedPlayerView
import com.velberix.island.user.export.model.UserInfo
import com.galbelix.account.export.services.AccountService
import com.galbelix.commonbase.swipeback.SwipeBackHelper2
import com.galbelix.commonres.widget.behavior.CommentBottomSheetBehavior
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamFragmentBase
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import io.reactivex.functions.Consumer

open class VideoFeedDetailFragment : InfoStreamFragmentBase() {

    companion object {
        private const val EVENT_BUS_VIDEO_COMMENT_RESULT = "video_comment_result"
        private const val EVENT_BUS_VIDEO_COMMENT_DELETE = "video_comment_delete"
        private const val EVENT_BUS_VIDEO_LIKE = "like_video"
        private const val EVENT_BUS_USER_FOLLOW = "follow_userInfo"
    }

    private var mBottomSheetBehavior: CommentBottomSheetBehavior<View>? = null
    private var mCurrentVideo: Video? = null

    internal var mCurrentPlayerView: FeedPlayerView? = null

    private var isTranslucent: Boolean = false
    private var mSourcePage: String? = null
    private var mGuideFocusHelper: VideoGuideController? = null
    private val accountService: AccountService? = null

    private val mLoginConsumer: Consumer<Boolean>? = null

    private fun animateToBack(offsetX: Int, offsetY: Int) {
        //下拉半透滑动
        val mVideoActivity = activity as? VideoFeedDetailActivity
        val mVideoContainer =
            mVideoActivity?.findViewById<FrameLayout>(R.id.container) ?: return

        val screenHeight = ScreenUtils.getScreenHeight()
        // A negative height would give a meaningless scale, so the drag is ignored.
        if (screenHeight < 0) {
            return
        }

        //隐藏UI
        toggleViewOnVideoVisibility(false)

        //设置背景透明
        if (!isTranslucent) {
            // The activity is made translucent only once per drag; resetView clears the flag so
            // the next drag converts it again.
            isTranslucent = true
            SwipeBackHelper2.convertActivityToTranslucent(activity)
        }

        //下滑时背景渐隐、窗口缩小，scale 不大于 0.7 后不再变化
        val scale = (screenHeight + offsetY).toFloat() / screenHeight.toFloat()

        // Once scale falls to 0.7 or below, the last applied scale and alpha stay as they are
        // while the translation keeps following the finger.
        if (scale > 0.7f) {
            (activity as? VideoFeedDetailActivity)?.findViewById<ConstraintLayout>(R.id.activity_root)?.background?.mutate()
                ?.run {
                    alpha = (255 * scale).toInt()
                }

            mVideoContainer.scaleX = scale
            mVideoContainer.scaleY = scale
        }

        //transX and transY
        mVideoContainer.translationX = -offsetX.div(1.6f)
        mVideoContainer.translationY = -offsetY.div(1.6f)
    }

    private fun resetView() {

        // Undoes everything animateToBack changed: translucency, hidden controls, scale and
        // translation.
        SwipeBackHelper2.convertActivityFromTranslucent(activity)

        //恢复visible
        toggleViewOnVideoVisibility(true)

        //状态复位
        isTranslucent = false
        (activity as? VideoFeedDetailActivity)?.findViewById<FrameLayout>(R.id.container)
            ?.run {
                scaleX = 1f
                scaleY = 1f
                translationX = 0f
                translationY = 0f
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mGuideFocusHelper?.setPageName(getFragmentTitle())
        accountService?.registerLoginConsumer(mLoginConsumer!!)
        initLiveEventBusWithOnCreate()

        requireView().findViewById<AppCompatImageView?>(R.id.iv_close)
            ?.setOnClickListener {
                mCurrentPlayerView?.realPlayerView?.hideController()
                activity?.finishAfterTransition()
            }
        requireView().findViewById<AppCompatImageView?>(R.id.iv_more)
            ?.setOnClickListener {
                showMoreDialog()
            }
        requireView().findViewById<AppCompatImageView?>(R.id.iv_close_comment)
            ?.setOnClickListener {
                hideCommentLayout()
            }
        requireView().findViewById<View?>(R.id.place_holder)
            ?.setOnTouchListener { _, event ->
                if (mBottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
                    if (event.action == MotionEvent.ACTION_UP) {
                        hideCommentLayout()
                    }
                    true
                } else {
                    false
                }
            }
        // Data loads only after the event observers and click listeners are in place.
        infoStreamPresenter.loadData(false)
    }

    @SuppressLint("AutoDispose")
    private fun initLiveEventBusWithOnCreate() {

        //监听评论发布动作
        LiveEventBus
            .get<Video>(EVENT_BUS_VIDEO_COMMENT_RESULT, Video::class.java)
            .observe(this, Observer<Video> {
                notifyCommentResult(it)
            })

        //监听删除评论动作
        LiveEventBus
            .get<Video>(EVENT_BUS_VIDEO_COMMENT_DELETE, Video::class.java)
            .observe(this, Observer<Video> {
                notifyCommentDelete(it)
            })

        //监听关注状态改变
        LiveEventBus
            .get<UserInfo>(EVENT_BUS_USER_FOLLOW, UserInfo::class.java)
            .observe(this, Observer {
                updateListFollowStatus(it)
            })

        //监听视频点赞动作
        LiveEventBus
            .get<Video>(EVENT_BUS_VIDEO_LIKE, Video::class.java)
            .observe(this, Observer<Video> {
                notifyLikeResult(it)
            })
    }

    fun toggleViewOnVideoVisibility(visible: Boolean) {
        changeVideoCoverVisibility(visible)
        // GONE rather than INVISIBLE, so the hidden buttons take no layout space.
        val visibility = if (visible) View.VISIBLE else View.GONE
        view?.findViewById<AppCompatImageView?>(R.id.iv_close)
            ?.run {
                this.visibility = visibility
            }
        view?.findViewById<AppCompatImageView?>(R.id.iv_more)
            ?.run {
                this.visibility = visibility
            }
        if (visible) {
            mCurrentPlayerView?.realPlayerView?.showController()
        } else {
            mCurrentPlayerView?.realPlayerView?.hideController()
        }
    }

    private fun showMoreDialog() {
        val context = requireContext()
        // Does nothing when no video is current.
        mCurrentVideo?.run {
            VideoShareHelper.showVideoActions(context, this, mSourcePage)
        }
    }

    private fun hideCommentLayout() {
        // Only an expanded sheet is hidden; other states are left untouched.
        if (mBottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior?.setBlockNestedScroll(true)
            mBottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    override fun openUserProfilePage(context: Context, info: UserInfo?) {

        val request = com.sankuai.waimai.router.b.b_2(requireContext(), "/user")
        request.a("userId", info?.getUserId())
        request.a("userInfo", info)
        request.j()
    }
}
