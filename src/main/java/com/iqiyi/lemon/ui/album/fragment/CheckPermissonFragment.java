/*
 * Blocks entry until the "Album" system permission is granted, then opens the home page and closes
 * itself. initView locks the screen to portrait, wires the bottom button and runs checkPermission
 * at once. checkPermission hides the body, then either asks for the permission or starts the
 * home-page scheme and finishes. onRequestPermissionsResult repeats the check and shows the body
 * only when the permission is still missing, so the body and its retry button appear only after a
 * refusal.
 */
package com.iqiyi.lemon.ui.album.fragment;

import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.demo.SchemeDemoFragment;
import com.iqiyi.lemon.service.permission.PermissionService;
import com.iqiyi.lemon.utils.SchemeUtil;

public class CheckPermissonFragment extends SchemeDemoFragment {

    private RelativeLayout rl_body;// 正文
    private RelativeLayout rl_btn;// 底部确认按钮

    @Override
    protected void initView(View view, LayoutInflater layoutInflater) {
        // Portrait is requested before the views are read, so the gate screen never lays out in
        // landscape.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rl_body = (RelativeLayout) view.findViewById(R.id.rl_body);
        rl_btn = (RelativeLayout) view.findViewById(R.id.rl_btn);
        rl_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermission();
            }
        });
        // The first check runs as soon as the view exists, so a user who already granted the
        // permission never sees the body.
        checkPermission();
    }

    private void checkPermission() {
        // The body stays hidden while a request is pending; only a refusal in
        // onRequestPermissionsResult makes it visible again.
        rl_body.setVisibility(View.GONE);
        boolean granted = PermissionService.getInstance().checkSystemPermission("Album");
        if (!granted) {
            PermissionService.getInstance().requestSystemPermission(this, "Album");
        } else {
            String scheme = SchemeUtil.getHomePageScheme();
            startActivity(scheme);
            // Finishing after the start removes the gate from the back stack, so Back from the
            // home page does not return here.
            finishActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The home page opens only once the album permission is granted; otherwise the body is
        // shown so the user can retry. The request code is not checked.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        QiyiLog.d(TAG, "onRequestPermissionsResult:requestCode = " + requestCode);
        if (!PermissionService.getInstance().checkSystemPermission("Album")) {
            rl_body.setVisibility(View.VISIBLE);
            return;
        }
        String scheme = SchemeUtil.getHomePageScheme();
        startActivity(scheme);
        finishActivity();
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_check_permission;
    }

    @Override
    protected String tag() {
        return "CheckPermissonFragment";
    }
}
