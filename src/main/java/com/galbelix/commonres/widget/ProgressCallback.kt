/*
 * Callback that reports progress as a float and then signals completion.
 */
package com.galbelix.commonres.widget

interface ProgressCallback {
    fun onProgress(progress: Float)

    fun onComplete()
}
