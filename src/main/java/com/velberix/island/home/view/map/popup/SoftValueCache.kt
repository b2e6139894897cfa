/*
 * Maps keys to softly referenced values, so get returns null once the collector has cleared a
 * value.
 */
package com.velberix.island.home.view.map.popup

import java.lang.ref.SoftReference
import java.util.HashMap

class SoftValueCache<K,V>{
    private val map = HashMap<K, SoftReference<V?>>()
    fun put(key:K,value:V?){
        map[key] = SoftReference(value)
    }
    fun get(key:K):V?{
        return map[key]?.get()
    }
}
