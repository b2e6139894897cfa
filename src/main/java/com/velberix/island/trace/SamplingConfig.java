/*
 * Supplies Matrix's dynamic configuration and decides which traces are sampled. The three get
 * overloads return the caller's default for every key, and isEnabled returns true. Each
 * isXxxSampled method reads a rate from AppPrefs and passes it to rollSample out of 1000, so the
 * stored rates act as per-mille values. The Random behind the roll is created on first use and
 * reused afterwards.
 */
package com.velberix.island.trace;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonbase.account.AppPrefs;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.Random;

public class SamplingConfig implements com.tencent.mrs.plugin.IDynamicConfig {
    public static ChangeQuickRedirect patchRedirect;
    /**
     * Created lazily by rollSample and kept for later rolls.
     */
    private Random random;

    @Override
    public int get(String key, int defaultValue) {
        return defaultValue;
    }

    @Override
    public boolean get(String key, boolean defaultValue) {
        return defaultValue;
    }

    @Override
    public String get(String key, String defaultValue) {
        return defaultValue;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isMethodTraceSampled() {
        AppMethodBeat.i(11516);
        // When patchRedirect supports this call, its Boolean result replaces the roll entirely.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 28, new Class[0], Boolean.TYPE);
        Boolean sampled;
        if (proxy.isSupported) {
            sampled = (Boolean) proxy.result;
            AppMethodBeat.o(11516);
            return sampled;
        } else {
            // A stored rate of 25 samples about 25 in 1000 calls, or 2.5%; each call rolls afresh,
            // so repeated calls can disagree.
            int rate = AppPrefs.getMethodTraceeConfig();
            boolean rolled = this.rollSample(rate, 1000);
            sampled = rolled;
            AppMethodBeat.o(11516);
            return sampled;
        }
    }

    public boolean isAnrTraceSampled() {
        AppMethodBeat.i(11517);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 29, new Class[0], Boolean.TYPE);
        Boolean sampled;
        if (proxy.isSupported) {
            sampled = (Boolean) proxy.result;
            AppMethodBeat.o(11517);
            return sampled;
        } else {
            int rate = AppPrefs.getAnrTracePercent();
            boolean rolled = this.rollSample(rate, 1000);
            sampled = rolled;
            AppMethodBeat.o(11517);
            return sampled;
        }
    }

    public boolean isStartUpTraceSampled() {
        AppMethodBeat.i(11518);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 31, new Class[0], Boolean.TYPE);
        Boolean sampled;
        if (proxy.isSupported) {
            sampled = (Boolean) proxy.result;
            AppMethodBeat.o(11518);
            return sampled;
        } else {
            int rate = AppPrefs.getStartUpConfig();
            boolean rolled = this.rollSample(rate, 1000);
            sampled = rolled;
            AppMethodBeat.o(11518);
            return sampled;
        }
    }

    // Returns true with a probability of rate / total, with rate clamped to [0, total].
    private boolean rollSample(int rate, int total) {
        AppMethodBeat.i(11519);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(rate), new Integer(total)}, this, patchRedirect, false, 32, new Class[]{Integer.TYPE, Integer.TYPE}, Boolean.TYPE);
        Boolean sampled;
        if (proxy.isSupported) {
            sampled = (Boolean) proxy.result;
            AppMethodBeat.o(11519);
            return sampled;
        } else {
            // Clamping example: a rate of -5 becomes 0 and never samples, and 1500 becomes 1000
            // and always samples.
            int threshold = Math.max(0, Math.min(total, rate));
            if (this.random == null) {
                this.random = new Random();
            }

            // nextInt(total) is uniform over 0 to total - 1 and throws if total is not positive;
            // all callers here pass 1000, so with threshold 25 the values 0 to 24 hit.
            if (this.random.nextInt(total) < threshold) {
                boolean hit = true;
                AppMethodBeat.o(11519);
                sampled = hit;
                return sampled;
            } else {
                AppMethodBeat.o(11519);
                return false;
            }
        }
    }
}
