package com.galbelix.feedlist.common_recycler_layout.factory;

/**
 * Maps a data object to a key; ItemConverterRegistry uses the ItemListener registered for that
 * key (e.g. one row type per video orientation).
 */
public interface ItemBinder<T, K> {
    K map(T data);
}
