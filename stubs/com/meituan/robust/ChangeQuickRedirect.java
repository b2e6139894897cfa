/*
 * Stand-in for the Robust hot-patch runtime (com.meituan.robust), which is not served.
 * The type of the static "changeQuickRedirect" fields the instrumentation declares. No patch is
 * ever loaded here, so nothing implements it and those fields stay null.
 */
package com.meituan.robust;

public interface ChangeQuickRedirect {
}
