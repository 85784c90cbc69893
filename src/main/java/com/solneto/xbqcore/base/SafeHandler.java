/*
 * A main-thread Handler that forwards each message to a callback it holds only weakly. It also
 * clears its whole queue when an observed lifecycle reaches ON_DESTROY. Nothing in this class adds
 * it as an observer; the caller must register it on a Lifecycle for the clearing to happen.
 */
package com.solneto.xbqcore.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that hands its messages to a UIMessageCallback and drops every pending
 * message once the observed lifecycle is destroyed.
 */
public class SafeHandler extends Handler implements LifecycleEventObserver {
    /**
     * Held weakly so queued messages do not keep the callback reachable; once it is collected,
     * handleMessage drops messages silently.
     */
    private final WeakReference<UIMessageCallback> callback;

    public SafeHandler(UIMessageCallback callback) {
        super(Looper.getMainLooper());
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        UIMessageCallback target = callback.get();
        if (target != null) {
            target.processUIMessage(msg);
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // A null token removes every posted Runnable and message, not only those tagged with
            // one token.
            removeCallbacksAndMessages(null);
            source.getLifecycle().removeObserver(this);
        }
    }

    public interface UIMessageCallback {
        void processUIMessage(Message msg);
    }
}
