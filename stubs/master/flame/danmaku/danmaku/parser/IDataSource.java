// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which is not served: what a parser reads.
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {
    T data();

    void release();
}
