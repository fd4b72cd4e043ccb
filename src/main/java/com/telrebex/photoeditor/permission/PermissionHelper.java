package com.telrebex.photoeditor.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission requests for the screens. The system's answer arrives in the activity's
 * onRequestPermissionsResult under the request code given here.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onPermissionDenied(int requestCode);
    }

    /**
     * Returns true when the permission is already held. Otherwise the system is asked for it and
     * false is returned. Where the user has refused before, the callback hears of it first, and
     * the system is asked again only when askAgain is true.
     */
    public static boolean requestPermission(Activity activity, String permission, int requestCode,
                                            PermissionCallback callback, boolean askAgain) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // True only after an earlier refusal without "don't ask again"; on a first request it is
        // false, so the callback is skipped.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // callback must be non-null on this path; it is never used elsewhere.
            callback.onPermissionDenied(requestCode);
            if (!askAgain) {
                return false;
            }
        }
        // The answer comes later, so false here means pending, not refused.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    /** True when every result is granted; an empty result, a cancelled request, is not. */
    public static boolean isGranted(int[] grantResults) {
        // Without this check, an empty array would pass the loop and count as granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
