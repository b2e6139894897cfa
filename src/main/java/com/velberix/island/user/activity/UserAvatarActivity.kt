/*
 * Shows a user's avatar full-screen and, for the signed-in user's own profile, runs a pick, crop
 * and upload flow. Picking is launched with request code 1, and its result starts a crop with
 * request code 2. The crop writes to a fixed file under the external cache folder. The crop result
 * checks that file and uploads through the setting service inside lifecycleScope. On success the
 * file path is posted on LiveEventBus and the screen closes.
 */
package com.velberix.island.user.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.setting.export.service.AvatarApi
import com.velberix.island.setting.export.service.SettingServiceLocator
import com.velberix.island.user.R
import com.velberix.island.user.export.model.UserInfo
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.base.BaseActivity2
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.util.ImageUtils
import com.galbelix.commonbase.util.setOnQuickClickListener
import com.galbelix.commonres.widget.shape.ShapeTextView
import com.xiaomi.bn.utils.coreutils.FileUtils
import com.xiaomi.bn.utils.coreutils.NetworkUtils
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import kotlinx.coroutines.launch
import java.io.File

class UserAvatarActivity : BaseActivity2() {
    /**
     * Assigned only inside the upload coroutine, and there used to find the compressed avatar file
     * whose bytes are sent.
     */
    private var settingApi: AvatarApi? = null

    private var userInfo: UserInfo? = null
    /**
     * Read from the "is_enable_edit" extra, defaulting to false; while false, tapping the upload
     * button shows the forbidden toast instead of opening the picker.
     */
    private var editEnabled: Boolean = false

    override fun initExtra() {
        super.initExtra()
        StatusBarUtils.setLightStatusBar(this, false)
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT, Color.TRANSPARENT)
    }

    override fun initView() {
        setContentView(R.layout.activity_user_avatar)
        readIntentExtras()
        initViews()
    }

    private fun readIntentExtras() {
        userInfo = intent.getParcelableExtra("userInfo")
        editEnabled = intent.getBooleanExtra("is_enable_edit", false)
    }

    private fun initViews() {
        val ivAlbum = findViewById<ImageView>(R.id.iv_avatar)
        // Requests the image at screen width by screen width, a square; a null userInfo passes a
        // null URL.
        ImageLoader.newRequest(this)
            .setUrl(userInfo?.headIcon)
            .setOverrideSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenWidth())
            .into(ivAlbum)

        val tvUploadAvatar = findViewById<ShapeTextView>(R.id.tv_update_avatar)
        // The upload button appears only when the signed-in account's userId equals the shown
        // user's userId.
        tvUploadAvatar.visibility = if (AccountServiceLocator.getInstance()?.getUser()?.userId == userInfo?.userId) View.VISIBLE else View.GONE
        tvUploadAvatar.setOnQuickClickListener {
            if (editEnabled) {
                // Request code 1 routes the picked image to the first branch of onActivityResult.
                ImageUtils.pickImage(this, 1)
            } else {
                ToastUtils.showText(AppPrefs.getUserAvatarEditForbiddenToast())
            }
        }
        val rootView = findViewById<ConstraintLayout>(R.id.rootView)
        // A tap anywhere on the root layout closes the screen.
        rootView.setOnQuickClickListener {
            finish()
        }
    }

    private fun startCrop(data: Intent) {
        // uploadAvatarFile rebuilds this same avatar_file/user_icon.jpg path, so both places must
        // change together.
        val file = File(externalCacheDir, "avatar_file")
        FileUtils.recreateDir(file)

        val compressedFile = File(file, "user_icon.jpg")
        // Clearing the old output first means the exists() check in uploadAvatarFile passes only
        // when this crop wrote a new file; the crop result comes back as request code 2.
        FileUtils.deleteFile(compressedFile)
        //裁切
        ImageUtils.startCrop(
            this@UserAvatarActivity,
            data.data,
            compressedFile,
            2
        )
    }

    private fun uploadAvatarFile() {
        val file = File(externalCacheDir, "avatar_file")
        val compressedFile = File(file, "user_icon.jpg")
        // If no cropped file exists, nothing happens and no toast is shown.
        if (compressedFile.exists()) {
            uploadAvatar {
                if (it) {
                    // Other screens can listen on "user_update_avatar" for the new local path.
                    LiveEventBus.get("user_update_avatar", String::class.java).post(compressedFile.absolutePath)
                    finish()
                } else {
                    ToastUtils.showRes(R.string.upload_failed)
                }
            }
        }
    }

    //上传头像
    private fun uploadAvatar(f: ((Boolean) -> Unit)?) {
        // When offline this returns before launching, so the callback is never invoked.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showText(getString(R.string.toast_net_error_commit_msg))
            return
        }
        lifecycleScope.launch {
            settingApi = SettingServiceLocator.getService()

            val data = FileUtils.readBytes(settingApi?.getCompressedAvatarFile())
            // Any exception from the upload becomes null, which counts as a failure.
            val result = try {
                SettingServiceLocator.getService()?.uploadImage(data)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            // Success needs a non-null result with status 200; for example, status 500 gives false
            // and the upload_failed toast.
            f?.invoke(result != null && result.status == 200)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results from the picker or cropper are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {// 上传图库响应
                    data?.let {
                        // Exceptions thrown while starting the crop are discarded.
                        kotlin.runCatching {
                            startCrop(it)
                        }
                    }
                }
                2 -> {// 裁截响应
                    uploadAvatarFile()
                }
            }
        }
    }

    override fun finish() {
        super.finish()
        // Plays only an exit animation; onBackPressed applies the same one.
        overridePendingTransition(0, R.anim.atlas_exit_anim)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, R.anim.atlas_exit_anim)
    }

    override fun getPageName(): String {
        return "头像页"
    }

    companion object
}
