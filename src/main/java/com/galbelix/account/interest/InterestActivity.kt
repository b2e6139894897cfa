/*
 * Shows interest options from a config file in a grid and lets the user pick them. initExtra
 * builds the adapter through initInterestList and loadInterestOptions, then wires the skip and
 * start buttons. The adapter receives this activity as its OnInterestChangedListener, and
 * onInterestChanged enables start only once three options are chosen. Either button reports all
 * option names and the chosen ones, opens /main carrying the welcome-dialog flag, finishes and
 * sets the AppPrefs interest flag. Most methods first consult PatchProxy and return early when it
 * reports the call supported.
 */
package com.galbelix.account.interest

import android.graphics.Color
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.account.R
import com.galbelix.account.AccountStatistics
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.activity.ConfigManager
import com.galbelix.commonbase.base.BaseActivity2
import com.galbelix.commonres.widget.shape.ShapeTextView
import com.sankuai.waimai.router.Router
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.utils.coreutils.GsonUtils
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.StatusBarUtils

class InterestActivity : BaseActivity2(),
    InterestAdapter.OnInterestChangedListener {


    /**
     * Null until initInterestList runs; readers treat null as nothing to report and zero selected.
     */
    private var adapter: InterestAdapter? = null

    override fun initView() {
        // As in the other guarded methods, a supported result from PatchProxy skips the whole
        // body.
        if (PatchProxy.proxy(arrayOfNulls(0), this, patchRedirect20, false, 4394, arrayOfNulls<Class<*>>(0), Void.TYPE).isSupported) return
        setContentView(R.layout.activity_interest)
    }

    override fun applyTheme() {
        if (PatchProxy.proxy(arrayOfNulls(0), this, patchRedirect20, false, 4395, arrayOfNulls<Class<*>>(0), Void.TYPE).isSupported) return
        super.applyTheme()
        StatusBarUtils.setLightMode(this, true)
    }


    override fun initExtra() {
        if (PatchProxy.proxy(arrayOfNulls(0), this, patchRedirect20, false, 4396, arrayOfNulls<Class<*>>(0), Void.TYPE).isSupported) return
        super.initExtra()
        // Loads the options before the buttons are wired; start begins disabled until
        // onInterestChanged sees three selections.
        initInterestList()
        val btnStart = findViewById<ShapeTextView>(R.id.btn_start)
        btnStart.isEnabled = false
        val tvSkip = findViewById<AppCompatTextView>(R.id.tv_skip)
        // Skip runs the same steps as start, so skipping also reports the current picks; finish()
        // does not stop this block, so the AppPrefs call after it still runs.
        tvSkip.setOnClickListener {
            saveSelectedInterests()
            openMainWithWelcome()
            finish()
            AppPrefs.setShowInterestOptions(true)
        }

        val btnStartView = findViewById<ShapeTextView>(R.id.btn_start)
        btnStartView.setOnClickListener {
            saveSelectedInterests()
            openMainWithWelcome()
            finish()
            AppPrefs.setShowInterestOptions(true)
        }
    }

    private fun saveSelectedInterests() {
        if (PatchProxy.proxy(arrayOfNulls(0), this, patchRedirect20, false, 4397, arrayOfNulls<Class<*>>(0), Void.TYPE).isSupported) return
        // With no adapter nothing is reported.
        adapter?.run {
            val all: MutableList<String> = ArrayList()
            getInterests().forEach { all.add(it.getName()) }
            // For options A, B and C with only B picked, this reports all as [A, B, C] and
            // selected as [B].
            val selectedList = getInterests().filter { it.isSelected() }.map { it.getName() }
            AccountStatistics.reportInterestSelect(all.toList(), selectedList.toList())
        }
    }

    private fun openMainWithWelcome() {
        if (PatchProxy.proxy(arrayOfNulls(0), this, patchRedirect20, false, 4398, arrayOfNulls<Class<*>>(0), Void.TYPE).isSupported) return
        val builder = DefaultUriRequest(this, "/main")
        // Passes on the flag this activity was started with, defaulting to false.
        builder.putExtra("show_welcome_dialog", intent.getBooleanExtra("show_welcome_dialog", false))
        builder.skipInterceptors()
        Router.startUri(builder)
    }

    private fun initInterestList() {
        if (PatchProxy.proxy(arrayOfNulls(0), this, patchRedirect20, false, 4399, arrayOfNulls<Class<*>>(0), Void.TYPE).isSupported) return
        adapter = InterestAdapter(this)
        // Starts at two columns; loadInterestOptions may widen it to three.
        val layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_interest).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_interest).adapter = adapter
        loadInterestOptions()
    }

    private fun loadInterestOptions() {
        if (PatchProxy.proxy(arrayOfNulls(0), this, patchRedirect20, false, 4400, arrayOfNulls<Class<*>>(0), Void.TYPE).isSupported) return
        val interestFile = "interest_options_file"
        val content = ConfigManager.readConfigFile(interestFile)
        // A missing or empty config leaves the grid empty, so start stays disabled and only skip
        // leads on.
        if (content.isNullOrEmpty()) {
            return
        }
        // The TypeToken subclass keeps the element type, so Gson builds InterestModel objects
        // rather than plain maps.
        val list: ArrayList<InterestModel> = GsonUtils.fromJson(content, InterestListType().type)
        // More than eight options use three columns: nine fill three rows of three, while eight
        // fill four rows of two.
        if (list.size > 8) {
            ((findViewById<RecyclerView>(R.id.rv_interest)
                .layoutManager) as GridLayoutManager)
                .spanCount = 3
        }
        adapter?.setInterests(list)
    }

    override fun onInterestChanged() {
        if (PatchProxy.proxy(arrayOfNulls(0), this, patchRedirect20, false, 4401, arrayOfNulls<Class<*>>(0), Void.TYPE).isSupported) return
        // A missing adapter counts as zero selected.
        val selectedCount = this.adapter?.selectedCount ?: 0
        // Two picks keep start disabled with the prompt text; the third pick enables it with the
        // start text.
        if (selectedCount < 3) {
            findViewById<ShapeTextView>(R.id.btn_start).isEnabled = false
            // Corner radius is 33dp converted to pixels; only the colours differ between the two
            // states.
            findViewById<ShapeTextView>(R.id.btn_start).setCornerSolidColor(
                ScreenUtils.dp2px(
                    33f
                ), Color.parseColor("#08000000"))
            findViewById<ShapeTextView>(R.id.btn_start).setTextColor(Color.parseColor("#4D000000"))
            findViewById<ShapeTextView>(R.id.btn_start).setText(R.string.select3_at_least)
        } else {
            findViewById<ShapeTextView>(R.id.btn_start).isEnabled = true
            findViewById<ShapeTextView>(R.id.btn_start).setCornerSolidColor(
                ScreenUtils.dp2px(
                    33f
                ), Color.parseColor("#000000"))
            findViewById<ShapeTextView>(R.id.btn_start).setTextColor(Color.parseColor("#ffffff"))
            findViewById<ShapeTextView>(R.id.btn_start).setText(R.string.start_tip)
        }
    }

    override fun getPageName(): String {
        return "兴趣选择页"
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Unlike the other overrides, this has no PatchProxy check and always forwards focus
        // changes to AppMethodBeat.
        AppMethodBeat.at(this, hasFocus)
    }

    class InterestListType : TypeToken<ArrayList<InterestModel>>()

    companion object {
        /**
         * Shared by all instances and null by default; every PatchProxy check in this class passes
         * it.
         */
        @JvmField
        var patchRedirect20: ChangeQuickRedirect? = null

    }
}
