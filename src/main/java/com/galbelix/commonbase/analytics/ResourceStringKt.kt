/*
 * Looks up an app string resource by its name at runtime, returning null when no such name exists
 * or reading it throws.
 */
package com.galbelix.commonbase.analytics

import com.xiaomi.bn.utils.coreutils.AppContext

fun getStringByName(idName: String): String? {
    val gloableContext = AppContext.getApplicationContext()

    val gloableResources = gloableContext.resources

    val identifier = gloableResources.getIdentifier(idName, "string", AppContext.getApplicationContext().packageName)

    // getIdentifier returns 0 when nothing matches.
    if (0 == identifier) {
        return null
    } else {
        try {
            return gloableResources.getString(identifier)
        } catch (e: Exception) {
            return null
        }
    }
}
