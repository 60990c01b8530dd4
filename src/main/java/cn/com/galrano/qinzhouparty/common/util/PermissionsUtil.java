/*
 * Requests the CALL_PHONE runtime permission only when it is not granted yet; the user's answer
 * comes back to the activity's onRequestPermissionsResult.
 */
package cn.com.galrano.qinzhouparty.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

/**
 * 运行时权限：拨打电话
 */
public class PermissionsUtil {

    /**
     * Request code that the activity's onRequestPermissionsResult receives with the answer.
     */
    private static final int REQUEST_CALL_PHONE = 1;

    public static void checkAndRequestPermissions(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
        }
    }
}
