/*
 * Stores an integer "miuiEnv" setting in the default MmkvStore and answers whether MIUI-specific
 * behaviour is supported. A stored value of 0, the default when nothing is saved, means the answer
 * comes from the device itself. Other values override the device check.
 */
package com.galbelix.commonbase.util;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.galbelix.commonbase.storage.MmkvStore;

public class MiuiEnvUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static int getMiuiEnv() {
        AppMethodBeat.i(18456);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 5979, new Class[0], Integer.TYPE);
        if (proxy.isSupported) {
            int result = ((Integer) proxy.result).intValue();
            AppMethodBeat.o(18456);
            return result;
        }
        // Falls back to 0 when the key has never been written, which isMiuiEnvDefault treats as
        // the default.
        int miuiEnv = MmkvStore.getDefault().getInt("miuiEnv", 0);
        AppMethodBeat.o(18456);
        return miuiEnv;
    }

    public static void setMiuiEnv(int i) {
        AppMethodBeat.i(18457);
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(i)}, null, changeQuickRedirect, true, 5980, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18457);
            return;
        }
        MmkvStore.getDefault().putInt("miuiEnv", i);
        AppMethodBeat.o(18457);
    }

    public static boolean isMiuiEnvDefault() {
        AppMethodBeat.i(18458);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 5981, new Class[0], Boolean.TYPE);
        if (proxy.isSupported) {
            boolean result = ((Boolean) proxy.result).booleanValue();
            AppMethodBeat.o(18458);
            return result;
        }
        boolean isDefault = getMiuiEnv() == 0;
        AppMethodBeat.o(18458);
        return isDefault;
    }

    public static boolean isMiuiEnvSupported() {
        AppMethodBeat.i(18459);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 5982, new Class[0], Boolean.TYPE);
        if (proxy.isSupported) {
            boolean result = ((Boolean) proxy.result).booleanValue();
            AppMethodBeat.o(18459);
            return result;
        }
        int miuiEnv = getMiuiEnv();
        // The value is traced as follows: 0 returns DeviceUtils.isMiuiDevice(), 1 returns false,
        // and any other value, for example 2, returns true.
        if (miuiEnv == 0) {
            boolean isMiui = DeviceUtils.isMiuiDevice();
            AppMethodBeat.o(18459);
            return isMiui;
        }
        boolean supported = miuiEnv != 1;
        AppMethodBeat.o(18459);
        return supported;
    }
}
