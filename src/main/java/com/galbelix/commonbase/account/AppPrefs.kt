/*
 * Keeps app-wide settings, counters and timestamps in one MMKV store named "common_pref", which is
 * opened when the AppPrefs object is first used. Each setter writes one fixed key and its matching
 * getter reads it back. Each getter falls back to a default when the key was never written, so
 * callers get a value even before any setter has run. Only the store handle is kept in memory, and
 * every call reads or writes MMKV directly. Members marked @JvmStatic can be called from Java as
 * static methods; the others need AppPrefs.INSTANCE.
 */
package com.galbelix.commonbase.account

import com.galbelix.commonbase.storage.MmkvStore
import com.tencent.mmkv.MMKV
import kotlin.jvm.JvmStatic

/** App 级别全局配置 */
object AppPrefs {

    /**
     * Every accessor below shares this handle, so all keys live in one store. A getter sees its
     * setter's value only if both spell the key exactly the same; otherwise it returns its own
     * default.
     */
    private val mmkv: MMKV = MmkvStore.openStore("common_pref")


    @JvmStatic
    fun getAppChannel(): String = mmkv.decodeString("app_channel", "")

    @JvmStatic
    fun setAppChannel(channel: String) {
        mmkv.encode("app_channel", channel)
    }

    @JvmStatic
    fun getPushRegId(): String = mmkv.decodeString("push_reg_id", "")

    @JvmStatic
    fun setPushRegId(regId: String) {
        mmkv.encode("push_reg_id", regId)
    }

    /**
     * 是否开启 debug 模式
     */
    @JvmStatic
    fun isDebugMode() = mmkv.decodeBool("debug_mode", false)

    @JvmStatic
    fun setDebugMode(isDebug: Boolean) {
        mmkv.encode("debug_mode", isDebug)
    }

    @JvmStatic
    fun getImei1(): String {
        // Returns an empty string when "imei1" has never been written to this store.
        return mmkv.decodeString("imei1", "")
    }

    @JvmStatic
    fun getLastSendRegIdTime(): Long {
        // Zero means no send time has been recorded yet.
        return mmkv.decodeLong("last_send_reg_id_time", 0L)
    }

    @JvmStatic
    fun setLastSendRegIdTime(time: Long) {
        mmkv.encode("last_send_reg_id_time", time)
    }

    @JvmStatic
    fun getLastUploadOfflineResTime(): Long {
        return mmkv.decodeLong("last_upload_offline_res_time", 0L)
    }

    @JvmStatic
    fun setLastUploadOfflineResTime(time: Long) {
        mmkv.encode("last_upload_offline_res_time", time)
    }

    @JvmStatic
    fun setAopConf(aopConf: String) {
        mmkv.encode("aop_conf", aopConf)
    }

    @JvmStatic
    fun getAopConf(): String {
        // When nothing is stored, this returns a fixed JSON object with a single "okhttp" entry,
        // so a fresh install still yields text that parses as JSON.
        return mmkv.decodeString("aop_conf", "{\"okhttp\": {\"e_p\": 50}}")
    }

    @JvmStatic
    fun setMethodTraceeConfig(value:Int){
        mmkv.encode("method_tracee_config", value)
    }
    @JvmStatic
    fun getMethodTraceeConfig(): Int {
        return mmkv.decodeInt("method_tracee_config", 0)
    }

    @JvmStatic
    fun setAnrTracePercent(value:Int){
        mmkv.encode("anrTracePercent", value)
    }
    @JvmStatic
    fun getAnrTracePercent(): Int {
        return mmkv.decodeInt("anrTracePercent", 0)
    }

    @JvmStatic
    fun setIoCanaryConfig(value:Int){
        mmkv.encode("io_canary_config", value)
    }

    @JvmStatic
    fun setStartUpConfig(value: Int) {
        mmkv.encode("start_up_config", value)
    }

    @JvmStatic
    fun getStartUpConfig() = mmkv.decodeInt("start_up_config", 500)

    @JvmStatic
    fun setLoginTrackTime(time: Long) {
        mmkv.encode("login_track_time", time)
    }

    @JvmStatic
    fun getLoginTrackTime() = mmkv.decodeLong("login_track_time", 0L)

    @JvmStatic
    fun isAppFirstStart() = mmkv.decodeBool("app_first_start", false)

    @JvmStatic
    fun setAppFirstStart(isFirst: Boolean) {
        mmkv.encode("app_first_start", isFirst)
    }


    /**
     * 是否需要弹权限弹框
     */
    @JvmStatic
    fun isShowPermissionDialog() = mmkv.decodeBool("show_permission_dialog", false)

    @JvmStatic
    fun setShowPermissionDialog(show: Boolean) {
        mmkv.encode("show_permission_dialog", show)
    }

    /**
     * 是否是强制需要拉取日志
     */
    fun isTestCollectLog(): Boolean {
        val currentTime = System.currentTimeMillis()
        val time = mmkv.decodeLong("test_collect_log", 0)
        // True only for a positive stamp less than 5 * 60 * 1000 = 300000 ms behind the clock. A
        // stamp of 1,000,000 read at 1,200,000 gives a difference of 200,000, which is true; read
        // at 1,400,000 it gives 400,000, which is false. A stamp of zero or below is always false.
        // A stamp ahead of the clock gives a negative difference and counts as true.
        return time > 0 && currentTime - time < 5 * 60 * 1000
    }

    fun setTestCollectLog(time: Long) {
        // Storing the current time in millis opens the five-minute window that isTestCollectLog
        // checks; storing 0 closes it.
        mmkv.encode("test_collect_log", time)
    }

    fun getFirstLaunchAppTime(): Long {
        return mmkv.decodeLong("first_launch_app_time", 0)
    }

    fun setFirstLaunchAppTime(value: Long) {
        mmkv.encode("first_launch_app_time", value)
    }

    fun isShowProtocolDialog() = mmkv.decodeBool("show_protocol_dialog", false)

    /**
     * Only ever writes true; this object offers no call that clears the flag again.
     */
    fun markProtocolDialogShown() {
        mmkv.encode("show_protocol_dialog", true)
    }

    @JvmStatic
    fun getEidFromServer(): String {
        return mmkv.decodeString("eid_from_server", "")
    }


    fun setDebugModeTime(value: Long) {
        mmkv.encode("debug_mode_time", value)
    }

    @JvmStatic
    fun getDebugModeTime(): Long {
        return mmkv.decodeLong("debug_mode_time", 0L)
    }

    fun setCurrentVersion(versionName: String) {
        mmkv.encode("current_version", versionName)
    }

    fun getCurrentVersion(): String {
        return mmkv.decodeString("current_version", "")
    }

    fun setLastVersion(versionName: String) {
        mmkv.encode("last_version", versionName)
    }

    fun getLastVersion(): String? {
        // Declared nullable even though it passes an empty-string default, unlike
        // getCurrentVersion, which reads a separate key.
        return mmkv.decodeString("last_version", "")
    }

    /**
     * 超过30分钟重启
     */
    fun getRestartAppInSecond() = mmkv.decodeInt("restart_app_in_second", 30 * 60)

    fun getLastShowLoginActivityTime() = mmkv.decodeLong("lastShowLoginActivityTime", 0)

    fun setLastShowLoginActivityTime(value: Long) {
        mmkv.encode("lastShowLoginActivityTime", value)
    }

    fun getLoginActivityShowCount() =
        mmkv.decodeInt("loginActivityShowCount", 0)

    fun setLoginActivityShowCount(value: Int) {
        mmkv.encode("loginActivityShowCount", value)
    }

    fun setShowInterestOptions(show: Boolean) {
        mmkv.encode("show_interest_options", show)
    }

    @JvmStatic
    fun setUserDefaultIntroduce(introduce: String?) {
        // A null introduce leaves the previously stored text in place instead of clearing it.
        introduce?.let {
            mmkv.encode("userDefaultIntroduce", introduce)
        }
    }

    @JvmStatic
    fun getUserDefaultIntroduce(): String {
        // Falls back to a fixed placeholder sentence, so this returns an empty string only if one
        // was stored explicitly.
        return mmkv.decodeString("userDefaultIntroduce", "在岛中沉迷介绍还没有提上日程…")
    }

    fun setPermissionDeny(permissionDeny: Long) {
        mmkv.encode("permission_deny", permissionDeny)
    }

    fun getPermissionDeny(): Long {
        return mmkv.decodeLong("permission_deny", 0L)
    }

    fun getLastUpdatePhoneTime(): Long {
        return mmkv.decodeLong("last_update_phone_time", 0)
    }

    fun setLastUpdatePhoneTime(time: Long) {
        mmkv.encode("last_update_phone_time", time)
    }

    @JvmStatic
    fun getLogPersistType(): Int {
        return mmkv.decodeInt("logPersistType", 1)
    }

    fun setLogPersistType(logPersistType: Int) {
        mmkv.encode("logPersistType", logPersistType)
    }

    @JvmStatic
    fun alwaysTrue() = true

    @JvmStatic
    fun alwaysFalse() = false

    fun getLastIslandId(): String? {
        // With no default given, MMKV returns null for a missing key, which is why the return type
        // is nullable.
        return mmkv.decodeString("last_island_id")
    }

    fun setLastIslandId(id: String) {
        mmkv.encode("last_island_id",id)
    }


    /**
     * 岛新手引导：是否已引导
     */
    fun isIslandGuided(): Boolean {
        // Without an explicit default, MMKV returns false until setIslandGuided writes a value.
        return mmkv.decodeBool("island_guided")
    }

    fun setIslandGuided(guided: Boolean) {
        mmkv.encode("island_guided",guided)
    }

    fun setVideoSyncCount(value:Int){
        mmkv.encode("video_sync_count",value)
    }

    fun getVideoSyncCount():Int{
        // Defaults to 100 when unset.
        return mmkv.decodeInt("video_sync_count",100)
    }

    fun getUserAvatarEditForbiddenToast(): String? {
        // Returns null until a toast text has been stored; the name and sign toast getters below
        // behave the same way.
        return mmkv.decodeString( "user_avatar_edit_forbidden_toast")
    }

    fun setUserAvatarEditForbiddenToast(toast: String) {
        mmkv.encode("user_avatar_edit_forbidden_toast", toast)
    }

    fun getUserNameEditForbiddenToast(): String? {
        return mmkv.decodeString("user_name_edit_forbidden_toast")
    }

    fun setUserNameEditForbiddenToast(toast: String) {
        mmkv.encode("user_name_edit_forbidden_toast", toast)
    }

    fun getUserSignEditForbiddenToast(): String? {
        return mmkv.decodeString( "user_sign_edit_forbidden_toast")
    }

    fun setUserSignEditForbiddenToast(toast: String) {
        mmkv.encode("user_sign_edit_forbidden_toast", toast)
    }

    @JvmStatic
    fun getUserNameLenLimit():Int{
        // A limit that the config has not set yet cuts nothing.
        return mmkv.decodeInt("user_name_len_limit", Int.MAX_VALUE)
    }
    fun setUserNameLenLimit(value:Int){
        mmkv.encode("user_name_len_limit",value)
    }

    fun getUserSignLenLimit():Int{
        // Unlike getUserNameLenLimit, no default is passed here, so an unset limit reads as 0.
        return mmkv.decodeInt("user_sign_len_limit")
    }
    fun setUserSignLenLimit(value:Int){
        mmkv.encode("user_sign_len_limit",value)
    }

    fun getUserNameUpdateHint():String?{
        return mmkv.decodeString("user_name_update_hint")
    }
    fun setUserNameUpdateHint(toast:String){
        mmkv.encode("user_name_update_hint",toast)
    }

    fun setMainRecIslandLayoutTitle(title:String?){
        mmkv.encode("main_rec_island_layout_title",title)
    }

    fun getMainRecIslandLayoutTitle():String{
        return mmkv.decodeString("main_rec_island_layout_title","")
    }

    fun setIslandMapVersion(v:Int){
        mmkv.encode("island_map_version",v)
    }

    fun getIslandMapVersion():Int{
        return mmkv.decodeInt("island_map_version",0)
    }


    fun setIslandMapLocalVersion(v:Int){
        mmkv.encode("island_map_local_version",v)
    }

    /**
     * Kept under a separate key from island_map_version. Both default to 0, so they read as equal
     * until one of them is written.
     */
    fun getIslandMapLocalVersion():Int{
        return mmkv.decodeInt("island_map_local_version",0)
    }


    fun setIslandMapAndroidPackageUrl(s:String?){
        mmkv.encode("island_map_android_package_url",s)
    }

    fun getIslandMapAndroidPackageUrl():String{
        return mmkv.decodeString("island_map_android_package_url","")
    }

    fun getIslandMapHotIslandValidLimit():Int{
        // Defaults to 24 when the config has not set a value.
        return mmkv.decodeInt("island_map_hot_island_valid_limit",24)
    }


    fun setIslandMapHotIslandValidLimit(v:Int){
        mmkv.encode("island_map_hot_island_valid_limit",v)
    }

    fun getIslandMapHotIslandCheckedTime(id:String):Long{
        // The id is appended directly to the key prefix, so each island gets its own entry. An
        // island that was never marked returns 0.
        return mmkv.decodeLong("island_map_hot_island_checked_time$id",0)
    }

    fun markIslandMapHotIslandChecked(id:String){
        // Stores the current wall-clock time in milliseconds, replacing any earlier check time for
        // that id.
        mmkv.encode("island_map_hot_island_checked_time$id",System.currentTimeMillis())
    }

    fun setAppLastUseTime(v:Long){
        mmkv.encode("app_last_use_time",v)
    }

    fun getAppLastUseTime():Long{
        // With no default passed, this reads 0 until setAppLastUseTime writes a value.
        return mmkv.decodeLong("app_last_use_time")
    }

    fun setVideoTagColor(s:String?){
        mmkv.encode("video_tag_color",s)
    }

    fun getVideoTagColor():String{
        // Returns an empty string until a color has been stored.
        return mmkv.decodeString("video_tag_color","")
    }

    fun setMainRecVideoId(s:String){
        mmkv.encode("main_rec_video_id",s)
    }

    fun getMainRecVideoId():String{
        // Returns an empty string until setMainRecVideoId stores an id.
        return mmkv.decodeString("main_rec_video_id","")
    }

}
