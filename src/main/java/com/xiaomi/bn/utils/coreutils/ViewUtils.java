/*
 * Two View helpers: a right-to-left layout check and the view's x position on the screen.
 */
package com.xiaomi.bn.utils.coreutils;

import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class ViewUtils {

    public static ChangeQuickRedirect changeQuickRedirect;

    public static boolean isRtl(View v) {
        PatchProxyResult result = PatchProxy.proxy(new Object[] {v},
                                                   null, changeQuickRedirect,
                                                   true, 9385,
                                                   new Class[] {View.class},
                                                   boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // A null v is not handled here, and getLayoutDirection throws NullPointerException.
        return v.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static int getScreenX(View v) {
        PatchProxyResult result = PatchProxy.proxy(new Object[] {v},
                                                   null, changeQuickRedirect,
                                                   true, 9388,
                                                   new Class[] {View.class},
                                                   int.class);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        if (v == null) {
            return 0;
        }
        // getLocationOnScreen fills in x and then y in screen pixels, and only x is returned. A
        // null view gives 0, the same as a view at the left edge.
        int[] outLocation = new int[2];
        v.getLocationOnScreen(outLocation);
        return outLocation[0];
    }

}
