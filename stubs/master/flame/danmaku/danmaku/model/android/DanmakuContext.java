// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which is not served: the settings and
// factory shared by a view and its parser.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.GlobalFlagValues;

public class DanmakuContext {
    public final GlobalFlagValues mGlobalFlagValues = new GlobalFlagValues();
    public final DanmakuFactory mDanmakuFactory = DanmakuFactory.create();
    private final AndroidDisplayer mDisplayer = new AndroidDisplayer();
    private final Danmakus.BaseComparator mBaseComparator = new Danmakus.TimeComparator();
    private BaseCacheStuffer mCacheStuffer;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public Danmakus.BaseComparator getBaseComparator() {
        return mBaseComparator;
    }

    public AndroidDisplayer getDisplayer() {
        return mDisplayer;
    }

    /**
     * Here the proxy is ignored, unlike the library, which sets it on the stuffer.
     */
    public DanmakuContext setCacheStuffer(BaseCacheStuffer cacheStuffer, BaseCacheStuffer.Proxy cacheStufferAdapter) {
        this.mCacheStuffer = cacheStuffer;
        return this;
    }
}
