/*
 * Image view that re-measures itself to match a width-to-height ratio once that ratio is positive;
 * resizeMode chooses which side to adjust. Ratio and mode come from XML attributes at
 * construction, and the setters can change them later, requesting a new layout only when a value
 * actually changes. onMeasure measures once normally, works out the new size from that result,
 * then measures again with both sides fixed exactly.
 */
package com.velberix.island.playerview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.player.R
import com.tencent.matrix.trace.core.AppMethodBeat

class AspectRatioImageView : AppCompatImageView {

    private var aspectRatio = 0F
    private var resizeMode = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        AppMethodBeat.i(14788)
        readAttributes(attrs)
        AppMethodBeat.o(14788)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        AppMethodBeat.i(14784)
        if (PatchProxy.proxy(arrayOf<Any?>(widthMeasureSpec, heightMeasureSpec), this, changeQuickRedirect, false, 2551,
                arrayOf<Class<*>>(Int::class.java, Int::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14784)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // A zero or negative ratio, which is also the attribute default, leaves the first
        // measurement as final.
        if (aspectRatio <= 0) {
            AppMethodBeat.o(14784)
            return
        }

        var width = measuredWidth
        var height = measuredHeight
        val viewAspectRatio = width.toFloat() / height.toFloat()
        // Positive when the wanted shape is wider than the measured one. Example: measuring
        // 1080x1080 with ratio 2.0 gives a view ratio of 1.0 and a deformation of 1.0.
        val aspectDeformation = aspectRatio / viewAspectRatio - 1

        // Mode 0 shrinks the side that is too long, so the example becomes 1080x540. Mode 1 keeps
        // the width, and mode 2 keeps the height. Mode 4 grows the short side, so the example
        // becomes 2160x1080. Any other value keeps the measured size but still fixes it exactly.
        when (resizeMode) {
            0 -> {
                if (aspectDeformation > 0) {
                    height = (width / aspectRatio).toInt()
                } else {
                    width = (height * aspectRatio).toInt()
                }
            }
            1 -> {
                height = (width / aspectRatio).toInt()
            }
            2 -> {
                width = (height * aspectRatio).toInt()
            }
            4 -> {
                if (aspectDeformation > 0) {
                    width = (height * aspectRatio).toInt()
                } else {
                    height = (width / aspectRatio).toInt()
                }
            }
        }

        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
        AppMethodBeat.o(14784)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        AppMethodBeat.i(14785)
        if (PatchProxy.proxy(arrayOf<Any?>(attrs), this, changeQuickRedirect, false, 2552,
                arrayOf<Class<*>>(AttributeSet::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14785)
            return
        }
        val ta = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView)
        try {
            // Defaults are mode 2, which keeps the measured height, and ratio 0, which turns
            // re-measuring off until setAspectRatio supplies a positive value.
            resizeMode = ta.getInt(R.styleable.AspectRatioImageView_ari_resize_mode, 2)
            aspectRatio = ta.getFloat(R.styleable.AspectRatioImageView_ari_ratio, 0f)
        } finally {
            // Recycled in finally, so the typed array is released even if reading an attribute
            // throws.
            ta.recycle()
            AppMethodBeat.o(14785)
        }
    }

    fun setAspectRatio(aspectRatio: Float) {
        AppMethodBeat.i(14786)
        if (PatchProxy.proxy(arrayOf<Any?>(aspectRatio), this, changeQuickRedirect, false, 2553,
                arrayOf<Class<*>>(Float::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14786)
            return
        }
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio
            requestLayout()
        }
        AppMethodBeat.o(14786)
    }

    fun setResizeMode(resizeMode: Int) {
        AppMethodBeat.i(14787)
        if (PatchProxy.proxy(arrayOf<Any?>(resizeMode), this, changeQuickRedirect, false, 2554,
                arrayOf<Class<*>>(Int::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14787)
            return
        }
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode
            requestLayout()
        }
        AppMethodBeat.o(14787)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
