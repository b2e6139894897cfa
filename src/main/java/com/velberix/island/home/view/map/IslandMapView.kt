/*
 * Shows a zoomable island map inside a FrameLayout and keeps its markers, a popup card, a guide
 * hint and a list panel in step with taps, zoom and scroll. The constructor either builds the
 * MapWidget at once from the loader's file or starts a download and builds it later in onLoaded.
 * setIslandData stores the islands and populateLayers spreads them over six layers, which the zoom
 * callbacks show or hide. Taps, list clicks and restored selections all go through focusIsland,
 * which keeps the current selection in lastObjectId and in AppPrefs. Each method is bracketed by
 * AppMethodBeat.i/o, and each first offers the call to PatchProxy and returns early when the call
 * is handled there.
 */
package com.velberix.island.home.view.map

import android.content.Context
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import com.ls.widgets.map.MapWidget
import com.ls.widgets.map.model.Layer
import com.ls.widgets.map.interfaces.OnMapTouchListener
import com.ls.widgets.map.interfaces.MapEventsListener
import com.ls.widgets.map.model.MapObject
import com.velberix.island.home.R
import com.velberix.island.home.export.model.IslandEntity
import com.velberix.island.home.view.map.marker.IslandFlagOverlay
import com.velberix.island.home.view.map.marker.IslandIconOverlay
import com.velberix.island.home.view.map.marker.IslandLabelMarker
import com.velberix.island.home.view.map.marker.IslandNameMarker
import com.velberix.island.home.view.map.marker.IslandShapeMarker
import com.velberix.island.home.view.map.offline.IslandDataLoader
import com.velberix.island.home.view.map.offline.MapStateListener
import com.velberix.island.home.view.map.popup.IslandGuidePopup
import com.velberix.island.home.view.map.popup.IslandListPanel
import com.velberix.island.home.view.map.popup.IslandPopupView
import com.velberix.island.home.view.map.popup.UpdatePopup
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.statistics.onetrack.OneTrackStatistics
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.tencent.matrix.trace.core.AppMethodBeat
import java.io.File

/**
 * Acts as the touch listener, the zoom-events listener and the loader's state listener for its own
 * MapWidget, so every map callback lands in this class.
 */
class IslandMapView : FrameLayout, OnMapTouchListener, MapEventsListener, MapStateListener {

    /**
     * Stays null until createMapWidget runs, so every map step is guarded with ?.apply and does
     * nothing before the widget exists.
     */
    private var mapWidget: MapWidget? = null
    /**
     * Holds the last non-empty list passed to setIslandData; populateLayers and every lookup by id
     * read it.
     */
    private var islands: List<IslandEntity>? = null
    private var infoCard: IslandPopupView? = null
    private var listPanel: IslandListPanel? = null
    private var hintView: IslandGuidePopup? = null
    /**
     * Keeps the most recent target given to openTarget, so the guide's dismiss callback opens that
     * target even when the popup was built during an earlier call.
     */
    private var guideTarget: String? = null
    /**
     * Starts as null, so the first setMapVisible call is never skipped as a repeat.
     */
    private var mapVisible: Boolean? = null
    /**
     * Layer roles, as set in populateLayers and focusIsland: 1 holds level-1 name markers, 2 the
     * shape marker of a selected island, 3 plain child flags, 4 level-1 icons, 5 the group label
     * of a selected level-1 island, 6 recommended child flags.
     */
    var layer1: Layer? = null
    var layer2: Layer? = null
    var layer3: Layer? = null
    var layer4: Layer? = null
    var layer5: Layer? = null
    var layer6: Layer? = null
    /**
     * Id of the island most recently focused, without suffix; getLastObjectId falls back to the
     * stored prefs id when this is null.
     */
    private var lastObjectId: String? = null
    /**
     * Recommended islands whose hot window has lapsed; populateLayers fills it and gives it to the
     * list panel, and a list click removes the clicked entry.
     */
    private lateinit var selectedIslands: ArrayList<IslandEntity>
    private lateinit var dataLoader: IslandDataLoader
    /**
     * Exists only on the download path, where it is hidden in onLoaded or used in onError to offer
     * a retry.
     */
    private var loadingView: UpdatePopup? = null
    private lateinit var pageName: String

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        AppMethodBeat.i(14614)
        selectedIslands = ArrayList()
        dataLoader = IslandDataLoader(context, this)
        // When checkVersion(2) is true the widget is not built here; onLoaded builds it after the
        // download, so until then mapWidget is null and populateLayers finds no widget to fill.
        if (dataLoader.checkVersion(2)) {
            loadingView = UpdatePopup(context, this)
            dataLoader.startDownload()
        } else {
            createMapWidget(dataLoader.getMapFile())
            bindMapListeners()
        }
        // Runs on both paths, so infoCard and listPanel exist even while the map is still
        // downloading.
        initPresenters()
        // Sent as belong_page with every click event in trackIslandClick.
        pageName = "岛屿地图页"
        AppMethodBeat.o(14614)
    }

    private fun initPresenters() {
        AppMethodBeat.i(14586)
        if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 2389, arrayOf(), Void.TYPE).isSupported) {
            AppMethodBeat.o(14586)
            return
        }
        infoCard = IslandPopupView(context, this)
        listPanel = IslandListPanel(context, this).apply {
            setOnItemClick { entity ->
                AppMethodBeat.i(14624)
                AppMethodBeat.i(14625)
                if (PatchProxy.proxy(arrayOf(entity), this, patchRedirect, false, 2420, arrayOf(IslandEntity::class.java), Void.TYPE).isSupported) {
                    AppMethodBeat.o(14625)
                    AppMethodBeat.o(14624)
                    return@setOnItemClick
                }
                // Stores the check time, so shouldHighlight keeps this island out of the list
                // until the valid limit has passed again.
                AppPrefs.markIslandMapHotIslandChecked(entity.id)
                selectedIslands.remove(entity)
                removeIsland(entity)
                // A non-level-1 island is passed with layer 6, which focusIsland treats as not a
                // group: it adds a shape marker and zooms in. A level-1 island is passed with
                // layer 4, so it gets a group label, after one zoom-out step if the map is above
                // its minimum zoom.
                if (entity.level != 1) {
                    focusIsland(true, 6L, entity.id, entity.xCoordinate.toInt(), entity.yCoordinate.toInt())
                } else {
                    mapWidget?.apply {
                        if (zoomLevel > config.getMinZoomLevel()) {
                            zoomOut()
                        }
                        focusIsland(true, 4L, entity.id, entity.xCoordinate.toInt(), entity.yCoordinate.toInt())
                    }
                }
                infoCard?.showPopup(entity.id)
                AppMethodBeat.o(14625)
                AppMethodBeat.o(14624)
            }
        }
        AppMethodBeat.o(14586)
    }

    @Suppress("unused")
    fun setIslandData(islandList: List<IslandEntity>?) {
        AppMethodBeat.i(14587)
        if (PatchProxy.proxy(arrayOf(islandList), this, patchRedirect, false, 2390, arrayOf(List::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14587)
            return
        }
        // A null or empty list is ignored, so earlier markers stay on the map.
        if (islandList.isNullOrEmpty()) {
            AppMethodBeat.o(14587)
            return
        }
        islands = islandList
        // If the widget is still downloading this does nothing; onLoaded calls populateLayers
        // again with the stored islands.
        populateLayers()
        AppMethodBeat.o(14587)
    }

    @Suppress("unused")
    fun hasIslands(): Boolean {
        AppMethodBeat.i(14588)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 2391, arrayOf(), java.lang.Boolean.TYPE)
        if (result.isSupported) {
            val booleanValue = result.result as Boolean
            AppMethodBeat.o(14588)
            return booleanValue
        }
        val islandList = islands
        // True only when a non-empty list has been stored by setIslandData.
        val hasData = !(islandList == null || islandList.isEmpty())
        AppMethodBeat.o(14588)
        return hasData
    }

    @Suppress("unused")
    fun setMapVisible(visible: Boolean) {
        AppMethodBeat.i(14589)
        if (PatchProxy.proxy(arrayOf(visible), this, patchRedirect, false, 2392, arrayOf(Boolean::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14589)
            return
        }
        // Skips repeated calls with the same value; mapVisible is set only inside the widget
        // block, so a call made before the widget exists is not remembered.
        if (visible == mapVisible) {
            AppMethodBeat.o(14589)
            return
        }
        mapWidget?.apply {
            config.setMapEnabled(visible)
            postInvalidate()
            val lastIslandId = AppPrefs.getLastIslandId()
            // An empty or missing last island id (focusIsland stores ids with a Group or IsLand
            // suffix, and onTouch clears them to "") only hides the popup; otherwise the stored
            // selection is reopened, but only when the map becomes visible.
            if (lastIslandId.isNullOrEmpty()) {
                onPreZoomOut()
            } else if (visible) {
                openTarget(lastIslandId)
            }
            this@IslandMapView.mapVisible = visible
        }
        AppMethodBeat.o(14589)
    }

    private fun createMapWidget(file: File? = null) {
        AppMethodBeat.i(14590)
        if (PatchProxy.proxy(arrayOf(file), this, patchRedirect, false, 2393, arrayOf(File::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14590)
            return
        }
        // A null file builds the widget from the name "map" instead of a file; onError uses this
        // when the user declines the retry.
        val widget: MapWidget = if (file == null) MapWidget(context, "map") else MapWidget(context, file)
        widget.apply {
            id = 10
            config.apply {
                setFlingEnabled(true)
                setPinchZoomEnabled(true)
            }
            // Layers 1 to 6 must exist before populateLayers and focusIsland fetch them by these
            // ids.
            createLayer(1L)
            createLayer(2L)
            createLayer(3L)
            createLayer(4L)
            createLayer(5L)
            createLayer(6L)
        }
        mapWidget = widget
        // Drops any earlier widget, so a rebuild in onLoaded or onError leaves one map view at
        // index 0.
        removeAllViews()
        addView(widget, 0)
        AppMethodBeat.o(14590)
    }

    private fun populateLayers() {
        AppMethodBeat.i(14592)
        if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 2394, arrayOf(), Void.TYPE).isSupported) {
            AppMethodBeat.o(14592)
            return
        }
        mapWidget?.apply {
            // Layer 1 starts hidden and layer 3 starts in display mode 1, which match the settings
            // onPostZoomOut applies at minimum zoom.
            layer1 = getLayer(1L).apply {
                setVisible(false)
            }
            layer2 = getLayer(2L)
            layer3 = getLayer(3L).apply {
                setDisplayMode(1)
            }
            layer4 = getLayer(4L)
            layer5 = getLayer(5L)
            layer6 = getLayer(6L)
            // Layers 2 and 5 are not cleared here, because they hold only the selection markers
            // that focusIsland manages.
            layer1?.clearAll()
            layer3?.clearAll()
            layer4?.clearAll()
            layer6?.clearAll()
            islands?.forEach {
                // Level-1 islands get both a name marker (layer 1) and an icon (layer 4). Other
                // islands go to layer 6 when recFlag is true and to layer 3 when it is false or
                // null.
                if (it.level == 1) {
                    addIslandMarker(it, layer1)
                    addRecommendedMarker(it, layer4)
                } else if (it.recFlag != true) {
                    addChildMarker(it, layer3, false)
                } else {
                    addChildMarker(it, layer6, true)
                }
                // selectedIslands is never cleared, but shouldHighlight rejects entries already in
                // it, so repeated populateLayers calls do not add duplicates.
                if (shouldHighlight(it)) {
                    selectedIslands.add(it)
                }
            }
            listPanel?.setIslands(selectedIslands)
            // Hides any open info card, since the markers it referred to were just rebuilt.
            onPreZoomOut()
        }
        AppMethodBeat.o(14592)
    }

    private fun openTarget(target: String?) {
        AppMethodBeat.i(14593)
        if (PatchProxy.proxy(arrayOf(target), this, patchRedirect, false, 2395, arrayOf(String::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14593)
            return
        }
        // Until the guide has been seen, the target waits in guideTarget and is opened only when
        // the guide popup is dismissed.
        if (!AppPrefs.isIslandGuided()) {
            guideTarget = target
            if (hintView == null) {
                hintView = IslandGuidePopup(context, this).apply {
                    setDismissCallback {
                        AppMethodBeat.i(14621)
                        AppMethodBeat.i(14622)
                        if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 2418, arrayOf(), Void.TYPE).isSupported) {
                            AppMethodBeat.o(14622)
                            AppMethodBeat.o(14621)
                            return@setDismissCallback
                        }
                        resolveSelection(guideTarget)
                        AppMethodBeat.o(14622)
                        AppMethodBeat.o(14621)
                    }
                }
            }
            hintView?.show()
        } else {
            resolveSelection(target)
        }
        AppMethodBeat.o(14593)
    }

    private fun resolveSelection(target: String?) {
        AppMethodBeat.i(14594)
        if (PatchProxy.proxy(arrayOf(target), this, patchRedirect, false, 2396, arrayOf(String::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14594)
            return
        }
        // Null, empty or blank targets open nothing.
        if (target != null && target.isNotBlank()) {
            // The suffix picks the focus: "42Group" finds island "42" and focuses it as a group
            // (layer 4), while "42IsLand" focuses it as a single island (layer 3). A bare id uses
            // layer 4 for level 1 and layer 3 otherwise. If no island matches, the raw target
            // string is passed to the popup.
            val id: String? = when {
                target.contains("Group") -> islands?.find {
                    it.id == target.replace("Group", "")
                }?.let {
                    focusIsland(false, 4L, it.id, it.xCoordinate.toInt(), it.yCoordinate.toInt())
                    it.id
                } ?: target
                target.contains("IsLand") -> islands?.find {
                    it.id == target.replace("IsLand", "")
                }?.let {
                    focusIsland(false, 3L, it.id, it.xCoordinate.toInt(), it.yCoordinate.toInt())
                    it.id
                } ?: target
                else -> islands?.find {
                    it.id == target
                }?.let {
                    if (it.level == 1) {
                        focusIsland(false, 4L, it.id, it.xCoordinate.toInt(), it.yCoordinate.toInt())
                    } else {
                        focusIsland(false, 3L, it.id, it.xCoordinate.toInt(), it.yCoordinate.toInt())
                    }
                    it.id
                } ?: target
            }
            infoCard?.showPopup(id!!)
            AppMethodBeat.o(14594)
            return
        }
        AppMethodBeat.o(14594)
    }

    private fun shouldHighlight(entity: IslandEntity): Boolean {
        AppMethodBeat.i(14595)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(entity), this, patchRedirect, false, 2397, arrayOf(IslandEntity::class.java), java.lang.Boolean.TYPE)
        if (result.isSupported) {
            val booleanValue = result.result as Boolean
            AppMethodBeat.o(14595)
            return booleanValue
        }
        // Hot-check time plus the limit in hours times 3,600,000 ms, compared with now. With a
        // limit of 2 and a check at 1,000,000 ms, the deadline is 8,200,000 ms, so any time after
        // that counts as expired. An island that was never checked presumably has an early time
        // and counts as expired.
        val expired = if (AppPrefs.getIslandMapHotIslandCheckedTime(entity.id) + AppPrefs.getIslandMapHotIslandValidLimit() * 3600 * 1000 < System.currentTimeMillis()) 1 else 0
        // Only recommended islands that are not yet listed and whose window has lapsed are
        // highlighted.
        val highlight = entity.recFlag == true && !selectedIslands.contains(entity) && expired != 0
        AppMethodBeat.o(14595)
        return highlight
    }

    private fun addRecommendedMarker(entity: IslandEntity, layer: Layer?) {
        AppMethodBeat.i(14596)
        if (PatchProxy.proxy(arrayOf(entity, layer), this, patchRedirect, false, 2398, arrayOf(IslandEntity::class.java, Layer::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14596)
            return
        }
        layer?.apply {
            // Every level-1 island gets an icon, but only a recommended one carries the fire flag
            // drawable; for the others the drawable is null.
            addMapObject(IslandIconOverlay(context, entity.id, dataLoader, entity, if (entity.recFlag == true) getFlagDrawable(1) else null, entity.displayName, toScreenPoint(entity.xCoordinate, entity.yCoordinate), true, true))
        }
        AppMethodBeat.o(14596)
    }

    private fun addIslandMarker(entity: IslandEntity, layer: Layer?) {
        AppMethodBeat.i(14597)
        if (PatchProxy.proxy(arrayOf(entity, layer), this, patchRedirect, false, 2399, arrayOf(IslandEntity::class.java, Layer::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14597)
            return
        }
        layer?.apply {
            addMapObject(IslandNameMarker(entity.id, dataLoader, entity, toScreenPoint(entity.xCoordinate, entity.yCoordinate), false, true))
        }
        AppMethodBeat.o(14597)
    }

    private fun toScreenPoint(x: Double?, y: Double?): Point {
        AppMethodBeat.i(14598)
        val args = arrayOf<Any?>(x, y)
        val result: PatchProxyResult = PatchProxy.proxy(args, this, patchRedirect, false, 2400, arrayOf(java.lang.Double::class.java, java.lang.Double::class.java), Point::class.java)
        if (result.isSupported) {
            val patchedPoint = result.result as Point
            AppMethodBeat.o(14598)
            return patchedPoint
        }
        // Truncates toward zero and uses 0 for a null coordinate, e.g. (120.9, null) gives
        // Point(120, 0).
        val point = Point(x?.toInt() ?: 0, y?.toInt() ?: 0)
        AppMethodBeat.o(14598)
        return point
    }

    private fun addChildMarker(entity: IslandEntity, layer: Layer?, linkToParent: Boolean) {
        AppMethodBeat.i(14599)
        if (PatchProxy.proxy(arrayOf(entity, layer, linkToParent), this, patchRedirect, false, 2401, arrayOf(IslandEntity::class.java, Layer::class.java, java.lang.Boolean.TYPE), Void.TYPE).isSupported) {
            AppMethodBeat.o(14599)
            return
        }
        layer?.apply {
            // Stays at (0, 0) unless linkToParent is set and an island with the entity's parentId
            // is found; layer 6 flags get the parent's position this way.
            var point = Point()
            if (linkToParent) {
                islands?.find {
                    it.id == entity.parentId
                }?.apply {
                    point = toScreenPoint(xCoordinate, yCoordinate)
                }
            }
            layer.addMapObject(IslandFlagOverlay(context, entity.id, dataLoader, entity, point, entity.displayName, toScreenPoint(entity.xCoordinate, entity.yCoordinate), true, true))
        }
        AppMethodBeat.o(14599)
    }

    private fun getFlagDrawable(flagType: Int): Drawable? {
        AppMethodBeat.i(14600)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(flagType), this, patchRedirect, false, 2402, arrayOf(Integer.TYPE), Drawable::class.java)
        if (result.isSupported) {
            val patchedDrawable = result.result as Drawable?
            AppMethodBeat.o(14600)
            return patchedDrawable
        }
        // Only type 1 has a drawable; any other type gives null, so the marker has no flag.
        val drawable: Drawable? = when (flagType) {
            1 -> resources.getDrawable(R.drawable.island_flag_hot_fire)
            else -> null
        }
        AppMethodBeat.o(14600)
        return drawable
    }

    private fun bindMapListeners() {
        AppMethodBeat.i(14601)
        if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 2403, arrayOf(), Void.TYPE).isSupported) {
            AppMethodBeat.o(14601)
            return
        }
        mapWidget?.apply {
            // Needs a widget, so it is called only after createMapWidget on each path.
            setOnMapTouchListener(this@IslandMapView)
            addMapEventsListener(this@IslandMapView)
            setOnMapScrolledListener { widget, event ->
                AppMethodBeat.i(14623)
                if (PatchProxy.proxy(arrayOf(widget, event), this, patchRedirect, false, 2419, arrayOf(MapWidget::class.java, com.ls.widgets.map.events.MapScrolledEvent::class.java), Void.TYPE).isSupported) {
                    AppMethodBeat.o(14623)
                    return@setOnMapScrolledListener
                }
                onMapScrolled(widget, event)
                AppMethodBeat.o(14623)
            }
        }
        AppMethodBeat.o(14601)
    }

    private fun onMapScrolled(widget: MapWidget, event: com.ls.widgets.map.events.MapScrolledEvent) {
        AppMethodBeat.i(14602)
        if (PatchProxy.proxy(arrayOf(widget, event), this, patchRedirect, false, 2404, arrayOf(MapWidget::class.java, com.ls.widgets.map.events.MapScrolledEvent::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14602)
            return
        }
        // Lets the list panel move its items to match the new map offset.
        listPanel?.updatePositions(widget)
        AppMethodBeat.o(14602)
    }

    override fun onPreZoomOut() {
        AppMethodBeat.i(14603)
        if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 2405, arrayOf(), Void.TYPE).isSupported) {
            AppMethodBeat.o(14603)
            return
        }
        infoCard?.hidePopup()
        AppMethodBeat.o(14603)
    }

    override fun onPostZoomOut() {
        AppMethodBeat.i(14604)
        if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 2406, arrayOf(), Void.TYPE).isSupported) {
            AppMethodBeat.o(14604)
            return
        }
        mapWidget?.apply {
            // Only at the exact minimum zoom does the map switch to the overview set: name markers
            // hidden, level-1 icons and group labels shown, and child layers in their overview
            // display modes. onPostZoomIn reverses each of these once the zoom is above the
            // minimum.
            if (zoomLevel == config.getMinZoomLevel()) {
                layer1?.setVisible(false)
                layer4?.setVisible(true)
                layer3?.setDisplayMode(1)
                layer5?.setVisible(true)
                layer6?.setDisplayMode(0)
            }
        }
        AppMethodBeat.o(14604)
    }

    override fun onPreZoomIn() {
        AppMethodBeat.i(14605)
        if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 2407, arrayOf(), Void.TYPE).isSupported) {
            AppMethodBeat.o(14605)
            return
        }
        infoCard?.hidePopup()
        AppMethodBeat.o(14605)
    }

    override fun onPostZoomIn() {
        AppMethodBeat.i(14606)
        if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 2408, arrayOf(), Void.TYPE).isSupported) {
            AppMethodBeat.o(14606)
            return
        }
        mapWidget?.apply {
            if (zoomLevel > config.getMinZoomLevel()) {
                layer1?.setVisible(true)
                layer4?.setVisible(false)
                layer3?.setDisplayMode(0)
                layer5?.setVisible(false)
                layer6?.setDisplayMode(2)
            }
        }
        AppMethodBeat.o(14606)
    }

    override fun onTouch(widget: MapWidget, event: com.ls.widgets.map.events.MapTouchedEvent) {
        AppMethodBeat.i(14607)
        if (PatchProxy.proxy(arrayOf(widget, event), this, patchRedirect, false, 2409, arrayOf(MapWidget::class.java, com.ls.widgets.map.events.MapTouchedEvent::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14607)
            return
        }
        val mapX = event.getMapX()
        val mapY = event.getMapY()
        val touchInfo = "1 mapX: $mapX " +
            "mapY: $mapY " +
            "screenX: ${event.getScreenX()} " +
            "screenY: ${event.getScreenY()}"
        val list = event.getTouchedObjects()
        // Clears the highlight on the previous island before handling the new tap, whether or not
        // an object was hit.
        getLastObjectId()?.takeIf {
            it.isNotEmpty()
        }?.let {
            setIslandSelected(it, false)
        }
        if (list.size > 0) {
            // Only the first touched object is used; its layer id decides in focusIsland whether
            // it is treated as a group (layer 4) or a single island.
            val objectTouchEvent = event.getTouchedObjects()[0]
            val layerId = objectTouchEvent.getLayerId()
            val objectId = objectTouchEvent.getObjectId() as String
            focusIsland(true, layerId, objectId, mapX, mapY)
            infoCard?.showPopup(objectId)
        } else {
            // A tap on empty map removes the current selection marker from the layer its suffix
            // points to, and clears the stored id to "", which setMapVisible reads as no
            // selection.
            if (AppPrefs.getLastIslandId()?.contains("Group") == true) {
                layer5?.removeMapObject(AppPrefs.getLastIslandId())
                AppPrefs.setLastIslandId("")
            } else if (AppPrefs.getLastIslandId()?.contains("IsLand") == true) {
                layer2?.removeMapObject(AppPrefs.getLastIslandId())
                AppPrefs.setLastIslandId("")
            }
            infoCard?.hidePopup()
        }
        AppMethodBeat.o(14607)
    }

    private fun getLastObjectId(): String? {
        AppMethodBeat.i(14608)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 2410, arrayOf(), String::class.java)
        if (result.isSupported) {
            val patchedId = result.result as String?
            AppMethodBeat.o(14608)
            return patchedId
        }
        // The in-memory id wins; the prefs fallback strips both suffixes, so "42Group" becomes
        // "42", the plain id used in layers 3 and 6.
        var objectId: String? = lastObjectId
        if (objectId == null) {
            objectId = AppPrefs.getLastIslandId()?.replace("IsLand", "")?.replace("Group", "")
        }
        AppMethodBeat.o(14608)
        return objectId
    }

    private fun focusIsland(fromClick: Boolean, layerId: Long, objectId: String?, mapX: Int, mapY: Int) {
        AppMethodBeat.i(14609)
        val args = arrayOf(fromClick, layerId, objectId, mapX, mapY)
        if (PatchProxy.proxy(args, this, patchRedirect, false, 2411, arrayOf(java.lang.Boolean.TYPE, java.lang.Long.TYPE, String::class.java, Integer.TYPE, Integer.TYPE), Void.TYPE).isSupported) {
            AppMethodBeat.o(14609)
            return
        }
        mapWidget?.apply {
            // Removes any earlier label or shape marker, so at most one selection marker is placed
            // by this call.
            layer5?.clearAll()
            layer2?.clearAll()
            getLastObjectId()?.takeIf {
                it.isNotEmpty()
            }?.let {
                setIslandSelected(it, false)
            }
            // Layer 4 means a level-1 island; any other layer id, including 1, 3 and 6, is handled
            // as a single island.
            val isGroup = 4L == layerId
            val layer = if (isGroup) {
                layer5?.apply {
                    setVisible(true)
                }
            } else {
                layer2
            }
            layer?.apply {
                var target: IslandEntity? = null
                islands?.find {
                    it.id == objectId
                }?.let {
                    target = it
                }
                target?.apply {
                    if (isGroup) {
                        // Marker ids and the stored id get a Group or IsLand suffix, so they do
                        // not clash with the plain-id markers in the other layers and onTouch can
                        // tell which layer to clear.
                        addMapObject(IslandLabelMarker(id + "Group", dataLoader, this, null, null, toScreenPoint(xCoordinate, yCoordinate), false, true))
                        AppPrefs.setLastIslandId(id + "Group")
                    } else {
                        addMapObject(IslandShapeMarker(id + "IsLand", dataLoader, this, null, null, toScreenPoint(xCoordinate, yCoordinate), false, true))
                        AppPrefs.setLastIslandId(id + "IsLand")
                    }
                    // Only user-driven calls (list clicks and taps) are reported; restored
                    // selections pass false.
                    if (fromClick) {
                        trackIslandClick(displayName, "岛屿")
                    }
                }
            }
            setIslandSelected(objectId, true)
            lastObjectId = objectId
            // A single island zooms in one step and centres on its own coordinates when below max
            // zoom; a group zooms out one step when above min. Otherwise the map scrolls to the
            // given point, for example the tap position from onTouch.
            if (zoomLevel < config.getMaxZoomLevel() && !isGroup) {
                zoomIn()
                islands?.find {
                    it.id == objectId
                }?.apply {
                    scrollMapTo(xCoordinate.toInt(), yCoordinate.toInt())
                }
            } else if (zoomLevel > config.getMinZoomLevel() && isGroup) {
                zoomOut()
                islands?.find {
                    it.id == objectId
                }?.apply {
                    scrollMapTo(xCoordinate.toInt(), yCoordinate.toInt())
                }
            } else {
                scrollMapTo(mapX, mapY)
            }
        }
        AppMethodBeat.o(14609)
    }

    private fun setIslandSelected(objectId: String?, selected: Boolean) {
        AppMethodBeat.i(14610)
        if (PatchProxy.proxy(arrayOf(objectId, selected), this, patchRedirect, false, 2412, arrayOf(String::class.java, java.lang.Boolean.TYPE), Void.TYPE).isSupported) {
            AppMethodBeat.o(14610)
            return
        }
        // Only the flag markers in layers 3 and 6 have a selected state; an id found in neither is
        // ignored.
        var mapObject: MapObject? = layer3?.getMapObject(objectId)
        if (mapObject == null) {
            mapObject = layer6?.getMapObject(objectId)
        }
        mapObject?.setSelected(selected)
        AppMethodBeat.o(14610)
    }

    override fun onLoaded() {
        AppMethodBeat.i(14611)
        if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 2413, arrayOf(), Void.TYPE).isSupported) {
            AppMethodBeat.o(14611)
            return
        }
        // Runs in the order the map needs: build the widget from the downloaded file, attach
        // listeners, then fill the layers with any islands stored while downloading.
        createMapWidget(dataLoader.getMapFile())
        bindMapListeners()
        populateLayers()
        loadingView?.hide()
        AppMethodBeat.o(14611)
    }

    override fun onError() {
        AppMethodBeat.i(14612)
        if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 2414, arrayOf(), Void.TYPE).isSupported) {
            AppMethodBeat.o(14612)
            return
        }
        // The first callback retries the download; the second gives up and builds the map from
        // "map" without a file.
        loadingView?.showUpdatePrompt({
            AppMethodBeat.i(14626)
            AppMethodBeat.i(14627)
            if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 2421, arrayOf(), Void.TYPE).isSupported) {
                AppMethodBeat.o(14627)
                AppMethodBeat.o(14626)
                return@showUpdatePrompt
            }
            dataLoader.startDownload()
            AppMethodBeat.o(14627)
            AppMethodBeat.o(14626)
        }, {
            AppMethodBeat.i(14628)
            AppMethodBeat.i(14629)
            if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 2422, arrayOf(), Void.TYPE).isSupported) {
                AppMethodBeat.o(14629)
                AppMethodBeat.o(14628)
                return@showUpdatePrompt
            }
            createMapWidget()
            bindMapListeners()
            populateLayers()
            AppMethodBeat.o(14629)
            AppMethodBeat.o(14628)
        })
        AppMethodBeat.o(14612)
    }

    private fun trackIslandClick(islandName: String?, clickModel: String) {
        AppMethodBeat.i(14613)
        if (PatchProxy.proxy(arrayOf(islandName, clickModel), this, patchRedirect, false, 2415, arrayOf(String::class.java, String::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14613)
            return
        }
        // LinkedHashMap keeps the parameters in insertion order; island_name is left out when the
        // name is null.
        val params = LinkedHashMap<String, String>()
        params["belong_page"] = pageName
        params["click_model"] = clickModel
        if (islandName != null) {
            params["island_name"] = islandName
        }
        OneTrackStatistics.trackEvent("island_click", params)
        AppMethodBeat.o(14613)
    }

    companion object {
        /**
         * Read by every PatchProxy.proxy call in this class; while it is null, no call is handed
         * off.
         */
        @JvmField
        var patchRedirect: ChangeQuickRedirect? = null
    }
}
