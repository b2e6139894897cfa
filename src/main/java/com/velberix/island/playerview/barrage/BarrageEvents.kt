/*
 * Declares a sealed interface that has no members of its own.
 */
package com.velberix.island.playerview.barrage

sealed interface BarrageEvents {
}
