// Replacement for the XXPermissions library (com.hjq.permissions), not served by Maven Central.
// Checks the permissions, asks the activity for the missing ones through a headless fragment
// (runtime dialog, or the all-files-access settings page on Android 11+) and reports the result.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... names) {
        permissions.addAll(Arrays.asList(names));
        return this;
    }

    public void request(OnPermissionCallback callback) {
        if (denied(context, permissions).isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        Activity a = activity(context);
        if (!(a instanceof FragmentActivity) || a.isFinishing()) {
            callback.onDenied(denied(context, permissions), false);
            return;
        }
        RequestFragment f = new RequestFragment();
        f.permissions = permissions;
        f.callback = callback;
        ((FragmentActivity) a).getSupportFragmentManager().beginTransaction().add(f, null).commitAllowingStateLoss();
    }

    /** Opens this app's page in the system settings (all-files access for that permission on 11+). */
    public static void startPermissionActivity(Context context, List<String> permissions) {
        Uri uri = Uri.parse("package:" + context.getPackageName());
        // Only all-files access on Android 11 and later gets its own settings page here, and every
        // other list opens the app details page. XXPermissions opens the dedicated page of each
        // special permission it knows.
        Intent i = new Intent(special(permissions) ? Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
                : Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        if (activity(context) == null) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    private static boolean special(List<String> permissions) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && permissions.contains(Permission.MANAGE_EXTERNAL_STORAGE);
    }

    private static boolean granted(Context c, String p) {
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(p)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // what Environment.isExternalStorageManager() asks
                int mode = c.getSystemService(AppOpsManager.class).unsafeCheckOpNoThrow("android:manage_external_storage",
                        Process.myUid(), c.getPackageName());
                return mode == AppOpsManager.MODE_ALLOWED || (mode == AppOpsManager.MODE_DEFAULT
                        && ContextCompat.checkSelfPermission(c, p) == PackageManager.PERMISSION_GRANTED);
            }
            return granted(c, Manifest.permission.READ_EXTERNAL_STORAGE) && granted(c, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return ContextCompat.checkSelfPermission(c, p) == PackageManager.PERMISSION_GRANTED;
    }

    private static List<String> denied(Context c, List<String> permissions) {
        List<String> out = new ArrayList<>();
        for (String p : permissions) if (!granted(c, p)) out.add(p);
        return out;
    }

    private static Activity activity(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** Headless fragment that asks once and reports to the callback. */
    public static class RequestFragment extends Fragment {
        List<String> permissions;
        OnPermissionCallback callback;

        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);
            if (callback == null) { // recreated without a request
                finish();
                return;
            }
            List<String> missing = denied(requireContext(), permissions);
            if (special(missing)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + requireContext().getPackageName())), 1);
                return;
            }
            List<String> ask = new ArrayList<>();
            for (String p : missing) {
                if (Permission.MANAGE_EXTERNAL_STORAGE.equals(p)) {
                    ask.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    ask.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else ask.add(p);
            }
            requestPermissions(ask.toArray(new String[0]), 1);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            report(false);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            boolean never = false;
            for (int i = 0; i < names.length; i++) {
                if (results[i] != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(names[i])) never = true;
            }
            report(never);
        }

        private void report(boolean never) {
            if (callback == null || getContext() == null) return;
            List<String> denied = denied(requireContext(), permissions);
            List<String> granted = new ArrayList<>(permissions);
            granted.removeAll(denied);
            OnPermissionCallback cb = callback;
            callback = null;
            finish();
            if (denied.isEmpty()) {
                cb.onGranted(granted, true);
                return;
            }
            if (!granted.isEmpty()) cb.onGranted(granted, false);
            cb.onDenied(denied, never);
        }

        private void finish() {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
