// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which is not served: the flags object
// danmakus share; the stand-in has no drawing passes to flag, so it holds nothing.
package master.flame.danmaku.danmaku.model;

public class GlobalFlagValues {
}
