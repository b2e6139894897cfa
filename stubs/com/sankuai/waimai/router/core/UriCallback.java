/*
 * Stand-in for the router library (com.sankuai.waimai.router), which is not served: the callback an
 * interceptor answers, going on to the next step or ending the request with a result code.
 */
package com.sankuai.waimai.router.core;

public interface UriCallback {
    void onNext();

    void onComplete(int resultCode);
}
