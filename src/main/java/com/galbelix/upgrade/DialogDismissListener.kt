/*
 * A single shared, stateless QMUI action listener that only dismisses the dialog whose action was
 * tapped, which makes it a plain cancel button; a patch in changeQuickRedirect can take over the
 * click.
 */
package com.galbelix.upgrade

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tencent.matrix.trace.core.AppMethodBeat

object DialogDismissListener : QMUIDialogAction.ActionListener {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    override fun onClick(dialog: QMUIDialog, i: Int) {
        AppMethodBeat.i(20390)
        if (PatchProxy.proxy(arrayOf(dialog, i), this, changeQuickRedirect, false, 8271, arrayOf(QMUIDialog::class.java, Int::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(20390)
            return
        }
        dialog.dismiss()
        AppMethodBeat.o(20390)
    }
}
