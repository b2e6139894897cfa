/*
 * Robolectric tests drive the app's start-up path and main screen: splash, privacy agreement, deep
 * links entering through DummyActivity, tab switching, back handling and login expiry. Before each
 * test, StubBackend resets shared state and points the app's URLs at the local server, so every
 * network call from a screen lands there. Some tests run the whole chain through AppHost and check
 * its log and top activity. Others build one activity with Robolectric and idle the main looper by
 * hand. Main screens built through startMain are kept in a list and destroyed after each test, so
 * their delayed work cannot reach a later test.
 */
package com.velberix.island;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import com.galbelix.commonbase.account.AppPrefs;
import com.velberix.island.activity.DummyActivity;
import com.velberix.island.feed.detail.VideoFeedDetailActivity;
import com.velberix.island.home.activity.MainActivity;
import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import com.galbelix.account.export.services.AccountService;
import com.galbelix.account.export.services.AccountServiceLocator;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.velberix.island.feed.export.FeedServiceHolder;
import com.velberix.island.home.HomePrefs;
import com.velberix.island.home.view.BottomTabLayout3;
import com.velberix.island.home.view.TabContentLayout;
import com.velberix.island.launcher.SplashActivity;
import com.velberix.island.user.export.router.UserServiceProvider;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The start-up chain as the manifest joins it: splash, privacy agreement, main screen, deep links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartUpTest {

    @Before
    public void pointAtBackend() {
        // This has to run before any screen is built, because StubBackend throws if the app's URLs
        // were already read against another base URL.
        StubBackend.pointAppAtIt();
    }

    @Test
    public void launchShowsPrivacyAgreementThenMainScreenOnAgree() throws Exception {
        AppHost host = new AppHost();
        // The asserts below search the log for exact entries. They therefore depend on the wording
        // AppHost gives each screen start, and the whole log is passed as the failure message.
        List<String> log = host.start(null, "true");
        assertTrue(log.toString(), log.contains("start SplashActivity"));
        assertTrue(log.toString(), log.contains("start ProtocolActivity /protocol"));
        // With the answer "true" this flag reads true, and in the declined test it reads false, so
        // the asserts use it as the record of the agreement.
        assertTrue(AppPrefs.INSTANCE.isShowProtocolDialog());
        assertTrue(log.toString(), host.top() instanceof MainActivity);
    }

    @Test
    public void mainScreenHostsTheFeedTab() {
        // StubBackend sets the deferred runner to not ready for every test, so each test that
        // builds a screen directly marks the agreement first.
        AppPrefs.INSTANCE.markProtocolDialogShown();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() returns after resume, but work posted to the main looper during creation only
        // runs once the looper is idled, so the tab is read after this.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        com.velberix.island.home.view.TabContentLayout tabs = main.findViewById(com.velberix.island.home.R.id.fl_container);
        assertTrue(String.valueOf(tabs.getCurrentFragment()),
                tabs.getCurrentFragment() instanceof com.velberix.island.feed.fragment.FeedCombinedFragment);
    }

    @Test
    public void declinedAgreementEndsTheApp() throws Exception {
        AppHost host = new AppHost();
        List<String> log = host.start(null, "false");
        assertFalse(AppPrefs.INSTANCE.isShowProtocolDialog());
        assertTrue(log.toString(), log.contains("the app has no screen left"));
    }

    @Test
    public void deepLinkToAnAllowedRouteOpensIt() throws Exception {
        AppPrefs.INSTANCE.markProtocolDialogShown();
        AppHost host = new AppHost();
        // The agreement is already marked, so the second argument is null. The link still passes
        // through DummyActivity before MainActivity ends up on top.
        List<String> log = host.start("island://main/main?tab=0", null);
        assertTrue(log.toString(), log.contains("start DummyActivity island://main/main?tab=0"));
        assertTrue(log.toString(), host.top() instanceof MainActivity);
    }

    @Test
    public void deepLinkOnAFreshInstallOpensOnceAgreed() throws Exception {
        AppHost host = new AppHost();
        try {
            // No agreement is marked here, so the link has to survive the agreement flow before
            // any screen can open it.
            List<String> log = host.start("island://main/video_detail?videoId=v4", "true");
            // the main screen keeps the link while the agreement is open, then opens the video it names
            for (int i = 0; i < 400 && !(host.top() instanceof VideoFeedDetailActivity); i++) {
                host.step();
            }
            // The loop gives up silently after 400 steps. This text check is the real assertion
            // and fails with the start log as its message when the video page never came up.
            assertTrue(log.toString(), FeedScreens.INSTANCE.texts(host.top().getWindow().getDecorView()).contains("海胆炒饭教程"));
        } finally {
            // Closing in finally ends the screens AppHost opened even when an assert fails, so
            // their work does not run on into the next test.
            host.close();
        }
    }

    @Test
    public void linkToAHostOffTheAllowListIsRefused() {
        AppPrefs.INSTANCE.markProtocolDialogShown();
        // The url parameter is percent-encoded and decodes to an https address on a host outside
        // the allow-list. The entry must finish without starting anything.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("island://main/main?url=https%3A%2F%2Fevil.example%2Fx"));
        DummyActivity activity = Robolectric.buildActivity(DummyActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        // getNextStartedActivity on the application's shadow is null only if no start was recorded
        // at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void pushWithoutALinkClosesTheEntry() {
        AppPrefs.INSTANCE.markProtocolDialogShown();
        // This intent has only the ref extra and no data Uri, which is what separates a bare push
        // from a deep link.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DummyActivity.class).putExtra(DummyActivity.KEY_REF, "push");
        DummyActivity activity = Robolectric.buildActivity(DummyActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deepLinkWithARefKeepsItsOtherValuesWhenTheRefIsRewritten() {
        AppPrefs.INSTANCE.markProtocolDialogShown();
        // %20 and %26 encode a space and an ampersand inside the title. If the ref rewrite rebuilt
        // the query without re-encoding, the ampersand would split title into "Tom " and a stray
        // key.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("island://main/main?tab=0&title=Tom%20%26%20Jerry&ref=share"));
        Uri data = Robolectric.buildActivity(DummyActivity.class, intent).setup().get().getIntent().getData();
        assertEquals("Tom & Jerry", data.getQueryParameter("title"));
        // ref=share comes back as deeplink, so DummyActivity replaced the data on its own intent
        // while keeping the decoded title intact.
        assertEquals("deeplink", data.getQueryParameter(DummyActivity.KEY_REF));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work lands on it). */
    private static boolean idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // This polls up to 200 times with 25 ms sleeps, about 5 seconds of real time, because
        // background threads post their results to the main looper as they finish. The final value
        // is returned so callers can assert it.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        return condition.getAsBoolean();
    }

    /**
     * This list holds the controllers from startMain and from tabExtraOfANewIntentSelectsThatTab.
     * MainActivity instances built elsewhere are not registered here.
     */
    private final List<ActivityController<MainActivity>> started = new java.util.ArrayList<>();

    /** Main screens end with their test, so their pending work (a delayed re-login) ends too. */
    @org.junit.After
    public void closeMainScreens() {
        for (ActivityController<MainActivity> controller : started) {
            // The lifecycle calls run in order from resumed down to destroyed.
            controller.pause().stop().destroy();
        }
    }

    private MainActivity startMain() {
        AppPrefs.INSTANCE.markProtocolDialogShown();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    private static Fragment shownTab(MainActivity main) {
        TabContentLayout tabs = main.findViewById(com.velberix.island.home.R.id.fl_container);
        return tabs.getCurrentFragment();
    }

    private static void tapTab(MainActivity main, int index) {
        // Tab indexes are child positions in the bottom bar. The tests below rely on index 1
        // showing the follow feed and index 2 being the mine tab.
        BottomTabLayout3 bar = main.findViewById(com.velberix.island.home.R.id.bottom_tab);
        bar.getChildAt(index).performClick();
        idle();
    }

    @Test
    public void splashAsksPhonePermissionAfterAgreementThenOpensItsUrl() {
        AppPrefs.INSTANCE.markProtocolDialogShown();
        // the last denial was 49 h ago (one within 48 h would skip the question)
        AppPrefs.INSTANCE.setPermissionDeny(android.os.SystemClock.elapsedRealtime() - Duration.ofHours(49).toMillis());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("url", "/about");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        idle();
        // The request is read back so that its code and permissions can be handed to
        // onRequestPermissionsResult later, as the system would.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        // Robolectric records the permission request as a start with ACTION_REQUEST_PERMISSIONS.
        // Reading it consumes that entry, so the null check below sees only later starts.
        assertEquals(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        // the timer waits for the answer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After 2 simulated seconds nothing has been started, which shows the splash timer holds
        // while the question is open.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Robolectric shows no permission dialog, so the test grants the permission in the shadow
        // and calls the callback itself.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // 1300 ms of looper time lets the timer run out after the answer. The "/about" url extra
        // then resolves to AboutActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(com.velberix.island.setting.activity.AboutActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tabsHostTheServicesFragmentsAndMineAsksForLoginFirst() throws Exception {
        AccountService account = AccountServiceLocator.INSTANCE.getAccountService();
        account.logout();
        // Logout can settle off the main thread, so the main screen is built only once isLogin
        // reads false.
        assertTrue(idleUntil(() -> !account.isLogin()));
        MainActivity main = startMain();
        tapTab(main, 1);
        assertEquals(FeedServiceHolder.INSTANCE.getFeedService().getFollowFeedFragment(), shownTab(main).getClass());
        tapTab(main, 2);
        // Tapping the mine tab while signed out starts a login and leaves the follow tab shown, as
        // the next two asserts check.
        assertTrue(account.isLogining());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.galbelix.account.activity.LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(FeedServiceHolder.INSTANCE.getFeedService().getFollowFeedFragment(), shownTab(main).getClass());
        // The sign-in goes through the app's account API against the stub server and notifies
        // login listeners. The same tap then shows the user service's mine fragment.
        StubBackend.signIn("13970300001");
        tapTab(main, 2);
        assertEquals(UserServiceProvider.INSTANCE.getService().getMineFragment(), shownTab(main).getClass());
    }

    @Test
    public void tabExtraOfANewIntentSelectsThatTab() {
        AppPrefs.INSTANCE.markProtocolDialogShown();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        MainActivity main = controller.get();
        // newIntent delivers to the running screen. The string extra tab=followTab selects the
        // follow feed without a rebuild.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("tab", "followTab"));
        idle();
        assertEquals(FeedServiceHolder.INSTANCE.getFeedService().getFollowFeedFragment(), shownTab(main).getClass());
    }

    @Test
    public void homeSelectPageEventSwitchesTabs() {
        MainActivity main = startMain();
        // the posters number the pages follow 0, home 1
        LiveEventBus.get("home_select_page").post(0);
        idle();
        assertEquals(FeedServiceHolder.INSTANCE.getFeedService().getFollowFeedFragment(), shownTab(main).getClass());
        LiveEventBus.get("home_select_page").post(1);
        idle();
        assertEquals(FeedServiceHolder.INSTANCE.getFeedService().getFeedFragment(), shownTab(main).getClass());
    }

    @Test
    public void doubleBackExitsOrTheRatingPromptShows() {
        MainActivity main = startMain();
        // A prompt time of now keeps the rating prompt away, so these two presses test the plain
        // exit: the first does not finish and the second does.
        HomePrefs.INSTANCE.setNpsDialogShowTime(System.currentTimeMillis());
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // at night, long enough in use and not asked within the interval: the rating prompt instead
        TimeZone zone = TimeZone.getDefault();
        // Hour of the day in UTC from epoch milliseconds: at 13:40 UTC this is 13.
        int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24);
        // This picks the GMT offset that makes the local hour 21. With utcHour 13, 21 - 13 = 8
        // gives GMT+8. With utcHour 3, 18 is over 14, so 18 - 24 = -6 gives GMT-6. Offsets
        // therefore stay between -9 and +14.
        int offset = 21 - utcHour > 14 ? 21 - utcHour - 24 : 21 - utcHour;
        // %+d always writes the sign, as in GMT+8 or GMT-6, and getTimeZone needs it to read the
        // custom zone ID.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
        try {
            MainActivity other = startMain();
            // the launch's page open starts the day the prompt is counted in
            com.galbelix.commonbase.statistics.AppStatsTracker.INSTANCE.trackPageOpen(null, null);
            // A show time of 0 and a last-use time of 3,600,000 ms, one hour after the epoch, set
            // up the "not asked within the interval" and "long enough in use" conditions named
            // above.
            HomePrefs.INSTANCE.setNpsDialogShowTime(0);
            AppPrefs.INSTANCE.setAppLastUseTime(3600000L);
            other.onBackPressed();
            // getLatestDialog is the last dialog Robolectric recorded. Requiring isShowing and the
            // tv_action view tells the rating prompt apart from any other dialog.
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(String.valueOf(prompt), prompt != null && prompt.isShowing()
                    && prompt.findViewById(com.velberix.island.home.R.id.tv_action) != null);
            assertFalse(other.isFinishing());
        } finally {
            // The default zone is JVM-wide, so it is restored even on failure, or later tests
            // would read shifted local times.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void loginExpiredEventLogsOut() throws Exception {
        MainActivity main = startMain();
        StubBackend.signIn("13970300002");
        AccountService account = AccountServiceLocator.INSTANCE.getAccountService();
        assertTrue(account.isLogin());
        // StubBackend clears the bus listeners left by earlier tests, so only the screen started
        // in this test hears this login_invalid post.
        LiveEventBus.get("login_invalid").post("");
        assertTrue(idleUntil(() -> !account.isLogin()));
        // two seconds later it asks for a new login (waited for here, so no later test gets it)
        for (int i = 0; i < 100; i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue(account.isLogining());
    }
}
