/*
 * Lets the user edit a self-introduction, starting from the text passed in the launch intent, with
 * a live character counter and a length cap read from AppPrefs. initView builds the top bar, wires
 * the confirm button, syncs the counter and attaches a watcher that recomputes the confirm state
 * after every edit, then raises the keyboard. Tapping confirm, or choosing save in the discard
 * dialog, goes through commitIntroduce, which checks the network, validates the text and posts it
 * on the IO dispatcher. The activity returns RESULT_OK carrying the edited text only for status
 * 200.
 */
package com.velberix.island.setting.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.Button
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import com.velberix.island.setting.R
import com.velberix.island.setting.api.UserEditService
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.base.BaseBackActivity
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.util.IntentUtils
import com.galbelix.commonres.widget.CustomHeaderBuilder
import com.galbelix.commonres.widget.shape.ShapeEditText
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.xiaomi.bn.utils.coreutils.KeyboardUtils
import com.xiaomi.bn.utils.coreutils.NetworkUtils
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserIntroduceEditActivity : BaseBackActivity() {
    /**
     * Read once when the activity is constructed; the input filter, the counter label and
     * validateContent all use this same value.
     */
    private val maxLength = AppPrefs.getUserSignLenLimit()
    /**
     * The text received at launch, which updateConfirmState compares against to detect a change.
     */
    private var introduceContent: String? = null
    private var confirmButton: Button? = null
    /**
     * True only while there is a changed, non-blank text; the cancel button uses it to decide
     * whether to ask before leaving.
     */
    private var submitEnabled = false

    override fun applyTheme() {
        super.applyTheme()
        StatusBarUtils.setLightMode(this, true)
    }

    private fun setupContentView() {
        setContentView(R.layout.activity_user_introduce_edit)
    }

    /**
     * The order matters: initTopBar creates confirmButton before initConfirmButton configures it,
     * and it loads the preset text before initTextWatcher reads its length.
     */
    override fun initView() {
        setupContentView()
        initTopBar()
        initConfirmButton()
        initTextWatcher()
        showKeyboardDelayed()
    }

    private fun initTopBar() {
        val topBar = findViewById<QMUITopBar>(R.id.top_bar)
        topBar?.setTitle(R.string.activity_user_introduce_edit)
        val leftBtn = findViewById<QMUITopBar>(R.id.top_bar)?.addLeftTextButton(R.string.cancel, R.id.qmui_topbar_item_left_back)
        // With no pending change, cancel leaves at once; otherwise the dialog decides. In both
        // cases the keyboard is hidden.
        leftBtn?.setOnClickListener {
            if (submitEnabled) showDiscardDialog()
            else onBackPressed()
            KeyboardUtils.hideSoftInput(this)
        }
        val leftLp = leftBtn?.layoutParams as? RelativeLayout.LayoutParams
        leftLp?.marginStart = ScreenUtils.dp2px(10f)
        leftLp?.height = ScreenUtils.dp2px(26f)
        leftLp?.addRule(RelativeLayout.CENTER_VERTICAL)
        confirmButton = findViewById<QMUITopBar>(R.id.top_bar)?.addRightTextButton(R.string.confirm, R.id.qmui_topbar_item_right)
        val rightLp = confirmButton?.layoutParams as? RelativeLayout.LayoutParams
        rightLp?.marginEnd = ScreenUtils.dp2px(10f)
        rightLp?.height = ScreenUtils.dp2px(26f)
        rightLp?.addRule(RelativeLayout.CENTER_VERTICAL)
        findViewById<AppCompatTextView>(R.id.tv_input_length).text = "0"
        introduceContent = intent.getStringExtra("introduce_content")
        introduceContent?.let {
            findViewById<ShapeEditText>(R.id.mIntroduceEt).setText(it)
        }
        // The filter is installed after the preset text, so a longer preset string stays whole;
        // only later edits are capped at maxLength.
        findViewById<ShapeEditText>(R.id.mIntroduceEt).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(
            maxLength))
    }

    private fun showDiscardDialog() {
        CustomHeaderBuilder(this, true, false)
            .setCancelable(false)
            .setMessage(R.string.dialog_cancel_introduce_title)
            .addAction(0, R.string.dialog_action_abandon, QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                dialog?.dismiss()
                // Abandon leaves without sending. Save runs the same path as the confirm button,
                // including the network and validation checks.
                onBackPressed()
            }
            .addAction(0, R.string.dialog_action_save, QMUIDialogAction.ACTION_PROP_POSITIVE) { dialog, _ ->
                dialog?.dismiss()
                commitIntroduce()
            }
            .create()
            .show()
    }

    /**
     * Runs once at setup so the counter and cursor reflect any preset text before the watcher
     * starts reacting to edits.
     */
    private fun initTextWatcher() {
        // initial sync
        var current = findViewById<ShapeEditText>(R.id.mIntroduceEt).text.toString().length
        val input = findViewById<AppCompatTextView>(R.id.tv_input_length)
        input.text = current.toString()
        if (current > 0) {
            // Puts the cursor after the preset text so that typing appends to it.
            findViewById<ShapeEditText>(R.id.mIntroduceEt).setSelection(current)
        }
        updateCounterColors(current)
        findViewById<ShapeEditText>(R.id.mIntroduceEt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                current = findViewById<ShapeEditText>(R.id.mIntroduceEt).text.toString().length
                updateCounterColors(current)
                findViewById<AppCompatTextView>(R.id.tv_input_length).text = current.toString()
                // Reached only if a preset text was already longer than the cap, because the
                // filter blocks typing past maxLength.
                if (current > maxLength) {
                    ToastUtils.showText(getString(R.string.edit_user_introduce_too_long_tip))
                }
                updateConfirmState()
            }
        })
    }

    private fun updateCounterColors(len: Int) {
        val inputLen = findViewById<AppCompatTextView>(R.id.tv_input_length)
        val limitLen = findViewById<AppCompatTextView>(R.id.tv_input_length2)
        inputLen.setTextColor(resources.getColor(if (len == 0) R.color.black_type1_50 else R.color.black_type1_90))
        // The counter is muted at zero length, and the limit label darkens only at the exact
        // limit. For example, with a limit of 30 it darkens at 30 characters and stays muted at
        // 29.
        limitLen.setTextColor(resources.getColor(if (len == maxLength) R.color.black_type1_90 else R.color.black_type1_50))
        findViewById<AppCompatTextView>(R.id.tv_input_length2).text = getString(R.string.introduce_input_length, maxLength)
    }

    private fun updateConfirmState() {
        val original = introduceContent
        // Example: the original is null and the field is empty. Since "" != null, this branch is
        // taken, so confirm is enabled but shown in the muted colour. A tap then reaches
        // validateContent, which rejects blank text with a toast.
        if (original != findViewById<ShapeEditText>(R.id.mIntroduceEt).text.toString() && findViewById<ShapeEditText>(
                R.id.mIntroduceEt).text.toString().trim().isEmpty()) {
            submitEnabled = !findViewById<ShapeEditText>(R.id.mIntroduceEt).text.isNullOrBlank()
            confirmButton?.isEnabled = true
            confirmButton?.setTextColor(resources.getColor(R.color.black_type1_20))
            return
        }
        // Changed and non-blank text: confirm is enabled in the dark colour, and cancel will ask
        // before discarding.
        if (original != findViewById<ShapeEditText>(R.id.mIntroduceEt).text.toString() && findViewById<ShapeEditText>(
                R.id.mIntroduceEt).text.toString().trim().isNotEmpty()) {
            submitEnabled = true
            confirmButton?.isEnabled = true
            confirmButton?.setTextColor(resources.getColor(R.color.black_type1))
            return
        }
        // The text equals the original, so there is nothing to submit.
        submitEnabled = false
        confirmButton?.isEnabled = false
        confirmButton?.setTextColor(resources.getColor(R.color.black_type1_20))
    }

    private fun initConfirmButton() {
        confirmButton?.isEnabled = false
        confirmButton?.setTextColor(resources.getColor(R.color.black_type1_20))
        confirmButton?.setOnClickListener { commitIntroduce() }
    }

    private fun commitIntroduce() {
        // Offline, the method shows a toast and keeps the screen open without validating.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showText(getString(R.string.toast_net_error_commit_msg))
            return
        }
        val content = findViewById<ShapeEditText>(R.id.mIntroduceEt).text.toString()
        if (!validateContent(content)) return
        lifecycleScope.launch {
            // A thrown request leaves the screen open and shows the upload-failed toast.
            val result = try { postIntroduce(content) } catch (e: Exception) { e.printStackTrace(); ToastUtils.showRes(R.string.upload_failed); null }
            if (result == null) return@launch
            // Only status 200 returns the new text. Statuses 700, 2005 and any other status show a
            // toast and close with an empty result string.
            when (result.status) {
                200 -> { finishWithResult(content) }
                700 -> { ToastUtils.showText(AppPrefs.getUserSignEditForbiddenToast()); finishWithResult() }
                2005 -> { ToastUtils.showText(result.msg); finishWithResult() }
                else -> { ToastUtils.showRes(R.string.upload_failed); finishWithResult() }
            }
        }
    }

    private suspend fun postIntroduce(content: String): ModelBase<String> {
        // The request runs off the main thread, and the coroutine resumes on the lifecycle scope's
        // dispatcher to update the UI.
        return withContext(Dispatchers.IO) {
            UserEditService.create().postUserIntroduce(content)
        }
    }

    /**
     * Checks run in order: blank, then "&", then length. The first failure shows its toast and
     * stops. Example: with a limit of 20, 25 characters of text without "&" fail only the last
     * check.
     */
    private fun validateContent(s: String): Boolean {
        if (s.isBlank()) { ToastUtils.showText(getString(R.string.edit_user_introduce_empty_tip)); return false }
        if (s.contains("&")) { ToastUtils.showText(getString(R.string.edit_user_introduce_error_tip)); return false }
        if (s.length > maxLength) { ToastUtils.showText(getString(R.string.edit_user_introduce_too_long_tip, maxLength)); return false }
        return true
    }

    private fun showKeyboardDelayed() {
        // The request is posted 200 ms later on the main thread instead of being made directly
        // during view setup.
        AndroidSchedulers.mainThread().scheduleDirect({ KeyboardUtils.showSoftInput(findViewById<ShapeEditText>(R.id.mIntroduceEt)) }, 200, TimeUnit.MILLISECONDS)
    }

    /**
     * The default empty string means a non-200 reply still returns RESULT_OK, but with "" under
     * "extra_content".
     */
    private fun finishWithResult(content: String = "") {
        KeyboardUtils.hideSoftInput(this)
        val intent = Intent()
        intent.putExtra("extra_content", content)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object Launcher {
        fun start(context: Context, requestCode: Int, content: String?) {
            val intent = Intent(context, UserIntroduceEditActivity::class.java)
            // This key must match the one read in initTopBar, or the editor opens empty.
            intent.putExtra("introduce_content", content)
            IntentUtils.startActivityForResultSafely(context, intent, requestCode)
        }
    }

    /**
     * The simple class name serves as the page name.
     */
    override fun getPageName(): String = UserIntroduceEditActivity::class.java.simpleName
}
