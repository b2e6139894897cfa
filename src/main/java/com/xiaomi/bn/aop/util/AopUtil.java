/*
 * Records, for each view, the value of its first attribute named aop_tag at inflation and returns
 * it on lookup; views are weak keys, so an entry goes away once its view is collected.
 */
package com.xiaomi.bn.aop.util;

import android.util.AttributeSet;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the "aop_tag" attribute of inflated views (any namespace), which names the view in
 * click events.
 */
public final class AopUtil {
    private static final String ATTR_AOP_TAG = "aop_tag";
    private static final Map<View, String> TAGS = new WeakHashMap<>();

    private AopUtil() {
    }

    public static void injectAopTagToView(View view, AttributeSet attrs) {
        if (view == null || attrs == null) {
            return;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            // Only the bare attribute name is compared, so the namespace is ignored and the first
            // match wins.
            if (ATTR_AOP_TAG.equals(attrs.getAttributeName(i))) {
                synchronized (TAGS) {
                    TAGS.put(view, attrs.getAttributeValue(i));
                }
                return;
            }
        }
    }

    public static String getAopTag(View view) {
        synchronized (TAGS) {
            return TAGS.get(view);
        }
    }
}
