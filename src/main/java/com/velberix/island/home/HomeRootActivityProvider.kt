/*
 * Supplies MainActivity as the root activity class for the router's RootActivityProvider contract.
 */
package com.velberix.island.home

import android.app.Activity
import com.velberix.island.home.activity.MainActivity
import com.galbelix.commonbase.router.RootActivityProvider

class HomeRootActivityProvider : RootActivityProvider {
    override val rootActivityClazz: Class<out Activity> get() = MainActivity::class.java
}
