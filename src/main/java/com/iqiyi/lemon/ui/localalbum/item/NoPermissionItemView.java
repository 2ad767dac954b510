/*
 * Shows a prompt for missing album access, with a button that asks the system for that permission.
 * On each attach, a one-shot global-layout listener stretches the body from the row's top to the
 * bottom of the usable screen.
 */
package com.iqiyi.lemon.ui.localalbum.item;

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
    protected void initView(Context context, View view) {
        rl_body = (RelativeLayout) view.findViewById(R.id.rl_body);
        rl_btn = (RelativeLayout) view.findViewById(R.id.rl_btn);
        rl_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is made only while the "Album" permission is not granted, so taps
                // after granting do nothing.
                if (!PermissionService.getInstance().checkSystemPermission("Album")){
                    PermissionService.getInstance().requestSystemPermission(getFragment(),"Album");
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
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The height is the usable screen height minus the row's top Y and the status bar:
                // 1920 - 0 - 300 - 72 leaves 1548px.
                int height = (DensityUtil.getScreenOriginalHeight(getContext()) - DensityUtil.getVirtualBarHeight(getContext()))
                        - getLocationYInScreen() - DensityUtil.getStatusHeight(getContext());

                rl_body.getLayoutParams().height = height;
                logDebug("onAttached: getLocationYInScreen = " + getLocationYInScreen());
                logDebug("onAttached: height = " + height);
                // The listener removes itself after its first layout pass, so each attach sizes
                // the body exactly once.
                rl_body.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }
        };
        rl_body.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_no_permission;
    }

    @Override
    protected String tag() {
        return "NoPermissionItemView";
    }
}
