package com.galbelix.webview.js;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a WebJsApi method a page can call through invoke(name, ...): name is what the page passes
 * (matched without regard to case). Kept at run time, where invoke looks it up by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsMethod {
    String name();
}
