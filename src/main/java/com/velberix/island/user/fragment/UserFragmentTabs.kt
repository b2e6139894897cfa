/*
 * Holds a single-entry, read-only list of tab titles, built once when the object initializes.
 */
package com.velberix.island.user.fragment

import com.tencent.matrix.trace.core.AppMethodBeat
import java.util.Collections

object UserFragmentTabs {

    @JvmField
    val tabTitles: List<String>

    init {
        AppMethodBeat.i(16394)
        tabTitles = Collections.unmodifiableList(listOf("动态"))
        AppMethodBeat.o(16394)
    }
}
