/*
 * Checks under Robolectric the process start and the shared base layer. This covers the
 * application class built from the manifest, router registration of init listeners, and settings
 * written to MMKV and read through AppPrefs. It also covers base URL selection by test environment
 * and the response envelope of the config API. Each test first points the app at the StubBackend
 * server, and the server's base URL is kept for the URL test.
 */
package com.velberix.island;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galbelix.commonbase.AppUrls;
import com.galbelix.commonbase.account.AppPrefs;
import com.galbelix.commonbase.model.ModelBase;
import com.galbelix.commonbase.net.ApiClient;
import com.galbelix.commonbase.router.ApplicationInitListener;
import com.galbelix.commonbase.storage.MmkvStore;
import com.galbelix.commonbase.util.TestEnvUtils;
import com.sankuai.waimai.router.Router;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The process start and the shared layers' rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {
    /**
     * Base URL of the server this test runs against, compared later with the URL the app stored.
     */
    private String serverUrl;

    @Before
    public void pointAtBackend() {
        serverUrl = StubBackend.pointAppAtIt().baseUrl();
    }

    @Test
    public void appStartsFromItsManifestAndRegistersServices() {
        // Robolectric creates the application class named in the manifest, so this fails if the
        // manifest names another class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        // the launcher's init listener, bound by a generated *Init class, is found by its key
        assertNotNull(Router.getService(ApplicationInitListener.class, "com.velberix.island.launcher.LauncherApplicationService"));
    }

    @Test
    public void storedSettingSurvivesAReRead() {
        // Writes straight to the MMKV store and reads back through a fresh openStore call for the
        // same store name.
        MmkvStore.INSTANCE.openStore("common_pref").encode("restart_app_in_second", 42);
        assertEquals(42, MmkvStore.INSTANCE.openStore("common_pref").decodeInt("restart_app_in_second", 0));
        // AppPrefs reads the same store and key, so its getter sees the raw write.
        assertEquals(42, AppPrefs.INSTANCE.getRestartAppInSecond());
    }

    @Test
    public void prefsDefaults() {
        assertFalse(AppPrefs.INSTANCE.isShowProtocolDialog());
        // With nothing stored, the restart delay is 30 * 60 = 1800 seconds.
        assertEquals(30 * 60, AppPrefs.INSTANCE.getRestartAppInSecond());
        AppPrefs.INSTANCE.markProtocolDialogShown();
        assertTrue(AppPrefs.INSTANCE.isShowProtocolDialog());
    }

    @Test
    public void baseUrlFollowsTheEnvironmentSetting() {
        // resolveBaseUrl follows each setTestEnv call immediately, as the three checks below show.
        TestEnvUtils.setTestEnv(3);
        assertEquals("http://qa.sample-app.example", AppUrls.resolveBaseUrl());
        TestEnvUtils.setTestEnv(4);
        // Under setting 4, the typed-in URL is exactly what resolveBaseUrl returns.
        TestEnvUtils.setTestEnvInput("http://127.0.0.1:1234");
        assertEquals("http://127.0.0.1:1234", AppUrls.resolveBaseUrl());
        TestEnvUtils.setTestEnv(0);
        assertEquals("https://www.sample-app.example", AppUrls.resolveBaseUrl());
        // the app's stored URLs took the setting that was in force when they were first read
        assertEquals(serverUrl, AppUrls.baseUrl);
    }

    @Test
    public void envelopeStatusAndErrorPathsThroughTheNetworkLayer() {
        // A known key answers with status 200, and its data is the config as a JSON object string.
        ModelBase<String> ok = ApiClient.getInstance().getAndroidConfig("android_global").blockingFirst();
        assertEquals(200, ok.getStatus());
        assertTrue(ok.getData().startsWith("{"));
        // An unknown key comes back as a 404 envelope with a message rather than as an error on
        // the stream, since blockingFirst returns normally here.
        ModelBase<String> missing = ApiClient.getInstance().getAndroidConfig("no_such_key").blockingFirst();
        assertEquals(404, missing.getStatus());
        assertNotNull(missing.getMsg());
    }
}
