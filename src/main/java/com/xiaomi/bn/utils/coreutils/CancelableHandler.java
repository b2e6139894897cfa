/*
 * Wraps an Android Handler so that posted Runnables can be cancelled by identity. Each post goes
 * through createTask, which links a TaskNode holding the caller's Runnable into a doubly linked
 * list headed by the sentinel taskList, then hands the node's TaskRunnable to the handler. The
 * list is guarded by one ReentrantLock shared by every node, and it holds the Runnable strongly
 * while the message is pending; the queued TaskRunnable holds only weak references. When the
 * message runs, the TaskRunnable unlinks its node and then calls the Runnable. removeCallbacks
 * unlinks the node first and then removes its TaskRunnable from the queue.
 */
package com.xiaomi.bn.utils.coreutils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CancelableHandler {

    /**
     * One lock for the whole list: every TaskNode gets this instance, so insert, remove and
     * findAndRemove on any node exclude each other. It must be reentrant because findAndRemove
     * calls remove while it already holds the lock.
     */
    private Lock lock = new ReentrantLock();
    private final Handler.Callback callback = null;

    /**
     * Sentinel head with a null Runnable that is never posted. New nodes are linked right after
     * it, so the list runs from newest to oldest.
     */
    final TaskNode taskList = new TaskNode(lock, null);

    private final WeakCallbackHandler handler;

    public CancelableHandler() {
        handler = new WeakCallbackHandler();
    }

    public CancelableHandler(Looper looper) {
        handler = new WeakCallbackHandler(looper);
    }

    public final boolean post(Runnable r) {
        // Each method body here first asks PatchProxy whether a patch replaces it, and returns the
        // patched result when isSupported is set.
        PatchProxyResult result = PatchProxy.proxy(new Object[] {r},
                                                   this, changeQuickRedirect,
                                                   false, 9415,
                                                   new Class[] {Runnable.class},
                                                   boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Only the wrapper is queued, and it reaches r weakly, so within this class only the task
        // list holds r strongly while the message waits.
        return handler.post(createTask(r));
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        PatchProxyResult result = PatchProxy.proxy(new Object[] {r, Long.valueOf(delayMillis)},
                                                   this, changeQuickRedirect,
                                                   false, 9418,
                                                   new Class[] {Runnable.class, long.class},
                                                   boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        return handler.postDelayed(createTask(r), delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        if (PatchProxy.proxy(new Object[] {r},
                             this, changeQuickRedirect,
                             false, 9420,
                             new Class[] {Runnable.class},
                             void.class).isSupported) {
            return;
        }
        // Matching is by reference, and findAndRemove unlinks the newest node for r. Example:
        // posting r twice gives head→T2→T1; one call removes T2 from the list and from the queue,
        // and T1 still runs.
        TaskRunnable action = taskList.findAndRemove(r);

        // Null when r has already run, because its wrapper unlinked itself, or when r was never
        // posted here; the queue is then left alone.
        if (action != null) {
            handler.removeCallbacks(action);
        }
    }

    public final void removeCallbacksAndMessages(Object token) {
        if (PatchProxy.proxy(new Object[] {token},
                             this, changeQuickRedirect,
                             false, 9431,
                             new Class[] {Object.class},
                             void.class).isSupported) {
            return;
        }
        handler.removeCallbacksAndMessages(token);
    }

    private TaskRunnable createTask(Runnable r) {
        PatchProxyResult result = PatchProxy.proxy(new Object[] {r},
                                                   this, changeQuickRedirect,
                                                   false, 9435,
                                                   new Class[] {Runnable.class},
                                                   TaskRunnable.class);
        if (result.isSupported) {
            return (TaskRunnable) result.result;
        }
        if (r == null) {
            throw new NullPointerException("Runnable can't be null");
        }

        final TaskNode task = new TaskNode(lock, r);
        taskList.insert(task);
        return task.task;
    }

    /**
     * Handler whose handleMessage passes messages to the Callback behind callbackRef and drops
     * them when that reference is null or cleared. Posted Runnables are dispatched by Handler
     * directly, without going through handleMessage.
     */
    public static class WeakCallbackHandler extends Handler {
        private final WeakReference<Handler.Callback> callbackRef = null;

        WeakCallbackHandler() {
            super();
        }

        WeakCallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (PatchProxy.proxy(new Object[] {msg},
                                 this, changeQuickRedirect,
                                 false, 9444,
                                 new Class[] {Message.class},
                                 void.class).isSupported) {
                return;
            }
            if (callbackRef == null) {
                return;
            }

            Handler.Callback callback = callbackRef.get();
            if (callback == null) {
                return;
            }
            callback.handleMessage(msg);
        }

        public static ChangeQuickRedirect changeQuickRedirect;
    }

    public static class TaskNode {
        TaskNode prev;
        TaskNode next;
        final Runnable runnable;
        final TaskRunnable task;
        Lock lock;

        public TaskNode(Lock lock, Runnable runnable) {
            this.runnable = runnable;
            this.lock = lock;
            // The wrapper points back at this node and at runnable only weakly, so the node,
            // reachable from taskList, is what keeps both alive while it is linked.
            task = new TaskRunnable(new WeakReference<>(runnable),
                                                     new WeakReference<>(this));
        }

        public TaskRunnable remove() {
            PatchProxyResult result = PatchProxy.proxy(new Object[] {},
                                                       this, changeQuickRedirect,
                                                       false, 9441,
                                                       new Class[] {},
                                                       TaskRunnable.class);
            if (result.isSupported) {
                return (TaskRunnable) result.result;
            }
            // Unlinking a node that is already detached finds prev and next null and changes
            // nothing, so a second call, from run after removeCallbacks or the reverse, still just
            // returns task.
            lock.lock();
            try {
                if (prev != null) {
                    prev.next = next;
                }

                if (next != null) {
                    next.prev = prev;
                }

                next = prev = null;
            } finally {
                lock.unlock();
            }

            return task;
        }

        public void insert(TaskNode node) {
            if (PatchProxy.proxy(new Object[] {node},
                                 this, changeQuickRedirect,
                                 false, 9442,
                                 new Class[] {TaskNode.class},
                                 void.class).isSupported) {
                return;
            }
            lock.lock();
            try {
                // Splices node in between this and the old first node. Example: head→A, then
                // insert(B) gives head→B→A with A.prev = B and B.prev = head.
                if (next != null) {
                    next.prev = node;
                }
                node.next = next;
                next = node;
                node.prev = this;
            } finally {
                lock.unlock();
            }
        }

        public TaskRunnable findAndRemove(Runnable r) {
            PatchProxyResult result = PatchProxy.proxy(new Object[] {r},
                                                       this, changeQuickRedirect,
                                                       false, 9443,
                                                       new Class[] {Runnable.class},
                                                       TaskRunnable.class);
            if (result.isSupported) {
                return (TaskRunnable) result.result;
            }
            lock.lock();
            try {
                TaskNode ptr = next;
                while (ptr != null) {
                    // Identity comparison, not equals; the walk starts at the newest node and
                    // stops at the first match.
                    if (ptr.runnable == r) {
                        // remove takes lock again; ReentrantLock lets the holding thread do that,
                        // and the finally below still releases the outer hold.
                        return ptr.remove();
                    }
                    ptr = ptr.next;
                }
            } finally {
                lock.unlock();
            }
            return null;
        }

        public static ChangeQuickRedirect changeQuickRedirect;
    }
    public static class TaskRunnable implements Runnable {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<TaskNode> nodeRef;

        TaskRunnable(WeakReference<Runnable> runnable, WeakReference<TaskNode> node) {
            runnableRef = runnable;
            nodeRef = node;
        }

        @Override
        public void run() {
            if (PatchProxy.proxy(new Object[] {},
                                 this, changeQuickRedirect,
                                 false, 9445,
                                 new Class[] {},
                                 void.class).isSupported) {
                return;
            }
            // The Runnable is fetched before the node is unlinked, because the node is its strong
            // holder here; the local variable keeps it alive through the call.
            Runnable runnable = runnableRef.get();
            TaskNode node = nodeRef.get();
            if (node != null) {
                node.remove();
            }

            if (runnable != null) {
                runnable.run();
            }
        }

        public static ChangeQuickRedirect changeQuickRedirect;
    }

    public static ChangeQuickRedirect changeQuickRedirect;
}
