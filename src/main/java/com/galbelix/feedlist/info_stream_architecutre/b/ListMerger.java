/*
 * Sets the default policy for joining a newly loaded list of view objects onto the earlier one.
 * Both allows flags are false, and each merge method returns a fresh empty list unless the patch
 * proxy reports a supported replacement result.
 */
package com.galbelix.feedlist.info_stream_architecutre.b;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject;

import java.util.ArrayList;
import java.util.List;

public abstract class ListMerger {
    /**
     * Redirect handed to the patch proxy by this class's methods; MergeableListMerger passes its
     * own patchRedirect21 instead.
     */
    public static ChangeQuickRedirect patchRedirect;

    public boolean allowsHeadMerge() {
        return false;
    }

    public boolean allowsTailMerge() {
        return false;
    }

    /**
     * 默认返回空清单
     */
    public List<ViewObject> mergeHead(int pageNo, List<ViewObject> preTail, List<ViewObject> head) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{new Integer(pageNo), preTail, head}, this, patchRedirect, false, 7803, new Class[]{Integer.TYPE, List.class, List.class}, List.class);
        if (patchProxyResult.isSupported) {
            return (List) patchProxyResult.result;
        }
        return new ArrayList();
    }

    /**
     * Same default as mergeHead: both inputs are ignored and a new empty list comes back.
     */
    public List<ViewObject> mergeTail(int pageNo, List<ViewObject> preTail, List<ViewObject> head) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{new Integer(pageNo), preTail, head}, this, patchRedirect, false, 7804, new Class[]{Integer.TYPE, List.class, List.class}, List.class);
        if (patchProxyResult.isSupported) {
            return (List) patchProxyResult.result;
        }
        return new ArrayList();
    }
}
