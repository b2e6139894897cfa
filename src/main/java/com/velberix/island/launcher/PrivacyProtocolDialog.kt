/*
 * Shows the privacy policy page in an embedded web view inside a dialog that can be left only
 * through its two buttons. Agreeing records through AppPrefs that the dialog was shown, closes the
 * dialog and then fires confirmCallback. Cancelling closes the dialog and exits the app. Both
 * paths go through the overridden dismiss, which destroys the web view before the base dialog
 * closes. Each handler first yields to PatchProxy and returns early if the proxy handled the
 * click.
 */
package com.velberix.island.launcher

import android.content.Context
import android.view.View
import android.widget.TextView
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonbase.AppUrls
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.util.ProcessUtils
import com.galbelix.commonres.widget.BaseDialog
import com.galbelix.webview.WebViewContainer
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.aop.AopAutoTrackHelper
import io.reactivex.functions.Consumer

class PrivacyProtocolDialog(context: Context) : BaseDialog(context) {
    /**
     * Invoked with a null argument after an agree click, once the dialog is dismissed; while it is
     * null, agreeing only records the flag and closes the dialog.
     */
    var confirmCallback: Consumer<Any?>? = null

    private var webViewContainer: WebViewContainer? = null
    private var agreeButton: TextView? = null
    private var cancelButton: TextView? = null

    init {
        AppMethodBeat.i(14753)
        setContentLayout(R.layout.dialog_protocol)
        // Outside taps and the back key are both disabled, so the agree and cancel buttons are the
        // only ways out.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        webViewContainer = contentView.findViewById(R.id.web_view_container)
        agreeButton = contentView.findViewById(R.id.tv_agree)
        cancelButton = contentView.findViewById(R.id.tv_cancel)

        webViewContainer?.loadUrl(AppUrls.privacyAssetUrl)

        agreeButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AppMethodBeat.i(14754)
                if (PatchProxy.proxy(arrayOf<Any?>(view), this, changeQuickRedirect, false, 2526,
                                arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                    AopAutoTrackHelper.trackViewOnClick(view)
                    AppMethodBeat.o(14754)
                    return
                }
                AppPrefs.markProtocolDialogShown()
                dismiss()
                confirmCallback?.accept(null)
                AopAutoTrackHelper.trackViewOnClick(view)
                AppMethodBeat.o(14754)
            }
        })

        cancelButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AppMethodBeat.i(14755)
                if (PatchProxy.proxy(arrayOf<Any?>(view), this, changeQuickRedirect, false, 2527,
                                arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                    AopAutoTrackHelper.trackViewOnClick(view)
                    AppMethodBeat.o(14755)
                    return
                }
                dismiss()
                // Dismiss runs first, so the web view is destroyed before the process exits.
                ProcessUtils.exitApp()
                AopAutoTrackHelper.trackViewOnClick(view)
                AppMethodBeat.o(14755)
            }
        })
        AppMethodBeat.o(14753)
    }

    public override fun dismiss() {
        AppMethodBeat.i(14752)
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 2525,
                        arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(14752)
            return
        }
        // Destroying the web view here covers both button paths, since each one closes the dialog
        // through this method.
        webViewContainer?.destroy()
        super.dismiss()
        AppMethodBeat.o(14752)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
