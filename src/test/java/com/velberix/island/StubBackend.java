package com.velberix.island;

import com.galbelix.commonbase.AppUrls;
import com.galbelix.commonbase.util.TestEnvUtils;
import com.velberix.island.stubserver.StubServer;
import java.io.IOException;

/**
 * Test helper: one backend stand-in per test sandbox on a free port of this machine, and the app's
 * own environment setting (custom environment 4 with its input URL) pointed at it.
 */
public final class StubBackend {
    private static StubServer server;

    private StubBackend() {
    }

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Starts the stand-in (once) and points the app's environment setting at it. */
    public static StubServer pointAppAtIt() {
        // each test is a fresh process for the app: nothing agreed yet, so deferred work waits again
        com.galbelix.commonbase.activity.DeferredRunner.INSTANCE.setReady(false);
        // ... that remembers no tap from an earlier test (each test's clock starts again)
        try {
            java.lang.reflect.Field last = com.xiaomi.bn.utils.coreutils.ClickUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, Long.MIN_VALUE);
            // ... and has no upgrade dialog up (a screen of an earlier test may have left one)
            java.lang.reflect.Field upgradeShowing = com.galbelix.upgrade.UpgradeDialogManager.class.getDeclaredField("dialogShowing");
            upgradeShowing.setAccessible(true);
            upgradeShowing.setBoolean(com.galbelix.upgrade.UpgradeDialogManager.Companion.getInstance(), false);
            // ... and no file provider roots kept from an earlier test (each test has its own files dirs)
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
            // ... and no screen of an earlier test hears this test's events (a login-expired one would log
            // the user out and ask for a new login two seconds later, in whatever test runs then)
            com.jeremyliao.liveeventbus.core.LiveEventBusCore bus = com.jeremyliao.liveeventbus.core.LiveEventBusCore.get();
            java.lang.reflect.Field events = bus.getClass().getDeclaredField("bus");
            events.setAccessible(true);
            synchronized (bus) {
                ((java.util.Map<?, ?>) events.get(bus)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        StubServer s = server();
        TestEnvUtils.setTestEnv(4);
        TestEnvUtils.setTestEnvInput(s.baseUrl());
        // the app reads its URLs once; make that read happen now, with the setting in force
        if (!s.baseUrl().equals(AppUrls.baseUrl)) {
            throw new IllegalStateException("the app's URLs were read before the backend was set: " + AppUrls.baseUrl);
        }
        return s;
    }

    /**
     * What a fresh process has and the test sandbox keeps from earlier tests: a new shared player
     * (a page an earlier test left open still drives the old one). Call after pointAppAtIt().
     */
    public static void freshProcess() {
        try {
            java.lang.reflect.Field player = com.galbelix.player.PlayerManager.class.getDeclaredField("player");
            player.setAccessible(true);
            player.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        com.galbelix.player.PlayerManager.INSTANCE.initPlayer(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /**
     * Signs a user in by phone code the way LoginPresenter does (code from the stand-in, the app's
     * AccountApi, then AccountManager keeps the user and its cookies) and tells the login listeners.
     */
    public static String signIn(String phone) {
        com.galbelix.account.api.AccountApi api = com.galbelix.account.api.AccountApi.create();
        api.requestPhoneLoginCode(phone).blockingFirst();
        com.galbelix.commonbase.model.ModelBase<com.galbelix.account.model.LoginInfo> login =
                api.getLoginInfoByPhone(server().lastSmsCode(phone), "phonenumber", phone).blockingFirst();
        if (login.getStatus() != 200) {
            throw new IllegalStateException("sign-in refused: " + login.getMsg());
        }
        com.galbelix.account.AccountManager.getInstance().onLoginSuccess(login.getData());
        com.galbelix.account.AccountManager.getInstance().notifyLoginStatus(true);
        return login.getData().getUserId();
    }
}
