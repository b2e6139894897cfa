/*
 * Gives Glide a RequestManagerTreeNode that reports no descendant request managers. getDescendants
 * first asks PatchProxy and returns that result when isSupported is set; otherwise it falls back
 * to Collections.emptySet(). Before each return, getDescendants calls AppMethodBeat.o with the
 * same id it passed to AppMethodBeat.i on entry.
 */
package com.galbelix.commonbase.imageloader.glide;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.Collections;
import java.util.Set;

/**
 * getDescendants() always returns the same immutable empty set, never null, so callers cannot add to it.
 */
public final class EmptyTreeNode implements RequestManagerTreeNode {
    public static ChangeQuickRedirect patchRedirect;

    /**
     * Package-private, so only classes in this package can create one.
     */
    EmptyTreeNode() {

    }

    @Override
    public Set<RequestManager> getDescendants() {
        AppMethodBeat.i(17441);
        PatchProxyResult proxyResult =  PatchProxy.proxy(new Object[0], this, patchRedirect, false, 4872, new Class[0], Set.class);
        if (proxyResult.isSupported) {
            Set result = (Set)proxyResult.result;
            AppMethodBeat.o(17441);
            return result;
        } else {
            Set<RequestManager> emptySet = Collections.emptySet();
            AppMethodBeat.o(17441);
            return emptySet;
        }
    }
}
