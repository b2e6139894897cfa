/*
 * Declares one suspending call that returns the channel list wrapped in ModelBase.
 */
package com.velberix.island.home.export

import com.velberix.island.home.export.model.ChannelList
import com.galbelix.commonbase.model.ModelBase

interface ChannelService {
    suspend fun getChannelList(): ModelBase<ChannelList>
}
