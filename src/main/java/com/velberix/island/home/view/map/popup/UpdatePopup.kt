/*
 * Adds the update prompt view to the parent as soon as the popup is constructed. showUpdatePrompt
 * then fills it with a failure message and two buttons. Either button hides both buttons, switches
 * the message to the updating text and runs its own callback: the update button runs onUpdate and
 * the cancel button runs onRetry. hide removes the view from the parent, and nothing in this class
 * adds it back afterwards.
 */
package com.velberix.island.home.view.map.popup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.velberix.island.home.R

class UpdatePopup(private val context: Context,private val parentView: ViewGroup) {
    private var view:View? = null

    init {
        inflateView()
    }

    private fun inflateView() {
        // Inflating with a null root ignores the layout_ attributes on the XML root, so the
        // parent's addView defaults size the view.
        this.view = LayoutInflater.from(context).inflate(R.layout.view_island_update_popup, null).also {
            parentView.addView(it)
        }
    }

    fun hide(){
        view?.let {
            it.visibility = View.GONE
            if (parentView.indexOfChild(it) != -1){
                parentView.removeView(it)
            }
        }
    }

    fun showUpdatePrompt(onUpdate: (() -> Unit)?, onRetry: (() -> Unit)?) {
        view?.let { contentView ->
            val msgView = contentView.findViewById<AppCompatTextView>(R.id.mTvMsg)
            val updateButton = contentView.findViewById<AppCompatButton>(R.id.mUpdateBtn)
            val cancelButton = contentView.findViewById<AppCompatButton>(R.id.mCancelBtn)

            msgView?.setText(R.string.island_map_package_failed)

            updateButton?.apply {
                visibility = View.VISIBLE
                this.setOnClickListener(UpdateClickListener(this, cancelButton, msgView, onUpdate, onRetry))
            }
            cancelButton?.apply {
                visibility = View.VISIBLE
                // The cancel button gets the retry listener, so tapping it runs onRetry rather
                // than only dismissing the prompt.
                this.setOnClickListener(RetryClickListener(this, updateButton, msgView, onUpdate, onRetry))
            }
        }
    }

    /**
     * Runs only onUpdate. The onRetry it is given is never invoked here.
     */
    class UpdateClickListener(
        private val updateButton: AppCompatButton,
        private val cancelButton: AppCompatButton?,
        private val msgView: AppCompatTextView?,
        private val onUpdate: (() -> Unit)?,
        private val onRetry: (() -> Unit)?
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            updateButton.visibility = View.GONE
            cancelButton?.visibility = View.GONE
            msgView?.setText(R.string.island_map_package_updating)
            onUpdate?.invoke()
        }
    }

    /**
     * It receives the cancel button as retryButton. Only onRetry is invoked here, never onUpdate.
     */
    class RetryClickListener(
        private val retryButton: AppCompatButton,
        private val updateButton: AppCompatButton?,
        private val msgView: AppCompatTextView?,
        private val onUpdate: (() -> Unit)?,
        private val onRetry: (() -> Unit)?
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            retryButton.visibility = View.GONE
            updateButton!!.visibility = View.GONE
            msgView?.setText(R.string.island_map_package_updating)
            onRetry?.invoke()
        }
    }
}
