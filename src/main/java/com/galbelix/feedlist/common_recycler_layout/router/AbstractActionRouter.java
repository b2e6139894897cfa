/*
 * Routes UI events to handlers registered per data class and per event id. resolve walks the
 * source object's class chain to the nearest class with a HandlerRegistry. It returns an
 * ActionListener that runs dispatch with that registry when an event fires. dispatch lets the
 * matched registry and then globalHandlers handle the event, each only if it has a handler for the
 * view type or the event id. register keys handlers by the data class passed to it, so resolve
 * finds them only for sources whose class is that class or extends it.
 */
package com.galbelix.feedlist.common_recycler_layout.router;

import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.feedlist.common_recycler_layout.action.ActionListener;
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractActionRouter implements ActionResolver {

    public static ChangeQuickRedirect patchRedirect;
    /**
     * Maps a class to its registry; register creates one registry per class on first use.
     */
    protected Map<Class, HandlerRegistry> handlersByType = new HashMap<>();
    protected HandlerRegistry<Object> globalHandlers = new HandlerRegistry<>();

    AbstractActionRouter() {
    }

    @Override
    public ActionListener resolve(Object source) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{source}, this, patchRedirect, false, 7630, new Class[]{Object.class}, ActionListener.class);
        if (proxyResult.isSupported) {
            return (ActionListener) proxyResult.result;
        }

        // A null source is looked up as Void.class, whose chain of Void then Object matches only a
        // registry for one of those two classes.
        Class sourceType = source != null ? source.getClass() : Void.class;

        // 沿继承链向上查找已注册的处理器
        for (Class cls = sourceType; ; ) {
            final HandlerRegistry handlers = handlersByType.get(cls);
            // Stops at the first class with a registry, or after Object, whose superclass is null;
            // in that case handlers is null and only the global handlers can run. Example: with a
            // registry for Base, a source of class Child extends Base misses on Child and hits on
            // Base.
            if (handlers != null || (cls = cls.getSuperclass()) == null) {
                // The lambda parameters line up by position with onActionRaised: context, view
                // type class, event id, payload, source ViewObject.
                return (ctx, actionView, actionType, actionId, data) -> dispatch(handlers, ctx, actionView, actionType, actionId, data);
            }
        }

    }

    private void dispatch(HandlerRegistry handlers, Context context, Class viewType, int actionId, Object data, ViewObject action) {
        if (PatchProxy.proxy(new Object[]{handlers, context, viewType, new Integer(actionId), data, action}, this, patchRedirect, false, 7635, new Class[]{HandlerRegistry.class, Context.class, Class.class, Integer.TYPE, Object.class, ViewObject.class}, Void.TYPE).isSupported) {
            return;
        }
        // 放置多种分发规则，顺序执行
        if (handlers != null && (handlers.hasTypeHandler(viewType) || handlers.hasIdHandler(actionId))) {
            handlers.onActionRaised(context, viewType, actionId, data, action);
        }
        if (globalHandlers.hasTypeHandler(viewType) || globalHandlers.hasIdHandler(actionId)) {
            globalHandlers.onActionRaised(context, viewType, actionId, data, action);
        }
    }

    public <T> void register(int actionId, Class<T> valueType, ActionHandler<T> handler) {
        if (PatchProxy.proxy(new Object[]{new Integer(actionId), valueType, handler}, this, patchRedirect, false, 7632, new Class[]{Integer.TYPE, Class.class, ActionHandler.class}, Void.TYPE).isSupported) {
            return;
        }

        HandlerRegistry specificHandlerRegistry = handlersByType.get(valueType);

        if (specificHandlerRegistry == null) {
            specificHandlerRegistry = new HandlerRegistry();
            handlersByType.put(valueType, specificHandlerRegistry);
        }

        // Registering the same event id twice for one class replaces the earlier handler.
        specificHandlerRegistry.addHandler(actionId, handler);
    }

    public static class HandlerRegistry<T> implements ActionListener {

        public static ChangeQuickRedirect patchRedirect;
        /**
         * typeHandlers is keyed by ViewObject class. addHandler fills only idHandlers, while
         * hasTypeHandler adds cached entries for subclasses.
         */
        private Map<Class<? extends ViewObject>, ActionHandler<T>> typeHandlers;
        private Map<Integer, ActionHandler<T>> idHandlers;

        HandlerRegistry() {
            AppMethodBeat.i(19790);
            typeHandlers = new HashMap<>();
            idHandlers = new HashMap<>();
            AppMethodBeat.o(19790);
        }

        @Override
        public final void onActionRaised(Context context, Class<? extends ViewObject> viewType, int actionId, Object data, ViewObject<?> action) {
            AppMethodBeat.i(19791);
            if (PatchProxy.proxy(new Object[]{context, viewType, new Integer(actionId), data, action}, this, patchRedirect, false, 7636, new Class[]{Context.class, Class.class, Integer.TYPE, Object.class, ViewObject.class}, Void.TYPE).isSupported) {
                AppMethodBeat.o(19791);
                return;
            }

            ActionHandler<T> typeHandler = typeHandlers.get(viewType);
            // The type handler runs before the id handler, and both run when both exist. The cast
            // to T is unchecked, so a payload of another type fails only where the handler uses
            // it.
            if (typeHandler != null)
                typeHandler.handle(context, actionId, (T) data, action);

            ActionHandler<T> idHandler = idHandlers.get(actionId);
            if (idHandler != null)
                idHandler.handle(context, actionId, (T) data, action);
            AppMethodBeat.o(19791);
        }

        public final void addHandler(int actionId, ActionHandler<T> handler) {
            AppMethodBeat.i(19792);
            if (PatchProxy.proxy(new Object[]{new Integer(actionId), handler}, this, patchRedirect, false, 7638, new Class[]{Integer.TYPE, ActionHandler.class}, Void.TYPE).isSupported) {
                AppMethodBeat.o(19792);
                return;
            }
            idHandlers.put(actionId, handler);
            AppMethodBeat.o(19792);
        }

        public boolean hasTypeHandler(Class<? extends ViewObject> type) {
            AppMethodBeat.i(19793);
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{type}, this, patchRedirect, false, 7639, new Class[]{Class.class}, Boolean.TYPE);
            if (proxyResult.isSupported) {
                boolean z = (Boolean) proxyResult.result;
                AppMethodBeat.o(19793);
                return z;
            }

            Class superType = type;
            do {
                ActionHandler<T> handler = typeHandlers.get(superType);
                if (handler != null) {
                    // A match found on a superclass is stored under the exact type. This lets the
                    // exact-key get in onActionRaised find it, which is why dispatch must call
                    // hasTypeHandler first. Example: a handler on BaseVO queried with CardVO
                    // extends BaseVO gets stored under CardVO.
                    if (!typeHandlers.containsKey(type)) { // 缓存handler
                        typeHandlers.put(type, handler);
                    }
                    AppMethodBeat.o(19793);
                    return true;
                }
            } while ((superType = superType.getSuperclass()) != null);
            AppMethodBeat.o(19793);
            return false;
        }

        public boolean hasIdHandler(int actionId) {
            AppMethodBeat.i(19794);
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(actionId)}, this, patchRedirect, false, 7640, new Class[]{Integer.TYPE}, Boolean.TYPE);
            if (proxyResult.isSupported) {
                boolean z = (Boolean) proxyResult.result;
                AppMethodBeat.o(19794);
                return z;
            }
            boolean isExist = idHandlers.get(actionId) != null;
            AppMethodBeat.o(19794);
            return isExist;
        }

    }

}
