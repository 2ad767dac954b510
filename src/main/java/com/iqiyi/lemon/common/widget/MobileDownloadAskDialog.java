/*
 * Dialog that asks whether to go on over mobile data, with a toggle that remembers the answer.
 * Each button first saves the toggle state through NetstateService, then reports true or false to
 * the OnMobileNetAskListener, then dismisses. While the toggle is checked, the No button is greyed
 * and has no click listener, so Yes is the only button that can answer. onCreate sets the toggle
 * and the No button from the stored setting.
 */
package com.iqiyi.lemon.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.service.netstate.NetstateService;
import com.iqiyi.lemon.service.netstate.OnMobileNetAskListener;
import com.iqiyi.lemon.ui.sharedalbum.upload.AlbumUploadManager;

/**
 * 移动网络下载是否点击了记住
 */
public class MobileDownloadAskDialog extends Dialog {

    private ToggleButton btnAlwaysYes;
    private TextView btnYes;
    private TextView btnNo;

    private OnMobileNetAskListener onMobileNetAskListener;

    private final View.OnClickListener btnYesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveMobileEnableState();
            // 继续 allows this time's uploads even with the box unticked (saved as false, which
            // blocks the queue); the next upload on mobile data asks again.
            AlbumUploadManager.setCanUploadQueuedFiles(true);
            if (onMobileNetAskListener != null) {
                onMobileNetAskListener.onSelected(true);
            }
            dismiss();
        }
    };

    private final View.OnClickListener btnNoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saving here too means that pressing No with the toggle unchecked stores false.
            saveMobileEnableState();
            if (onMobileNetAskListener != null) {
                onMobileNetAskListener.onSelected(false);
            }
            dismiss();
        }
    };

    public MobileDownloadAskDialog(@NonNull Context context, OnMobileNetAskListener onMobileNetAskListener) {
        super(context);
        this.onMobileNetAskListener = onMobileNetAskListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mobile_download_ask);
        // Must come after setContentView, because it walks up from netask_root, which exists only
        // once the layout is inflated.
        hideSysBackground();
        btnAlwaysYes = (ToggleButton) findViewById(R.id.netask_btn_never);
        btnYes = (TextView) findViewById(R.id.netask_btn_yes);
        btnNo = (TextView) findViewById(R.id.netask_btn_no);
        // Each change of the toggle updates the No button's color and clickability at once.
        btnAlwaysYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateNoButtonState(isChecked);
            }
        });
        btnYes.setOnClickListener(btnYesClickListener);
        btnNo.setOnClickListener(btnNoClickListener);
        boolean mobileEnable = NetstateService.isMobileNetDownloadEnable();
        // Applied directly because setChecked below notifies the listener only when the state
        // changes. With a stored false on a toggle that starts unchecked, the listener would not
        // run.
        updateNoButtonState(mobileEnable);
        btnAlwaysYes.setChecked(mobileEnable);

    }

    /**
     * Checked gives grey 0xffcccccc text and no click handler, so No cannot be pressed. Unchecked
     * gives dark 0xff333333 text and restores btnNoClickListener.
     */
    private void updateNoButtonState(boolean isAlwaysYes) {
        if (isAlwaysYes) {
            btnNo.setTextColor(0xffcccccc);
            btnNo.setOnClickListener(null);
        } else {
            btnNo.setTextColor(0xff333333);
            btnNo.setOnClickListener(btnNoClickListener);
        }
    }

    private void saveMobileEnableState() {
        NetstateService.setMobileNetDownloadEnable(btnAlwaysYes.isChecked());
    }

    /**
     * 隐藏原有的dialog背景色
     */
    private void hideSysBackground() {
        try {
            View lmbkRoot = findViewById(R.id.netask_root);
            // Three getParent steps up from the layout root reach the ancestor whose background is
            // made transparent.
            View v_root = (View) lmbkRoot.getParent().getParent().getParent();
            v_root.setBackgroundColor(Color.TRANSPARENT);
            // Below Lollipop, the first two children of that ancestor and its own parent are also
            // made transparent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ((ViewGroup) v_root).getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
                ((ViewGroup) v_root).getChildAt(1).setBackgroundColor(Color.TRANSPARENT);
                ((ViewGroup) v_root.getParent()).setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            // Any failure, such as a missing parent, a missing child or an ancestor that is not a
            // ViewGroup, is caught and printed, and the background is left as it was.
            e.printStackTrace();
        }
    }
}
