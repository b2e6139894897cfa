/*
 * Base activity that runs its setup in onCreate in a fixed order: theme, then views, then extras.
 * It then either shows the default fragment or hands a tagged fragment found after a restore to
 * onFragmentAttached. onFinishing runs at most once, from whichever of onPause, onStop or
 * onDestroy first reaches it. Fragment calls go through a FragmentSwitcher over the support
 * fragment manager. Inflated views pass through an AOP attribute factory, and focus changes are
 * forwarded to an auto-track helper.
 */
package com.galbelix.commonbase.base

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.galbelix.commonbase.R
import com.galbelix.commonbase.util.DeviceUtils
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.xiaomi.bn.aop.AopAutoTrackHelper
import com.xiaomi.bn.aop.activity.ActivityRecord
import com.xiaomi.bn.aop.activity.IActivityStarter
import com.xiaomi.bn.aop.attr.AopAttrInflaterFactory
import com.xiaomi.bn.aop.util.AopUtil

abstract class BaseActivity2 : AppCompatActivity(), IActivityStarter {
  /**
   * Built on the first getLifecycleProvider call.
   */
  private val lifecycleScopeProvider by lazy { AndroidLifecycleScopeProvider.from(this) }
  private val attrFactory = AopAttrInflaterFactory()
  private val fragmentHelper = FragmentSwitcher(supportFragmentManager)
  /**
   * Shared by onPause, onStop and onDestroy so that onFinishing runs once.
   */
  private var finishHandled = false
  /**
   * Created on the first findCachedView call.
   */
  private var viewCache: HashMap<Int, View?>? = null
  private var activityRecord = ActivityRecord()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    initActivity()

    val tag = getFragmentTag()
    // A fresh start, or a subclass with no tag, gets the default fragment. Only a restored
    // activity with a tag looks for the existing fragment.
    if (savedInstanceState == null || TextUtils.isEmpty(tag)) {
      showDefaultFragment()
    } else {
      // If no fragment with that tag is found, this falls back to the default fragment.
      val holder = findFragment(tag)
      if (holder == null) {
        showDefaultFragment()
      } else {
        onFragmentAttached(holder)
      }
    }
  }

  private fun initActivity() {
    // The theme must be applied before initView inflates any views, or the styles will not reach
    // them.
    applyTheme()
    initView()
    initExtra()
  }

  open fun initExtra() {}

  open fun onFragmentAttached(fragment: FragmentHolder) {}

  abstract fun initView()

  open fun showDefaultFragment() {}

  open fun getFragmentTag(): String? {
    return null
  }

  abstract fun getPageName(): String

  open fun isTransparent(): Boolean {
    return false
  }

  override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
    // Views the superclass creates get AOP tags from attrs. When it returns null, the AOP factory
    // tries to build the view instead.
    var view = super.onCreateView(name, context, attrs)
    if (view != null) {
      AopUtil.injectAopTagToView(view, attrs)
    } else {
      view = attrFactory.onCreateView(name, context, attrs)
    }
    return view
  }

  override fun onPause() {
    super.onPause()
    // Only a finishing activity counts here. A pause for any other reason leaves the flag unset.
    if (isFinishing && !finishHandled) {
      finishHandled = true
      onFinishing()
    }
  }

  override fun onStop() {
    super.onStop()
    if (isFinishing && !finishHandled) {
      finishHandled = true
      onFinishing()
    }
  }

  override fun onDestroy() {
    // This has no isFinishing check, so a destroy that is not a finish, such as a recreation,
    // still runs onFinishing.
    if (!finishHandled) {
      finishHandled = true
      onFinishing()
    }
    super.onDestroy()
  }

  private fun applyMiuiFont() {
    // Applies MiuiFont on MIUI unless the version name is exactly "V12".
    if (DeviceUtils.isMiui() && "V12" != DeviceUtils.getMiuiVersionName()) {
      theme.applyStyle(R.style.MiuiFont, true)
    }
  }

  open fun applyTheme() {
    applyMiuiFont()
  }

  open fun onFinishing() {
  }

  fun findFragment(tag: String?): FragmentHolder? {
    return fragmentHelper.findFragment(tag)
  }

  fun addFragments(vararg fragments: FragmentHolder) {
    fragmentHelper.addFragments(*fragments)
  }

  fun showFragment(fragment: FragmentHolder) {
    fragmentHelper.showFragment(fragment)
  }

  fun hideFragment(fragment: FragmentHolder) {
    fragmentHelper.hideFragment(fragment)
  }

  /**
   * lifecycle
   */
  fun getLifecycleProvider(): AndroidLifecycleScopeProvider {
    return lifecycleScopeProvider
  }

  open fun findCachedView(id: Int): View? {
    // A null entry is looked up again on the next call, so a missing id is never cached as absent.
    if (viewCache == null) viewCache = HashMap()
    var view = viewCache!![id]
    if (view == null) {
      view = findViewById(id)
      viewCache!![id] = view
    }
    return view
  }

  override fun getActivityRecord(): ActivityRecord? {
    return activityRecord
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    AopAutoTrackHelper.onActivityWindowFocusChanged(this, hasFocus)
  }
}
