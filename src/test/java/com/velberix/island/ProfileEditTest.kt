/*
 * Robolectric tests that drive the profile editing screen against the stub backend, checking each
 * change in the screen, on the server and on a freshly opened screen. Each test signs in and opens
 * the user's own profile, so the account allows editing, then routes to /user_info_edit and taps
 * an item. Text items open a separate editor activity. editor() finds that activity among the
 * started intents, builds it, lets the test fill it, waits for it to finish and delivers its
 * result back to the screen. Gender and location are picked in dialogs on the screen itself.
 */
package com.velberix.island

import android.app.Activity
import android.widget.Button
import com.galbelix.commonbase.account.AppPrefs
import com.velberix.island.SetPubScreens.clickText
import com.velberix.island.SetPubScreens.launch
import com.velberix.island.SetPubScreens.nextStarted
import com.velberix.island.SetPubScreens.pass
import com.velberix.island.SetPubScreens.route
import com.velberix.island.SetPubScreens.waitFor
import com.velberix.island.setting.R
import com.velberix.island.setting.activity.UserInfoEditActivity
import com.velberix.island.setting.activity.UserIntroduceEditActivity
import com.velberix.island.setting.activity.UserNameEditActivity
import com.velberix.island.setting.view.PreferenceItem
import com.velberix.island.setting.view.PreferenceLabelItem
import com.velberix.island.user.net_service.UserFeedService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Editing the profile (/user_info_edit): each change is saved to the server and shown back. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class ProfileEditTest {

    /**
     * Destroys every screen the test launched, because the app's singletons outlive the test.
     */
    @After
    fun closeScreens() = SetPubScreens.closeAll()

    /**
     * Runs before each test so the online config is already present when a screen reads its
     * limits.
     */
    @Before
    fun pointAtBackend() {
        StubBackend.pointAppAtIt()
        AppPrefs.markProtocolDialogShown()
        // the online config as the app's start fetches it (the start's init runs once per process)
        com.galbelix.commonbase.activity.ConfigManager.fetchConfig()
        // A positive sign length limit shows that the config fetch has come back and been stored.
        waitFor("the online config") { AppPrefs.getUserSignLenLimit() > 0 }
    }

    /** Brings up the editor the screen started for a result, lets the test use it, hands its result back. */
    private fun <T : Activity> editor(screen: Activity, cls: Class<T>, use: (T) -> Unit) {
        // Skips any other activity starts queued before the editor; the !! makes the test fail if
        // the screen never started the expected editor.
        val intent = SetPubScreens.nextStartedOf(cls)!!
        val editor = launch<T>(intent).get()
        use(editor)
        // Adding the latest toast to the timeout message shows why the editor refused to close,
        // for example a rejected name.
        waitFor("the editor to close (" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")") { editor.isFinishing }
        // The editor was built on its own, not started by the screen, so its result code and data
        // are handed to the screen by hand.
        val shadow = shadowOf(editor)
        shadowOf(screen).receiveResult(intent, shadow.resultCode, shadow.resultIntent)
    }

    /**
     * Both editors save through the right-hand top bar button, and a disabled button means the
     * input is refused.
     */
    private fun confirm(a: Activity) = a.findViewById<Button>(R.id.qmui_topbar_item_right)

    @Test
    fun nicknameIntroGenderAndLocationAreSavedAndShownBack() {
        // The returned id is the one the server's user info and the profile route are queried
        // with.
        val me = StubBackend.signIn("13911000010")
        SetPubScreens.openOwnProfile(me)
        val screen = route<UserInfoEditActivity>("/user_info_edit").get()
        fun item(id: Int) = screen.findViewById<PreferenceItem>(id)

        item(R.id.pt_nickname).performClick()
        editor(screen, UserNameEditActivity::class.java) { e ->
            val field = e.findViewById<android.widget.EditText>(R.id.et_name)
            // A text of only spaces counts as empty.
            field.setText("   ")
            assertFalse(confirm(e).isEnabled) // an empty name is refused
            field.setText("岛民一零")
            confirm(e).performClick()
        }
        // The summary changes only after the save comes back, hence the wait.
        waitFor("the nickname saved") { item(R.id.pt_nickname).summary == "岛民一零" }

        screen.findViewById<PreferenceLabelItem>(R.id.pt_introduce).performClick()
        editor(screen, UserIntroduceEditActivity::class.java) { e ->
            e.findViewById<android.widget.EditText>(R.id.mIntroduceEt).setText("住在岛上")
            confirm(e).performClick()
        }
        // Checked right after the result is delivered, without a wait.
        assertEquals("住在岛上", screen.findViewById<PreferenceLabelItem>(R.id.pt_introduce).summary)

        item(R.id.pt_gender).performClick()
        // The gender choice is a dialog on the screen, so the female option is tapped in the
        // latest dialog's views.
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, screen.getString(R.string.gender_female))
        // The server's user info must read gender 1 after the female option is chosen.
        waitFor("the gender saved") { UserFeedService.getService().getUserInfo(me).blockingFirst().data.gender == 1 }
        item(R.id.pt_location).performClick()
        waitFor("the location picker") { ShadowDialog.getLatestDialog() is com.galbelix.commonres.widget.text_pick.TextPickerDialog }
        // Confirms the picker's default selection without scrolling, which the test expects to be
        // saved as the province below.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(com.galbelix.commonres.R.id.sure).performClick()
        waitFor("the location saved") { UserFeedService.getService().getUserInfo(me).blockingFirst().data.province == "北京市" }

        val server = UserFeedService.getService().getUserInfo(me).blockingFirst().data
        assertEquals("岛民一零", server.nickname)
        assertEquals("住在岛上", server.userText)
        assertEquals("北京市", server.city)

        // Lets 600 ms of app time pass before the screen is opened a second time.
        pass()
        val again = route<UserInfoEditActivity>("/user_info_edit").get()
        assertEquals(again.getString(R.string.gender_female), again.findViewById<PreferenceItem>(R.id.pt_gender).summary)
        // The location summary joins province and city with a space, and both are the same value
        // here.
        assertEquals("北京市 北京市", again.findViewById<PreferenceItem>(R.id.pt_location).summary)
    }

    @Test
    fun aSavedNicknameIsShownWhenTheEditorOpensAgain() {
        // Uses a different sign-in number from the other test, so each test has its own account.
        val me = StubBackend.signIn("13911000011")
        SetPubScreens.openOwnProfile(me)
        val screen = route<UserInfoEditActivity>("/user_info_edit").get()
        screen.findViewById<PreferenceItem>(R.id.pt_nickname).performClick()
        editor(screen, UserNameEditActivity::class.java) { e ->
            e.findViewById<android.widget.EditText>(R.id.et_name).setText("岛民一一")
            confirm(e).performClick()
        }
        waitFor("the nickname saved") { screen.findViewById<PreferenceItem>(R.id.pt_nickname).summary == "岛民一一" }

        // Reopening after the clock moves on shows the nickname read back on the new screen, not
        // the one kept by the first screen.
        pass()
        val again = route<UserInfoEditActivity>("/user_info_edit").get()
        assertEquals("岛民一一", again.findViewById<PreferenceItem>(R.id.pt_nickname).summary)
    }
}
