/*
 * Negates a Boolean, so when used as a filter it passes only false values.
 */
package com.velberix.island.home.activity

import io.reactivex.functions.Predicate

object NotPredicate : Predicate<Boolean> {
    override fun test(t: Boolean): Boolean {
        return !t
    }
}
