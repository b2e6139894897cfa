package com.velberix.island.feed.stream

import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract.LoadType
import io.reactivex.functions.Predicate

interface FeedDataSource {
    // Accepts load types that read from the local cache.
    object LocalFilter : Predicate<LoadType> {
        override fun test(t: LoadType): Boolean {
            return isLocalOrBoth(t)
        }
        /**
         * TYPE_BOTH passes both this filter and RemoteFilter, so one load of that type goes to
         * both the local and the remote path.
         */
        private fun isLocalOrBoth(type: LoadType): Boolean = type == LoadType.TYPE_BOTH || type == LoadType.TYPE_LOCAL
    }

    // Accepts load types that request from the server.
    object RemoteFilter : Predicate<LoadType> {
        override fun test(t: LoadType): Boolean {
            return isRemoteOrBoth(t)
        }
        private fun isRemoteOrBoth(type: LoadType): Boolean = type == LoadType.TYPE_BOTH || type == LoadType.TYPE_REMOTE
    }
}
