/*
 * Refresh callback: subclasses must handle onRefresh, while the pull-release and pull-progress
 * hooks are optional no-ops.
 */
package com.galbelix.feedlist.materialrefresh;

public abstract class MaterialRefreshListener {

    public abstract void onRefresh(final MaterialRefreshLayout materialRefreshLayout);

    public void onPullRelease() {
    }

    public void onPullProgress(float fraction) {
    }

}
