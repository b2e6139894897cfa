/*
 * A Glide Lifecycle whose add and remove calls do nothing, so listeners given to it never receive
 * start, stop or destroy events from it.
 */
package com.galbelix.commonbase.imageloader.glide;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;

public class NoOpLifecycleListener implements Lifecycle {
    NoOpLifecycleListener() {
    }

    @Override
    public void addListener(LifecycleListener lifecycle) {
    }

    @Override
    public void removeListener(LifecycleListener lifecycle) {

    }
}
