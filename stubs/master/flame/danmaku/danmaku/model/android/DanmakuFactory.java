// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which is not served: makes a danmaku of a
// type; null for a type it does not know.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.Duration;

public class DanmakuFactory {
    public static final long COMMON_DANMAKU_DURATION = 3800;

    public static DanmakuFactory create() {
        return new DanmakuFactory();
    }

    public BaseDanmaku createDanmaku(int type, DanmakuContext context) {
        switch (type) {
            case BaseDanmaku.TYPE_SCROLL_RL:
            case BaseDanmaku.TYPE_FIX_BOTTOM:
            case BaseDanmaku.TYPE_FIX_TOP:
            case BaseDanmaku.TYPE_SCROLL_LR:
            case BaseDanmaku.TYPE_SPECIAL:
                TypedDanmaku danmaku = new TypedDanmaku(type);
                // Every type gets a fixed 3800 ms here; the library scales the scroll duration to
                // the viewport size.
                danmaku.duration = new Duration(COMMON_DANMAKU_DURATION);
                danmaku.flags = context.mGlobalFlagValues;
                return danmaku;
            default:
                return null;
        }
    }

    private static final class TypedDanmaku extends BaseDanmaku {
        private final int type;

        TypedDanmaku(int type) {
            this.type = type;
        }

        @Override
        public int getType() {
            return type;
        }
    }
}
