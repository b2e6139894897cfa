/*
 * Robolectric tests that drive the account flows through real activities against StubBackend. Each
 * test starts with no stored user and the online config fetched, then clicks views and reads
 * server-side values such as the last SMS code to finish a login, binding or logout. Network
 * answers arrive on other threads, so waitFor keeps running the main looper until a condition
 * holds. The opened helper consumes started-activity intents until the wanted class appears and
 * builds that page. Main screens from mainScreen are kept in a static list and destroyed after
 * each test, so their pending work cannot reach the next test.
 */
package com.velberix.island;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.galbelix.account.R;
import com.galbelix.account.AccountManager;
import com.galbelix.account.activity.BindPhoneActivity;
import com.galbelix.account.activity.LoginActivity;
import com.galbelix.account.activity.PhoneLoginOrBindActivity;
import com.galbelix.account.activity.VerifyCodeActivity;
import com.galbelix.account.api.AccountApi;
import com.galbelix.account.export.config.LoginConfig;
import com.galbelix.account.export.services.AccountService;
import com.galbelix.account.export.services.AccountServiceLocator;
import com.galbelix.account.export.services.LoginPage;
import com.galbelix.account.interest.InterestActivity;
import com.galbelix.account.widget.VerificationCodeInput;
import com.galbelix.commonbase.account.AppPrefs;
import com.galbelix.commonbase.activity.ConfigManager;
import com.galbelix.commonbase.account.AccountPrefs;
import com.galbelix.commonbase.net.NetCookieManager;
import android.app.Dialog;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.shadows.ShadowDialog;
import com.sankuai.waimai.router.common.DefaultUriRequest;
import com.velberix.island.home.activity.MainActivity;
import com.velberix.island.home.view.TabContentLayout;
import com.velberix.island.user.fragment.MineFragment;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The account jobs from the app's start: login page, phone code, WeChat, binding, interests, welcome, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AccountTest {

    @Before
    public void freshApp() {
        StubBackend.pointAppAtIt();
        AppPrefs.INSTANCE.markProtocolDialogShown();
        // a fresh process reads the (empty) stored user again
        AccountManager.getInstance().setUser(null);
        // and has its online config, as the splash fetches it (AppInitializer.initCore)
        ConfigManager.INSTANCE.fetchConfig();
        // Any limit below Integer.MAX_VALUE is taken as proof that the fetch has answered and been
        // stored.
        waitFor("the config", () -> AppPrefs.getUserNameLenLimit() < Integer.MAX_VALUE);
    }

    static AccountService account() {
        return AccountServiceLocator.INSTANCE.accountService();
    }

    static void idle() {
        // Runs every task on the main looper that is due now. Delayed tasks stay queued until the
        // clock is advanced, as idleFor does later.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network calls answer on other threads). */
    static void waitFor(String what, BooleanSupplier condition) {
        // 240 rounds with a 25 ms sleep give about six seconds before the AssertionError. Each
        // round idles first, so work posted back to the main thread has run before the condition
        // is checked.
        for (int i = 0; i < 240; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The next activity the app started (skipping others), created and resumed as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T opened(Class<T> cls) {
        waitFor("start of " + cls.getSimpleName(),
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent;
        // getNextStartedActivity removes each intent it returns. Activities of other classes
        // started before the wanted one are dropped, and a later opened call will not see them.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                // setup() takes the page through create, start, postCreate, resume and visible.
                // Passing the started intent lets the page read the extras it was given.
                T activity = Robolectric.buildActivity(cls, intent).setup().get();
                idle();
                return activity;
            }
        }
        // Reached when the queue empties without a match; a matching start that is queued later is
        // not waited for.
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    static void typeCode(Activity page, String code) {
        VerificationCodeInput input = page.findViewById(R.id.input_layout);
        // Each child EditText gets one character, so a six-digit code fills children 0 to 5. A
        // code longer than the child count makes getChildAt return null, and setText then throws.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) input.getChildAt(i)).setText(String.valueOf(code.charAt(i)));
        }
    }

    /** Types the phone on /login_phone, asks for the code and enters the one the server sent. */
    static VerifyCodeActivity enterPhoneAndCode(PhoneLoginOrBindActivity phonePage, String phone) {
        ((EditText) phonePage.findViewById(R.id.et_phone_num)).setText(phone);
        phonePage.findViewById(R.id.tv_phone_get_code).performClick();
        VerifyCodeActivity verify = opened(VerifyCodeActivity.class);
        // The code comes from the server side, not the screen, so it is the one issued for the
        // request the click above triggered.
        typeCode(verify, StubBackend.server().lastSmsCode(phone));
        return verify;
    }

    /**
     * Shared by all tests in the class; closeMainScreens empties it after each one.
     */
    private static final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    /** A main screen, as the app opens it; it ends with the test (and its pending work, as a delayed re-login, too). */
    static MainActivity mainScreen() {
        // setup() leaves the screen resumed and visible before the test uses it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        mains.add(main);
        return main.get();
    }

    @After
    public void closeScreens() {
        closeMainScreens();
    }

    static void closeMainScreens() {
        for (ActivityController<MainActivity> main : mains) {
            // Screens a test has already destroyed are skipped, so each controller goes through
            // pause, stop and destroy only once.
            if (!main.get().isDestroyed()) {
                main.pause().stop().destroy();
            }
        }
        mains.clear();
    }

    static MainActivity tapMineTab() {
        MainActivity main = mainScreen();
        idle();
        ViewGroup tabs = main.findViewById(com.velberix.island.home.R.id.bottom_tab);
        // Index 2 is the third child of the bottom tab bar; the tests expect it to lead to
        // MineFragment.
        tabs.getChildAt(2).performClick();
        idle();
        return main;
    }

    static void weChatInstalled() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        // Registers a package with this name in the shadow package manager, so any installed-check
        // for it succeeds.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void phoneCodeLoginFromTheMineTabShowsTheUserThere() {
        AppPrefs.INSTANCE.setDebugMode(true); // the login page's phone button is for debug mode
        AppPrefs.INSTANCE.setDebugModeTime(System.currentTimeMillis());
        String phone = "13977000001";
        MainActivity main = tapMineTab();
        LoginActivity login = opened(LoginActivity.class);
        login.findViewById(R.id.btn_phone_login).performClick();
        VerifyCodeActivity verify = enterPhoneAndCode(opened(PhoneLoginOrBindActivity.class), phone);

        // The user being set and the login page finishing can land on different looper turns, so
        // both are polled together.
        waitFor("login", () -> account().isLogin() && login.isFinishing());
        assertEquals(phone, account().getUser().getPhone());
        assertTrue(verify.isFinishing());
        TabContentLayout content = main.findViewById(com.velberix.island.home.R.id.fl_container);
        // The tab content switches to MineFragment after the login completes, not at once, hence
        // the wait.
        waitFor("mine tab", () -> content.getCurrentFragment() instanceof MineFragment);
        MineFragment mine = (MineFragment) content.getCurrentFragment();
        TextView name = mine.requireView().findViewById(com.velberix.island.user.R.id.tv_name);
        String nickname = account().getUser().getNickname();
        // The nickname is also the assertion message, so a failure prints the actual value.
        assertTrue(nickname, nickname.startsWith("岛民"));
        waitFor("the user's name", () -> nickname.equals(name.getText().toString()));
    }

    @Test
    public void wrongCodeIsRefused() {
        String phone = "13977000002";
        AccountApi.create().requestPhoneLoginCode(phone).blockingFirst();
        // a direct login by the phone route (login type 0)
        MainActivity main = mainScreen();
        LoginConfig config = new LoginConfig();
        config.setLoginType(0);
        account().login(main, config, null);
        PhoneLoginOrBindActivity phonePage = opened(PhoneLoginOrBindActivity.class);
        ((EditText) phonePage.findViewById(R.id.et_phone_num)).setText(phone);
        phonePage.findViewById(R.id.tv_phone_get_code).performClick();
        VerifyCodeActivity verify = opened(VerifyCodeActivity.class);
        String right = StubBackend.server().lastSmsCode(phone);
        // Picks a code sure to differ from the right one: "111111" when the right one is "000000",
        // otherwise "000000".
        typeCode(verify, right.equals("000000") ? "111111" : "000000");
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertFalse(account().isLogin());
        assertFalse(verify.isFinishing());

        // binding: the code input turns to its error state (emptied) and the phone stays unbound
        MainActivity home = weChatLogin();
        // The user is logged in but has no phone, so this call is expected to open
        // BindPhoneActivity, which the next line waits for.
        account().checkLoginAndPhone(home, new LoginConfig(), null);
        opened(BindPhoneActivity.class).findViewById(R.id.btn_bind_phone).performClick();
        PhoneLoginOrBindActivity bindPage = opened(PhoneLoginOrBindActivity.class);
        ((EditText) bindPage.findViewById(R.id.et_phone_num)).setText("13977000003");
        bindPage.findViewById(R.id.tv_phone_get_code).performClick();
        VerifyCodeActivity bindVerify = opened(VerifyCodeActivity.class);
        // Clears the toast from the first half, so the wait below can only pass on a new toast.
        ShadowToast.reset();
        typeCode(bindVerify, StubBackend.server().lastSmsCode("13977000003").equals("000000") ? "111111" : "000000");
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        VerificationCodeInput input = bindVerify.findViewById(R.id.input_layout);
        for (int i = 0; i < input.getChildCount(); i++) {
            assertEquals("", ((EditText) input.getChildAt(i)).getText().toString());
        }
        // isEmpty accepts both null and "", so either means the phone was not bound.
        assertTrue(TextUtils.isEmpty(account().getUser().getPhone()));
        assertFalse(bindVerify.isFinishing());
    }

    @Test
    public void aLoginConfigPassedTwiceTakesThePhoneRouteBothTimes() {
        MainActivity main = mainScreen();
        LoginConfig config = new LoginConfig();
        config.setLoginType(0);
        account().login(main, config, null);
        // The same LoginConfig instance is passed again, so the second opened call fails if the
        // first login left it routing elsewhere.
        opened(PhoneLoginOrBindActivity.class).finish();
        account().login(main, config, null);
        opened(PhoneLoginOrBindActivity.class);
    }

    @Test
    public void weChatLoginFromTheLoginPageLogsInThenAsksForThePhone() {
        weChatInstalled();
        MainActivity main = tapMineTab();
        LoginActivity login = opened(LoginActivity.class);
        login.findViewById(R.id.btn_login).performClick();
        PhoneLoginOrBindActivity phonePage = opened(PhoneLoginOrBindActivity.class);
        assertTrue(account().isLogin());
        assertTrue(account().getUser().getNickname().startsWith("微信用户"));
        assertTrue(login.isFinishing());
        // The default is false, so a missing extra also fails the assertion.
        assertTrue(phonePage.getIntent().getBooleanExtra("is_from_login", false));
        // skipping the phone still completes the login: the mine tab opens
        phonePage.findViewById(R.id.tv_skip).performClick();
        TabContentLayout content = main.findViewById(com.velberix.island.home.R.id.fl_container);
        waitFor("mine tab", () -> content.getCurrentFragment() instanceof MineFragment);
    }

    /** Logs in with WeChat directly (the login type callers get by default). */
    static MainActivity weChatLogin() {
        weChatInstalled();
        MainActivity main = mainScreen();
        account().login(main, new LoginConfig(), null);
        // No page is clicked here; the login runs from the call alone once the package is
        // installed.
        waitFor("login", () -> account().isLogin());
        return main;
    }

    /** The user the server knows by this phone (a phone-code login through the app's API). */
    static String serverUserOfPhone(String phone) {
        AccountApi api = AccountApi.create();
        api.requestPhoneLoginCode(phone).blockingFirst();
        // A separate phone-code login through AccountApi, blocking on the test thread. It returns
        // the server's user id for that phone, and comparing it with the app user's id shows that
        // the bind or change reached the server.
        return api.getLoginInfoByPhone(StubBackend.server().lastSmsCode(phone), "phonenumber", phone)
                .blockingFirst().getData().getUserId();
    }

    @Test
    public void bindThenChangePhoneReachTheServer() {
        MainActivity main = weChatLogin();
        String me = account().getUser().getUserId();
        // One-element arrays let the callbacks store a result, since lambdas can only capture
        // effectively final locals; the same pattern appears in later tests.
        boolean[] bound = new boolean[1];
        LoginConfig config = new LoginConfig();
        config.setLoginSource("6");
        account().checkLoginAndPhone(main, config, ok -> bound[0] = ok);
        opened(BindPhoneActivity.class).findViewById(R.id.btn_bind_phone).performClick();
        // scene 0: bind
        enterPhoneAndCode(opened(PhoneLoginOrBindActivity.class), "13977000011");
        waitFor("bound", () -> bound[0]);
        assertEquals("13977000011", account().getUser().getPhone());
        assertEquals(me, serverUserOfPhone("13977000011"));

        // scene 1: the bound phone is checked, then scene 2: the new one replaces it
        new DefaultUriRequest(main, "/login_phone").putExtra("scene", 1).start();
        PhoneLoginOrBindActivity official = opened(PhoneLoginOrBindActivity.class);
        // Scene 1 shows the bound phone as text with a "+86 " prefix instead of an edit field.
        assertEquals("+86 13977000011", ((TextView) official.findViewById(R.id.tv_phone_num)).getText().toString());
        official.findViewById(R.id.tv_phone_get_code).performClick();
        // Verifying the old phone's code is expected to open the phone page again, this time for
        // the new number.
        typeCode(opened(VerifyCodeActivity.class), StubBackend.server().lastSmsCode("13977000011"));
        enterPhoneAndCode(opened(PhoneLoginOrBindActivity.class), "13977000012");
        // The change answers asynchronously, so the stored phone is polled.
        waitFor("changed", () -> "13977000012".equals(account().getUser().getPhone()));
        assertEquals(me, serverUserOfPhone("13977000012"));
    }

    @Test
    public void interestsNeedThreeThenOpenMainWithTheWelcome() {
        weChatLogin();
        new DefaultUriRequest(RuntimeEnvironment.getApplication(), "/interest").putExtra("show_welcome_dialog", true).start();
        InterestActivity page = opened(InterestActivity.class);
        RecyclerView grid = page.findViewById(R.id.rv_interest);
        // Measuring and laying out the list at 1080 by 2000 px makes it bind view holders. Without
        // this, findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 2000);
        assertEquals(6, grid.getAdapter().getItemCount()); // from the config
        View button = page.findViewById(R.id.btn_start);
        // Before each of the picks at positions 0, 1 and 2 the button is still disabled; only
        // after the third pick is it expected to be enabled.
        for (int i = 0; i < 3; i++) {
            assertFalse(button.isEnabled());
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            idle();
        }
        assertTrue(button.isEnabled());
        button.performClick();
        MainActivity main = opened(MainActivity.class);
        assertTrue(main.getIntent().getBooleanExtra("show_welcome_dialog", false));
        assertNotNull(welcomeShown());
    }

    /** The welcome card on screen showing the user's nickname, or null. */
    static Dialog welcomeShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView name = d.findViewById(R.id.tv_name);
            // A dialog counts only while showing and with a tv_name view holding the nickname.
            // Dialogs without that view give null and are skipped.
            if (d.isShowing() && name != null && account().getUser().getNickname().equals(name.getText().toString())) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void welcomeDialogAfterLoginClosesItself() {
        weChatInstalled();
        MainActivity main = mainScreen();
        account().login(main, new LoginConfig(LoginPage.DIRECT, "", "", "", "", "", 2, true), null);
        waitFor("the welcome card", () -> account().isLogin() && welcomeShown() != null);
        Dialog welcome = welcomeShown();
        // No click closes the card, so it must close itself within waitFor's roughly six seconds.
        waitFor("the card to close", () -> !welcome.isShowing());
    }

    @Test
    public void logoutClearsUserPrefsAndCookies() {
        weChatLogin();
        TabContentLayout content = tapMineTab().findViewById(com.velberix.island.home.R.id.fl_container);
        MineFragment mine = (MineFragment) content.getCurrentFragment();
        TextView name = mine.requireView().findViewById(com.velberix.island.user.R.id.tv_name);
        waitFor("the mine tab", () -> account().getUser().getNickname().equals(name.getText().toString()));
        // the tab's detail request has answered (one that answers after the logout draws the user again)
        waitFor("the user's detail", () -> com.velberix.island.user.cache.UserVideoCache.INSTANCE.findUserInfo(account().getUser().getUserId()) != null);
        String token = account().getUser().getToken();
        String host = "http://" + com.galbelix.commonbase.AppUrls.whitelistHosts.get(0) + "/";
        // Checks the cookie exists before logout, so the null after logout is meaningful.
        assertNotNull(android.webkit.CookieManager.getInstance().getCookie(host));
        // Starts as true, so the wait below passes only once the consumer is told false.
        boolean[] told = {true};
        account().registerLoginConsumer(loggedIn -> told[0] = loggedIn);
        account().logout();
        waitFor("logout", () -> !told[0]);
        assertFalse(account().isLogin());
        // After logout the stored user JSON is the empty string, not null.
        assertEquals("", AccountPrefs.getUserJson());
        assertEquals(mine.getString(com.velberix.island.user.R.string.user_mine_login), name.getText().toString());
        assertNull(android.webkit.CookieManager.getInstance().getCookie(host));
        okhttp3.HttpUrl url = okhttp3.HttpUrl.get(StubBackend.server().baseUrl());
        assertTrue(NetCookieManager.getInstance().loadForRequest(url).isEmpty());
        // the server ended the session too
        NetCookieManager.getInstance().setCookies(java.util.Collections.singletonMap("business_token", token));
        try {
            com.velberix.island.user.net_service.UserFeedService.Companion.getService().unReadMessage().blockingFirst();
            throw new AssertionError("the old session still works");
        } catch (retrofit2.HttpException e) {
            // 401 shows that the server no longer accepts the old token.
            assertEquals(401, e.code());
        }
        // Removes the replayed cookie, so it cannot reach later tests.
        NetCookieManager.getInstance().clearCookies();
    }

    @Test
    public void codeCanBeAskedAgainOnlyAfterSixtySeconds() {
        String phone = "13977000021";
        new DefaultUriRequest(RuntimeEnvironment.getApplication(), "/login_phone").putExtra("scene", 3).start();
        PhoneLoginOrBindActivity phonePage = opened(PhoneLoginOrBindActivity.class);
        ((EditText) phonePage.findViewById(R.id.et_phone_num)).setText(phone);
        phonePage.findViewById(R.id.tv_phone_get_code).performClick();
        VerifyCodeActivity verify = opened(VerifyCodeActivity.class);
        TextView resend = verify.findViewById(R.id.tv_count_down);
        // Advancing the looper clock 30 s runs the countdown ticks. Depending on how the ticks
        // align, the text shows 29 or 30, which the regex below accepts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(resend.isEnabled());
        assertTrue(resend.getText().toString(), resend.getText().toString().matches("(29|30)秒后重新获取"));
        // Another 31 s makes 61 s in all, past the 60-second countdown, so the resend view is
        // enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(resend.isEnabled());
        assertEquals(verify.getString(R.string.bind_phone_get_code_again), resend.getText().toString());
        resend.performClick();
        // The click asks for a new code and restarts the countdown, which disables the view again.
        waitFor("a new code", () -> !resend.isEnabled());
        typeCode(verify, StubBackend.server().lastSmsCode(phone));
        waitFor("login with the new code", () -> account().isLogin());
    }

    @Test
    public void loginDialogNeedsTheAgreementThenLogsInByWeChat() {
        weChatInstalled();
        MainActivity main = mainScreen();
        boolean[] result = new boolean[1];
        LoginConfig config = new LoginConfig();
        config.setLoginShowType(LoginPage.DIALOG);
        account().login(main, config, ok -> result[0] = ok);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录体验更多精彩", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.tv_wechat_login).performClick();
        idle();
        // Without the agreement box checked, the click only shows this toast and no login starts.
        assertEquals(main.getString(R.string.login_check_agreement), ShadowToast.getTextOfLatestToast());
        assertFalse(account().isLogin());
        ((android.widget.CheckBox) dialog.findViewById(R.id.tv_agreement)).setChecked(true);
        dialog.findViewById(R.id.tv_wechat_login).performClick();
        // Polls the login callback's result rather than the account state.
        waitFor("login", () -> result[0]);
        assertTrue(account().isLogin());
        assertFalse(dialog.isShowing());
    }
}
