/*
 * Four callbacks with empty default bodies, so implementers override only the ones they need.
 */
package com.galbelix.feedlist.view

interface FeedViewCallback {

    fun onShow() {

    }

    fun onHide() {

    }

    fun onRetry() {

    }

    fun onRelease() {

    }
}
