package com.meituan.a.a;

import java.util.Map;

/**
 * The channel written into an APK's signing block, with any extra entries beside it.
 */
public final class b_2 {
    private final String channel;
    private final Map<String, String> extraInfo;

    public b_2(String channel, Map<String, String> extraInfo) {
        this.channel = channel;
        this.extraInfo = extraInfo;
    }

    public String a() {
        return channel;
    }

    public Map<String, String> b() {
        return extraInfo;
    }
}
