/*
 * Provides two shared thread pools sized from the CPU count, both with a 128-slot bounded queue,
 * named threads and a logging discard policy. Threads beyond the core size start only after the
 * queue is full, and rejected tasks log the queue and then replace its oldest entry. Each method
 * first offers its call to PatchProxy, which can take over and return early, and AppMethodBeat.i/o
 * calls bracket every exit path.
 */
package com.galbelix.commonbase.util;

import android.util.Log;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager {
    static {
        AppMethodBeat.i(18403);
    }

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final int corePoolSize = cpuCount;
    /**
     * With 4 processors the core size is 4 and the maximum is 9, so ioExecutor runs a single
     * thread until 128 tasks are waiting.
     */
    private static final int maxPoolSize = cpuCount * 2 + 1;
    // IO 操作线程池
    public static final ThreadPoolExecutor ioExecutor = new ThreadPoolExecutor(1, maxPoolSize, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(128), new NamedThreadFactory("IOTask"), new LoggingDiscardPolicy());

    // CPU 限定型线程池
    public static final ThreadPoolExecutor coreExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(128), new NamedThreadFactory("CoreTask"), new LoggingDiscardPolicy());

    static {
        // 设置为 true 允许 corePoolSize 线程闲时退出
        coreExecutor.allowCoreThreadTimeOut(true);
        AppMethodBeat.o(18403);
    }

    /**
     * Logs every queued task, then DiscardOldestPolicy drops the queue head and resubmits r; on a
     * shut-down executor r is dropped silently.
     */
    public static class LoggingDiscardPolicy extends ThreadPoolExecutor.DiscardOldestPolicy {

        private LoggingDiscardPolicy() {
            super();
        }

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            AppMethodBeat.i(18404);
            // When the patch handles the call, the default logging and discarding are skipped.
            if (PatchProxy.proxy(new Object[]{r, e}, this, patchRedirect, false, 5929, new Class[]{Runnable.class, ThreadPoolExecutor.class}, Void.TYPE).isSupported) {
                AppMethodBeat.o(18404);
                return;
            }
            // 输出任务队列中的任务
            Object[] queue = e.getQueue().toArray();
            int size = queue.length;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < size; i++) {
                // An empty queue logs an empty list.
                sb.append(queue[i].toString()).append(";");
            }
            Log.e("ExecutorManager", "AsyncTask rejectedExecution, queue work " + sb.toString());
            super.rejectedExecution(r, e);
            AppMethodBeat.o(18404);
        }
        public static ChangeQuickRedirect patchRedirect;
    }

    public static class NamedThreadFactory implements ThreadFactory {
        private String prefix;
        private int priority;
        private final AtomicInteger threadNumber;

        public NamedThreadFactory(String prefix) {
            AppMethodBeat.i(18405);
            // 5 equals Thread.NORM_PRIORITY, and newThread calls setPriority only for other
            // values.
            this.priority = 5;
            this.threadNumber = new AtomicInteger(1);
            this.prefix = prefix;
            AppMethodBeat.o(18405);
        }

        @Override
        public Thread newThread(Runnable r) {
            AppMethodBeat.i(18406);
            PatchProxyResult result = PatchProxy.proxy(new Object[]{r}, this, patchRedirect, false, 5930, new Class[]{Runnable.class}, Thread.class);
            if (result.isSupported) {
                Thread patched = (Thread) result.result;
                AppMethodBeat.o(18406);
                return patched;
            }
            // The counter belongs to each factory, so names run "IOTask-pool-thread-1", "-2" and
            // so on, and the atomic increment keeps concurrent numbers distinct.
            Thread thread = new Thread(r, new StringBuilder(prefix).append("-pool-thread-").append(threadNumber.getAndIncrement()).toString());
            if (priority != 5) {
                thread.setPriority(priority);
            }
            AppMethodBeat.o(18406);
            return thread;
        }
        public static ChangeQuickRedirect patchRedirect;
    }
}
