/*
 * Shows a dialog of radio buttons, one per configured playback speed, and reports the chosen speed
 * to a listener. In landscape it fills the screen height, aligns to the end, and slides in from
 * the right. In portrait it sits at the top and uses the bottom theme. Each button carries its
 * speed as a Float tag, and the change listener reads that tag back. Choosing a speed or tapping
 * outside the options dismisses the dialog. Dismissal also drops the listener, so no callback
 * arrives afterwards.
 */
package com.velberix.island.playerview

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import com.galbelix.commonres.widget.BaseDialog
import com.xiaomi.bn.utils.coreutils.ScreenUtils

/**
 * speed marks which option starts checked, and listener receives the user's choice.
 */
class SpeedPickerDialog(context: Context, private var speed: Float, private var listener: SpeedChangeListener?) :
    BaseDialog(context) {

    private val radioGroup: RadioGroup?

    val speedListener: SpeedChangeListener?
        get() = listener

    init {
        setContentLayout(R.layout.dialog_pick_speed)
        setBackgroundRes(R.color.transparent)
        radioGroup = contentView?.findViewById(R.id.radio_group)

        if (ScreenUtils.isLandscape()) {
            dialog!!.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            dialog!!.window?.attributes?.gravity = Gravity.END
            // The window is created unfocusable and given the activity's system UI visibility, so
            // it matches the activity's bar state. Focus is returned once the dialog is showing.
            dialog!!.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            dialog!!.window?.decorView?.systemUiVisibility =
                ((context as? Activity)?.window?.decorView?.systemUiVisibility ?: 0)
            radioGroup?.setBackgroundResource(R.drawable.bg_pick_speed_dialog_landscape)
            radioGroup?.layoutParams?.width = ScreenUtils.dp2px(144f)
            radioGroup?.layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT
            dialog?.setOnShowListener { dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) }
        } else {
            dialog!!.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            dialog!!.window?.attributes?.gravity = Gravity.TOP
            radioGroup?.layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
            radioGroup?.setBackgroundResource(R.drawable.bg_pick_speed_dialog)
        }

        initSpeedOptions()

        // Taps on the content area outside the buttons close the dialog.
        contentView?.setOnClickListener {
            dismiss()
        }
    }

    private fun initSpeedOptions() {
        // Ids from generateViewId are never 0, so if no option equals speed, check(0) leaves
        // nothing selected.
        var checkedId = 0
        val speeds = PlayerPrefs.getSpeedOptions()
        speeds?.let {
            // Portrait reverses the order, so the default list reads 0.75x at the top down to
            // 2.0x.
            for (speed in if (ScreenUtils.isLandscape()) speeds else speeds.reversed()) {
                val rb = createSpeedButton(speed)
                rb.tag = speed
                // This is an exact Float comparison, so 1.0f matches only an option that parses to
                // exactly 1.0.
                if (speed == this.speed) {
                    checkedId = rb.id
                }
                radioGroup?.addView(rb, RadioGroup.LayoutParams(-1, ScreenUtils.dp2px(44f)))
            }
            // The initial check happens before the listener is set, so it fires no callback.
            radioGroup?.check(checkedId)
            radioGroup?.setOnCheckedChangeListener { group, checkedId ->
                group.findViewById<View>(checkedId).tag.let {
                    if (it is Float) {
                        speedListener?.onSpeedChanged(it)
                        dismiss()
                    }
                }
            }
        }
    }

    private fun createSpeedButton(speed: Float): RadioButton {
        val rb = RadioButton(context)
        rb.id = View.generateViewId()
        rb.setButtonDrawable(0)
        rb.setBackgroundResource(0)
        rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (ScreenUtils.isLandscape()) 14f else 12f)
        rb.setTextColor(ContextCompat.getColorStateList(rb.context, R.color.speed_text_selector))
        rb.typeface = Typeface.createFromAsset(rb.resources.assets, "fonts/Mitype2018-100.otf")
        rb.gravity = Gravity.CENTER
        // Shows Kotlin's Float text, e.g. 1.0f becomes "1.0x" and 1.25f becomes "1.25x".
        rb.text = "${speed}x"
        return rb
    }

    override fun getThemeResId(): Int =
        if (ScreenUtils.isLandscape()) R.style.DialogSlideFromRightNoBackground else R.style.DialogBottomNoBackground

    override fun dismiss() {
        // Clearing first means any later checked change cannot reach the caller.
        listener = null
        super.dismiss()
    }
}
