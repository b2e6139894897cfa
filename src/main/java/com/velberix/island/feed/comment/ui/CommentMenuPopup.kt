/*
 * A focusable popup menu with copy, report-or-delete and reply items; each tap forwards to the
 * ActionListener set through setHandler, if any, and then dismisses the popup. setDeleteMode and
 * setHandler return the popup so they can be chained before showing, and showAsDropDown swallows
 * exceptions from the window.
 */
package com.velberix.island.feed.comment.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velberix.island.feed.R
import com.galbelix.commonbase.util.setQuickClickListener

class CommentMenuPopup(context: Context) : PopupWindow(context) {

    /**
     * Chooses which listener method the second item calls; false by default, so it reports unless
     * setDeleteMode(true) is called.
     */
    private var deleteMode: Boolean = false

    private val menuView: View
    private val context: Context

    /**
     * Null until setHandler runs; taps before that only dismiss the popup.
     */
    private var handler: ActionListener? = null

    init {
        this.context = context
        this.menuView = LayoutInflater.from(context).inflate(R.layout.dialog_comment_menu, null)
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_transparent))
        setWidth(LARGE_SIZE)
        setHeight(MEDIUM_SIZE)
        isClippingEnabled = false
        isOutsideTouchable = false
        isFocusable = true
        setContentView(menuView)
        bindMenuClicks()
    }

    private fun bindMenuClicks() {
        // 复制
        contentView.findViewById<TextView>(R.id.tvCopy)
            .setOnClickListener {
                handler?.copy()
                this.dismiss()
            }
        // 举报/删除
        contentView.findViewById<TextView>(R.id.tvReport)
            .setOnClickListener {
                if (deleteMode)
                    handler?.delete()
                else
                    handler?.report()
                this.dismiss()
            }
        // 回复
        contentView.findViewById<TextView>(R.id.tvReply)
            .setQuickClickListener {
                handler?.reply()
                this.dismiss()
            }
    }

    fun setDeleteMode(enable: Boolean): CommentMenuPopup {
        deleteMode = enable
        if (deleteMode)
            contentView.findViewById<TextView>(R.id.tvReport).text = "删除"
        return this
    }

    fun setHandler(callback: ActionListener): CommentMenuPopup {
        handler = callback
        return this
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int) {
        // Any exception from showing is printed and ignored, so the caller gets no signal that the
        // popup did not appear.
        try {
            super.showAsDropDown(anchor, xoff, yoff)
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }


    interface ActionListener {
        fun copy()
        fun report()
        fun reply()
        fun delete()
    }

}
