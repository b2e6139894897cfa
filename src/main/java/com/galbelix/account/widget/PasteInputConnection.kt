/*
 * Input connection that reports every commitText call to an optional listener. The listener sees
 * the raw text, which may be null, and then the base class commits it. With no listener set, it
 * behaves like BaseInputConnection.
 */
package com.galbelix.account.widget

import android.view.inputmethod.BaseInputConnection
import android.widget.TextView

/**
 * 提交文本前先通知监听器
 */
class PasteInputConnection(targetView: TextView, fullEditor: Boolean) : BaseInputConnection(targetView, fullEditor) {
    private var commitListener: CommitTextListener? = null
    fun setCommitListener(listener: CommitTextListener?) {
        this.commitListener = listener
    }

    override fun commitText(text: CharSequence?, newCursorPosition: Int): Boolean {
        // The listener runs first and cannot block the commit, because super is always called
        // afterwards.
        commitListener?.onCommitText(text, newCursorPosition)
        return super.commitText(text, newCursorPosition)
    }

    interface CommitTextListener {
        fun onCommitText(text: CharSequence?, newCursorPosition: Int)
    }
}
