/*
 * Shows a bottom-anchored comment input. The init block styles a transparent, full-width window. A
 * text watcher keeps the send button, clear button and length counter in sync and cuts input at
 * maxLength. A send click passes non-blank text and replyTarget to SubmitListener, then dismisses.
 * setReplyTo swaps the target and drops the draft, and show and dismiss attach and detach the
 * back-press listener.
 */
package com.velberix.island.feed.comment.ui

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.velberix.island.feed.R
import com.galbelix.commonres.widget.SafeDialog
import com.galbelix.commonres.widget.shape.BackPressListener
import com.galbelix.commonres.widget.shape.BackShapeEditText
import com.xiaomi.bn.utils.coreutils.KeyboardUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils

class CommentInputDialog(context: Context, private val mode: Int, private val listener: SubmitListener?) :
    SafeDialog(context, R.style.CommentDialogStyle) {

    private var inputEdit: BackShapeEditText? = null
    private var sendButton: AppCompatImageView? = null
    private var lengthText: TextView? = null
    private var clearButton: ImageView? = null
    private var replyTo: String? = null
    /**
     * Character cap enforced in onTextChanged; createContentView overrides it per mode, and any
     * mode other than 0 or 1 keeps this 100.
     */
    private var maxLength = 100

    /**
     * Opaque object handed back through onSubmit; compared with == in setReplyTo to decide whether
     * the draft is kept.
     */
    private var replyTarget: Any? = null

    init {
        // Window features must be requested before setContentView runs at the end of this block,
        // so this order matters.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)

        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        window?.setWindowAnimations(R.style.SlidingDialogAnimation)
        window?.attributes = lp
        window?.setGravity(Gravity.BOTTOM)
        window?.setDimAmount(0.0f)
        setContentView(createContentView(context))
    }

    private fun createContentView(context: Context): View {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_post_comment, null)
        bindViews(context, contentView)
        // maxLength is assigned after bindViews has attached the watcher, which works because the
        // watcher reads it only when text changes.
        when (mode) {
            0 -> {
                maxLength = 880
            }
            1 -> {
                maxLength = 100
            }
        }
        return contentView
    }

    private fun bindViews(context: Context, view: View) {
        inputEdit = view.findViewById(R.id.et_input)
        sendButton = view.findViewById(R.id.iv_post)
        lengthText = view.findViewById(R.id.tv_input_length)
        inputEdit!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Blank text, including only spaces, disables sending and hides the clear button,
                // though the counter still counts those spaces.
                sendButton?.isEnabled = p0.isNullOrBlank().not()
                clearButton?.visibility = if (p0.isNullOrBlank()) View.GONE else View.VISIBLE
                lengthText!!.text = context.getString(R.string.comment_input_length, p0?.length ?: 0)
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (p0.isNullOrBlank().not()) {
                    // Example with mode 1: pasting 120 characters shows the hint, keeps the first
                    // 100 and puts the cursor at the end; the setText call fires this watcher
                    // again with exactly 100 characters, so it does not repeat.
                    if (p0!!.length > maxLength) {
                        ToastUtils.showText(context.getString(R.string.comment_text_over_length_hint, maxLength))
                        inputEdit?.setText(p0.toString().substring(0, maxLength))
                        inputEdit?.setSelection(maxLength)
                    }
                }
            }
        })
        if (replyTo != null)
            inputEdit!!.hint = context.getString(R.string.comment_reply, replyTo)
        sendButton!!.isEnabled = false
        sendButton!!.setOnClickListener {
            val input = inputEdit!!.text.toString()
            // Second blank check at send time; a blank draft shows a toast and leaves the dialog
            // open.
            if (input.isBlank()) {
                ToastUtils.showRes(R.string.empty_reply_toast)
                return@setOnClickListener
            }
            listener?.onSubmit(input, replyTarget)
            dismiss()
        }
        lengthText!!.text = context.getString(R.string.comment_input_length, 0)

        clearButton = view.findViewById(R.id.iv_clear)
        clearButton?.setOnClickListener {
            inputEdit?.setText("")
        }
    }

    override fun show() {
        super.show()
        // The back listener is attached on every show and detached in dismiss, so a reshown dialog
        // gets a fresh one.
        inputEdit?.listener = (object : BackPressListener {
            override fun onBack() {
                dismiss()
            }
        })
    }

    fun setReplyTo(name: String?, target: Any?) {
        // The same target as before returns early and keeps the draft; because replyTarget starts
        // null, a first call with a null target changes nothing, not even the hint.
        if (replyTarget == target)
            return
        replyTarget = target
        inputEdit?.hint =
            if (name == null)
                context.getString(R.string.comment_input_hint)
            else
                context.getString(R.string.comment_reply, name)
        inputEdit?.text = null
    }

    fun isActivityGone() {
        inputEdit?.text = null
    }

    override fun dismiss() {
        // Clears the edit text's listener and hides the soft keyboard before the window itself is
        // dismissed.
        inputEdit?.apply {
            clearListener()
            KeyboardUtils.hideSoftInput(this)
        }
        super.dismiss()
    }

    interface SubmitListener {
        fun onSubmit(content: String, target: Any?)
    }
}
