package com.solneto.xbqad.csj

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.TTAdSdk

/**
 * 模板Banner广告控件
 */
class TTExpressBannerView : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Asks the ad SDK for the banner of this position; while the SDK has not started there is no
     * ad to show, so the banner hides itself.
     */
    fun init(position: String, activity: Activity) {
        // GONE rather than INVISIBLE, so a banner with no ad takes no layout space. A started SDK
        // leaves the visibility as it is.
        if (!TTAdSdk.isInitSuccess()) {
            Log.d("TTExpressBannerView", "no banner for $position: ad SDK not started")
            visibility = View.GONE
        }
    }
}
