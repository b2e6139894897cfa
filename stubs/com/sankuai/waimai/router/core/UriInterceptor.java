/*
 * Stand-in for the router library (com.sankuai.waimai.router), which is not served: a step run
 * before a route's target; it calls callback.onNext() to go on or callback.onComplete(code) to end.
 */
package com.sankuai.waimai.router.core;

public interface UriInterceptor {
    void intercept(UriRequest request, UriCallback callback);
}
