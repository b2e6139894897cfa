/*
 * Stand-in for AndroidAutoSize (me.jessyan:autosize), which is not served.
 * Marker for an activity that keeps the system density (SplashActivity implements it).
 */
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
