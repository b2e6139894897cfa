// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which is not served.
package master.flame.danmaku.danmaku.util;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public final class DanmakuUtils {
    private DanmakuUtils() {
    }

    /** Sets the text (replacing any earlier text). */
    public static void fillText(BaseDanmaku danmaku, CharSequence text) {
        danmaku.text = text;
    }
}
