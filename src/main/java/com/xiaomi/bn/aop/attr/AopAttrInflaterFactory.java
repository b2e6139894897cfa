package com.xiaomi.bn.aop.attr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import com.xiaomi.bn.aop.util.AopUtil;

/**
 * Creates the views that the activity's own factory left alone (framework widgets by short name,
 * other views by full class name) and records their aop tag.
 */
public class AopAttrInflaterFactory implements LayoutInflater.Factory {
    private static final String[] PREFIXES = {"android.widget.", "android.view.", "android.webkit."};

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = null;
        if (name.indexOf('.') >= 0) {
            view = create(inflater, name, null, attrs);
        } else {
            for (String prefix : PREFIXES) {
                view = create(inflater, name, prefix, attrs);
                if (view != null) {
                    break;
                }
            }
        }
        if (view != null) {
            AopUtil.injectAopTagToView(view, attrs);
        }
        return view;
    }

    private static View create(LayoutInflater inflater, String name, String prefix, AttributeSet attrs) {
        try {
            return inflater.createView(name, prefix, attrs);
        } catch (ClassNotFoundException | InflateException e) {
            return null;
        }
    }
}
