package com.velberix.island.feed.comment.ui

import com.velberix.island.feed.comment.model.Comment
import com.xiaomi.bn.utils.coreutils.ScreenUtils

/**
 * Each size is converted from dp once, when these properties are first loaded.
 */
val LARGE_SIZE = ScreenUtils.dpToPx(98f)

val MEDIUM_SIZE = ScreenUtils.dpToPx(36f)

val SMALL_SIZE = ScreenUtils.dpToPx(28f)

// targetIndex points 1-based into replyList; 0 or -1 means the comment itself
val Comment.targetComment
    get() = if (this.targetIndex == 0 || this.replyList.size == 0 || this.targetIndex == -1) this else this.replyList[this.targetIndex - 1]
