/*
 * Edit text that reports back key events to an optional listener before the input method sees
 * them. The key is then still passed to the base pre-IME handling, whose result is returned
 * unchanged.
 */
package com.galbelix.commonres.widget.shape

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import com.tencent.matrix.trace.core.AppMethodBeat

/**
 * 重写ShapeEditText，处理返回事件
 */
class BackShapeEditText : ShapeEditText {

    var listener: BackPressListener? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    fun clearListener() {
        this.listener = null
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        AppMethodBeat.i(19370)
        // The key action is not checked, so onBack runs for every back KeyEvent that arrives here,
        // down and up alike.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            listener?.onBack()
        }
        val ret = super.onKeyPreIme(keyCode, event)
        AppMethodBeat.o(19370)
        return ret
    }

}
