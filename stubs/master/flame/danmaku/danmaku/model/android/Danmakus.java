// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which is not served: danmakus kept in
// comparator order (time, then index), ties after earlier ones.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {
    public abstract static class BaseComparator implements Comparator<BaseDanmaku> {
    }

    public static class TimeComparator extends BaseComparator {
        @Override
        public int compare(BaseDanmaku a, BaseDanmaku b) {
            int byTime = Long.compare(a.getTime(), b.getTime());
            return byTime != 0 ? byTime : Integer.compare(a.index, b.index);
        }
    }

    private final Object lock = new Object();
    private final List<BaseDanmaku> items = new ArrayList<>();
    private final Comparator<BaseDanmaku> comparator;

    public Danmakus() {
        this(ST_BY_TIME, false, null);
    }

    /**
     * This stub ignores sortType and duplicateMergingEnabled and always orders by the comparator;
     * the library picks its ordering by sortType.
     */
    public Danmakus(int sortType, boolean duplicateMergingEnabled, BaseComparator baseComparator) {
        this.comparator = baseComparator != null ? baseComparator : new TimeComparator();
    }

    public Object obtainSynchronizer() {
        return lock;
    }

    @Override
    public boolean addItem(BaseDanmaku item) {
        if (item == null) {
            return false;
        }
        synchronized (lock) {
            int at = items.size();
            while (at > 0 && comparator.compare(items.get(at - 1), item) > 0) {
                at--;
            }
            items.add(at, item);
            return true;
        }
    }

    @Override
    public int size() {
        synchronized (lock) {
            return items.size();
        }
    }

    @Override
    public Collection<BaseDanmaku> getCollection() {
        synchronized (lock) {
            return new ArrayList<>(items);
        }
    }

    public void clear() {
        synchronized (lock) {
            items.clear();
        }
    }
}
