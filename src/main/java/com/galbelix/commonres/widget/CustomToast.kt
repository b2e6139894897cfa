/*
 * Swaps the standard toast content for an inflated custom layout and drives its text through the
 * layout's R.id.tv_msg view. The companion's layout-taking makeText builds an instance from the
 * application context, sets the message and stores the duration. The resource-id overloads and the
 * CharSequence overload fall back to R.layout.layout_toast and delegate to it. Every method
 * brackets its body with AppMethodBeat.i and AppMethodBeat.o calls using a per-method number.
 */
package com.galbelix.commonres.widget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.galbelix.commonres.R
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.utils.coreutils.AppContext

class CustomToast(
    context: Context,
    layoutRes: Int
) : Toast(context) {

    /**
     * Stays null when the inflated layout has no R.id.tv_msg, so setMessage and setMessageGravity
     * then do nothing.
     */
    private var messageView: TextView? = null

    init {
        AppMethodBeat.i(18769)
        val inflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Assigning the inflated root to view replaces the toast's default content, so the layout
        // must contain everything the toast shows.
        view = inflater.inflate(layoutRes, null)
        messageView = view?.findViewById(R.id.tv_msg)
        // Centred with zero offsets by default; setToastGravity can move it afterwards.
        setGravity(Gravity.CENTER, 0, 0)
        AppMethodBeat.o(18769)
    }

    fun setMessage(message: CharSequence) {
        AppMethodBeat.i(18766)
        messageView?.apply {
            text = message
        }
        AppMethodBeat.o(18766)
    }

    /**
     * Aligns text inside the message view, unlike setToastGravity, which positions the whole toast
     * on screen.
     */
    fun setMessageGravity(gravity: Int) {
        AppMethodBeat.i(18767)
        messageView?.apply {
            this.gravity = gravity
        }
        AppMethodBeat.o(18767)
    }

    fun setToastGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        AppMethodBeat.i(18768)
        setGravity(gravity, xOffset, yOffset)
        AppMethodBeat.o(18768)
    }

    companion object ToastFactory {
        @JvmStatic
        fun makeText(
            layoutRes: Int,
            msg: CharSequence,
            duration: Int
        ): CustomToast {
            AppMethodBeat.i(18771)
            val toast = CustomToast(
                AppContext.applicationContext(),
                layoutRes
            ).apply {
                setMessage(msg)
                this.duration = duration
            }
            AppMethodBeat.o(18771)
            return toast
        }

        /**
         * Resolves msgId through the application context's getString, so an unknown id throws
         * Resources.NotFoundException before any toast is built.
         */
        @JvmStatic
        fun makeTextFromResource(msgId: Int, duration: Int): CustomToast {
            AppMethodBeat.i(18772)
            val toast = makeText(
                R.layout.layout_toast,
                AppContext.applicationContext().getString(msgId),
                duration
            )
            AppMethodBeat.o(18772)
            return toast
        }

        // Other names callers use for makeTextFromResource.
        @JvmStatic
        fun make(msgId: Int, duration: Int): CustomToast = makeTextFromResource(msgId, duration)

        @JvmStatic
        fun makeText(msgId: Int, duration: Int): CustomToast = makeTextFromResource(msgId, duration)

        /**
         * Only builds the toast, like the other factories; the caller still has to call show().
         */
        @JvmStatic
        fun showText(msgId: Int, duration: Int): CustomToast = makeTextFromResource(msgId, duration)

        /**
         * The CharSequence parameter type separates this overload from makeText(msgId: Int,
         * duration: Int) for both Kotlin and Java callers.
         */
        @JvmStatic
        fun makeText(
            msg: CharSequence,
            duration: Int
        ): CustomToast {
            AppMethodBeat.i(18773)
            val toast = makeText(
                R.layout.layout_toast,
                msg,
                duration
            )
            AppMethodBeat.o(18773)
            return toast
        }
    }
}
