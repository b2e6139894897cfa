/*
 * Base for overlay views: createView runs from the base constructor, before subclass property
 * initializers. The base consumes clicks on the view so they do not reach views beneath it.
 */
package com.galbelix.player.overlay

import android.view.View
import android.view.ViewGroup

abstract class BaseOverlay(
    parent: ViewGroup
) {

    /**
     * overlay的view对象
     */
    val view = createView(parent)

    init {
        view.setOnClickListener {
            // block the click
        }
    }

    /**
     * 实例化view
     */
    abstract fun createView(parent: ViewGroup): View

    /**
     * overlay展示时调用
     */
    abstract fun onShow()

    /**
     * overlay隐藏时调用，即空闲状态
     */
    abstract fun onHide()

    /**
     * overlay回调
     */
    var listener: ClickListener? = null

    interface ClickListener {
        fun onViewClicked(view: View?)
    }
}
