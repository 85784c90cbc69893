/*
 * Extension functions let an Activity or Fragment check or request named permissions through
 * XXPermissions. The Fragment versions reach the host with requireActivity(), so they only work
 * while the fragment is attached. Each named helper (notification, floating window, audio,
 * storage) passes fixed permission strings to the generic hasPermission or requestPermission.
 */
package com.solneto.screencapture.utils

import android.app.Activity
import androidx.fragment.app.Fragment
import com.hjq.permissions.XXPermissions

/**
 * 是否有所有权限
 */
fun Activity.hasPermission(vararg permission: String) =
    XXPermissions.isGranted(this, permission)

/**
 * requireActivity() throws IllegalStateException when the fragment has no host activity, so call
 * this only between attach and detach.
 */
fun Fragment.hasPermission(vararg permission: String) =
    XXPermissions.isGranted(requireActivity(), permission)

/**
 * Passes the whole vararg array to XXPermissions and returns nothing, so the grant state is only
 * known by calling hasPermission again later.
 */
fun Activity.requestPermission(vararg permission: String) {
    XXPermissions.startPermissionActivity(this, permission)
}

fun Fragment.requestPermission(vararg permission: String) {
    XXPermissions.startPermissionActivity(requireActivity(), permission)
}


fun Fragment.hasNotificationPermission() = hasPermission("android.permission.NOTIFICATION_SERVICE")

fun Activity.hasNotificationPermission() = hasPermission("android.permission.NOTIFICATION_SERVICE")

fun Fragment.requestNotificationPermission() =
    requestPermission("android.permission.NOTIFICATION_SERVICE")

fun Activity.requestNotificationPermission() =
    requestPermission("android.permission.NOTIFICATION_SERVICE")


fun Fragment.hasFloatWindowPermission() = hasPermission("android.permission.SYSTEM_ALERT_WINDOW")

fun Activity.hasFloatWindowPermission() = hasPermission("android.permission.SYSTEM_ALERT_WINDOW")

fun Fragment.requestFloatWindowPermission() =
    requestPermission("android.permission.SYSTEM_ALERT_WINDOW")

fun Activity.requestFloatWindowPermission() =
    requestPermission("android.permission.SYSTEM_ALERT_WINDOW")

fun Fragment.hasRecordAudioPermission() = hasPermission("android.permission.RECORD_AUDIO")

fun Activity.hasRecordAudioPermission() = hasPermission("android.permission.RECORD_AUDIO")

fun Fragment.requestRecordAudioPermission() =
    requestPermission("android.permission.RECORD_AUDIO")

fun Activity.requestRecordAudioPermission() =
    requestPermission("android.permission.RECORD_AUDIO")


/**
 * Both storage names are checked in one call, so the result is false if either one is missing.
 */
fun Fragment.hasStoragePermission() =
    hasPermission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")


fun Activity.hasStoragePermission() =
    hasPermission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
