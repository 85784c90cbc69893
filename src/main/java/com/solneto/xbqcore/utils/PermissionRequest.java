/*
 * Filters the caller's permission list down to dangerous permissions, checks or requests them
 * through RxPermissions, and reports the outcome through optional callbacks. Callers build it from
 * a Fragment or a FragmentActivity, chain the setters, then call requestPermission or
 * requestPermissionAfterAlert. When a permission is denied, a dialog offers either another request
 * or a jump to the system permission page. Only the dialog's negative button runs the cancel
 * callback.
 */
package com.solneto.xbqcore.utils;

import android.app.AlertDialog;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.solneto.xbqcore.utils.permissions.PermissionPageUtils;

import java.util.List;

public class PermissionRequest {

    RxPermissions rxPermissions;
    private Context context;
    PermissionCallback successCallback;
    PermissionCallback cancelCallback;
    /**
     * Default label for the dialog's negative button, replaceable through setCancelText.
     */
    String cancelText = "取消";
    String title;
    /**
     * Holds only the filtered subset, and every check and request below works on this list, not on
     * the caller's original one.
     */
    List<String> allPermissions;
    String permissionDesc;

    public PermissionRequest(Fragment fragment, List<String> allPermissions, String title, String permissionDesc) {
        this.rxPermissions = new RxPermissions(fragment);
        // Fragment.getContext() is null while the fragment is detached, and the dialog builder
        // later needs this context, so the fragment should be attached when this runs.
        this.context = fragment.getContext();
        this.title = title;
        // Only dangerous permissions need a runtime request
        List<String> allDangerPermissions = ShellCommandUtils.getAllDangerPermissions();
        this.allPermissions = Linq.of(allPermissions)
                .where(p -> allDangerPermissions.contains(p))
                .toList();
        this.permissionDesc = permissionDesc;
    }

    public PermissionRequest(FragmentActivity context, List<String> allPermissions, String title, String permissionDesc) {
        this.rxPermissions = new RxPermissions(context);
        this.context = context;
        this.title = title;
        // Only dangerous permissions need a runtime request
        List<String> allDangerPermissions = ShellCommandUtils.getAllDangerPermissions();
        this.allPermissions = Linq.of(allPermissions)
                .where(p -> allDangerPermissions.contains(p))
                .toList();
        this.permissionDesc = permissionDesc;
    }

    public interface PermissionCallback {
        void action();
    }

    /**
     * Each setter returns this so calls can be chained before a request starts.
     */
    public PermissionRequest setSuccessCallback(PermissionCallback successCallback) {
        this.successCallback = successCallback;
        return this;
    }

    public PermissionRequest setCancelCallback(PermissionCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
        return this;
    }

    public PermissionRequest setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public void requestPermissionAfterAlert() {
        // Checks the current grant state without prompting. When all are granted, the success
        // callback runs at once and no dialog appears.
        boolean allGranted = Linq.of(allPermissions).all(p -> rxPermissions.isGranted(p));
        if (allGranted) {
            if (successCallback != null) {
                successCallback.action();
            }
        } else {
            showPermissionAlert(false);
        }
    }

    public void requestPermission() {
        String[] pArray = new String[allPermissions.size()];
        allPermissions.toArray(pArray);
        // requestEachCombined emits one merged result: granted is true only if every permission
        // was granted, and the rationale flag is true if any denied one may still be asked.
        // Example: camera granted and storage denied with rationale gives granted false and
        // rationale true, so the dialog offers a retry.
        rxPermissions.requestEachCombined(pArray).subscribe(p -> {
            if (p.granted) {
                if (successCallback != null) {
                    successCallback.action();
                }
            } else {
                if (p.shouldShowRequestPermissionRationale) {
                    showPermissionAlert(false);
                } else {
                    showPermissionAlert(true);
                }
            }
        });
    }

    // When the user chose "don't ask again", the only way left is the system permission page
    private void showPermissionAlert(boolean doNotAskAgain) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(permissionDesc)
                .setNegativeButton(cancelText, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    if (cancelCallback != null) {
                        cancelCallback.action();
                    }
                })
                .setPositiveButton("去授权", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    // A retry calls requestPermission again, which subscribes anew, so request and
                    // dialog repeat until everything is granted or the user cancels.
                    if (doNotAskAgain) {
                        PermissionPageUtils.jumpPermissionPage();
                    } else {
                        requestPermission();
                    }
                })
                .setCancelable(false)
                .show();
    }

}
