/*
 * A ConstraintLayout overlay that sits over a video player. It picks one of three layouts by
 * display type, finds the controls in that layout and fills them from a Video. bind must run
 * first: it inflates the layout and caches the child views, so before it runs every setter finds
 * null views and does nothing. The video and coverType fields are shared state: updateCoverState
 * and setVideo replace them, and the later setters change the Video in place and then rebind the
 * favorite group. Avatar, name and follow taps, and each successful barrage send, are reported as
 * LiveEventBus posts. Sending a barrage first passes the login check in SendPreconditionHandler.
 */
package com.velberix.island.feed.detail

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.R
import com.velberix.island.feed.component.favorite.view.FavoriteGroup
import com.velberix.island.feed.export.SourcePageProvider
import com.velberix.island.feed.export.model.Video
import com.velberix.island.playerview.PlayerPrefs
import com.velberix.island.playerview.PlayerViewMode
import com.velberix.island.playerview.barrage.BarrageController
import com.velberix.island.playerview.barrage.BarrageInputLayout
import com.galbelix.account.export.config.LoginConfig
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.account.export.services.LoginPage
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.util.setOnQuickClickListener
import com.galbelix.commonres.widget.FocusView
import com.galbelix.commonres.widget.ProgressCallback
import com.galbelix.player.BasePlayerView
import com.xiaomi.bn.utils.coreutils.SizeUtils
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * JvmOverloads generates the one, two and three argument constructors, so the view can be built
 * from code and from XML inflation.
 */
class VideoCoverView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * These cached children stay null until bind runs, and stay null afterwards when the chosen
     * layout lacks the id; every use goes through a safe call.
     */
    private var backButton: AppCompatImageView? = null
    private var moreButton: AppCompatImageView? = null
    private var orientationButton: AppCompatImageView? = null
    private var barrageInputLayout: BarrageInputLayout? = null
    private var watchModeButton: AppCompatImageView? = null
    private var favoriteGroup: FavoriteGroup? = null

    /**
     * Holds the last type given to bind or updateCoverState; setVideo reuses it and skips the info
     * binding while it is null.
     */
    private var coverType: VideoDetailType? = null

    /**
     * Kept only so updateCoverState can look up the player's BarrageController.
     */
    private var playerView: BasePlayerView? = null
    private var video: Video? = null

    fun bind(
        type: VideoDetailType,
        video: Video,
        playerView: BasePlayerView?,
    ) {
        this.coverType = type
        this.video = video
        this.playerView = playerView
        // Any type other than NORMAL or IMMERSIVE gets the landscape layout.
        val layout = when (type) {
            VideoDetailType.NORMAL -> R.layout.layout_video_feed_cover
            VideoDetailType.IMMERSIVE -> R.layout.layout_immersive_mode_cover
            else -> R.layout.layout_landscape_cover
        }
        // Inflate attaches to this view, so without clearing, a second bind would stack layouts
        // and findViewById would return the older children first.
        removeAllViews()
        LayoutInflater.from(context).inflate(layout, this, true)
        backButton = findViewById(R.id.navigator_back)
        moreButton = findViewById(R.id.navigator_more)
        orientationButton = findViewById(R.id.navigator_orientation)
        barrageInputLayout = findViewById(R.id.barrage_input_layout)
        watchModeButton = findViewById(R.id.cover_iv_watch_mode)
        // Every send now goes through the login check. The finish callback posts the video field
        // as it is when the send ends, not the video passed to this bind.
        barrageInputLayout?.let {
            val preconditionHandler = SendPreconditionHandler(it)
            it.setSendPrecondition(preconditionHandler)
            it.setBarrageSendFinishCallback { sent ->
                if (sent) {
                    LiveEventBus.get("barrage_data_result", Video::class.java).post(this@VideoCoverView.video)
                }
            }
        }
        favoriteGroup = findViewById(R.id.favorite_group)
        (context as? SourcePageProvider)?.getSourcePage().orEmpty().let {
            favoriteGroup?.setSourcePage(it)
        }

        updateCoverState(type, video)

        // Posted after updateCoverState, so listeners see a cover that is already filled.
        LiveEventBus.get("feed_cover_inflate", Video::class.java).post(video)
    }

    fun updateCoverState(type: VideoDetailType, video: Video) {
        this.coverType = type
        this.video = video
        // Only ratio type 1 shows the orientation button; other types make it INVISIBLE, so it
        // keeps its space in the layout.
        setOrientationIconVisible(video.getRatioType() == 1)
        // The top margin is set only when the params are ConstraintLayout.LayoutParams, which
        // pushes the button below the status bar.
        orientationButton?.layoutParams?.apply {
            (this as? LayoutParams)?.topMargin = StatusBarUtils.getStatusBarHeight()
        }
        // The controller is null when there is no player or the found controller has another type.
        // NORMAL and IMMERSIVE pass the IMMERSIVE mode, and LANDSCAPE passes null.
        barrageInputLayout?.bindPlayer(
            playerView?.findController(BarrageController::class.java) as? BarrageController,
            if (type != VideoDetailType.LANDSCAPE) PlayerViewMode.IMMERSIVE else null
        )
        // Resource 0 clears the image, so the icon only shows outside immersive mode.
        watchModeButton?.setImageResource(
            if (type == VideoDetailType.IMMERSIVE)
                R.drawable.ic_normal_mode
            else 0
        )
        bindVideoInfo(type)
        favoriteGroup?.bindVideo(video)
    }

    private fun setOrientationIconVisible(visible: Boolean) {
        orientationButton?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Looks the views up on each call instead of caching them, so it works with whichever layout
     * bind inflated, and it reads the video field.
     */
    private fun bindVideoInfo(coverType: VideoDetailType) {
        //视频信息
        val videoAvatarIV: AppCompatImageView? = findViewById(R.id.video_author_avatar)
        val videoUserNameTV: AppCompatTextView? = findViewById(R.id.video_author_name)
        val videoDescTV: AppCompatTextView? = findViewById(R.id.video_desc)
        val focusView: FocusView? = findViewById(R.id.focus_view)
        var islandV = findViewById<AppCompatTextView>(R.id.tv_island)

        videoAvatarIV?.let {
            ImageLoader.newRequest(context)
                .setUrl(video?.authorInfo?.headIcon).circleCrop()
                .enableCrossFade()
                .into(it)
        }
        videoAvatarIV?.setOnClickListener(AvatarClickListener)
        videoUserNameTV?.text = video?.authorInfo?.nickname
        videoUserNameTV?.setOnClickListener(AuthorNameClickListener)
        videoDescTV?.text = video?.title

        // Selected state is what Android's marquee ellipsizing needs before it scrolls a long
        // title.
        if (coverType == VideoDetailType.LANDSCAPE) {
            videoDescTV?.isSelected = true
        }
        // Shows the unfollow state when there is no video, no author or followedBy is false,
        // unless the author is the current user. Example: author id 42 with no logged-in user
        // compares 42 against null, so the button is shown. A null followedBy is not false, so it
        // falls through to the followed state.
        run focusBlock@{
            if ((video == null
                        || video?.authorInfo == null
                        || video?.authorInfo?.followedBy == false)
                && video?.authorInfo?.userId != AccountServiceLocator.instance.accountService?.getUser()?.userId
            ) {
                focusView?.visibility = View.VISIBLE
                focusView?.focusState = FocusView.STATE.STATE_UNFOLLOW
                return@focusBlock
            }
            focusView?.focusState = FocusView.STATE.STATE_FOLLOWED
            // Hidden only when no follow animation is playing; otherwise FocusAnimListener hides
            // it when the animation completes.
            if (focusView?.isPlayFocusAnim == false) {
                focusView.visibility = View.GONE
            }
        }

        // The tap only starts the animation and posts the video; the followed state changes
        // through setFollowed.
        focusView?.setOnQuickClickListener{
            focusView.setPlayFocusAnim(true)
            LiveEventBus.get("player_follow_user", Video::class.java).post(video)
        }
        focusView?.setFocusAnimListener(FocusAnimListener(focusView))

        // Hidden first so that a video without islandInfo does not keep the previous label. With
        // island info it gets a rounded 6 dp background.
        if (islandV != null) {
            islandV.visibility = View.GONE
            video?.islandInfo?.let {
                islandV.text = it.islandName
                val islandBackground = GradientDrawable().apply {
                    setColor(
                        ContextCompat.getColor(
                            islandV.context,
                            R.color.color_626262_20
                        )
                    )
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = SizeUtils.dp2px(6.0f).toFloat()
                }
                islandV.background = islandBackground
                islandV.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Both this and AuthorNameClickListener post an empty string on the same key, so the event
     * carries no video.
     */
    object AvatarClickListener : OnClickListener {

        override fun onClick(v: View?) {
            LiveEventBus.get("player_open_user_page", Any::class.java).post("")
        }
    }

    object AuthorNameClickListener : OnClickListener {

        override fun onClick(v: View?) {
            LiveEventBus.get("player_open_user_page", Any::class.java).post("")
        }
    }

    /**
     * Clears the animation flag and hides the button once the follow animation ends; progress
     * updates are ignored.
     */
    class FocusAnimListener(private val focusView: FocusView) : ProgressCallback {
        override fun onComplete() {
            focusView.setPlayFocusAnim(false)
            focusView.visibility = View.GONE
        }

        override fun onProgress(value: Float) {}

    }

    /**
     * Syncs the barrage switch with the stored preference on each attach, without animation, since
     * the preference may have changed while detached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 同步弹幕开关状态
        val shouldOpen = PlayerPrefs.isBarrageOpen()
        barrageInputLayout?.updateBarrageState(shouldOpen, animate = false)
        barrageInputLayout?.showBarrage(show = shouldOpen, animate = false)
    }

    /**
     * Null is ignored. Unlike updateCoverState, this leaves the layout, the orientation margin and
     * the barrage binding untouched.
     */
    fun setVideo(video: Video?) {
        if (video == null) return
        this.video = video
        setOrientationIconVisible(video.getRatioType() == 1)
        coverType?.let { bindVideoInfo(it) }
        favoriteGroup?.bindVideo(video)
    }

    /**
     * 设置输入区域是否可正常使用
     */
    fun setBarrageInputState(canInput: Boolean, shouldBlockBarrageInput: Boolean) {
        barrageInputLayout?.updateBarrageState(canInput, shouldBlockBarrageInput)
    }

    /**
     * Listeners are set on the current children only, so each of these setters must be called
     * again after every bind.
     */
    fun setNavigationBackClickListener(listener: OnClickListener?) {
        backButton?.setOnClickListener(listener)
    }

    fun setNavigationMoreClickListener(listener: OnClickListener?) {
        moreButton?.setOnClickListener(listener)
    }

    fun setOrientationIconClickListener(listener: OnClickListener?) {
        orientationButton?.setOnClickListener(listener)
    }

    fun setToggleWatchModeIconClickListener(listener: OnClickListener?) {
        watchModeButton?.setOnClickListener(listener)
    }

    fun setIslandInfoClickListener(listener: OnClickListener?) {
        findViewById<AppCompatTextView>(R.id.tv_island)?.setOnClickListener(
            listener
        )
    }

    /**
     * For the user's own video it hides the button and leaves followedBy alone. Otherwise it
     * updates the button and writes followedBy into the shared Video, so later info rebinds keep
     * the state. The followed branch leaves the visibility as it is.
     */
    fun setFollowed(followed: Boolean) {
        if (video?.authorInfo?.userId == AccountServiceLocator.instance.accountService?.getUser()?.userId) {
            findViewById<FocusView>(R.id.focus_view)?.visibility =
                View.GONE
            return
        }
        if (followed) {
            findViewById<FocusView>(R.id.focus_view)?.focusState = FocusView.STATE.STATE_FOLLOWED
            video?.authorInfo?.followedBy = true
        } else {
            findViewById<FocusView>(R.id.focus_view)?.apply {
                focusState = FocusView.STATE.STATE_UNFOLLOW
                visibility = View.VISIBLE
            }
            video?.authorInfo?.followedBy = false
        }
    }

    fun refreshFavoriteGroup() {
        favoriteGroup?.onLikeClicked()
    }

    /**
     * This stores the flag in isLike, while setVideoLiked below stores into isCollect. Each of
     * these setters does nothing when there is no video or no favorite group.
     */
    fun setVideoFavorite(favorite: Boolean) {
        favoriteGroup?.apply {
            val video = this@VideoCoverView.video ?: return@apply
            video.isLike = favorite
            bindVideo(video)
        }
    }

    fun setVideoLiked(liked: Boolean) {
        favoriteGroup?.apply {
            val video = this@VideoCoverView.video ?: return@apply
            video.isCollect = liked
            bindVideo(video)
        }
    }

    /**
     * The count is stored as reviewCount before the group rebinds.
     */
    fun setPlayCount(playCount: Long) {
        favoriteGroup?.apply {
            val video = this@VideoCoverView.video ?: return@apply
            video.reviewCount = playCount
            bindVideo(video)
        }
    }

    fun setSourcePage(sourcePage: String) {
        favoriteGroup?.setSourcePage(sourcePage)
    }

    /**
     * Null before bind or when the layout lacks the id.
     */
    fun getFocusView(): View? {
        return findViewById<View>(R.id.focus_view)
    }

    /**
     * 发送前登录检查
     */
    class SendPreconditionHandler(
        private val barrageInputLayout: BarrageInputLayout
    ) : (Action) -> Unit {

        override fun invoke(sendAction: Action) {
            checkLoginBeforeSend(sendAction)
        }

        private fun checkLoginBeforeSend(sendAction: Action) {
            // 检查登录状态
            val accountService = AccountServiceLocator.instance.accountService
            // With no account service, no check runs and the send action never runs.
            accountService?.checkLoginAndPhone(
                barrageInputLayout.context,
                LoginConfig().apply {
                    loginShowType = LoginPage.LOGIN_PAGE
                    dialogTitle = barrageInputLayout.context.getString(R.string.publish_login_hint)
                    // The title and login source tell the login screen where the request came
                    // from.
                    loginSource = "8"
                },
                LoginCheckCallback(sendAction)
            )
        }

        class LoginCheckCallback(
            private val action: Action
        ) : Consumer<Boolean> {
            override fun accept(new: Boolean) {
                onLoginResult(new as Boolean)
            }

            /**
             * Only a true result runs the send; false drops it with no callback.
             */
            private fun onLoginResult(isLogin: Boolean) {
                if (isLogin) {
                    action.run()
                }
            }
        }
    }
}
