// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.PriorityDataSourceFactory),
// which is not served.
package com.google.android.exoplayer2.upstream;

import com.google.android.exoplayer2.util.PriorityTaskManager;

public final class PriorityDataSourceFactory implements DataSource.Factory {
    private final DataSource.Factory upstreamFactory;
    private final PriorityTaskManager priorityTaskManager;
    private final int priority;

    public PriorityDataSourceFactory(DataSource.Factory upstreamFactory, PriorityTaskManager priorityTaskManager, int priority) {
        this.upstreamFactory = upstreamFactory;
        this.priorityTaskManager = priorityTaskManager;
        this.priority = priority;
    }

    @Override
    public PriorityDataSource createDataSource() {
        return new PriorityDataSource(upstreamFactory.createDataSource(), priorityTaskManager, priority);
    }
}
