/*
 * Runs the screen where a local video gets a caption and a cover and is then published.
 * Launcher.start passes the video path in an Intent. applyTheme reads it and builds the preview
 * controller, and initExtra then wires the views, loops the video in the preview, sizes the cover
 * box and starts a background first-frame compression that supplies a default cover.
 * croppedCoverPath is set either by that compression or by the crop returned under request code
 * 1000, and the crop wins whichever arrives first. Publishing is enabled only while the trimmed
 * caption is non-empty, and it runs only after a login check passes.
 */
package com.velberix.island.publish

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.velberix.island.playerview.player.PreviewPlayerView
import com.velberix.island.playerview.player.PreviewPlayerViewController
import com.velberix.island.publish.media_select.MediaSelectActivity2
import com.velberix.island.publish.video.VideoUtil
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.account.export.config.LoginConfig
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.account.export.services.LoginPage
import com.galbelix.commonbase.base.BaseActivity2
import com.galbelix.commonbase.image.MediaScanner
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.imageloader.shape.CornerType
import com.galbelix.commonbase.util.CacheUtil
import com.galbelix.commonbase.util.ImageUtils
import com.galbelix.commonres.widget.CustomHeaderBuilder
import com.galbelix.player.PlayerConfig
import com.galbelix.player.VideoData
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shared by every PatchProxy.proxy guard in this file, including those in the companion object and
 * in DismissDialogAction. Each guarded method returns early when the guard reports the call as
 * supported.
 */
private var changeQuickRedirect: ChangeQuickRedirect? =
    null

class PublishActivity: BaseActivity2() {
    /**
     * Path of the local video, taken from the "original_path" extra in applyTheme and used for
     * playback, size, duration and the first-frame cover.
     */
    private var originalPath: String? = null
    private var previewController: PreviewPlayerViewController? = null
    /**
     * Set by layoutCover and read by loadCoverImage to pick a 12dp corner radius for the wide box
     * or 8dp for the narrow one.
     */
    private var coverWide = false
    /**
     * Both sizes stay 0 when VideoUtil cannot report a size.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Holds the user's cropped cover or the compressed first frame. The first frame is stored only
     * while this is still null, so a crop is never overwritten by it.
     */
    private var croppedCoverPath: String? = null
    /**
     * Kept so onFinishing can hand the same VideoData back to the controller.
     */
    private var previewVideo: VideoData? = null

    override fun applyTheme() {
        if (PatchProxy.proxy(
                arrayOfNulls(0), this,
                changeQuickRedirect, false, 2976, arrayOfNulls<Class<*>?>(0), Void.TYPE
            ).isSupported
        ) {
            return
        }
        super.applyTheme()

        StatusBarUtils.setStatusBarLightMode(this, true)

        // initExtra reads originalPath and previewController, so it depends on this method having
        // run before it.
        originalPath = intent.getStringExtra("original_path")
        previewController = PreviewPlayerViewController(this, lifecycle)
    }

    override fun initView() {
        if (PatchProxy.proxy(
                arrayOfNulls(0), this,
                changeQuickRedirect, false, 2977, arrayOfNulls<Class<*>?>(0), Void.TYPE
            ).isSupported
        ) {
            return
        }

        setContentView(R.layout.activity_publish)
    }

    override fun initExtra() {
        if (PatchProxy.proxy(
                arrayOfNulls(0), this,
                changeQuickRedirect, false, 2978, arrayOfNulls<Class<*>?>(0), Void.TYPE
            ).isSupported
        ) {
            return
        }
        super.initExtra()

        // The top-bar back button goes through onBackPressed, so it shows the same exit
        // confirmation as the system back key.
        findViewById<QMUITopBar>(R.id.top_bar)?.addLeftBackImageButton()?.setOnClickListener {
            if (PatchProxy.proxy(
                    arrayOf(it), this,
                    changeQuickRedirect, false, 2995, arrayOf<Class<*>?>(View::class.java), Void.TYPE
                ).isSupported
            ) {
                return@setOnClickListener
            }
            onBackPressed()
        }

        findViewById<Button>(R.id.btn_publish)?.setOnClickListener {
            if (PatchProxy.proxy(
                    arrayOf(it), this,
                    changeQuickRedirect, false, 2996, arrayOf<Class<*>?>(View::class.java), Void.TYPE
                ).isSupported
            ) {
                return@setOnClickListener
            }
            // 未登录时提示登录
            AccountServiceLocator.getAccountService()?.let { service ->
                service.checkLoginAndPhone(
                    this, LoginConfig().apply {
                        loginShowType = LoginPage.LOGIN_PAGE
                        dialogTitle = getString(R.string.publish_login_hint)
                        loginSource = "6"
                    }
                ) {
                    // The callback gets false when the login or phone check does not pass, and
                    // then nothing is published.
                    if (!it) return@checkLoginAndPhone
                    // The button is disabled first so repeated taps cannot start a second publish.
                    // The params are filled before startPublish is called, and the user is then
                    // routed to the "/main" page with the "mineTab" tab.
                    findViewById<Button>(R.id.btn_publish)?.isEnabled = false
                    fillPublishParams()
                    VideoPublisher.startPublish()

                    com.sankuai.waimai.router.common.DefaultUriRequest(this, "/main")
                        .putExtra("tab", "mineTab")
                        .start()
                }
            }
        }

        findViewById<AppCompatImageView>(R.id.iv_cover)?.setOnClickListener {
            if (PatchProxy.proxy(
                    arrayOf(it), this,
                    changeQuickRedirect, false, 2998, arrayOf<Class<*>?>(View::class.java), Void.TYPE
                ).isSupported
            ) {
                return@setOnClickListener
            }

            // Request code 1000 is the one onActivityResult checks for. A 1920x1080 video passes
            // 1.7777778f, while a 1080x1920 video, a square video or an unknown 0x0 size passes
            // 0.75f.
            MediaSelectActivity2.start(
                this, 1000,
                if (videoWidth > videoHeight) 1.7777778f else 0.75f
            )
        }

        highlightRequiredLabel(findViewById(R.id.tv_title_label))
        highlightRequiredLabel(findViewById(R.id.tv_cover_label))

        // Called before the listener is attached so the counter reads 0 and publishing starts
        // disabled.
        updateTextCount(0)
        findViewById<EditText>(R.id.et_text)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (PatchProxy.proxy(
                        arrayOf(s), this,
                        changeQuickRedirect, false, 2999, arrayOf<Class<*>?>(Editable::class.java), Void.TYPE
                    ).isSupported
                ) {
                    return
                }
                // The caption is trimmed, so "  hi " counts as 2 and text made only of spaces
                // keeps publishing disabled.
                val text = s?.toString()?.trim() ?: ""
                updateTextCount(text.length)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        findViewById<EditText>(R.id.et_text)?.requestFocus()

        // A missing size array or missing entry falls back to 0.
        videoWidth = VideoUtil.getVideoSize(originalPath)?.get(0) ?: 0
        videoHeight = VideoUtil.getVideoSize(originalPath)?.get(1) ?: 0
        val videoData = VideoData().also {
            it.playUrl = originalPath
            it.width = videoWidth
            it.height = videoHeight
        }
        // adjustVideoRatio of 1f also serves as the threshold that layoutCover compares
        // aspectRatio against.
        videoData.config = PlayerConfig().also {
            it.isRepeat = true
            it.adjustVideoRatio = 1f
            it.isLandscapeModeEnabled = false
            it.isLocalFile = true
        }
        previewVideo = videoData
        // The cover box is sized and coverWide is set here, before any cover image is loaded, so
        // the first load already uses the right corner radius.
        layoutCover(videoData)
        previewController?.playVideo(
            videoData,
            findViewById<PreviewPlayerView>(R.id.preview_player_view),
            2
        )
    }

    /**
     * Moves frame extraction and compression onto the IO dispatcher. It grabs the frame at time 0
     * and writes it to the external cache under a file name built from the current milliseconds
     * plus ".png". layoutCover treats the result as a File and reads its absolutePath.
     */
    private suspend fun compressCover(path: String) = withContext(Dispatchers.IO) {
        ImageUtils.compressImage(
            VideoUtil.getFrameAtTime(path, 0L),
            "",
            CacheUtil.getExternalCache().toString() + File.separator + System.currentTimeMillis() + ".png",
            512 * 1000
        )
    }

    private fun fillPublishParams() {
        if (PatchProxy.proxy(
                arrayOfNulls(0), this,
                changeQuickRedirect, false, 2981, arrayOfNulls<Class<*>?>(0), Void.TYPE
            ).isSupported
        ) {
            return
        }
        // The params object comes from VideoPublisher.createPublishParams and is filled in place
        // here; nothing is returned.
        val publishParams = VideoPublisher.createPublishParams()
        publishParams.originalVideoPath = originalPath
        // Trimmed the same way as the counter, so the caption sent matches the length that enabled
        // the button.
        publishParams.text = findViewById<EditText>(R.id.et_text)?.text?.toString()?.trim() ?: ""
        val checkedRadioButtonId = findViewById<RadioGroup>(R.id.rg_type)?.checkedRadioButtonId
        // Any state other than rb_reprint being checked, including no selection or a missing
        // RadioGroup, yields "origin".
        publishParams.source =
            if (checkedRadioButtonId == R.id.rb_reprint) "transport" else "origin"
        // May be null if the first-frame compression has not finished or failed and no crop was
        // chosen.
        publishParams.coverPath = croppedCoverPath
        publishParams.videoWidth = videoWidth
        publishParams.videoHeight = videoHeight
        // The duration is queried from MediaScanner at publish time rather than when the screen
        // opens.
        publishParams.duration = MediaScanner.getInstance().queryVideoDuration(this, originalPath)
    }

    /**
     * 必填项字段中标红显示必填字段
     */
    private fun highlightRequiredLabel(label: AppCompatTextView) {
        if (PatchProxy.proxy(
                arrayOf(label), this,
                changeQuickRedirect, false, 2982, arrayOf<Class<*>?>(
                    AppCompatTextView::class.java
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }

        // Searches from the end for the last '*' and colors from it to the end of the label. For
        // "Title*", index is 5 and the span covers 5..6. A label with no '*' is left unchanged.
        val text = label.text ?: ""
        val index = (text.length-1 downTo 0).firstOrNull { text[it] == '*' } ?: -1
        if (index >= 0) {
            label.text = SpannableString(text).also {
                it.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            this,
                            R.color.color_eb4940
                        )
                    ), index, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }

    private fun updateTextCount(count: Int) {
        if (PatchProxy.proxy(
                arrayOf(count), this,
                changeQuickRedirect, false, 2983, arrayOf<Class<*>?>(Int::class.java), Void.TYPE
            ).isSupported
        ) {
            return
        }
        // Fills the publish_text_length format string with the trimmed character count.
        findViewById<AppCompatTextView>(R.id.tv_input_count)?.text =
            getString(R.string.publish_text_length, count)

        setPublishEnabled(count > 0)
    }

    private fun setPublishEnabled(enabled: Boolean) {
        if (PatchProxy.proxy(
                arrayOf(enabled), this,
                changeQuickRedirect, false, 2984, arrayOf<Class<*>?>(Boolean::class.javaPrimitiveType), Void.TYPE
            ).isSupported
        ) {
            return
        }
        findViewById<Button>(R.id.btn_publish)?.isEnabled = enabled
    }

    override fun onFinishing() {
        if (PatchProxy.proxy(
                arrayOfNulls(0),
                this,
                changeQuickRedirect,
                false,
                2985,
                arrayOfNulls<Class<*>?>(0),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        super.onFinishing()
        // Passes the stored VideoData and preview view to playVideoDefault. This is skipped when
        // initExtra never stored a video.
        previewVideo?.let { previewController?.playVideoDefault(it, findViewById<PreviewPlayerView>(R.id.preview_player_view)) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (PatchProxy.proxy(
                arrayOf(requestCode, resultCode, data), this,
                changeQuickRedirect, false, 2986, arrayOf<Class<*>?>(
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Intent::class.java
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, cancelled picks and null data leave the current cover unchanged.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null) {
            croppedCoverPath = data.getStringExtra("crop_image_path")
            // If the extra is absent, croppedCoverPath becomes null and an empty path is passed to
            // the loader.
            loadCoverImage(croppedCoverPath ?: "")
        }
    }

    override fun onBackPressed() {
        if (PatchProxy.proxy(
                arrayOfNulls(0), this,
                changeQuickRedirect, false, 2987, arrayOfNulls<Class<*>?>(0), Void.TYPE
            ).isSupported
        ) {
            return
        }
        // super is not called, so the screen closes only through the dialog's quit action.
        showExitDialog()
    }

    private fun showExitDialog() {
        if (PatchProxy.proxy(
                arrayOfNulls(0), this,
                changeQuickRedirect, false, 2988, arrayOfNulls<Class<*>?>(0), Void.TYPE
            ).isSupported
        ) {
            return
        }
        // Cancel uses the shared DismissDialogAction and only closes the dialog. Quit closes it
        // and then finishes the activity.
        CustomHeaderBuilder(this, R.style.Theme_DialogNormal, false, false)
            .setMessage(getString(R.string.publish_exit_tips))
            .addAction(0, R.string.cancel, 2, DismissDialogAction)
            .addAction(0, R.string.publish_exit_quit, 0) { dialog, index ->
                if (PatchProxy.proxy(
                        arrayOf(dialog, index), this,
                        changeQuickRedirect, false, 3004, arrayOf<Class<*>?>(
                            QMUIDialog::class.java, Int::class.javaPrimitiveType
                        ), Void.TYPE
                    ).isSupported
                ) {
                    return@addAction
                }
                dialog?.dismiss()
                finish()
            }
            .create()
            .show()
    }

    private fun loadCoverImage(videoPath: String) {
        if (PatchProxy.proxy(
                arrayOf(videoPath), this,
                changeQuickRedirect, false, 2980, arrayOf<Class<*>?>(String::class.java), Void.TYPE
            ).isSupported
        ) {
            return
        }

        // Despite the parameter name, callers pass a cover image path: either the crop result or
        // the compressed first frame. It is center-cropped into iv_cover with rounded corners and
        // a thin border.
        ImageLoader.newRequest(this)
            .load(videoPath)
            .centerCrop()
            .cornerType(CornerType.ALL)
            .radius(if (coverWide) ScreenUtils.dp2px(12f) else ScreenUtils.dp2px(8f))
            .withBorder()
            .borderWidth(ScreenUtils.dp2px(0.33f))
            .borderColor(ContextCompat.getColor(this, R.color.black_type1_10))
            .into(findViewById<AppCompatImageView>(R.id.iv_cover))
    }

    private fun layoutCover(e: VideoData) {
        if (PatchProxy.proxy(
                arrayOf(e), this,
                changeQuickRedirect, false, 2979, arrayOf<Class<*>?>(VideoData::class.java), Void.TYPE
            ).isSupported
        ) {
            return
        }
        // When aspectRatio is below config.adjustVideoRatio, the cover box is 77x103 dp and
        // coverWide is false. Otherwise it is 184x104 dp and coverWide is true.
        coverWide = if (e.aspectRatio < e.config.adjustVideoRatio) {
            findViewById<AppCompatImageView>(R.id.iv_cover)?.layoutParams?.width =
                ScreenUtils.dp2px(77f)
            findViewById<AppCompatImageView>(R.id.iv_cover)?.layoutParams?.height =
                ScreenUtils.dp2px(103f)
            false
        } else {
            findViewById<AppCompatImageView>(R.id.iv_cover)?.layoutParams?.width =
                ScreenUtils.dp2px(184f)
            findViewById<AppCompatImageView>(R.id.iv_cover)?.layoutParams?.height =
                ScreenUtils.dp2px(104f)
            true
        }
        // The first frame is compressed off the main thread. When that finishes, its result
        // becomes croppedCoverPath and the shown cover unless a cover was already chosen.
        lifecycleScope.launch {
            // Any exception from extraction or compression is printed and turned into null, which
            // leaves the cover unset. The lifecycleScope coroutine is cancelled when the
            // activity's lifecycle is destroyed.
            val file = try {
                compressCover(e.playUrl ?: "")
            } catch (ex: Exception) {
                ex.printStackTrace()
                null
            }
            if (file != null && croppedCoverPath == null) {
                croppedCoverPath = file.absolutePath
                loadCoverImage(croppedCoverPath ?: "")
            }
        }
    }

    /**
     * Returns the simple class name, "PublishActivity".
     */
    override fun getPageName(): String {
        return javaClass.simpleName
    }

    companion object Launcher {
        fun start(activity: Activity, originalPath: String, trimIn: Long, trimOut: Long) {
            if (PatchProxy.proxy(
                    arrayOf(
                        activity,
                        originalPath,
                        java.lang.Long.valueOf(trimIn),
                        java.lang.Long.valueOf(trimOut)
                    ), this,
                    changeQuickRedirect,
                    false,
                    2991,
                    arrayOf<Class<*>?>(
                        Activity::class.java,
                        String::class.java as Class<*>,
                        java.lang.Long.TYPE,
                        java.lang.Long.TYPE as Class<*>
                    ),
                    Void.TYPE
                ).isSupported
            ) {
                return
            }
            // The action string and trim extras travel with the path. CLEAR_TOP with SINGLE_TOP
            // brings an existing PublishActivity in the task to the top and clears the activities
            // above it, rather than stacking a new one.
            activity.startActivity(Intent(activity, PublishActivity::class.java).apply {
                putExtra("original_path", originalPath)
                putExtra("trim_in", trimIn)
                putExtra("trim_out", trimOut)

                action = "com.velberix.island.action.video.selected"
                flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            })
        }
    }

    /**
     * A single stateless listener shared by every dialog that uses it; it only dismisses the
     * dialog it is given.
     */
    object DismissDialogAction : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog?, index: Int) {
            if (PatchProxy.proxy(
                    arrayOf(dialog, index), this,
                    changeQuickRedirect, false, 3003, arrayOf<Class<*>?>(
                        QMUIDialog::class.java, Int::class.javaPrimitiveType
                    ), Void.TYPE
                ).isSupported
            ) {
                return
            }
            dialog?.dismiss()
        }
    }
}
