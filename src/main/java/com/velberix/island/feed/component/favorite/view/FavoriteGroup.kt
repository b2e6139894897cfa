/*
 * Shows the like, comment, share, replay and collect actions for one video and keeps their text,
 * colors and icons in step with it. XML attributes read in the constructor pick the icon
 * drawables, the side each icon sits on and the color mode, and onFinishInflate then finds the
 * child views and wires their taps. bindVideo must run before any tap, because the handlers read
 * the video with !!. Like and collect taps first pass a login check, then call the remote action
 * and, on success, change the video in place, redraw and post the result on LiveEventBus. A
 * coroutine scope tied to window attachment runs the collect requests.
 */
package com.velberix.island.feed.component.favorite.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.R
import com.velberix.island.feed.export.VideoTracker
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.share.VideoShareHelper
import com.velberix.island.user.export.router.UserServiceProvider
import com.velberix.island.feed.component.favorite.action.FavoriteAction
import com.galbelix.account.export.config.LoginConfig
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.account.export.services.LoginPage
import com.galbelix.commonbase.util.BaseTypeUtils
import com.galbelix.commonbase.util.VibrateUtil
import com.galbelix.commonbase.util.CountFormatter
import com.xiaomi.bn.utils.coreutils.ToastUtils
import com.xiaomi.bn.utils.coreutils.AppContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class FavoriteGroup : ConstraintLayout {

    /**
     * Values of the icon_gravity attribute, which tell setIcon which side of each TextView gets
     * its drawable; 0 is also the default when the attribute is absent.
     */
    companion object {
        private const val GRAVITY_LEFT = 0
        private var GRAVITY_TOP = 1
        private var GRAVITY_RIGHT = 2
        private var GRAVITY_BOTTOM = 3
    }


    private var shareView: TextView? = null
    private var commentView: TextView? = null
    private var likeView: TextView? = null
    private var collectView: TextView? = null
    /**
     * Exposed through getTvReplay and setTvReplay, but bindViews overwrites it with the inflated
     * child, and only its icon is set here.
     */
    private var replayView: TextView? = null
    /**
     * When present, this view shows the like icon and plays the like animation; when absent, the
     * like icon is drawn on likeView instead.
     */
    private var likeAnimView: LottieAnimationView? = null
    // true while the like animation is playing
    private var animating = false

    /**
     * Set by bindVideo and changed in place by the like and collect results, so the same object
     * posted on the event bus carries the new flags and counts.
     */
    private var video: Video? = null
    /**
     * Passed to sharing and tracking; it stays empty until setSourcePage is called.
     */
    private var sourcePage = ""
    /**
     * Posted on goto_comment_tab and sent to tracking; this default stays unless setBelongPage
     * replaces it.
     */
    private var belongPage = "视频播放页"
    /**
     * Runs collect requests on the main thread; it is cancelled on detach and rebuilt on attach.
     */
    private var scope: CoroutineScope = MainScope()

    private var iconGravity = GRAVITY_LEFT

    private var context: Context
    private var favoriteDrawable: Drawable?=null
    private var favoritedDrawable: Drawable?=null
    private var commentDrawable: Drawable?=null
    private var shareDrawable: Drawable?=null
    private var replayDrawable: Drawable?=null
    private var collectDrawable: Drawable?=null
    private var collectedDrawable: Drawable?=null
    private var whiteIconMode = false
    /**
     * Text color of likeView when the video is not liked; 0 means the attribute was absent, and a
     * color based on the mode is used instead.
     */
    private var greyIconColor=0

    fun getTvReplay(): TextView? {
        return replayView
    }
    fun setTvReplay(tvReplay: TextView?) {
        this.replayView=tvReplay
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        this.context = context
        // Each image attribute falls back to -1 when missing, and loadDrawable turns that into
        // null; the typed array is recycled only after all reads are done.
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.FavoriteGroup, defStyleAttr, 0)
        favoriteDrawable = loadDrawable(typedArray.getResourceId(R.styleable.FavoriteGroup_image_res_favorite, -1))
        favoritedDrawable = loadDrawable(typedArray.getResourceId(R.styleable.FavoriteGroup_image_res_favorited, -1))
        commentDrawable = loadDrawable(typedArray.getResourceId(R.styleable.FavoriteGroup_image_res_comment, -1))
        shareDrawable = loadDrawable(typedArray.getResourceId(R.styleable.FavoriteGroup_image_res_share, -1))
        replayDrawable = loadDrawable(typedArray.getResourceId(R.styleable.FavoriteGroup_image_res_replay, -1))
        collectDrawable = loadDrawable(typedArray.getResourceId(R.styleable.FavoriteGroup_image_res_collect, -1))
        collectedDrawable = loadDrawable(typedArray.getResourceId(R.styleable.FavoriteGroup_image_res_collected, -1))
        whiteIconMode = typedArray.getBoolean(R.styleable.FavoriteGroup_white_icon_mode, false)
        iconGravity = typedArray.getInt(R.styleable.FavoriteGroup_icon_gravity, GRAVITY_LEFT)
        greyIconColor = typedArray.getColor(R.styleable.FavoriteGroup_grey_icon_color, 0)
        typedArray.recycle()
    }

    /**
     * Resource ids are positive, so the -1 fallback gives null, and setIcon then leaves that
     * view's drawables as they are.
     */
    private fun loadDrawable(id: Int): Drawable? {
        if (id > 0) {
            return AppCompatResources.getDrawable(context, id)
        } else {
            return null
        }
    }

    /**
     * Child views exist only once inflation is done, so lookups and listeners are set here rather
     * than in the constructor.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        bindViews()
        bindClickListeners()
    }

    private fun bindViews() {
        shareView = findViewById(R.id.favorite_group_share)
        commentView = findViewById(R.id.favorite_group_comment)
        likeView = findViewById(R.id.favorite_group_like)
        replayView = findViewById(R.id.favorite_group_replay)
        collectView = findViewById(R.id.favorite_group_collect)
        likeAnimView = findViewById(R.id.favorite_group_like_anim)
        setIcon(shareView, shareDrawable)
        setIcon(commentView, commentDrawable)
        setIcon(replayView, replayDrawable)
        setIcon(collectView, collectDrawable)
        likeAnimView?.apply {
            id = View.generateViewId()
            // When the like animation ends, this clears animating and redraws, so the like icon
            // held back during playback is bound.
            addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animating = false
                    refreshViews()
                }
            })
        }
    }

    /**
     * Puts the drawable on the side chosen by iconGravity and sets the other three sides to null;
     * a null view or drawable, or a gravity outside 0 to 3, changes nothing.
     */
    private fun setIcon(icon: TextView?, drawable: Drawable?) {
        if (icon == null || drawable == null) {
            return
        }
        if (iconGravity == GRAVITY_LEFT) {
            icon.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        } else if (iconGravity == GRAVITY_TOP) {
            icon.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
        } else if (iconGravity == GRAVITY_RIGHT) {
            icon.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        } else if (iconGravity == GRAVITY_BOTTOM) {
            icon.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable)
        }
    }

    private fun bindClickListeners() {
        shareView?.setOnClickListener {
            VideoShareHelper.showShareSheet(context, video!!, sourcePage)
        }
        commentView?.setOnClickListener {
            // The tap does no work here beyond posting belongPage on the goto_comment_tab event.
            LiveEventBus.get("goto_comment_tab", String::class.java).post(belongPage)
        }
        likeView?.setOnClickListener {
            onLikeClicked()
        }
        // Taps on the animation view and on the count text share one handler, so both obey the
        // animating guard.
        likeAnimView?.setOnClickListener { onLikeClicked() }
        collectView?.setOnClickListener {
            // The wanted state is fixed before the login check, so a tap toggles from the flag as
            // it was at tap time.
            val isCollect = !video!!.isCollect
            AccountServiceLocator.accountService?.checkLogin(context, LoginConfig().apply {
                loginShowType = LoginPage.LOGIN_PAGE
                dialogTitle = context.getString(R.string.login_hint) + context.getString(R.string.collect_content)
                loginSource = "11"
            }) { aBoolean ->
                if (aBoolean) {
                    // Uses the current video, which may differ from the one read at tap time if
                    // bindVideo ran in the meantime.
                    video?.let { collectVideo(it, isCollect) }
                }
            }
        }
    }

    /**
     * Replaces the shown video and redraws; the like icon and count wait while an animation plays.
     */
    fun bindVideo(videoData: Video) {
        this.video = videoData
        refreshViews()
    }

    /**
     * Ignored while the like animation plays. Tracking is sent with the wanted state right after
     * the login check starts, without waiting for its result.
     */
    fun onLikeClicked() {
        if (animating) {
            return
        }
        val isLike = !video!!.isLike
        AccountServiceLocator.accountService?.checkLogin(context, LoginConfig().apply {
            loginShowType = LoginPage.LOGIN_PAGE
            dialogTitle = context.getString(R.string.login_hint) + context.getString(R.string.like_content)
            loginSource = "3"
        }) { aBoolean ->
            if (aBoolean) {
                doLike(isLike)
            }
        }
        VideoTracker.trackVideoOperate(video, sourcePage, if (isLike) "like" else "unlike", belongPage)
    }

    private fun doLike(isLike: Boolean) {
        // Empty strings replace null ids before the request is sent.
        FavoriteAction.toggleFavorite(BaseTypeUtils.nullToEmpty(video?.videoId), BaseTypeUtils.nullToEmpty(video?.authorInfo?.userId), isLike) { aBoolean ->
            // A second tap sent before the first result arrives asks for the same state; its
            // success finds the state already set and changes nothing.
            if (aBoolean && video?.isLike != isLike) {
                video?.let {
                    it.isLike = isLike
                    // The count moves by one: for example, 10 becomes 11 on a like and 9 on an
                    // unlike.
                    it.supportCount = (video?.supportCount ?: 0L) + if (isLike) 1L else -1L
                    // With an animation view, a like plays the animation and sets only the count
                    // now, and the icon follows when onAnimationEnd calls refreshViews; an unlike,
                    // or a missing animation view, redraws at once.
                    if (isLike && likeAnimView != null) {
                        animating = true
                        updateLikeAnim()
                        bindLikeCount(it)
                    } else {
                        refreshViews()
                    }
                    // Updates the user service cache and tells listeners about the new like state.
                    UserServiceProvider.userService?.updateVideoStatusCache(it)
                    LiveEventBus.get("video_like_result", Video::class.java).post(it)
                }
                LiveEventBus.get("like_video", Video::class.java).post(video!!)
                VibrateUtil.vibrateShort()
            }
        }
    }

    /**
     * Picks the white or black animation and its image folder by whiteIconMode before playing.
     */
    private fun updateLikeAnim() {
        likeAnimView?.apply {
            if (whiteIconMode) {
                setAnimation(R.raw.like_white)
                imageAssetsFolder = "like_white/"
            } else {
                setAnimation(R.raw.like_black)
                imageAssetsFolder = "like_black/"
            }
            playAnimation()
        }
    }

    /**
     * Runs in scope, so cancelling on detach drops a pending result. On success it sets the flag,
     * shows a toast, redraws and posts the result; otherwise it shows the returned message, or
     * collect_fail when there is no message or no user service.
     */
    private fun collectVideo(video: Video, isCollect: Boolean) {
        scope.launch {
            val result = UserServiceProvider.userService?.collectVideo(isCollect, video.videoId)
            if (result?.first == true) {
                video.isCollect = isCollect
                ToastUtils.showText(if (isCollect) AppContext.getApp().getString(R.string.collect_success) else AppContext.getApp().getString(R.string.collect_delete_success))
                refreshViews()
                LiveEventBus.get("video_collect_result", Video::class.java).post(video)
                VideoTracker.trackVideoOperate(video, sourcePage, if (isCollect) "collection" else "uncollection")
            } else {
                ToastUtils.showText(result?.second ?: AppContext.getApp().getString(R.string.collect_fail))
            }
        }
    }

    /**
     * Draws the video state; while animating it skips the like count and icon so the animation is
     * not replaced, but it still updates the comment and collect views.
     */
    private fun refreshViews() {
        video?.apply {
            if (!animating) {
                bindLikeCount(this)
                val iDrawable = if (isLike) favoritedDrawable else favoriteDrawable
                // setImageDrawable returns Unit, so the elvis branch runs only when there is no
                // animation view, and the like icon then goes on likeView.
                likeAnimView?.setImageDrawable(iDrawable) ?: setIcon(likeView, iDrawable)
            }
            // A count of 0 or below shows the plain comment label instead of a number.
            commentView?.text = if (reviewCount > 0) CountFormatter.formatCount(reviewCount) else context.getString(R.string.comment)
            collectView?.text = if (isCollect) context.getString(R.string.collected) else context.getString(R.string.collect)
            setIcon(collectView, if (isCollect) collectedDrawable else collectDrawable)
        }
    }

    /**
     * A liked video always uses color_ff6666; otherwise greyIconColor is used when set, or else
     * white_80 in white mode and black_type1_80 outside it. For example, greyIconColor 0, not
     * liked and white mode give white_80. isSelected mirrors isLike so selector resources on
     * likeView follow it.
     */
    private fun bindLikeCount(video: Video) {
            likeView?.apply {
                text = if (video.supportCount > 0) CountFormatter.formatCount(video.supportCount) else this.context.getString(R.string.like)
                var color: Int = greyIconColor
                if (video.isLike || color == 0) {
                    color = if (video.isLike) {
                        ContextCompat.getColor(this.context, R.color.color_ff6666)
                    } else if (whiteIconMode) {
                        ContextCompat.getColor(this.context, R.color.white_80)
                    } else {
                        ContextCompat.getColor(this.context, R.color.black_type1_80)
                    }
                }
                setTextColor(color)
                isSelected = video.isLike
            }
    }

    fun setSourcePage(sourcePage: String) {
        this.sourcePage = sourcePage
    }

    fun setBelongPage(belongPage: String) {
        this.belongPage = belongPage
    }

    /**
     * Cancels pending collect requests so none of them update the view after it leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scope.cancel()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // a cancelled scope cannot launch again, so create a new one
        if (!scope.isActive) {
            scope = MainScope()
        }
    }
}
