package com.galbelix.feedlist.common_recycler_layout.action;

import android.content.Context;

import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject;

/**
 * 来自UI事件的监听者
 */

public interface ActionListener {

    /**
     * 事件监听者
     *
     * @param context        上下文
     * @param actionType     产生事件的{@link ViewObject} 的类型
     * @param actionId       事件ID
     * @param payload        事件附加的数据
     * @param sourceViewHost 产生事件的{@link ViewObject}
     */
    void onActionRaised(Context context,
                        Class<? extends ViewObject> actionType,
                        int actionId,
                        Object payload,
                        ViewObject<?> sourceViewHost);

}
