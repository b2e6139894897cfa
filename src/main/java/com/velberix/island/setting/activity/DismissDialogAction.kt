/*
 * A stateless shared dialog listener that only closes the dialog it was tapped in.
 */
package com.velberix.island.setting.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

internal object DismissDialogAction : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }
}
