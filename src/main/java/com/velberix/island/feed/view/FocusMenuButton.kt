/*
 * Menu tab that inflates a title, a dot and an underline from one layout and restyles them through
 * setSelected. Selecting shows the underline, makes the title bold and black, and hides the dot.
 * Deselecting greys the title, makes it normal weight and hides the underline, but leaves the dot
 * as it was. While the tab is unselected, only setPointEnable changes the dot.
 */
package com.velberix.island.feed.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velberix.island.feed.R

class FocusMenuButton(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private var titleView: TextView? = null
    private var pointView: View? = null
    private var underlineView: View? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_focus_menu_button, this)
        titleView = findViewById(R.id.menu_title)
        pointView = findViewById(R.id.menu_point)
        underlineView = findViewById(R.id.menu_underline)
        // The title comes from the FocusMenuButton text attribute, and the TypedArray is recycled
        // as soon as it has been read.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.FocusMenuButton)
        // A missing attribute gives null, which leaves the title text from the inflated layout
        // unchanged.
        setTitle(ta.getString(R.styleable.FocusMenuButton_text))
        ta.recycle()
    }

    private fun setTitle(title: String?) {
        if (title != null) {
            titleView?.text = title
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            setPointEnable(false)
            titleView?.run {
                setTextColor(Color.BLACK)
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            underlineView?.apply {
                visibility = View.VISIBLE
            }
        } else {
            titleView?.run {
                // Alpha 0x33 is 51 of 255, about 20% opacity, so the unselected title is a faint
                // grey.
                setTextColor(Color.parseColor("#33000000"))
                typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
            underlineView?.apply {
                visibility = View.GONE
            }
        }
    }

    fun setPointEnable(enabled: Boolean) {
        if (enabled) {
            pointView?.visibility = View.VISIBLE
        } else {
            pointView?.visibility = View.GONE
        }
    }
}
