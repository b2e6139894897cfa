/*
 * Stand-in for the router library (com.sankuai.waimai.router), which is not served: the route table
 * (scheme + host + path -> activity class name, exported flag, interceptors) that the generated
 * *Routes tables fill, and the starting of a matched route's activity.
 */
package com.sankuai.waimai.router.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sankuai.waimai.router.core.UriCallback;
import com.sankuai.waimai.router.core.UriInterceptor;
import com.sankuai.waimai.router.core.UriRequest;
import com.sankuai.waimai.router.core.UriResult;
import com.sankuai.waimai.router.service.ServiceLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UriAnnotationHandler {
    private final String defaultScheme;
    private final String defaultHost;
    private final Map<String, Route> routes = new HashMap<>();
    private final List<UriInterceptor> interceptors = new ArrayList<>();
    private boolean tablesLoaded;

    private static final class Route {
        final String activityClassName;
        final boolean exported;
        final List<UriInterceptor> interceptors;

        Route(String activityClassName, boolean exported, List<UriInterceptor> interceptors) {
            this.activityClassName = activityClassName;
            this.exported = exported;
            this.interceptors = interceptors;
        }
    }

    /** Routes registered with an empty scheme or host get these. */
    public UriAnnotationHandler(String defaultScheme, String defaultHost) {
        this.defaultScheme = defaultScheme == null ? "" : defaultScheme;
        this.defaultHost = defaultHost == null ? "" : defaultHost;
    }

    /** Runs for every matched route, before the route's own interceptors, in the order added. */
    public void addInterceptor(UriInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    /**
     * Registers a route. handler is the target activity's class name (or its Class); exported
     * routes may also be opened from outside the app; the interceptors run in order before the
     * activity starts.
     */
    public void register(String scheme, String host, String path, Object handler, boolean exported,
                         UriInterceptor... interceptors) {
        if (scheme == null || scheme.isEmpty()) {
            scheme = defaultScheme;
        }
        if (host == null || host.isEmpty()) {
            host = defaultHost;
        }
        String className = handler instanceof Class ? ((Class<?>) handler).getName() : String.valueOf(handler);
        routes.put(key(scheme, host, path),
                new Route(className, exported, new ArrayList<>(Arrays.asList(interceptors))));
    }

    private static String key(String scheme, String host, String path) {
        if (path == null) {
            path = "";
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        return (scheme == null ? "" : scheme) + "://" + (host == null ? "" : host) + path;
    }

    /** Calls every generated route table registered with the ServiceLoader, once. */
    private void loadTables() {
        if (tablesLoaded) {
            return;
        }
        tablesLoaded = true;
        List<IUriAnnotationInit> tables = ServiceLoader.load(IUriAnnotationInit.class).getAll();
        for (IUriAnnotationInit table : tables) {
            table.init(this);
        }
    }

    /** Handles a matched route; an unmatched one goes on with callback.onNext(). */
    void handle(final UriRequest request, final UriCallback callback) {
        loadTables();
        Uri uri = request.getUri();
        final Route route = routes.get(key(uri.getScheme(), uri.getHost(), uri.getPath()));
        if (route == null) {
            callback.onNext();
            return;
        }
        boolean skip = Boolean.TRUE.equals(request.getField(Boolean.class, DefaultUriRequest.FIELD_SKIP_INTERCEPTORS));
        boolean external = Boolean.TRUE.equals(request.getField(Boolean.class, DefaultUriRequest.FIELD_FROM_EXTERNAL));
        final List<UriInterceptor> chain = new ArrayList<>();
        if (!skip) {
            chain.addAll(interceptors);
        }
        if (!route.exported && external) {
            chain.add((r, c) -> c.onComplete(UriResult.CODE_FORBIDDEN));
        }
        if (!skip) {
            chain.addAll(route.interceptors);
        }
        runChain(chain, 0, request, callback,
                () -> callback.onComplete(startActivity(request, route.activityClassName)));
    }

    private static void runChain(final List<UriInterceptor> chain, final int index, final UriRequest request,
                                 final UriCallback callback, final Runnable last) {
        if (index >= chain.size()) {
            last.run();
            return;
        }
        chain.get(index).intercept(request, new UriCallback() {
            @Override
            public void onNext() {
                runChain(chain, index + 1, request, callback, last);
            }

            @Override
            public void onComplete(int resultCode) {
                callback.onComplete(resultCode);
            }
        });
    }

    /**
     * Starts the activity with the request's uri as intent data and its intent extras; for a result
     * when a request code is set and the context is an Activity. Returns the result code.
     */
    private static int startActivity(UriRequest request, String className) {
        Context context = request.getContext();
        Intent intent = new Intent();
        intent.setClassName(context, className);
        intent.setData(request.getUri());
        Bundle extras = request.getField(Bundle.class, DefaultUriRequest.FIELD_INTENT_EXTRA);
        if (extras != null) {
            intent.putExtras(extras);
        }
        Integer requestCode = request.getField(Integer.class, DefaultUriRequest.FIELD_REQUEST_CODE);
        try {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (requestCode != null) {
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivity(intent);
                }
                int[] animation = request.getField(int[].class, DefaultUriRequest.FIELD_ANIMATION);
                if (animation != null) {
                    activity.overridePendingTransition(animation[0], animation[1]);
                }
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            return UriResult.CODE_NOT_FOUND;
        }
        return UriResult.CODE_SUCCESS;
    }
}
