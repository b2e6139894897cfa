/*
 * Draws the covered characters as a rounded tag with its own text size, typeface style and colors.
 * getSize tells the layout how wide the tag is, and draw paints the background rectangle and then
 * the text centered in it. Both build their paint through createTextPaint, so the measured width
 * and the drawn width use the same metrics.
 */
package com.galbelix.commonres.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ReplacementSpan
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

class RoundBackgroundSpan : ReplacementSpan {
    companion object {
        @JvmField
        var patchRedirect: ChangeQuickRedirect? = null
    }

    private val backgroundColor: Int
    private val textColor: Int
    /**
     * Used as both the x and y corner radius.
     */
    private val cornerRadius: Int
    /**
     * Pixels added on each side of the text; vertical padding is the total added to the text
     * height.
     */
    private val horizontalPadding: Int
    private val verticalPadding: Int
    private val textStyle: Int
    private val textSize: Float

    /**
     * The default textStyle of 1 is read by Typeface.create as Typeface.BOLD.
     */
    constructor(
        backgroundColor: Int,
        textColor: Int,
        cornerRadius: Int,
        textSize: Float,
        horizontalPadding: Int,
        verticalPadding: Int,
        textStyle: Int = 1
    ) : super() {
        this.backgroundColor = backgroundColor
        this.textColor = textColor
        this.cornerRadius = cornerRadius
        this.textSize = textSize
        this.horizontalPadding = horizontalPadding
        this.verticalPadding = verticalPadding
        this.textStyle = textStyle
    }

    /**
     * i and i1 are the start and end of the span's characters within charSequence.
     */
    override fun getSize(@NonNull paint: Paint, @NonNull charSequence: CharSequence, i: Int, i1: Int, @Nullable fm: Paint.FontMetricsInt?): Int {
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOf<Any?>(paint, charSequence, i, i1, fm),
            this,
            patchRedirect,
            false,
            6335,
            arrayOf<Class<*>?>(
                Paint::class.java,
                CharSequence::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Paint.FontMetricsInt::class.java
            ),
            Int::class.javaPrimitiveType
        )
        if (result.isSupported) {
            return result.result as Int
        }
        // Reports the text width measured with the span's paint plus the padding on both sides,
        // the width draw fills. fm is left unchanged, so the line height comes from the
        // surrounding text.
        val sequence = charSequence.subSequence(i, i1)
        val textPaint = createTextPaint(paint)
        return ((textPaint.measureText(sequence.toString()) + 2.0f * horizontalPadding.toFloat()).toInt())
    }

    /**
     * f is the span's x position and i2 is the line top; the baseline, line bottom and the passed
     * paint's color are not used.
     */
    override fun draw(@NonNull canvas: Canvas, @NonNull charSequence: CharSequence, i: Int, i1: Int, f: Float, i2: Int, i3: Int, i4: Int, @NonNull paint: Paint) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(canvas, charSequence, i, i1, f, i2, i3, i4, paint),
                this,
                patchRedirect,
                false,
                6336,
                arrayOf<Class<*>?>(
                    Canvas::class.java,
                    CharSequence::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    java.lang.Float.TYPE,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Paint::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        val text = charSequence.subSequence(i, i1)
        // These metrics come from the surrounding text's paint, not the tag's paint, so the tag is
        // centered on the line's own box.
        val fm: Paint.FontMetricsInt = paint.getFontMetricsInt()
        // The rectangle starts at the span's x and is centered in the outer font's box below the
        // line top, is textHeightNew + verticalPadding tall, and is shifted down by 1px. For
        // example, with line top 100, height 40, textHeightNew 20 and verticalPadding 6,
        // top = 100 + 1 + 14 / 2 = 108 and bottom = 100 + 1 + 66 / 2 = 134.
        val height = fm.bottom - fm.top
        val textPaint = createTextPaint(paint)
        val fmText: Paint.FontMetricsInt = textPaint.getFontMetricsInt()
        val textHeightNew: Float = (fmText.descent - fmText.ascent).toFloat()
        val textWidth = measureTextWidth(textPaint, charSequence, i, i1)
        // The same copied paint is first used for the background and then recolored for the text;
        // the layout's paint is never changed.
        textPaint.setColor(backgroundColor)
        val rectF = RectF(
            f,
            i2 + 1f + ((height.toFloat()) - textHeightNew - verticalPadding.toFloat()) / 2.0f,
            f + 2.0f * horizontalPadding.toFloat() + textWidth,
            i2 + 1f + ((height.toFloat()) + textHeightNew + verticalPadding.toFloat()) / 2.0f
        )
        canvas.drawRoundRect(rectF, cornerRadius.toFloat(), cornerRadius.toFloat(), textPaint)
        textPaint.setColor(textColor)
        // With center alignment at centerX, the text sits in the middle of the rectangle, with
        // horizontalPadding on each side.
        textPaint.setTextAlign(Paint.Align.CENTER)
        // Subtracting the average of top and bottom centers the text's glyph box on the rectangle.
        // Example: with top -20, bottom 5 and centerY 121, the baseline is 121 + 10 - 2.5 - 1 =
        // 127.5.
        canvas.drawText(
            text.toString(),
            rectF.centerX(),
            rectF.centerY() - fmText.top / 2.0f - fmText.bottom / 2.0f - 1f,
            textPaint
        )
    }

    /**
     * Measures the range in place, without building a substring; the result matches the width
     * getSize reports before its Int truncation.
     */
    private fun measureTextWidth(@NonNull textPaint: Paint, @NonNull charSequence: CharSequence, i: Int, i1: Int): Float {
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOf<Any?>(textPaint, charSequence, i, i1),
            this,
            patchRedirect,
            false,
            6337,
            arrayOf<Class<*>?>(
                Paint::class.java,
                CharSequence::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType
            ),
            java.lang.Float.TYPE
        )
        if (result.isSupported) {
            return result.result as Float
        }
        return textPaint.measureText(charSequence, i, i1)
    }

    /**
     * A new TextPaint is built on every call. It copies the given paint's settings such as
     * antialiasing and flags, then overrides the text size and the typeface style.
     */
    private fun createTextPaint(@NonNull paint: Paint): Paint {
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOf<Any?>(paint),
            this,
            patchRedirect,
            false,
            6338,
            arrayOf<Class<*>?>(Paint::class.java),
            Paint::class.java
        )
        if (result.isSupported) {
            return result.result as Paint
        }
        val textPaint = TextPaint(paint)
        textPaint.setTextSize(textSize)
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, textStyle))
        return textPaint
    }
}
