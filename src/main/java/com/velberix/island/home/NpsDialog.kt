/*
 * Shows a rating prompt. Its action button records that the user went to rate, opens the app's
 * comment page and logs a click, while the close icon only dismisses. Each show logs a window-show
 * event for the given page.
 */
package com.velberix.island.home

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.galbelix.commonbase.statistics.WindowTracker
import com.galbelix.commonbase.util.openAppComments
import com.galbelix.commonres.widget.BaseDialog

class NpsDialog(context: Context, private val pageName: String) : BaseDialog(context) {

    init {
        setContentLayout(R.layout.dialog_nps)
        val tvAction = contentView.findViewById<AppCompatTextView>(R.id.tv_action)
        val ivClose = contentView.findViewById<AppCompatImageView>(R.id.iv_close)
        tvAction?.setOnClickListener(View.OnClickListener {
            // Stored first so the scheduler stops offering the dialog once the user has chosen to
            // rate.
            HomePrefs.markNpsDialogGotoMark()
            openAppComments(context, context.packageName)
            WindowTracker.trackWindowClick(pageName, "好评引导", "好评")

            dismiss()
        })
        ivClose?.setOnClickListener { dismiss() }
        setBackgroundRes(R.color.transparent)
    }

    override fun show() {
        WindowTracker.trackWindowShow(pageName, "好评引导")
        super.show()
    }
}
