/*
 * Stand-in for the Robust hot-patch runtime (com.meituan.robust), which is not served.
 * What PatchProxy.proxy hands back: isSupported tells whether a patch took the call, result is
 * the patched method's return value.
 */
package com.meituan.robust;

public class PatchProxyResult {
    public boolean isSupported;
    public Object result;
}
