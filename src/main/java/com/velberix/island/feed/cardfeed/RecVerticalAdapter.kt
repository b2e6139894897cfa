/*
 * Drives a vertical list in which each row is a horizontal pager of cards. A row's first card is
 * its own video from recList, followed by the videos stored in islandListMap under that video's
 * island tagId. updateVideos and updateIslandVideos fill those two stores, and onBindViewHolder
 * merges them for a row and hands them to the presenter to build view objects. When a page
 * settles, the adapter records it in positionMap, currentPosition and cardSelection and posts
 * events over LiveEventBus. A shared scroll listener scales the first visible card and its
 * neighbour between 0.95 and 1 while the user swipes sideways.
 */
package com.velberix.island.feed.cardfeed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.R
import com.velberix.island.feed.export.model.Video
import com.velberix.island.user.export.model.UserInfo
import com.galbelix.commonres.widget.CustomToast
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerLayout
import com.galbelix.feedlist.view.FeedViewCallback
import com.galbelix.feedlist.view.PageChangeListener
import com.galbelix.feedlist.view.ViewPagerLayoutManager
import com.xiaomi.bn.utils.coreutils.ScreenUtils

internal class RecVerticalAdapter(
    private val context: Context,
    private val presenter: CardFeedPresenter
) : RecyclerView.Adapter<RecVerticalAdapter.ViewHolder>() {
    /**
     * One video per vertical row, indexed by row position.
     */
    private val recList = arrayListOf<Video>()

    //孤岛视频列表的映射
    private val islandListMap = hashMapOf<String?, ArrayList<Video>>()

    //位置映射
    private val positionMap = hashMapOf<Int, Int>()
    private var cardSelection: Pair<Int, Video?>? = null//当前焦点卡片

    private var currentPosition: Int = 0//当前卡片序列页面的位置

    //水平滚动的累计偏移量
    private var scrollDistance: Int = 0

    /**
     * Every row's inner RecyclerView gets this same pool, so card views can be reused across rows.
     */
    private var recycledViewPool = RecyclerView.RecycledViewPool()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecVerticalAdapter.ViewHolder {
        return RecVerticalAdapter.ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_rec_card_horizontal,
                parent,
                false
            )
        ).apply {
            this.commonRecyclerLayout.commonRecyclerView.setRecycledViewPool(recycledViewPool)
            //修改布局方式,类似viewpager的效果
            commonRecyclerLayout.setLayoutType(3)
            commonRecyclerLayout.commonRecyclerView.layoutManager.let {
                //设置是横向滚动
                (it as ViewPagerLayoutManager).orientation = LinearLayoutManager.HORIZONTAL
            }
            //隐藏滚动条
            commonRecyclerLayout.commonRecyclerView.isVerticalScrollBarEnabled = false
            //防止滑动过界
            commonRecyclerLayout.commonRecyclerView.overScrollMode = View.OVER_SCROLL_NEVER
            // Lets card views draw past the inner RecyclerView's bounds.
            commonRecyclerLayout.commonRecyclerView.clipChildren = false

            // 为卡片序列设置边界监听
            (commonRecyclerLayout.commonRecyclerView.layoutManager as ViewPagerLayoutManager).apply {
                setEdgeListener(object : FeedViewCallback {
                    // The toast is shown only when the adapter-wide currentPosition is above 0, so
                    // hitting the edge on page 0 stays silent.
                    override fun onHide() {
                        if (currentPosition <= 0) {
                            return
                        }
                        CustomToast.makeText(R.string.island_no_more_data, 0).show()
                    }
                })
            }

            commonRecyclerLayout.commonRecyclerView.addOnScrollListener(object :
                androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    if (dx != 0) {//水平方向滚动
                        // Example: with width 1080, a scrollDistance of 540 gives roll 0.5. A
                        // distance of -270 gives -0.25, which is then raised to 0.75. A whole
                        // multiple of width gives 0, which is raised to 1.
                        scrollDistance += dx
                        val width = ScreenUtils.getScreenWidth()
                        var roll =
                            (scrollDistance % width).toFloat() / width
                        if (roll <= 0) {
                            roll += 1
                        }

                        val firstVisiblePosition =
                            (commonRecyclerLayout.getLayoutManager() as? LinearLayoutManager)?.findFirstVisibleItemPosition()
                                ?: -1
                        if (firstVisiblePosition >= 0) {
                            val cell =
                                commonRecyclerLayout.commonRecyclerView.getViewAt(
                                    firstVisiblePosition
                                )
                            // The leaving card uses isDecrease true. At roll 0.5 it scales to
                            // 0.975 and the next card also gets 0.975. At roll 0.75 they get
                            // 0.9625 and 0.9875.
                            cell?.let { applyScale(cell, computeScale(roll, true)) }

                            val nextCell =
                                commonRecyclerLayout.commonRecyclerView.getViewAt(
                                    firstVisiblePosition + 1
                                )
                            nextCell?.let { applyScale(nextCell, computeScale(roll, false)) }
                        }

                        if (roll == 0f || roll == 1f) {
                            scrollDistance = 0
                        }
                    }
                }
            })
        }
    }

    //调整子卡片大小
    private fun applyScale(cell: View, scale: Float) {
        // Clamps the scale into the range 0.95 to 1.
        val finalScale = Math.max(0.95f, Math.min(scale, 1f))
        cell.scaleX = finalScale
        cell.scaleY = finalScale
    }

    private fun computeScale(roll: Float, isDecrease: Boolean): Float {
        return if (roll == 0f || roll == 1f) {
            1.0f
        } else {
            // Both branches interpolate linearly over the 0.05 span above 0.95, one falling and
            // one rising as roll grows.
            if (isDecrease) 0.95f + (1 - roll) * (1 - 0.95f) else 0.95f + roll * (1 - 0.95f)
        }
    }

    override fun getItemCount(): Int {
        return recList.size
    }

    override fun onBindViewHolder(
        holder: RecVerticalAdapter.ViewHolder,
        position: Int
    ) {
        //关联子卡片列表
        val data = recList[position]
        // Captured here so the page listener below can request more island videos for this row.
        val islandInfo = data.islandInfo
        scrollDistance = 0//重置滚动偏移量
        val list = mutableListOf<Video>()
        list.add(data)

        // Builds the list with the row's video first and its island list after it. A row whose
        // tagId is null looks up the null key.
        val islandList = islandListMap[data.islandInfo?.tagId]
        if (!islandList.isNullOrEmpty()) {
            list.addAll(islandList)
        }
        holder.commonRecyclerLayout.adapter.apply {
            setViewObjects(presenter.createViewObjects(context, list))
        }

        //位置对齐
        val mappedPosition = positionMap[position] ?: 0
        if (mappedPosition >= 0) {
            holder.commonRecyclerLayout.commonRecyclerView.scrollToPosition(mappedPosition)
        }

        // currentPosition is shared by all rows; binding sets it only for the selected row, and it
        // also holds the page of the most recently settled row.
        if ((cardSelection?.first ?: 0) == position) {
            this@RecVerticalAdapter.currentPosition = mappedPosition
        }

        //设置监听，在卡片序列翻页时，记录翻到卡片列的位置，通知卡片序列继续播放
        (holder.commonRecyclerLayout.getLayoutManager() as? ViewPagerLayoutManager)?.setPageListener(
            object : PageChangeListener {
                override fun onFirstChildAttached() {
                    //发送第一个卡片视频init完成信号
                    LiveEventBus.get<Int>(EVENT_CARD_INIT_COMPLETE).post(position)
                }

                override fun onPageSettled(pagePosition: Int, isBottomPosition: Boolean) {
                    this@RecVerticalAdapter.currentPosition = pagePosition
                    // Posts the pair (row position, settled page) so playback can start on that
                    // card.
                    LiveEventBus.get<Pair<Int, Int>>(EVENT_CARD_HORIZONTAL_START_PLAY)
                        .post(
                            Pair(
                                position,
                                pagePosition
                            )
                        )

                    //在屏幕最后七个视频时，加载更多卡片
                    if ((holder.commonRecyclerLayout.adapter?.itemCount ?: 0) - pagePosition < 7 && islandInfo != null) {
                        //获取更多数据
                        presenter.loadIslandVideos(true, arrayListOf(islandInfo))
                    }
                    positionMap[position] = pagePosition
                    // pagePosition indexes the same view objects built at bind time, so page 0 is
                    // the row's own video.
                    val videoData = holder.commonRecyclerLayout.adapter.viewObjects[pagePosition]
                        .getData() as? Video
                    cardSelection = Pair(
                        position,
                        videoData
                    )
                    LiveEventBus.get(EVENT_ISLAND_DATA_CHANGED, Boolean::class.java)
                        .post(true)
                }

                override fun onPageDetached(isNext: Boolean, position: Int) {
                }
            })
    }

    /**
     * Holds the CommonRecyclerLayout found by id in the row layout.
     */
    open class ViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        var commonRecyclerLayout: CommonRecyclerLayout
            private set

        init {
            commonRecyclerLayout =
                itemView.findViewById(R.id.vp_card_horizontal_cell)
        }
    }

    /**
     * A load more appends and notifies only the inserted range. Otherwise currentPosition and
     * positionMap are reset, while islandListMap and cardSelection are kept.
     */
    fun updateVideos(isLoadMore: Boolean, data: List<Video>) {
        if (isLoadMore) {
            val startPosition = recList.size
            recList.addAll(data)
            notifyItemRangeInserted(startPosition, data.size)
        } else {//第一次加载
            currentPosition = 0
            positionMap.clear()
            recList.clear()
            recList.addAll(data)
            notifyDataSetChanged()
        }
    }

    fun hasIslandVideos(islandId: String): Boolean {
        return !islandListMap[islandId].isNullOrEmpty()
    }

    fun updateIslandVideos(
        isLoadMore: Boolean,
        islandId: String,
        videoList: List<Video>
    ) {
        val existingList = islandListMap[islandId]
        if (existingList.isNullOrEmpty() || !isLoadMore) {
            // Stores the given list object itself, cast to ArrayList, rather than a copy. Later
            // addAll and removeVideos calls change that same list. No notify is sent, so rows pick
            // up changes on their next bind.
            islandListMap[islandId] = videoList as ArrayList<Video>
        } else {
            islandListMap[islandId]?.addAll(videoList)
        }
    }

    fun getMappedPosition(index: Int): Int {
        return positionMap.get(index) ?: 0
    }

    /**
     * Page 0 returns the row's video, and page n returns island index n - 1. For example, page 3
     * needs at least 3 stored island videos. Anything out of range returns null.
     */
    fun getVideoAt(verticalPosition: Int, position: Int): Video? {
        if (recList.size > verticalPosition && position >= 0) {
            if (position == 0) {
                return recList[verticalPosition]
            } else {
                val tagId = recList[verticalPosition].islandInfo?.tagId
                if (tagId.isNullOrEmpty()) {
                    return null
                } else {
                    val videoList = islandListMap[tagId]
                    val size = videoList?.size ?: 0
                    if (size > position - 1) {
                        return videoList?.get(position - 1)
                    }
                }
            }
        }
        return null
    }

    fun getVideos(): MutableList<Video> {
        return recList
    }

    /**
     * Drops a selection whose row index no longer exists, for example after a fresh updateVideos
     * with fewer rows.
     */
    fun getCardSelection(): Pair<Int, Video?>? {
        val currentPosition = cardSelection?.first ?: 0
        if (currentPosition >= recList.size) {//避免越界
            cardSelection = null
        }
        return cardSelection
    }

    fun setCardSelection(videoInfo: Pair<Int, Video?>) {
        this.cardSelection = videoInfo
    }

    fun getCurrentPosition(): Int {
        return currentPosition
    }

    /**
     * Updates followedBy in place on every matching author in both stores. No notify is sent.
     */
    fun updateUserInfo(userInfo: UserInfo) {
        recList.forEach { video ->
            if (video.authorInfo?.userId == userInfo.userId) {
                video.authorInfo?.followedBy = userInfo.followedBy
            }
        }
        islandListMap.values.forEach { islandList ->
            islandList.forEach { video ->
                if (video.authorInfo?.userId == userInfo.userId) {
                    video.authorInfo?.followedBy = userInfo.followedBy
                }
            }
        }
    }

    /**
     * Resets followedBy on all authors in both stores, again without notifying.
     */
    fun clearFollowState() {
        recList.forEach { video ->
            video.authorInfo?.followedBy = false
        }
        islandListMap.values.forEach { tagList ->
            tagList.forEach { video ->
                video.authorInfo?.followedBy = false
            }
        }
    }

    /**
     * Removes up to number videos from the front of the island list belonging to row
     * currentPosition. The parameter shadows the field of the same name.
     */
    fun removeVideos(
        currentPosition: Int,
        number: Int
    ) {
        if (recList.isEmpty()) {
            return
        }
        // The return inside let leaves removeVideos entirely when the row has no tagId.
        recList[currentPosition].islandInfo?.tagId.let { tagId ->
            if (tagId.isNullOrEmpty()) {
                return
            }
            val videoList = islandListMap[tagId]
            for (i in 0 until number) {
                // Stops removing once the list is empty, so a number larger than the list size is
                // tolerated.
                if (!videoList.isNullOrEmpty()) {
                    videoList.removeAt(0)
                }
            }
        }
    }

    /**
     * Event keys. Receivers must subscribe with the same strings and payload types.
     */
    companion object {
        private const val EVENT_CARD_INIT_COMPLETE = "card_init_complete"
        private const val EVENT_CARD_HORIZONTAL_START_PLAY = "card_horizontal_start_play"
        private const val EVENT_ISLAND_DATA_CHANGED = "island_data_changed"
    }
}
