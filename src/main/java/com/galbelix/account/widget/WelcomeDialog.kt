/*
 * Shows a dialog with a circular avatar and a shortened nickname near the top of the screen, which
 * touching outside cannot close and which closes itself on a timer. The constructor builds the
 * whole view and registers a dismiss listener. show starts a three-second timer and keeps its
 * disposable in dismissDisposable. The dismiss listener disposes that timer, so closing the dialog
 * early cancels the pending automatic dismiss.
 */
package com.galbelix.account.widget

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.galbelix.account.R
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonres.widget.BaseDialog
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class WelcomeDialog(context: Context, imageUrl: String?, nickName: String?) : BaseDialog(context) {

    init {
        setContentLayout(R.layout.dialog_welcome)
        dialog.setCanceledOnTouchOutside(false)

        val ivAvatar = contentView.findViewById<AppCompatImageView>(R.id.iv_avatar)
        val tvName = contentView.findViewById<AppCompatTextView>(R.id.tv_name)
        val avatarUrl = imageUrl
        ImageLoader.newRequest(context)
                .load(avatarUrl)
                .circle()
                .preline()
                .into(ivAvatar)
        // Names longer than 10 characters are cut and end with "..."
        val name = when {
            nickName.isNullOrEmpty() -> ""
            nickName.length > 10 -> {
                // A 12-character nickname becomes its first 10 characters plus "...", 13
                // characters in all, while a name of exactly 10 characters is shown unchanged.
                nickName.substring(0, 10) + "..."
            }
            else -> nickName
        }
        tvName.text = name


        setBackgroundRes(R.color.transparent)
        dialog!!.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        // Because gravity is TOP, this is the offset down from the top edge, with 16 dp converted
        // to pixels for the screen density.
        dialog!!.window?.attributes?.y = ScreenUtils.dp2px(16.0f)

        dialog!!.setOnDismissListener {
            dismissDisposable?.dispose()
        }

    }

    override fun getThemeResId(): Int {
        return R.style.FloatDialog
    }

    private var dismissDisposable: Disposable? = null

    // Closes the dialog by itself three seconds after it is shown.
    override fun show() {
        super.show()
        // The empty error callback keeps a timer error from reaching RxJava's global error
        // handler.
        dismissDisposable = Observable.just("").delay(3, TimeUnit.SECONDS)
            .subscribe({
                dismiss()
            }, { })
    }
}
