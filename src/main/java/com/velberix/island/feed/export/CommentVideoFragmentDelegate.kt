/*
 * Interface through which other code drives a comment-video fragment, checking it against a video
 * and reloading it, without depending on its class.
 */
package com.velberix.island.feed.export

import android.content.DialogInterface
import com.velberix.island.feed.export.model.Video
import com.galbelix.commonbase.base.BaseFragment2

interface CommentVideoFragmentDelegate {

    fun reload(video: Video)

    fun isVisible(): Boolean

    fun asFragment(): BaseFragment2

    fun isSameVideoTo(video: Video): Boolean

    fun showInputCommentDialog(listener: DialogInterface.OnDismissListener?)

}
