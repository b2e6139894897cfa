/*
 * Play-thumbnail view that paints a bitmap stretched over its whole area, with a play-button
 * drawable centered on top. The bitmap arrives asynchronously through a Glide CustomTarget, which
 * stores it and invalidates the view so the next draw paints it. Until then only the background
 * and the button show. onSizeChanged fills both rectangles from the new size, and draw uses them
 * afterwards.
 */
package com.velberix.island.playerview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.utils.coreutils.ScreenUtils

class PlayImageView : View {
    private val srcRect: Rect
    private val dstRect: Rect
    private val paint: Paint
    private val playButton: Drawable?
    private var bitmap: Bitmap? = null
    private val imageTarget: com.bumptech.glide.request.target.CustomTarget<Bitmap>

    /**
     * The shorter constructors chain to the three-argument one, which creates every rect, paint
     * and target field.
     */
    constructor(context: Context) : this(context, null) {
        AppMethodBeat.i(14816)
        AppMethodBeat.o(14816)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
        AppMethodBeat.i(14817)
        AppMethodBeat.o(14817)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        AppMethodBeat.i(14818)
        srcRect = Rect()
        dstRect = Rect()
        paint = Paint()
        // Each delivered bitmap replaces the previous one in the field and triggers a redraw.
        imageTarget = object : com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
                AppMethodBeat.i(14819)
                if (PatchProxy.proxy(arrayOf<Any?>(resource, transition), this, changeQuickRedirect, false, 2582,
                            arrayOf<Class<*>>(Bitmap::class.java, com.bumptech.glide.request.transition.Transition::class.java), Void.TYPE).isSupported) {
                    AppMethodBeat.o(14819)
                    return
                }
                bitmap = resource
                invalidate()
                AppMethodBeat.o(14819)
            }

            override fun onLoadCleared(placeHolder: Drawable?) {}
        }
        // setFlags replaces all paint flags with anti-aliasing; bitmap filtering and dithering are
        // then added, which smooths the bitmap when it is scaled to the view.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG)
        paint.setFilterBitmap(true)
        paint.setDither(true)
        val ta = context.obtainStyledAttributes(attrs, R.styleable.PlayImageView, defStyleAttr, 0)
        // A missing play_button attribute yields -1, which loadPlayButton turns into the built-in
        // ic_play_image.
        playButton = loadPlayButton(ta.getResourceId(R.styleable.PlayImageView_play_button, -1))
        ta.getDimensionPixelSize(R.styleable.PlayImageView_blur_radius, ScreenUtils.dp2px(30f))
        ta.recycle()
        AppMethodBeat.o(14818)
    }

    private fun loadPlayButton(resourceId: Int): Drawable? {
        AppMethodBeat.i(14813)
        val patchProxyResult = PatchProxy.proxy(arrayOf<Any?>(resourceId), this, changeQuickRedirect, false, 2577,
                arrayOf<Class<*>>(Int::class.java), Drawable::class.java)
        if (patchProxyResult.isSupported) {
            val result = patchProxyResult.result as Drawable?
            AppMethodBeat.o(14813)
            return result
        } else {
            val drawable: Drawable?
            if (resourceId > 0) {
                drawable = AppCompatResources.getDrawable(context, resourceId)
                AppMethodBeat.o(14813)
                return drawable
            } else {
                drawable = AppCompatResources.getDrawable(context, R.drawable.ic_play_image)
                AppMethodBeat.o(14813)
                return drawable
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        AppMethodBeat.i(14814)
        if (PatchProxy.proxy(arrayOf<Any?>(w, h, oldw, oldh), this, changeQuickRedirect, false, 2578,
                        arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14814)
            return
        }
        super.onSizeChanged(w, h, oldw, oldh)
        // Kotlin's indexed-set syntax on Rect calls set(0, 0, w, h). The bitmap target therefore
        // always equals the full view bounds, and the bitmap is scaled to fill it whatever its own
        // proportions.
        srcRect[0, 0, w] = h
        // Centers the button at its intrinsic size and nudges it right by 1.5dp. Example: a
        // 200x100 view with a 48x48 button, taking 1.5dp as 3px, gives left 79, top 26, right 127
        // and bottom 74. Odd differences round down in the integer division.
        val left = (w - if (playButton != null) playButton.getIntrinsicWidth() else 0) / 2 + ScreenUtils.dp2px(1.5f)
        val top = (h - if (playButton != null) playButton.getIntrinsicHeight() else 0) / 2
        val right = (w + if (playButton != null) playButton.getIntrinsicWidth() else 0) / 2 + ScreenUtils.dp2px(1.5f)
        val bottom = (h + if (playButton != null) playButton.getIntrinsicHeight() else 0) / 2
        dstRect[left, top, right] = bottom
        if (playButton != null) {
            playButton.setBounds(dstRect)
        }
        AppMethodBeat.o(14814)
    }

    override fun draw(canvas: Canvas) {
        AppMethodBeat.i(14815)
        if (PatchProxy.proxy(arrayOf<Any?>(canvas), this, changeQuickRedirect, false, 2579,
                        arrayOf<Class<*>>(Canvas::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14815)
            return
        }
        // super.draw paints the background first, then the bitmap, and the button last, so the
        // button always sits on top of the image.
        super.draw(canvas)
        if (bitmap != null) {
            canvas.drawBitmap(bitmap!!, null, srcRect, paint)
        }
        if (playButton != null) {
            playButton.draw(canvas)
        }
        AppMethodBeat.o(14815)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
