/*
 * Declares LoginScene, a source-only annotation with an empty companion.
 */
package com.galbelix.account.export.services

@Retention(AnnotationRetention.SOURCE)
annotation class LoginScene {
    companion object
}
