/*
 * Bar of like, comment, share, replay and collect controls for one video. Styled attributes supply
 * optional icons, the icon side, white mode and a grey color; onFinishInflate then finds the child
 * views, applies the icons and wires the like clicks. setVideo stores the Video and renders its
 * counts and states. A like click checks login and sends the favorite request; on success it
 * changes that same Video, may play the Lottie animation and posts the result. likeLocked keeps
 * updateViews from redrawing the like state until the animation ends.
 */
package com.velberix.island.user.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.export.FeedServiceHolder
import com.velberix.island.feed.export.VideoTracker
import com.velberix.island.feed.export.model.Video
import com.velberix.island.user.R
import com.velberix.island.user.export.router.UserServiceProvider
import com.galbelix.account.export.config.LoginConfig
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.account.export.services.LoginPage
import com.galbelix.commonbase.util.BaseTypeUtils
import com.galbelix.commonbase.util.CountFormatter
import com.galbelix.commonbase.util.VibrateUtil

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

/**
 * 点赞评论分享集合布局
 */
class FavoriteGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Side codes follow the argument order of setCompoundDrawablesWithIntrinsicBounds: left, top,
     * right, bottom; icon_gravity values outside 0–3 leave icons unchanged.
     */
    companion object{
        private const val gravityLeft: Int = 0
        private const val gravityTop: Int = 1
        private const val gravityRight: Int = 2
        private const val gravityBottom: Int = 3
    }

    /**
     * Looked up in findViews after inflation; each stays null if the layout lacks that id, and
     * every use of these views is null-safe.
     */
    private var commentView: TextView? = null
    private var likeView: TextView? = null
    private var likeAnim: LottieAnimationView? = null
    private var shareView: TextView? = null
    private var collectView: TextView? = null
    var tvReplay: TextView? = null

    /**
     * Optional icons from styled attributes; a null one leaves the child's layout icon untouched.
     */
    private var favoriteDrawable: Drawable? = null
    private var favoritedDrawable: Drawable? = null
    private var commentDrawable: Drawable? = null
    private var shareDrawable: Drawable? = null
    private var replayDrawable: Drawable? = null
    private var collectDrawable: Drawable? = null
    private var collectedDrawable: Drawable? = null

    /**
     * 白色控件模式
     */
    private var whiteIconMode: Boolean = false

    /**
     * 灰色控件颜色
     */
    private var greyIconColor: Int = 0

    /**
     * 点赞动画播放期间为 true，此时不刷新点赞状态
     */
    private var likeLocked: Boolean = false
    /**
     * Bound item, changed in place when a like request succeeds; sourcePage and belongPage only
     * feed the tracking call.
     */
    private var video: Video? = null
    private var sourcePage = ""
    private var belongPage: String = "视频播放页"

    /**
     * Cancelled on detach and replaced with a fresh scope on the next attach, since a cancelled
     * scope cannot launch again.
     */
    private var coroutineScope = MainScope()

    /**
     * 图标位置
     */
    private var iconGravity: Int = gravityLeft

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.FavoriteGroup, defStyleAttr, 0
        )
        // Missing attributes fall back to -1, which loadDrawable turns into null.
        favoriteDrawable = loadDrawable(typedArray.getResourceId(R.styleable.FavoriteGroup_image_res_favorite, -1))
        favoritedDrawable = loadDrawable(typedArray.getResourceId(R.styleable.FavoriteGroup_image_res_favorited, -1))
        commentDrawable = loadDrawable(typedArray.getResourceId(R.styleable.FavoriteGroup_image_res_comment, -1))
        shareDrawable = loadDrawable(typedArray.getResourceId(R.styleable.FavoriteGroup_image_res_share, -1))
        replayDrawable = loadDrawable(typedArray.getResourceId(R.styleable.FavoriteGroup_image_res_replay, -1))
        collectDrawable = loadDrawable(typedArray.getResourceId(R.styleable.FavoriteGroup_image_res_collect, -1))
        collectedDrawable = loadDrawable(typedArray.getResourceId(R.styleable.FavoriteGroup_image_res_collected, -1))
        whiteIconMode = typedArray.getBoolean(R.styleable.FavoriteGroup_white_icon_mode, false)
        iconGravity = typedArray.getInt(R.styleable.FavoriteGroup_icon_gravity, gravityLeft)
        // 0 means no grey color was set; updateLikeView then picks a default by mode.
        greyIconColor = typedArray.getColor(R.styleable.FavoriteGroup_grey_icon_color, 0)
        typedArray.recycle()
    }

    @SuppressLint("ResourceType")
    private fun loadDrawable(resId: Int): Drawable? {
        // Only positive ids are loaded, so the -1 default and 0 both yield null.
        return if (resId > 0) {
            AppCompatResources.getDrawable(context, resId)
        } else null
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Runs after the children are inflated, so the lookups and listeners can find them.
        findViews()
        bindClickListeners()
    }

    private fun findViews() {
        shareView = findViewById(R.id.favorite_group_share)
        commentView = findViewById(R.id.favorite_group_comment)
        likeView = findViewById(R.id.favorite_group_like)
        tvReplay = findViewById(R.id.favorite_group_replay)
        collectView = findViewById(R.id.favorite_group_collect)
        likeAnim = findViewById(R.id.favorite_group_like_anim)

        applyIconDrawable(shareView, shareDrawable)
        applyIconDrawable(commentView, commentDrawable)
        applyIconDrawable(tvReplay,replayDrawable)
        applyIconDrawable(collectView, collectDrawable)

        likeAnim?.apply {
            // With the new id, this view no longer answers to favorite_group_like_anim in later
            // lookups.
            id = ConstraintLayout.generateViewId()
            addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Unlock first so updateViews redraws the like icon and count instead of
                    // skipping them.
                    likeLocked = false
                    updateViews()
                }
            })
        }
    }

    private fun applyIconDrawable(textView: TextView?,drawable: Drawable?){
        // A null drawable returns without touching the view; a non-null one replaces all four
        // compound drawables, clearing the other sides.
        drawable?.let {
            when (iconGravity) {
                gravityLeft -> textView?.setCompoundDrawablesWithIntrinsicBounds(
                    drawable, null, null, null
                )
                gravityTop -> textView?.setCompoundDrawablesWithIntrinsicBounds(
                    null, drawable, null, null
                )
                gravityRight -> textView?.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, drawable, null
                )
                gravityBottom -> textView?.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, null, drawable
                )
                else -> Unit
            }
        }
    }

    private fun bindClickListeners() {
        // Both the count text and the animation view start the same toggle.
        likeView?.setOnClickListener {
            onLikeClick()
        }

        likeAnim?.setOnClickListener {
            onLikeClick()
        }
    }

    /**
     * Renders at once; a call during a like animation refreshes only comment and collect.
     */
    fun setVideo(videoData: Video) {
        this.video = videoData
        updateViews()
    }

    fun onLikeClick() {
        // Taps are ignored while the like animation plays, so no second toggle starts before it
        // ends.
        if (likeLocked) {
            return
        }
        val target = video!!
        // The target state is fixed here from the current flag, before the login check completes.
        val setLike = !target.isLike
        AccountServiceLocator.accountService?.apply {
            val config = LoginConfig().apply {
                loginShowType = LoginPage.LOGIN_PAGE
                dialogTitle = context.getString(R.string.login_hint) + context.getString(R.string.like_content)
                loginSource = "3"
            }
            // The request is sent only if login succeeds; the tracking call below runs either way.
            checkLogin(context, config) { loginSucc ->
                if (loginSucc) {
                    sendLikeRequest(setLike)
                }
            }
        }
        VideoTracker.trackVideoOperate(
            target, sourcePage, if (setLike) "like" else "unlike", belongPage
        )
    }

    private fun sendLikeRequest(setLike: Boolean) {
        FeedServiceHolder.getFeedService()?.apply {
            // Null ids pass through BaseTypeUtils.ensureNotNull; only a true callback result
            // changes any state.
            favoriteVideo(
                BaseTypeUtils.ensureNotNull(video?.videoId), BaseTypeUtils.ensureNotNull(video?.authorInfo?.userId), setLike
            ) {
                if (it) {
                    video?.apply {
                        isLike = setLike
                        // Example: 10 likes and setLike true gives 11; unliking at 10 gives 9.
                        supportCount = supportCount + if (setLike) 1 else -1
                        // Liking with an animation view locks the like state, plays the animation
                        // and updates only the text; unliking, or having no animation view,
                        // redraws everything at once.
                        if (setLike && likeAnim != null) {
                            likeLocked = true
                            playLikeAnim()
                            updateLikeView(this)
                        } else {
                            updateViews()
                        }
                        UserServiceProvider.userService?.updateVideoStatusCache(this)
                        // Other screens get the updated Video through this event, the like_video
                        // event below and the user service cache.
                        LiveEventBus.get("video_like_result", Video::class.java).post(this)
                    }
                    LiveEventBus.get("like_video", Video::class.java).post(video!!)
                    VibrateUtil.vibrateShort()
                }
            }
        }
    }

    private fun playLikeAnim() {
        likeAnim?.apply {
            // The image asset folder is picked by whiteIconMode and is set before playback starts.
            val asset = if (whiteIconMode) {
                setAnimation(R.raw.like_white)
                "like_white/"
            } else {
                setAnimation(R.raw.like_white)
                "like_black/"
            }
            imageAssetsFolder = asset
            playAnimation()
        }
    }

    private fun updateViews() {
        video?.apply {
            // Skipped while locked so the playing animation isn't replaced by the static icon; the
            // end listener calls back here.
            if (!likeLocked) {
                updateLikeView(this)
                val favoriteDrawable = if (isLike) favoritedDrawable else favoriteDrawable
                if (likeAnim == null) {
                    applyIconDrawable(likeView, favoriteDrawable)
                } else {
                    // With an animation view, the static liked or unliked icon is shown in it
                    // between animations.
                    likeAnim?.setImageDrawable(favoriteDrawable)
                }
            }
            // A zero or negative count shows the comment label instead of a number.
            commentView?.text =
                if (reviewCount > 0) CountFormatter.formatCount(reviewCount) else context.getString(R.string.comment)
            collectView?.text =
                if (isCollect) context.getString(R.string.collected) else context.getString(R.string.collect)
            // The collect icon swaps with isCollect; a null drawable for that state keeps the
            // previous icon.
            applyIconDrawable(collectView, if (isCollect) collectedDrawable else collectDrawable)
        }
    }

    private fun updateLikeView(video: Video) {
        likeView?.let { likeView ->
            likeView.text =
                if (video.supportCount > 0) CountFormatter.formatCount(video.supportCount) else likeView.context.getString(
                    R.string.like
                )
            // Liked uses color_ff6666; otherwise a set grey color; otherwise white_80 in white
            // mode or black_type1_80. Example: greyIconColor 0, not liked, white mode off gives
            // black_type1_80.
            var textColor = greyIconColor
            if (video.isLike || greyIconColor == 0) {
                textColor = ContextCompat.getColor(
                    likeView.context, when {
                        video.isLike -> R.color.color_ff6666
                        whiteIconMode -> R.color.white_80
                        else -> R.color.black_type1_80
                    }
                )
            }
            likeView.setTextColor(textColor)
            // The selected state follows isLike.
            likeView.isSelected = video.isLike
        }
    }

    /**
     * Page labels go out with each like or unlike tracking event.
     */
    fun setSourcePage(sourcePage: String) {
        this.sourcePage = sourcePage
    }

    fun setBelongPage(belongPage: String) {
        this.belongPage = belongPage
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        coroutineScope.cancel()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!coroutineScope.isActive) {
            coroutineScope = MainScope()
        }
    }

}
