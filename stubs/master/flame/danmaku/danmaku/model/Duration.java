// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which is not served: how long a danmaku
// stays.
package master.flame.danmaku.danmaku.model;

public class Duration {
    public long value;

    public Duration(long value) {
        this.value = value;
    }
}
