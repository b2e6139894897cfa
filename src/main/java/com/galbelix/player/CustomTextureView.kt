/*
 * A TextureView that registers itself as its own surface listener and attach-state listener, so it
 * can keep its SurfaceTexture across a destroy and reattach it later. Callers flag an upcoming
 * teardown with markKeepSurface or setSuppressDestroy. onSurfaceTextureDestroyed then stores the
 * texture and returns false, so the framework does not release it. The next surface-available
 * event, or detaching from the window, puts the texture back through restoreSurfaceTexture.
 * Surface events are forwarded to wrappedListener when one is present, except destroy while
 * suppressed and available while a saved texture is pending.
 */
package com.galbelix.player

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.TextureView
import android.view.View
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class CustomTextureView(context: Context) : TextureView(context), TextureView.SurfaceTextureListener, View.OnAttachStateChangeListener {

    companion object {
        @JvmField
        var quickRedirect: ChangeQuickRedirect? = null
    }

    private var wrappedListener: TextureView.SurfaceTextureListener? = null
    /**
     * Holds a texture kept from a flagged destroy; non-null means it still has to be reattached,
     * and it also makes the destroy callback return false.
     */
    private var savedSurfaceTexture: SurfaceTexture? = null
    /**
     * A one-shot flag that the next destroy event clears.
     */
    private var keepSurface = false
    /**
     * Keeps the texture like keepSurface, but also hides the destroy event from wrappedListener;
     * it too resets after one destroy.
     */
    private var suppressDestroy = false
    override fun onSurfaceTextureSizeChanged(
        surface: SurfaceTexture, width: Int, height: Int
    ) {
        if (PatchProxy.proxy(
            arrayOf(surface, width, height),
            this, quickRedirect, false, 8103, arrayOf(
            SurfaceTexture::class.java,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType
        ), Void.TYPE
        ).isSupported
        ) {
            return
        }

        wrappedListener?.onSurfaceTextureSizeChanged(surface, width, height)
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        if (PatchProxy.proxy(
            arrayOf(surface),
            this, quickRedirect, false, 8104, arrayOf(SurfaceTexture::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }

        wrappedListener?.onSurfaceTextureUpdated(surface)
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        val patchProxyResult = PatchProxy.proxy(
            arrayOf(surface),
            this, quickRedirect, false, 8105, arrayOf(SurfaceTexture::class.java),
            Boolean::class.javaPrimitiveType
        )
        if (patchProxyResult.isSupported) {
            return patchProxyResult.result as Boolean
        }

        // While suppressed, the listener is not told the surface went away, so it can keep
        // treating it as live.
        if (wrappedListener != null && !suppressDestroy) {
            wrappedListener?.onSurfaceTextureDestroyed(surface)
        }
        if (keepSurface || suppressDestroy) {
            // Keep the surface so we can reuse it later.
            keepSurface = false
            suppressDestroy = false
            savedSurfaceTexture = getSurfaceTexture()
        }
        // For example, markKeepSurface followed by destroy notifies the listener, saves the
        // texture and returns false, so the framework keeps it. With neither flag set and nothing
        // saved, this returns true and the texture is released.
        return savedSurfaceTexture == null
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        if (PatchProxy.proxy(
            arrayOf(surface, width, height),
            this, quickRedirect, false, 8106, arrayOf(
            SurfaceTexture::class.java,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType
        ), Void.TYPE
        ).isSupported
        ) {
            return
        }

        // While a saved texture is pending, the listener is not told about a new surface, because
        // the saved one is put back right after.
        if (wrappedListener != null && savedSurfaceTexture == null) {
            wrappedListener?.onSurfaceTextureAvailable(surface, width, height)
        }
        restoreSurfaceTexture()
    }

    override fun onViewAttachedToWindow(v: View?) {}
    override fun onViewDetachedFromWindow(v: View?) {
        if (PatchProxy.proxy(
            arrayOf(v),
            this, quickRedirect, false, 8107, arrayOf(View::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }

        restoreSurfaceTexture()
    }

    private fun restoreSurfaceTexture() {
        if (PatchProxy.proxy(
            arrayOf(),
            this, quickRedirect, false, 8108, arrayOf(), Void.TYPE
        ).isSupported
        ) {
            return
        }

        // Reattaches the saved texture only if the view is not already using it, then clears it,
        // so a second call does nothing.
        if (savedSurfaceTexture != null) {
            if (getSurfaceTexture() != savedSurfaceTexture) {
                setSurfaceTexture(savedSurfaceTexture)
            }
            savedSurfaceTexture = null
        }
    }

    fun markKeepSurface() {
        keepSurface = true
    }

    fun setSuppressDestroy(suppress: Boolean) {
        suppressDestroy = suppress
    }

    /**
     * Being its own listener means that assigning another surfaceTextureListener later would
     * replace it and stop the keep/restore handling.
     */
    init {
        addOnAttachStateChangeListener(this)
        surfaceTextureListener = this
    }
}
