package com.velberix.island.setting.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.dialog.a_2

/**
 * Stateless singleton shared by dialogs. It only dismisses, so index is unused.
 */
internal object DismissDialogAction : QMUIDialogAction.a_2 {
    override fun onClick(dialog: a_2, index: Int) {
        dialog.dismiss()
    }
}
