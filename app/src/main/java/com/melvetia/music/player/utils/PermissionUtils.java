/*
 * Checks one runtime permission and, when requesting is enabled and an activity is given, asks the
 * user for it with a fixed request code.
 */
package com.melvetia.music.player.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import com.melvetia.music.player.MainActivity;
import com.melvetia.music.player.MyApplication;

public class PermissionUtils {
    public static final int MY_PERMISSIONS_REQUEST = 1211;

    public static boolean checkPermission(MainActivity mActivity, @NonNull String permission, boolean enableRequestPermission){
        // Falls back to the application context when no activity is passed, so the check still
        // works but no request dialog can be shown.
        Context context = mActivity != null ? mActivity : MyApplication.getInstance();
        int permissionStatus = PermissionChecker.checkSelfPermission(context, permission);
        if (permissionStatus == PermissionChecker.PERMISSION_GRANTED) {
            return true;
        }else if(enableRequestPermission && (PermissionChecker.PERMISSION_DENIED == permissionStatus || PermissionChecker.PERMISSION_DENIED_APP_OP == permissionStatus)){
            if (mActivity!=null){
                ActivityCompat.requestPermissions(mActivity,
                        new String[]{permission},
                        MY_PERMISSIONS_REQUEST);
            }
        }
        // Returns false even when a request was just started; the grant result arrives later
        // through the activity's permission-result callback with request code
        // MY_PERMISSIONS_REQUEST.
        return false;
    }
}
