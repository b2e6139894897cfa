package com.xiaomi.bn.aop.hook;

/**
 * Thrown for a failure caught in a hooked activity call; always reported by the tracker.
 */
public class HookActivityException extends RuntimeException {
}
