// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.PriorityDataSource), which is
// not served: waits on the PriorityTaskManager before every open and read of the upstream source.
package com.google.android.exoplayer2.upstream;

import com.google.android.exoplayer2.util.PriorityTaskManager;

import java.io.IOException;
import java.io.InterruptedIOException;

public final class PriorityDataSource implements DataSource {
    private final DataSource upstream;
    private final PriorityTaskManager priorityTaskManager;
    private final int priority;

    public PriorityDataSource(DataSource upstream, PriorityTaskManager priorityTaskManager, int priority) {
        this.upstream = upstream;
        this.priorityTaskManager = priorityTaskManager;
        this.priority = priority;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        proceed();
        return upstream.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        proceed();
        return upstream.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        upstream.close();
    }

    /**
     * This waits until the priority is the highest; ExoPlayer's PriorityDataSource calls
     * proceedOrThrow instead, which throws PriorityTooLowException at once.
     */
    private void proceed() throws InterruptedIOException {
        try {
            priorityTaskManager.proceed(priority);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        }
    }
}
