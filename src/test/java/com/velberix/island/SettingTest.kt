/*
 * Robolectric tests of the settings screen and the screens it leads to, each reached through the
 * app's router against the stub backend. The tests check which items appear for signed-in,
 * signed-out and debug-mode users, and follow the intents each tap starts. They confirm effects in
 * shared preferences, the cache directory or the stub server. SetPubScreens.pass() separates taps
 * where the app would drop a quick repeat. Persistence is checked by destroying an activity and
 * launching it again from the same intent.
 */
package com.velberix.island

import android.view.View
import com.galbelix.commonbase.account.AccountPrefs
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.util.CacheUtil
import com.velberix.island.SetPubScreens.clickText
import com.velberix.island.SetPubScreens.nextStarted
import com.velberix.island.SetPubScreens.route
import com.velberix.island.SetPubScreens.waitFor
import com.velberix.island.home.activity.MainActivity
import com.velberix.island.setting.R
import com.galbelix.commonbase.account.SwitchSettings
import com.galbelix.commonbase.util.TestEnvUtils
import com.galbelix.upgrade.prefs.UpdatePrefs
import com.galbelix.webview.WebViewContainer
import com.galbelix.webview.activity.CommonWebViewActivity
import com.velberix.island.setting.activity.AboutActivity
import com.velberix.island.setting.activity.AdvancedSettingActivity
import com.velberix.island.setting.activity.InspectActivity
import com.velberix.island.setting.activity.PrivacyActivity
import com.velberix.island.setting.view.AdvcancedSettingItem
import com.velberix.island.setting.activity.SettingActivity
import com.velberix.island.setting.activity.UserInfoEditActivity
import com.velberix.island.setting.view.PreferenceItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** The settings screen (/setting) with its items, as a signed-in user reaches it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class SettingTest {

    /**
     * Runs before each test, so the login and debug state are set by each test itself.
     */
    @Before
    fun pointAtBackend() {
        StubBackend.pointAppAtIt()
        AppPrefs.markProtocolDialogShown()
    }

    /**
     * Every row of the settings screen is a PreferenceItem looked up by its id.
     */
    private fun item(a: SettingActivity, id: Int) = a.findViewById<PreferenceItem>(id)

    @Test
    fun itemsOpenTheirScreensAndClearCacheEmptiesIt() {
        StubBackend.signIn("13911000001")
        // Writes 300 × 1024 bytes into the cache directory so the shown cache size cannot be zero.
        val cacheFile = File(org.robolectric.RuntimeEnvironment.getApplication().cacheDir, "setting-test.bin")
        cacheFile.writeBytes(ByteArray(300 * 1024))
        val a = route<SettingActivity>("/setting").get()
        // Signed in and not in debug mode, the exit item shows and the debug console item is
        // hidden.
        assertEquals(View.VISIBLE, item(a, R.id.setting_exit).visibility)
        assertEquals(View.GONE, item(a, R.id.setting_inspect).visibility)
        // The cache size is computed after the screen opens, so the summary is null until it
        // arrives.
        waitFor("the cache size") { item(a, R.id.setting_clear_cache).summary != null }
        assertNotEquals(CacheUtil.formatSize(0.0), item(a, R.id.setting_clear_cache).summary)

        // Each item only starts an activity; the test checks the class of the started intent and
        // does not launch it.
        item(a, R.id.setting_user).performClick()
        assertEquals(UserInfoEditActivity::class.java.name, nextStarted()!!.component!!.className)
        item(a, R.id.setting_about).performClick()
        assertEquals(AboutActivity::class.java.name, nextStarted()!!.component!!.className)

        // Lets 600 ms pass so the cache tap is not dropped as a repeat of the previous tap.
        SetPubScreens.pass()
        item(a, R.id.setting_clear_cache).performClick()
        // Clearing needs confirming with the OK action in the dialog.
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, a.getString(R.string.dialog_action_ok))
        // The summary drops to the formatted size of zero, and the test file is gone.
        waitFor("the cache cleared") { item(a, R.id.setting_clear_cache).summary == CacheUtil.formatSize(0.0) }
        assertFalse(cacheFile.exists())
    }

    @Test
    fun feedbackOpensTheServersRootPageNamingIt() {
        // The feedback item works without signing in.
        val a = route<SettingActivity>("/setting").get()
        item(a, R.id.setting_feedback).performClick()
        val web = SetPubScreens.launch<CommonWebViewActivity>(nextStarted()!!).get()
        // The web view's last loaded URL is the stub server's base URL followed by a hash route.
        val url = shadowOf(web.findViewById<WebViewContainer>(R.id.web_view_container).webViewEx).lastLoadedUrl
        assertEquals(StubBackend.server().baseUrl() + "/#/setting/feedback", url)
        // Fetches the page from the stub server to check that it names the feedback route and the
        // feedback title.
        val page = URL(url).openConnection() as HttpURLConnection
        assertEquals(200, page.responseCode)
        val html = page.inputStream.reader().readText()
        assertTrue(html, Regex("<title>.+</title>") in html && "/setting/feedback" in html && a.getString(R.string.pref_title_feedback) in html)
    }

    @Test
    fun debugEntryOnlyInDebugMode() {
        // Debug mode needs both the flag and a current time set before the screen reads them.
        AppPrefs.setDebugMode(true)
        AppPrefs.setDebugModeTime(System.currentTimeMillis())
        val a = route<SettingActivity>("/setting").get()
        assertEquals(View.VISIBLE, item(a, R.id.setting_inspect).visibility)
        assertEquals(View.GONE, item(a, R.id.setting_exit).visibility) // not signed in
    }

    @Test
    fun logoutReturnsToTheMainScreenLoggedOut() {
        // Signs in first, because the exit item is only shown to a signed-in user.
        StubBackend.signIn("13911000002")
        val a = route<SettingActivity>("/setting").get()
        item(a, R.id.setting_exit).performClick()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, a.getString(R.string.dialog_action_ok))
        // Logging out completes after the dialog closes, so the saved login state is polled.
        waitFor("logged out") { !AccountPrefs.isLoggedIn() }
        // The exit item is hidden on the same screen once signed out.
        assertEquals(View.GONE, item(a, R.id.setting_exit).visibility)
        // Other starts may come first, so intents are read until the main screen appears.
        waitFor("the main screen") {
            nextStarted()?.component?.className == MainActivity::class.java.name
        }
    }

    @Test
    fun boundPhoneChangesAtMostOnceIn30Days() {
        StubBackend.signIn("13911000003")
        // Sets the last phone change to 2 × 24 × 3600 × 1000 = 172,800,000 ms ago, inside the
        // 30-day limit, so a tap only shows the limit toast.
        AppPrefs.setLastUpdatePhoneTime(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L)
        val a = route<SettingActivity>("/setting").get()
        // Sign-in number 13911000003 is shown with the +86 prefix and its middle four digits
        // masked.
        assertEquals("+86139****0003", item(a, R.id.setting_bind_phone).summary)
        item(a, R.id.setting_bind_phone).performClick()
        waitFor("the time limit toast") { ShadowToast.getTextOfLatestToast() == a.getString(R.string.setting_update_phone_time_limit) }

        // Moves the last change to 31 days ago, past the limit, so the tap now asks for
        // confirmation.
        AppPrefs.setLastUpdatePhoneTime(System.currentTimeMillis() - 31 * 24 * 3600 * 1000L)
        SetPubScreens.pass()
        item(a, R.id.setting_bind_phone).performClick()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, a.getString(R.string.confirm))
        val next = nextStarted()!!
        // After confirming, the next screen is started with scene 1.
        assertEquals(1, next.getIntExtra("scene", -1))
    }

    @Test
    fun aboutShowsTheVersionAndChecksForAnUpgrade() {
        val about = route<AboutActivity>("/about").get()
        val summary = about.findViewById<android.widget.TextView>(R.id.tv_summary).text.toString()
        // The summary is V followed by the app's version name.
        assertEquals("V" + com.galbelix.commonbase.util.DeviceUtils.getVersionName(), summary)
        about.findViewById<PreferenceItem>(R.id.setting_upgrade).performClick()
        // The upgrade check stores the stub backend's answer of version code 10100 and name 1.1.0
        // in the update preferences.
        waitFor("the upgrade answer") { UpdatePrefs.getLatestVersionCode() == 10100 && UpdatePrefs.getVersionName() == "1.1.0" }
        // A new About screen reads the stored answer and shows the upgrade tip.
        val again = route<AboutActivity>("/about").get()
        assertEquals(again.getString(R.string.upgrade_tip), again.findViewById<PreferenceItem>(R.id.setting_upgrade).summary)
    }

    @Test
    fun gradeOpensTheAppsPageInTheMarket() {
        val about = route<AboutActivity>("/about").get()
        about.findViewById<PreferenceItem>(R.id.setting_grade).performClick()
        val market = nextStarted()!!
        assertEquals(android.content.Intent.ACTION_VIEW, market.action)
        // The market link carries id= followed by the app's package name.
        assertTrue(market.dataString, market.dataString!!.contains("id=" + about.packageName))
    }

    @Test
    fun advancedAndPrivacySwitchesKeepTheirStateAcrossARestart() {
        val setting = route<SettingActivity>("/setting")
        item(setting.get(), R.id.setting_advanced).performClick()
        val intent = nextStarted()!!
        val first = SetPubScreens.launch<AdvancedSettingActivity>(intent)
        val personal = first.get().findViewById<AdvcancedSettingItem>(R.id.setting_persionalized).switchButton!!
        val youth = first.get().findViewById<AdvcancedSettingItem>(R.id.setting_youth_mode).switchButton!!
        // Records the starting states so the test holds whichever way the switches begin.
        val p0 = personal.isChecked
        val y0 = youth.isChecked
        personal.performClick()
        // Lets 600 ms pass so the second switch tap is not dropped as a repeat.
        SetPubScreens.pass()
        youth.performClick()
        // Destroys the first screen and launches a new one from the same intent, so the flipped
        // states must come from storage.
        first.pause().stop().destroy()
        val second = SetPubScreens.launch<AdvancedSettingActivity>(intent).get()
        assertEquals(!p0, second.findViewById<AdvcancedSettingItem>(R.id.setting_persionalized).switchButton!!.isChecked)
        assertEquals(!y0, second.findViewById<AdvcancedSettingItem>(R.id.setting_youth_mode).switchButton!!.isChecked)

        item(setting.get(), R.id.setting_privacy).performClick()
        val privacyIntent = nextStarted()!!
        val privacy = SetPubScreens.launch<PrivacyActivity>(privacyIntent)
        val sw = privacy.get().findViewById<com.galbelix.commonres.widget.SwitchButton>(R.id.switchButton)
        assertEquals(!p0, sw.isChecked) // the same setting as the personalised switch above
        // Flipping the privacy switch turns the setting back to its starting value, which a
        // relaunch must show.
        sw.performClick()
        privacy.pause().stop().destroy()
        assertEquals(p0, SetPubScreens.launch<PrivacyActivity>(privacyIntent).get()
                .findViewById<com.galbelix.commonres.widget.SwitchButton>(R.id.switchButton).isChecked)
    }

    @Test
    fun debugConsoleSwitchesTheEnvironmentToACustomUrl() {
        AppPrefs.setDebugMode(true)
        AppPrefs.setDebugModeTime(System.currentTimeMillis())
        val setting = route<SettingActivity>("/setting").get()
        item(setting, R.id.setting_inspect).performClick()
        val inspect = SetPubScreens.launch<InspectActivity>(nextStarted()!!).get()
        val spinner = inspect.findViewById<android.widget.Spinner>(R.id.test_env_change_spinner)
        // The spinner starts at 4, the value the environment takes after a custom URL is saved
        // below.
        assertEquals(4, spinner.selectedItemPosition)
        // Choosing position 0 sets the test environment to 0 right away.
        spinner.setSelection(0)
        SetPubScreens.idle()
        assertEquals(0, TestEnvUtils.getTestEnv())
        val url = inspect.findViewById<android.widget.EditText>(R.id.key_input_net)
        url.setText("127.0.0.1:1")
        inspect.findViewById<android.widget.Button>(R.id.btn_save_net).performClick()
        assertEquals(0, TestEnvUtils.getTestEnv()) // no scheme: refused
        // With an http scheme the URL is accepted, the environment becomes 4, the input is stored
        // as typed, and the spinner moves back to 4.
        url.setText("http://127.0.0.1:9")
        inspect.findViewById<android.widget.Button>(R.id.btn_save_net).performClick()
        SetPubScreens.idle()
        assertEquals(4, TestEnvUtils.getTestEnv())
        assertEquals("http://127.0.0.1:9", TestEnvUtils.getTestEnvInput())
        assertEquals(4, spinner.selectedItemPosition)

        val webDebug = inspect.findViewById<com.velberix.island.setting.view.PreferenceCheckItem>(R.id.webDebug)
        val before = SwitchSettings.webDebug
        // Tapping the checkbox of the web debug item flips the shared webDebug switch.
        webDebug.findViewById<android.widget.CheckBox>(R.id.pref_check_item_checkbox).performClick()
        assertEquals(!before, SwitchSettings.webDebug)
    }
}
