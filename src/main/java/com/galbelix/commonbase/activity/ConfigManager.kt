/*
 * Downloads the "android_global" remote configuration and stores the keys it recognises in
 * AppPrefs and in a file under the app's files directory, then tells interested code. fetchConfig
 * starts an RxJava chain: the request runs on an IO thread and results arrive on the main thread.
 * Responses other than 200 are dropped, the data string is parsed into a JsonObject, and
 * applyConfig writes each key that is present. After that, every ConfigListener found through
 * Router gets its slice of the JSON, and then pending ConfigUpdateListener entries are called once
 * and cleared. Each method first offers its call to PatchProxy, which can replace the body when a
 * patch is installed through changeQuickRedirect.
 */
package com.galbelix.commonbase.activity

import android.text.TextUtils
import com.google.gson.JsonObject
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.net.ApiClient
import com.galbelix.commonbase.router.ConfigListener
import com.sankuai.waimai.router.Router
import com.xiaomi.bn.utils.coreutils.AppContext
import com.xiaomi.bn.utils.coreutils.FileUtils
import com.xiaomi.bn.utils.coreutils.GsonUtils
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File

object ConfigManager {
    /**
     * Hook that every PatchProxy.proxy call in ConfigManager checks. While it is null, the regular
     * method bodies run.
     */
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null
    /**
     * Folder named config_file_folder inside the app's private files directory. It is set once,
     * when the object is first used, and readConfigFile, writeConfigFile and InterestFileDeleter
     * all share it.
     */
    private val configFolder: File
    private var initialized: Boolean = false
    /**
     * One-shot queue: dispatchUpdateListeners calls each entry and then removes it, so an entry is
     * notified at most once.
     */
    private val updateListeners = ArrayList<ConfigUpdateListener>()

    init {
        configFolder = File(AppContext.getApplicationContext().filesDir, "config_file_folder")
    }

    fun fetchConfig() {
        // If an installed patch reports that it handles this method, its result replaces the body
        // and the method returns early. The same guard opens the other methods, each with its own
        // number.
        if (PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 5161, arrayOf(), Void.TYPE).isSupported) {
            return
        }
        requestGlobalConfig()
    }

    /**
     * Fire-and-forget: the subscription is not kept, so the request cannot be cancelled from here,
     * and a failure only reaches PrintErrorConsumer. Because of observeOn, filtering, parsing and
     * applyConfig all run on the main thread.
     */
    private fun requestGlobalConfig() {
        if (PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 5162, arrayOf(), Void.TYPE).isSupported) {
            return
        }
        // only responses with status 200 are parsed to JSON and applied
        ApiClient.getInstance().getAndroidConfig("android_global")
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .filter(StatusOkFilter)
                .map(DataToJsonMapper)
                .subscribe(ConfigApplier, PrintErrorConsumer)
    }

    /**
     * Copies each recognised key into AppPrefs. A key missing from the response leaves its stored
     * value untouched, so a response carrying only "aop" changes nothing else. Calling asInt or
     * asString on a value of the wrong type throws, which stops the later keys and skips both
     * notification steps; RxJava hands that exception to PrintErrorConsumer.
     */
    private fun applyConfig(configData: JsonObject) {
        if (PatchProxy.proxy(arrayOf(configData), this, changeQuickRedirect, false, 5163, arrayOf(JsonObject::class.java), Void.TYPE).isSupported) {
            return
        }
        if (configData.has("interestOptions")) {
            // toString keeps the JSON text of the value, so an array stays an array literal and a
            // string keeps its quotes. That text is what InterestOptionsChangedFilter compares
            // with the saved file.
            saveInterestOptions(configData.get("interestOptions").toString())
        }

        if (configData.has("aop")) {
            AppPrefs.setAopConf(configData.get("aop").toString())
        }

        if (configData.has("methodTracePercent")) {
            AppPrefs.setMethodTraceeConfig(configData.get("methodTracePercent").asInt)
        }

        if (configData.has("ioCanaryPercent")) {
            AppPrefs.setIoCanaryConfig(configData.get("ioCanaryPercent").asInt)
        }

        if (configData.has("anrTracePercent")) {
            AppPrefs.setAnrTracePercent(configData.get("anrTracePercent").asInt)
        }

        if (configData.has("startUpPercent")) {
            AppPrefs.setStartUpConfig(configData.get("startUpPercent").asInt)
        }

        if (configData.has("userDefaultIntroduce")) {
            AppPrefs.setUserDefaultIntroduce(configData.get("userDefaultIntroduce").asString)
        }

        if (configData.has("video_sync_count")) {
            AppPrefs.setVideoSyncCount(configData.get("video_sync_count").asInt)
        }

        if (configData.has("logPersistType")) {
            AppPrefs.setLogPersistType(configData.get("logPersistType").asInt)
        }

        if (configData.has("user_avatar_edit_forbidden_toast")) {
            AppPrefs.setUserAvatarEditForbiddenToast(configData.get("user_avatar_edit_forbidden_toast").asString)
        }

        if (configData.has("user_name_edit_forbidden_toast")) {
            AppPrefs.setUserNameEditForbiddenToast(configData.get("user_name_edit_forbidden_toast").asString)
        }

        if (configData.has("user_sign_edit_forbidden_toast")) {
            AppPrefs.setUserSignEditForbiddenToast(configData.get("user_sign_edit_forbidden_toast").asString)
        }

        if (configData.has("user_name_len_limit")) {
            AppPrefs.setUserNameLenLimit(configData.get("user_name_len_limit").asInt)
        }

        if (configData.has("user_sign_len_limit")) {
            AppPrefs.setUserSignLenLimit(configData.get("user_sign_len_limit").asInt)
        }

        if (configData.has("user_name_update_hint")) {
            AppPrefs.setUserNameUpdateHint(configData.get("user_name_update_hint").asString)
        }

        if (configData.has("main_rec_island_layout_title")) {
            AppPrefs.setMainRecIslandLayoutTitle(configData.get("main_rec_island_layout_title").asString)
        }

        if (configData.has("island_map_version")) {
            AppPrefs.setIslandMapVersion(configData.get("island_map_version").asInt)
        }

        if (configData.has("island_map_android_package_url")) {
            AppPrefs.setIslandMapAndroidPackageUrl(configData.get("island_map_android_package_url").asString)
        }

        if (configData.has("island_map_hot_island_valid_limit")) {
            AppPrefs.setIslandMapHotIslandValidLimit(configData.get("island_map_hot_island_valid_limit").asInt)
        }

        if (configData.has("video_tag_color")) {
            // Stored as JSON text. A value that is not an object throws here instead of being
            // skipped.
            AppPrefs.setVideoTagColor(configData.get("video_tag_color").asJsonObject.toString())
        }

        // Runs after all AppPrefs writes, so listeners that read preferences see the new values.
        // Update listeners are dispatched only after this.
        notifyConfigUpdatables(configData)

        dispatchUpdateListeners()
    }

    /**
     * Observable.just without a scheduler runs the whole chain synchronously on the caller, which
     * here is the main thread.
     */
    private fun saveInterestOptions(interestOptions: String) {
        if (PatchProxy.proxy(arrayOf(interestOptions), this, changeQuickRedirect, false, 5164, arrayOf(String::class.java), Void.TYPE).isSupported) {
            return
        }
        // the options file is replaced only when its content differs
        Observable.just(interestOptions)
                .filter(InterestOptionsChangedFilter)
                .doOnNext(InterestFileDeleter)
                .doOnNext(InterestFileWriter)
                .subscribe(NoOpConsumer, ThrowableLogConsumer)
    }

    /**
     * Returns the file's text, or an empty string when FileUtils yields null.
     */
    fun readConfigFile(fileName: String): String {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(fileName), this, changeQuickRedirect, false, 5165, arrayOf(String::class.java), String::class.java)
        if (result.isSupported) {
            return result.result as String
        }
        return FileUtils.readFileToString(File(configFolder, fileName)) ?: ""
    }

    private fun writeConfigFile(fileName: String, content: String) {
        if (PatchProxy.proxy(arrayOf(fileName, content), this, changeQuickRedirect, false, 5166, arrayOf(String::class.java, String::class.java), Void.TYPE).isSupported) {
            return
        }
        // Makes sure the folder exists before the file is written into it.
        FileUtils.createOrExistsDir(configFolder)
        FileUtils.writeStringToFile(File(configFolder, fileName), content)
    }

    private fun notifyConfigUpdatables(configData: JsonObject) {
        if (PatchProxy.proxy(arrayOf(configData), this, changeQuickRedirect, false, 5167, arrayOf(JsonObject::class.java), Void.TYPE).isSupported) {
            return
        }
        // Collects every ConfigListener implementation registered with the router. A null or empty
        // result means no one is notified.
        val l: List<ConfigListener>? = Router.getAllServices(ConfigListener::class.java)
        if (l != null && !l.isEmpty()) {
            for (listener in l) {
                val configName = listener.getConfigName()
                // an empty config name receives the whole config
                if (configName.isEmpty()) {
                    listener.configUpdate(configData.toString())
                } else if (configData.has(configName)) {
                    listener.configUpdate(configData.get(configName).toString())
                }
            }
        }
    }

    /**
     * Synchronized on ConfigManager, so two calls cannot iterate and remove from updateListeners
     * at the same time.
     */
    @Synchronized
    private fun dispatchUpdateListeners() {
        if (PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 5169, arrayOf(), Void.TYPE).isSupported) {
            return
        }
        // Records that a config has been applied at least once.
        initialized = true
        val it: MutableIterator<ConfigUpdateListener> = updateListeners.iterator()
        while (it.hasNext()) {
            it.next().onConfigUpdated()
            // Removing through the iterator after each callback empties the list without a
            // ConcurrentModificationException. A listener that throws stays in the list and ends
            // the loop, leaving the later entries uncalled.
            it.remove()
        }
    }

    /**
     * Drops any response whose status is not 200, for example 500, without calling either
     * consumer. Nothing is applied and no error is printed.
     */
    private object StatusOkFilter : Predicate<ModelBase<String>> {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        override fun test(base: ModelBase<String>): Boolean {
            return isSuccessStatus(base)
        }

        private fun isSuccessStatus(base: ModelBase<String>): Boolean {
            val result: PatchProxyResult = PatchProxy.proxy(arrayOf<ModelBase<String>>(base), this, changeQuickRedirect, false, 5174, arrayOf(ModelBase::class.java), java.lang.Boolean::class.javaPrimitiveType!!)
            if (result.isSupported) {
                return result.result as Boolean
            }
            return base.status == 200
        }
    }

    /**
     * Parses the response's data string into a JsonObject through GsonUtils.
     */
    private object DataToJsonMapper : Function<ModelBase<String>, JsonObject> {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        override fun apply(base: ModelBase<String>): JsonObject {
            return toJsonObject(base)
        }

        private fun toJsonObject(base: ModelBase<String>): JsonObject {
            val result: PatchProxyResult = PatchProxy.proxy(arrayOf<ModelBase<String>>(base), this, changeQuickRedirect, false, 5175, arrayOf(ModelBase::class.java), JsonObject::class.java)
            if (result.isSupported) {
                return result.result as JsonObject
            }
            return GsonUtils.fromJson(base.data, JsonObject::class.java)
        }
    }

    /**
     * Last step of requestGlobalConfig: it hands the parsed JSON to applyConfig on the main
     * thread.
     */
    private object ConfigApplier : Consumer<JsonObject> {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        override fun accept(configData: JsonObject) {
            handleConfig(configData)
        }

        private fun handleConfig(configData: JsonObject) {
            if (PatchProxy.proxy(arrayOf(configData), this, changeQuickRedirect, false, 5176, arrayOf(JsonObject::class.java), Void.TYPE).isSupported) {
                return
            }
            applyConfig(configData)
        }
    }

    /**
     * Error handler of requestGlobalConfig that only prints the stack trace. A failed fetch
     * therefore leaves earlier settings in place and pending update listeners still waiting.
     */
    private object PrintErrorConsumer : Consumer<Throwable> {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        override fun accept(e: Throwable) {
            printError(e)
        }

        private fun printError(e: Throwable) {
            if (PatchProxy.proxy(arrayOf<Throwable>(e), this, changeQuickRedirect, false, 5177, arrayOf(Throwable::class.java), Void.TYPE).isSupported) {
                return
            }
            e.printStackTrace()
        }
    }

    /**
     * Passes the options on only when they differ from the saved file. When readConfigFile gives
     * empty text, any non-empty options pass and get written.
     */
    private object InterestOptionsChangedFilter : Predicate<String> {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        override fun test(interestOptions: String): Boolean {
            return isInterestOptionsChanged(interestOptions)
        }

        private fun isInterestOptionsChanged(interestOptions: String): Boolean {
            val result: PatchProxyResult = PatchProxy.proxy(arrayOf<String>(interestOptions), this, changeQuickRedirect, false, 5178, arrayOf(String::class.java), java.lang.Boolean::class.javaPrimitiveType!!)
            if (result.isSupported) {
                return result.result as Boolean
            }
            return !TextUtils.equals(readConfigFile("interest_options_file"), interestOptions)
        }
    }

    /**
     * Removes the old file before InterestFileWriter writes the new one. doOnNext runs both in
     * declaration order for the same item.
     */
    private object InterestFileDeleter : Consumer<String> {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        override fun accept(interestOptions: String) {
            deleteInterestFile(interestOptions)
        }

        private fun deleteInterestFile(interestOptions: String) {
            if (PatchProxy.proxy(arrayOf<String>(interestOptions), this, changeQuickRedirect, false, 5179, arrayOf(String::class.java), Void.TYPE).isSupported) {
                return
            }
            FileUtils.deleteFile(File(ConfigManager.configFolder, "interest_options_file"))
        }
    }

    /**
     * Writes the new options through writeConfigFile, which also creates the folder if needed.
     */
    private object InterestFileWriter : Consumer<String> {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        override fun accept(interestOptions: String) {
            saveInterestFile(interestOptions)
        }

        private fun saveInterestFile(interestOptions: String) {
            if (PatchProxy.proxy(arrayOf<String>(interestOptions), this, changeQuickRedirect, false, 5180, arrayOf(String::class.java), Void.TYPE).isSupported) {
                return
            }
            writeConfigFile("interest_options_file", interestOptions)
        }
    }

    // the options file is already written at this point, nothing is left to do
    private object NoOpConsumer : Consumer<String> {

        override fun accept(interestOptions: String) {
            doNothing(interestOptions)
        }

        private fun doNothing(interestOptions: String) {}
    }

    /**
     * Error handler of saveInterestOptions. A failure in the filter, delete or write step ends
     * here with a printed stack trace.
     */
    private object ThrowableLogConsumer : Consumer<Throwable> {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        override fun accept(throwable: Throwable) {
            logThrowable(throwable)
        }

        private fun logThrowable(throwable: Throwable) {
            if (PatchProxy.proxy(arrayOf<Throwable>(throwable), this, changeQuickRedirect, false, 5181, arrayOf(Throwable::class.java), Void.TYPE).isSupported) {
                return
            }
            throwable.printStackTrace()
        }
    }

    /**
     * Callback for code waiting on the next applied config. Entries in updateListeners receive
     * onConfigUpdated once, after the AppPrefs writes and the ConfigListener updates.
     */
    interface ConfigUpdateListener {

        fun onConfigUpdated()
    }
}
