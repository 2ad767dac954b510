/*
 * Success dialog shown by CertificationDialogFragment after a completed verification. It keeps
 * that dialog's result subject, emits a true CertificationResult whenever it is dismissed, by the
 * back icon or otherwise, and sizes its window and root layout from screen dimensions provided by
 * the base class.
 */
package com.iqiyi.lemon.ui.cert.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseDialogFragment;

import io.reactivex.subjects.BehaviorSubject;

public class CertificationOkDialogFragment extends BaseDialogFragment {

    private BehaviorSubject resultSubject;
    private ConstraintLayout cl_cert_ok_root;

    public static CertificationOkDialogFragment newInstance(String type,BehaviorSubject result) {
        Bundle args = new Bundle();
        args.putString("type", type);
        CertificationOkDialogFragment fragment = new CertificationOkDialogFragment();
        fragment.setArguments(args);
        // The subject lives in a field, not in the arguments, so a recreated instance has none and
        // onDismiss then emits nothing.
        fragment.resultSubject = result;
        return fragment;
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.dialog_fragment_certification_ok;
    }

    @Override
    protected String tag() {
        return "CertificationOkDialogFragment";
    }

    @Override
    protected void initView(View rootView) {
        cl_cert_ok_root = rootView.findViewById(R.id.cl_cert_ok_root);

        rootView.findViewById(R.id.iv_cert_ok_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (resultSubject != null) {
            resultSubject.onNext(new CertificationDialogFragment.CertificationResult(true));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // The window is 77% of screen width and 40% of height, e.g. 1080 by 1920 pixels gives
            // 831 by 768; the root layout gets the same height, its parameters cast to
            // FrameLayout.LayoutParams.
            window.setLayout((int) (mWidthPixels * 0.77), (int) (mHeightPixels * 0.4));
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) cl_cert_ok_root.getLayoutParams();
            param.height = (int) (mHeightPixels * 0.4);
            cl_cert_ok_root.setLayoutParams(param);
        }
    }
}
