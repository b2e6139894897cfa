package com.xiaomi.bn.aop.activity;

/**
 * An activity that keeps an {@link ActivityRecord}, read by
 * {@link com.xiaomi.bn.aop.AopAutoTrackHelper#onActivityWindowFocusChanged}.
 */
public interface IActivityStarter {
    ActivityRecord getActivityRecord();
}
