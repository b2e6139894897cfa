/*
 * Stand-in for the router library (com.sankuai.waimai.router), which is not served: a generated
 * route table (generated/*Routes.java); its init registers the table's routes on the handler.
 */
package com.sankuai.waimai.router.common;

public interface IUriAnnotationInit {
    void init(UriAnnotationHandler handler);
}
