/*
 * Stand-in for the router library (com.sankuai.waimai.router), which is not served: told once a
 * request ends, with success (code 200) or with the error code.
 */
package com.sankuai.waimai.router.core;

public interface OnCompleteListener {
    void onSuccess(UriRequest request);

    void onError(UriRequest request, int resultCode);
}
