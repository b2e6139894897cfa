/*
 * Adds swipe-to-go-back to BaseActivity2. A SwipeBackHelper is attached during theme setup and can
 * be enabled or disabled later, and it is told when the enter animation ends. A slide-close
 * finishes the page with no transition. When an explicit intent starts another BaseBackActivity
 * subclass, the forward slide animation is played. View lookups use a cache kept apart from the
 * parent's.
 */
package com.galbelix.commonbase.base

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.galbelix.commonbase.R
import com.galbelix.commonbase.swipeback.SliderConfig
import com.galbelix.commonbase.swipeback.SliderPanel
import com.galbelix.commonbase.swipeback.SwipeBackCallback
import com.galbelix.commonbase.swipeback.SwipeBackFactory
import com.galbelix.commonbase.swipeback.SwipeBackHelper
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.utils.coreutils.ActivityUtils

abstract class BaseBackActivity : BaseActivity2(), SliderPanel.SliderListener, SwipeBackCallback {

  private var swipeHelper: SwipeBackHelper? = null
  private var sliderConfig: SliderConfig? = null

  /**
   * This runs from onCreate before initView. Without supportsSwipeBack the helper stays null, and
   * the swipe calls below do nothing.
   */
  override fun applyTheme() {
    super.applyTheme()
    if (supportsSwipeBack()) {
      // getSliderConfig is called before initView, so an override cannot rely on views being set
      // up yet. The activity is passed both as host and as slide listener.
      swipeHelper = SwipeBackFactory.attach(
          this, getSliderConfig(),
          this
      )
      swipeHelper!!.setCallback(this)
    }
  }

  open fun setSwipeBackEnabled(enabled: Boolean) {
    if (enabled) {
      // Both branches are no-ops when swipe-back was never attached.
      if (swipeHelper != null) swipeHelper!!.enable()
    } else {
      if (swipeHelper != null) swipeHelper!!.disable()
    }
  }

  override fun onEnterAnimationComplete() {
    super.onEnterAnimationComplete()
    if (swipeHelper != null) swipeHelper!!.onEnterAnimationComplete()
  }

  override fun startActivity(intent: Intent) {
    // overridePendingTransition must come after the start call to affect that transition.
    super.startActivity(intent)
    if (isTargetBackActivity(intent)) {
      applyForwardAnimation()
    }
  }

  override fun startActivity(intent: Intent, options: Bundle?) {
    super.startActivity(intent, options)
    if (isTargetBackActivity(intent)) {
      applyForwardAnimation()
    }
  }

  override fun startActivityForResult(intent: Intent, requestCode: Int) {
    super.startActivityForResult(intent, requestCode)
    if (isTargetBackActivity(intent)) {
      applyForwardAnimation()
    }
  }

  private fun isTargetBackActivity(intent: Intent): Boolean {
    try {
      // Only explicit intents qualify. This activity's supportsSwipeBack is consulted, not the
      // target's. An unknown class name yields false.
      if (intent.component != null) {
        // Class.forName loads the target class by its name so the subclass test can be made.
        return BaseBackActivity::class.java.isAssignableFrom(
            Class.forName(
                intent.component!!
                    .className
            )
        ) && supportsSwipeBack()
      }
    } catch (e: ClassNotFoundException) {
      e.printStackTrace()
    }
    return false
  }

  override fun onEdgeTouch(edgeFlag: Int) {}
  override fun onSlideClosed() {
    ActivityUtils.beforeFinish(this)
    finish()
    // Zero for both resources means no exit animation, because the slide has already moved the
    // page away.
    overridePendingTransition(0, 0)
  }

  override fun onSlide(slideOffset: Float) {}
  fun applyForwardAnimation() {
    overridePendingTransition(
        R.anim.bga_sbl_activity_forward_enter,
        R.anim.bga_sbl_activity_forward_exit
    )
  }

  override fun onSwipeFinished() {}

  open fun supportsSwipeBack(): Boolean {
    return true
  }

  override fun getSwipeView(): View? {
    return null
  }

  open fun getSliderConfig(): SliderConfig? {
    return sliderConfig
  }

  override fun findCachedView(id: Int): View? {
    // Uses viewCache2 rather than the parent's private cache. As in the parent, a null result is
    // looked up again on the next call.
    if (viewCache2 == null) viewCache2 = HashMap()
    var view = viewCache2!![id]
    if (view == null) {
      view = findViewById(id)
      viewCache2!![id] = view
    }
    return view
  }

  private var viewCache2: HashMap<Int, View?>? = null

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    // super also forwards the focus change to AopAutoTrackHelper, so both trackers receive it.
    AppMethodBeat.at(this, hasFocus)
  }
}
