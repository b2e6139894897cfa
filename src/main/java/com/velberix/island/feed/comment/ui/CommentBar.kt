/*
 * Bar that shows the current account user's avatar, binds a favorite control to a video and
 * forwards taps on the comment text to a CommentListener. Taps do nothing until setCommentHandler
 * has been called.
 */
package com.velberix.island.feed.comment.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.velberix.island.feed.R
import com.velberix.island.feed.comment.CommentListener
import com.velberix.island.feed.component.favorite.view.FavoriteGroup
import com.velberix.island.feed.export.model.Video
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.util.setOnQuickClickListener
import com.galbelix.commonres.view.CircleImageView
import com.galbelix.commonres.widget.shape.ShapeTextView

class CommentBar(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    private var favoriteGroup: FavoriteGroup? = null

    private var commentHandler: CommentListener? = null

    init {
        // Inflation must come first, because bindViews and setupCommentClick look up child views
        // that exist only once this layout is attached to the bar.
        LayoutInflater.from(context).inflate(R.layout.layout_comment_bar, this)

        bindViews()
        setupCommentClick()
    }

    private fun bindViews() {
        loadAvatar()

        favoriteGroup = findViewById(R.id.favorite_group)
    }

    /**
     * Public so callers can refresh the avatar; a missing locator, user or URL gives an empty URL,
     * with the default placeholder set.
     */
    fun loadAvatar() {
        ImageLoader.newRequest(context)
            .setUrl(AccountServiceLocator.get()?.getUser()?.getAvatarUrl() ?: "")
            .placeholder(R.drawable.ic_user_default)
            .into(findViewById<CircleImageView>(R.id.iv_avatar))
    }

    private fun setupCommentClick() {
        val commentView = findViewById<ShapeTextView>(R.id.tv_comment)
        commentView.setOnQuickClickListener {
            commentHandler?.openCommentInput()
        }
    }

    fun setCommentHandler(commentHandler: CommentListener) {
        this.commentHandler = commentHandler
    }

    fun bindVideo(video: Video?) {
        // A null video makes bindVideo return here, so neither the favorite binding nor the avatar
        // reload runs.
        favoriteGroup?.bindVideo(video ?: return)
        loadAvatar()
    }
}
