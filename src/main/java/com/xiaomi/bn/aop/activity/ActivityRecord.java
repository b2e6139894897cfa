package com.xiaomi.bn.aop.activity;

/**
 * Start record of one activity: the time it was created and whether its start-up has been
 * reported (set by the tracker on the first window focus).
 */
public class ActivityRecord {
    private final long startTime = System.currentTimeMillis();
    private boolean checked;

    public long getStartTime() {
        return startTime;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
