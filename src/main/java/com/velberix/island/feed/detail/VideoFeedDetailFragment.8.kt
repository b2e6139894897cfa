package com.velberix.island.feed.detail

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.velberix.island.feed.FeedResources
import com.velberix.island.feed.comment.ui.VideoCommentFragment
import com.velberix.island.feed.export.VideoTracker
import com.velberix.island.playerview.PlayerViewMode
import com.velberix.island.playerview.player.FeedPlayerViewController
import com.galbelix.account.export.services.AccountService
import com.galbelix.commonbase.statistics.TrackPropertyProvider
import com.galbelix.commonres.widget.behavior.CommentBottomSheetBehavior
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamFragmentBase
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import io.reactivex.functions.Consumer

open class VideoFeedDetailFragment : InfoStreamFragmentBase() {

    companion object

    private var mBottomSheetBehavior: CommentBottomSheetBehavior<View>? = null
    private var mIsCommentFragmentOpen: Boolean = false

    private val accountService =
        ImplFactory.getImpl(AccountService::class.java)
    /**
     * Any login change reloads the list from scratch with INITIALIZE.
     */
    private val mLoginConsumer = Consumer<Boolean> {
        refresh(RefreshMode.INITIALIZE)
    }

    private var mSourcePage: String? = null
    private var playTrackController: PlayProgressTracker? = null

    private var mVideoCommentFragment: VideoCommentFragment? = null
    private var mCommentTitleView: TextView? = null

    private var mFeedPlayerViewController: FeedPlayerViewController? = null

    private fun openCommentFragment(showInputDialog: Boolean) {

        // Without a current video, opening comments does nothing, including the full-screen
        // change.
        if (mCurrentVideo == null) return
        mCurrentPlayerView?.setFullScreen(true)
        val commentFragment = mVideoCommentFragment
        if (commentFragment == null) {
            val newCommentFragment = VideoCommentFragment()
            // The comment fragment gets this fragment's own argument Bundle, with the video and
            // source page written into it.
            val bundle = requireArguments()
            bundle.putParcelable("video", mCurrentVideo)
            bundle.putString("source_page", mSourcePage)
            newCommentFragment.arguments = bundle
            newCommentFragment.setContainerId(FeedResources.ActionIds.comment_container)
            addFragments(newCommentFragment)
            mVideoCommentFragment = newCommentFragment
        } else {
            commentFragment.updateSourcePage(mSourcePage)
            // Reload only when the shown comments belong to a different video; a null current
            // video returns without showing the fragment.
            if (mVideoCommentFragment?.isSameVideoTo(mCurrentVideo!!) != true) {
                mVideoCommentFragment?.reload(mCurrentVideo ?: return)
            }
            showFragment(mVideoCommentFragment!!)
        }
        // Set up lazily on the first open, after the comment fragment has been added, so the root
        // layout is looked up from the current view.
        if (mBottomSheetBehavior == null) {
            initBottomSheetBehavior()
        }
        // With no reviews and an input request, only the input dialog opens and the sheet stays
        // hidden; full screen is turned off again when the dialog is dismissed.
        if (mCurrentVideo!!.reviewCount <= 0 && showInputDialog) {
            mVideoCommentFragment?.showInputCommentDialog(object :
                DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    mCurrentPlayerView?.setFullScreen(false)
                }
            })
        } else {
            togglePlayerViewStateWhenCommentLayoutVisible(true)
            // Nested scrolling is unblocked before expanding so the sheet can be dragged once it
            // is open.
            mBottomSheetBehavior?.blockNestedScroll = false
            mBottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }

        // The title shows the review count when it is positive and the default title otherwise.
        if (mCurrentVideo!!.reviewCount > 0) {
            mCommentTitleView?.text = requireContext().getString(
                FeedResources.FeedStrings.video_comment_title,
                mCurrentVideo?.reviewCount
            )
        } else {
            mCommentTitleView?.text =
                requireContext().getString(FeedResources.FeedStrings.video_comment_title_default)
        }
    }

    private fun togglePlayerViewStateWhenCommentLayoutVisible(toggle: Boolean) {
        if (toggle) {
            mFeedPlayerViewController?.restorePlayback()
            mCurrentPlayerView?.realPlayerView?.hideController()
            if (mCurrentVideo?.ratioType == 2) {
                mCurrentPlayerView?.handleWindowChange(2)
            }
        } else {
            mFeedPlayerViewController?.isTopActivity
            mCurrentPlayerView?.realPlayerView?.showController()
            if (mCurrentVideo?.ratioType == 2) {
                mCurrentPlayerView?.restoreResizeMode()
            }
        }
    }

    private fun initBottomSheetBehavior() {
        val sheet = (view?.findViewById<ConstraintLayout>(
            FeedResources.ActionIds.comment_root_layout
        )
                as View)
        // BottomSheetBehavior.from needs the sheet to carry a BottomSheetBehavior in its layout
        // params. The sheet starts hidden until openCommentFragment expands it.
        val behavior = BottomSheetBehavior.from(sheet)
            ?.also { bottomSheetBehavior ->
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onSlide(bottomSheet: View, slideOffset: Float) {

                        changePlayerViewSize(slideOffset)
                    }

                    override fun onStateChanged(bottomSheet: View, newState: Int) {

                        when (newState) {
                            BottomSheetBehavior.STATE_HIDDEN -> {
                                // This flag records whether the sheet last settled expanded.
                                // SETTLING and DRAGGING restore the resize mode only when moving
                                // away from that state.
                                mIsCommentFragmentOpen = false
                                // 恢复播放器的状态
                                togglePlayerViewStateWhenCommentLayoutVisible(false)
                                playTrackController?.updateMode(
                                    PlayerViewMode.IMMERSIVE,
                                    ScreenUtils.isLandscape()
                                )
                                // 隐藏评论页面
                                hideFragment(mVideoCommentFragment ?: return)
                                mCurrentPlayerView?.setFullScreen(isLastPosition())
                            }
                            BottomSheetBehavior.STATE_EXPANDED -> {
                                mIsCommentFragmentOpen = true
                                if (mCurrentVideo?.ratioType == 1) {
                                    mCurrentPlayerView?.handleWindowChange(2)

                                }
                                playTrackController?.updateMode(
                                    PlayerViewMode.NORMAL,
                                    ScreenUtils.isLandscape()
                                )
                            }
                            BottomSheetBehavior.STATE_SETTLING -> {
                                if (mIsCommentFragmentOpen) {
                                    if (mCurrentVideo?.ratioType == 1) {
                                        mCurrentPlayerView?.restoreResizeMode()
                                    }
                                }
                            }
                            BottomSheetBehavior.STATE_DRAGGING -> {
                                if (mIsCommentFragmentOpen) {
                                    if (mCurrentVideo?.ratioType == 1) {
                                        mCurrentPlayerView?.restoreResizeMode()
                                    }
                                }
                            }
                        }
                    }
                })
            }
        if (behavior != null) {
            // The sheet's layout behavior must be a CommentBottomSheetBehavior, or this cast
            // throws.
            mBottomSheetBehavior = behavior as CommentBottomSheetBehavior<View>
        }
    }

    private fun changePlayerViewSize(slideOffset: Float) {
        val itemView: View = findItemView(mCurrentPosition) ?: return
        val itemViewGroup: ViewGroup = itemView as? ViewGroup ?: return
        //占位播放View
        val placeHolderView = itemViewGroup.findViewById<View>(
            FeedResources.ActionIds.comment_place_holder
        )
        //占位播放View，屏占比为16/9
        val playerHeight_16_9 =
            itemViewGroup.height - itemViewGroup.width * 9 / 16f
        val placeHolderViewLP = placeHolderView?.layoutParams
        if (placeHolderView != null && placeHolderViewLP != null) {
            val alpha = slideOffset
            //根据滑动偏移量调整PlayerView高度
            placeHolderViewLP.height = (alpha * playerHeight_16_9).toInt()
        }
        placeHolderView?.layoutParams = placeHolderViewLP
    }

    /**
     * Back is handled in order: leave landscape, then close an expanded comment sheet, and only
     * then defer to the base class.
     */
    override fun handleBackPressed(): Boolean {
        // 如果当前播放视频为全屏播放，先转化为竖屏
        if (ScreenUtils.isLandscape()) {
            ScreenUtils.setScreenOrientation(requireActivity(), if (!ScreenUtils.isPortrait()) 1 else 0)
            return true
        }
        // 如果评论页面被打开，先关闭评论页面
        if (mBottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
            hideCommentLayout()
            return true
        }
        mCurrentPlayerView?.realPlayerView?.hideController()
        return super.handleBackPressed()
    }

    override fun onDestroyView() {
        // Removes mLoginConsumer so a later login no longer triggers a refresh of this destroyed
        // view.
        accountService?.unregisterLoginConsumer(mLoginConsumer)
        mFeedPlayerViewController?.destroy()
        super.onDestroyView()
    }


    fun trackVideoOperate(actionType: String, componentName: String?) {
        VideoTracker.trackVideoOperate(
            mCurrentVideo as TrackPropertyProvider?,
            mSourcePage,
            actionType,
            "视频播放页",
            componentName
        )
    }

    fun getSourcePage(): String? {

        return mSourcePage
    }

    fun toggleSensor(enable: Boolean) {
        if (enable) {
            mFeedPlayerViewController?.isTopActivity
        } else {
            mFeedPlayerViewController?.restorePlayback()
        }
    }

    override fun getFragmentTitle() = "视频播放页"

    override fun getTagName() = "relate_video_list"
}
