package com.xiaomi.bn.utils.coreutils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Holds the Application and tracks its activities. {@link #init} (called by the application at
 * start) registers the lifecycle callbacks.
 * <p>
 * Activity event codes, for both listener kinds: 1 created, 2 started, 3 resumed, 4 paused,
 * 5 stopped, 6 destroyed, 7 state saved.
 * <p>
 * App state codes: 1 foreground (first activity started), 3 background (last started activity
 * stopped), 2 no activity left (last activity destroyed). A configuration change emits nothing.
 */
public final class AppContext {
    public static final int EVENT_CREATED = 1;
    public static final int EVENT_STARTED = 2;
    public static final int EVENT_RESUMED = 3;
    public static final int EVENT_PAUSED = 4;
    public static final int EVENT_STOPPED = 5;
    public static final int EVENT_DESTROYED = 6;
    public static final int EVENT_SAVE_STATE = 7;

    public static final int STATE_FOREGROUND = 1;
    public static final int STATE_NO_ACTIVITY = 2;
    public static final int STATE_BACKGROUND = 3;

    public interface ActivityEventListener {
        void onActivityEvent(Activity activity, int event);
    }

    public interface ActivityLifecycleListener {
        void onActivityLifecycleChanged(Activity activity, int action);
    }

    private static Application application;
    /** Oldest first; the last entry is the most recently resumed activity. */
    private static final List<WeakReference<Activity>> ACTIVITIES = new ArrayList<>();
    private static final List<ActivityEventListener> EVENT_LISTENERS = new CopyOnWriteArrayList<>();
    private static final List<ActivityLifecycleListener> LIFECYCLE_LISTENERS = new CopyOnWriteArrayList<>();
    private static final List<Function1<? super Integer, Unit>> STATE_LISTENERS = new CopyOnWriteArrayList<>();
    private static int startedCount;
    private static boolean changingConfiguration;

    private AppContext() {
    }

    /**
     * Sets the Application and starts tracking its activities. A later call with another
     * Application (a new one per test under Robolectric) starts over: activities, counts and the
     * listeners registered for the old one are dropped.
     */
    public static synchronized void init(Application app) {
        if (app == null || app == application) {
            return;
        }
        if (application != null) {
            synchronized (ACTIVITIES) {
                ACTIVITIES.clear();
            }
            EVENT_LISTENERS.clear();
            LIFECYCLE_LISTENERS.clear();
            STATE_LISTENERS.clear();
            startedCount = 0;
            changingConfiguration = false;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(new Callbacks());
    }

    /** The Application; before {@link #init} it is looked up from the running process. */
    public static Application getApp() {
        if (application == null) {
            try {
                init((Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null));
            } catch (ReflectiveOperationException ignored) {
                // no application in this process
            }
        }
        return application;
    }

    public static Application getApplication() {
        return getApp();
    }

    public static Application getContext() {
        return getApp();
    }

    public static Application getApplicationContext() {
        return getApp();
    }

    public static Application applicationContext() {
        return getApp();
    }

    public static Application getInstance() {
        return getApp();
    }

    /** Live activities, oldest first, as a copy. */
    public static List<WeakReference<Activity>> getActivityList() {
        synchronized (ACTIVITIES) {
            List<WeakReference<Activity>> list = new ArrayList<>();
            for (WeakReference<Activity> ref : ACTIVITIES) {
                if (ref.get() != null) {
                    list.add(ref);
                }
            }
            return list;
        }
    }

    public static List<WeakReference<Activity>> getActivityStack() {
        return getActivityList();
    }

    public static List<WeakReference<Activity>> getRunningActivities() {
        return getActivityList();
    }

    /** The most recently resumed live activity, or null. */
    public static Activity getTopActivity() {
        List<WeakReference<Activity>> list = getActivityList();
        for (int i = list.size() - 1; i >= 0; i--) {
            Activity activity = list.get(i).get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** True while some tracked activity is alive and not finishing. */
    public static boolean isAppAlive() {
        for (WeakReference<Activity> ref : getActivityList()) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public static void addActivityEventListener(ActivityEventListener listener) {
        if (listener != null) {
            EVENT_LISTENERS.add(listener);
        }
    }

    public static void registerActivityLifecycleListener(ActivityLifecycleListener listener) {
        if (listener != null) {
            LIFECYCLE_LISTENERS.add(listener);
        }
    }

    /** The listener gets the app state codes (see the class comment). */
    public static void addAppStateListener(Function1<? super Integer, Unit> listener) {
        if (listener != null) {
            STATE_LISTENERS.add(listener);
        }
    }

    private static void dispatch(Activity activity, int event) {
        for (ActivityEventListener listener : EVENT_LISTENERS) {
            listener.onActivityEvent(activity, event);
        }
        for (ActivityLifecycleListener listener : LIFECYCLE_LISTENERS) {
            listener.onActivityLifecycleChanged(activity, event);
        }
    }

    private static void dispatchState(int state) {
        for (Function1<? super Integer, Unit> listener : STATE_LISTENERS) {
            listener.invoke(state);
        }
    }

    /** Removes the activity (and cleared entries); adds it at the end when add is true. */
    private static int update(Activity activity, boolean add) {
        synchronized (ACTIVITIES) {
            for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
                Activity a = ACTIVITIES.get(i).get();
                if (a == null || a == activity) {
                    ACTIVITIES.remove(i);
                }
            }
            if (add) {
                ACTIVITIES.add(new WeakReference<>(activity));
            }
            return ACTIVITIES.size();
        }
    }

    private static final class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            update(activity, true);
            dispatch(activity, EVENT_CREATED);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            boolean cameBack = startedCount == 1 && !changingConfiguration;
            changingConfiguration = false;
            dispatch(activity, EVENT_STARTED);
            if (cameBack) {
                dispatchState(STATE_FOREGROUND);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            update(activity, true);
            dispatch(activity, EVENT_RESUMED);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            dispatch(activity, EVENT_PAUSED);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount = Math.max(0, startedCount - 1);
            dispatch(activity, EVENT_STOPPED);
            if (activity.isChangingConfigurations()) {
                changingConfiguration = true;
            } else if (startedCount == 0) {
                dispatchState(STATE_BACKGROUND);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            dispatch(activity, EVENT_SAVE_STATE);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            int left = update(activity, false);
            dispatch(activity, EVENT_DESTROYED);
            if (left == 0 && !activity.isChangingConfigurations()) {
                dispatchState(STATE_NO_ACTIVITY);
            }
        }
    }
}
