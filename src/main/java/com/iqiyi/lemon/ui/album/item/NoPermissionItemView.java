/*
 * List item shown when album permission is missing. It has a button that asks for the permission
 * and a body stretched to fill the rest of the screen. Tapping the button requests the "Album"
 * system permission through PermissionService, but only when the check reports it is not granted.
 * On each attach, a one-shot layout listener sizes the body from the item's on-screen Y position.
 */
package com.iqiyi.lemon.ui.album.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.service.permission.PermissionService;
import com.iqiyi.lemon.utils.DensityUtil;

public class NoPermissionItemView extends BaseRvItemView {

    private RelativeLayout rl_body;
    private RelativeLayout rl_btn;

    public NoPermissionItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public NoPermissionItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected String tag() {
        return "NoPermissionItemView";
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_no_permission;
    }

    @Override
    protected void initView(Context context, View view) {
        rl_body = view.findViewById(R.id.rl_body);
        rl_btn = view.findViewById(R.id.rl_btn);
        rl_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the check already passes, nothing is requested, so a tap after the
                // permission is granted has no effect here.
                boolean ret = PermissionService.getInstance().checkSystemPermission("Album");
                if (!ret) {
                    PermissionService.getInstance().requestSystemPermission(getFragment(), "Album");
                }
            }
        });
    }

    @Override
    protected void setView() {

    }

    @Override
    public void onAttached() {
        super.onAttached();
        // A new listener is added on every attach, and it removes itself after its first layout
        // callback.
        rl_body.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = DensityUtil.getScreenOriginalHeight(getContext()) - DensityUtil.getVirtualBarHeight(getContext());
                // Body height is the screen height minus the virtual bar, the item's Y and the
                // status bar. For example, 2000 - 100 - 400 - 60 = 1440 px.
                height = height - getLocationYInScreen() - DensityUtil.getStatusHeight(getContext());
                rl_body.getLayoutParams().height = height;
                logDebug("onAttached: getLocationYInScreen = " + getLocationYInScreen());
                logDebug("onAttached: height = " + height);
                rl_body.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }
}
