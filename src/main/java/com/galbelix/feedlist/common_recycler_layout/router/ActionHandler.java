package com.galbelix.feedlist.common_recycler_layout.router;

import android.content.Context;

import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject;

/**
 * Registered per action id; data arrives cast unchecked from the event payload.
 */
public interface ActionHandler<T> {

    /**
     * 执行具体的事件处理
     *
     * @param ctx    上下文
     * @param action 事件种类
     * @param data   事件参数
     * @param view   触发事件的源ViewObject
     */
    void handle(Context ctx, int action, T data, ViewObject<?> view);

}
