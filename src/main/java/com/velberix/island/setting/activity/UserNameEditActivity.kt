/*
 * Lets the user edit a user name: it reads the old name from the launching intent, pre-fills an
 * input capped at a limit from AppPrefs, and keeps a colored length counter, a clear icon and the
 * confirm button's enabled state in step with the text. On confirm it checks the name and finishes
 * with RESULT_OK, putting the text under "extra_content". The steps inside initExtra must run in
 * order: the name is read before the top bar pre-fills the field, and the confirm button exists
 * before its click listener is attached.
 */
package com.velberix.island.setting.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.velberix.island.setting.R
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.base.BaseBackActivity
import com.galbelix.commonbase.util.IntentUtils
import com.galbelix.commonres.widget.shape.ShapeEditText
import com.qmuiteam.qmui.widget.QMUITopBar
import com.xiaomi.bn.utils.coreutils.KeyboardUtils
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils

class UserNameEditActivity : BaseBackActivity() {

    private var confirmButton: Button? = null
    private var originName: String? = null
    /**
     * Read once when the activity is built; the same limit drives the input filter, the counter
     * and validation.
     */
    private val maxNameLength: Int = AppPrefs.getUserNameLenLimit()

    override fun applyTheme() {
        super.applyTheme()
        StatusBarUtils.setLightStatusBar(this, true)
    }

    override fun initView() {
        setContentView(R.layout.activity_user_name_edit)
    }

    override fun initExtra() {
        super.initExtra()
        // Runs first because setupTopBar pre-fills the field from originName.
        readOriginName()
        setupTopBar()
        // Must follow setupTopBar, since confirmButton is null until the top bar creates it and
        // the safe call would skip the listener.
        setupClickListeners()
        // Added after the pre-fill, so setting the original text does not run the watcher, and
        // confirm stays disabled until the user edits.
        addNameWatcher()
    }

    private fun readOriginName() {
        // The key must match the one written in start(); a missing extra leaves originName null,
        // so the field starts empty and the counter shows 0.
        originName = intent.getStringExtra("orignName")
    }

    private fun setupTopBar() {
        val topBar = findViewById<QMUITopBar>(R.id.top_bar)
        topBar?.setTitle(R.string.activity_user_name_edit)

        val back = findViewById<QMUITopBar>(R.id.top_bar)
        // The cancel button goes through onBackPressed, so the soft keyboard is hidden on that
        // path too.
        back?.addLeftTextButton(R.string.cancel, R.id.qmui_topbar_item_left_back)?.apply {
            setOnClickListener {
                onBackPressed()
            }
            val backParams = layoutParams as? RelativeLayout.LayoutParams
            backParams?.marginStart = ScreenUtils.dp2px(10f)
            backParams?.height = ScreenUtils.dp2px(26f)
            backParams?.addRule(RelativeLayout.CENTER_VERTICAL)
        }

        val confirmView = findViewById<QMUITopBar>(R.id.top_bar)
        confirmButton = confirmView?.addRightTextButton(R.string.confirm, R.id.qmui_topbar_item_right)
        confirmButton?.apply {
            val confirmParams = layoutParams as? RelativeLayout.LayoutParams
            confirmParams?.marginEnd = ScreenUtils.dp2px(10f)
            confirmParams?.height = ScreenUtils.dp2px(26f)
            confirmParams?.addRule(RelativeLayout.CENTER_VERTICAL)
            // Starts disabled; only the text watcher turns it on.
            isEnabled = false
            setTextColor(this@UserNameEditActivity.resources.getColorStateList(R.color.color_confirm_btn))
        }

        // Shows min(length, limit), for example a 25-character name with a limit of 20 gives 20;
        // updateInputCounter at the end replaces this with colored text.
        findViewById<AppCompatTextView>(R.id.tv_input_length).text = resources.getString(R.string.name_input_length, (originName?.length
            ?: 0).coerceAtMost(maxNameLength), maxNameLength)
        findViewById<AppCompatTextView>(R.id.tv_name_rule_tip).text = AppPrefs.getUserNameUpdateHint()

        findViewById<ShapeEditText>(R.id.et_name).apply {
            // Truncates a longer original to the limit, for example the first 20 of 25 characters;
            // a null name sets null text.
            setText(originName?.substring(0, originName?.length?.coerceAtMost(maxNameLength) ?: 0))
            setSelection((originName?.length ?: 0).coerceAtMost(maxNameLength))
            filters = arrayOf(InputFilter.LengthFilter(maxNameLength))
        }

        updateInputCounter()
    }

    private fun addNameWatcher() {
        findViewById<ShapeEditText>(R.id.et_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                updateInputCounter()
                val newStr = findViewById<ShapeEditText>(R.id.et_name).text.toString()

                if (newStr.length > maxNameLength) {
                    ToastUtils.showText(getString(R.string.edit_user_name_too_long_tip, maxNameLength))
                }

                findViewById<AppCompatImageView?>(R.id.iv_clear)?.visibility = if (newStr.isEmpty()) View.GONE else View.VISIBLE
                // Confirm is enabled only when the text is neither empty nor made up entirely of
                // whitespace.
                confirmButton?.isEnabled = !(findViewById<ShapeEditText>(R.id.et_name)?.length() == 0
                        || findViewById<ShapeEditText>(R.id.et_name)?.text.isNullOrBlank())
            }
        })
    }

    /**
     * Rebuilds the counter from the field's current text and returns that length. With a limit of
     * 20: length 0 shows both halves faded, length 5 shows the count dark and the limit faded, and
     * length 20 shows both dark.
     */
    private fun updateInputCounter(): Int {
        val editText = findViewById<ShapeEditText>(R.id.et_name)
        val currentLength = editText.text.toString().length

        val currentColor = if (currentLength == 0) R.color.black_type1_20 else R.color.black_type1
        val maxColor = if (currentLength >= maxNameLength) R.color.black_type1 else R.color.black_type1_20

        val text = SpannableString(resources.getString(R.string.name_input_length, currentLength, maxNameLength))
        // The counter text has the current length and the limit on either side of a "|"
        val splitIndex = text.indexOf("|")
        // If the formatted string has no "|", the counter is shown without colors.
        if (splitIndex >= 0) {
            text.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, currentColor)),
                0,
                splitIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            text.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, maxColor)),
                splitIndex,
                text.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        findViewById<AppCompatTextView>(R.id.tv_input_length).text = text
        return currentLength
    }

    private fun setupClickListeners() {
        confirmButton?.setOnClickListener {
            val editText = findViewById<ShapeEditText>(R.id.et_name)
            val newName = editText.text.toString()
            // Validation runs on text cut to the limit.
            if (validateName(newName.substring(0, newName.length.coerceAtMost(maxNameLength)))) {
                returnResult(newName)
            }
        }

        findViewById<AppCompatImageView>(R.id.iv_clear).setOnClickListener {
            // Clearing the field runs the watcher, which hides this icon and disables confirm.
            findViewById<ShapeEditText>(R.id.et_name).setText(null)
        }
    }

    /**
     * Checks in order (blank, longer than the limit, contains "&"), shows the toast for the first
     * failure and returns false; it returns true only when all three checks pass.
     */
    private fun validateName(newName: String): Boolean {
        if (newName.isBlank()) {
            ToastUtils.showText(getString(R.string.edit_user_name_empty_tip))
            return false
        }
        if (newName.length > maxNameLength) {
            ToastUtils.showText(getString(R.string.edit_user_name_too_long_tip, maxNameLength))
            return false
        }
        if (newName.contains("&")) {
            ToastUtils.showText(getString(R.string.edit_user_introduce_error_tip))
            return false
        }
        return true
    }

    /**
     * The caller reads the new name from "extra_content" after RESULT_OK; finish() closes the
     * screen right away.
     */
    private fun returnResult(newName: String) {
        val resultIntent = Intent()
        resultIntent.putExtra("extra_content", newName)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    override fun onBackPressed() {
        KeyboardUtils.hideSoftInput(this)
        super.onBackPressed()
    }

    override fun getPageName(): String = UserNameEditActivity::class.java.simpleName

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    companion object {
        /**
         * Opens the editor for a result, passing the current name under the same "orignName" key
         * that readOriginName reads.
         */
        fun start(context: Context, requestCode: Int, originName: String) {
            val intent = Intent(context, UserNameEditActivity::class.java).apply {
                putExtra("orignName", originName)
            }
            IntentUtils.startActivityForResultSafely(context, intent, requestCode)
        }
    }
}
