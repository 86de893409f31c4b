// Stand-in for XXPermissions (com.hjq.permissions): checks permissions with the platform and asks the system for the missing ones through a headless fragment.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class XXPermissions {

    private final Activity mActivity;
    private final Set<String> mPermissions = new LinkedHashSet<>();

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        if (permissions != null) mPermissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public XXPermissions permission(String[][] permissions) {
        if (permissions != null) {
            for (String[] group : permissions) permission(group);
        }
        return this;
    }

    public void request(OnPermission callback) {
        List<String> all = new ArrayList<>(mPermissions);
        if (all.isEmpty() || mActivity == null || mActivity.isFinishing()) return;
        if (getDenied(mActivity, all).isEmpty()) {
            if (callback != null) callback.hasPermission(all, true);
            return;
        }
        PermissionFragment.start(mActivity, all, callback);
    }

    public static boolean hasPermission(Context context, String... permissions) {
        if (context == null || permissions == null) return false;
        return getDenied(context, Arrays.asList(permissions)).isEmpty();
    }

    public static boolean hasPermission(Context context, String[][] permissions) {
        if (context == null || permissions == null) return false;
        List<String> all = new ArrayList<>();
        for (String[] group : permissions) all.addAll(Arrays.asList(group));
        return getDenied(context, all).isEmpty();
    }

    static boolean isGranted(Context context, String permission) {
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    static List<String> getDenied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (!isGranted(context, p)) denied.add(p);
        }
        return denied;
    }

    /** Headless fragment that asks the system and reports the answer. */
    public static final class PermissionFragment extends Fragment {

        private static final int REQUEST_CODE = 0x5150;
        private List<String> mAll;
        private OnPermission mCallback;

        static void start(Activity activity, List<String> permissions, OnPermission callback) {
            PermissionFragment fragment = new PermissionFragment();
            fragment.mAll = permissions;
            fragment.mCallback = callback;
            FragmentManager fm = activity.getFragmentManager();
            fm.beginTransaction().add(fragment, "XXPermissions").commitAllowingStateLoss();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mAll == null) {
                detach();
                return;
            }
            List<String> denied = getDenied(getActivity(), mAll);
            if (denied.contains(Manifest.permission.SYSTEM_ALERT_WINDOW)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // the overlay permission is granted on a settings page, not in a dialog
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName()));
                try {
                    startActivityForResult(intent, REQUEST_CODE);
                    return;
                } catch (Exception ignored) {
                }
            }
            denied.remove(Manifest.permission.SYSTEM_ALERT_WINDOW);
            if (denied.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                report();
            } else {
                requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE) return;
            List<String> denied = getDenied(getActivity(), mAll);
            denied.remove(Manifest.permission.SYSTEM_ALERT_WINDOW);
            if (denied.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                report();
            } else {
                requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == REQUEST_CODE) report();
        }

        private void report() {
            Activity activity = getActivity();
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String p : mAll) {
                if (activity != null && isGranted(activity, p)) granted.add(p);
                else denied.add(p);
            }
            OnPermission callback = mCallback;
            detach();
            if (callback == null) return;
            if (!granted.isEmpty()) callback.hasPermission(granted, denied.isEmpty());
            if (!denied.isEmpty()) {
                boolean quick = false;
                if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    quick = true;
                    for (String p : denied) {
                        if (activity.shouldShowRequestPermissionRationale(p)) quick = false;
                    }
                }
                callback.noPermission(denied, quick);
            }
        }

        private void detach() {
            mCallback = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
