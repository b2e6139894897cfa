/*
 * Stand-in for the router library (com.sankuai.waimai.router), which is not served: the root that
 * Router.init takes. It starts each request on its route table, follows redirects (code 301) and
 * tells the request's OnCompleteListener the result; a uri with no route ends with 404.
 */
package com.sankuai.waimai.router.common;

import android.content.Context;

import com.sankuai.waimai.router.core.OnCompleteListener;
import com.sankuai.waimai.router.core.UriCallback;
import com.sankuai.waimai.router.core.UriRequest;
import com.sankuai.waimai.router.core.UriResult;

public class DefaultRootUriHandler {
    private UriAnnotationHandler uriAnnotationHandler;

    public DefaultRootUriHandler(Context context) {
    }

    /** Makes the route table; its default scheme and host are empty. */
    protected UriAnnotationHandler createUriAnnotationHandler(String scheme, String host) {
        return new UriAnnotationHandler(scheme, host);
    }

    public UriAnnotationHandler getUriAnnotationHandler() {
        if (uriAnnotationHandler == null) {
            uriAnnotationHandler = createUriAnnotationHandler(null, null);
        }
        return uriAnnotationHandler;
    }

    public void startUri(final UriRequest request) {
        if (request.getContext() == null || request.getUri().toString().isEmpty()) {
            complete(request, UriResult.CODE_BAD_REQUEST);
            return;
        }
        getUriAnnotationHandler().handle(request, new UriCallback() {
            @Override
            public void onNext() {
                complete(request, UriResult.CODE_NOT_FOUND);
            }

            @Override
            public void onComplete(int resultCode) {
                complete(request, resultCode);
            }
        });
    }

    private void complete(UriRequest request, int resultCode) {
        if (resultCode == UriResult.CODE_REDIRECT) {
            startUri(request);
            return;
        }
        OnCompleteListener listener = request.getOnCompleteListener();
        if (listener == null) {
            return;
        }
        if (resultCode == UriResult.CODE_SUCCESS) {
            listener.onSuccess(request);
        } else {
            listener.onError(request, resultCode);
        }
    }
}
