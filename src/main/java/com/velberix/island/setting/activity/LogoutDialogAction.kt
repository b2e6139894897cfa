/*
 * A confirm listener that closes the dialog, then asks the account service to log out only when
 * the network is connected. A null service skips the call.
 */
package com.velberix.island.setting.activity

import com.galbelix.account.export.services.AccountServiceLocator
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.xiaomi.bn.utils.coreutils.NetworkUtils

internal object LogoutDialogAction : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
        if (NetworkUtils.isConnected()) {
            AccountServiceLocator.accountService?.logout()
        }
    }
}
