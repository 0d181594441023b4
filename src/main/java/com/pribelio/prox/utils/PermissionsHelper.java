/*
 * attach finds the helper fragment by tag or adds one. setRequestedPermissions works out which
 * permissions are missing and requests them at once if the fragment is added; otherwise onCreate
 * sends them. onRequestPermissionsResult collects the denied ones and calls back the hosting
 * activity, which hears nothing unless it implements PermissionsListener.
 */
package com.pribelio.prox.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions through a headless fragment and tells the activity, which must be
 * a PermissionsListener, how the user answered. Nothing is reported when every permission is
 * already held, so a listener may ask again from its callbacks.
 */
public class PermissionsHelper extends Fragment {
    private static final String TAG = "permissions_helper";
    /**
     * Results carrying any other request code are ignored.
     */
    private static final int REQUEST_CODE = 0x5045;

    public interface PermissionsListener {
        void onPermissionsFailed(String[] deniedPermissions);

        void onPermissionsSatisfied();
    }

    /**
     * The full list last asked for; missing() rechecks it against the activity each time.
     */
    private String[] permissions = new String[0];
    /**
     * Permissions waiting for the fragment to be created; cleared once sent.
     */
    private String[] pending;

    public static boolean isMorHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static PermissionsHelper attach(Activity activity) {
        // The cast needs a FragmentActivity; any other activity throws ClassCastException.
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        PermissionsHelper helper = (PermissionsHelper) manager.findFragmentByTag(TAG);
        if (helper == null) {
            helper = new PermissionsHelper();
            // Committed now so the fragment is added before attach returns; reusing the tag keeps
            // one helper per activity.
            manager.beginTransaction().add(helper, TAG).commitNowAllowingStateLoss();
        }
        return helper;
    }

    /** Asks for those of the permissions not yet held. */
    public void setRequestedPermissions(String... permissions) {
        this.permissions = permissions;
        List<String> missing = missing();
        if (missing.isEmpty()) {
            return;
        }
        pending = missing.toArray(new String[0]);
        // Before the fragment is added, the request cannot be sent, so the list waits in pending
        // for onCreate.
        if (isAdded()) {
            requestPending();
        }
    }

    public boolean checkPermissions() {
        return missing().isEmpty();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (pending != null) {
            requestPending();
        }
    }

    private void requestPending() {
        String[] request = pending;
        // Cleared before the request so a later onCreate does not send it twice.
        pending = null;
        requestPermissions(request, REQUEST_CODE);
    }

    private List<String> missing() {
        List<String> missing = new ArrayList<>();
        Activity activity = getActivity();
        for (String permission : permissions) {
            // With no activity, every permission counts as missing.
            if (activity == null || ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE || !(getActivity() instanceof PermissionsListener)) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // If the result array is shorter than the names, the remaining names count as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty result, as when the request is cancelled, is judged by rechecking which
        // permissions are still missing.
        if (permissions.length == 0) {
            denied.addAll(missing());
        }
        PermissionsListener listener = (PermissionsListener) getActivity();
        if (denied.isEmpty()) {
            listener.onPermissionsSatisfied();
        } else {
            listener.onPermissionsFailed(denied.toArray(new String[0]));
        }
    }
}
