/*
 * Joins a newly loaded list of view objects onto the earlier one, folding the two boundary groups
 * together when they share a key. mergeTail finds the groups at the earlier list's end and the new
 * list's start and compares their groupKey values. On a match it moves the new group's
 * identifiable items into the earlier group, then appends the rest. mergeHead passes the new list
 * through untouched, and both allows flags report true.
 */
package com.galbelix.feedlist.info_stream_architecutre.b;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject;
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObjectGroup;
import com.galbelix.feedlist.info_stream_architecutre.c.Identifiable;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.List;

public class MergeableListMerger extends ListMerger {

    public static ChangeQuickRedirect patchRedirect21;

    @Override
    public List<ViewObject> mergeHead(int pageNo, List<ViewObject> preTail, List<ViewObject> head) {
        // No head merging is done: the new list itself is returned and preTail is ignored.
        return head;
    }

    /**
     * 前向片段末尾分组与新片段首个分组的key相同时，将新分组中的条目并入前向分组，其余追加到前向片段之后
     */
    @Override
    public List<ViewObject> mergeTail(int pageNo, List<ViewObject> preTail, List<ViewObject> head) {
        // Each return path ends with AppMethodBeat.o using this same id, so any added exit must
        // close the trace the same way.
        AppMethodBeat.i(19898);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{new Integer(pageNo), preTail, head}, this, patchRedirect21, false, 7805, new Class[]{Integer.TYPE, List.class, List.class}, List.class);
        if (patchProxyResult.isSupported) {
            List<ViewObject> list = (List) patchProxyResult.result;
            AppMethodBeat.o(19898);
            return list;
        } else if (head == null || head.isEmpty()) {
            AppMethodBeat.o(19898);
            return preTail;
        } else if (preTail == null || preTail.isEmpty()) {
            AppMethodBeat.o(19898);
            return head;
        } else {
            // The earlier list's last item and the new list's first item are each resolved to
            // their group.
            ViewObjectGroup preGroup = findGroup(preTail.get(preTail.size() - 1));
            ViewObjectGroup headGroup = findGroup(head.get(0));
            // Without two non-empty groups there is nothing to fold, so the lists are concatenated
            // in place; preTail must therefore be mutable.
            if (preGroup == null || headGroup == null || preGroup.getViewObjectCount() == 0 || headGroup.getViewObjectCount() == 0) {
                preTail.addAll(head);
                AppMethodBeat.o(19898);
                return preTail;
            }
            String preGroupKey = groupKey(preGroup);
            String headGroupKey = groupKey(headGroup);
            // A null key means the group has no plain identifiable child; a null or differing key
            // falls back to concatenation.
            if (preGroupKey == null || headGroupKey == null || !preGroupKey.equals(headGroupKey)) {
                preTail.addAll(head);
                AppMethodBeat.o(19898);
                return preTail;
            }
            // Only plain children with Identifiable data move across; nested groups and other
            // children are not carried over.
            for (int i = 0; i < headGroup.getViewObjectCount(); i++) {
                ViewObject viewObject = headGroup.getViewObject(i);
                if (!(viewObject instanceof ViewObjectGroup) && viewObject.getData() != null && (viewObject.getData() instanceof Identifiable)) {
                    preGroup.addViewObject(viewObject);
                }
            }
            // Example: earlier [G1(a,b)] and new [G2(c), G3(d)], with G1 and G2 both keyed k, give
            // [G1(a,b,c), G3(d)].
            head.remove(headGroup);
            preTail.addAll(head);
            AppMethodBeat.o(19898);
            return preTail;
        }
    }

    /**
     * A group resolves to itself; any other item resolves to its parent, which must be a
     * ViewObjectGroup or null for the cast to succeed.
     */
    private ViewObjectGroup findGroup(ViewObject viewObject) {
        AppMethodBeat.i(19899);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{viewObject}, this, patchRedirect21, false, 7806, new Class[]{ViewObject.class}, ViewObjectGroup.class);
        if (patchProxyResult.isSupported) {
            ViewObjectGroup viewObjectGroup = (ViewObjectGroup) patchProxyResult.result;
            AppMethodBeat.o(19899);
            return viewObjectGroup;
        } else if (viewObject instanceof ViewObjectGroup) {
            ViewObjectGroup viewObjectGroup2 = (ViewObjectGroup) viewObject;
            AppMethodBeat.o(19899);
            return viewObjectGroup2;
        } else {
            ViewObjectGroup viewObjectGroup3 = (ViewObjectGroup) viewObject.getParent();
            AppMethodBeat.o(19899);
            return viewObjectGroup3;
        }
    }

    /**
     * Returns the key of the first direct child that is not a group and carries Identifiable data,
     * so children [subgroup, item keyed x, item keyed y] give x; no such child gives null.
     */
    private String groupKey(ViewObjectGroup viewObjectGroup) {
        AppMethodBeat.i(19900);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{viewObjectGroup}, this, patchRedirect21, false, 7807, new Class[]{ViewObjectGroup.class}, String.class);
        if (patchProxyResult.isSupported) {
            String str = (String) patchProxyResult.result;
            AppMethodBeat.o(19900);
            return str;
        }
        int count = viewObjectGroup.getViewObjectCount();
        for (int i = 0; i < count; i++) {
            ViewObject viewObject = viewObjectGroup.getViewObject(i);
            if (!(viewObject instanceof ViewObjectGroup) && (viewObject.getData() instanceof Identifiable)) {
                String key = ((Identifiable) viewObject.getData()).getKey();
                AppMethodBeat.o(19900);
                return key;
            }
        }
        AppMethodBeat.o(19900);
        return null;
    }

    @Override
    public boolean allowsHeadMerge() {
        return true;
    }

    @Override
    public boolean allowsTailMerge() {
        return true;
    }
}
