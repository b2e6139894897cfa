package com.xiaomi.bn.aop.track;

/**
 * A fragment that names itself for page tracking.
 */
public interface IFragmentAutoTrack {
    String getFragmentTitle();
}
