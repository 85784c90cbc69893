// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk), which is not served here: it is never
// started, so it has no ads to give.
package com.bytedance.sdk.openadsdk;

public final class TTAdSdk {
    public static boolean isInitSuccess() {
        return false;
    }
}
