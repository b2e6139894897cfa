package com.galbelix.feedlist.common_recycler_layout.factory;

import android.content.Context;

import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver;
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Turns data objects into rows through the ItemListeners registered per data class (a superclass
 * registration serves its subclasses). A class may have keyed listeners (an ItemBinder maps the
 * object to a key) and one plain listener, used when no key matches.
 */
public class ItemConverterRegistry implements ViewObjectFactory {
    private final Map<Class, List<Entry>> entries = new HashMap<>();

    public <T> void register(Class<T> clazz, ItemListener<T> listener) {
        register(clazz, null, null, listener);
    }

    /**
     * A second registration with the same class and key replaces the first.
     */
    public <T, K> void register(Class<T> clazz, ItemBinder<T, K> binder, K key, ItemListener<T> listener) {
        List<Entry> list = entries.get(clazz);
        if (list == null) {
            list = new ArrayList<>();
            entries.put(clazz, list);
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            Entry entry = list.get(i);
            if ((entry.binder == null) == (binder == null) && Objects.equals(entry.key, key)) {
                list.remove(i);
            }
        }
        list.add(new Entry(binder, key, listener));
    }

    public void unregister(Class clazz) {
        entries.remove(clazz);
    }

    /**
     * Null when the object is null or no listener is registered for its class.
     */
    public ViewObject convert(Object item, Context context, ActionResolver actionResolver) {
        if (item == null) {
            return null;
        }
        for (Class cls = item.getClass(); cls != null; cls = cls.getSuperclass()) {
            List<Entry> list = entries.get(cls);
            if (list == null) {
                continue;
            }
            Entry plain = null;
            for (Entry entry : list) {
                if (entry.binder == null) {
                    plain = entry;
                } else if (Objects.equals(entry.binder.map(item), entry.key)) {
                    return entry.listener.createViewObject(item, context, actionResolver, this);
                }
            }
            if (plain != null) {
                return plain.listener.createViewObject(item, context, actionResolver, this);
            }
        }
        return null;
    }

    @Override
    public ViewObject createViewObject(Object data, Context context, ActionResolver actionResolver) {
        return convert(data, context, actionResolver);
    }

    private static final class Entry {
        final ItemBinder binder;
        final Object key;
        final ItemListener listener;

        Entry(ItemBinder binder, Object key, ItemListener listener) {
            this.binder = binder;
            this.key = key;
            this.listener = listener;
        }
    }
}
