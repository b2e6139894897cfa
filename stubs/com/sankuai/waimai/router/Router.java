/*
 * Stand-in for the router library (com.sankuai.waimai.router), which is not served: the entry
 * point the project calls to start URIs and to look up services.
 */
package com.sankuai.waimai.router;

import android.content.Context;

import com.sankuai.waimai.router.common.DefaultRootUriHandler;
import com.sankuai.waimai.router.common.DefaultUriRequest;
import com.sankuai.waimai.router.core.UriRequest;
import com.sankuai.waimai.router.service.ServiceLoader;

import java.util.List;

public final class Router {
    private static DefaultRootUriHandler rootHandler;

    private Router() {
    }

    /** Sets the root handler that every started URI goes through. */
    public static void init(DefaultRootUriHandler handler) {
        rootHandler = handler;
    }

    public static void startUri(UriRequest request) {
        if (rootHandler == null) {
            throw new IllegalStateException("Router.init was not called");
        }
        rootHandler.startUri(request);
    }

    public static void startUri(Context context, String uri) {
        startUri(new DefaultUriRequest(context, uri));
    }

    /** The service bound to the interface under the key, or null. */
    public static <I, T extends I> T getService(Class<I> clazz, String key) {
        return ServiceLoader.load(clazz).get(key);
    }

    /** One instance of every service bound to the interface, in registration order. */
    public static <I, T extends I> List<T> getAllServices(Class<I> clazz) {
        return ServiceLoader.load(clazz).getAll();
    }
}
