/*
 * Edit text that reports pastes through two paths. A paste from the context menu passes the
 * clipboard text to onPasteFromClipboard, and then the normal paste runs. Text committed by the
 * keyboard goes through PasteInputConnection to onPasteCommitted.
 */
package com.galbelix.account.widget

import android.content.Context
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.widget.AppCompatEditText
import com.xiaomi.bn.utils.coreutils.ClipboardUtils

class PastEditText(context: Context) : AppCompatEditText(context) {
    var onPasteCallback: PasteCallback? = null


    override fun onTextContextMenuItem(id: Int): Boolean {
        // The callback receives the clipboard text before super performs the paste, so the field
        // still holds its old content.
        if (id == android.R.id.paste) {
            onPasteCallback?.apply {
                this.onPasteFromClipboard(ClipboardUtils.getText())
            }
        }

        return super.onTextContextMenuItem(id)
    }

    override fun onCreateInputConnection(info: EditorInfo?): InputConnection {
        // Copies the view's inputType into the editor info so the keyboard matches this field.
        info?.inputType = inputType
        val inputConnection = PasteInputConnection(this, false)
        inputConnection.setCommitListener(object : PasteInputConnection.CommitTextListener {
            override fun onCommitText(sequence: CharSequence?, newCursorPosition: Int) {
                // Null or empty commits are dropped; every other keyboard commit is forwarded,
                // whether or not it came from a paste.
                if (sequence == null || sequence.isEmpty()) return
                onPasteCallback?.onPasteCommitted(sequence)
            }
        })
        return inputConnection
    }

    interface PasteCallback {
        fun onPasteFromClipboard(text: CharSequence)
        fun onPasteCommitted(text: CharSequence)
    }
}
