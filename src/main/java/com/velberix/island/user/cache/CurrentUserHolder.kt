/*
 * Keeps one process-wide current user, replaced by each setCurrentUser call.
 */
package com.velberix.island.user.cache

import com.velberix.island.user.export.model.UserBridge

object CurrentUserHolder {

    private var currentUser: UserBridge?=null


    fun setCurrentUser(user:UserBridge){
        this.currentUser = user
    }

}
