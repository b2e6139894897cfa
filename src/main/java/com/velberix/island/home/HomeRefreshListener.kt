/*
 * Lets a home page be told to begin refreshing its content.
 */
package com.velberix.island.home

interface HomeRefreshListener {

    @Retention(AnnotationRetention.SOURCE)
    annotation class State {
        companion object
    }

    fun startRefresh()

}
