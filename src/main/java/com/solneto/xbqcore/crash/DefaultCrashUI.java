/*
 * Screen shown after an app crash, configured from the crash Intent that CustomActivityOnCrash
 * builds. The restart button relaunches the stored restart activity if the Intent names one;
 * otherwise it closes the app. When the Intent allows error details, the full report is sent to
 * Umeng through reportError, logged, and offered in a dialog for sharing or copying. Without that
 * permission the details button is hidden. The picture shown comes from a drawable id that is also
 * read from the Intent.
 */
package com.solneto.xbqcore.crash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import com.umeng.analytics.MobclickAgent;
import com.solneto.xbqcore.R;
import com.solneto.xbqcore.utils.ShareFileUtils;

/**
 * Activity displayed to the user when a crash occurs.
 */
public final class DefaultCrashUI extends AppCompatActivity {
    private static final String TAG = "DefaultCrashUI";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xmta_nc_oncrash_ui);

        // Fetching restart button and setting up click listener
        final Button restartButton = findViewById(R.id.nc_crash_restart_button);
        // Null when no restart activity was configured, which selects the close-application branch
        // below.
        final Class<? extends Activity> restartActivityClass = CustomActivityOnCrash.getRestartActivityClassFromIntent(getIntent());
        // Passed on to the restart and close calls so the library can notify this listener of
        // those actions.
        final CustomActivityOnCrash.EventListener eventListener = CustomActivityOnCrash.getEventListenerFromIntent(getIntent());
        if (restartActivityClass != null) {
            // Only this branch relabels the button; in the close branch it keeps the text from the
            // layout.
            restartButton.setText(R.string.nc_crash_restart_app);
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(DefaultCrashUI.this, restartActivityClass);
                    CustomActivityOnCrash.restartApplicationWithIntent(DefaultCrashUI.this, intent, eventListener);
                }
            });
        } else {
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomActivityOnCrash.closeApplication(DefaultCrashUI.this, eventListener);
                }
            });
        }

        // Setting up the close app button
        findViewById(R.id.nc_crash_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so this button and the system back key share one
                // exit path.
                DefaultCrashUI.this.onBackPressed();
            }
        });

        // Fetching button to show error details, and setting up the button click
        final Button moreInfoButton = findViewById(R.id.nc_crash_more_info_button);
        if (CustomActivityOnCrash.isShowErrorDetailsFromIntent(getIntent())) {
            // Joins every error detail the library stored in the Intent into one string.
            final String msg = CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent());
            // Reported once, when the screen is created, not on each button press; the prefix
            // marks the entry in Umeng.
            reportError(this, "NiN异常日志：" + msg);
            reportEventToServer("Crash异常日志", msg);
            Log.e(TAG, msg);
            // Captured so the anonymous listeners below can pass this activity as a Context.
            final DefaultCrashUI context = this;
            moreInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The labels are passed in the order of the DialogMethod callbacks below:
                    // share, copy, close. Close also finishes this screen.
                    MyTipDialog.popDialog(context, "异常日志详情：", msg, "分享", "复制", "关闭", new MyTipDialog.DialogMethod() {
                        @Override
                        public void sure() {
                            ShareFileUtils.shareText(context,msg);
                        }

                        @Override
                        public void neutral() {
                            MyTipDialog.openCopy(context ,msg);
                        }

                        @Override
                        public void cancel() {
                            DefaultCrashUI.this.finish();
                        }
                    } , 12);
                }
            });
            moreInfoButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed, so it has no effect of its
                    // own here.
                    return false;
                }
            });
        } else {
            // Hidden when the Intent does not allow details; in that case nothing is reported to
            // Umeng or logged.
            moreInfoButton.setVisibility(View.GONE);
        }

        // Showing the error image
        final int defaultErrorActivityDrawableId = CustomActivityOnCrash.getDefaultErrorActivityDrawableIdFromIntent(getIntent());
        final ImageView errorImageView = findViewById(R.id.nc_crash_image);
        errorImageView.setImageDrawable(getResources().getDrawable(defaultErrorActivityDrawableId));
    }

    @Override
    public void onBackPressed() {
        onExit(this);
    }

    private void reportEventToServer(String event , String value) {
    }

    private void onExit(final DefaultCrashUI context) {
    }

    /**
     * A null context is skipped, and any Exception thrown by Umeng is caught and dropped, so
     * reporting does not pass it to the caller.
     */
    public static void reportError(Context instance , String msg){
        if(instance != null) {
            try {
                MobclickAgent.reportError(instance, msg);
            } catch (Exception ex) {
            }
        }
    }


}
