/*
 * Stand-in for the router library (com.sankuai.waimai.router), which is not served: the result
 * codes a request completes with.
 */
package com.sankuai.waimai.router.core;

public interface UriResult {
    int CODE_SUCCESS = 200;
    /** The request's uri was changed; the request is started again with it. */
    int CODE_REDIRECT = 301;
    int CODE_BAD_REQUEST = 400;
    /** A route that is not exported was asked for from outside the app. */
    int CODE_FORBIDDEN = 403;
    int CODE_NOT_FOUND = 404;
    int CODE_ERROR = 500;
}
