/*
 * Exposes an Activity class under the name rootActivityClazz.
 */
package com.galbelix.commonbase.router

import android.app.Activity

interface RootActivityProvider {

    val rootActivityClazz: Class<out Activity>

}
