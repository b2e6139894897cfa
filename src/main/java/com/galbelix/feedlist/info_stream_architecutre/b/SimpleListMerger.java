/*
 * Keeps the key-based tail merge but reports head merging as not allowed.
 */
package com.galbelix.feedlist.info_stream_architecutre.b;

public class SimpleListMerger extends MergeableListMerger {

    @Override
    public boolean allowsHeadMerge() {
        return false;
    }
}
