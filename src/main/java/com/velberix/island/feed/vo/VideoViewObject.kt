/*
 * A feed item that shows a Video in an ImmersivePlayerView together with the author's avatar,
 * name, a follow button, the description and like and comment views. ViewHolder inflates
 * item_video_list into the item root and inserts the player beneath it, filling the parent.
 * onBindViewHolder fills those views from the Video, sets click listeners that raise follow and
 * avatar actions through raiseAction, and applies the author and action visibility.
 * onViewAttachedToWindow applies that visibility again, so a change to isChildViewVisibility takes
 * effect on the next bind or attach. Every overridden or private method first offers its call to
 * PatchProxy.proxy and returns early when that reports isSupported.
 */
package com.velberix.island.feed.vo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.velberix.island.feed.R
import com.velberix.island.feed.export.model.Video
import com.velberix.island.playerview.player.ImmersivePlayerView
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.aop.AopAutoTrackHelper
import com.xiaomi.bn.utils.coreutils.ScreenUtils

/**
 * data is typed Any, but onBindViewHolder casts it to Video, so any other data type throws a
 * ClassCastException on bind.
 */
class VideoViewObject(context: Context, data: Any, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory) : BaseVideoViewObject<VideoViewObject.ViewHolder>(context, data, actionDelegateFactory, viewObjectFactory) {
    //是否显示操作栏和作者信息
    var isChildViewVisibility = true

    init {
        AppMethodBeat.i(14138)
        AppMethodBeat.o(14138)
    }

    /**
     * super runs first, so the base class binds before this item's own views are filled.
     */
    override fun onBindViewHolder(holder: ViewHolder) {
        AppMethodBeat.i(14132)
        if (PatchProxy.proxy(arrayOf(holder), this, changeQuickRedirect, false, 1980, arrayOf<Class<*>>(ViewHolder::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14132)
            return
        }
        super.onBindViewHolder(holder)
        val video = data as Video
        // A cover that is already shown for the same poster is left in place, so rebinding the
        // holder does not load the poster again.
        if (holder.playerView.findViewById<View>(R.id.cover_layout)?.visibility != View.VISIBLE ||
            holder.playerView.getTag(R.id.cover_layout) != video.posterUrl
        ) {
            holder.playerView.showCover(
                video.posterUrl,
                R.color.black_type1,
                video.width,
                video.height
            )
            // The tag uses the same id as the cover view and is the value the check above compares
            // against; without it the poster would load again on every bind.
            holder.playerView.setTag(R.id.cover_layout, video.posterUrl)
        }

        // The avatar is loaded circle-cropped with a 1dp border, converted to pixels, and shows
        // the default user drawable as its placeholder.
        ImageLoader.newRequest(context)
            .setPlaceholder(R.drawable.ic_user_default)
            .setUrl(video.authorInfo?.headIcon)
            .enableCrossFade()
            .circleCrop()
            .withBorder()
            .borderColor(-1)
            .borderWidth(ScreenUtils.dpToPx(1f))
            .into(holder.authorAvatar)

        // When authorInfo is null the name is set to null, which the TextView shows as empty.
        holder.authorName.text = video.authorInfo?.nickname
        //处理作品作者
        holder.followView.visibility =
            if (isSelf(video.authorInfo?.userId) || (video.authorInfo?.followedBy ?: true)) {
                // Chosen when the viewer is the author or followedBy is true; a missing authorInfo
                // or followedBy also lands here through the elvis. INVISIBLE keeps the button's
                // space in the layout, unlike GONE.
                View.INVISIBLE
            } else {
                View.VISIBLE
            }

        // Listeners are set again on every bind and replace earlier ones, so a recycled holder
        // acts on the current video; the follow action carries no payload, while the avatar and
        // name actions pass the video.
        holder.followView.setOnClickListener {
            AppMethodBeat.i(14140)
            raiseAction(R.id.vo_action_video_follow_click)
            AopAutoTrackHelper.trackViewOnClick(it)
            AppMethodBeat.o(14140)
        }

        holder.authorAvatar.setOnClickListener {
            AppMethodBeat.i(14141)
            raiseAction(R.id.vo_action_video_avatar_click, video)
            AopAutoTrackHelper.trackViewOnClick(it)
            AppMethodBeat.o(14141)
        }

        // The name raises the same action as the avatar, so both lead to the same handling.
        holder.authorName.setOnClickListener {
            AppMethodBeat.i(14142)
            raiseAction(R.id.vo_action_video_avatar_click, video)
            AopAutoTrackHelper.trackViewOnClick(it)
            AppMethodBeat.o(14142)
        }

        // A null description becomes an empty string, so a recycled holder does not keep the
        // previous item's text.
        holder.descView.text = video.desc ?: ""

        changeLikeViewVisibility(holder)
        AppMethodBeat.o(14132)
    }

    /**
     * Returns false when the account service or the current user is missing, because the ?.let
     * chain then yields null and null == true is false.
     */
    private fun isSelf(userId: String?): Boolean {
        AppMethodBeat.i(14135)
        val result = PatchProxy.proxy(
            arrayOf<Any?>(userId),
            this,
            changeQuickRedirect,
            false,
            1981,
            arrayOf<Class<*>>(String::class.java),
            java.lang.Boolean.TYPE
        )
        if (result.isSupported) {
            val patched = result.result as Boolean
            AppMethodBeat.o(14135)
            return patched
        }
        val self = AccountServiceLocator.getAccountService()?.getUser()?.let { it.userId == userId } == true
        AppMethodBeat.o(14135)
        return self
    }

    override fun onViewAttachedToWindow() {
        AppMethodBeat.i(14136)
        if (PatchProxy.proxy(
                emptyArray<Any>(),
                this,
                changeQuickRedirect,
                false,
                1982,
                emptyArray<Class<*>>(),
                Void.TYPE
            ).isSupported
        ) {
            AppMethodBeat.o(14136)
            return
        }
        super.onViewAttachedToWindow()
        // The cast is to a nullable ViewHolder, so a missing holder reaches
        // changeLikeViewVisibility as null and the safe calls there skip every view.
        changeLikeViewVisibility(viewHolder as ViewHolder?)
        AppMethodBeat.o(14136)
    }

    /**
     * Views are INVISIBLE unless isChildViewVisibility is true; with the default of true, the
     * avatar, name, like, comment and info views are shown.
     */
    private fun changeLikeViewVisibility(holder: ViewHolder?) {
        AppMethodBeat.i(14137)
        if (PatchProxy.proxy(
                arrayOf<Any?>(holder),
                this,
                changeQuickRedirect,
                false,
                1983,
                arrayOf<Class<*>>(ViewHolder::class.java),
                Void.TYPE
            ).isSupported
        ) {
            AppMethodBeat.o(14137)
            return
        }
        var visibility = View.INVISIBLE
        if (isChildViewVisibility) {
            visibility = View.VISIBLE
        }
        holder?.authorAvatar?.visibility = visibility
        holder?.authorName?.visibility = visibility
        holder?.likeView?.visibility = visibility
        //设置评论按钮是否显示
        holder?.tvComment?.visibility = visibility
        holder?.infoView?.visibility= visibility
        AppMethodBeat.o(14137)
    }

    /**
     * Builds its views in code: the item layout is inflated into itemView, and the player is added
     * programmatically rather than taken from the layout.
     */
    class ViewHolder(itemView: View) : BaseVideoViewObject.ViewHolder(itemView) {

        val infoView: View

        val authorAvatar: ImageView

        val authorName: TextView

        val descView: TextView

        val followView: ImageView

        val playerView: ImmersivePlayerView

        init {
            AppMethodBeat.i(14139)
            // itemView must be a ViewGroup, because the layout is inflated into it and the player
            // is added to it.
            val root = itemView as ViewGroup
            // 先把条目布局加载进来，再查找其中的控件
            LayoutInflater.from(itemView.getContext())
                .inflate(R.layout.item_video_list, root)

            infoView = itemView.findViewById(R.id.info_view)

            authorAvatar = itemView.findViewById(R.id.iv_author_avatar)

            authorName = itemView.findViewById(R.id.tv_author_name)

            descView = itemView.findViewById(R.id.tv_desc)

            followView = itemView.findViewById(R.id.iv_follow)

            // The player is created here instead of being looked up, so it is not part of
            // item_video_list.
            playerView = ImmersivePlayerView(root.context)

            // MATCH_CONSTRAINT with all four edges tied to the parent makes the player fill the
            // root; these ConstraintLayout params only take effect if root is a ConstraintLayout.
            val params: ViewGroup.LayoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
            );

            (params as ConstraintLayout.LayoutParams).topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            (params as ConstraintLayout.LayoutParams).startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            (params as ConstraintLayout.LayoutParams).endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            (params as ConstraintLayout.LayoutParams).bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID

            // Index 0 draws the player beneath the inflated children, so the author and action
            // views lie on top of the video.
            root.addView(playerView, 0, params);
            AppMethodBeat.o(14139)
        }
    }

    /**
     * The static redirect passed to every PatchProxy.proxy call in this class.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
