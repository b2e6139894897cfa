/*
 * Receives the outcome of a phone bind as a success or failure notification.
 */
package com.galbelix.account

interface BindListener {
    fun onBindSuccess()

    fun onBindFailure()
}
