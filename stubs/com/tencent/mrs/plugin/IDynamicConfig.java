/*
 * Stand-in for Tencent Matrix's dynamic config interface (com.tencent.mrs.plugin, part of
 * matrix-android-lib; see com.tencent.matrix.Matrix for why the served one can't run here).
 * Only the three lookups the app's SamplingConfig implements; each returns the value for key,
 * or defValue.
 */
package com.tencent.mrs.plugin;

public interface IDynamicConfig {
    String get(String key, String defValue);

    int get(String key, int defValue);

    boolean get(String key, boolean defValue);
}
