/*
 * Fetches the channel list through the island API on the IO dispatcher, so callers can suspend
 * from the main thread while the request runs.
 */
package com.velberix.island.home

import com.velberix.island.home.api.IslandApi
import com.velberix.island.home.export.ChannelService
import com.velberix.island.home.export.model.ChannelList
import com.galbelix.commonbase.model.ModelBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChannelListRepository : ChannelService {
    override suspend fun getChannelList(): ModelBase<ChannelList> = withContext(Dispatchers.IO) {
        IslandApi.getApi().getChannelList()
    }
}
