/*
 * Checks and requests the two storage permissions as one pair. The check passes only when both are
 * granted, and the request asks for both at once.
 */
package com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

/**
 * Storage permissions asked for at run time; the answer comes back to the activity's
 * onRequestPermissionsResult under request code 1.
 */
public class DangerousPermissions {

    private static final String[] RW_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean isRWPermissionsGranted(Activity activity) {
        for (String permission : RW_PERMISSIONS) {
            // Stops at the first permission that is not granted, so read access alone still gives
            // false.
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestRWPermission(Activity activity) {
        // Uses the same array as the check, so the results come back in read, then write order.
        ActivityCompat.requestPermissions(activity, RW_PERMISSIONS, 1);
    }
}
