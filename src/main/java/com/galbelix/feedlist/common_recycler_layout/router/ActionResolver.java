package com.galbelix.feedlist.common_recycler_layout.router;

import com.galbelix.feedlist.common_recycler_layout.action.ActionListener;

/**
 * 事件处理分发者<br>
 * 根据事件源找到对应的处理逻辑
 */
public interface ActionResolver {

    /**
     * 读取事件源描述，找到对应的事件处理
     *
     * @param source 事件源
     * @return 返回注册好的事件处理
     */
    ActionListener resolve(Object source);
}
