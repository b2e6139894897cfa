/*
 * Caps a NestedScrollView's height at a configured pixel value while its content stays scrollable
 * inside that height.
 */
package com.galbelix.commonres.widget

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonres.R

class MaxHeightNestedScrollView : NestedScrollView {
    companion object {
        @JvmField
        var patchRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Pixel height limit; both constructors end up with 200 when nothing else is given.
     */
    private var maxHeight = 0

    /**
     * Used for views created in code: 200 is taken as raw pixels, not dp.
     */
    constructor(context: Context) : super(context) {
        maxHeight = 200
    }

    /**
     * Used for XML inflation: the limit comes from the maxHeight attribute.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        initAttributes(context, attrs)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {

        if (PatchProxy.proxy(
                arrayOf(
                    context,
                    attrs
                ),
                this,
                patchRedirect,
                false,
                6435,
                arrayOf(
                    Context::class.java,
                    AttributeSet::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightNestedScrollView)
            // getDimensionPixelSize converts the XML dimension to pixels and falls back to 200 px
            // when it is missing.
            maxHeight = typedArray.getDimensionPixelSize(R.styleable.MaxHeightNestedScrollView_maxHeight, 200)
            typedArray.recycle()
        }
    }

    /**
     * The parent's height spec is replaced, not combined, by AT_MOST maxHeight, while the width
     * spec passes through. Example: with maxHeight 200, content 500px tall gives a 200px view that
     * scrolls, and content 120px tall gives 120px.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        if (PatchProxy.proxy(
                arrayOf(
                    widthMeasureSpec,
                    heightMeasureSpec
                ),
                this,
                patchRedirect,
                false,
                6436,
                arrayOf(
                    Integer.TYPE,
                    Integer.TYPE
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(
                maxHeight,
                MeasureSpec.AT_MOST
            )
        )
    }
}
