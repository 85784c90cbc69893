/*
 * Extension helpers that run a block only once a precondition holds. The storage helper requests
 * the storage permission group and runs the block when every permission is granted. The login
 * helpers sign in with the device id when no login is cached, store the token, post LoginEvent and
 * then run the block, and the click helper does that on each click.
 */
package com.solneto.screencapture

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.provider.Settings
import android.view.View
import androidx.fragment.app.Fragment
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.solneto.screencapture.event.LoginEvent
import com.solneto.stubs.signin.SignInService
import com.solneto.xbqcore.utils.CacheUtils
import com.solneto.xbqcore.utils.ToastUtils
import org.greenrobot.eventbus.EventBus

/**
 * 申请存储权限，授权后执行block
 */
fun Fragment.ensureStoragePermission(block: () -> Unit) {
    XXPermissions.with(this)
        .permission(Permission.Group.STORAGE)
        .request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                // A partial grant runs nothing and shows no message.
                if (all) block()
            }

            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                // never marks a permanent denial, so the settings page opens instead of the toast.
                if (never) {
                    XXPermissions.startPermissionActivity(requireActivity(), permissions)
                } else {
                    ToastUtils.show("取消授权")
                }
            }
        })
}

/**
 * 登录后执行block：未登录时先登录，保存登录凭证并发出LoginEvent
 */
fun Fragment.ensureLogin(block: () -> Unit) = requireContext().ensureLogin(block)

@SuppressLint("HardwareIds")
fun Context.ensureLogin(block: () -> Unit) {
    if (!CacheUtils.isLogin()) {
        // If ANDROID_ID is null the package name is sent to signIn instead.
        val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: packageName
        CacheUtils.setLoginToken(SignInService.signIn(deviceId))
        EventBus.getDefault().post(LoginEvent())
    }
    block()
}

/**
 * 点击时需登录
 */
fun View.ensureLoginClick(activity: Activity, block: () -> Unit) {
    setOnClickListener { activity.ensureLogin(block) }
}
