// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which is not served: a danmaku drawer
// whose background hook the app overrides; the stand-in has no drawing engine, so it is never
// called.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class SimpleTextCacheStuffer extends BaseCacheStuffer {
    public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top, Paint paint) {
    }
}
