// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which is not served: the display size
// parsers scale to.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    int getWidth();

    int getHeight();
}
