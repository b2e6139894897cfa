/*
 * Shows a window-filling dialog whose content sits at the end edge, holding a narrow strip of icon
 * buttons, and reports taps by icon index to an optional listener. The constructor sets up the
 * window, then adds one 40dp icon per menuIcons entry in array order, so position n always means
 * the n-th drawable. The window stays unfocusable until it is shown. Dismissing clears the
 * listener, so no tap is reported after that.
 */
package com.velberix.island.feed.detail

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.velberix.island.feed.R
import com.galbelix.commonres.widget.BaseDialog
import com.xiaomi.bn.utils.coreutils.ScreenUtils

class MoreActionDialog(context: Context, listener: ItemClickListener?) : BaseDialog(context) {

    interface ItemClickListener {
        fun onItemClick(dialog: BaseDialog, position: Int)
    }

    var listener: ItemClickListener? = listener
        private set

    private var container: LinearLayout? = null

    init {
        setContentLayout(R.layout.dialog_more_landscape)
        setBackgroundRes(R.color.transparent)
        container = contentView?.findViewById(R.id.container)

        // The window spans the whole screen, so the END gravity below pins the content to the
        // right side in left-to-right layouts.
        dialog!!.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog!!.window?.attributes?.gravity = Gravity.END

        // Stays unfocusable until shown; the flag is cleared again in the show listener
        dialog!!.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        // Copies the host activity's system UI flags so the dialog keeps its bar state, falling
        // back to 0 when the context is not an Activity.
        dialog!!.window?.decorView?.systemUiVisibility = (context as? Activity)?.window?.decorView?.systemUiVisibility
            ?: 0
        container?.setBackgroundResource(R.drawable.bg_pick_speed_dialog_landscape)
        container?.layoutParams?.width = ScreenUtils.dp2px(96f)
        // The strip fills the window height.
        container?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT

        dialog?.setOnShowListener {
            dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }

        addIcons()

        // Taps on the content view that no icon consumes close the dialog.
        contentView?.setOnClickListener { dismiss() }
    }

    override fun getThemeResId(): Int {
        return R.style.DialogSlideFromRightNoBackground
    }

    private fun addIcons() {
        menuIcons.forEachIndexed { position, imageResId ->
            val iconView = AppCompatImageView(context)
            iconView.setImageResource(imageResId)
            iconView.setOnClickListener {
                // The position is the icon's index in menuIcons, not a view id.
                listener?.onItemClick(this, position)
            }
            container?.addView(iconView, LinearLayout.LayoutParams(ScreenUtils.dp2px(40f), ScreenUtils.dp2px(40f)))
        }
    }

    override fun dismiss() {
        // The setter is private, so after this the dialog can never report a tap again.
        listener = null
        super.dismiss()
    }

    companion object {
        /**
         * Order matters: each index here is the position passed to onItemClick.
         */
        private val menuIcons = arrayOf(
            R.drawable.ic_more_wechat_dark,
            R.drawable.ic_more_wechat_friends_dark,
            R.drawable.ic_more_copy_dark,
            R.drawable.ic_more_dislike_dark,
            R.drawable.ic_more_report_dark
        )
    }
}
