/*
 * Shared router that adds nothing to the base lookup and dispatch: resolve and register pass
 * straight to AbstractActionRouter. The private constructor and getInstance restrict it to one
 * instance, which ObjectActionRouter falls back to for events it did not handle.
 */
package com.galbelix.feedlist.common_recycler_layout.router;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.feedlist.common_recycler_layout.action.ActionListener;
import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * 框架默认的事件总线
 */
public class DefaultActionRouter extends AbstractActionRouter {

    public static ChangeQuickRedirect patchRedirect;

    @Override
    public ActionListener resolve(Object source) {
        AppMethodBeat.i(19797);
        ActionListener listener = super.resolve(source);
        AppMethodBeat.o(19797);
        return listener;
    }

    public static DefaultActionRouter getInstance() {
        AppMethodBeat.i(19795);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, patchRedirect, true, 7641, new Class[0], DefaultActionRouter.class);
        if (proxyResult.isSupported) {
            DefaultActionRouter patched = (DefaultActionRouter) proxyResult.result;
            AppMethodBeat.o(19795);
            return patched;
        }

        // The instance is built when InstanceHolder is first initialized, which the JVM does once
        // even under concurrent calls.
        DefaultActionRouter router = InstanceHolder.instance;
        AppMethodBeat.o(19795);
        return router;
    }

    @Override
    public <T> void register(int actionId, Class<T> valueType, ActionHandler<T> handler) {
        AppMethodBeat.i(19796);
        if (PatchProxy.proxy(new Object[]{new Integer(actionId), valueType, handler}, this, patchRedirect, false, 7643, new Class[]{Integer.TYPE, Class.class, ActionHandler.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19796);
            return;
        }

        // Handlers registered here are the ones ObjectActionRouter reaches when its own registries
        // do not consume an event.
        super.register(actionId, valueType, handler);
        AppMethodBeat.o(19796);
    }

    private DefaultActionRouter() {
    }

    public static class InstanceHolder {
        private static DefaultActionRouter instance;

        static {
            AppMethodBeat.i(19798);
            instance = new DefaultActionRouter();
            AppMethodBeat.o(19798);
        }
    }
}
