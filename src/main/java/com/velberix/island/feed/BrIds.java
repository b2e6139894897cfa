package com.velberix.island.feed;

/**
 * Data binding variable ids.
 */
public class BrIds {
    /**
     * Must equal the id named "viewmodel" in DataBinderMapperImpl.BrNames. setVariable only
     * accepts this id.
     */
    public static final int viewModelId;

    static {
        viewModelId = 1;
    }
}
