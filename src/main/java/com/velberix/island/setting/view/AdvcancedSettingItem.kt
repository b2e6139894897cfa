/*
 * Builds a settings row from XML attributes. It inflates a layout with a title, a subtitle and a
 * switch, then fills the texts from the AdvancedSettingItem styleable. The switch is shown only
 * when advanced_checked is true. The listener and checked state set later are passed straight to
 * that switch.
 */
package com.velberix.island.setting.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galbelix.commonres.widget.SwitchButton
import com.velberix.island.setting.R

/**
 * 高级设置项：标题、副标题，以及按属性显示的开关
 */
class AdvcancedSettingItem(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    /**
     * Records the last listener given to setOnCheckedChangeListener; assigning this property
     * directly does not reach the switch.
     */
    var onCheckedListener: SwitchButton.OnCheckedChangeListener? = null
    var switchButton: SwitchButton? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.item_advanced_setting, this)
        setWillNotDraw(false)
        background = resources.getDrawable(R.drawable.pref_item_background)
        val typedArray: TypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AdvancedSettingItem)
        val title = typedArray.getString(R.styleable.AdvancedSettingItem_advanced_title)
        val subTitle = typedArray.getString(R.styleable.AdvancedSettingItem_advanced_subtitle)
        val checked = typedArray.getBoolean(R.styleable.AdvancedSettingItem_advanced_checked, false)
        // The attribute values are already copied into locals, so the array can be recycled before
        // the views are filled.
        typedArray.recycle()
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvSubtitle).text = subTitle
        switchButton = findViewById(R.id.switchButton)
        // Despite its name, advanced_checked only controls visibility: the default of false hides
        // the switch, and its checked state is not touched here.
        switchButton!!.visibility = if (checked) View.VISIBLE else View.GONE
    }

    fun setOnCheckedChangeListener(onCheckedListener: SwitchButton.OnCheckedChangeListener) {
        this.onCheckedListener = onCheckedListener
        switchButton?.setOnCheckedChangeListener(onCheckedListener)
    }

    fun setChecked(checked: Boolean) {
        switchButton?.setChecked(checked)
    }
}
