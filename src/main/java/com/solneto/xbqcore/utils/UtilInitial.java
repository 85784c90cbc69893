/*
 * Hands one context to six helper utilities' init methods, one after another, in the order listed.
 */
package com.solneto.xbqcore.utils;

import android.content.Context;

/**
 * 工具类初始化，这里绑定的应是Application
 */
public class UtilInitial {

    public static void init(Context instance) {
        PublicUtils.init(instance);
        ToastUtils.init(instance);
        CacheUtils.init(instance);
        DisplayUtils.init(instance);
        ServiceUtils.init(instance);
        AndroidUtils.init(instance);
    }

}
