/*
 * Binds a Video to one card in a recycler feed. It starts the card's player and fills the author,
 * title, island and favorite views. It also turns each click into an action id passed to
 * raiseAction. onBindViewHolder redoes all of this whenever a holder is reused, so each view whose
 * visibility is toggled is set on both branches. ViewHolder finds the child views once per item
 * view. Equality and hashing follow the bound data.
 */
package com.velberix.island.feed.cardfeed

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.PlayerInfoMapper
import com.velberix.island.feed.R
import com.velberix.island.feed.cache.VideoTitleBuilder.titleWithTag
import com.velberix.island.feed.component.favorite.view.FavoriteGroup
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.view.FollowButton
import com.velberix.island.playerview.player.FeedCardPlayerView
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

class CardItemVideoViewObject : ViewObject<CardItemVideoViewObject.ViewHolder> {
    /**
     * Passed to the follow button's setFollowState on each bind, so a change only shows after the
     * item is bound again.
     */
    var isGuideFocusEnabled: Boolean = false

    constructor(context: Context, data: Video, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory) : super(context, data, actionDelegateFactory, viewObjectFactory) {}

    override fun getLayoutId(): Int {
        return R.layout.item_card_feed
    }

    override fun onBindViewHolder(holder: ViewHolder) {
        val viewHolder = holder
        // Clears any scale left on the recycled item view so the card binds at full size. Only
        // scaleX is tested, and scaleY is reset along with it.
        if (holder.itemView.scaleX != 1.0f) {
            holder.itemView.scaleX = 1.0f
            holder.itemView.scaleY = 1.0f
        }
        // Throws ClassCastException if the data held by this object is not a Video.
        val video = getData() as Video
        viewHolder.playerView.startPlayback(PlayerInfoMapper.buildPlayerInfo(video))
        viewHolder.playerView.setPlayInfo(video)

        // userDesc
        if (video.authorInfo?.userText.isNullOrEmpty()) {
            viewHolder.userDescText.visibility = View.GONE
        } else {
            viewHolder.userDescText.visibility = View.VISIBLE
            viewHolder.userDescText.text = video.authorInfo?.userText
        }

        // follow button
        viewHolder.followButton.setFollowState(isGuideFocusEnabled)
        // A missing author or a null followedBy counts as not followed. The button content is
        // passed false, and the attention tag below becomes GONE.
        viewHolder.followButton.setContentVisible(video.authorInfo?.followedBy ?: false)

        if (video.authorInfo?.followedBy == true) {
            viewHolder.attentionTagText.visibility = View.VISIBLE
        } else {
            viewHolder.attentionTagText.visibility = View.GONE
        }

        viewHolder.userNameText.text = video.authorInfo?.nickname
        viewHolder.titleText.text = viewHolder.titleText.titleWithTag(video)
        // A missing author passes a null URL. The avatar is loaded circle-cropped with a
        // cross-fade into headImage.
        ImageLoader.newRequest(viewHolder.itemView.context)
            .setUrl(video.authorInfo?.headIcon)
            .circleCrop()
            .enableCrossFade()
            .into(viewHolder.headImage)
        viewHolder.favoriteGroup.bindVideo(video)
        // Uses the same page label that CardItemExposeHelper sends to VideoTracker.
        viewHolder.favoriteGroup.setBelongPage("卡片页")

        if (video.islandInfo?.islandName.isNullOrEmpty()) {
            // INVISIBLE rather than GONE keeps the island line's space in the layout, unlike the
            // user description.
            viewHolder.islandDescText.visibility = View.INVISIBLE
        } else {
            viewHolder.islandDescText.visibility = View.VISIBLE
            viewHolder.islandDescText.text = context.getString(R.string.card_island_title, video.islandInfo?.islandName)
        }
        // The listener is set even when the line is INVISIBLE. Android does not dispatch touches
        // to invisible views, so this action fires only when an island name is shown.
        viewHolder.islandDescText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                raiseAction(R.id.vo_action_feed_card_island_click)
            }
        })

        // Fires for taps on the card outside the child views that have their own listeners.
        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                raiseAction(R.id.vo_action_feed_card_item_click)
            }
        })
        viewHolder.followButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                raiseAction(R.id.vo_action_feed_card_attention_click)
            }
        })
        // The avatar, name and description all raise the same user-click action, so the handler
        // cannot tell which one was tapped.
        viewHolder.headImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                raiseAction(R.id.vo_action_feed_card_user_click)
            }
        })
        viewHolder.userNameText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                raiseAction(R.id.vo_action_feed_card_user_click)
            }
        })
        viewHolder.userDescText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                raiseAction(R.id.vo_action_feed_card_user_click)
            }
        })
    }

    fun playAttentionAnim(view: View) {
        // Builds a new holder over the given view to reach its follow button. The view must
        // contain every id ViewHolder looks up, or a non-null property throws on creation.
        val viewHolder = ViewHolder(view)
        viewHolder.followButton.playFollowAnimation()
    }

    override fun equals(obj: Any?): Boolean {
        // Two view objects are equal when their data is equal. Any other type falls back to the
        // superclass equality.
        return if (obj is CardItemVideoViewObject) {
            data == obj.data
        } else super.equals(obj)
    }

    override fun hashCode(): Int {
        // Hashes the data so the result agrees with equals.
        return data.hashCode()
    }

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val playerView: FeedCardPlayerView = itemView.findViewById(R.id.feedPlayerView)
        val userDescText: TextView = itemView.findViewById(R.id.tv_user_desc)
        val headImage: AppCompatImageView = itemView.findViewById(R.id.iv_head)
        val userNameText: TextView = itemView.findViewById(R.id.tv_user_name)
        val titleText: TextView = itemView.findViewById(R.id.tv_video_title)
        val islandDescText: TextView = itemView.findViewById(R.id.tv_island_desc)
        val followButton: FollowButton = itemView.findViewById(R.id.follow_btn)
        val attentionTagText: TextView = itemView.findViewById(R.id.tv_attention_tag)
        val favoriteGroup: FavoriteGroup = itemView.findViewById(R.id.favorite_group_feed_card)
    }
}
