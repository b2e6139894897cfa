// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which is not served: the danmaku clock
// (milliseconds of media time), kept by DanmakuView.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;

    public long update(long curr) {
        long passed = curr - currMillisecond;
        currMillisecond = curr;
        return passed;
    }
}
