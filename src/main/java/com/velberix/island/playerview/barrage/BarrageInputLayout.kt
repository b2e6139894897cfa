/*
 * Hosts the barrage on/off switch and the tap-to-type input row, keeps them in step with the
 * stored barrage preference, and forwards typed text to a bound BarrageController. onFinishInflate
 * reads the preference and wires both clicks. Toggling flips the preference, updates the switch,
 * the layout and the controller, and posts the new state on an event bus. Tapping the input row
 * switches barrage on if it is off, then shows a PostBarrageDialog that is built once and reused.
 * Submitting from it runs the host-supplied precondition before sending. bindPlayer supplies the
 * controller and view mode that sending and mode-dependent layout rely on.
 */
package com.velberix.island.playerview.barrage

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.playerview.R
import com.velberix.island.playerview.PlayerPrefs
import com.velberix.island.playerview.PlayerViewMode
import com.velberix.island.playerview.VideoOperateListener
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonres.view.ExpandableLayout
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.aop.AopAutoTrackHelper
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import io.reactivex.functions.Action

class BarrageInputLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Found in onFinishInflate; its selected state mirrors whether barrage is open.
     */
    private var switchButton: AppCompatImageView? = null
    /**
     * Collapsible row holding the input; it is expanded or collapsed instead of hidden in
     * immersive mode or landscape.
     */
    private var inputContainer: ExpandableLayout? = null

    companion object {
        // Set when a hot-fix patch takes over methods of this class
        @JvmField
        var patchRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Built on the first tap and reused. Its callback reads this layout's fields at submit time,
     * so later calls to setSendPrecondition or bindPlayer still take effect.
     */
    private var inputDialog: PostBarrageDialog? = null
    /**
     * Set by bindPlayer. While it is null, submitted text is not sent and the finish callback does
     * not fire.
     */
    private var playEndView: BarrageController? = null
    /**
     * Captured after each showBarrage and by saveVisibility, so restoreVisibility can reapply it
     * after the visibility has been changed elsewhere.
     */
    private var savedVisibility: Int = 0
    /**
     * Null until bindPlayer. A null mode counts as non-immersive in showBarrage.
     */
    private var viewMode: PlayerViewMode? = null
    /**
     * Receives an Action that performs the actual send, so the host decides whether and when to
     * run it. If it is never set, nothing invokes the Action and submitted text is dropped.
     */
    private var sendPrecondition: ((Action) -> Unit)? = null
    /**
     * Receives the controller's success flag after a send attempt.
     */
    private var sendFinishCallback: ((Boolean) -> Unit)? = null

    init {
        AppMethodBeat.i(14916)
        AppMethodBeat.o(14916)
    }

    fun setSendPrecondition(barrageSendPreConditionAction: (Action) -> Unit) {
        AppMethodBeat.i(14912)
        if (PatchProxy.proxy(arrayOf<Any?>(barrageSendPreConditionAction), this@BarrageInputLayout, patchRedirect, false, 2662, arrayOf<Class<*>>(Function1::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14912)
            return
        }
        sendPrecondition = barrageSendPreConditionAction
        AppMethodBeat.o(14912)
    }

    fun setBarrageSendFinishCallback(barrageSendFinishCallback: (Boolean) -> Unit) {
        AppMethodBeat.i(14913)
        if (PatchProxy.proxy(arrayOf<Any?>(barrageSendFinishCallback), this@BarrageInputLayout, patchRedirect, false, 2663, arrayOf<Class<*>>(Function1::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14913)
            return
        }
        sendFinishCallback = barrageSendFinishCallback
        AppMethodBeat.o(14913)
    }

    private fun toggleBarrage() {
        AppMethodBeat.i(14904)
        if (PatchProxy.proxy(arrayOf<Any?>(), this@BarrageInputLayout, patchRedirect, false, 2654, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(14904)
            return
        }
        // The preference is flipped and stored first, so the UI update and the event post both use
        // the new value. For example, open=true becomes false: the switch is deselected and the
        // row hides or collapses.
        val barrageOpen = !PlayerPrefs.isBarrageOpen()
        PlayerPrefs.setBarrageOpen(barrageOpen)
        updateBarrageState(barrageOpen, true)
        // Lets other observers of "barrage_state_changed" follow the switch; the posted value
        // equals the stored preference.
        LiveEventBus.get("barrage_state_changed", Boolean::class.java).post(barrageOpen)
        AppMethodBeat.o(14904)
    }

    private fun showInputDialog() {
        AppMethodBeat.i(14905)
        if (PatchProxy.proxy(arrayOf<Any?>(), this@BarrageInputLayout, patchRedirect, false, 2655, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(14905)
            return
        }
        if (inputDialog == null) {
            val dialogContext = context
            inputDialog = PostBarrageDialog(dialogContext, object : PostBarrageDialog.PostCallback {
                override fun onSubmit(text: String) {
                    AppMethodBeat.i(14921)
                    if (PatchProxy.proxy(arrayOf<Any?>(text), this, patchRedirect, false, 2668, arrayOf<Class<*>>(String::class.java), Void.TYPE).isSupported) {
                        AppMethodBeat.o(14921)
                        return
                    }
                    // The send is wrapped in an Action and handed to the precondition rather than
                    // run directly, so it may run later or not at all.
                    sendPrecondition?.invoke(object : Action {
                        override fun run() {
                            AppMethodBeat.i(14922)
                            if (PatchProxy.proxy(arrayOf<Any?>(), this, patchRedirect, false, 2669, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
                                AppMethodBeat.o(14922)
                                return
                            }
                            // The publish click is tracked only when the hosting context
                            // implements VideoOperateListener; other contexts skip tracking.
                            val operateListener = context as? VideoOperateListener
                            if (operateListener != null) {
                                operateListener.trackVideoOperate("click_publish_danmu")
                            }
                            // Copied into a local so the null check and the call see the same
                            // controller.
                            val controller = playEndView
                            if (controller != null) {
                                controller.sendComment(text, object : (Boolean) -> Unit {
                                    override fun invoke(success: Boolean) {
                                        AppMethodBeat.i(14924)
                                        // The Boolean reaches the patch proxy as a byte, 1 for
                                        // true and 0 for false, like the other proxied Boolean
                                        // parameters in this class.
                                        if (PatchProxy.proxy(arrayOf<Any?>((if (success) 1 else 0).toByte()), this, patchRedirect, false, 2670, arrayOf<Class<*>>(Boolean::class.java), Void.TYPE).isSupported) {
                                            AppMethodBeat.o(14924)
                                            return
                                        }
                                        sendFinishCallback?.invoke(success)
                                        AppMethodBeat.o(14924)
                                    }
                                })
                            }
                            AppMethodBeat.o(14922)
                        }
                    })
                    AppMethodBeat.o(14921)
                }
            })
        }
        // The preset text is refreshed from the last stored input on every show, not only when the
        // dialog is created.
        inputDialog?.setPresetText(PlayerPrefs.getLastBarrageInput())
        inputDialog?.show()
        AppMethodBeat.o(14905)
    }

    fun showBarrage(show: Boolean, animate: Boolean)  {
        AppMethodBeat.i(14906)
        val params = arrayOf<Any?>((if (show) 1 else 0).toByte(), (if (animate) 1 else 0).toByte())
        if (PatchProxy.proxy(params, this@BarrageInputLayout, patchRedirect, false, 2656, arrayOf<Class<*>>(Boolean::class.java, Boolean::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14906)
            return
        }
        // In portrait, outside immersive mode, the whole view switches between VISIBLE (0) and
        // GONE (8). In immersive mode or landscape the view stays and only the input container
        // expands or collapses. For example, NORMAL in portrait with show=false gives GONE.
        if (viewMode != PlayerViewMode.IMMERSIVE && !ScreenUtils.isLandscape()) {
            setVisibility(if (!show) 8 else 0)
        }
        else {
            setExpanded(show, animate)
        }
        // Recorded even on the expand/collapse path, where the visibility itself is unchanged.
        savedVisibility = getVisibility()
        AppMethodBeat.o(14906)
    }

    private fun setExpanded(expand: Boolean, animate: Boolean) {
        AppMethodBeat.i(14907)
        val params = arrayOf<Any?>((if (expand) 1 else 0).toByte(), (if (animate) 1 else 0).toByte())
        if (PatchProxy.proxy(params, this@BarrageInputLayout, patchRedirect, false, 2657, arrayOf<Class<*>>(Boolean::class.java, Boolean::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14907)
            return
        }
        // Nothing happens while the container is null, that is, before onFinishInflate or when the
        // layout lacks it.
        if (expand) {
            if (null != inputContainer) {
                inputContainer!!.expand(animate)
            }
        }
        else if (null != inputContainer) {
            inputContainer!!.collapse(animate)
        }
        AppMethodBeat.o(14907)
    }

    fun updateBarrageState(enabled: Boolean, animate: Boolean)  {
        AppMethodBeat.i(14908)
        val params = arrayOf<Any?>((if (enabled) 1 else 0).toByte(), (if (animate) 1 else 0).toByte())
        if (PatchProxy.proxy(params, this@BarrageInputLayout, patchRedirect, false, 2658, arrayOf<Class<*>>(Boolean::class.java, Boolean::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14908)
            return
        }
        if (null != switchButton) {
            switchButton!!.isSelected = enabled
        }
        // Visibility follows the new state through showBarrage, which also refreshes
        // savedVisibility.
        showBarrage(enabled, animate)
        if (null != playEndView) {
            playEndView!!.setBarrageEnabled(enabled, PlayerViewMode.IMMERSIVE)
        }
        AppMethodBeat.o(14908)
    }

    fun bindPlayer(controller: BarrageController?, mode: PlayerViewMode?)  {
        AppMethodBeat.i(14909)
        if (PatchProxy.proxy(arrayOf<Any?>(controller, mode), this@BarrageInputLayout, patchRedirect, false, 2659, arrayOf<Class<*>>(BarrageController::class.java, PlayerViewMode::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14909)
            return
        }
        playEndView = controller
        viewMode = mode
        // Only NORMAL mode gets a fixed background colour and an immediate, unanimated sync with
        // the stored preference. Other modes keep their current state until updateBarrageState or
        // showBarrage is called.
        if (mode == PlayerViewMode.NORMAL) {
            setBackgroundColor(-16777216)
            showBarrage(PlayerPrefs.isBarrageOpen(), false)
        }
        AppMethodBeat.o(14909)
    }

    fun restoreVisibility()  {
        AppMethodBeat.i(14910)
        if (PatchProxy.proxy(arrayOf<Any?>(), this@BarrageInputLayout, patchRedirect, false, 2660, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(14910)
            return
        }
        // The stored value is reapplied only when it differs from the current visibility.
        if (savedVisibility != getVisibility()) {
            setVisibility(savedVisibility)
        }
        AppMethodBeat.o(14910)
    }

    fun saveVisibility()  {
        AppMethodBeat.i(14911)
        if (PatchProxy.proxy(arrayOf<Any?>(), this@BarrageInputLayout, patchRedirect, false, 2661, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(14911)
            return
        }
        savedVisibility = getVisibility()
        AppMethodBeat.o(14911)
    }

    public override fun onFinishInflate()  {
        AppMethodBeat.i(14903)
        if (PatchProxy.proxy(arrayOf<Any?>(), this@BarrageInputLayout, patchRedirect, false, 2653, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(14903)
            return
        }
        super.onFinishInflate()
        switchButton = findViewById(R.id.barrage_switch)
        inputContainer = findViewById(R.id.barrage_input_container)
        // The initial state comes from the preference without animation. Only setExpanded is used
        // here because viewMode is still null until bindPlayer.
        val barrageOpen = PlayerPrefs.isBarrageOpen()
        setExpanded(barrageOpen, false)
        if (null != switchButton) {
            switchButton!!.isSelected = barrageOpen
        }
        if (null != switchButton) {
            switchButton!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    AppMethodBeat.i(14919)
                    if (PatchProxy.proxy(arrayOf<Any?>(view), this, patchRedirect, false, 2666, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                        // Click tracking still runs when a patch handles the click.
                        AopAutoTrackHelper.trackViewOnClick(view)
                        AppMethodBeat.o(14919)
                        return
                    }
                    toggleBarrage()
                    AopAutoTrackHelper.trackViewOnClick(view)
                    AppMethodBeat.o(14919)
                }
            })
        }
        // The container is looked up again as a plain View, so the listener attaches to the same
        // container found above.
        val inputContainerView = findViewById<View>(R.id.barrage_input_container)
        if (null != inputContainerView) {
            inputContainerView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    AppMethodBeat.i(14920)
                    if (PatchProxy.proxy(arrayOf<Any?>(view), this, patchRedirect, false, 2667, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                        AopAutoTrackHelper.trackViewOnClick(view)
                        AppMethodBeat.o(14920)
                        return
                    }
                    // If barrage is off, the tap switches it on, with its event post, before the
                    // dialog opens.
                    if (!PlayerPrefs.isBarrageOpen()) {
                        toggleBarrage()
                    }
                    showInputDialog()
                    AopAutoTrackHelper.trackViewOnClick(view)
                    AppMethodBeat.o(14920)
                }
            })
        }
        AppMethodBeat.o(14903)
    }

}
