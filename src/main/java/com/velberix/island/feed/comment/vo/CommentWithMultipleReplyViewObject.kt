/*
 * Binds one comment row in a feed list: the author's avatar, name and relative time, a like count
 * and icon with a Lottie burst, expandable body text, up to three reply previews and a reply-count
 * label. The list calls onBindViewHolder, which stores the holder and then runs
 * bindUnChangableView for data and listeners and updateChangableView for the reply area. The
 * methods that run after the post, reply-count and delete events change the shared Comment in
 * place and then repaint through the stored holder, so they rely on at least one bind having
 * happened. Every tap is turned into an action id passed to raiseAction rather than handled here.
 */
package com.velberix.island.feed.comment.vo

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.velberix.island.feed.R
import com.velberix.island.feed.comment.model.Comment
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.util.DebouncedClickListener
import com.galbelix.commonbase.util.CountFormatter
import com.galbelix.commonbase.util.TimeFormatter
import com.galbelix.commonbase.util.setOnQuickClickListener
import com.galbelix.commonres.view.CircleImageView
import com.galbelix.commonres.view.ExpandableTextView
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

/**
 * View object for a comment with up to three reply previews; it keeps the Comment it was built
 * with and reads and writes that model whenever it binds or refreshes.
 */
open class CommentWithMultipleReplyViewObject(
    context: Context, data: Comment,
    actionDelegateFactory: ActionResolver,
    viewObjectFactory: ViewObjectFactory
) :
    ViewObject<CommentWithMultipleReplyViewObject.ViewHolder>(context, data, actionDelegateFactory, viewObjectFactory) {

    /**
     * The model that every bind reads and that the handlers change in place (targetIndex,
     * expanded, replyCount, replyList), so those changes show again the next time this object
     * binds.
     */
    val comment: Comment = getData() as Comment

    /**
     * Layout inflated for the row; it must contain every id that ViewHolder looks up without a
     * null check.
     */
    override fun getLayoutId(): Int {
        return R.layout.item_comment_with_multiple_reply
    }

    /**
     * Set only in onBindViewHolder; commentTv, updateReplyCount, updateOnPostSuccess and
     * notifyReplyDeleted read it, and Kotlin throws UninitializedPropertyAccessException if any of
     * them runs before the first bind.
     */
    lateinit var viewHolder: ViewHolder

    override fun onBindViewHolder(holder: ViewHolder) {
        // Methods and listeners here that start with PatchProxy.proxy skip their own body when it
        // reports isSupported, returning the proxy's result when they have one; otherwise they
        // fall through to the code in the else branch.
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    holder
                ), this, changeQuickRedirect, false, 624, arrayOf<Class<*>>(ViewHolder::class.java), Void.TYPE
            ).isSupported
        ) {
            return
        } else {
            // The holder is stored before the two helpers run because both of them reach the views
            // through viewHolder rather than through a parameter.
            this.viewHolder = holder
            bindUnChangableView()
            // Runs after bindUnChangableView, so whatever it sets, such as the reply-count
            // visibility, wins over what the first pass set.
            updateChangableView()
        }
    }

    /**
     * Exposes the body text view of the currently bound holder; reading it before any bind throws
     * because viewHolder is lateinit.
     */
    val commentTv: TextView
        get() {
            val proxy: PatchProxyResult = PatchProxy.proxy(
                arrayOf<Any>(),
                this,
                changeQuickRedirect, false, 629, arrayOf<Class<*>>(), TextView::class.java
            )
            if (proxy.isSupported) {
                return proxy.result as TextView
            } else {
                return viewHolder.content
            }
        }

    /**
     * Looks up every child view once per inflated row so binds don't repeat findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: CircleImageView = itemView.findViewById<CircleImageView>(
            R.id.item_comment_user_avatar
        )
        val userName: TextView = itemView.findViewById<TextView>(R.id.item_comment_user_name)
        val publishTime: TextView = itemView.findViewById<TextView>(
            R.id.item_comment_time
        )
        val likeCount: TextView = itemView.findViewById<TextView>(R.id.item_comment_like_count)
        val likeIcon: ImageView = itemView.findViewById<ImageView>(R.id.iv_comment_like)
        val content: ExpandableTextView = itemView.findViewById<ExpandableTextView>(
            R.id.item_comment_text
        )
        val replyCountText: TextView = itemView.findViewById<TextView>(R.id.tv_reply_count)
        val likeAnimation: LottieAnimationView = itemView.findViewById<LottieAnimationView>(R.id.iv_like_anim)
        val replyLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.layout_reply)
        val firstReplyContent: TextView = itemView.findViewById<TextView>(R.id.tv_reply_content)
        /**
         * These four are nullable, and every use of them goes through ?., so a layout without
         * those ids simply shows only the first reply preview.
         */
        val replyStartDivider: View? = itemView.findViewById<View>(R.id.reply_start_divider)
        val secondReplyContent: TextView? = itemView.findViewById<TextView>(R.id.tv_reply2)
        val thirdReplyContent: TextView? = itemView.findViewById<TextView>(R.id.tv_reply3)
        val firstReplyUser: TextView = itemView.findViewById<TextView>(R.id.tv_reply_user)
        val secondReplyUser: TextView? = itemView.findViewById<TextView>(R.id.tv_reply_user2)
        val thirdReplyUser: TextView? = itemView.findViewById<TextView>(R.id.tv_reply_user3)
    }


    /**
     * Sets text, styling and click handlers from the comment; it is open so subclasses can replace
     * the whole pass, and it is called on every bind, so listeners are replaced each time the row
     * is recycled.
     */
    open fun bindUnChangableView() {
        if (PatchProxy.proxy(
                arrayOf<Any>(),
                this,
                changeQuickRedirect, false, 625, arrayOf<Class<*>>(), Void.TYPE
            ).isSupported
        ) {
            return
        } else {
            // Loads the avatar from comment.headIcon into the circular image view through the
            // shared image loader.
            ImageLoader.newRequest(context).setUrl(comment.headIcon).into(viewHolder.avatar)
            viewHolder.userName.let {
                it.text = comment.nickName
                // Tapping the name raises the same profile action as tapping the avatar below,
                // wrapped in DebouncedClickListener.
                it.setOnClickListener(DebouncedClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (PatchProxy.proxy(
                                arrayOf<Any?>(
                                    v
                                ),
                                this,
                                changeQuickRedirect, false, 634, arrayOf<Class<*>>(View::class.java), Void.TYPE
                            ).isSupported
                        ) {
                            return
                        } else {
                            raiseAction(R.id.vo_action_comment_open_user_profile)
                        }
                    }
                }))
            }
            // The time is prefixed with " · " so it reads as a continuation of the user name next
            // to it.
            viewHolder.publishTime.text =
                SpannableString(" · " + TimeFormatter.formatRelativeTime(comment.time, System.currentTimeMillis()))

            // Styles the like count: a bundled font from the app's assets and a colour chosen by
            // whether the comment is liked.
            val favoriteCountField = viewHolder.likeCount.apply {
                val typefaceOfUserCountView =
                    Typeface.createFromAsset(resources.assets, "fonts/Mitype2018-100.otf")
                typeface = typefaceOfUserCountView
                if (comment.support) {
                    setTextColor(ContextCompat.getColor(context, R.color.color_ff6666))
                } else {
                    setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.black_type1_45
                        )
                    )
                }
                // A count of 0 or less shows empty text, so only the icon remains; for example,
                // supportNum 0 gives "" and any positive value gives CountFormatter's text.
                text = if (comment.supportNum > 0) {
                    CountFormatter.formatCount(comment.supportNum)
                } else {
                    ""
                }
            }
            // Both the count text and the icon raise the same like action, so the row reacts the
            // same whichever one is tapped.
            favoriteCountField.setOnQuickClickListener {
                raiseAction(R.id.vo_action_item_comment_like_click)
            }
            viewHolder.likeIcon.let {
                // The like animation is bound to the holder present at bind time.
                val holder = viewHolder
                // The icon reflects comment.support as it was at bind time; it changes only when
                // the row is bound again.
                val iconRes = if (comment.support) {
                    R.drawable.ic_comment_like
                } else {
                    R.drawable.ic_comment_notlike
                }
                it.setImageResource(iconRes)
                it.setOnQuickClickListener {
                    raiseAction(R.id.vo_action_item_comment_like_click)
                    // comment.support is read after raiseAction returns, so the burst plays only
                    // if the comment is still marked as not liked at that moment; otherwise the
                    // animation view is hidden.
                    if (!comment.support) {
                        holder.likeAnimation.apply {
                            visibility = View.VISIBLE
                            // The Lottie view is shown only for the length of the burst and is
                            // hidden again when the animation ends.
                            addAnimatorListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    if (PatchProxy.proxy(
                                            arrayOf<Any>(
                                                animation
                                            ),
                                            this,
                                            changeQuickRedirect, false, 643, arrayOf<Class<*>>(Animator::class.java), Void.TYPE
                                        ).isSupported
                                    ) {
                                        return
                                    } else {
                                        visibility = View.GONE
                                    }
                                }
                            })
                            playAnimation()
                        }
                    } else {
                        holder.likeAnimation.visibility = View.GONE
                    }
                }
            }

            viewHolder.content.let {
                // A null body becomes empty text so the view never keeps the previous row's text.
                it.text = comment.text ?: ""
                // Returning true consumes the long press, so Android does not also deliver a click
                // to the debounced listener below.
                it.setOnLongClickListener(object :View.OnLongClickListener{
                    override fun onLongClick(v: View?): Boolean {
                        val proxy: PatchProxyResult = PatchProxy.proxy(
                                arrayOf<Any?>(
                                    v
                                ),
                                this,
                                changeQuickRedirect, false, 644, arrayOf<Class<*>>(View::class.java), java.lang.Boolean.TYPE
                            )
                        if(proxy.isSupported){
                            return proxy.result as Boolean
                        }else{
                            raiseAction(R.id.vo_action_item_comment_long_click)
                            return true
                        }
                    }

                })
                it.setOnClickListener(DebouncedClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        if(PatchProxy.proxy(
                                arrayOf<Any?>(
                                    v
                                ),
                                this,
                                changeQuickRedirect, false, 645, arrayOf<Class<*>>(View::class.java), Void.TYPE
                            ).isSupported
                        ){
                            return
                        }else{
                            // targetIndex is reset to 0 before the click action is raised, so
                            // whatever handles the action sees 0 for a tap on the main text.
                            this@CommentWithMultipleReplyViewObject.comment.targetIndex=0
                            raiseAction(R.id.vo_action_item_comment_click)
                        }
                    }

                }))
                // Writes the expand or collapse state back to the model so it survives scrolling
                // this row off screen and back.
                it.setExpandListener(object : ExpandableTextView.ExpandListener{
                    override fun onExpand(view: ExpandableTextView?) {
                        if(PatchProxy.proxy(
                                arrayOf<Any?>(
                                    view
                                ),
                                this,
                                changeQuickRedirect, false, 646, arrayOf<Class<*>>(ExpandableTextView::class.java), Void.TYPE
                            ).isSupported
                        ){
                            return
                        }else{
                            this@CommentWithMultipleReplyViewObject.comment.expanded=true
                        }
                    }

                    override fun onCollapse(view: ExpandableTextView?) {
                        if(PatchProxy.proxy(
                                arrayOf<Any?>(
                                    view
                                ),
                                this,
                                changeQuickRedirect, false, 647, arrayOf<Class<*>>(ExpandableTextView::class.java), Void.TYPE
                            ).isSupported
                        ){
                            return
                        }else{
                            this@CommentWithMultipleReplyViewObject.comment.expanded=false
                        }
                    }

                })
                // Restores this comment's expand state on the recycled view, which may still show
                // the state of another comment.
                it.setExpandState(comment.expanded)
            }
            viewHolder.replyCountText.let {
                // Hides the label when scene is 1, but updateChangableView runs right after in
                // onBindViewHolder and sets visibility again from replyCount, so after a full bind
                // the replyCount rule decides.
                it.visibility = if (this.comment.scene == 1) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                it.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        if(PatchProxy.proxy(
                                arrayOf<Any?>(
                                    v
                                ),
                                this,
                                changeQuickRedirect, false, 648, arrayOf<Class<*>>(View::class.java), Void.TYPE
                            ).isSupported
                        ){
                            return
                        }else{
                            // With replies present the tap opens the comment detail; with none it
                            // behaves like a tap on the comment itself, for example to start a
                            // reply.
                            if (this@CommentWithMultipleReplyViewObject.comment.replyCount > 0) {
                                this@CommentWithMultipleReplyViewObject.raiseAction(R.id.vo_action_open_comment_detail)
                            } else {
                                this@CommentWithMultipleReplyViewObject.raiseAction(R.id.vo_action_item_comment_click)
                            }
                        }
                    }

                })
            }
            // Avatar taps raise the same profile action as the name.
            viewHolder.avatar.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    if(PatchProxy.proxy(
                            arrayOf<Any?>(
                                v
                            ),
                            this,
                            changeQuickRedirect, false, 649, arrayOf<Class<*>>(View::class.java), Void.TYPE
                        ).isSupported
                    ){
                        return
                    }else{
                        this@CommentWithMultipleReplyViewObject.raiseAction(R.id.vo_action_comment_open_user_profile)
                    }
                }

            })
            // The whole reply block and each reply user and content line below all raise the
            // open-detail action, so any tap in the preview area goes to the comment detail.
            viewHolder.replyLayout.setOnQuickClickListener {
                raiseAction(R.id.vo_action_open_comment_detail)
            }
            viewHolder.firstReplyUser.setOnClickListener(DebouncedClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if(PatchProxy.proxy(
                            arrayOf<Any?>(
                                v
                            ),
                            this,
                            changeQuickRedirect, false, 635, arrayOf<Class<*>>(View::class.java), Void.TYPE
                        ).isSupported
                    ){
                        return
                    }else{
                        this@CommentWithMultipleReplyViewObject.raiseAction(R.id.vo_action_open_comment_detail)
                    }
                }
            }))
            // The second and third reply views are nullable, so their listeners are set only when
            // the layout has them.
            viewHolder.secondReplyUser?.setOnClickListener(DebouncedClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if(PatchProxy.proxy(
                            arrayOf<Any?>(
                                v
                            ),
                            this,
                            changeQuickRedirect, false, 636, arrayOf<Class<*>>(View::class.java), Void.TYPE
                        ).isSupported
                    ){
                        return
                    }else{
                        this@CommentWithMultipleReplyViewObject.raiseAction(R.id.vo_action_open_comment_detail)
                    }
                }
            }))
            viewHolder.thirdReplyUser?.setOnClickListener(DebouncedClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if(PatchProxy.proxy(
                            arrayOf<Any?>(
                                v
                            ),
                            this,
                            changeQuickRedirect, false, 637, arrayOf<Class<*>>(View::class.java), Void.TYPE
                        ).isSupported
                    ){
                        return
                    }else{
                        this@CommentWithMultipleReplyViewObject.raiseAction(R.id.vo_action_open_comment_detail)
                    }
                }
            }))
            viewHolder.firstReplyContent.setOnClickListener(DebouncedClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if(PatchProxy.proxy(
                            arrayOf<Any?>(
                                v
                            ),
                            this,
                            changeQuickRedirect, false, 638, arrayOf<Class<*>>(View::class.java), Void.TYPE
                        ).isSupported
                    ){
                        return
                    }else{
                        this@CommentWithMultipleReplyViewObject.raiseAction(R.id.vo_action_open_comment_detail)
                    }
                }
            }))
            viewHolder.secondReplyContent?.setOnClickListener(DebouncedClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if(PatchProxy.proxy(
                            arrayOf<Any?>(
                                v
                            ),
                            this,
                            changeQuickRedirect, false, 639, arrayOf<Class<*>>(View::class.java), Void.TYPE
                        ).isSupported
                    ){
                        return
                    }else{
                        this@CommentWithMultipleReplyViewObject.raiseAction(R.id.vo_action_open_comment_detail)
                    }

                }
            }))
            viewHolder.thirdReplyContent?.setOnClickListener(DebouncedClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if(PatchProxy.proxy(
                            arrayOf<Any?>(
                                v
                            ),
                            this,
                            changeQuickRedirect, false, 640, arrayOf<Class<*>>(View::class.java), Void.TYPE
                        ).isSupported
                    ){
                        return
                    }else{
                        this@CommentWithMultipleReplyViewObject.raiseAction(R.id.vo_action_open_comment_detail)
                    }
                }
            }))
        }

    }

    /**
     * Repaints the reply previews and the reply-count label from comment.replyList and
     * comment.replyCount; it is called on bind and again after each change made by
     * updateOnPostSuccess and notifyReplyDeleted.
     */
    open fun updateChangableView() {
        if (PatchProxy.proxy(
                arrayOf<Any>(),
                this,
                changeQuickRedirect, false, 626, arrayOf<Class<*>>(), Void.TYPE
            ).isSupported
        ) {
            return
        } else {
            val replyList = comment.replyList
            // An empty list hides the whole reply block; the second and third slots are still set
            // to GONE below, so they are hidden again if the block is shown later.
            if (replyList.size > 0) {
                viewHolder.let {
                    it.replyLayout.visibility = View.VISIBLE
                    with(it.firstReplyContent) {
                        // A null reply text becomes empty so the slot never keeps another row's
                        // text.
                        text = comment.replyList[0].text ?: ""
                        visibility = View.VISIBLE
                    }
                    with(it.firstReplyUser) {
                        text = comment.replyList[0].nickName + ":"
                        visibility = View.VISIBLE
                    }
                    it.replyLayout.visibility = View.VISIBLE
                }
            } else {
                viewHolder.replyLayout.visibility = View.GONE
            }

            // Each later slot is shown only when the list is long enough; for example, with two
            // replies the first two slots are filled and the third user and content views are set
            // to GONE.
            if (replyList.size > 1) {
                viewHolder.secondReplyContent?.let {
                    it.text = comment.replyList[1].text ?: ""
                    it.visibility = View.VISIBLE
                }
                viewHolder.secondReplyUser?.let {
                    it.text = comment.replyList[1].nickName + ":"
                    it.visibility = View.VISIBLE
                }
            } else {
                viewHolder.secondReplyContent?.visibility = View.GONE
                viewHolder.secondReplyUser?.visibility = View.GONE
            }

            if (replyList.size > 2) {
                viewHolder.thirdReplyContent?.let {
                    it.text = comment.replyList[2].text ?: ""
                    it.visibility = View.VISIBLE
                }
                viewHolder.thirdReplyUser?.let {
                    it.text = comment.replyList[2].nickName + ":"
                    it.visibility = View.VISIBLE
                }
            } else {
                viewHolder.thirdReplyContent?.visibility = View.GONE
                viewHolder.thirdReplyUser?.visibility = View.GONE
            }

            viewHolder.replyCountText.let {
                val replyCount = comment.replyCount
                // For example, a replyCount of 12 fills the multiple-count string with
                // CountFormatter's text for 12, while 0 falls back to the plain reply string.
                it.text = if (replyCount > 0) {
                    it.context.getString(R.string.reply_multiple_count, CountFormatter.formatCount(comment.replyCount.toLong()))
                } else {
                    it.context.getString(R.string.reply)
                }
                // A count of exactly 0 hides the label, so the plain reply string from the branch
                // above shows only when replyCount is below zero.
                it.visibility = if (comment.replyCount == 0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
        }
    }

    /**
     * Builds the same name-plus-time text as the overload below, using the comment's nickname, or
     * an empty string when it is null, together with its timestamp.
     */
    fun getFriendlyContent(comment: Comment): SpannableString {
        val proxy: PatchProxyResult = PatchProxy.proxy(
                arrayOf<Any>(
                    comment
                ), this, changeQuickRedirect, false, 627, arrayOf<Class<*>>(Comment::class.java), SpannableString::class.java
            )
        if (proxy.isSupported) {
            return proxy.result as SpannableString
        } else {
            return getFriendlyContent(comment.nickName ?: "", comment.time)
        }
    }

    /**
     * The result is "content·time" with the dot and the time in a fixed colour. For example,
     * content "abc" and time "3m" give "abc·3m": lastIndexOf finds 4, and the span covers indices 3
     * to 6, which is "·3m". lastIndexOf finds the time at the end even when content itself
     * contains the time text.
     */
    fun getFriendlyContent(content: String, timeMillis: Long): SpannableString {
        val proxy: PatchProxyResult = PatchProxy.proxy(
                arrayOf<Any?>(
                    content,
                    timeMillis
                ), this, changeQuickRedirect, false, 628, arrayOf<Class<*>>(String::class.java, java.lang.Long.TYPE), SpannableString::class.java
            )
        if (proxy.isSupported) {
            return proxy.result as SpannableString
        } else {
            // The time is formatted relative to the current clock, so the same timestamp can give
            // different text on later calls.
            val time = TimeFormatter.formatRelativeTime(timeMillis, System.currentTimeMillis())
            val spannableString = SpannableString("$content·$time")
            val spanStart = spannableString.lastIndexOf(time)
            // spanStart - 1 pulls the "·" into the span, because it sits right before the time
            // text that lastIndexOf found.
            if (spanStart >= 0) {
                spannableString.setSpan(
                    ForegroundColorSpan(Color.parseColor("#b3c1c1c1")),
                    spanStart - 1,
                    spannableString.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannableString
        }
    }

    /**
     * Called after a reply is posted: it records the reply in the model first and then repaints,
     * so the new preview and the count show without a rebind; it needs a prior bind because the
     * repaint uses viewHolder.
     */
    open fun updateOnPostSuccess(newComment: Comment) {
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    newComment
                ),
                this,
                changeQuickRedirect, false, 630, arrayOf<Class<*>>(Comment::class.java), Void.TYPE
            ).isSupported
        ) {
            return
        } else {
            buildFakeComment(newComment)
            updateChangableView()
        }
    }

    /**
     * Puts the newly posted reply at the top of the preview list, keeping at most three replies.
     */
    private fun buildFakeComment(comment: Comment) {
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    comment
                ), this, changeQuickRedirect, false, 631, arrayOf<Class<*>>(Comment::class.java), Void.TYPE
            ).isSupported
        ) {
            return
        } else {
            // For example, replyCount 5 with replies [a, b, c] and new reply n becomes 6 with [n,
            // a, b]: index 2 is dropped before the insert so the list stays at three.
            this.comment.replyCount += 1
            if (this.comment.replyList.size >= 3) {
                this.comment.replyList.removeAt(2)
            }
            this.comment.replyList.add(0, comment)
        }
    }

    /**
     * Adds one to replyCount and shows the multiple-count label directly, without calling
     * updateChangableView, so the reply previews are left as they are.
     */
    fun updateReplyCount() {
        if (PatchProxy.proxy(
                arrayOf<Any>(),
                this,
                changeQuickRedirect, false, 632, arrayOf<Class<*>>(), Void.TYPE
            ).isSupported
        ) {
            return
        } else {
            val replyCount = viewHolder.replyCountText
            // After the increment the count is at least 1 when it started at 0 or more, which is
            // why the label uses the multiple-count string and is made visible.
            comment.replyCount += 1
            replyCount.text = replyCount.context.getString(
                R.string.reply_multiple_count, CountFormatter.formatCount(comment.replyCount.toLong())
            )
            replyCount.visibility = View.VISIBLE
        }
    }

    /**
     * Removes the deleted reply from the preview list if it is there, lowers replyCount by one and
     * repaints; contains and remove find the reply through Comment's equals.
     */
    fun notifyReplyDeleted(deleteComment: Comment) {
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    deleteComment
                ),
                this,
                changeQuickRedirect, false, 633, arrayOf<Class<*>>(Comment::class.java), Void.TYPE
            ).isSupported
        ) {
            return
        } else {
            if (this.comment.replyList != null && !this.comment.replyList.isEmpty() && this.comment.replyList.contains(deleteComment)) {
                this.comment.replyList.remove(deleteComment)
            }
            // The count is lowered even when the reply was not among the previews, because the
            // previews hold at most three of the replies; for example, a count of 1 becomes 0 and
            // updateChangableView then hides the label.
            this.comment.replyCount -= 1
            updateChangableView()
        }
    }

    companion object {
        // Hot-patch redirect consulted by PatchProxy.
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
