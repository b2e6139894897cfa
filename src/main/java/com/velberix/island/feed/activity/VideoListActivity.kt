/*
 * Shows either a single video or a user's video list, chosen by the boolean extra single_video.
 * The activity's whole extras bundle becomes the chosen fragment's arguments. On setup the status
 * bar is made transparent and dark mode is turned off.
 */
package com.velberix.island.feed.activity

import android.graphics.Color
import com.velberix.island.feed.R
import com.velberix.island.feed.detail.VideoFeedDetailFragment
import com.velberix.island.feed.fragment.SingleVideoPlayFragment
import com.velberix.island.feed.fragment.UserVideoListFragment
import com.galbelix.commonbase.base.CheckBackActivity
import com.xiaomi.bn.utils.coreutils.StatusBarUtils

class VideoListActivity : CheckBackActivity() {

  override fun initExtra() {
    super.initExtra()
    StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT, 0)
    StatusBarUtils.setStatusBarDarkMode(this, false)
  }

  override fun initView() {
    setContentView(R.layout.activity_video_list)
    // With no extras there is nothing to pass to a fragment, so the activity finishes itself.
    if (intent.extras == null) {
      finish()
    }
  }

  override fun showDefaultFragment() {
    // Null extras make the safe-call chain yield null, so the test is false and
    // UserVideoListFragment is picked.
    val fragment: VideoFeedDetailFragment =
      if (intent?.extras?.getBoolean("single_video") == true) SingleVideoPlayFragment() else UserVideoListFragment()
    fragment.arguments = intent.extras
    fragment.setContainerId(R.id.container)
    addFragments(fragment)
  }

  /**
   * Uses the same single_video test as showDefaultFragment, so the tag follows the same choice as
   * the fragment.
   */
  override fun getFragmentTag() =
    if (intent?.extras?.getBoolean("single_video") == true) "SingleVideoPlay" else "user_video_list"

  override fun getPageName() = VideoListActivity::class.java.simpleName
}
