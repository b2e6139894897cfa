/*
 * Declares the receiver for auto-tracked events: named events with JSON properties, thrown
 * exceptions, and window focus changes of an activity together with its activity record.
 */
package com.xiaomi.bn.aop.track;

import android.app.Activity;

import com.xiaomi.bn.aop.activity.ActivityRecord;

import org.json.JSONObject;

/**
 * Receiver of the events that {@link com.xiaomi.bn.aop.AopAutoTrackHelper} collects.
 */
public interface IAutoTrackApi {
    void track(String eventName, JSONObject properties);

    void trackException(Throwable throwable);

    void trackActivityWindowFocusChanged(Activity activity, boolean hasFocus, ActivityRecord activityRecord);
}
