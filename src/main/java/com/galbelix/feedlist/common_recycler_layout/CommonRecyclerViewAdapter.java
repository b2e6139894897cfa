/*
 * Adapts a flat list of ViewObject items to a RecyclerView, handing view types, holder creation
 * and binding to an AdapterDelegateManager while this class owns the list and the change
 * notifications. ViewObjectGroup items are flattened into their children when inserted and removed
 * as one contiguous run, so an adapter position is always a plain index into viewObjects.
 * Listeners attached in the constructor turn window attach/detach and scrolling into lifecycle
 * events: attach, detach and context resume reach only registered objects, while scrolling
 * computes which list positions entered or left the visible range. Each mutator takes a
 * notifyItemChange flag; when it is false the caller must send the RecyclerView notification
 * itself. Every method first calls PatchProxy with patchRedirect and, if the result reports
 * isSupported, returns that result instead of running its own body.
 */
package com.galbelix.feedlist.common_recycler_layout;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject;
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObjectGroup;

import java.util.ArrayList;
import java.util.List;

public class CommonRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static and shared by every instance and by the anonymous listeners and DiffUtil callbacks
     * below; it is handed to each PatchProxy.proxy call, whose result decides whether the method
     * body is bypassed.
     */
    public static ChangeQuickRedirect patchRedirect;

    /**
     * Used by the one-argument constructor, so all adapters built that way share this same
     * delegate manager instance and any state it keeps.
     */
    private static AdapterDelegateManager defaultHelper = new AdapterDelegateManager();

    private RecyclerView recyclerView;

    /**
     * Backing list. An item's adapter position is its index here, so every insert and remove must
     * send notifications that match the exact change made to this list.
     */
    private List<ViewObject> viewObjects;

    /**
     * Visible range seen at the previous scroll dispatch; -1 until the first dispatch, and the
     * first pass is traced in dispatchScrollLifeCycle.
     */
    private int prevFirstPosition;
    private int prevLastPosition;

    /**
     * Latest range from LinearLayoutManager, written only by the scroll listener and only while at
     * least one object is registered; -1 means not yet measured.
     */
    private int firstVisiblePosition;
    private int lastVisiblePosition;

    private AdapterDelegateManager helper;
    private ViewObjectListener listener;

    /**
     * Objects that receive attach, detach and context-resume events. Membership is separate from
     * viewObjects, and while this is empty the scroll listener skips range tracking entirely.
     */
    private List<ViewObject> registeredViewObjects = new ArrayList<>();

    public CommonRecyclerViewAdapter(RecyclerView recyclerView) {
        this(recyclerView, defaultHelper);
    }

    /**
     * Registers its listeners on the given RecyclerView immediately, so the view must not be null;
     * the four position fields start at -1 to mean no visible range has been measured yet.
     */
    public CommonRecyclerViewAdapter(RecyclerView recyclerView, AdapterDelegateManager helper) {
        this.viewObjects = new ArrayList<>();
        this.prevFirstPosition = -1;
        this.prevLastPosition = -1;
        this.firstVisiblePosition = -1;
        this.lastVisiblePosition = -1;
        this.recyclerView = recyclerView;
        this.helper = helper;

        recyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {
                // Inside the anonymous listener, this is the listener object rather than the
                // adapter, so the proxy guard is keyed to the listener while patchRedirect is
                // still the adapter's static field.
                if (PatchProxy.proxy(new Object[]{v}, this, patchRedirect, false, 7516, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Window attachment of the RecyclerView itself, not of a single row, is forwarded
                // to every registered object.
                dispatchLifeCycle(ViewObject.LifeCycleEvent.onRecyclerViewAttached);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, patchRedirect, false, 7517, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                dispatchLifeCycle(ViewObject.LifeCycleEvent.onRecyclerViewDetached);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (PatchProxy.proxy(new Object[]{recyclerView, new Integer(dx), new Integer(dy)}, this, patchRedirect, false, 7518, new Class[]{RecyclerView.class, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                super.onScrolled(recyclerView, dx, dy);

                // With nobody registered, range tracking is skipped and the cached positions stay
                // stale, which is why getFirstVisiblePosition only trusts them while objects are
                // registered.
                if (registeredViewObjects.size() == 0) {
                    return;
                }

                // Only LinearLayoutManager and its subclasses such as GridLayoutManager expose
                // first and last visible positions; with any other layout manager no scroll events
                // are dispatched.
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                    lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                    dispatchScrollLifeCycle();
                }
            }
        });
    }

    // Notifies the items that entered or left the visible range since the last scroll.
    private void dispatchScrollLifeCycle() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7462, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        // Both -1 means the layout manager found no visible item, so there is nothing to compare
        // and the previous range is kept unchanged.
        if (firstVisiblePosition == -1 && lastVisiblePosition == -1) {
            return;
        }

        // The span between the old and new first positions is the set of rows that crossed the top
        // edge. Example: previous first 3, new first 5 gives start 3, end 5, so positions 3 and 4
        // get onScrollOut; scrolling back from 5 to 3 gives the same span with onScrollIn.
        int start = Math.min(firstVisiblePosition, prevFirstPosition);
        int end = Math.max(firstVisiblePosition, prevFirstPosition);


        for (int i = start; i < end; i++) {
            ViewObject viewObject = getViewObject(i);
            if (viewObject != null) {
                // The direction is chosen from the comparison of the two first positions, not per
                // row; an index with no item, such as -1 on the first pass, is skipped because
                // getViewObject returns null.
                viewObject.dispatchLifeCycleNotify(firstVisiblePosition < prevFirstPosition ? ViewObject.LifeCycleEvent.onScrollIn : ViewObject.LifeCycleEvent.onScrollOut);
            }
        }

        // The bottom edge is walked from the larger last position down to, but excluding, the
        // smaller one. Example: previous last 8, new last 10 notifies 10 and 9 with onScrollIn;
        // going back from 10 to 8 notifies 10 and 9 with onScrollOut. On the first pass
        // prevLastPosition is -1, so every position from the last visible one down to 0 gets
        // onScrollIn.
        start = Math.max(lastVisiblePosition, prevLastPosition);
        end = Math.min(lastVisiblePosition, prevLastPosition);

        for (int i = start; i > end; i--) {
            ViewObject viewObject = getViewObject(i);
            if (viewObject != null) {
                viewObject.dispatchLifeCycleNotify(lastVisiblePosition > prevLastPosition ? ViewObject.LifeCycleEvent.onScrollIn : ViewObject.LifeCycleEvent.onScrollOut);
            }
        }

        // Saved only after both edges are processed, because both loops compare against the
        // previous range; the early return above leaves the old range in place.
        prevFirstPosition = firstVisiblePosition;
        prevLastPosition = lastVisiblePosition;
    }

    /**
     * Walks from the end so that an object which unregisters itself during its callback removes
     * only an index already visited. Each call is wrapped so one failing object does not stop the
     * rest; the error is only printed.
     */
    private void dispatchLifeCycle(ViewObject.LifeCycleEvent event) {
        if (PatchProxy.proxy(new Object[]{event}, this, patchRedirect, false, 7463, new Class[]{ViewObject.LifeCycleEvent.class}, Void.TYPE).isSupported) {
            return;
        }

        for (int i = registeredViewObjects.size() - 1; i >= 0; i--) {
            try {
                registeredViewObjects.get(i).dispatchLifeCycleNotify(event);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{position}, this, patchRedirect, false, 7464, new Class[]{int.class}, Integer.TYPE);
        if (proxyResult.isSupported) {
            return (int) proxyResult.result;
        }

        // The view type is decided by the helper from the whole list and the position rather than
        // from one item; this adapter keeps no type mapping of its own.
        return helper.getItemViewType(viewObjects, position);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{parent, new Integer(viewType)}, this, patchRedirect, false, 7465, new Class[]{ViewGroup.class, Integer.TYPE}, RecyclerView.ViewHolder.class);
        if (proxyResult.isSupported) {
            return (RecyclerView.ViewHolder) proxyResult.result;
        }

        // Holder creation depends only on the view type returned above, so the helper must map
        // every type it hands out in getItemViewType back to a holder here.
        return helper.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (PatchProxy.proxy(new Object[]{holder, new Integer(position)}, this, patchRedirect, false, 7466, new Class[]{RecyclerView.ViewHolder.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }

        // Binding also passes the full list and position; the item is not looked up in this class.
        helper.onBindViewHolder(viewObjects, position, holder);
    }

    @Override
    public int getItemCount() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7467, new Class[0], Integer.TYPE);
        if (proxyResult.isSupported) {
            return (int) proxyResult.result;
        }

        // The count is the flattened length: a group inserted with three children adds three
        // entries here, not one.
        return viewObjects != null ? viewObjects.size() : 0;
    }

    public int getFirstVisiblePosition() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7468, new Class[0], Integer.TYPE);
        if (proxyResult.isSupported) {
            return (int) proxyResult.result;
        }

        // The cache is trusted only while objects are registered, since only then does the scroll
        // listener refresh it; a -1 cache means no scroll has been seen yet.
        if (registeredViewObjects.size() > 0 && firstVisiblePosition != -1) {
            return firstVisiblePosition;
        }

        // Otherwise the layout manager is asked directly, and -1 is returned for layout managers
        // that cannot report a first visible position.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
        return -1;
    }


    public void setListener(ViewObjectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (PatchProxy.proxy(new Object[]{holder}, this, patchRedirect, false, 7470, new Class[]{RecyclerView.ViewHolder.class}, Void.TYPE).isSupported) {
            return;
        }

        super.onViewAttachedToWindow(holder);
        // The holder's adapter position is mapped back to the item; a holder with no position
        // gives -1, which getViewObject turns into null so both callbacks are skipped. The
        // listener hears onViewObjectAdded each time the row attaches, so it can fire repeatedly
        // for one item as it scrolls in and out.
        ViewObject viewObject = getViewObject(holder.getAdapterPosition());
        if (viewObject != null) {
            viewObject.onViewAttachedToWindow();
            if (listener != null) {
                listener.onViewObjectAdded(viewObject);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (PatchProxy.proxy(new Object[]{holder}, this, patchRedirect, false, 7471, new Class[]{RecyclerView.ViewHolder.class}, Void.TYPE).isSupported) {
            return;
        }

        super.onViewDetachedFromWindow(holder);
        // Mirrors attach: a detaching row calls onViewObjectRemoved even though the item is still
        // in viewObjects.
        ViewObject viewObject = getViewObject(holder.getAdapterPosition());
        if (viewObject != null) {
            viewObject.onViewDetachedFromWindow();
            if (listener != null) {
                listener.onViewObjectRemoved(viewObject);
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (PatchProxy.proxy(new Object[]{holder}, this, patchRedirect, false, 7472, new Class[]{RecyclerView.ViewHolder.class}, Void.TYPE).isSupported) {
            return;
        }

        if (holder != null) {
            // Recycling is reported to whichever item sits at the holder's current adapter
            // position, then the base class is called.
            ViewObject viewObject = getViewObject(holder.getAdapterPosition());
            if (viewObject != null) {
                viewObject.onViewRecycled();
            }
            super.onViewRecycled(holder);
        }
    }

    /**
     * Appends at the end. Returns the number of list entries added, which is more than one for a
     * group and zero when the item was rejected or was already present.
     */
    public int addViewObject(ViewObject viewObject) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{viewObject}, this, patchRedirect, false, 7473, new Class[]{ViewObject.class}, Integer.TYPE);
        if (proxyResult.isSupported) {
            return (int) proxyResult.result;
        }

        return this.addViewObject(viewObjects.size(), viewObject);
    }

    public int addViewObject(int position, ViewObject viewObject) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(position), viewObject}, this, patchRedirect, false, 7474, new Class[]{Integer.TYPE, ViewObject.class}, Integer.TYPE);
        if (proxyResult.isSupported) {
            return (int) proxyResult.result;
        }

        return this.addViewObject(position, viewObject, true);
    }

    /**
     * The shorter overloads default notification to true; isOuter true lets a group passed here be
     * expanded.
     */
    public int addViewObject(int position, ViewObject viewObject, boolean notifyItemChange) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(position), viewObject, new Byte(notifyItemChange ? (byte) 1 : 0)}, this, patchRedirect, false, 7475, new Class[]{Integer.TYPE, ViewObject.class, Boolean.TYPE}, Integer.TYPE);
        if (proxyResult.isSupported) {
            return (int) proxyResult.result;
        }

        return this.insertViewObject(position, viewObject, notifyItemChange, true);
    }

    // A group is flattened into its children; returns the number of items actually inserted.
    private int insertViewObject(int startIndex, ViewObject viewObject, boolean notifyItemChange, boolean isOuter) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(startIndex), viewObject, new Byte(notifyItemChange ? (byte) 1 : 0), new Byte(isOuter ? (byte) 1 : 0)}, this, patchRedirect, false, 7476, new Class[]{Integer.TYPE, ViewObject.class, Boolean.TYPE, Boolean.TYPE}, Integer.TYPE);
        if (proxyResult.isSupported) {
            return (int) proxyResult.result;
        }

        // Counts only entries actually placed, so later siblings go right after earlier ones even
        // when some are skipped.
        int itemsAdded = 0;
        // Only an outer call expands a group. Each child is inserted with isOuter true unless it
        // is the group itself, so a nested group is expanded too while a group that lists itself
        // among its children is placed as an ordinary entry. Example: inserting G with children
        // [c1, G, c2] at index 4 puts c1 at 4, G at 5, c2 at 6 and returns 3.
        if (viewObject instanceof ViewObjectGroup && isOuter) {
            ViewObjectGroup group = (ViewObjectGroup) viewObject;

            for (int i = 0; i < group.getViewObjectCount(); i++) {
                // Children are inserted without notifying, so one range notification at the end
                // covers the whole group.
                itemsAdded += insertViewObject(startIndex + itemsAdded, group.getViewObject(i), false, group.getViewObject(i) != group);
            }
        } else {
            // The adapter is set before the acceptance check below, so it is set on an item even
            // when that item ends up not being placed.
            viewObject.setAdapter(this);
            // An item is placed only if the helper's ensureDelegate returns true and no equal item
            // is already in the list; otherwise it counts zero and the insertion index does not
            // advance.
            if (helper.ensureDelegate(viewObject) && !viewObjects.contains(viewObject)) {
                viewObjects.add(startIndex, viewObject);
                itemsAdded++;
            }
        }

        // One range notification from startIndex covers every entry this call inserted, including
        // a whole flattened group.
        if (notifyItemChange) {
            notifyItemsInserted(startIndex, itemsAdded);
        }

        return itemsAdded;
    }

    public <M extends ViewObject> int addViewObjects(List<M> viewObjects) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{viewObjects}, this, patchRedirect, false, 7477, new Class[]{List.class}, Integer.TYPE);
        if (proxyResult.isSupported) {
            return (int) proxyResult.result;
        }

        return this.addViewObjects(this.viewObjects.size(), viewObjects);
    }

    public <M extends ViewObject> int addViewObjects(int startIndex, List<M> newViewObjects) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(startIndex), newViewObjects}, this, patchRedirect, false, 7478, new Class[]{Integer.TYPE, List.class}, Integer.TYPE);
        if (proxyResult.isSupported) {
            return (int) proxyResult.result;
        }

        return this.addViewObjects(startIndex, newViewObjects, true);
    }

    public <M extends ViewObject> int addViewObjects(int startIndex, List<M> newViewObjects, boolean notifyItemChange) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(startIndex), newViewObjects, new Byte(notifyItemChange ? (byte) 1 : 0)}, this, patchRedirect, false, 7479, new Class[]{Integer.TYPE, List.class, Boolean.TYPE}, Integer.TYPE);
        if (proxyResult.isSupported) {
            return (int) proxyResult.result;
        }

        // A null or empty list inserts nothing and sends no notification.
        if (newViewObjects == null || newViewObjects.size() == 0) {
            return 0;
        }

        int itemsAdded = 0;
        for (M newViewObject : newViewObjects) {
            // Each element goes after those already placed, using the running count as offset,
            // with per-element notification off. Example: startIndex 2 with [A, G(c1, c2), B]
            // places A at 2, c1 at 3, c2 at 4, B at 5 and then notifies 4 items inserted at 2.
            int count = insertViewObject(startIndex + itemsAdded, newViewObject, false, true);
            itemsAdded += count;
        }

        if (notifyItemChange) {
            notifyItemsInserted(startIndex, itemsAdded);
        }

        return itemsAdded;
    }

    public int removeViewObject(ViewObject viewObject) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{viewObject}, this, patchRedirect, false, 7482, new Class[]{ViewObject.class}, Integer.TYPE);
        if (proxyResult.isSupported) {
            return (int) proxyResult.result;
        }

        return this.removeViewObject(viewObject, true);
    }

    public int removeViewObject(ViewObject viewObject, boolean notifyItemChange) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{viewObject, new Byte(notifyItemChange ? (byte) 1 : 0)}, this, patchRedirect, false, 7483, new Class[]{ViewObject.class, Boolean.TYPE}, Integer.TYPE);
        if (proxyResult.isSupported) {
            return (int) proxyResult.result;
        }

        return this.removeViewObject(viewObject, notifyItemChange, true);
    }

    /**
     * Returns how many entries left the list; when notifying, the range starts at the first
     * removed position.
     */
    private int removeViewObject(ViewObject viewObject, boolean notifyItemChange, boolean isOuter) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{viewObject, new Byte(notifyItemChange ? (byte) 1 : 0), new Byte(isOuter ? (byte) 1 : 0)}, this, patchRedirect, false, 7484, new Class[]{ViewObject.class, Boolean.TYPE, Boolean.TYPE}, Integer.TYPE);
        if (proxyResult.isSupported) {
            return (int) proxyResult.result;
        }

        // For a group this is the group's own entry, from which the walk below moves back to its
        // first child.
        int startIndex = viewObjects.indexOf(viewObject);
        int itemsRemoved = 0;

        // Group removal expects the group itself to be one of the entries, with its children next
        // to it and getParent() returning the group. Example: with [A, g1, g2, G, g3, B] and G the
        // parent of g1 to g3, the walk back stops at index 1; entries are then removed at index 1
        // while they belong to G, leaving [A, B], returning 4 and notifying 4 items removed at 1.
        if (viewObject instanceof ViewObjectGroup && isOuter) {
            ViewObject current = viewObject;
            ViewObjectGroup group = (ViewObjectGroup) current;

            // step back to the first item belonging to the group
            while (startIndex > 0) {
                ViewObject prev = viewObjects.get(startIndex - 1);
                if (prev.getParent() != group) {
                    break;
                }

                startIndex--;
                current = prev;
            }

            // Each removal shifts the next entry into startIndex, so the index stays fixed while
            // current is re-read from it; the loop stops at the first entry that neither belongs
            // to the group nor is the group, or at the end of the list.
            while (current != null) {
                if (current.getParent() == group || current == group) {
                    // The group entry itself is removed as a plain item with isOuter false, so
                    // this walk is not re-entered; children go in with isOuter true so a nested
                    // group is removed by its own walk.
                    itemsRemoved += removeViewObject(current, false, current != group);
                    if (startIndex < viewObjects.size()) {
                        current = viewObjects.get(startIndex);
                        continue;
                    }
                }

                break;
            }
        } else {
            // List.remove matches by equals and removes only the first match; the adapter link is
            // cleared only when something was actually removed.
            if (viewObjects.remove(viewObject)) {
                viewObject.setAdapter(null);
                itemsRemoved++;
            }
        }

        // Sent once for the whole run, with startIndex already moved back to the run's first
        // position.
        if (notifyItemChange) {
            notifyItemsRemoved(startIndex, itemsRemoved);
        }

        return itemsRemoved;
    }

    public int removeAllViewObjects() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7489, new Class[0], Integer.TYPE);
        if (proxyResult.isSupported) {
            return (int) proxyResult.result;
        }

        return this.removeAllViewObjects(true);
    }

    public int removeAllViewObjects(boolean notifyItemChange) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Byte(notifyItemChange ? (byte) 1 : 0)}, this, patchRedirect, false, 7490, new Class[]{Boolean.TYPE}, Integer.TYPE);
        if (proxyResult.isSupported) {
            return (int) proxyResult.result;
        }

        // The count is taken before clearing so the notification covers the whole former list, and
        // every item loses its adapter link first.
        int itemCount = viewObjects.size();
        for (ViewObject viewObject : viewObjects) {
            viewObject.setAdapter(null);
        }
        viewObjects.clear();

        if (notifyItemChange) {
            notifyItemsRemoved(0, itemCount);
        }
        return itemCount;
    }

    public void replaceViewObject(ViewObject oldViewObject, ViewObject newViewObject) {
        if (PatchProxy.proxy(new Object[]{oldViewObject, newViewObject}, this, patchRedirect, false, 7491, new Class[]{ViewObject.class, ViewObject.class}, Void.TYPE).isSupported) {
            return;
        }

        this.replaceViewObject(oldViewObject, newViewObject, true);
    }

    public void replaceViewObject(ViewObject oldViewObject, ViewObject newViewObject, boolean notifyItemChange) {
        if (PatchProxy.proxy(new Object[]{oldViewObject, newViewObject, new Byte(notifyItemChange ? (byte) 1 : 0)}, this, patchRedirect, false, 7492, new Class[]{ViewObject.class, ViewObject.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }

        // Null arguments or an old object not found in the list make this a no-op with no
        // notification.
        if (oldViewObject != null && newViewObject != null && viewObjects != null) {
            int index = viewObjects.indexOf(oldViewObject);
            if (index >= 0) {
                this.replaceViewObjectAt(index, newViewObject, notifyItemChange);
            }
        }
    }

    public void replaceViewObjectAt(int index, ViewObject newViewObject) {
        if (PatchProxy.proxy(new Object[]{new Integer(index), newViewObject}, this, patchRedirect, false, 7493, new Class[]{Integer.TYPE, ViewObject.class}, Void.TYPE).isSupported) {
            return;
        }

        this.replaceViewObjectAt(index, newViewObject, true);
    }

    /**
     * Replaces the entry at index, or the whole run when it is a group, with the new object
     * flattened in its place. The index must be valid, since viewObjects.get is called on it
     * directly.
     */
    public void replaceViewObjectAt(int index, ViewObject newViewObject, boolean notifyItemChange) {
        if (PatchProxy.proxy(new Object[]{new Integer(index), newViewObject, new Byte(notifyItemChange ? (byte) 1 : 0)}, this, patchRedirect, false, 7494, new Class[]{Integer.TYPE, ViewObject.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }

        // Snapshot taken before any change so DiffUtil can compare the old contents against the
        // live list afterwards.
        final List<ViewObject> oldList = new ArrayList<>(viewObjects);
        ViewObject oldViewObject = viewObjects.get(index);

        int startIndex = index;

        // When the old entry is a group, the insertion point moves back to its first child, the
        // same start the group removal uses, so the new items land where the old run began.
        if (oldViewObject instanceof ViewObjectGroup) {
            ViewObjectGroup group = (ViewObjectGroup) oldViewObject;

            while (startIndex > 0) {
                ViewObject prev = viewObjects.get(startIndex - 1);
                if (prev.getParent() != group) {
                    break;
                }

                startIndex--;
            }
        }

        // Both steps run without notifying; their counts decide below how the change is announced.
        int removeCount = removeViewObject(viewObjects.get(index), false, true);
        int addCount = insertViewObject(startIndex, newViewObject, false, true);

        if (notifyItemChange) {
            // Equal counts mean the same positions are reused, so a change notification from
            // startIndex is enough. Example: one item replaced by one item reports one changed
            // row; one item replaced by a three-child group differs in count and falls through to
            // DiffUtil.
            if (removeCount != addCount) {
                // DiffUtil compares the snapshot with the live list, using equals for both item
                // identity and content and with move detection off; getNewListSize reads
                // viewObjects, which already holds the new contents by now.
                DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                    @Override
                    public int getOldListSize() {
                        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7519, new Class[0], Integer.TYPE);
                        if (proxyResult.isSupported) {
                            return (int) proxyResult.result;
                        }

                        return oldList.size();
                    }

                    @Override
                    public int getNewListSize() {
                        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7520, new Class[0], Integer.TYPE);
                        if (proxyResult.isSupported) {
                            return (int) proxyResult.result;
                        }

                        return viewObjects.size();
                    }

                    @Override
                    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{oldItemPosition, newItemPosition}, this, patchRedirect, false, 7521, new Class[]{Integer.TYPE, Integer.TYPE}, Boolean.TYPE);
                        if (proxyResult.isSupported) {
                            return (boolean) proxyResult.result;
                        }

                        ViewObject oldVO = oldList.get(oldItemPosition);
                        ViewObject newVO = viewObjects.get(newItemPosition);

                        return oldVO.equals(newVO);
                    }

                    @Override
                    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{oldItemPosition, newItemPosition}, this, patchRedirect, false, 7522, new Class[]{Integer.TYPE, Integer.TYPE}, Boolean.TYPE);
                        if (proxyResult.isSupported) {
                            return (boolean) proxyResult.result;
                        }

                        ViewObject oldVO = oldList.get(oldItemPosition);
                        ViewObject newVO = viewObjects.get(newItemPosition);

                        return oldVO.equals(newVO);
                    }
                }, false);

                result.dispatchUpdatesTo(this);
            } else {
                notifyItemsChanged(startIndex, addCount, null);
            }
        }
    }

    public void setViewObjects(List<ViewObject> newViews) {
        if (PatchProxy.proxy(new Object[]{newViews}, this, patchRedirect, false, 7495, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }

        setViewObjects(newViews, true);
    }

    /**
     * Replaces the whole list: clears it without notifying, inserts the new items with groups
     * flattened and rejected or duplicate items dropped, then announces only the difference.
     */
    public void setViewObjects(List<ViewObject> newViews, boolean notifyItemChange) {
        if (PatchProxy.proxy(new Object[]{newViews, new Byte(notifyItemChange ? (byte) 1 : 0)}, this, patchRedirect, false, 7496, new Class[]{List.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }

        // Snapshot of the old entries for the diff; a null or empty newViews leaves the list
        // empty, since addViewObjects returns 0 for both.
        final List<ViewObject> oldList = new ArrayList<>(viewObjects);
        removeAllViewObjects(false);
        addViewObjects(0, newViews, false);

        if (notifyItemChange) {
            // One diff against the snapshot takes the place of a full reset; entries equal by
            // equals count as unchanged, so no change is dispatched for them even if their data
            // differs.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7523, new Class[0], Integer.TYPE);
                    if (proxyResult.isSupported) {
                        return (int) proxyResult.result;
                    }

                    return oldList.size();
                }

                @Override
                public int getNewListSize() {
                    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7524, new Class[0], Integer.TYPE);
                    if (proxyResult.isSupported) {
                        return (int) proxyResult.result;
                    }

                    return viewObjects.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{oldItemPosition, newItemPosition}, this, patchRedirect, false, 7525, new Class[]{Integer.TYPE, Integer.TYPE}, Boolean.TYPE);
                    if (proxyResult.isSupported) {
                        return (boolean) proxyResult.result;
                    }

                    ViewObject oldVO = oldList.get(oldItemPosition);
                    ViewObject newVO = viewObjects.get(newItemPosition);

                    return oldVO.equals(newVO);
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{oldItemPosition, newItemPosition}, this, patchRedirect, false, 7526, new Class[]{Integer.TYPE, Integer.TYPE}, Boolean.TYPE);
                    if (proxyResult.isSupported) {
                        return (boolean) proxyResult.result;
                    }

                    ViewObject oldVO = oldList.get(oldItemPosition);
                    ViewObject newVO = viewObjects.get(newItemPosition);

                    return oldVO.equals(newVO);
                }
            }, false);
            result.dispatchUpdatesTo(this);
        }
    }

    public List<ViewObject> getViewObjects() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7497, new Class[0], List.class);
        if (proxyResult.isSupported) {
            return (List<ViewObject>) proxyResult.result;
        }

        // Returned through UnmodifiableViewObjectList instead of the field itself; changes should
        // go through the mutators here, which keep notifications in step with the list.
        return new UnmodifiableViewObjectList<>(viewObjects);
    }

    public List<Object> getDataList() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7498, new Class[0], List.class);
        if (proxyResult.isSupported) {
            return (List<Object>) proxyResult.result;
        }

        // A new list is built on each call, holding every entry's getData() in adapter order,
        // flattened group children included.
        List<Object> list = new ArrayList<>();
        for (ViewObject viewObject : viewObjects) {
            list.add(viewObject.getData());
        }
        return list;
    }

    public ViewObject getViewObject(int position) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{position}, this, patchRedirect, false, 7499, new Class[]{Integer.TYPE}, ViewObject.class);
        if (proxyResult.isSupported) {
            return (ViewObject) proxyResult.result;
        }

        // Out-of-range positions, including -1 from a holder with no adapter position, return null
        // instead of throwing, which the lifecycle and scroll code above relies on.
        if (!isValidPosition(position)) {
            return null;
        }

        return viewObjects.get(position);
    }

    public List<ViewObject> filterViewObjects(ViewObjectFilter filter) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{filter}, this, patchRedirect, false, 7501, new Class[]{ViewObjectFilter.class}, List.class);
        if (proxyResult.isSupported) {
            return (List<ViewObject>) proxyResult.result;
        }

        List<ViewObject> resultList = new ArrayList<>();
        // A null filter yields an empty list rather than every item; matches keep adapter order.
        if (filter == null) {
            return resultList;
        }

        for (ViewObject viewObject : viewObjects) {
            if (filter.filter(viewObject)) {
                resultList.add(viewObject);
            }
        }

        return resultList;
    }

    public int indexOfViewObject(ViewObject viewObject) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{viewObject}, this, patchRedirect, false, 7502, new Class[]{ViewObject.class}, Integer.TYPE);
        if (proxyResult.isSupported) {
            return (int) proxyResult.result;
        }

        // Null returns -1 without scanning; otherwise the first entry equal by equals wins, the
        // same matching used when inserting and removing.
        if (viewObject == null) {
            return -1;
        }

        for (int i = 0; i < viewObjects.size(); i++) {
            ViewObject item = viewObjects.get(i);
            if (viewObject.equals(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * These wrappers pass straight to RecyclerView's range notifications; a caller that used a
     * false notifyItemChange flag can use them to announce its own changes.
     */
    public void notifyItemsInserted(int itemPositionStart, int itemCount) {
        if (PatchProxy.proxy(new Object[]{new Integer(itemPositionStart), new Integer(itemCount)}, this, patchRedirect, false, 7505, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }

        this.notifyItemRangeInserted(itemPositionStart, itemCount);
    }

    public void notifyItemsRemoved(int itemPositionStart, int itemCount) {
        if (PatchProxy.proxy(new Object[]{new Integer(itemPositionStart), new Integer(itemCount)}, this, patchRedirect, false, 7506, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }

        this.notifyItemRangeRemoved(itemPositionStart, itemCount);
    }

    public void notifyItemsChanged(int itemPositionStart, int itemCount, @Nullable Object payload) {
        if (PatchProxy.proxy(new Object[]{new Integer(itemPositionStart), new Integer(itemCount), payload}, this, patchRedirect, false, 7508, new Class[]{Integer.TYPE, Integer.TYPE, Object.class}, Void.TYPE).isSupported) {
            return;
        }

        this.notifyItemRangeChanged(itemPositionStart, itemCount, payload);
    }

    /**
     * Returns the GridLayoutManager span count, or 1 when there is no RecyclerView or it uses any
     * other layout manager.
     */
    public int getSpanCount2() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7509, new Class[0], Integer.TYPE);
        if (proxyResult.isSupported) {
            return (int) proxyResult.result;
        }

        if (recyclerView == null) {
            return 1;
        }

        if ((recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
            return ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        }
        return 1;
    }

    public void onContextResume() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7511, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        // The context-resume event reaches only registered objects, not every item in viewObjects.
        dispatchLifeCycle(ViewObject.LifeCycleEvent.onContextResume);
    }

    public void registerViewObject(ViewObject viewObject) {
        if (PatchProxy.proxy(new Object[]{viewObject}, this, patchRedirect, false, 7512, new Class[]{ViewObject.class}, Void.TYPE).isSupported) {
            return;
        }

        // Equal objects are added only once, so a repeated registration still gets each event
        // once; the first registration also switches on scroll range tracking.
        if (registeredViewObjects.contains(viewObject)) {
            return;
        }

        registeredViewObjects.add(viewObject);
    }

    public void unregisterViewObject(ViewObject viewObject) {
        if (PatchProxy.proxy(new Object[]{viewObject}, this, patchRedirect, false, 7513, new Class[]{ViewObject.class}, Void.TYPE).isSupported) {
            return;
        }

        // Unregistering an object that is not registered is a no-op.
        if (!registeredViewObjects.contains(viewObject)) {
            return;
        }

        registeredViewObjects.remove(viewObject);
    }

    private boolean isValidPosition(int position) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(position)}, this, patchRedirect, false, 7514, new Class[]{Integer.TYPE}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (boolean) proxyResult.result;
        }

        // Valid positions run from 0 to size minus one; an empty list accepts none.
        return position >= 0 && position < viewObjects.size();
    }
}
