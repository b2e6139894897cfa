/*
 * Shows an author guide on a bound view at most once per calendar day, triggered by a like event,
 * a collect event or dragging playback past a threshold. The target is bound through bindGuide, or
 * for likes found by scanning the bound CommonRecyclerLayout for the liked video's row and looking
 * up guideViewId in it. Every trigger sets guideType and funnels into showGuideIfNewDay, which
 * stores the show time in FeedPreferences and either pulses the view's alpha or flags the bound
 * view object.
 */
package com.velberix.island.feed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.cardfeed.CardItemVideoViewObject
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.vo.ListPlayerViewObject
import com.velberix.island.user.export.AttentionTracker
import com.velberix.island.user.export.model.UserInfo
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerLayout
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.galbelix.player.PlayerListenerAdapter
import java.util.Calendar

class VideoGuideController : PlayerListenerAdapter() {
    private var guideView: View? = null
    private var userInfo: UserInfo? = null
    /**
     * Set by each trigger just before showGuideIfNewDay and passed to reportGuideAttention: 1 for
     * a long drag, 2 for a like, 3 for a collect.
     */
    var guideType: Int = 0
    /**
     * Only the drag path checks this flag, so likes and collects still reach showGuideIfNewDay,
     * where the day check blocks repeats.
     */
    private var guideShown = false
    private var guideViewId = 0
    private var recyclerLayout: CommonRecyclerLayout? = null
    private var viewObject: ViewObject<*>? = null


    private val watchThreshold = 60 * 1000.toLong()
    private var pageName = ""

    fun getPageName(): String {
        return this.pageName
    }

    fun setPageName(str: String) {
        this.pageName = str
    }

    private val likeObserver = object : Observer<Video> {
        override fun onChanged(video: Video) {
            if (!video.isLike) {
                return
            }
            val author = video.authorInfo
            // With a guide already bound, a like proceeds only if its author exists, is not
            // followedBy, and matches the bound userInfo's userId.
            if (guideView != null && (author == null || author.followedBy || author.userId != userInfo?.userId)) {
                return
            }
            if (guideView == null) {
                val authorInfo = video.authorInfo
                if (authorInfo == null || authorInfo.followedBy) {
                    return
                } else {
                    // 尝试获取guideView
                    recyclerLayout?.let {
                        val viewAdapter = it.adapter
                        var result = -1
                        for ((index, item) in viewAdapter.viewObjects.withIndex()) {
                            if (item.data == video) {
                                result = index
                                break
                            }
                        }
                        if (result >= 0 && guideViewId > 0) {
                            viewObject = it.adapter?.getViewObject(result)
                            // findViewByPosition gives null for rows not laid out, leaving
                            // guideView null so no guide is posted.
                            val view = it.layoutManager.findViewByPosition(result)
                            view?.let { v ->
                                guideView = v.findViewById(guideViewId)
                                userInfo = video.authorInfo
                            }
                        }
                    }
                }
            }
            // Runs only when a guide view is bound; the day check happens when the delayed
            // runnable fires 2000 ms later.
            guideView?.postDelayed({
                guideType = 2
                showGuideIfNewDay()
            }, 2000)

        }
    }

    private val collectObserver = object : Observer<Video> {
        override fun onChanged(video: Video) {
            // Collects need no author check or view lookup; showGuideIfNewDay still does nothing
            // without a guideView.
            if (!video.isCollect) {
                return
            }
            guideType = 3
            showGuideIfNewDay()
        }
    }

    /**
     * observeForever is not tied to a lifecycle, so each register needs its matching unregister to
     * stop delivery.
     */
    fun registerLikeObserver() {
        LiveEventBus.get("video_like_result", Video::class.java).observeForever(likeObserver)
    }

    fun unregisterLikeObserver() {
        LiveEventBus.get("video_like_result", Video::class.java)
            .removeObserver(likeObserver)
    }

    fun registerCollectObserver() {
        LiveEventBus.get("video_collect_result", Video::class.java).observeForever(collectObserver)
    }

    fun unregisterCollectObserver() {
        LiveEventBus.get("video_collect_result", Video::class.java)
            .removeObserver(collectObserver)
    }

    fun bindGuide(view: View?, userInfo: UserInfo?, viewObject: ViewObject<*>? = null) {
        this.guideView = view
        this.userInfo = userInfo
        this.viewObject = viewObject
    }

    fun bindRecyclerLayout(recyclerLayout: CommonRecyclerLayout?, guideViewId: Int) {
        this.recyclerLayout = recyclerLayout
        this.guideViewId = guideViewId
    }


    fun showGuideIfNewDay() {
        val lastTimeCalendar = Calendar.getInstance()
        lastTimeCalendar.timeInMillis = FeedPreferences.getGuideFocusAnimPlayTime()
        val curTime = System.currentTimeMillis()
        val curCalendar = Calendar.getInstance()
        curCalendar.timeInMillis = curTime
        // New day when the current year is later, or the same year with a later day of year:
        // stored day 40 and today 41 shows, both 41 does not.
        val isNewDay = curCalendar.get(Calendar.YEAR) > lastTimeCalendar.get(Calendar.YEAR) ||
            (curCalendar.get(Calendar.YEAR) == lastTimeCalendar.get(Calendar.YEAR) &&
                curCalendar.get(Calendar.DAY_OF_YEAR) > lastTimeCalendar.get(Calendar.DAY_OF_YEAR))
        if (isNewDay) {
            if (null != guideView) {
                guideShown = true
                // Stored before the guide runs, so a second trigger the same day is blocked even
                // mid-animation.
                FeedPreferences.setGuideFocusAnimPlayTime(curTime)
                if (viewObject == null) {
                    // The view stays disabled while alpha goes 1.0 to 0.2 and back over 500 ms,
                    // then is re-enabled and reported.
                    guideView!!.isEnabled = false
                    val animator = ValueAnimator.ofFloat(1.0f, 0.2f, 1.0f)
                    animator.duration = 500
                    animator.interpolator = LinearInterpolator()
                    animator.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            guideView!!.isEnabled = true
                            AttentionTracker.reportGuideAttention(pageName, userInfo?.userId, userInfo?.nickname, guideType)
                        }
                    })
                    animator.addUpdateListener { guideView!!.alpha = it.animatedValue as Float }
                    animator.start()
                } else {
                    // Reported at once; only the two known types get isGuideFocusEnabled, but any
                    // bound view object is refreshed by notifyChanged.
                    AttentionTracker.reportGuideAttention(pageName, userInfo?.userId, userInfo?.nickname, guideType)
                    viewObject?.let {
                        when (it) {
                            is CardItemVideoViewObject -> {
                                it.isGuideFocusEnabled = true
                            }
                            is ListPlayerViewObject -> {
                                it.isGuideFocusEnabled = true
                            }
                        }
                        it.notifyChanged()
                    }
                }
            }
        }
    }

    override fun onProgressDrag(
        currentProgress: Float,
        secondProgress: Float,
        duration: Long
    ) {
        // With duration 120000 and progress 0.6 the product is 72000, above 60000, so the guide is
        // tried with guideType 1.
        if (null != guideView && !guideShown &&
            (duration * currentProgress).toLong() > watchThreshold
        ) {
            guideType = 1
            showGuideIfNewDay()
        }
    }
}
