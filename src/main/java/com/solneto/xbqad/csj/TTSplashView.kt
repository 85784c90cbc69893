/*
 * Loads a full-screen splash ad from the CSJ ad SDK into this FrameLayout and reports the end of
 * the splash through one callback. The caller runs init with a listener. If splash ads are off in
 * XbqAdConfig or the SDK did not initialise, the listener fires at once. Otherwise init stores the
 * ad code id and tries a load, which only proceeds once the view has a non-zero width, so
 * onSizeChanged retries after the first layout. A load failure, a render failure, a null ad and
 * the ad closing all end in fireAdComplete, which removes the ad view and calls the listener.
 */
package com.solneto.xbqad.csj

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.solneto.xbqad.utils.UIUtils
import com.solneto.xbqad.utils.XbqAdConfig

/**
 * 开屏广告控件
 *
 */
class TTSplashView : FrameLayout {


    companion object {
        /**
         * Also used by the nested SplashDownloadListener, which has no outer instance to log
         * through.
         */
        const val TAG = "TTSplashView"
    }

    @Suppress("DEPRECATION")
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)


    /**
     * 请求广告时间位超时 时间(毫秒)
     */
    private val AD_TIME_OUT = 3000

    /**
     * Stays empty until init copies XbqAdConfig.kpId, and loadSplashAd does nothing while it is
     * empty, so a size change before init sends no request.
     */
    private var mCodeId = ""
    private var mIsExpress = false //是否请求模板广告

    /**
     * Set by init; fireAdComplete invokes it on every ending path, and a null value just skips the
     * call.
     */
    var onAdComplete: (() -> Unit)? = null

    private var mTTAdNative: TTAdNative? = null
    /**
     * Creates the TTAdNative lazily. If CsjAd.get() yields null, the field stays null, the next
     * call tries again, and loadSplashAd sends no request.
     */
    private fun getMTTAdNative(): TTAdNative? {
        if (mTTAdNative == null) {
            mTTAdNative = CsjAd.get()?.createAdNative(context)
        }

        return mTTAdNative
    }

    /**
     * Kept so the SDK's splash view can be removed before a newer ad is shown and when the flow
     * ends.
     */
    var adView: View? = null

    fun init(onAdCompleteListener: (() -> Unit)? = null) {
        onAdComplete = onAdCompleteListener
        // Bails out before any request so the caller still moves past the splash when ads are
        // disabled or the SDK is unavailable.
        if (!XbqAdConfig.showKaiping() || !TTAdSdk.isInitSuccess()) {
            fireAdComplete()
            return
        }

        mCodeId = XbqAdConfig.kpId
        mIsExpress = false
        loadSplashAd()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Loads only on the first non-zero size, so a later layout change sends no second request.
        if (w > 0 && h > 0 && oldw == 0) {
            loadSplashAd()
        }
    }


    /**
     * Requests a preload-type ad with a 3000 ms timeout. The express size is the screen in dp and
     * the image size is the screen in pixels.
     */
    private fun loadSplashAd() {
        if (mCodeId.isEmpty()) return

        // The view is not laid out yet; onSizeChanged calls this again once the size first becomes
        // non-zero.
        if (width == 0) return

        //开屏广告加载发起
        var mExpressViewWidth = UIUtils.getScreenWidthDp(context)
        //屏幕高度（单位：dp）
        val mExpressViewHeight = UIUtils.px2dip(context, UIUtils.getScreenHeight(context))

        val slot: AdSlot = AdSlot.Builder()
            .setCodeId(mCodeId)
            .setExpressViewAcceptedSize(mExpressViewWidth, mExpressViewHeight)
            .setImageAcceptedSize(
                UIUtils.getScreenWidthInPx(context),
                UIUtils.getScreenHeight(context)
            )
            .setAdLoadType(TTAdLoadType.PRELOAD)//标注此次的广告请求用途为预加载
            .build()

        getMTTAdNative()?.loadSplashAd(
            slot,
            object : TTAdNative.CSJSplashAdListener {
                // Nothing is shown here; display waits for onSplashRenderSuccess.
                override fun onSplashLoadSuccess() {

                }

                // Shows the SDK error text as a toast when one is given, then ends the flow so the
                // caller is not left waiting on a failed load.
                override fun onSplashLoadFail(error: CSJAdError?) {
                    error?.let {
                        showToast(it.msg)
                    }

                    fireAdComplete()
                }

                // A null ad is treated like a failure and ends the flow at once.
                override fun onSplashRenderSuccess(csjSplashAd: CSJSplashAd?) {
                    if (csjSplashAd == null) {
                        fireAdComplete()
                        return
                    }
                    //移除之前的广告视图
                    adView?.let {
                        // Drops any earlier ad view first so that repeated renders do not stack
                        // views inside this layout.
                        removeView(it)
                    }

                    adView = csjSplashAd.splashView
                    // Hands this layout to the SDK as the container for the ad, before the close
                    // listener is attached.
                    csjSplashAd.showSplashView(this@TTSplashView)
                    //设置SplashView的交互监听器
                    csjSplashAd.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
                        override fun onSplashAdShow(csjSplashAd: CSJSplashAd?) {
                            // 开屏广告展示
                        }

                        override fun onSplashAdClick(csjSplashAd: CSJSplashAd?) {
                            // 开屏广告点击
                        }

                        override fun onSplashAdClose(csjSplashAd: CSJSplashAd?, closeType: Int) {
                            // Close types 1, 2 and 3 are only logged as skip, countdown end and
                            // click-through. Every close, whatever its value, reaches
                            // fireAdComplete below.
                            when (closeType) {
                                //开屏广告点击跳过
                                1 -> Log.d(
                                    TAG,
                                    "开屏广告点击跳过 "
                                )
                                //开屏广告点击倒计时结束
                                2 -> Log.d(
                                    TAG,
                                    "开屏广告点击倒计时结束"
                                )
                                //开屏广告点击跳转
                                3 -> Log.d(
                                    TAG,
                                    "点击跳转"
                                )
                            }
                            fireAdComplete()
                        }
                    })

                    // 下载类广告
                    if (csjSplashAd.interactionType == 4) {
                        // 开屏广告下载相关回调
                        csjSplashAd.setDownloadListener(SplashDownloadListener())
                    }
                }

                // Render failure ends the flow the same way as a load failure.
                override fun onSplashRenderFail(csjSplashAd: CSJSplashAd?, error: CSJAdError?) {
                    error?.let {
                        showToast(it.msg)
                    }

                    fireAdComplete()
                }
            },
            AD_TIME_OUT
        )
    }


    /**
     * This is the shared ending for every failure and close. The ad view is removed before the
     * listener runs, so the layout is empty when the caller moves on.
     */
    internal fun fireAdComplete() {
        adView?.let {
            removeView(it)
        }
        onAdComplete?.invoke()
    }


    internal fun showToast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }


    /**
     * 开屏广告的下载监听器
     */
    class SplashDownloadListener : TTAppDownloadListener {
        /**
         * Limits the "downloading" log to once per listener, however many progress callbacks
         * arrive.
         */
        private var hasShow = false

        override fun onIdle() {
        }

        override fun onDownloadActive(
            totalBytes: Long,
            currBytes: Long,
            fileName: String,
            appName: String
        ) {
            if (!hasShow) {
                Log.d(TAG, "下载中...")
                hasShow = true
            }
        }

        override fun onDownloadPaused(
            totalBytes: Long,
            currBytes: Long,
            fileName: String,
            appName: String
        ) {
            Log.d(TAG, "下载暂停...")
        }

        override fun onDownloadFailed(
            totalBytes: Long,
            currBytes: Long,
            fileName: String,
            appName: String
        ) {
            Log.d(TAG, "下载失败...")
        }

        override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {
            Log.d(TAG, "下载完成...")
        }

        override fun onInstalled(fileName: String, appName: String) {
            Log.d(TAG, "安装完成...")
        }
    }

}
