/*
 * Shows the signed-in account's profile on an edit screen and sends the user's changes to the
 * server. fillUserInfo reads the User from the account service once and fills the rows. bindClicks
 * opens pickers or edit screens, gated by isForbidden and by the per-field edit flags on User.
 * Nickname and avatar results arrive in onActivityResult, which records them in editedNickname and
 * hasCachedAvatar and then calls saveProfile to upload whatever is pending, while location and
 * gender are posted straight from their dialog callbacks. On a status of 200 the User is updated
 * in place and persisted through the account service; otherwise a toast is shown and the row is
 * restored from User.
 */
package com.velberix.island.setting.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import com.google.gson.reflect.TypeToken
import com.velberix.island.setting.R
import com.velberix.island.setting.api.UserEditService
import com.velberix.island.setting.view.GenderPickerDialog
import com.velberix.island.setting.view.PreferenceItem
import com.velberix.island.setting.view.PreferenceLabelItem
import com.galbelix.account.export.model.User
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.base.BaseBackActivity
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.model.Province
import com.galbelix.commonbase.util.BaseTypeUtils
import com.galbelix.commonbase.util.ImageUtils
import com.galbelix.commonbase.util.onClick
import com.galbelix.commonres.callback.TwoArgCallback
import com.galbelix.commonres.view.CircleImageView
import com.galbelix.commonres.widget.text_pick.TextPickerDialog
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.xiaomi.bn.utils.codec.BytesEncoder
import com.xiaomi.bn.utils.coreutils.ClipboardUtils
import com.xiaomi.bn.utils.coreutils.FileUtils
import com.xiaomi.bn.utils.coreutils.GsonUtils
import com.xiaomi.bn.utils.coreutils.NetworkUtils
import com.xiaomi.bn.utils.coreutils.ResourceUtils
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class UserInfoEditActivity : BaseBackActivity() {

    companion object {
        /**
         * Request codes routed by onActivityResult; REQ_CODE_CROP is started by cropAvatar after
         * an album pick returns, so an avatar edit always passes through both codes in that order.
         */
        const val REQ_CODE_ALBUM = 1
        const val REQ_CODE_CROP = 2
        const val REQ_CODE_NICKNAME = 3
        const val REQ_CODE_INTRODUCE = 4

        /**
         * Name of the cropped avatar under externalCacheDir/avatar_file, used by cropAvatar,
         * checkCachedAvatar and the view refresh in saveProfile; getAvatarFile builds the same
         * path with the literal name, so both must change together.
         */
        const val CACHE_FILE_NAME = "user_icon.jpg"
    }

    private var tipDialog: QMUITipDialog ?= null
    /**
     * Snapshot taken in fillUserInfo; later successes mutate this object and persist it, and
     * failures restore rows from it.
     */
    private var user: User? = null

    /**
     * Set by checkCachedAvatar when the crop file exists and cleared only after a successful
     * upload, so a failed upload is retried on the next saveProfile call.
     */
    private var hasCachedAvatar = false
    /**
     * Recomputed at the start of every saveProfile run.
     */
    private var infoChanged: Boolean = false
    /**
     * Set from the nickname screen's result and cleared only after a successful post, so after a
     * failure the same name is sent again on the next save.
     */
    private var editedNickname: String? = null
    /**
     * Filled as a side effect of isForbidden and read by the click handlers right after that call.
     */
    private var forbiddenToast: String? = null // 禁言提示话术

    /**
     * Attached to the save coroutines so an uncaught exception there is only printed.
     */
    private val exceptionHandler: CoroutineExceptionHandler = ExceptionHandler()

    override fun applyTheme() {
        super.applyTheme()
        StatusBarUtils.setLightStatusBar(this, true)
    }

    override fun initView() {
        setContentView(R.layout.activity_user_info_edit)
        doInit()
    }

    private fun doInit() {

        // 返回事件
        findViewById<QMUITopBar>(R.id.top_bar).addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }
        // 标题
        findViewById<QMUITopBar>(R.id.top_bar).setTitle(R.string.title_edit_user)

        // Loads user, which the click handlers and save methods read later.
        fillUserInfo()

        bindClicks()
    }

    private fun fillUserInfo() {
        // If there is no account service or no user, the rows keep their layout defaults and user
        // stays null, so every edit-flag check in bindClicks passes.
        user = AccountServiceLocator.getAccountService()?.getUser()

        user?.run {
            // 用户 ID
            findViewById<PreferenceItem>(R.id.pt_user_id).setSummary(this.userId)
            // 昵称
            findViewById<PreferenceItem>(R.id.pt_nickname).setSummary(this.nickname)
            // 性别
            setGenderSummary(this.gender)
            // 所在地
            findViewById<PreferenceItem>(R.id.pt_location).setSummary("${BaseTypeUtils.toSafeString(this.province)} ${BaseTypeUtils.toSafeString(this.city)}")
            // 头像
            ImageLoader.with(this@UserInfoEditActivity)
                .load(this.headIcon)
                .placeholder(R.drawable.ic_user_default)
                .into(findViewById<CircleImageView>(R.id.ci_user_photo))

            // 个人简介
            val introSummary = if (this.userText.isNullOrEmpty()) {
                // A null or empty userText falls back to the default introduction from AppPrefs.
                AppPrefs.getUserDefaultIntroduce()
            } else {
                this.userText
            }

            findViewById<PreferenceLabelItem>(R.id.pt_introduce).setSummary(introSummary)

            // 禁言提示
            if (this.inSpecialDays) {
                val status = this.specialStatus
                if (status != null) {
                    if (status.enableTips) {
                        findViewById<AppCompatTextView>(R.id.tv_edit_tip).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tv_edit_rule_tip).run {
                            visibility = View.VISIBLE
                            text = status.specialTips
                        }
                    } else {
                        findViewById<AppCompatTextView>(R.id.tv_edit_tip).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tv_edit_rule_tip).visibility = View.GONE
                    }
                }
            }
        }

    }

    private fun setGenderSummary(gender: Int) {
        // -1, 0 and 1 map to secret, male and female; any other value clears the summary.
        val summary = when (gender) {
            -1 -> resources.getString(R.string.gender_secret)
            0 -> resources.getString(R.string.gender_male)
            1 -> resources.getString(R.string.gender_female)
            else -> ""
        }
        findViewById<PreferenceItem>(R.id.pt_gender).setSummary(summary)
    }

    private fun saveProfile() {
        // Avatar upload runs before the nickname post, and each reports its own failure, so one
        // can succeed while the other fails.
        lifecycleScope.launch(exceptionHandler) { // 每次更新信息后上传数据
            val oldName = AccountServiceLocator.getAccountService()?.getUser()?.nickname?.trim()
            // The stored nickname is trimmed before comparing; with a stored "Ann " and an edited
            // "Ann", infoChanged is false and nothing is posted.
            infoChanged = editedNickname != null && !TextUtils.equals(editedNickname, oldName)

            // onActivityResult calls this after every OK result, including introduction edits,
            // which are not uploaded here; nothing is sent unless a nickname or an avatar is
            // pending.
            if (!infoChanged && !hasCachedAvatar) return@launch

            // Offline, the pending flags stay set, so the next call tries again.
            if (!NetworkUtils.isConnected()) {
                ToastUtils.show(getString(R.string.toast_net_error_commit_msg))
                return@launch
            }
            showUploadTip()
            if (hasCachedAvatar) {
                var avatarBean: ModelBase<String>? = null
                // Any exception from uploadAvatar, such as the empty-bytes check, leaves
                // avatarBean null and is reported below as status 400.
                try { avatarBean = uploadAvatar() } catch (e: Exception) { e.printStackTrace() }
                if (avatarBean != null && avatarBean.status == 200) {
                    // Locks the avatar locally, so a later photo click shows the avatar-forbidden
                    // toast instead of opening the album.
                    user?.setEditEnabled("icon", false)
                    hasCachedAvatar = false
                    // Shows the local cropped file rather than a server URL.
                    ImageLoader.with(this@UserInfoEditActivity)
                        .load(File(File(externalCacheDir, "avatar_file"), CACHE_FILE_NAME).absolutePath) // 刷新视图，使用原图
                        .circleCrop().asBitmap()
                        .placeholder(R.drawable.ic_user_default)
                        .into(findViewById<CircleImageView>(R.id.ci_user_photo))
                } else {
                    val status = avatarBean?.status ?: 400
                    handleUploadError(status, "icon", null)
                }
            }
            if (infoChanged) {
                val name = editedNickname ?: return@launch
                var nameBean: ModelBase<String>? = null
                try { nameBean = postNickname(name) } catch (e: Exception) { e.printStackTrace() }
                if (nameBean != null && nameBean.status == 200) {
                    user?.setEditEnabled("name", false)
                    user?.let {
                        it.nickname = name
                        AccountServiceLocator.getAccountService()?.persistUser(it)
                    }
                    // 刷新视图
                    findViewById<PreferenceItem>(R.id.pt_nickname).setSummary(editedNickname)
                    editedNickname = null
                } else {
                    val status = nameBean?.status ?: 400
                    handleUploadError(status, "name", nameBean?.msg)
                }
            }
            // The loading dialog is dismissed here only after both uploads have been tried.
            hideUploadTip()
        }
    }

    // 用户昵称或头像修改失败
    private fun handleUploadError(status: Int, type: String, msg: String?) {
        // Status 700 shows the per-field forbidden toast; 2005 or 1009 shows the server's msg when
        // there is one; any other status, including the 400 used when no response came back, shows
        // the generic failure text.
        if (status == 700) {
            if (type == "name") {
                ToastUtils.show(AppPrefs.getUserNameEditForbiddenToast())
            } else if (type == "icon") {
                ToastUtils.show(AppPrefs.getUserAvatarEditForbiddenToast())
            }
        } else if (status == 2005 || status == 1009) {
            if (msg.isNullOrEmpty()) {
                ToastUtils.show(R.string.upload_failed)
            } else {
                ToastUtils.show(msg)
            }
        } else {
            ToastUtils.show(R.string.upload_failed)
        }
    }

    private fun bindClicks() {
        // 用户 ID
        findViewById<PreferenceItem>(R.id.pt_user_id).onClick {
            ClipboardUtils.copyText(user?.userId)
            ToastUtils.show(R.string.copy_id_toast)
        }

        // 昵称
        findViewById<PreferenceItem>(R.id.pt_nickname).onClick {
            // The global restriction is checked first, then the field's own flag; only when both
            // pass does the edit screen open, given the current nickname or "".
            if (isForbidden()) {
                ToastUtils.show(forbiddenToast)
            } else if (user != null && !user!!.isEditEnabled("name")) {
                ToastUtils.show(AppPrefs.getUserNameEditForbiddenToast())
            } else {
                UserNameEditActivity.start(this, REQ_CODE_NICKNAME, user?.nickname ?: "")
            }
        }
        // 头像
        findViewById<CircleImageView>(R.id.ci_user_photo).onClick {
            if (isForbidden()) { // 禁言状态下不允许修改头像
                ToastUtils.show(forbiddenToast)
            } else if (user != null && !user!!.isEditEnabled("icon")) {
                ToastUtils.show(AppPrefs.getUserAvatarEditForbiddenToast())
            } else {
                // The picked image comes back to onActivityResult under REQ_CODE_ALBUM.
                ImageUtils.pickFromAlbum(this, REQ_CODE_ALBUM)
            }
        }

        // 所在地
        findViewById<PreferenceItem>(R.id.pt_location).onClick {
            // The location list is read and parsed again on every click; the chosen pair goes to
            // saveLocation.
            lifecycleScope.launch {
                val (provinces, cities) = loadLocations()
                TextPickerDialog(this@UserInfoEditActivity).apply {
                    setCallback(object : TwoArgCallback<String, String> {
                        override fun accept(province: String, city: String) {
                            saveLocation(province, city)
                        }
                    })
                    setItems(provinces, cities)
                    show()
                }
            }
        }
        // 性别
        findViewById<PreferenceItem>(R.id.pt_gender).onClick {
            GenderPickerDialog(this){gender ->
                saveGender(gender)
            }.showAtPosition(0)
        }

        // 简介
        findViewById<PreferenceLabelItem>(R.id.pt_introduce).setOnClickListener {
            // Unlike nickname and avatar, the field's own flag is checked before isForbidden, so
            // when both apply, the sign toast wins.
            val needIntro = user != null && !user!!.isEditEnabled("sign")
            if (needIntro) {
                ToastUtils.show(AppPrefs.getUserSignEditForbiddenToast())
            } else if (isForbidden()) {
                ToastUtils.show(forbiddenToast)
            } else {
                UserIntroduceEditActivity.start(this, REQ_CODE_INTRODUCE, user?.userText)
            }
        }
    }

    override fun getPageName(): String {
        return javaClass.simpleName
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results skip saveProfile entirely.
        if (resultCode != Activity.RESULT_OK) return

        when(requestCode) {
            // 相册裁切
            REQ_CODE_ALBUM -> {
                // Failures while preparing or launching the crop are swallowed, so the user just
                // returns to this screen.
                if (data != null) { runCatching { cropAvatar(data) } }
            }
            // 裁切完成
            REQ_CODE_CROP -> {
                if (data != null) { checkCachedAvatar() }
            }
            // 昵称
            REQ_CODE_NICKNAME -> {
                // The nickname and introduction screens both return their text under
                // "extra_content".
                if (data != null) { editedNickname = data.getStringExtra("extra_content") }
            }
            // 简介
            REQ_CODE_INTRODUCE -> {
                if (data != null) { readIntroResult(data) }
            }

        }
        // Runs for every OK request code, after that code's state has been recorded.
        saveProfile()
    }

    private fun cropAvatar(data: Intent) {
        val root = File(externalCacheDir, "avatar_file")
        FileUtils.createDirIfMissing(root)
        val cropFile = File(root, CACHE_FILE_NAME)
        FileUtils.resetFile(cropFile)
        // The crop screen writes into cropFile and reports back with REQ_CODE_CROP.
        ImageUtils.cropImage(this, data.data, cropFile, REQ_CODE_CROP)
    }

    private fun checkCachedAvatar() {
        val root = File(externalCacheDir, "avatar_file")
        val avatarFile = File(root, CACHE_FILE_NAME)
        // Only existence is checked; an empty file is rejected later by checkAvatarBytes during
        // upload.
        if (avatarFile.exists()) {
            hasCachedAvatar = true
        }
    }

    private fun readIntroResult(data: Intent) {
        data.getStringExtra("extra_content")?.let {
            // A blank introduction is ignored; a non-blank one updates the summary and locks
            // "sign" locally without any upload here.
            if (it.isNotBlank()) {
                findViewById<PreferenceLabelItem>(R.id.pt_introduce).setSummary(it)
                user?.setEditEnabled("sign", false)
            }
        }
    }

    private fun saveLocation(province: String, city: String) {
        // 修改前更新视图
        findViewById<PreferenceItem>(R.id.pt_location).setSummary("$province $city")
        // 修改后台数据
        lifecycleScope.launch(exceptionHandler) {
            // An exception from the request leaves bean null, which takes the failure branch
            // below.
            var bean: ModelBase<String>? = null
            try {
                bean = withContext(Dispatchers.IO) {
                    UserEditService.create().postUserInfo(user?.gender ?: -1, "", province, city, "")
                }
            } catch (e: Exception) {
                // 失败时按上传失败处理
            }

            if (bean != null && bean.status == 200) {
                user?.let {
                    it.province = province
                    it.city = city
                    AccountServiceLocator.getAccountService()?.persistUser(it)
                }
            } else {
                ToastUtils.show(R.string.gender_upload_error_tip)
                // 刷新视图
                findViewById<PreferenceItem>(R.id.pt_location).setSummary("${user?.province} ${user?.city}")
            }
        }

    }

    private fun saveGender(gender: Int) {
        // 视图立即刷新
        setGenderSummary(gender)
        lifecycleScope.launch(exceptionHandler) {
            var bean: ModelBase<String>? = null
            try {
                bean = withContext(Dispatchers.IO) {
                    // The user's current location is sent with the gender, as saveLocation sends
                    // the current gender, so saving one does not clear the other.
                    UserEditService.create().postUserInfo(gender, "", user?.province ?: "", user?.city ?: "", "")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (bean != null && bean.status == 200) {
                user?.let {
                    it.gender = gender
                    AccountServiceLocator.getAccountService()?.persistUser(it)
                }
            } else {
                ToastUtils.show(R.string.gender_upload_error_tip)
                // 刷新视图
                setGenderSummary(user?.gender ?: -1)
            }
        }

    }

    private fun showUploadTip() {
        // Built lazily and made non-cancelable, so the user cannot dismiss it while an upload is
        // running.
        if (tipDialog == null) {
            tipDialog = QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(resources.getString(R.string.user_info_upload_tip))
                .create()
        }
        tipDialog?.setCancelable(false)
        tipDialog?.show()
    }

    private fun hideUploadTip() {
        tipDialog?.dismiss()
        // The dialog is dropped after dismissing, so showUploadTip builds a new one on the next save.
        tipDialog = null
    }

    /**
     * Compresses the cropped image into a sibling file, user_icon_compressed.jpg, through
     * ImageUtils and returns that file for upload.
     */
    private fun getAvatarFile(): File {
        val sec = File.separator
        val root = "${externalCacheDir?.toString()}${sec}avatar_file${sec}"
        val oriPath = "${root}user_icon.jpg"
        val newPath = "${root}user_icon_compressed.jpg"
        val bitmap = ImageUtils.decodeBitmap(oriPath)
        return ImageUtils.compressToFile(bitmap, oriPath, newPath, 1048576)
    }

    private fun checkAvatarBytes(bytes: ByteArray?) {
        // Throws for null or empty input; inside uploadAvatar this surfaces in saveProfile as a
        // failed upload.
        if (bytes == null || bytes.isEmpty()) throw RuntimeException("bytes empty")
    }

    /**
     * Returns true whenever inSpecialDays is set, even without a specialStatus, in which case
     * forbiddenToast becomes null.
     */
    private fun isForbidden():Boolean {
        user?.run {
            if (this.inSpecialDays) {
                val status = this.specialStatus
                forbiddenToast = status?.specialToast
                return true
            }
        }
        return false
    }

    /**
     * Runs on the IO dispatcher: compress, read, reject empty bytes, encode with BytesEncoder,
     * then upload the encoded body.
     */
    private suspend fun uploadAvatar(): ModelBase<String> {
        return withContext(Dispatchers.IO) {
            val bytes = FileUtils.readBytes(getAvatarFile())
            checkAvatarBytes(bytes)
            val body = BytesEncoder.getInstance().encode(bytes)
            UserEditService.create().uploadImage(body)
        }
    }

    private suspend fun postNickname(nickname: String): ModelBase<String> {
        return withContext(Dispatchers.IO) {
            UserEditService.create().postUserName(nickname)
        }
    }

    /**
     * Index i of cities holds the city names of provinces[i]; for two provinces where the first
     * has cities A and B, the result is provinces [P1, P2] and cities [[A, B], [...]].
     */
    private suspend fun loadLocations(): Pair<Array<String>, Array<Array<String>>> {
        return withContext(Dispatchers.IO) {
            val json = ResourceUtils.readAssets("location/location.json")
            val dataList = GsonUtils.fromJson<List<Province>>(json, object : TypeToken<List<Province>>(){}.type)

            val provinces = Array(dataList.size) { "" }
            val cities = Array(dataList.size){ arrayOf<String>() }
            for ((i1, pro) in dataList.withIndex()) {
                provinces[i1] = pro.name
                for (cit in pro.citys) {
                    // Array plus element returns a new array, so each city rebuilds the row.
                    cities[i1] = cities[i1] + cit.name
                }
            }
            Pair(provinces, cities)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Only delegates to the superclass.
        super.onWindowFocusChanged(hasFocus)
    }


    /**
     * Prints the stack trace and nothing else, so a failure that escapes a save coroutine shows
     * the user no message.
     */
    private class ExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
        }
    }

}
