/*
 * Umeng analytics setup: reads the app key and the channel from metadata through PublicUtils and
 * passes them to Umeng's pre-init and init calls.
 */
package com.solneto.xbqcore.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class UMengUtils {

    /**
     * Read once, when the class is first loaded.
     */
    public static String UM_APP_KEY = PublicUtils.metadata("UMENG_APPKEY");


    //渠道处理：360渠道替换为q360
    public static String getUmengChannel() {
        String umengChannel = PublicUtils.metadata("UMENG_CHANNEL");
        // Only an exact "360" is rewritten; any other value, including null, is returned
        // unchanged.
        if ("360".equals(umengChannel)) {
            umengChannel = "q360";
        }
        return umengChannel;
    }

    /**
     * 初始化友盟
     */
    public static void init(Context instance) {
        UMConfigure.init(instance, UM_APP_KEY,getUmengChannel(), UMConfigure.DEVICE_TYPE_PHONE, "");
        //设置页面统计模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        //开启友盟SDK的错误崩溃日志捕获
        MobclickAgent.setCatchUncaughtExceptions(true);
    }
    //预初始化
    public static void preinit(Context instance){
        UMConfigure.preInit(instance, UM_APP_KEY, getUmengChannel());
    }

}
