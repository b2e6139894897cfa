/*
 * Shows a popup with an island's summary and a horizontal row of its videos inside a parent view
 * group. The layout is built once at construction; each show attaches it to the parent and each
 * hide removes it. showPopup hides any current popup, records the island as current and attaches
 * the layout. It then renders from a per-island cache or starts a coroutine load that caches
 * successful responses and updates the view only if that island is still current. Rendering fills
 * the name and count texts, points three views at island detail, and turns the video records into
 * view objects whose open action goes to the video detail page.
 */
package com.velberix.island.home.view.map.popup

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.velberix.island.feed.export.model.Video
import com.velberix.island.home.R
import com.velberix.island.home.api.IslandApi
import com.velberix.island.home.export.model.IsLandPopupInfo
import com.velberix.island.home.export.model.IslandInfo
import com.velberix.island.home.vo.IslandPopupViewObject
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.statistics.onetrack.OneTrackStatistics
import com.galbelix.commonbase.util.CountFormatter
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerViewEx
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.router.ObjectActionRouter
import com.galbelix.feedlist.common_recycler_layout.factory.ItemConverterRegistry
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.xiaomi.bn.utils.coreutils.ClickUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IslandPopupView(private val context: Context, private val parentView: ViewGroup) {

    /**
     * Routes the open-video action id for Video items to openVideo; it is passed to every convert
     * call so each view object can resolve its action.
     */
    private val actionDelegateFactory = ObjectActionRouter()
    /**
     * Holds the Video-to-factory mapping set up in setUpPopupView, before any render converts
     * records.
     */
    private val viewObjectFactory = ItemConverterRegistry()

    /**
     * One full-screen frame around the inflated popup. The same instance is added to and removed
     * from parentView on each show and hide.
     */
    private var popupLayout: FrameLayout? = null
    private var recyclerView: CommonRecyclerViewEx? = null
    /**
     * Keyed by island id and filled only from 200 responses, so showing the same island again
     * renders without a request while the cache still returns its entry.
     */
    private val popupInfoCache = SoftValueCache<String, IsLandPopupInfo>()
    /**
     * Latest id passed to showPopup and never cleared on hide. Loads compare against it, so a late
     * response for an earlier island neither renders nor hides the popup now shown.
     */
    private var currentIslandId: String? = null

    private var belongPage: String

    private fun setUpPopupView() {

        val inflater = LayoutInflater.from(context)
        // Inflated without a parent so it can be wrapped in the frame built below.
        val view = inflater.inflate(R.layout.view_island_info_popup, null)

        val layout = FrameLayout(context)

        layout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        layout.addView(view)

        this.popupLayout = layout

        // Making the card clickable lets it consume touches inside it, so the frame's touch
        // listener only sees touches outside the card.
        view.findViewById<ConstraintLayout>(R.id.mIslandPopup)
            .setOnClickListener(NoOpClickListener)

        // 触摸弹窗以外的区域时关闭弹窗
        this.popupLayout?.setOnTouchListener(object : View.OnTouchListener {
            // Hides on the first event of any touch that reaches the frame and returns false, so
            // the event is not marked consumed.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                hidePopup()
                return false
            }
        })

        recyclerView = this.popupLayout?.findViewById(R.id.mRecyclerView)

        recyclerView?.apply {
            overScrollMode = View.OVER_SCROLL_NEVER
            isNestedScrollingEnabled = true

            // Videos are shown in a single horizontal row with no footer.
            setLayoutType(1)
            (layoutManager as LinearLayoutManager).orientation = LinearLayoutManager.HORIZONTAL

            hideFooter()
        }

        viewObjectFactory.register(
            Video::class.java,
            IslandPopupViewObjectFactory
        )

        actionDelegateFactory.register(
            R.id.vo_action_open_video, Video::class.java,
            object : ActionHandler<Video> {
                override fun handle(context: Context, position: Int, data: Video, viewObject: ViewObject<*>) {
                    openVideo(context, position, data, viewObject)
                }
            }
        )
    }

    init {
        setUpPopupView()
        // Assigned after setUpPopupView because only openVideo and the tracking methods read it,
        // and those run after construction.
        belongPage = "岛屿地图页"
    }

    private fun openVideo(context: Context, position: Int, data: Video, viewObject: ViewObject<*>) {
        // Opens the video detail route with the clicked Video and the source page, then records a
        // click event using the video's island name and id.
        com.sankuai.waimai.router.common.DefaultUriRequest(context, "/video_detail")
            .putExtra("myVideoCurrent", data)
            .putExtra("source_page", belongPage)
            .start()

        trackIslandClick(data.islandInfo?.islandName, "视频", data.videoId, data.title)
    }

    fun showPopup(islandId: String) {

        // Blank ids such as "  " trim to empty and return early without touching a popup already
        // on screen.
        if (islandId.trim() == "") {
            return
        }

        // Detaching first keeps addView below from adding a frame that already has this parent.
        hidePopup()
        currentIslandId = islandId

        this.popupLayout?.let {
            parentView.addView(it)
            it.visibility = View.VISIBLE
        }

        // A hit renders at once; a miss shows the frame right away and fills it when the load
        // finishes.
        val cacheInfo = popupInfoCache.get(islandId)
        if (cacheInfo != null) {
            renderPopupInfo(cacheInfo)
        } else {
            loadPopupInfo(islandId)
        }
    }

    private fun loadPopupInfo(islandId: String) {
        // Runs on the main dispatcher so cache and view updates stay on the main thread; only the
        // request itself moves to IO inside fetchPopupInfo.
        GlobalScope.launch(Dispatchers.Main) {
            var result: ModelBase<IsLandPopupInfo>? = null
            try {
                result = fetchPopupInfo(islandId)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            when {
                // A thrown request closes the popup of this island and a non-200 status renders
                // nothing; neither caches anything. Only 200 responses are cached.
                result == null -> {
                    if (islandId == currentIslandId) hidePopup()
                }
                // Example: open island A, then B before A answers; A's data is cached, but B stays
                // on screen because A is no longer current.
                result.status == 200 -> {
                    popupInfoCache.put(islandId, result.data)
                    if (islandId == currentIslandId) renderPopupInfo(result.data)
                }
                else -> null
            }
        }
    }

    private fun renderPopupInfo(popupInfo: IsLandPopupInfo) {

        // With both parts null there is nothing to show, so the popup closes. If only one part is
        // present, only that part is rendered.
        if (popupInfo.islandInfo == null && popupInfo.records == null) {
            hidePopup()
            return
        }

        popupInfo.islandInfo?.let { islandInfo ->

            this.popupLayout?.findViewById<AppCompatTextView>(R.id.mIslandName)?.let { textView ->
                textView.text = islandInfo.islandName
            }

            this.popupLayout?.findViewById<AppCompatTextView>(R.id.mIslandInfo)?.let { textView ->
                var info = ""
                // A zero follow count drops the follow segment and its " | " separator, leaving
                // just the formatted video count.
                if (islandInfo.followCount != 0L) {
                    info += CountFormatter.formatCount(islandInfo.followCount) + islandInfo.followerNickName + "关注"
                    info += " | "
                }
                info += CountFormatter.formatCount(islandInfo.videoCount) + "个视频"
                textView.text = info
            }

            // The button, the name and the info text each get a listener that calls
            // openIslandDetail with this islandInfo.
            this.popupLayout?.findViewById<AppCompatButton>(R.id.mSubmitBtn)?.let { button ->
                button.setOnClickListener(IslandSubmitClickListener(islandInfo, this, popupInfo))
            }

            this.popupLayout?.findViewById<AppCompatTextView>(R.id.mIslandName)?.let { textView ->
                textView.setOnClickListener(IslandNameClickListener(islandInfo, this, popupInfo))
            }

            this.popupLayout?.findViewById<AppCompatTextView>(R.id.mIslandInfo)?.let { textView ->
                textView.setOnClickListener(IslandInfoClickListener(islandInfo, this, popupInfo))
            }

            // The show event is sent only when the island has a name.
            islandInfo.islandName?.let { islandName ->
                trackIslandShow(islandName)
            }

        }

        // Rebuilt on every render and handed to the adapter, so null records give an empty list
        // that clears videos from an earlier render.
        val itemList = ArrayList<ViewObject<*>>()

        popupInfo.records?.forEach { video ->
            itemList.add(viewObjectFactory.convert(video, context, actionDelegateFactory))
        }

        recyclerView?.adapter?.setViewObjects(itemList)
    }

    private fun openIslandDetail(islandInfo: IslandInfo) {

        // Drops the tap when isFastDoubleClick reports another click within 1000 ms, so repeated
        // taps do not open detail twice.
        if (ClickUtils.isFastDoubleClick(1000L)) {
            return
        }

        // The click is tracked before navigating, and the popup is hidden only after the detail
        // request has started.
        trackIslandClick(islandInfo.islandName, "登岛", null, null)

        com.sankuai.waimai.router.common.DefaultUriRequest(context, "/island_detail")
            .putExtra("island_id", islandInfo.tagId)
            .putExtra("island_name", islandInfo.islandName)
            .putExtra("island_icon", islandInfo.iconUrl)
            .putExtra("source_page", context.getString(R.string.PAGE_ISLAND_MAP))
            .start()

        this.hidePopup()
    }

    fun hidePopup() {
        popupLayout?.let { layout ->
            layout.visibility = View.GONE
            // The check lets hidePopup run when the frame is not attached, as on the first
            // showPopup.
            if (parentView.indexOfChild(layout) != -1) {
                parentView.removeView(layout)
            }
        }
    }

    /**
     * Runs the request on the IO dispatcher. Any exception it throws reaches the catch in
     * loadPopupInfo, which then hides the popup if that island is still current.
     */
    private suspend fun fetchPopupInfo(islandId: String): ModelBase<IsLandPopupInfo> {
        return withContext(Dispatchers.IO) {
            IslandApi.getApi().getIslandPopupInfo(islandId, 5)
        }
    }

    private fun trackIslandShow(islandName: String) {
        OneTrackStatistics
            .trackEvent(
                "island_show",
                LinkedHashMap<String, Any>().apply {
                    put("belong_page", belongPage)
                    put("island_name", islandName)
                }
            )
    }

    /**
     * Always sends the page and click model. The island name, video id and video name are added
     * only when non-null, in insertion order.
     */
    private fun trackIslandClick(islandName: String?, clickModel: String, videoId: String?, videoName: String?) {
        OneTrackStatistics
            .trackEvent(
                "island_click",
                LinkedHashMap<String, Any>().apply {
                    put("belong_page", belongPage)
                    put("click_model", clickModel)
                    islandName?.let { put("island_name", it) }
                    videoId?.let { put("video_id", it) }
                    videoName?.let { put("video_name", it) }
                }
            )

    }

    /**
     * Opens island detail for the islandInfo captured when the popup was rendered.
     */
    class IslandSubmitClickListener(
        private val islandInfo: IslandInfo,
        private val popupView: IslandPopupView,
        private val popupInfo: IsLandPopupInfo
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            popupView.openIslandDetail(islandInfo)
        }

    }

    class IslandNameClickListener(
        private val islandInfo: IslandInfo,
        private val popupView: IslandPopupView,
        private val popupInfo: IsLandPopupInfo
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            popupView.openIslandDetail(islandInfo)
        }

    }

    class IslandInfoClickListener(
        private val islandInfo: IslandInfo,
        private val popupView: IslandPopupView,
        private val popupInfo: IsLandPopupInfo
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            popupView.openIslandDetail(islandInfo)
        }

    }

    /**
     * Converter registered for Video; it wraps each record in an IslandPopupViewObject built from
     * the given resolver and factory.
     */
    object IslandPopupViewObjectFactory : ItemListener<Video> {
        override fun createViewObject(
            data: Video,
            context: Context,
            actionResolver: ActionResolver,
            viewObjectFactory: ViewObjectFactory
        ): ViewObject<*> {
            // This factory is registered only for the Video class.
            return createPopupViewObject(
                data,
                context, actionResolver,
                viewObjectFactory
            ) as ViewObject<*>
        }

        fun createPopupViewObject(
            data: Video,
            context: Context,
            actionResolver: ActionResolver,
            viewObjectFactory: ViewObjectFactory
        ): IslandPopupViewObject {
            return IslandPopupViewObject(context, data, actionResolver, viewObjectFactory)
        }
    }


    /**
     * Installed on the card only so that the card consumes clicks; it does nothing itself.
     */
    object NoOpClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            // 点击空内容部分，不需要有任何操作
        }

    }
}
