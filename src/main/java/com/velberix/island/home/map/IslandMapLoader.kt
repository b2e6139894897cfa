/*
 * Fills an IslandMapView with island data, preferring the server list and falling back to a JSON
 * copy kept in the app's files. loadIslandMapData launches in the caller's scope and fetches up to
 * 1000 islands on the IO dispatcher. On a usable reply it shows the islands and rewrites map.json
 * through MapFileStore. checkInit starts that load only while the view has no islands, and
 * loadLocalCache reads map.json back when the request fails.
 */
package com.velberix.island.home.map

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.velberix.island.home.api.IslandApi
import com.velberix.island.home.export.model.IslandEntity
import com.velberix.island.home.export.model.IslandList
import com.velberix.island.home.view.map.IslandMapView
import com.galbelix.commonbase.model.ModelBase
import com.xiaomi.bn.utils.coreutils.GsonUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads the island list from the server; falls back to the locally cached copy
 * when the request fails or returns no islands.
 */
fun IslandMapView.loadIslandMapData(lifecycleScope: CoroutineScope) {
    lifecycleScope.launch {
        var res: ModelBase<IslandList>? = null
        try {
            res = fetchIslandList()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // For example, status 500, or status 200 with a null or empty island list, both fall back
        // to the cached file.
        if (res == null || res.status != 200 || res.data.islands.isNullOrEmpty()) {
            loadLocalCache(this@loadIslandMapData)
        } else {
            if (res.status == 200) {
                res.data.islands?.let {
                    this@loadIslandMapData.setIslandData(it)
                    if (it.isNotEmpty()) {
                        // The cache is rewritten only after the islands have been applied to the
                        // view.
                        val config = GsonUtils.toJson(it)
                        MapFileStore.writeConfig("map.json", config)
                    }
                }
            }
        }
    }
}

fun IslandMapView.checkInit(lifecycleScope: CoroutineScope) {
    if (!hasIslands()) {
        loadIslandMapData(lifecycleScope)
    }
}

private fun loadLocalCache(view: IslandMapView) {
    val config = MapFileStore.readConfig("map.json")
    var islands: ArrayList<IslandEntity>? = null
    // An empty string means nothing was read, and the view is left unchanged.
    if (!TextUtils.isEmpty(config)) {
        // A malformed cache is swallowed here and leaves islands null.
        runCatching {
            val type = object : TypeToken<ArrayList<IslandEntity>>() {}.type
            islands = GsonUtils.fromJson(config, type)
        }
        islands?.let {
            // An empty cached list is ignored, so the view keeps whatever data it already had.
            if (it.isNotEmpty()) {
                view.setIslandData(it)
            }
        }
    }
}

private suspend fun fetchIslandList() = withContext(Dispatchers.IO) {
    // Requests page 1 with size 1000, so the whole list comes in one call.
    IslandApi.getApi().getIslandList(1, 1000)
}
