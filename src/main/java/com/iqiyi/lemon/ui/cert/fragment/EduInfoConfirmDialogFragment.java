/*
 * Shows an education record for confirmation and saves it on request. newInstance puts the bean
 * into the arguments and records the target fragment and request code; initView reads the bean
 * back and fills the college, department, diploma and enrollment-year texts. Tapping apply sends
 * the bean through EduInfoDataManager.saveEduInfo. A successful save is reported straight to the
 * target fragment's onActivityResult before the dialog closes, while a failed one only shows a
 * toast and leaves the dialog open. onStart sizes both the window and the root layout from the
 * screen dimensions held by the base class.
 */
package com.iqiyi.lemon.ui.cert.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseDialogFragment;
import com.iqiyi.lemon.ui.cert.bean.EduInfoDataBean;
import com.iqiyi.lemon.ui.cert.manager.EduInfoDataManager;
import com.iqiyi.lemon.utils.JsonUtil;

public class EduInfoConfirmDialogFragment extends BaseDialogFragment {

    private EduInfoDataBean dataBean;
    /**
     * Request code handed back to the target fragment in onActivityResult.
     */
    private int target;
    private ConstraintLayout cl_edu_info_root;

    /**
     * request is both the target request code and the code passed back in onActivityResult. The
     * bean goes in the arguments, so a dialog restored after rotation or process recreation has it.
     */
    public static EduInfoConfirmDialogFragment newInstance(Fragment fragment, EduInfoDataBean bean, int request) {
        EduInfoConfirmDialogFragment f = new EduInfoConfirmDialogFragment();
        f.setTargetFragment(fragment, request);
        Bundle args = new Bundle();
        args.putSerializable("dataBean", bean);
        f.setArguments(args);
        f.target = request;
        return f;
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.dialog_fragment_edu_info_confirm;
    }

    @Override
    protected String tag() {
        return "EduInfoConfirmDialogFragment";
    }

    @Override
    protected void initView(View rootView) {
        // initView expects the "dataBean" argument set by newInstance; its fields are used
        // directly.
        dataBean = (EduInfoDataBean) getArguments().getSerializable("dataBean");
        cl_edu_info_root = rootView.findViewById(R.id.cl_edu_info_root);
        TextView vCollege = rootView.findViewById(R.id.tv_edu_info_college_confirm);
        vCollege.setText(dataBean.college);

        TextView vDepartment = rootView.findViewById(R.id.tv_edu_info_department_confirm);
        vDepartment.setText(dataBean.depart);

        TextView vDiploma = rootView.findViewById(R.id.tv_edu_info_diploma_confirm);
        vDiploma.setText(dataBean.diplomaName);

        TextView vEnrollment = rootView.findViewById(R.id.tv_edu_info_enrollment_confirm);
        // Formatted with the default locale; the year number is followed by the enrollment suffix.
        vEnrollment.setText(String.format("%d年入学", dataBean.year));

        rootView.findViewById(R.id.iv_cert_ok_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rootView.findViewById(R.id.ib_edu_info_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean is logged as JSON before it is sent.
                QiyiLog.d(tag(), "saveEduInfo : " + JsonUtil.toJsonString(dataBean));
                EduInfoDataManager.getInstance().saveEduInfo(dataBean, new EduInfoDataManager.EduInfoCallback() {
                    @Override
                    public void onFinish(boolean ok, Object msg) {
                        // On failure a failure toast is shown and the dialog stays open.
                        if (ok) {
                            // The result is delivered by calling the target's onActivityResult
                            // directly, with RESULT_OK and a "success" extra cast from msg to
                            // Boolean; without a target the dialog still closes.
                            if (getTargetFragment() != null) {
                                Intent result = new Intent();
                                result.putExtra("success", (Boolean)msg);
                                getTargetFragment().onActivityResult(target, Activity.RESULT_OK, result);
                            }
                            dismiss();
                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.work_info_toast_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // The window is 77.3% by 65.4% of the screen, e.g. 1080 by 1920 pixels gives 834 by
            // 1255; the root layout's height is set to match.
            window.setLayout((int) (mWidthPixels * 0.773), (int) (mHeightPixels * 0.654));
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) cl_edu_info_root.getLayoutParams();
            param.height = (int) (mHeightPixels * 0.654);
            cl_edu_info_root.setLayoutParams(param);
        }
    }
}
