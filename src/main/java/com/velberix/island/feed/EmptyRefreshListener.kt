/*
 * RefreshListener whose refresh and load-more callbacks both do nothing.
 */
package com.velberix.island.feed

import com.galbelix.feedlist.info_stream_architecutre.listener.RefreshListener

class EmptyRefreshListener : RefreshListener {
    override fun onRefresh() {
    }

    override fun onLoadMore() {
    }
}
