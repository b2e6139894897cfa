/*
 * Shows a guide overlay inside the given parent view. Tapping either the overlay or its button
 * records in AppPrefs that the guide was seen, removes the overlay and runs the dismiss callback.
 */
package com.velberix.island.home.view.map.popup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import com.velberix.island.home.R
import com.galbelix.commonbase.account.AppPrefs

class IslandGuidePopup(private val context: Context, private val parentView: ViewGroup){
    private var popupView: View? = null
    private var dismissCallback: (() -> Unit )? = null

    fun setDismissCallback(callback:(() -> Unit )?) {
        dismissCallback = callback
    }

    private fun inflateView() {
        val inflateView = LayoutInflater.from(context)
            .inflate(R.layout.view_island_guide_popup, null)
        parentView.addView(inflateView)
        inflateView.setOnClickListener {
            confirm()
        }
        popupView = inflateView


        popupView?.findViewById<AppCompatButton>(R.id.mKnowBtn)?.setOnClickListener {
            confirm()
        }
    }

    private fun confirm() {
        // The flag is saved before the callback runs, so the callback already sees the guide as
        // done.
        AppPrefs.setIslandGuided(true)
        hide()
        dismissCallback?.invoke()
    }

    fun show() {
        // Removes any earlier overlay first, so repeated show calls do not stack copies in the
        // parent.
        hide()
        inflateView()
    }

    fun hide() {
        popupView?.let {
            it.visibility = View.GONE
            if (parentView.indexOfChild(it) != -1) {
                parentView.removeView(it)
            }
        }
    }
}
