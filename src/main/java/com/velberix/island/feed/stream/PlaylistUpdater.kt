/*
 * Takes a fetched video list from the Rx chain and has the current player prepare its first video;
 * a null or empty list, or no player, does nothing.
 */
package com.velberix.island.feed.stream

import com.velberix.island.feed.PlayerInfoMapper
import com.velberix.island.feed.export.model.Video
import com.galbelix.player.PlayerFactory
import com.galbelix.player.PlayerManager
import io.reactivex.functions.Consumer

object PlaylistUpdater : Consumer<List<Video>> {
    override fun accept(list: List<Video>?) {
        list?.takeIf { it.isNotEmpty() }?.let {
            PlayerManager.getPlayer()?.let { player ->
                PlayerFactory.prepareVideo(player, PlayerInfoMapper.buildPlayerInfo(it.first()))
            }
        }
    }
}
