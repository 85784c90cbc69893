/*
 * Sets up process-wide services as the application starts, before any activity: a crash handler
 * that shows DefaultCrashUI and restarts into MainActivity, then the utility, ARouter and recorder
 * setup, in that order.
 */
package com.solneto.screencapture

import android.app.Application
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import com.alibaba.android.arouter.launcher.ARouter
import com.solneto.screencapture.record.RecordInstance
import com.solneto.screencapture.ui.MainActivity
import com.solneto.xbqcore.crash.DefaultCrashUI
import com.solneto.xbqcore.utils.UtilInitial

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        CustomActivityOnCrash.install(this)
        CustomActivityOnCrash.setErrorActivityClass(DefaultCrashUI::class.java)
        CustomActivityOnCrash.setRestartActivityClass(MainActivity::class.java)
        UtilInitial.init(this)
        ARouter.init(this)
        RecordInstance.init(this)
    }
}
