/*
 * Bridges runtime permission requests from the MiPush SDK to the system dialog, then starts push
 * registration once permission is in place. On API 23 and above, onCreate checks each name in the
 * "permissions" extra. At the first one not granted it requests the whole array and returns
 * without finishing, so onRequestPermissionsResult decides whether to start push and then closes
 * the activity. If every permission is already granted, or the device is older, it starts push at
 * once and finishes. Push starts only when the stored push types include MI_PUSH.
 */
package com.iqiyi.mipush;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.iqiyi.commom.sharepreference.QiyiPrefUtils;
import com.iqiyi.mipush.manager.MiPushServiceManager;
import com.iqiyi.pushservice.PushType;

public class PermissionActivity extends Activity {

    /**
     * Request code matched in onRequestPermissionsResult; results carrying any other code are
     * ignored and the activity is not finished there.
     */
    private final static int PERMISSION_REQUEST = 1;

    @TargetApi(23)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below API 23 permissions are granted at install, so older devices skip the check and go
        // straight to starting push.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = getIntent().getStringArrayExtra("permissions");
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                //checkSelfPermission和requestPermissions均为6.0新加方法，对于低于6.0的版本无须处理
                if (this.checkSelfPermission(permission)
                        != PackageManager.PERMISSION_GRANTED) { // 未授权
                    // 申请授权
                    this.requestPermissions(permissions, PERMISSION_REQUEST);
                    // Returning without finish() keeps the activity alive so the system can
                    // deliver the result callback to it.
                    return;
                }
            }
        }
        startMiPushIfEnabled();
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST) {
            // A single granted entry is enough: grantResults {DENIED, GRANTED} starts push, while
            // an empty array, as from an interrupted request, leaves this false.
            boolean hasPermission = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    hasPermission = true;
                }
            }
            if (hasPermission) {
                Log.w("PermissionActivity", "Permissions granted:" + hasPermission);
                startMiPushIfEnabled();

            }
            // Finishes whether or not anything was granted, so the activity never lingers after
            // the dialog.
            finish();
        }
    }

    private void startMiPushIfEnabled() {
        // Matches by value() against the stored push types; startWork runs once for each matching
        // entry.
        for (PushType value : QiyiPrefUtils.getPushType(this)) {
            if (value.value() == PushType.MI_PUSH.value()) {
                //已获得权限且启用了小米推送，启动小米推送
                MiPushServiceManager.startWork(this);
            }
        }
    }
}
