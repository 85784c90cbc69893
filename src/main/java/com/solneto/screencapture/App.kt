package com.solneto.screencapture

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter
import com.solneto.screencapture.record.RecordInstance
import com.solneto.screencapture.ui.MainActivity
import com.solneto.xbqcore.crash.CustomOnCrash
import com.solneto.xbqcore.utils.UtilInitial

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        CustomOnCrash.install(this, MainActivity::class.java, true, null)
        UtilInitial.init(this)
        ARouter.init(this)
        RecordInstance.init(this)
    }
}
