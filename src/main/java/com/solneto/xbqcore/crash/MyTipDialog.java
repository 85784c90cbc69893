/*
 * Builds and shows a three-button alert whose message sits in a selectable text view inside a
 * scroll view. It also copies text to the clipboard and confirms with a toast. Each button calls
 * the matching method of the caller's DialogMethod, so method must be non-null before any button
 * is clicked.
 */
package com.solneto.xbqcore.crash;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 提示对话框
 */
public class MyTipDialog {

    public static AlertDialog popDialog(Context context, String title, String message, String sure, String neutral,
                                        String cancel, final DialogMethod method, int textSize) {
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        messageView.setTextIsSelectable(true);
        // 16dp converted to pixels by the screen density, e.g. 32 px at density 2.0; the cast
        // truncates any fraction.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        messageView.setPadding(padding, padding, padding, padding);
        // Wrapping the text in a ScrollView lets a message taller than the dialog scroll instead
        // of being cut off.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(messageView);
        // show() creates and displays the dialog, so the returned AlertDialog is already on
        // screen. As with any AlertDialog button, a click runs the callback and then dismisses it.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(scroll)
                .setPositiveButton(sure, (dialog, which) -> method.sure())
                .setNeutralButton(neutral, (dialog, which) -> method.neutral())
                .setNegativeButton(cancel, (dialog, which) -> method.cancel())
                .show();
    }

    public static void openCopy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }

    public interface DialogMethod {
        void sure();

        void neutral();

        void cancel();
    }
}
