/*
 * Shows a full-width dialog at the bottom of the screen for typing a barrage comment and passing
 * it to a callback. The init block sets up the window and then inflates the layout, so the views
 * exist once construction ends. A text watcher enables the post button and shows the clear button
 * only while the trimmed input is not empty. Posting dismisses the dialog first and then passes
 * the untrimmed text to onSubmit. Dismissal removes the back-press listener that show installs,
 * hides the keyboard and stores the current input in PlayerPrefs.
 */
package com.velberix.island.playerview.barrage

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import com.velberix.island.playerview.R
import com.velberix.island.playerview.PlayerPrefs
import com.galbelix.commonres.widget.SafeDialog
import com.galbelix.commonres.widget.shape.BackPressListener
import com.galbelix.commonres.widget.shape.BackShapeEditText
import com.xiaomi.bn.utils.coreutils.KeyboardUtils

/**
 * @description 发送弹幕弹窗界面
 */
class PostBarrageDialog (context : Context, val callback: PostCallback?)
      : SafeDialog(context, R.style.BarrageDialogStyle){

    private var inputField: BackShapeEditText? = null
    private var postButton: AppCompatImageView? = null
    private var clearButton: AppCompatImageView? = null

    /**
     * Read only once, when init builds the view, and it is still null at that point; later preset
     * text goes through setPresetText.
     */
    private var initialText: String? = null
    init {
        // Android requires requestFeature before content is added, so this must come before
        // setContentView.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        val attrs = window?.attributes
        attrs?.width = WindowManager.LayoutParams.MATCH_PARENT
        attrs?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        window?.setWindowAnimations(R.style.SlidingDialogAnimation)
        // The width and height changes take effect only when the attributes are assigned back
        // here.
        window?.attributes = attrs
        window?.setGravity(Gravity.BOTTOM)
        setContentView(createContentView(context))
    }

    interface PostCallback {
        fun onSubmit(text: String)
    }

    /**
     * Clears the field and then appends the text only when it is not empty, so null leaves the
     * field blank while initialText still updates.
     */
    fun setPresetText(text: String?) {
        initialText = text
        inputField?.setText("")
        if (!text.isNullOrEmpty()) inputField?.append(text)
    }

    private fun createContentView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_post_barrage, null)
        inputField = view.findViewById(R.id.et_input)
        postButton = view.findViewById(R.id.iv_post)
        clearButton = view.findViewById(R.id.iv_clear)
        inputField!!.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Input made only of whitespace counts as empty: "   " trims to length 0, which
                // disables post and hides clear.
                val length = s?.toString()?.trim()?.length ?: 0
                val validInput = length > 0
                postButton?.setEnabled(validInput)
                clearButton?.visibility = if (!validInput) View.GONE else View.VISIBLE
            }
        })
        // The dialog is dismissed before the callback runs, so PlayerPrefs already holds the text
        // when onSubmit receives it, and the text is not trimmed.
        postButton!!.setOnClickListener() {
            dismiss()
            val text: String = inputField!!.text.toString()
            callback?.onSubmit(text)
        }
        clearButton!!.setOnClickListener {
            inputField?.setText("")
        }
        inputField?.append(initialText ?: "")
        return view
    }

    override fun show() {
        super.show()
        // The listener is installed on each show and cleared in dismiss, so a back press from the
        // field closes the dialog.
        inputField?.listener = (object : BackPressListener{
            override fun onBack() {
                dismiss()
            }
        })
    }


    override fun dismiss() {
        inputField?.apply {
            clearListener()
            KeyboardUtils.hideSoftInput(this)
            // This saves whatever is in the field, including text that was just submitted.
            PlayerPrefs.setLastBarrageInput(text.toString())
        }
        super.dismiss()
    }
}
