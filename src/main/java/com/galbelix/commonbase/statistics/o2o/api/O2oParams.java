/*
 * Supplies the tracker base URL and common query parameters used by the TrackerApi service, which
 * RetrofitServiceFactory creates with this class. getCommonParams returns the tracker-specific set
 * from buildParams when AppPrefs.INSTANCE.isShowProtocolDialog() is true, and otherwise falls back
 * to the BaseParams defaults. buildParams gathers device, screen, network, account and session
 * values on each call. It takes _id from O2oTracker.getSessionId, so building parameters can also
 * roll an expired session.
 */
package com.galbelix.commonbase.statistics.o2o.api;

import android.os.Build;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonbase.net.BaseParams;
import com.galbelix.commonbase.account.AccountPrefs;
import com.galbelix.commonbase.account.AppPrefs;
import com.galbelix.commonbase.statistics.o2o.O2oTracker;
import com.galbelix.commonbase.util.AppEnvUtil;
import com.galbelix.commonbase.util.DeviceUtils;
import com.galbelix.commonbase.util.TestEnvUtils;
import com.galbelix.commonbase.util.OaidHelper;
import com.xiaomi.bn.utils.coreutils.NetworkUtils;
import com.xiaomi.bn.utils.coreutils.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

public class O2oParams extends BaseParams {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Appending '/' keeps relative endpoints such as "tracker" resolving under the custom URL,
     * because Retrofit requires base URLs to end in '/'.
     */
    @Override
    public String getBaseUrl() {
        // A custom environment's input URL points the tracker at that server too.
        return TestEnvUtils.isCustomEnv() ? super.getBaseUrl() + "/" : "https://o2o.api.tracker.example/";
    }

    @Override
    public Map<String, String> getCommonParams() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5733, new Class[0], Map.class);
        // A redirected result takes priority; only after that does the protocol-dialog flag choose
        // between this class's parameters and the BaseParams ones.
        return proxy.isSupported ? (Map) proxy.result : AppPrefs.INSTANCE.isShowProtocolDialog() ? buildParams() : super.getCommonParams();
    }

    private static Map<String, String> buildParams() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 5734, new Class[0], Map.class);
        if (proxy.isSupported) {
            return (Map) proxy.result;
        }
        // Values are read fresh on each call: cdt is the current wall-clock millis, res is
        // width*height such as "1080*2340", and network is the int from getNetworkType as a
        // string.
        HashMap hashMap = new HashMap();
        hashMap.put("app_id", "YOUR_O2O_APP_ID");
        hashMap.put("token_auth", "YOUR_O2O_TOKEN_AUTH");
        hashMap.put("did", DeviceUtils.getDid());
        hashMap.put("model", Build.MODEL);
        hashMap.put("os_version", DeviceUtils.getOsVersion());
        // This call replaces the session id if it is more than 30 minutes old, so two builds can
        // carry different _id values.
        hashMap.put("_id", O2oTracker.getSessionId());
        hashMap.put("cdt", String.valueOf(System.currentTimeMillis()));
        hashMap.put("res", ScreenUtils.getWidth() + "*" + ScreenUtils.getHeight());
        hashMap.put("cv", "1.0.90");
        hashMap.put("network", String.valueOf(getNetworkType()));
        hashMap.put("channel", AppEnvUtil.getChannel());
        hashMap.put("uid", getUid());
        hashMap.put("eid", AppPrefs.getEidFromServer());
        hashMap.put("oaid", OaidHelper.INSTANCE.getOaid());
        hashMap.put("imei1", DeviceUtils.getImei1());
        return hashMap;
    }

    public static String getUid() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 5735, new Class[0], String.class);
        // The user id from AccountPrefs is passed into the query map unchanged.
        return proxy.isSupported ? (String) proxy.result : AccountPrefs.getUserId();
    }

    /**
     * buildParams sends the returned int as the network query value, for example "2".
     */
    public static int getNetworkType() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 5736, new Class[0], Integer.TYPE);
        if (proxy.isSupported) {
            return ((Integer) proxy.result).intValue();
        }
        int networkCode = NetworkUtils.getNetworkCode();
        // 网络代码 1~4 上报 2，0 上报 1，其余上报 0
        boolean isCodeInRange = 1 == networkCode || 2 == networkCode || 3 == networkCode || 4 == networkCode;
        if (isCodeInRange) {
            return 2;
        }
        if (networkCode == 0) {
            return 1;
        }
        return 0;
    }
}
