/*
 * Stand-in for the Robust hot-patch runtime (com.meituan.robust), which is not served.
 * No patch is ever applied: every call is answered "not supported", so the instrumented method
 * goes on to run its own body. Forms used by the tree:
 *   proxy(params, this|null, redirect, isStatic, methodNumber, paramTypes, returnType).isSupported / .result
 *   if (isSupport(same 7 args)) accessDispatch(same 7 args)
 */
package com.meituan.robust;

public class PatchProxy {

    public static <T> PatchProxyResult proxy(Object[] params, Object current, ChangeQuickRedirect redirect,
            boolean isStatic, int methodNumber, Class[] paramTypes, Class<? extends T> returnType) {
        return new PatchProxyResult(); // isSupported = false
    }

    public static boolean isSupport(Object[] params, Object current, ChangeQuickRedirect redirect,
            boolean isStatic, int methodNumber, Class[] paramTypes, Class returnType) {
        return false;
    }

    public static Object accessDispatch(Object[] params, Object current, ChangeQuickRedirect redirect,
            boolean isStatic, int methodNumber, Class[] paramTypes, Class returnType) {
        throw new IllegalStateException("no patch is loaded");
    }
}
