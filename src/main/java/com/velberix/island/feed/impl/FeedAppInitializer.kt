package com.velberix.island.feed.impl

import android.app.Application
import com.velberix.island.feed.share.FeedDnsPrefetcher
import com.galbelix.commonbase.router.ApplicationInitListener
import com.galbelix.player.PlayerManager

class FeedAppInitializer : ApplicationInitListener {
    override fun onApplicationInit(application: Application) {
        PlayerManager.initPlayer(application.applicationContext)
    }

    /**
     * The DNS prefetch waits for privacy agreement, whereas the player is set up in
     * onApplicationInit.
     */
    override fun onApplicationInitAfterPrivacyAgree(application: Application) {
        FeedDnsPrefetcher.prefetchDomains();
    }
}
