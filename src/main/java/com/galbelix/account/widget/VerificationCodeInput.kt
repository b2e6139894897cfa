/*
 * Shows a row of single-character EditText boxes for entering a verification code, and joins their
 * contents into one string. The constructor reads styled attributes, then initBoxes creates
 * boxCount children that share one text watcher, one key listener and one paste callback. Only one
 * box is focusable at a time. Typing a character moves focusability forward, backspace in an empty
 * box moves it back, and every change runs checkAndCommit, which reports the code once all boxes
 * are filled. A pasted string is held in pendingText and spread over the following boxes by the
 * watcher, while onMeasure and onLayout place the boxes in one row with equal gaps.
 */
package com.galbelix.account.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.graphics.drawable.DrawableCompat

import com.galbelix.account.R
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.SizeUtils

class VerificationCodeInput : ViewGroup {
    /**
     * These dp-based values are only starting points. The constructor overwrites every one of
     * them, and boxCount falls back to 4 and both paddings to 0 when their attributes are absent.
     */
    private var boxCount = 6
    private var childWidth = ScreenUtils.dp2px(44f)
    private var childHeight = ScreenUtils.dp2px(44f)
    private var horizontalPadding = ScreenUtils.dp2px(5f)
    private var verticalPadding = ScreenUtils.dp2px(5f)
    /**
     * The constructor replaces this with the raw attribute string, so it is null when
     * ver_inputType is not set, and then no input type is applied.
     */
    private var inputType: String? = "password"
    private var focusBackground: Drawable? = null
    private var normalBackground: Drawable? = null
    private var errorBackground: Drawable? = null
    private val textSize: Int
    private val cursorColor: Int
    private val textColor: Int
    private val textBold: Boolean
    private var completeListener: OnCompleteListener? = null

    companion object {
        /**
         * Uses reflection on TextView's private cursor resource id and its editor's cursor
         * drawable field, then stores a two-element array holding the same tinted drawable. Any
         * failure, such as a field that does not exist on the running platform, is swallowed, and
         * the default cursor stays.
         */
        fun applyCursorColor(editText: AppCompatEditText, color: Int) {
            try {
                var field = TextView::class.java.getDeclaredField("mCursorDrawableRes")
                field.isAccessible = true
                val drawableResId = field.getInt(editText)
                field = TextView::class.java.getDeclaredField("mEditor")
                field.isAccessible = true
                val editor = field[editText]
                field = editor.javaClass.getDeclaredField("mCursorDrawable")
                field.isAccessible = true
                // The field lookups above run before this check, so a missing field still ends in
                // the catch even when no cursor resource is set.
                if (drawableResId <= 0) return
                val cursorDrawable = editText.context.resources.getDrawable(drawableResId) ?: return
                val tinted = tintDrawable(cursorDrawable, ColorStateList.valueOf(color))
                field[editor] = arrayOf(tinted, tinted)
            } catch (ex: Throwable) {
                // Ignore
            }
        }

        /**
         * The double-bang throws on a null drawable. The only caller here returns early instead of
         * passing null.
         */
        fun tintDrawable(drawable: Drawable?, colors: ColorStateList?): Drawable {
            val wrappedDrawable = DrawableCompat.wrap(drawable!!)
            DrawableCompat.setTintList(wrappedDrawable, colors)
            return wrappedDrawable
        }
    }

    /**
     * Only two values are defined. setState treats any other value like STATUS_NORMAL.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Status {
        companion object {
            const val STATUS_NORMAL = 0
            const val STATUS_ERROR = 2
        }
    }

    /**
     * Holds the last value passed to setState. The focus listener reads it to leave the error look
     * on the next focus change.
     */
    private var state = 0
    /**
     * Set by the paste callback and consumed, then cleared, by the text watcher on the next text
     * change.
     */
    private var pendingText: String? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.VerificationCodeInput)
        boxCount = ta.getInt(R.styleable.VerificationCodeInput_ver_box, 4)
        horizontalPadding = ta.getDimension(R.styleable.VerificationCodeInput_ver_child_h_padding, 0f).toInt()
        verticalPadding = ta.getDimension(R.styleable.VerificationCodeInput_ver_child_v_padding, 0f).toInt()
        // A resource id of -1 means the attribute is absent. The drawable then stays null, and the
        // focus listener keeps whatever background is already set.
        focusBackground = ta.getResourceId(R.styleable.VerificationCodeInput_ver_box_bg_focus, -1)
            .takeIf { it != -1 }?.let { AppCompatResources.getDrawable(context, it) }
        normalBackground = ta.getResourceId(R.styleable.VerificationCodeInput_ver_box_bg_normal, -1)
            .takeIf { it != -1 }?.let { AppCompatResources.getDrawable(context, it) }
        errorBackground = ta.getResourceId(R.styleable.VerificationCodeInput_ver_box_bg_error, -1)
            .takeIf { it != -1 }?.let { AppCompatResources.getDrawable(context, it) }
        inputType = ta.getString(R.styleable.VerificationCodeInput_ver_inputType)
        childWidth = ta.getDimension(R.styleable.VerificationCodeInput_ver_child_width, childWidth.toFloat()).toInt()
        childHeight = ta.getDimension(R.styleable.VerificationCodeInput_ver_child_height, childHeight.toFloat()).toInt()
        textSize = ta.getDimension(R.styleable.VerificationCodeInput_ver_text_size, SizeUtils.sp2px(32f).toFloat()).toInt()
        cursorColor = ta.getColor(R.styleable.VerificationCodeInput_ver_cursor_color, Color.TRANSPARENT)
        // With no attribute, both the text and the cursor colour default to fully transparent.
        textColor = ta.getColor(R.styleable.VerificationCodeInput_ver_text_color, Color.TRANSPARENT)
        textBold = ta.getBoolean(R.styleable.VerificationCodeInput_ver_text_bold, false)
        ta.recycle()
        initBoxes()
    }

    private fun initBoxes() {
        val sWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // After a character lands, focus moves on before checkAndCommit, so completion is
            // checked with focus already on the next box.
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    moveFocusNext()
                    checkAndCommit()
                }
                //check paste
                if (pendingText != null && pendingText!!.isNotEmpty()) {
                    // getFocusIndex returns the first empty box. After the paste's first character
                    // filled box k and focus moved on, this is k+1.
                    val focusIndex = getFocusIndex()
                    if (focusIndex < boxCount) {
                        val paste = pendingText
                        // Cleared before any setText below, so the nested afterTextChanged calls
                        // those trigger do not run the paste again.
                        pendingText = null
                        // A paste with any non-digit character is dropped, and only the first
                        // character, which the box itself accepted, stays.
                        if (paste != null && paste.isNotEmpty() && TextUtils.isDigitsOnly(paste)) {
                            var i = 0
                            var index = 0
                            while (i < paste.length) {
                                val c = paste[i]
                                // the first character already sits in the box before the focused one
                                val last = focusIndex + index - 1
                                if (index != 0 && last >= 0) {
                                    // Characters past the last box give an out-of-range index, for
                                    // which getChildAt returns null, so they are skipped.
                                    val next = getChildAt(last) as? EditText
                                    next?.setText(c.toString())
                                }
                                index++
                                i++
                            }
                        }
                    } else {
                        pendingText = null
                    }
                }
            }
        }
        val sOnKeyListener = View.OnKeyListener { v, keyCode, event ->
            var consumed = false
            // Only the key-down of DEL is examined, so the matching key-up is never consumed here.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    consumed = handleBackspace(v as AppCompatEditText)
                }
            }
            consumed
        }
        val mPasteCallback: PastEditText.PasteCallback = object : PastEditText.PasteCallback {
            override fun onPasteFromClipboard(clip: CharSequence) {
                pendingText = clip.toString()
            }

            override fun onPasteCommitted(clip: CharSequence) {
                // A single committed character is left to normal input, and only longer text is
                // treated as a paste.
                if (clip.length > 1) {
                    pendingText = clip.toString()
                }
            }
        }
        for (i in 0 until boxCount) {
            val child = PastEditText(context)
            child.setOnKeyListener(sOnKeyListener)
            child.onPasteCallback = mPasteCallback
            // While in the error state, the first focus change only resets every box to normal,
            // and the focus background is applied on the next change.
            child.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (state == Status.STATUS_ERROR) {
                    setState(Status.STATUS_NORMAL)
                    return@OnFocusChangeListener
                }
                if (hasFocus && focusBackground != null) {
                    child.background = focusBackground
                } else if (!hasFocus && normalBackground != null) {
                    child.background = normalBackground
                }
            }
            child.background = normalBackground
            if (textBold) {
                child.setTypeface(null, Typeface.BOLD)
            }
            applyCursorColor(child, cursorColor)
            child.setTextColor(textColor)
            child.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            child.gravity = Gravity.CENTER
            // Each box holds at most one character, so a multi-character paste keeps only its
            // first character in the target box.
            child.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(1))
            if (inputType != null) {
                // "password" only masks the text and keeps the default input class, and unknown
                // strings change nothing.
                when (inputType) {
                    "number" -> child.inputType = InputType.TYPE_CLASS_NUMBER
                    "text" -> child.inputType = InputType.TYPE_CLASS_TEXT
                    "phone" -> child.inputType = InputType.TYPE_CLASS_PHONE
                    "password" -> child.transformationMethod = PasswordTransformationMethod.getInstance()
                }
            }
            // Box ids are simply 0 to boxCount-1.
            child.id = i
            child.setEms(1)
            child.addTextChangedListener(sWatcher)
            // These margins are stored but not read when laying out. onLayout positions the boxes
            // from horizontalPadding and verticalPadding instead.
            val params = LinearLayout.LayoutParams(childWidth, childHeight)
            params.topMargin = verticalPadding
            params.bottomMargin = verticalPadding
            params.rightMargin = horizontalPadding
            params.leftMargin = horizontalPadding
            params.gravity = Gravity.CENTER
            child.layoutParams = params
            // Only the first box starts focusable, which matches the one-focusable-box rule that
            // the focus moves keep.
            if (i > 0) {
                child.isFocusable = false
                child.isFocusableInTouchMode = false
            }
            addView(child, i)
        }
    }

    /**
     * When the current box still has text, this returns false, so the key goes on and deletes that
     * character without moving focus. Only an empty box hands focus to the previous box and clears
     * it, and it returns true to consume the key.
     */
    private fun handleBackspace(child: AppCompatEditText): Boolean {
        val index = indexOfChild(child)
        if (index > 0) {
            if (child.text?.isEmpty() == true) {
                child.isFocusable = false
                child.isFocusableInTouchMode = false
                val prev = getChildAt(index - 1) as AppCompatEditText
                prev.setText("")
                prev.isFocusable = true
                prev.isFocusableInTouchMode = true
                prev.requestFocus()
                return true
            }
        }
        return false
    }

    /**
     * Finds the box that has focus and passes focusability to the next one. In the last box it
     * leaves focus where it is.
     */
    private fun moveFocusNext() {
        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i) as AppCompatEditText
            if (child.hasFocus()) {
                val index = indexOfChild(child)
                if (index < childCount - 1) {
                    child.isFocusable = false
                    child.isFocusableInTouchMode = false
                    val next = getChildAt(index + 1)
                    next.isFocusable = true
                    next.isFocusableInTouchMode = true
                    next.requestFocus()
                }
                break
            }
        }
    }

    /**
     * Joins the box texts in order and stops at the first empty one. It fires onComplete on every
     * change that leaves all boxes filled, so replacing a character in a full row reports again.
     */
    private fun checkAndCommit() {
        val result = StringBuilder()
        var complete = true
        for (i in 0 until boxCount) {
            val child = getChildAt(i) as AppCompatEditText
            val cs = child.text.toString()
            if (TextUtils.isEmpty(cs)) {
                complete = false
                break
            }
            result.append(cs)
        }
        Log.d("VerificationCodeInput", "checkAndCommit:${result.length}")
        if (complete) {
            val last = getChildAt(boxCount - 1) as? AppCompatEditText
            // Puts the cursor at the end of the last box's text once the code is complete.
            last?.setSelection(last.text?.length ?: 0)
            completeListener?.onComplete(result.toString())
        }
    }

    /**
     * Returns boxCount when every box is filled, and the paste logic uses that to skip spreading.
     */
    private fun getFocusIndex(): Int {
        for (i in 0 until boxCount) {
            val child = getChildAt(i) as AppCompatEditText
            val count = child.text.toString().length
            if (count == 0) {
                return i
            }
        }
        return boxCount
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.isEnabled = enabled
        }
    }

    fun setOnCompleteListener(listener: OnCompleteListener?) {
        completeListener = listener
    }

    /**
     * change input status,switch background resources
     *
     * @param status the new status
     */
    fun setState(@Status status: Int) {
        // For the error state, focus is cleared first, and every box is then emptied and shown
        // with the error background.
        if (status == Status.STATUS_ERROR) {
            clearFocus()
        }
        for (i in 0 until boxCount) {
            val child = getChildAt(i) as AppCompatEditText
            // Resets to the initial focus model, where only box 0 is focusable and it gets focus.
            child.isFocusable = i == 0
            child.isFocusableInTouchMode = i == 0
            if (i == 0) {
                child.requestFocus()
            }
            val bg: Drawable?
            when (status) {
                Status.STATUS_ERROR -> {
                    bg = errorBackground
                    child.setText("")
                }
                Status.STATUS_NORMAL -> bg = normalBackground
                else -> bg = normalBackground
            }
            child.background = bg
        }
        // state is updated only after the loop, so focus callbacks fired inside the loop still see
        // the previous state.
        state = status
    }

    /**
     * Lets children declared in XML get the same LinearLayout params type that initBoxes uses.
     */
    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return LinearLayout.LayoutParams(context, attrs)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var width = measuredWidth
        if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
            width = screenWidth
        }
        var height: Int
        Log.d(javaClass.name, "onMeasure width $width")
        val childCount = childCount
        var i = 0
        while (i < childCount) {
            val child = getChildAt(i)
            // measureChild uses the children's layout params and ignores their margins.
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            ++i
        }
        if (childCount > 0) {
            val child = getChildAt(0)
            val childMeasureWidth = child.measuredWidth
            if (width != LayoutParams.WRAP_CONTENT) {
                // Spreads the free width into childCount+1 equal gaps, edges included. For
                // example, width 400 with six 44px boxes gives (400-264)/7 = 19, and this
                // overwrites the padding set in the constructor.
                horizontalPadding = (width - childMeasureWidth * childCount) / (childCount + 1)
            }
            height = child.measuredHeight
            height += verticalPadding * 2
            // With the example numbers this requests 19*7+264 = 397, since the integer division
            // drops the remainder.
            val measuredWidth = resolveSize(horizontalPadding * (childCount + 1) + childCount * childMeasureWidth, widthMeasureSpec)
            val measuredHeight = resolveSize(height, heightMeasureSpec)
            setMeasuredDimension(measuredWidth, measuredHeight)
        }
    }

    private val screenWidth: Int
        private get() {
            val m = this.resources.displayMetrics
            return m.widthPixels
        }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        Log.d(javaClass.name, "onLayout width = $measuredWidth")
        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.visibility = View.VISIBLE
            val cw = child.measuredWidth
            val ch = child.measuredHeight
            // Each box starts one gap plus i box-and-gap steps from the left. With a gap of 19 and
            // a box of 44, box 2 starts at 19+63*2 = 145.
            val cl = horizontalPadding + (cw + horizontalPadding) * i
            val ct = verticalPadding
            child.layout(cl, ct, cl + cw, ct + ch)
        }
    }

    interface OnCompleteListener {
        fun onComplete(code: String)
    }
}
