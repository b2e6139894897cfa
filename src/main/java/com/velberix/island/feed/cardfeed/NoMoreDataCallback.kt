/*
 * Feed view callback that shows a short toast with the no-more-data string each time onShow is
 * called.
 */
package com.velberix.island.feed.cardfeed

import android.widget.Toast
import com.velberix.island.feed.R
import com.galbelix.commonres.widget.CustomToast
import com.galbelix.feedlist.view.FeedViewCallback

/**
 * The internal constructor limits creation to this module.
 */
class NoMoreDataCallback internal constructor() : FeedViewCallback {

    override fun onShow() {
        CustomToast.makeText(
            R.string.no_more_data,
            Toast.LENGTH_SHORT
        ).show()
    }
}
