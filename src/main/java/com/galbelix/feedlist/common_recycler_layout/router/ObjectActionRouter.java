/*
 * Router whose listeners remember the event source, so that unhandled events can be passed on.
 * resolve finds the registry with the same class-chain walk as AbstractActionRouter and binds the
 * source into the listener. dispatchWithObject tries the matched and global registries like the
 * base dispatch. When neither has a matching handler, it resolves the same source on the
 * DefaultActionRouter singleton and forwards the event there.
 */
package com.galbelix.feedlist.common_recycler_layout.router;

import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.feedlist.common_recycler_layout.action.ActionListener;
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class ObjectActionRouter extends AbstractActionRouter {

    public static ChangeQuickRedirect patchRedirect;

    @Override
    public ActionListener resolve(Object source) {
        AppMethodBeat.i(19799);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{source}, this, patchRedirect, false, 7646, new Class[]{Object.class}, ActionListener.class);
        if (proxyResult.isSupported) {
            ActionListener patched = (ActionListener) proxyResult.result;
            AppMethodBeat.o(19799);
            return patched;
        }
        Class sourceType = source != null ? source.getClass() : Void.class;

        for (Class cls = sourceType; ; ) {
            final HandlerRegistry handlers = handlersByType.get(cls);
            if (handlers != null || (cls = cls.getSuperclass()) == null) {
                // source is captured so the fallback can resolve it again on the shared router;
                // handlers is null when no class in the chain had a registry.
                ActionListener listener = (ctx, actionView, actionType, actionId, data) -> dispatchWithObject(handlers, source, ctx, actionView, actionType, actionId, data);
                AppMethodBeat.o(19799);
                return listener;
            }
        }
    }

    private void dispatchWithObject(HandlerRegistry handlers, Object eventSource, Context context, Class viewType, int actionId, Object data, ViewObject action) {
        AppMethodBeat.i(19801);
        if (PatchProxy.proxy(new Object[]{handlers, eventSource, context, viewType, new Integer(actionId), data, action}, this, patchRedirect, false, 7651, new Class[]{HandlerRegistry.class, Object.class, Context.class, Class.class, Integer.TYPE, Object.class, ViewObject.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19801);
            return;
        }
        // 放置多种分发规则，顺序执行
        boolean isConsumed = false;

        if (handlers != null && (handlers.hasTypeHandler(viewType) || handlers.hasIdHandler(actionId))) {
            isConsumed = true;
            handlers.onActionRaised(context, viewType, actionId, data, action);
        }

        if (globalHandlers.hasTypeHandler(viewType) || globalHandlers.hasIdHandler(actionId)) {
            isConsumed = true;
            globalHandlers.onActionRaised(context, viewType, actionId, data, action);
        }

        // 未被处理时交给默认事件总线
        if (!isConsumed) {
            // Example: this router has a handler only for id 1 under the source's class, and an
            // event with id 2 arrives. Nothing matches locally, so the shared router's registries
            // for that source decide.
            ActionListener actionListener = DefaultActionRouter.getInstance().resolve(eventSource);
            if (actionListener == null) {
                AppMethodBeat.o(19801);
                return;
            }
            actionListener.onActionRaised(context, viewType, actionId, data, action);
        }
        AppMethodBeat.o(19801);
    }

    @Override
    public <T> void register(int actionId, Class<T> valueType, ActionHandler<T> handler) {
        AppMethodBeat.i(19800);
        if (PatchProxy.proxy(new Object[]{new Integer(actionId), valueType, handler}, this, patchRedirect, false, 7648, new Class[]{Integer.TYPE, Class.class, ActionHandler.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19800);
            return;
        }

        super.register(actionId, valueType, handler);
        AppMethodBeat.o(19800);
    }
}
