/*
 * Resolves the FeedService registered under "/feed" through Router, asking Router again on each
 * call rather than caching.
 */
package com.velberix.island.feed.export

import com.sankuai.waimai.router.Router

object FeedServiceHolder {

    fun getFeedService(): FeedService {
        return Router.getService(FeedService::class.java, "/feed")
    }

}
