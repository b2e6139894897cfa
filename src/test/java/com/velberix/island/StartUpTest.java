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
import com.velberix.island.home.activity.MainActivity;
import java.util.List;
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
        StubBackend.pointAppAtIt();
    }

    @Test
    public void launchShowsPrivacyAgreementThenMainScreenOnAgree() throws Exception {
        AppHost host = new AppHost();
        List<String> log = host.start(null, "true");
        assertTrue(log.toString(), log.contains("start SplashActivity"));
        assertTrue(log.toString(), log.contains("start ProtocolActivity /protocol"));
        assertTrue(AppPrefs.INSTANCE.isShowProtocolDialog());
        assertTrue(log.toString(), host.top() instanceof MainActivity);
    }

    @Test
    public void mainScreenHostsTheFeedTab() {
        AppPrefs.INSTANCE.markProtocolDialogShown();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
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
        List<String> log = host.start("island://main/main?tab=0", null);
        assertTrue(log.toString(), log.contains("start DummyActivity island://main/main?tab=0"));
        assertTrue(log.toString(), host.top() instanceof MainActivity);
    }

    @Test
    public void linkToAHostOffTheAllowListIsRefused() {
        AppPrefs.INSTANCE.markProtocolDialogShown();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("island://main/main?url=https%3A%2F%2Fevil.example%2Fx"));
        DummyActivity activity = Robolectric.buildActivity(DummyActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
