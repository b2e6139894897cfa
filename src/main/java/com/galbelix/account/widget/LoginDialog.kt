/*
 * Dialog that shows the login layout at a fixed 280dp width with its height wrapping the content.
 * It wires links that open the agreement or privacy page in the common web view route, plus a
 * close button. The class is open, so subclasses inherit this layout and wiring from init.
 */
package com.galbelix.account.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import com.galbelix.account.R
import com.galbelix.commonbase.AppUrls
import com.galbelix.commonres.widget.BaseDialog
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.sankuai.waimai.router.common.DefaultUriRequest

open class LoginDialog(context: Context) : BaseDialog(context) {

    init {
        val params = ViewGroup.MarginLayoutParams(ScreenUtils.dp2px(280f),
                ViewGroup.LayoutParams.WRAP_CONTENT)
        val inflate = View.inflate(context, R.layout.dialog_login, null)
        setContentView(inflate, params)
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
        // shows.
        setBackground(ColorDrawable(0))
        bindProtocolLinks()
    }

    private fun bindProtocolLinks() {
        // Each link starts a router request to "/commonWebView" with the page URL and show_title
        // set to false.
        this.findViewById(R.id.tv_user_protocol).setOnClickListener {
            DefaultUriRequest(context, "/commonWebView")
                    .putExtra("url", AppUrls.agreementUrl)
                    .putExtra("show_title",false)
                    .start()
        }
        this.findViewById(R.id.tv_privacy).setOnClickListener {
            DefaultUriRequest(context, "/commonWebView")
                    .putExtra("url", AppUrls.privacyUrl)
                    .putExtra("show_title",false)
                    .start()
        }

        // Opens the same agreementUrl as the user protocol link.
        this.findViewById(R.id.tv_service_protocol).setOnClickListener {
            DefaultUriRequest(context, "/commonWebView")
                    .putExtra("url", AppUrls.agreementUrl)
                    .putExtra("show_title",false)
                    .start()
        }
        // Dismisses the dialog without any other action.
        this.findViewById(R.id.iv_close).setOnClickListener {
            this.dismiss()
        }
    }
}
