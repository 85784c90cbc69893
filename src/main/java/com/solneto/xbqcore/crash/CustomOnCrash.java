package com.solneto.xbqcore.crash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.solneto.xbqcore.R;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃处理：未捕获的异常打开 DefaultCrashUI，再结束崩溃的进程
 */
public final class CustomOnCrash {
    private static final String TAG = "CustomOnCrash";
    private static final String EXTRA_STACK_TRACE = "crash.stack_trace";
    private static final String EXTRA_RESTART_ACTIVITY_CLASS = "crash.restart_activity_class";
    private static final String EXTRA_SHOW_ERROR_DETAILS = "crash.show_error_details";
    private static final String EXTRA_IMAGE_DRAWABLE_ID = "crash.image_drawable_id";
    private static final String EXTRA_EVENT_LISTENER = "crash.event_listener";

    public static void install(final Context context, final Class<? extends Activity> restartActivityClass,
                               final boolean showErrorDetails, final EventListener eventListener) {
        final Context app = context.getApplicationContext();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e(TAG, "App has crashed", throwable);
                StringWriter stackTrace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(stackTrace));
                Intent intent = new Intent(app, DefaultCrashUI.class);
                intent.putExtra(EXTRA_STACK_TRACE, stackTrace.toString());
                intent.putExtra(EXTRA_RESTART_ACTIVITY_CLASS, restartActivityClass);
                intent.putExtra(EXTRA_SHOW_ERROR_DETAILS, showErrorDetails);
                intent.putExtra(EXTRA_IMAGE_DRAWABLE_ID, R.drawable.xmta_nc_error_image);
                intent.putExtra(EXTRA_EVENT_LISTENER, eventListener);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                app.startActivity(intent);
                killCurrentProcess();
            }
        });
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> getRestartActivityClassFromIntent(Intent intent) {
        return (Class<? extends Activity>) intent.getSerializableExtra(EXTRA_RESTART_ACTIVITY_CLASS);
    }

    public static EventListener getEventListenerFromIntent(Intent intent) {
        return (EventListener) intent.getSerializableExtra(EXTRA_EVENT_LISTENER);
    }

    public static boolean isShowErrorDetailsFromIntent(Intent intent) {
        return intent.getBooleanExtra(EXTRA_SHOW_ERROR_DETAILS, true);
    }

    public static int getDefaultErrorActivityDrawableIdFromIntent(Intent intent) {
        return intent.getIntExtra(EXTRA_IMAGE_DRAWABLE_ID, R.drawable.xmta_nc_error_image);
    }

    public static String getAllErrorDetailsFromIntent(Context context, Intent intent) {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        return "Package: " + context.getPackageName() + "\n"
                + "Current date: " + date + "\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n\n"
                + "Stack trace:\n" + intent.getStringExtra(EXTRA_STACK_TRACE);
    }

    public static void restartApplicationWithIntent(Activity activity, Intent intent, EventListener eventListener) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (eventListener != null) {
            eventListener.onRestartAppFromErrorActivity();
        }
        activity.finish();
        activity.startActivity(intent);
        killCurrentProcess();
    }

    public static void closeApplication(Activity activity, EventListener eventListener) {
        if (eventListener != null) {
            eventListener.onCloseAppFromErrorActivity();
        }
        activity.finish();
        killCurrentProcess();
    }

    private static void killCurrentProcess() {
        Process.killProcess(Process.myPid());
    }

    /**
     * Called from the crash screen; it travels in the intent, so it must be serializable.
     */
    public interface EventListener extends Serializable {
        void onRestartAppFromErrorActivity();

        void onCloseAppFromErrorActivity();
    }
}
