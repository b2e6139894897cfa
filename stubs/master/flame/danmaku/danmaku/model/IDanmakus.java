// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which is not served: a sorted collection
// of danmakus.
package master.flame.danmaku.danmaku.model;

import java.util.Collection;

public interface IDanmakus {
    int ST_BY_TIME = 0;

    boolean addItem(BaseDanmaku item);

    int size();

    /** A snapshot, in order. */
    Collection<BaseDanmaku> getCollection();
}
