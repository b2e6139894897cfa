// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which is not served: the base of the
// drawers a DanmakuContext is given; the stand-in draws nothing, so none is called.
package master.flame.danmaku.danmaku.model.android;

public abstract class BaseCacheStuffer {
    public abstract static class Proxy {
    }
}
