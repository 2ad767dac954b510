/*
 * Edits a user's school, department, degree and gender, all kept in one VerifiedUserInfoDataBean.
 * onAttach seeds the bean from a per-uid SharedPreferences JSON cache. initView draws it, fetches
 * fresh data from InfoAuthDataManager and redraws. Picks made in InfoDialogFragment are applied in
 * onActivityResult by request code, and gender comes from two toggle rows. Submit checks the
 * required fields, sends the bean with updateUserInfo, and on success writes it back to the cache
 * and finishes the activity.
 */
package com.iqiyi.lemon.ui.cert.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.common.widget.UiToast;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.systeminfo.SystemInfoService;
import com.iqiyi.lemon.ui.cert.bean.VerifiedUserInfoDataBean;
import com.iqiyi.lemon.ui.cert.manager.InfoAuthDataManager;
import com.iqiyi.lemon.ui.cert.manager.InfoAuthManager;
import com.iqiyi.lemon.utils.JsonUtil;

import io.reactivex.functions.Consumer;

public class InfoAuthFragment extends BaseFragment {

    private TextView tv_info_auth;
    private TextView tv_college;
    private TextView tv_department;
    private TextView tv_diploma;
    private LinearLayout ll_sex_man;
    private TextView tv_sex_man;
    private LinearLayout ll_sex_woman;
    private TextView tv_sex_woman;
    private ImageButton ib_apply;
    /**
     * While this is null, gender taps and dialog results are ignored, and submit asks the user to
     * choose a school.
     */
    private VerifiedUserInfoDataBean mUserInfoBean = null;
    /**
     * These three values are passed as targets to InfoDialogFragment and matched as request codes
     * in onActivityResult.
     */
    private final int CollegeTarget = 0; //学校
    private final int DepartmentTarget =1; //学院
    private final int DiplomaTarget = 2; //学位
    /**
     * Indexed by the diploma value: 0 gives the first label and 2 the last. Any other value throws
     * ArrayIndexOutOfBoundsException where the label is looked up.
     */
    private final String[] diplomaList = {"本科","硕士","博士"};
    /**
     * Used both as the preferences file name and as the key prefix; each user's entry sits under
     * NAME followed by the uid.
     */
    private static String NAME = "verifiedUserInfo";
    private boolean isFromMyCenter = false;


    public InfoAuthFragment() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //先拿缓存数据展示, 获取最新数据后再更新
        final VerifiedUserInfoDataBean userInfoCache = InfoAuthFragment.getUserInfoCache();
        if (userInfoCache != null) {
            mUserInfoBean = userInfoCache;
        }
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_info_auth_tab;
    }

    @Override
    protected String tag() {
        return "InfoAuthFragment";
    }

    @Override
    protected void initView( View rootView, LayoutInflater inflater) {
        tv_college = (TextView) rootView.findViewById(R.id.tv_college);
        tv_department = (TextView) rootView.findViewById(R.id.tv_department);
        tv_diploma = (TextView) rootView.findViewById(R.id.tv_diploma);
        tv_info_auth = (TextView) rootView.findViewById(R.id.tv_info_auth);
        ll_sex_man = (LinearLayout) rootView.findViewById(R.id.ll_sex_man);
        tv_sex_man = (TextView) rootView.findViewById(R.id.tv_sex_man);
        ll_sex_woman = (LinearLayout) rootView.findViewById(R.id.ll_sex_woman);
        tv_sex_woman = (TextView) rootView.findViewById(R.id.tv_sex_woman);
        ib_apply = (ImageButton) rootView.findViewById(R.id.ib_apply);
        // Any exception here, such as a missing or non-numeric parameter, is swallowed.
        // isFromMyCenter then stays false, and neither showCert nor showTemporarily runs.
        try {
            isFromMyCenter = Integer.parseInt(getSchemeParams("is_auth_from_my_center")) != 0;
            if (isFromMyCenter) {
                showCert();
            } else {
                showTemporarily();
            }
        } catch (Exception e) {
        }

        ll_sex_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSex(true);
            }
        });

        ll_sex_woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSex(false);
            }
        });


        // Draws the cached bean now. The server result later replaces the bean as a whole, so
        // picks made before it arrives are overwritten.
        setView();
        InfoAuthDataManager.getInstance().getVerifiedUserInfo(new InfoAuthDataManager.InfoAuthCallback() {
            @Override
            public void onFinish(boolean success, Object result) {
                if (success) {
                    mUserInfoBean = (VerifiedUserInfoDataBean) result;
                    setView();
                }
            }
        });

        ib_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order school, department, degree and stop at the first missing
                // field; gender is not checked.
                if (mUserInfoBean == null || mUserInfoBean.college == null) {
                    UiToast.makeText(getActivity(),"请选择学校").show();
                    return;
                }
                if (mUserInfoBean.depart == null) {
                    UiToast.makeText(getActivity(),"请选择学院").show();
                    return;
                }
                if (mUserInfoBean.diploma == null) {
                    UiToast.makeText(getActivity(),"请选择学历").show();
                    return;
                }
                // The device id is sent as the uid argument of updateUserInfo.
                String deviceName = SystemInfoService.getInstance().getDeviceName();
                String uid = SystemInfoService.getInstance().getDeviceId();
                InfoAuthDataManager.getInstance().updateUserInfo(uid, deviceName, mUserInfoBean, new InfoAuthDataManager.InfoAuthCallback() {
                    @Override
                    public void onFinish(boolean success, Object result) {
                        if (success) {
                            // The screen may be gone when the answer comes; then there is no toast.
                            if (getActivity() != null) {
                                UiToast.makeText(getActivity(),"资料已更新").show();
                            }
                            // The cache is written only after a successful update. Its key uses
                            // LemonApi's uid, not the device id sent above.
                            InfoAuthFragment.saveUserInfoCache(mUserInfoBean);
                            finishActivity();
                        }
                    }
                });
            }
        });

        rootView.findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        rootView.findViewById(R.id.tv_college).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoDialogFragment dialog = InfoDialogFragment.newInstance(InfoAuthFragment.this,CollegeTarget,2, InfoDialogFragment.InfoType.COLLEGE);
                dialog.show(getFragmentManager(), InfoDialogFragment.class.getSimpleName());

            }
        });
        rootView.findViewById(R.id.tv_department).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Departments depend on the school, so the dialog gets the chosen collegeCode and
                // opens only after a school is set.
                if (mUserInfoBean != null && mUserInfoBean.college != null) {
                    InfoDialogFragment dialog = InfoDialogFragment.newInstance(InfoAuthFragment.this,DepartmentTarget,mUserInfoBean.collegeCode,InfoDialogFragment.InfoType.DEPARTMENT);
                    dialog.show(getFragmentManager(), InfoDialogFragment.class.getSimpleName());
                } else {
                    UiToast.makeText(getActivity(), "请先选择学校").show();
                }
            }
        });
        rootView.findViewById(R.id.tv_diploma).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoDialogFragment dialog = InfoDialogFragment.newInstance(InfoAuthFragment.this,DiplomaTarget,0, InfoDialogFragment.InfoType.DIPLOMA);
                dialog.show(getFragmentManager(), InfoDialogFragment.class.getSimpleName());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QiyiLog.i(TAG , "InfoAuthFragment onActivityResult:requestCode:" + requestCode);
        QiyiLog.i(TAG , "InfoAuthFragment onActivityResult:resultCode:" + resultCode);
        Bundle bundle = data.getExtras();
        // Results are dropped when there are no extras or no bean to fill.
        if (bundle == null || mUserInfoBean == null) return;

        String name;
        switch (requestCode) {
            case CollegeTarget:
                name = bundle.getString("name");
                mUserInfoBean.college = name;
                mUserInfoBean.collegeCode = bundle.getInt("code");
                // Only a different school clears the department and turns off the apply button;
                // picking the same school again keeps the department.
                if (!tv_college.getText().toString().equals(name)) {
                    tv_college.setText(name);
                    tv_department.setText(null);
                    mUserInfoBean.depart = null;
                    mUserInfoBean.departCode = null;
                    ib_apply.setSelected(false);
                }
                break;

            case DepartmentTarget:
                mUserInfoBean.depart = bundle.getString("name");
                mUserInfoBean.departCode = bundle.getString("code");
                tv_department.setText(mUserInfoBean.depart);
                break;

            case DiplomaTarget:
                // The degree code arrives as a string and is parsed before it indexes diplomaList.
                mUserInfoBean.diploma = Integer.parseInt(bundle.getString("code"));
                tv_diploma.setText(diplomaList[mUserInfoBean.diploma]);
                break;

            default:break;
        }

        // 校验提交按钮是否可以点亮
        if (mUserInfoBean.canShowApplyBtn()) {
            ib_apply.setSelected(true);
        }
    }


    /**
     * Gender is stored as 0 for man and 1 for woman, and both the row and its label show the
     * selected state.
     */
    private void selectSex(boolean isMan) {
        if (mUserInfoBean == null) return;
        ll_sex_man.setSelected(isMan);
        tv_sex_man.setSelected(isMan);
        ll_sex_woman.setSelected(!isMan);
        tv_sex_woman.setSelected(!isMan);
        mUserInfoBean.gender = isMan ? 0 : 1;
        if (mUserInfoBean.canShowApplyBtn()) {
            ib_apply.setSelected(true);
        }
    }

    /**
     * A null college or department sets empty text. Gender goes through selectSex, which also
     * writes the same value back into the bean.
     */
    private void setView() {
        if (mUserInfoBean != null) {
            tv_college.setText(mUserInfoBean.college);
            tv_department.setText(mUserInfoBean.depart);
            if (mUserInfoBean.gender != null) {
                if (mUserInfoBean.gender == 0) {
                    selectSex(true);
                } else {
                    selectSex(false);
                }
            }
            if (mUserInfoBean.diploma != null) {
                tv_diploma.setText(diplomaList[mUserInfoBean.diploma]);
            }
            if (mUserInfoBean.canShowApplyBtn()) {
                ib_apply.setSelected(true);
            }

        }
    }

    /**
     * Already-verified users see no prompt. Otherwise tapping the text runs the certification
     * check through the child fragment manager, and the text is hidden once the result reports
     * hasAuth.
     */
    private void showCert(){
        if (InfoAuthManager.getInstance().hasVerified()) {
            tv_info_auth.setVisibility(View.INVISIBLE);
        } else {
            tv_info_auth.setVisibility(View.VISIBLE);
            tv_info_auth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CertificationDialogFragment.checkAuth(getChildFragmentManager())
                            .subscribe(new Consumer<CertificationDialogFragment.CertificationResult>() {
                                @Override
                                public void accept(CertificationDialogFragment.CertificationResult result) throws Exception {
                                    if (result.hasAuth) {
                                        tv_info_auth.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * Makes the header text a "not now" label that simply closes the screen.
     */
    private void showTemporarily(){
        tv_info_auth.setText("暂不");
        tv_info_auth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
    }

    //获取缓存的用户信息
    public static VerifiedUserInfoDataBean getUserInfoCache(){
        // Returns null when no entry exists for the current uid. Gson throws if the stored string
        // is not valid JSON for the bean.
        Context context = LemonApplication.getInstance().getApplicationContext();
        SharedPreferences pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        String json = pref.getString(NAME + LemonApi.getInstance().getUid(), null);
        if (json != null) {
            return new GsonBuilder().create().fromJson(json, VerifiedUserInfoDataBean.class);
        }
        return null;
    }

    //缓存用户信息
    public static void saveUserInfoCache(VerifiedUserInfoDataBean bean){
        Context context = LemonApplication.getInstance().getApplicationContext();
        SharedPreferences pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(NAME + LemonApi.getInstance().getUid(), JsonUtil.toJsonString(bean));
        // commit writes synchronously on the calling thread, so a getUserInfoCache call made
        // afterwards sees the new value.
        editor.commit();
    }
}
