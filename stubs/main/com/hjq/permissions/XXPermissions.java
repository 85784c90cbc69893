// Stand-in for XXPermissions (com.hjq.permissions), which no registry serves: only the members the
// project calls. The overlay and notification names are special permissions, answered by their
// settings; the rest are runtime permissions, asked of the system through a headless fragment.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class XXPermissions {
    private final Fragment host;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Fragment host) {
        this.host = host;
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment);
    }

    public XXPermissions permission(String name) {
        permissions.add(name);
        return this;
    }

    public XXPermissions permission(String[] names) {
        permissions.addAll(Arrays.asList(names));
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String name : permissions) {
            if (!isGranted(host.requireContext(), name)) missing.add(name);
        }
        if (missing.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        // A missing overlay or notification permission is also put to the system's runtime request
        // here, which shows no dialog for it, so it comes back denied; XXPermissions instead opens
        // that permission's settings page during the request.
        RequestFragment request = new RequestFragment();
        request.names = missing.toArray(new String[0]);
        request.asked = new ArrayList<>(permissions);
        request.callback = callback;
        host.getChildFragmentManager().beginTransaction().add(request, "xxpermissions").commitNow();
    }

    public static boolean isGranted(Context context, String name) {
        return isGranted(context, new String[] {name});
    }

    public static boolean isGranted(Context context, String[] names) {
        for (String name : names) {
            boolean granted;
            if (Permission.SYSTEM_ALERT_WINDOW.equals(name)) {
                granted = Settings.canDrawOverlays(context);
            } else if (Permission.NOTIFICATION_SERVICE.equals(name)) {
                granted = NotificationManagerCompat.from(context).areNotificationsEnabled();
            } else {
                granted = ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
            }
            if (!granted) return false;
        }
        return true;
    }

    public static void startPermissionActivity(Activity activity, List<String> names) {
        startPermissionActivity(activity, names.toArray(new String[0]));
    }

    /** Opens the settings page where the given permissions are switched on. */
    public static void startPermissionActivity(Activity activity, String[] names) {
        activity.startActivity(settingsIntent(activity, names));
    }

    /** Opens the same page for a result, which the fragment gets back under requestCode. */
    public static void startPermissionActivity(Fragment fragment, List<String> names, int requestCode) {
        fragment.startActivityForResult(settingsIntent(fragment.requireActivity(), names.toArray(new String[0])), requestCode);
    }

    private static Intent settingsIntent(Activity activity, String[] names) {
        Uri packageUri = Uri.parse("package:" + activity.getPackageName());
        List<String> list = Arrays.asList(names);
        Intent intent;
        if (list.contains(Permission.SYSTEM_ALERT_WINDOW)) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri);
        } else if (list.contains(Permission.NOTIFICATION_SERVICE)) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        }
        return intent;
    }

    /** Asks the system for the missing runtime permissions and reports its answer. */
    public static final class RequestFragment extends Fragment {
        String[] names;
        List<String> asked;
        OnPermissionCallback callback;
        private final ActivityResultLauncher<String[]> launcher =
                registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (names == null) {
                getParentFragmentManager().beginTransaction().remove(this).commit();
            } else {
                launcher.launch(names);
            }
        }

        private void onResult(Map<String, Boolean> answers) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (String name : asked) {
                if (isGranted(requireContext(), name)) {
                    granted.add(name);
                } else {
                    denied.add(name);
                    never |= answers.containsKey(name) && !shouldShowRequestPermissionRationale(name);
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
            if (!denied.isEmpty()) callback.onDenied(denied, never);
        }
    }
}
