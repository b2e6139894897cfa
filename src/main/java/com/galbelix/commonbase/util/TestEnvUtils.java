/*
 * Keeps the selected test environment both in MmkvStore under "test" and in the static field
 * testEnv. The static initializer fills testEnv once from the store, or, when the store holds 0,
 * from marker files under /data/system. The is*Env checks read only the field. getTestEnv and
 * isTestEnvDefault read the store, so they can differ from the field. setTestEnv writes both. A
 * free-text input string is stored separately under "test_env_input".
 */
package com.galbelix.commonbase.util;

import android.content.pm.ApplicationInfo;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.galbelix.commonbase.storage.MmkvStore;
import com.xiaomi.bn.utils.coreutils.AppContext;

import java.io.File;

public class TestEnvUtils {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Filled once by the static initializer and afterwards only by setTestEnv. Values 1 to 5
     * select the checks below, and 0 matches none of them.
     */
    private static int testEnv;

    public static boolean isPreviewEnv() {
        return testEnv == 1;
    }

    public static boolean isStageEnv() {
        return testEnv == 5;
    }

    public static boolean isQaEnv() {
        return testEnv == 3;
    }

    public static boolean isCustomEnv() {
        return testEnv == 4;
    }

    /**
     * The online test environment, 2 in the inspect page's list.
     */
    public static boolean isTestEnv() {
        return testEnv == 2;
    }

    /**
     * True for a build that is not debuggable.
     */
    public static boolean isReleaseBuild() {
        // FLAG_DEBUGGABLE is a bit in the application's flags; a zero bit means the build is not
        // debuggable.
        return (AppContext.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    public static void setTestEnv(int testEnvValue) {
        AppMethodBeat.i(18460);
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(testEnvValue)}, null, changeQuickRedirect, true, 5983, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18460);
            return;
        }
        // Writes the store and the field together, so both the is*Env checks and getTestEnv see
        // the new value at once.
        MmkvStore.getDefault().putInt("test", testEnvValue);
        testEnv = testEnvValue;
        AppMethodBeat.o(18460);
    }

    public static int getTestEnv() {
        AppMethodBeat.i(18461);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 5984, new Class[0], Integer.TYPE);
        if (proxy.isSupported) {
            int result = ((Integer) proxy.result).intValue();
            AppMethodBeat.o(18461);
            return result;
        }
        // Reads the store and not the field, so a value set only by a marker file at startup still
        // returns 0 here.
        int value = MmkvStore.getDefault().getInt("test", 0);
        AppMethodBeat.o(18461);
        return value;
    }

    public static boolean isTestEnvDefault() {
        AppMethodBeat.i(18462);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 5985, new Class[0], Boolean.TYPE);
        if (proxy.isSupported) {
            boolean result = ((Boolean) proxy.result).booleanValue();
            AppMethodBeat.o(18462);
            return result;
        }
        boolean isDefault = MmkvStore.getDefault().getInt("test", 0) == 0;
        AppMethodBeat.o(18462);
        return isDefault;
    }

    public static void setTestEnvInput(String testEnvInputValue) {
        AppMethodBeat.i(18463);
        if (PatchProxy.proxy(new Object[]{testEnvInputValue}, null, changeQuickRedirect, true, 5986, new Class[]{String.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18463);
            return;
        }
        MmkvStore.getDefault().putString("test_env_input", testEnvInputValue);
        AppMethodBeat.o(18463);
    }

    public static String getTestEnvInput() {
        AppMethodBeat.i(18464);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 5987, new Class[0], String.class);
        if (proxy.isSupported) {
            String result = (String) proxy.result;
            AppMethodBeat.o(18464);
            return result;
        }
        String input = MmkvStore.getDefault().getString("test_env_input", "");
        AppMethodBeat.o(18464);
        return input;
    }

    private static void initTestEnv() {
        AppMethodBeat.i(18465);
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 5988, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(18465);
            return;
        }
        int i = MmkvStore.getDefault().getInt("test", 0);
        if (i != 0) {
            testEnv = i;
        }
        // A stored non-zero value wins, and the marker files are checked only while testEnv is
        // still 0. The qa file is checked first, so when both files exist testEnv becomes 3 and
        // the second check is skipped.
        if (testEnv == 0 && new File("/data/system/mars02_net_preview_qa").exists()) {
            testEnv = 3;
        }
        if (testEnv == 0 && new File("/data/system/mars02_net_preview").exists()) {
            testEnv = 1;
        }
        AppMethodBeat.o(18465);
    }

    static {
        // Runs once, when the class is first used, so testEnv is set before any is*Env call reads
        // it.
        AppMethodBeat.i(18466);
        initTestEnv();
        AppMethodBeat.o(18466);
    }
}
