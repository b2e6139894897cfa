/*
 * Binds one Video to a list card that holds an inline player, a title, an author row, a follow
 * button, a favorite group, a comment entry and an island link, and exposes that card's player
 * through the PlayerItem methods. onBindViewHolder stores the holder and its player view in
 * fields. getOwner, onActive, inActive and isPlaying later delegate to that stored player, so
 * before the first bind they do nothing or return null or false. Each user gesture becomes a
 * raiseAction call with an action id, and the ActionResolver given to the base ViewObject handles
 * it. Every method and listener first asks PatchProxy whether a patch takes over the call, and
 * returns the patch's result early when isSupported is true.
 */
package com.velberix.island.feed.vo

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.velberix.island.feed.R
import com.velberix.island.feed.activity.HistoryListActivity
import com.velberix.island.feed.activity.IslandDetailActivity
import com.velberix.island.feed.cache.VideoTitleBuilder
import com.velberix.island.feed.component.favorite.view.FavoriteGroup
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.view.FollowButton
import com.velberix.island.feed.view.PageCellPlayerView2
import com.velberix.island.feed.view.player.PlayerItem
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.account.SwitchSettings
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.util.GlideImageUtils
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

/**
 * 列表页播放
 */
class ListPlayerViewObject(context: Context, data: Video, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory) : ViewObject<ListPlayerViewObject.ViewHolder>(context, data, actionDelegateFactory, viewObjectFactory), PlayerItem {

    /**
     * Passed to followButton.setFollowState on each bind, so a change shows only after the next
     * bind.
     */
    var isGuideFocusEnabled: Boolean = false

    /**
     * Player view of the most recently bound holder, or null until onBindViewHolder runs.
     */
    var mPlayerView: PageCellPlayerView2? = null

    /**
     * Copied into the player's mScene on bind, so a later change reaches the player only after a
     * rebind. While it equals the default island-detail label, the island link stays hidden.
     */
    var scene: String = "岛屿详情页"
        set(value) {
            // When the patch proxy reports support, the assignment is skipped and the field keeps
            // its old value.
            if (PatchProxy.proxy(arrayOf(value), this, changeQuickRedirect, false, 1908,
                            arrayOf(String::class.java), Void.TYPE).isSupported) {
                return
            }
            field = value
        }

    /**
     * Replaced on every bind, so it always points at the holder from the most recent bind.
     */
    var viewHolder: ListPlayerViewObject.ViewHolder? = null;

    init {
        // Preloads the poster at the video's size. A width or height that is not positive is
        // passed as Int.MIN_VALUE, so width 0 and height 720 gives (MIN_VALUE, 720).
        data.posterUrl?.let {
            GlideImageUtils.loadImageSized(it, if (data.width > 0) data.width else Int.MIN_VALUE, if (data.height > 0) data.height else Int.MIN_VALUE)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_cell_player_list
    }



    override fun onBindViewHolder(viewHolder: ViewHolder) {
        if (PatchProxy.proxy(arrayOf(viewHolder), this, changeQuickRedirect, false, 1909,
                        arrayOf(ViewHolder::class.java), Void.TYPE).isSupported) {
            return
        }
        // The fields are set before anything else, so later PlayerItem calls reach this holder's
        // player, and the scene is pushed before bindVideo.
        this.viewHolder = viewHolder
        mPlayerView = viewHolder.playerView
        mPlayerView?.mScene = scene
        val video = data as Video
        // 添加图片调整比例
        if (video.getRatioType() == 1) {
            var ratioLayoutParams: ConstraintLayout.LayoutParams = viewHolder.playerView.getLayoutParams() as ConstraintLayout.LayoutParams
            ratioLayoutParams.dimensionRatio = "16:9"
        } else {
            var ratioLayoutParams: ConstraintLayout.LayoutParams = viewHolder.playerView.getLayoutParams() as ConstraintLayout.LayoutParams
            ratioLayoutParams.dimensionRatio = "4:5"
        }

        // The player receives this callback and decides when to call it. Each call raises the
        // open-island-detail action.
        val openDetailAction: () -> Unit = object : () -> Unit {

            // Each anonymous object has its own redirect field, separate from the companion's
            // field.
            var changeQuickRedirect: ChangeQuickRedirect? = null

            override fun invoke() {
                openIslandDetail()
            }

            fun openIslandDetail() {
                if (PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 1918,
                                arrayOf(), Void.TYPE).isSupported) {
                    return
                }
                raiseAction(R.id.vo_action_open_island_detail)
            }
        }

        viewHolder.playerView.bindVideo(video, openDetailAction)
        // run puts VideoTitleBuilder's members in scope, so its titleWithTag extension can be
        // called on the title view.
        viewHolder.videoTitleView.text = VideoTitleBuilder.run { viewHolder.videoTitleView.titleWithTag(video) }
        // When authorInfo is missing, the URL passed on is null.
        ImageLoader.newRequest(context).setUrl(video.authorInfo?.headIcon).circleCrop().enableCrossFade().into(viewHolder.avatarView)
        // The avatar and the whole user row raise the same avatar-click action.
        viewHolder.avatarView.setOnClickListener(object : View.OnClickListener {

            var changeQuickRedirect: ChangeQuickRedirect? = null

            override fun onClick(v: View) {
                if (PatchProxy.proxy(arrayOf(v), this, changeQuickRedirect, false, 1920,
                                arrayOf(View::class.java), Void.TYPE).isSupported) {
                    return
                }
                raiseAction(R.id.vo_action_post_avatar_click)
            }
        })
        // The item and its title both raise the same item-click action.
        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {

            var changeQuickRedirect: ChangeQuickRedirect? = null

            override fun onClick(v: View?) {
                if (PatchProxy.proxy(arrayOf(v), this, changeQuickRedirect, false, 1921,
                                arrayOf(View::class.java), Void.TYPE).isSupported) {
                    return
                }
                raiseAction(R.id.vo_action_post_item_click)
            }
        })

        viewHolder.videoTitleView.setOnClickListener(object : View.OnClickListener {

            var changeQuickRedirect: ChangeQuickRedirect? = null

            override fun onClick(v: View?) {
                if (PatchProxy.proxy(arrayOf(v), this, changeQuickRedirect, false, 1922,
                                arrayOf(View::class.java), Void.TYPE).isSupported) {
                    return
                }
                raiseAction(R.id.vo_action_post_item_click)
            }
        })

        // A long press is always consumed by returning true. It raises the show-video-detail
        // action only when debug mode and the detail switch are both on.
        viewHolder.itemView.setOnLongClickListener(object : View.OnLongClickListener {

            var changeQuickRedirect: ChangeQuickRedirect? = null

            override fun onLongClick(v: View): Boolean {
                val patchRet: PatchProxyResult =
                        PatchProxy.proxy(arrayOf(v),
                                this,
                                changeQuickRedirect,
                                false,
                                1923,
                                arrayOf(View::class.java),
                                java.lang.Boolean.TYPE)
                if (patchRet.isSupported) {
                    return (patchRet.result as Boolean)
                }

                if (AppPrefs.isDebugMode() && SwitchSettings.showVideoDetailSwitch) {
                    raiseAction(R.id.vo_action_show_video_detail)
                }
                return true
            }
        })

        viewHolder.userNameView.setText(video.authorInfo?.nickname)
        // A null or empty userText hides the description with GONE, so the row takes no space.
        if (video.authorInfo?.userText.isNullOrEmpty()) {
            viewHolder.userDescView.setVisibility(View.GONE);
        } else {
            viewHolder.userDescView.setVisibility(View.VISIBLE);
            viewHolder.userDescView.text = video.authorInfo?.userText
        }

        viewHolder.followButton.setFollowState(isGuideFocusEnabled)
        // The follow button content and the attention tag both depend on isFollowedBy, and a
        // missing author counts as not followed.
        viewHolder.followButton.setContentVisible(video.authorInfo != null && video.authorInfo!!.isFollowedBy)
        // 添加关注标签
        if (video.authorInfo != null && video.authorInfo!!.isFollowedBy) {
            viewHolder.attentionTagView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.attentionTagView.setVisibility(View.GONE);
        }
        viewHolder.followButton.setOnClickListener(object : View.OnClickListener {

            var changeQuickRedirect: ChangeQuickRedirect? = null

            override fun onClick(v: View?) {
                if (PatchProxy.proxy(arrayOf(v), this, changeQuickRedirect, false, 1924,
                                arrayOf(View::class.java), Void.TYPE).isSupported) {
                    return
                }
                raiseAction(R.id.vo_action_feed_card_attention_click)
            }
        })
        viewHolder.userLayout.setOnClickListener(object : View.OnClickListener {

            var changeQuickRedirect: ChangeQuickRedirect? = null

            override fun onClick(v: View?) {
                if (PatchProxy.proxy(arrayOf(v), this, changeQuickRedirect, false, 1925,
                                arrayOf(View::class.java), Void.TYPE).isSupported) {
                    return
                }
                raiseAction(R.id.vo_action_post_avatar_click)
            }
        })
        viewHolder.favoriteGroup.bindVideo(video)
        val favoriteGroup = viewHolder.favoriteGroup
        var context = favoriteGroup.getContext()
        // The page label comes from the type of the favorite group's context: history list, island
        // detail, or the recommend page for any other context.
        if (context is HistoryListActivity) {
            favoriteGroup.setBelongPage("历史记录页")
        } else if (context is IslandDetailActivity) {
            favoriteGroup.setBelongPage("岛屿详情页")
        } else {
            favoriteGroup.setBelongPage("推荐页")
        }

        viewHolder.commentView.setOnClickListener(object : View.OnClickListener {

            var changeQuickRedirect: ChangeQuickRedirect? = null

            override fun onClick(v: View?) {
                if (PatchProxy.proxy(arrayOf(v), this, changeQuickRedirect, false, 1919,
                                arrayOf(View::class.java), Void.TYPE).isSupported) {
                    return
                }
                raiseAction(R.id.vo_action_open_comment_tab)
            }
        })
        var islandTV: TextView = viewHolder.islandDescView
        // The island link shows only when there is an island name and scene is not the
        // island-detail label. Otherwise it is INVISIBLE and still keeps its space. A click passes
        // islandInfo along with the action.
        if (!TextUtils.isEmpty(video.islandInfo?.islandName) && this.scene != "岛屿详情页") {
            islandTV.visibility = View.VISIBLE
            islandTV.setText(islandTV.context.getString(R.string.card_island_title, video.islandInfo?.islandName))
            islandTV.setOnClickListener(object : View.OnClickListener {

                var changeQuickRedirect: ChangeQuickRedirect? = null

                override fun onClick(v: View?) {
                    if (PatchProxy.proxy(arrayOf(v), this, changeQuickRedirect, false, 1917,
                                    arrayOf(View::class.java), Void.TYPE).isSupported) {
                        return
                    }
                    raiseAction(R.id.vo_action_open_rec_island_detail, video.islandInfo)
                }
            })
        } else {
            islandTV.visibility = View.INVISIBLE
        }
    }

    /**
     * Builds a new ViewHolder over the given view only to reach its follow button. The view must
     * contain every id the holder looks up.
     */
    fun playAttentionAnim(view: View) {
        if (PatchProxy.proxy(arrayOf(view), this, changeQuickRedirect, false, 1910,
                        arrayOf(View::class.java), Void.TYPE).isSupported) {
            return
        }
        var viewHolder: ViewHolder = ViewHolder(view)
        viewHolder.followButton.playFollowAnimation()
    }


    /**
     * Two ListPlayerViewObjects are equal when their videos share a videoId. A null video on the
     * other side gives false, and any other type falls back to the base equals.
     */
    override fun equals(other: Any?): Boolean {
        val patchRet: PatchProxyResult =
                PatchProxy.proxy(arrayOf(other),
                        this,
                        changeQuickRedirect,
                        false,
                        1911,
                        arrayOf(Object::class.java),
                        java.lang.Boolean.TYPE)
        if (patchRet.isSupported) {
            return (patchRet.result as Boolean)
        }

        var vo: ViewObject<*>?
        if (other is ListPlayerViewObject) {
            vo = other
            val otherVideo = vo.data as Video? ?: return false
            val objThis = data as Video
            return objThis.videoId == otherVideo.videoId;
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        val patchRet: PatchProxyResult =
          PatchProxy.proxy(arrayOf(),
            this,
            changeQuickRedirect,
            false,
            1912,
            arrayOf(),
            Integer.TYPE)
        if (patchRet.isSupported) {
            return (patchRet.result as Int)
        }

        // Uses the hash of the whole data object.
        return data.hashCode()
    }

    override fun getOwner(): ViewGroup? {
        val patchRet: PatchProxyResult =
          PatchProxy.proxy(arrayOf(),
            this,
            changeQuickRedirect,
            false,
            1913,
            arrayOf(),
            ViewGroup::class.java)
        if (patchRet.isSupported) {
            return (patchRet.result as ViewGroup?)
        }

        // Null before any bind, because the owner comes from the stored player view.
        return mPlayerView?.getOwner()
    }

    override fun onActive() {
        if (PatchProxy.proxy(arrayOf(),
            this,
            changeQuickRedirect,
            false,
            1914,
            arrayOf(),
            Void.TYPE).isSupported) {
            return
        }
        // Dropped before any bind, and the same holds for inActive.
        mPlayerView?.onActive()
    }

    override fun inActive() {
        if (PatchProxy.proxy(arrayOf(),
            this,
            changeQuickRedirect,
            false,
            1915,
            arrayOf(),
            Void.TYPE).isSupported) {
            return
        }
        mPlayerView?.inActive()
    }

    override fun isPlaying(): Boolean {
        val patchRet: PatchProxyResult =
          PatchProxy.proxy(arrayOf(),
            this,
            changeQuickRedirect,
            false,
            1916,
            arrayOf(),
            java.lang.Boolean.TYPE)
        if (patchRet.isSupported) {
            return (patchRet.result as Boolean)
        }

        // Returns false when no player has been bound yet.
        return mPlayerView?.isPlaying() ?: false
    }


    /**
     * Looks up every child once at construction. Each result goes into a non-null property, so the
     * layout must contain all of these ids. The class is open so subclasses can reuse the lookups.
     */
    open class ViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

        val playerView: PageCellPlayerView2 = itemView.findViewById(R.id.iv_poster)
        val islandDescView: TextView = itemView.findViewById(R.id.tv_island_desc)
        val userDescView: TextView = itemView.findViewById(R.id.tv_user_desc)
        val avatarView: AppCompatImageView = itemView.findViewById(R.id.iv_avatar)
        val videoTitleView: TextView = itemView.findViewById(R.id.tv_video_title)
        val userLayout: ViewGroup = itemView.findViewById(R.id.layout_user)
        val userNameView: TextView = itemView.findViewById(R.id.tv_user_name)
        val followButton: FollowButton = itemView.findViewById(R.id.follow_btn)
        val favoriteGroup: FavoriteGroup = itemView.findViewById(R.id.favorite_group_feed_card)
        val commentView: TextView = itemView.findViewById(R.id.favorite_group_comment)
        val attentionTagView: TextView = itemView.findViewById(R.id.tv_attention_tag)

    }

    companion object {
        /**
         * Shared by every instance. The class's own PatchProxy calls pass it, so a patch set here
         * can redirect any of them.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null;
    }
}
