/*
 * Shows a dialog pinned to the bottom of the screen and as wide as the screen, with three gender
 * options and a cancel button. Each option passes its code to the callback and then dismisses:
 * male 0, female 1, secret -1. Cancel dismisses without calling back. In init, the content layout
 * is set before the window is configured and the clicks are bound, so the views can be found.
 */
package com.velberix.island.setting.view

import android.content.Context
import android.view.Gravity
import androidx.constraintlayout.widget.Group
import com.galbelix.commonbase.util.setAllOnClickListener
import com.galbelix.commonres.widget.BaseDialog
import com.galbelix.commonres.widget.date_picker.ScreenUtil
import com.velberix.island.setting.R
import io.reactivex.functions.Consumer

/**
 * 性别选择弹窗，回调值：0 男，1 女，-1 保密
 */
class GenderPickerDialog(context: Context, val callback: Consumer<Int>) : BaseDialog(context) {
    init {
        setContentLayout(R.layout.dialog_gender_pick)
        configureWindow()
        bindGenderClicks()
    }

    override fun getThemeResId(): Int = R.style.DialogBottom

    private fun bindGenderClicks() {
        (findViewById(R.id.group_male) as Group).setAllOnClickListener {
            callback.accept(0)
            dismiss()
        }
        (findViewById(R.id.group_female) as Group).setAllOnClickListener {
            callback.accept(1)
            dismiss()
        }
        (findViewById(R.id.group_secret) as Group).setAllOnClickListener {
            callback.accept(-1)
            dismiss()
        }
        findViewById(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    private fun configureWindow() {
        // If the dialog has no window, the gravity and width stay unchanged.
        dialog.window?.let {
            val lp = it.attributes
            lp.gravity = Gravity.BOTTOM
            lp.width = ScreenUtil.getScreenWidth(context)
            // The changed gravity and width take effect only once the attributes are assigned back
            // to the window.
            it.attributes = lp
        }
    }
}
