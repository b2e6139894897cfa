/*
 * Hosts the browsing-history video list in the shared video-list layout, with a dark-mode status
 * bar.
 */
package com.velberix.island.feed.activity

import com.velberix.island.feed.R
import com.velberix.island.feed.fragment.HistoryVideoListFragment
import com.galbelix.commonbase.base.CheckBackActivity
import com.xiaomi.bn.utils.coreutils.StatusBarUtils

class HistoryListActivity : CheckBackActivity() {

  override fun initExtra() {
    super.initExtra()
    StatusBarUtils.setStatusBarDarkMode(this, true)
  }

  override fun initView() {
    setContentView(R.layout.activity_video_list)
  }

  override fun showDefaultFragment() {
    // apply sets the container id on the fragment before addFragments receives it, so the fragment
    // is tied to R.id.container.
    addFragments(HistoryVideoListFragment().apply { setContainerId(R.id.container) })
  }

  override fun getFragmentTag() = "history_video_list"

  override fun getPageName() = "浏览记录页"
}
