/*
 * Renders the recommended-island block in a feed. It shows an optional title from AppPrefs, then
 * picks one of three layouts by the size of islandGroupData.islandList: nothing, a single poster
 * card, or a horizontal RecyclerView fed by RecIslandGroupAdapter. Clicks raise the
 * vo_action_open_rec_island_detail action and send an "island_click" event. Exposure is sent as
 * "island_show": once per bind for the single card, and at most once per island name for the list,
 * by checking children on scroll. Every non-trivial method first asks the Robust PatchProxy and
 * returns at once when a patch reports the call as supported.
 */
package com.velberix.island.feed.vo

import android.content.Context
import android.graphics.Outline
import android.text.TextUtils
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.R
import com.velberix.island.user.export.model.IslandInfo
import com.velberix.island.user.export.model.UserIslandData
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.imageloader.shape.CornerType
import com.galbelix.commonbase.statistics.onetrack.OneTrackStatistics
import com.galbelix.commonres.view.HorizontalItemDecoration
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.xiaomi.bn.utils.coreutils.DensityUtils
import com.xiaomi.bn.utils.coreutils.ScreenUtils

/**
 * 推荐频道，创作组件
 */
class RecIslandGroupViewObject(
  context: Context,
  private val islandGroupData: UserIslandData,
  //页面
  private val belongPage: String,
  actionDelegateFactory: ActionResolver,
  viewObjectFactory: ViewObjectFactory
) : ViewObject<RecIslandGroupViewObject.ViewHolder>(
  context, islandGroupData, actionDelegateFactory, viewObjectFactory
) {

  /**
   * Robust redirect read by each PatchProxy.proxy call in this class; while it is null, no call is
   * redirected.
   */
  companion object {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null
  }

  override fun getLayoutId() = R.layout.item_rec_island_group

  override fun onBindViewHolder(holder: ViewHolder) {
    if (PatchProxy.proxy(arrayOf(holder), this, changeQuickRedirect, false, 1940, arrayOf(ViewHolder::class.java), Void.TYPE).isSupported) {
      return
    }
    // An empty or null title hides the header; the zero-item branch below hides it again whatever
    // the preference holds.
    val title = AppPrefs.getMainRecIslandLayoutTitle()
    if (TextUtils.isEmpty(title)) {
      holder.titleView.visibility = View.GONE
    } else {
      holder.titleView.visibility = View.VISIBLE
      holder.titleView.text = title
    }
    // Layout choice by item count: 0 hides the whole block, 1 shows singleLayout, and 2 or more
    // show the horizontal list.
    val size = islandGroupData.islandList.size
    if (size == 0) {
      holder.titleView.visibility = View.GONE
      holder.singleLayout.visibility = View.GONE
      holder.groupRecyclerView.visibility = View.GONE
    } else if (size == 1) {

      // Only the first entry is read here, because this branch runs only when the list holds
      // exactly one island.
      val data = islandGroupData.islandList[0]
      ImageLoader.newRequest(getContext())
        .load(data.iconUrl)
        .centerCrop()
        .roundedCorners(ScreenUtils.dpToPx(10f))
        .cornerType(CornerType.ALL)
        .build().into(holder.posterView)

      holder.nameView.text = data.islandName
      holder.introduceView.text = data.introduction
      holder.introduceView.visibility =
        if (TextUtils.isEmpty(data.introduction)) View.GONE else View.VISIBLE

      holder.singleLayout.visibility = View.VISIBLE
      holder.groupRecyclerView.visibility = View.GONE
      // Only the poster is clickable in single mode; a click event is sent only when islandName is
      // non-null, and a null extra is sent as "".
      holder.posterView.setOnClickListener {
        raiseAction(R.id.vo_action_open_rec_island_detail, data)

        data.islandName?.let { name ->
          trackClick(name, data.extra ?: "")
        }
      }

      // The single card's exposure goes straight to trackShow, without the trackList
      // de-duplication, so each bind sends it again.
      data.islandName?.let { trackShow(it, data.extra ?: "") }

    } else {
      //多个
      val recAdapter = RecIslandGroupAdapter()

      // A new adapter and listener are built on every bind, so a recycled holder never keeps the
      // previous item's click target.
      recAdapter.setOnIslandClickListener(object : RecIslandGroupAdapter.OnIslandClickListener {
        override fun onIslandClick(position: Int, info: IslandInfo) {
          if (PatchProxy.proxy(arrayOf(position, info), this, changeQuickRedirect, false, 1951, arrayOf(Int::class.javaPrimitiveType, IslandInfo::class.java), Void.TYPE).isSupported) {
            return
          }
          //跳转创作详情
          info?.let { data ->
            raiseAction(R.id.vo_action_open_rec_island_detail, data)

            data.islandName?.let { name ->
              trackClick(name, data.extra ?: "")
            }
          }
        }


      })
      // The adapter is attached before its list is filled.
      holder.groupRecyclerView.adapter = recAdapter
      recAdapter.setIslandInfoList(islandGroupData.islandList)

      holder.singleLayout.visibility = View.GONE
      holder.groupRecyclerView.visibility = View.VISIBLE
      // Clearing first keeps rebinds from stacking copies of scrollListener on a reused
      // RecyclerView; it also drops any other scroll listener on that view.
      holder.groupRecyclerView.clearOnScrollListeners()
      holder.groupRecyclerView.addOnScrollListener(scrollListener)
    }
  }

  /**
   * Exposure checks run when scrolling settles (state 0, idle) and on onScrolled with dx and dy
   * both 0, which RecyclerView sends after a layout pass, so the first visible cells are counted
   * without any scroll.
   */
  private var scrollListener = object : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
      if (PatchProxy.proxy(arrayOf(recyclerView, newState), this, changeQuickRedirect, false, 1952, arrayOf(RecyclerView::class.java, Int::class.javaPrimitiveType), Void.TYPE).isSupported) {
        return
      }
      if (newState == 0) {
        checkTrackCellShow(recyclerView)
      }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
      if (PatchProxy.proxy(arrayOf(recyclerView, dx, dy), this, changeQuickRedirect, false, 1953, arrayOf(RecyclerView::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType), Void.TYPE).isSupported) {
        return
      }
      super.onScrolled(recyclerView, dx, dy)
      if (dx == 0 && dy == 0) {
        checkTrackCellShow(recyclerView)
      }
    }
  }

  /**
   * Island names already reported as shown by checkTrackCellShow; entries are only added, so each
   * name is sent at most once for this view object.
   */
  private val trackList: ArrayList<String> = ArrayList()

  /**
   * Walks the attached children of the horizontal list and reports each one whose estimated right
   * edge lies inside the screen and that has not been reported before.
   */
  private fun checkTrackCellShow(recyclerView: RecyclerView) {
    if (PatchProxy.proxy(arrayOf(recyclerView), this, changeQuickRedirect, false, 1941, arrayOf(RecyclerView::class.java), Void.TYPE).isSupported) {
      return
    }

    //获取当前第一个可见Item的位置
    val firstVisibleItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0))
    //获取当前最后一个可见Item的位置
    val lastVisibleItem =
      recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.childCount - 1))
    //遍历检测Cell是否可见
    for (i in firstVisibleItem..lastVisibleItem) {
      val left = recyclerView.getChildAt(i - firstVisibleItem).left
      val boundx = recyclerView.getChildAt(i - firstVisibleItem).bottom
      // Int division by a Float gives a Float. For example, left 300 and bottom 150 give 300 + 600
      // / 3.0 = 500.0, which counts as visible when the screen is wider than 500 px.
      val bound = left + boundx * 4 / 3.toFloat()
      if (bound < ScreenUtils.screenWidth() && bound > 0) {
        // The layout position is used directly as an index into islandList, and any position past
        // its end is skipped.
        val info = if (islandGroupData.islandList.size > i) islandGroupData.islandList[i] else null
        info?.let {
          it.islandName?.let { name ->
            if (!trackList.contains(name)) {
              trackList.add(name)
              trackShow(name, it.extra ?: "")
            }
          }
        }
      }
    }
  }

  /**
   * belong_page String 属于哪个模块
   * island_name String 创作名
   * ext 扩展字段
   */
  private fun trackShow(islandName: String, ext: String) {
    // Sends "island_show" with the page passed to the constructor, the island name and the extra
    // field.
    if (PatchProxy.proxy(arrayOf(islandName, ext), this, changeQuickRedirect, false, 1942, arrayOf(String::class.java, String::class.java), Void.TYPE).isSupported) {
      return
    }
    OneTrackStatistics.trackEvent(
      "island_show", mutableMapOf(
        Pair("belong_page", belongPage),
        Pair("island_name", islandName),
        Pair("ext", ext)
      )
    )
  }

  /**
   * belong_page String 属于哪个模块
   * island_name String 创作名
   * ext 扩展字段
   */
  fun trackClick(islandName: String, ext: String) {
    // Sends "island_click" with the same three fields as trackShow; it is public, unlike
    // trackShow.
    if (PatchProxy.proxy(arrayOf(islandName, ext), this, changeQuickRedirect, false, 1943, arrayOf(String::class.java, String::class.java), Void.TYPE).isSupported) {
      return
    }
    OneTrackStatistics.trackEvent(
      "island_click",
      mutableMapOf(
        Pair("belong_page", belongPage),
        Pair("island_name", islandName),
        Pair("ext", ext)
      )
    )
  }

  /**
   * All child views are looked up once per holder, and the list setup in init runs only at
   * creation, not on every bind.
   */
  class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.tv_island_title)

    val singleLayout: View = itemView.findViewById(R.id.single_layout)
    val posterView: AppCompatImageView =
      itemView.findViewById(R.id.iv_poster)
    val nameView: TextView = itemView.findViewById(R.id.tv_island_name)
    val introduceView: TextView =
      itemView.findViewById(R.id.tv_island_introduce)

    val groupRecyclerView: RecyclerView =
      itemView.findViewById(R.id.rv_island_group)

    init {
      // Added in init so the 10dp item spacing is applied once, not once per bind.
      groupRecyclerView.addItemDecoration(HorizontalItemDecoration(ScreenUtils.dpToPx(10f)))
      groupRecyclerView.isNestedScrollingEnabled = false
      // Combined with clipToOutline, the poster is clipped to the rounded rectangle given by
      // RoundOutlineProvider.
      posterView.outlineProvider = RoundOutlineProvider()
      posterView.clipToOutline = true
    }
  }

  class RoundOutlineProvider : ViewOutlineProvider() {
    companion object {
      @JvmField
      var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Builds a rounded rectangle over the view's current full width and height with a 10dp corner
     * radius, so a size change gives a matching outline.
     */
    override fun getOutline(view: View, outline: Outline) {
      if (PatchProxy.proxy(arrayOf(view, outline), this, changeQuickRedirect, false, 1944, arrayOf(View::class.java, Outline::class.java), Void.TYPE).isSupported) {
        return
      }
      val radius = DensityUtils.dpToPx(10f)
      outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat())
    }
  }

}
