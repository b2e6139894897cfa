/*
 * Binds the header of a video detail list: author avatar, name, video and fan counters, an
 * optional island tag, a follow button, a favorite group and a collapsible title. onBindViewHolder
 * fills a ViewHolder from the Video and keeps a reference to it. The expand toggles, the title
 * measuring runnable and the public getters all read that reference. Taps on the name, avatar,
 * island tag and follow button are passed on as action ids through raiseAction. On the first bind
 * the title is laid out at full height, then a posted TitleLayoutRunnable decides whether the
 * expand icon appears and collapses the title to one line.
 */
package com.velberix.island.feed.vo

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.R
import com.velberix.island.feed.component.favorite.view.FavoriteGroup
import com.velberix.island.feed.export.SourcePageProvider
import com.velberix.island.feed.export.model.Video
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.util.DebouncedClickListener
import com.galbelix.commonbase.util.setOnQuickClickListener
import com.galbelix.commonres.view.CircleImageView
import com.galbelix.commonres.widget.FocusView
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.DensityUtils

class VideoTitleViewObject(context: Context, videoData: Video,
                           actionDelegateFactory: ActionResolver,
                           viewObjectFactory: ViewObjectFactory)
    : ViewObject<VideoTitleViewObject.ViewHolder>(context, videoData, actionDelegateFactory, viewObjectFactory) {

    /**
     * Title expansion state, where false means one line; both the title tap and the expand icon
     * flip it, and initExpandStatus applies it to the held view.
     */
    private var isExpand = false
    /**
     * Makes the full-height measuring in initTitle happen only on the first bind of this object.
     */
    private var hasTitleInited = false
    /**
     * Last bound holder, which is null until onBindViewHolder runs, so the getters return null and
     * initExpandStatus does nothing before then.
     */
    private var viewHolder: ViewHolder? = null
    /**
     * Compared against a fixed page name to decide whether the island tag is shown; it only has an
     * effect if setSourcePage is called before binding.
     */
    private var sourcePage: String = ""
    var videoData: Video = videoData

    override fun getLayoutId(): Int {
        return R.layout.layout_video_detail_title
    }

    override fun onBindViewHolder(viewHolder: ViewHolder) {
        this.viewHolder = viewHolder
        viewHolder.nameView.apply {
            text = videoData.authorInfo?.nickname
            setOnClickListener(DebouncedClickListener { v ->
                raiseAction(R.id.vo_action_comment_open_user_profile)
            })
        }

        viewHolder.titleView.apply {
            text = videoData.title
            setOnQuickClickListener { view ->
                isExpand = !isExpand
                initExpandStatus()
            }
        }
        // A null authorInfo makes this comparison false, so the counter is shown in that case.
        if (videoData.authorInfo?.pubCnt == 0L) {
            viewHolder.videoCountView.visibility = View.GONE
            viewHolder.divider.visibility = View.GONE
        } else {
            viewHolder.videoCountView.text = context.getString(
                    R.string.comment_video_count,
                    videoData.authorInfo?.pubCnt
            )
            viewHolder.videoCountView.visibility = View.VISIBLE
            viewHolder.divider.visibility = View.VISIBLE
        }
        // Fans below 100, or an unknown count, hide the counter. Because this block runs after the
        // video count block, it sets the divider's final visibility.
        if ((videoData.authorInfo?.fansCnt ?: 0L) >= 100L) {
            viewHolder.subscribeCountView.text = context.getString(
                    R.string.comment_fans_count,
                    videoData.authorInfo?.fansCnt
            )
            viewHolder.subscribeCountView.visibility = View.VISIBLE
            viewHolder.divider.visibility = View.VISIBLE
        } else {
            viewHolder.subscribeCountView.visibility = View.GONE
            viewHolder.divider.visibility = View.GONE
        }

        // With no counters shown, center the name vertically on the avatar
        if (viewHolder.subscribeCountView.visibility == View.GONE && viewHolder.videoCountView.visibility == View.GONE) {
            // The params object is edited in place, so the other branch restores a fresh copy of
            // the params saved when the holder was created instead of reusing the current ones.
            val params = viewHolder.nameView.layoutParams as ConstraintLayout.LayoutParams
            params.topToTop = R.id.iv_author_avatar
            params.bottomToBottom = R.id.iv_author_avatar
            params.topMargin = 0
            params.bottomMargin = 0
            viewHolder.nameView.layoutParams = params
        } else {
            viewHolder.nameView.layoutParams = ConstraintLayout.LayoutParams(viewHolder.nameViewParams)
        }
        // The island tag is not shown when already on the island detail page
        if (videoData.islandInfo != null && "岛屿详情页" != sourcePage) {
            viewHolder.islandNameView.visibility = View.VISIBLE
            viewHolder.islandNameView.text = videoData.islandInfo!!.islandName
            var color: Int = Color.WHITE
            try {
                // A null or unparsable bgColor throws, which leaves the text, the icon tint and
                // the background based on white.
                color = Color.parseColor(videoData.islandInfo!!.bgColor)
            } catch (e: Exception) {
            }
            viewHolder.islandNameView.setTextColor(color)
            viewHolder.islandNameView.setOnClickListener {
                raiseAction(R.id.vo_action_open_island_detail)
            }
            val shape = GradientDrawable()
            // An alpha of 13 out of 255 gives a fill of about 5% opacity in the same color behind
            // the text.
            shape.setColor(ColorUtils.setAlphaComponent(color, 13))
            shape.shape = GradientDrawable.RECTANGLE
            shape.cornerRadius = DensityUtils.dpToPx(20f).toFloat()
            setStartDrawable(viewHolder.islandNameView, color)
            viewHolder.islandNameView.background = shape
        } else {
            viewHolder.islandNameView.visibility = View.GONE
        }
        // Hide the follow button for followed authors and for the current user
        if (videoData.authorInfo?.isFollowedBy == true || videoData.authorInfo?.userId == AccountServiceLocator.instance.accountService?.getUser()?.userId) {
            viewHolder.focusView.focusState = FocusView.STATE.STATE_FOLLOWED
            viewHolder.focusView.visibility = View.GONE
        } else {
            viewHolder.focusView.focusState = FocusView.STATE.STATE_UNFOLLOW
            viewHolder.focusView.visibility = View.VISIBLE
        }
        viewHolder.focusView.setOnClickListener(DebouncedClickListener { view ->
            raiseAction(R.id.vo_action_rec_user_follow_click)
        })
        viewHolder.expandView.setOnClickListener(DebouncedClickListener { view ->
            isExpand = !isExpand
            initExpandStatus()
        })

        viewHolder.favoriteGroup.apply {
            bindVideo(videoData)
            // The favorite group takes its source page from the hosting context when it implements
            // SourcePageProvider, not from the sourcePage field.
            setSourcePage((context as? SourcePageProvider)?.getSourcePage() ?: "")
        }
        viewHolder.avatarView.setOnClickListener(DebouncedClickListener {
            raiseAction(R.id.vo_action_comment_open_user_profile)
        })
        ImageLoader.newRequest(context)
                .setUrl(videoData.authorInfo?.headIcon)
                .into(viewHolder.avatarView)
        if (!hasTitleInited) {
            initTitle()
            hasTitleInited = true
        }
    }

    private fun initTitle() {
        viewHolder?.let {
            val textView = it.titleView
            // Lifting the line limit lets the posted runnable see the title's full line count
            // before it is collapsed.
            textView.maxLines = Integer.MAX_VALUE
            // Posting defers the measuring until the text view has been laid out, so that its
            // height and lineCount are known.
            textView.post(TitleLayoutRunnable(textView, it, this))
        }
    }

    private fun setStartDrawable(textView: TextView, color: Int) {
        val drawable = AppCompatResources.getDrawable(context, R.drawable.ic_location_map)!!
        val wrappedDrawable: Drawable = DrawableCompat.wrap(drawable)
        // The drawable is mutated so the tint does not spread to other users of the same drawable
        // resource.
        val mutableDrawable: Drawable = wrappedDrawable.mutate()
        DrawableCompat.setTint(mutableDrawable, color)
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(mutableDrawable, null, null, null)
    }

    /**
     * Collapsed shows one line with the expand icon; expanded lifts the limit and shows the
     * collapse icon.
     */
    private fun initExpandStatus() {
        viewHolder?.let {
            if (isExpand) {
                it.titleView.maxLines = Integer.MAX_VALUE
                it.expandView.setImageResource(
                        R.drawable.ic_comment_collapse_black
                )
            } else {
                it.titleView.maxLines = 1
                it.expandView.setImageResource(
                        R.drawable.ic_comment_expand_black
                )
            }
        }
    }

    /**
     * Returns null before the first bind.
     */
    fun getFocusView(): FocusView? {
        return viewHolder?.focusView
    }

    fun getFavoriteGroup(): FavoriteGroup? {
        return viewHolder?.favoriteGroup
    }

    fun setSourcePage(sourcePage: String) {
        this.sourcePage = sourcePage
    }

    // Aligns the expand icon with the first title line and shows it only for multi-line titles
    private class TitleLayoutRunnable(
            private val textView: TextView,
            private val holder: ViewHolder,
            private val owner: VideoTitleViewObject
    ) : Runnable {
        override fun run() {
            if (textView.lineCount > 0) {
                // The line height is the average over the measured view. For example, a 120 px
                // title with 3 lines gives 40 px; a 16 dp icon at density 2 is 32 px, so the top
                // margin is (40 - 32) / 2 = 4 px, which centers the icon on the first line.
                val lineHeight = textView.height / textView.lineCount
                val params = holder.expandView.layoutParams as ConstraintLayout.LayoutParams
                params.topMargin = (lineHeight - ScreenUtils.dpToPx(16F)) / 2
            }

            if (textView.lineCount > 1) {
                holder.expandView.visibility = View.VISIBLE
                // This applies the current isExpand state, which is the one-line collapsed state
                // unless the user has already tapped.
                owner.initExpandStatus()
            } else {
                // A one-line title keeps the unlimited line count set in initTitle and shows no
                // toggle.
                holder.expandView.visibility = View.GONE
            }
        }
    }

    /**
     * Looks up each child view once per item view, so binds can reuse the references.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView: CircleImageView = itemView.findViewById(R.id.iv_author_avatar)
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        /**
         * A copy of the name's layout params as inflated, kept so that a later bind can undo the
         * avatar centering applied in onBindViewHolder.
         */
        val nameViewParams = ConstraintLayout.LayoutParams(nameView.layoutParams as ConstraintLayout.LayoutParams)
        val videoCountView: TextView = itemView.findViewById(R.id.tv_video_count)
        val subscribeCountView: TextView = itemView.findViewById(R.id.tv_subscribe_count)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val expandView: ImageView = itemView.findViewById(R.id.iv_expand)
        val focusView: FocusView = itemView.findViewById(R.id.focus_view)
        val favoriteGroup: FavoriteGroup = itemView.findViewById(R.id.favorite_group)
        val divider: View = itemView.findViewById(R.id.divider)
        val islandNameView: TextView = itemView.findViewById(R.id.tv_island_name)
    }
}
