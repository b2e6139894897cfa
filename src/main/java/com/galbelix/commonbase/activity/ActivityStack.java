/*
 * Keeps activities in push order, oldest at the head, through weak references so the list never
 * keeps one alive. push appends and then trims, which can finish the oldest activity; remove
 * unlinks a given activity, and finishAll finishes every live one and empties the list. One shared
 * instance comes from getInstance. Each method except the constructor first asks PatchProxy and,
 * when it reports the call as supported, returns without running its body.
 */
package com.galbelix.commonbase.activity;

import android.app.Activity;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class ActivityStack {
    public static ChangeQuickRedirect patchRedirect;
    private LinkedList<WeakReference<Activity>> activityRefs;

    public ActivityStack() {
        AppMethodBeat.i(17670);
        activityRefs = new LinkedList();
        AppMethodBeat.o(17670);
    }

    /**
     * The JVM runs InstanceHolder's static initializer once, even under concurrent first calls, so
     * every call returns the same object. The public constructor can still make separate instances
     * with their own lists.
     */
    public static ActivityStack getInstance() {
        AppMethodBeat.i(17671);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, patchRedirect, true, 5156, new Class[0], ActivityStack.class);
        if (proxy.isSupported) {
            ActivityStack activityStack = (ActivityStack) proxy.result;
            AppMethodBeat.o(17671);
            return activityStack;
        }
        ActivityStack activityStack2 = InstanceHolder.instance;
        AppMethodBeat.o(17671);
        return activityStack2;
    }

    public void push(Activity activity) {
        AppMethodBeat.i(17672);
        if (PatchProxy.proxy(new Object[]{activity}, this, patchRedirect, false, 5157, new Class[]{Activity.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17672);
            return;
        }
        // Appending before trimming lets the new activity count toward the limit while, sitting at
        // the tail, it is never the one finished.
        this.activityRefs.addLast(new WeakReference(activity));
        trimActivities();
        AppMethodBeat.o(17672);
    }

    /** Drops cleared references and finishes the oldest activity once more than 10 are tracked. */
    private void trimActivities() {
        Activity activity;
        AppMethodBeat.i(17673);
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 5158, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(17673);
            return;
        }
        // Pruning first means only live entries count toward the limit.
        Iterator<WeakReference<Activity>> it = this.activityRefs.iterator();
        while (it.hasNext()) {
            WeakReference<Activity> next = it.next();
            if (next == null || next.get() == null) {
                it.remove();
            }
        }
        // One entry goes per call: ten live entries plus a push make eleven, so the head is
        // finished and ten remain.
        if (this.activityRefs.size() > 10) {
            WeakReference<Activity> last = this.activityRefs.removeFirst();
            if (!(last == null || (activity = last.get()) == null)) {
                activity.finish();
            }
        }
        AppMethodBeat.o(17673);
    }

    public void remove(Activity activity) {
        AppMethodBeat.i(17674);
        if (PatchProxy.proxy(new Object[]{activity}, this, patchRedirect, false, 5159, new Class[]{Activity.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17674);
            return;
        }
        // Cleared entries are skipped, not pruned, and every entry equal to the activity is
        // removed, so an activity pushed twice leaves entirely.
        Iterator<WeakReference<Activity>> it = this.activityRefs.iterator();
        while (it.hasNext()) {
            WeakReference<Activity> next = it.next();
            if (next != null) {
                Activity activity2 = next.get();
                if (activity2 == null) {
                    continue;
                } else if (activity2.equals(activity)) {
                    it.remove();
                } else {
                    continue;
                }
            }
        }
        AppMethodBeat.o(17674);
    }

    public void finishAll() {
        AppMethodBeat.i(17675);
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 5160, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(17675);
            return;
        }
        if (this.activityRefs.size() > 0) {
            // Walking a copy keeps changes made to activityRefs while activities finish from
            // disturbing the loop. it.remove empties only the copy, and clear below empties the
            // real list.
            Iterator<WeakReference<Activity>> it = new LinkedList(this.activityRefs).iterator();
            while (it.hasNext()) {
                WeakReference<Activity> next = it.next();
                if (next != null) {
                    Activity activity = (Activity) next.get();
                    if (activity != null) {
                        activity.finish();
                    }
                }
                it.remove();
            }
            this.activityRefs.clear();
        }
        AppMethodBeat.o(17675);
    }

    public static class InstanceHolder {
        private static ActivityStack instance;

        static {
            AppMethodBeat.i(17676);
            instance = new ActivityStack();
            AppMethodBeat.o(17676);
        }
    }
}
