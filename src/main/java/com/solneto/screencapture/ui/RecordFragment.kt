/*
 * Runs the screen-recording settings screen. Radio groups and switches save quality, orientation,
 * float-window, notification and voice choices into RecordPrefUtils. bindView reads those choices
 * back and shows a switch as on only when its permission is also granted. After login, tapping the
 * record button asks for audio and storage permissions, then either starts the float-window
 * service and recording or records directly through RecordInstance. When the overlay permission is
 * missing, a dialog sends the user to system settings with one of two request codes, and
 * onActivityResult uses that code to decide whether recording starts. EventBus recorder events
 * show or hide the recording panel and update its elapsed time.
 */
package com.solneto.screencapture.ui

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.view.View
import android.widget.RadioGroup
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.solneto.screencapture.R
import com.solneto.screencapture.ensureLoginClick
import com.solneto.screencapture.event.LoginEvent
import com.solneto.screencapture.event.NotificationEnableEvent
import com.solneto.screencapture.event.RecordStartEvent
import com.solneto.screencapture.event.RecordStopEvent
import com.solneto.screencapture.event.RecordTimeTickEvent
import com.solneto.screencapture.record.RecordInstance
import com.solneto.screencapture.record.RecordPrefUtils
import com.solneto.screencapture.service.HandleFloatWindowService
import com.solneto.screencapture.service.RecordConstants
import com.solneto.screencapture.utils.hasFloatWindowPermission
import com.solneto.screencapture.utils.hasNotificationPermission
import com.solneto.screencapture.utils.hasRecordAudioPermission
import com.solneto.screencapture.utils.requestFloatWindowPermission
import com.solneto.screencapture.utils.requestNotificationPermission
import com.solneto.xbqcore.base.BaseFragment
import com.solneto.xbqcore.base.EmptyViewModel
import com.solneto.xbqcore.utils.AndroidUtils
import com.solneto.xbqcore.utils.FormatUtils
import com.solneto.xbqcore.utils.RomUtils
import com.solneto.xbqcore.utils.ServiceUtils
import com.solneto.xbqcore.utils.ToastUtils
import com.solneto.screencapture.databinding.ScFragmentRecordBinding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 录屏
 */
class RecordFragment : BaseFragment<ScFragmentRecordBinding, EmptyViewModel>() {

    /**
     * The two request codes carry one choice through the settings screen: whether recording should
     * begin once the overlay permission is granted.
     */
    companion object {
        /**
         * 点击浮窗后跳转至桌面的权限请求结果
         */
        const val REQUEST_CODE_DRAW_OVERLAYS_GO_DESKTOP = 100

        /**
         * 开启浮窗录屏的权限请求结果
         */
        const val REQUEST_CODE_DRAW_OVERLAYS_NOT_GO_DESKTOP = 101
    }

    override fun getLayoutId() = R.layout.sc_fragment_record

    override fun useEventBus() = true

    override fun initObservers() {
    }

    override fun initView() {
        // 初始化Titlebar
        initToolbar()

        // Each choice is saved first, then bindView redraws every control from the stored
        // preferences, so the screen reflects what was persisted.
        viewBinding.sgRecordQuality.setOnCheckedChangeListener { group: RadioGroup, _: Int ->
            when (group.checkedRadioButtonId) {
                R.id.rb_common_quality -> RecordPrefUtils.setQuality(RecordConstants.RECORD_QUALITY_COMMON)
                R.id.rb_high_quality -> RecordPrefUtils.setQuality(RecordConstants.RECORD_QUALITY_HIGH)
                R.id.rb_standard_quality -> RecordPrefUtils.setQuality(RecordConstants.RECORD_QUALITY_STANDARD)
                R.id.rb_super_quality -> RecordPrefUtils.setQuality(RecordConstants.RECORD_QUALITY_SUPPER)
            }
            bindView()
        }

        viewBinding.sgScreenOrientation.setOnCheckedChangeListener { group: RadioGroup, _: Int ->
            when (group.checkedRadioButtonId) {
                R.id.rb_record_horizontal -> RecordPrefUtils.setOrientation(RecordConstants.RECORD_ORIENTATION_HORIZONTAL)
                R.id.rb_record_vertical -> RecordPrefUtils.setOrientation(RecordConstants.RECORD_ORIENTATION_VERTICAL)
            }
            bindView()
        }

        // Turning the switch on saves the preference before the permission check. Without the
        // overlay permission, requestFloatWindowPermission is called and the service is started
        // later, for example by bindView once the permission holds.
        viewBinding.switchToggleFloatWindow.setOnCheckedChangeListener { _, isChecked ->
            RecordPrefUtils.setEnableFloatWindow(isChecked)
            if (isChecked) {
                if (hasFloatWindowPermission()) {
                    startFloatWindowService()
                } else {
                    requestFloatWindowPermission()
                }
            } else {
                stopFloatWindowService()
            }
        }

        // The switch stores the preference; bindView shows it on only while the notification
        // permission is also granted.
        viewBinding.switchToggleNotification.setOnCheckedChangeListener { _, isChecked ->
            RecordPrefUtils.setEnableNotification(isChecked)
            if (isChecked) {
                if (hasNotificationPermission()) {
                    EventBus.getDefault().post(NotificationEnableEvent(true))
                    ToastUtils.show("已开启通知栏权限")
                } else {
                    requestNotificationPermission()
                }
            } else {
                EventBus.getDefault().post(NotificationEnableEvent(false))
            }
        }

        // Only the on case asks for RECORD_AUDIO, and turning the switch off just saves false. On
        // grant, bindView keeps the switch on. On denial, the preference stays true, but bindView
        // shows the switch off because hasRecordAudioPermission fails.
        viewBinding.switchToggleVoice.setOnCheckedChangeListener { _, isChecked ->
            RecordPrefUtils.setEnableVoice(isChecked)
            if (isChecked) {
                ensureRecordAudioPermission({
                    bindView()
                })
            }
        }
        // 开始录制按钮，需登录后才可点击
        viewBinding.rlRecordButton.ensureLoginClick(requireActivity()) {
            // The context check skips the click when the fragment is detached, since the
            // permission request needs a host.
            if (context != null) {
                clickRecordButton()
            }
        }
        viewBinding.buttonStop.setOnClickListener {
            RecordInstance.stopRecorder()
        }
    }

    fun clickRecordButton() {
        // Audio and the whole storage group are requested together, and recording proceeds only
        // when every one of them is granted.
        XXPermissions.with(this)
            .permission(Permission.RECORD_AUDIO)
            .permission(Permission.Group.STORAGE)
            .request(object : OnPermissionCallback {

                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // A partial grant (all false) stops here with a toast, so recording never
                    // starts with only some permissions.
                    if (!all) {
                        com.blankj.utilcode.util.ToastUtils.showShort("部分权限未授权")
                        return
                    }
                    doRecordButtonClick()
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    // never true means the user chose not to be asked again, so the app's
                    // permission settings page is the only route left.
                    if (never) {
                        XXPermissions.startPermissionActivity(requireActivity(), permissions)
                    } else {
                        ToastUtils.show("取消授权")
                    }
                }
            })
    }

    /**
     * 确认开始录制
     */
    private fun doRecordButtonClick() {
        // With the float window enabled, startFloatWindowService(true) starts recording only if
        // the overlay permission exists. Otherwise the alert and onActivityResult resume the flow
        // with REQUEST_CODE_DRAW_OVERLAYS_GO_DESKTOP.
        if (RecordPrefUtils.enableFloatWindow()) {
            startFloatWindowService(true)
        } else {
            startRecord()
        }
    }

    private fun initToolbar() {
        viewBinding.titlebar.title = "录屏"
    }

    /**
     * Copies stored quality and orientation into the radio buttons and sets each switch to
     * preference AND permission. When the notification or float-window switch ends up on, it also
     * posts NotificationEnableEvent(true) or starts HandleFloatWindowService. Each call, from
     * onResume, the listeners or the denial paths, can therefore repeat those side effects.
     */
    fun bindView() {
        // 录屏质量和方向
        val quality = RecordPrefUtils.getQuality()
        val orientation = RecordPrefUtils.getOrientation()
        // Only standard, high and super are matched here; any other stored quality leaves the
        // current checks unchanged.
        if (quality == RecordConstants.RECORD_QUALITY_STANDARD) {
            viewBinding.rbStandardQuality.isChecked = true
            viewBinding.rbHighQuality.isChecked = false
            viewBinding.rbSuperQuality.isChecked = false
        } else if (quality == RecordConstants.RECORD_QUALITY_HIGH) {
            viewBinding.rbStandardQuality.isChecked = false
            viewBinding.rbHighQuality.isChecked = true
            viewBinding.rbSuperQuality.isChecked = false
        } else if (quality == RecordConstants.RECORD_QUALITY_SUPPER) {
            viewBinding.rbStandardQuality.isChecked = false
            viewBinding.rbHighQuality.isChecked = false
            viewBinding.rbSuperQuality.isChecked = true
        }
        if (orientation == RecordConstants.RECORD_ORIENTATION_VERTICAL) {
            viewBinding.rbRecordVertical.isChecked = true
        } else if (orientation == RecordConstants.RECORD_ORIENTATION_HORIZONTAL) {
            viewBinding.rbRecordHorizontal.isChecked = true
        }

        // 悬浮窗、录音、通知栏的开关
        viewBinding.switchToggleFloatWindow.isChecked =
            RecordPrefUtils.enableFloatWindow() && hasFloatWindowPermission()
        viewBinding.switchToggleVoice.isChecked =
            RecordPrefUtils.enableVoice() && hasRecordAudioPermission()
        viewBinding.switchToggleNotification.isChecked =
            RecordPrefUtils.enableNotification() && hasNotificationPermission()
        // The event is posted on every bindView pass while the switch ends up on, not only when
        // the switch changes.
        if (viewBinding.switchToggleNotification.isChecked) {
            EventBus.getDefault().post(NotificationEnableEvent(true))
        }
        if (viewBinding.switchToggleFloatWindow.isChecked) {
            ServiceUtils.startForegroundService(HandleFloatWindowService::class.java)
        }
    }

    /**
     * Activity返回结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both codes wait 500 ms before reading the permission, then either turn the switch on and
        // start the service or clear the preference and redraw. They differ only in whether
        // recording is started.
        when (requestCode) {
            REQUEST_CODE_DRAW_OVERLAYS_GO_DESKTOP -> {
                // Below API 23 (M) this result is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Handler().postDelayed({
                        if (hasFloatWindowPermission()) {
                            viewBinding.switchToggleFloatWindow.isChecked =
                                hasFloatWindowPermission()
                            startFloatWindowService(true)
                        } else {
                            ToastUtils.show("未开启悬浮窗权限")
                            // Clearing the preference makes bindView show the switch off, so later
                            // resumes do not start the service.
                            RecordPrefUtils.setEnableFloatWindow(false)
                            bindView()
                        }
                    }, 500)
                }
            }

            REQUEST_CODE_DRAW_OVERLAYS_NOT_GO_DESKTOP -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Handler().postDelayed({
                        if (hasFloatWindowPermission()) {
                            viewBinding.switchToggleFloatWindow.isChecked =
                                hasFloatWindowPermission()
                            startFloatWindowService()
                        } else {
                            ToastUtils.show("未开启悬浮窗权限")
                            RecordPrefUtils.setEnableFloatWindow(false)
                            bindView()
                        }
                    }, 500)
                }
            }
        }
        // super is called after the when block, so the base class also receives every result,
        // including these two codes.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // The switch is checked only when the stored preference and the permission both hold, so
        // setting it here never asks for the permission or clears the preference.
        viewBinding.switchToggleFloatWindow.isChecked = RecordPrefUtils.enableFloatWindow() && hasFloatWindowPermission()
        // On vivo devices the service is restarted on every resume while the switch is on; the
        // extra hasFloatWindowPermission check repeats what the switch value already requires.
        if (RomUtils.isVivo()) {
            // vivo从后台切换到前台时重新启动悬浮窗
            if (viewBinding.switchToggleFloatWindow.isChecked && hasFloatWindowPermission()) {
                startFloatWindowService(false)
            }
        }
        bindView()
    }

    /**
     * Runs only when the voice preference is on. Success does nothing, while denial turns the
     * preference off and redraws, so the voice switch shows off.
     */
    fun checkVoicePermission() {
        if (RecordPrefUtils.enableVoice()) {
            ensureRecordAudioPermission({
            }, {
                RecordPrefUtils.setEnableVoice(false)
                bindView()
            })
        }
    }

    /**
     * 请求录音权限
     */
    fun ensureRecordAudioPermission(callback: () -> Unit, onDenied: (() -> Unit)? = null) {
        XXPermissions.with(this)
            .permission(Permission.RECORD_AUDIO)
            .request(object : OnPermissionCallback {
                // all is ignored here, so any grant runs callback; only RECORD_AUDIO is requested.
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    callback()
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    // onDenied runs before the settings jump or toast, so callers update their
                    // state whichever follows.
                    onDenied?.invoke()
                    if (never) {
                        XXPermissions.startPermissionActivity(requireActivity(), permissions)
                    } else {
                        com.blankj.utilcode.util.ToastUtils.showShort("取消了授权")
                    }
                }

            })
    }

    /**
     * 启动浮窗
     * @param goDeskHome 是否跳转桌面并开始录屏
     */
    fun startFloatWindowService(goDeskHome: Boolean = false) {
        // Without the overlay permission the alert is shown, and goDeskHome travels through the
        // request code so onActivityResult can resume the same flow.
        if (hasFloatWindowPermission()) {
            // The voice permission is checked each time the service starts, so a revoked
            // microphone permission turns the voice preference off.
            checkVoicePermission()
            ServiceUtils.startForegroundService(HandleFloatWindowService::class.java)
            if (goDeskHome) {
                startRecord()
            }
        } else {
            showEnableFloatWindowAlert(goDeskHome)
        }
    }

    /**
     * 开始录屏
     */
    private fun startRecord() {
        if (context != null) {
            // Goes to the home screen before starting the recorder; the context check skips both
            // when the fragment is detached.
            AndroidUtils.goDeskHome()
            RecordInstance.startRecorder()
        }
    }

    /**
     * 显示开启悬浮窗的Alert
     * @param goDeskHome 是否跳转桌面
     */
    private fun showEnableFloatWindowAlert(goDeskHome: Boolean = false) {
        // The dialog cannot be cancelled and has only a positive button, so leaving it always
        // opens the permission settings page with the matching request code.
        AlertDialog.Builder(context)
            .setTitle("设置悬浮框")
            .setMessage("${Build.BRAND}机型下悬浮窗会被系统隐藏，需要开启悬浮窗权限才可以正常在桌面显示")
            .setCancelable(false)
            .setPositiveButton("前往设置") { _, _ ->
                XXPermissions.startPermissionActivity(this, listOf(Permission.SYSTEM_ALERT_WINDOW),
                    if (goDeskHome) REQUEST_CODE_DRAW_OVERLAYS_GO_DESKTOP else REQUEST_CODE_DRAW_OVERLAYS_NOT_GO_DESKTOP)
            }.show()
    }

    /**
     * 停止悬浮窗服务
     */
    private fun stopFloatWindowService() {
        // When the fragment is detached nothing is stopped, though the switch listener has already
        // saved false.
        if (context != null) {
            val intent = Intent(context, HandleFloatWindowService::class.java)
            context?.stopService(intent)
        }
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread even when the event is posted from it, so
     * the view update runs after the poster returns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onRecordStart(event: RecordStartEvent) {
        viewBinding.vRecordingContainer.visibility = View.VISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onRecordStop(event: RecordStopEvent) {
        viewBinding.vRecordingContainer.visibility = View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onRecordTimeTick(event: RecordTimeTickEvent) {
        // totalSeconds is formatted by FormatUtils.formatTime. The text is visible only while the
        // recording container is shown, between RecordStartEvent and RecordStopEvent.
        viewBinding.tvRecordingTime.text = FormatUtils.formatTime(event.totalSeconds)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(event: LoginEvent) {
    }
}
