package com.galbelix.feedlist.common_recycler_layout;

import java.util.AbstractList;
import java.util.List;

/**
 * A read-only view of the adapter's rows: it follows the adapter's changes, and add, set and
 * remove throw UnsupportedOperationException.
 */
public class UnmodifiableViewObjectList<E> extends AbstractList<E> {
    private final List<? extends E> list;

    public UnmodifiableViewObjectList(List<? extends E> list) {
        this.list = list;
    }

    @Override
    public E get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }
}
