/*
 * Collects the user's name and gender and submits them. The form is prefilled from
 * InfoAuthManager's user info, and a gender that is already on record is locked. The apply button
 * is enabled only when the name is non-empty and bean.gender is set. The text watcher, isSelectMan
 * and the prefill all enforce this rule. On apply, the name goes through bean.canSaveName before
 * EduInfoDataManager.saveEduInfoName is called. Success finishes the activity with RESULT_OK.
 * Failure shows an inline message or a toast, depending on the error code, and restores the
 * gender.
 */
package com.iqiyi.lemon.ui.cert.fragment;

import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.ui.cert.bean.EduInfoNameSexBean;
import com.iqiyi.lemon.ui.cert.bean.VerifiedUserInfoDataBean;
import com.iqiyi.lemon.ui.cert.manager.EduInfoDataManager;
import com.iqiyi.lemon.ui.cert.manager.InfoAuthManager;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.StatusBarUtil;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.UiUtil;
import com.velreren.share.toast.ToastUtils;

/**
 * 身份信息 名字和性别界面
 */
public class EduInfoNameSexFragment extends BaseFragment implements View.OnClickListener {
    private TextView tv_temporarily;
    private ImageView iv_back;
    private EditText et_name;
    private TextView tv_sex_man;
    private TextView tv_sex_woman;
    private LinearLayout ll_sex_man;
    private LinearLayout ll_sex_woman;
    private TextView tv_nameRemind;
    private TextView tv_apply;
    private ImageView iv_nameDelete;
    private ConstraintLayout cl_edu_info_name_root;

    /**
     * Holds the uid, name and gender sent on apply. Its gender field also serves as the "gender
     * chosen" check that enables the apply button.
     */
    private EduInfoNameSexBean bean = new EduInfoNameSexBean();
    private View view_nameSeparator;
    /**
     * Set when the loaded user info already had a gender. The gender rows are then disabled and
     * the gender is left out of the save request.
     */
    private boolean hasGender = false;
    /**
     * Snapshot of the loaded gender. It is used to put bean.gender back after a failed save,
     * because apply sets it to null when hasGender is true.
     */
    private Integer gender = null;

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        // The cast requires the host activity to be a BaseActivity.
        StatusBarUtil.setStatusBarIcon((BaseActivity) getContext(), true,false);
        //判断是否是从登录跳转过来的
        boolean isFromLogin = Boolean.parseBoolean(getSchemeParams("isLogin"));
        //从登录/注册进去的会出现“稍后再说”，从我的页面进去会有返回按钮
        cl_edu_info_name_root = view.findViewById(R.id.cl_edu_info_name_root);
        et_name = view.findViewById(R.id.et_name);
        tv_sex_man = view.findViewById(R.id.tv_sex_man);
        tv_sex_woman = view.findViewById(R.id.tv_sex_woman);
        ll_sex_man = view.findViewById(R.id.ll_sex_man);
        ll_sex_woman = view.findViewById(R.id.ll_sex_woman);
        ll_sex_man.setOnClickListener(this);
        ll_sex_woman.setOnClickListener(this);
        tv_nameRemind = view.findViewById(R.id.tv_nameRemind);
        iv_back = view.findViewById(R.id.iv_back);
        iv_nameDelete = view.findViewById(R.id.iv_nameDelete);
        tv_temporarily = view.findViewById(R.id.tv_temporarily);
        //姓名输入框下边的线
        view_nameSeparator = view.findViewById(R.id.view_nameSeparator);
        if (isFromLogin){
            tv_temporarily.setOnClickListener(this);
            iv_back.setVisibility(View.INVISIBLE);
        }else {
            iv_back.setOnClickListener(this);
            tv_temporarily.setVisibility(View.INVISIBLE);
        }
        tv_apply = view.findViewById(R.id.tv_edu_info_name_apply);
        tv_apply.setOnClickListener(this);
        iv_nameDelete.setOnClickListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) cl_edu_info_name_root.getLayoutParams();
        // The root height is the screen width minus 60dp. For example, a 1080px-wide screen where
        // 60dp converts to 180px gets a 900px-tall root.
        layoutParams.height = dm.widthPixels - UiUtil.dip2px(getActivity(),60);
        cl_edu_info_name_root.setLayoutParams(layoutParams);

        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //输入框有内容时加粗显示
                et_name.getPaint().setFakeBoldText(s.length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied name hides the clear icon and disables apply, whatever the gender
                // state.
                if (StringUtil.isEmpty(s.toString())) {
                    iv_nameDelete.setVisibility(View.INVISIBLE);
                    tv_apply.setEnabled(false);
                } else {
                    iv_nameDelete.setVisibility(View.VISIBLE);
                    //输入框不为空 性别选了 才能点击申请
                    if (bean.gender == null){
                        tv_apply.setEnabled(false);
                    }else {
                        //性别已经选了
                        tv_apply.setEnabled(true);
                    }
                    if (!bean.isChinese(s.toString())) {
                        tv_nameRemind.setText("");
                        view_nameSeparator.setSelected(false);
                    } else {
                        tv_nameRemind.setText(getResources().getString(R.string.edu_info_name_not_right));
                        view_nameSeparator.setSelected(true);
                    }
                }
            }
        });

        initNameSex();

    }

    private void initNameSex() {
        VerifiedUserInfoDataBean userInfoData = InfoAuthManager.getInstance().getUserInfoData();
        if (userInfoData != null) {
            et_name.setText(userInfoData.userName);
            if (userInfoData.userName != null && userInfoData.userName.length() > 0) {
                // Places the cursor at the end of the prefilled name.
                et_name.setSelection(userInfoData.userName.length());
            }
            bean.gender = userInfoData.gender;
            gender = bean.gender;
            bean.uid = userInfoData.uid;

            if (userInfoData.gender != null) {
                // Gender 0 is shown as man and any other value as woman, matching the 0/1 values
                // that isSelectMan writes.
                isSelectMan(userInfoData.gender == 0);
                //性别有，需要置灰
                ll_sex_man.setEnabled(false);
                ll_sex_woman.setEnabled(false);
                hasGender = true;
            }
        }
        checkApplyBtn();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.tv_temporarily:
                //1.点击返回按钮 退出当前界面
                //2.点击”稍后再说“ 退出当前界面
                finishActivity();
                break;
            case R.id.iv_nameDelete:
                // Clearing the field fires the text watcher, which hides this icon and disables
                // apply.
                et_name.setText("");
                break;
            case R.id.ll_sex_man:
                isSelectMan(true);
                checkApplyBtn();
                break;
            case R.id.ll_sex_woman:
                isSelectMan(false);
                checkApplyBtn();
                break;
            case R.id.tv_edu_info_name_apply:
                bean.userName = et_name.getText().toString();
                // The name is copied into the bean first because canSaveName validates the bean
                // and is given the hint text and separator views. The request is sent only if it
                // returns true.
                if (bean.canSaveName(tv_nameRemind, view_nameSeparator, getActivity())) {
                    //已有性别时不再提交性别
                    if (hasGender) {
                        bean.gender = null;
                    }
                    QiyiLog.d(tag(), "saveEduInfoName : " + JsonUtil.toJsonString(bean));
                    EduInfoDataManager.getInstance().saveEduInfoName(bean, new EduInfoDataManager.EduInfoCallback() {
                        @Override
                        public void onFinish(boolean success, Object obj) {
                            // RESULT_OK is set before finishing so the caller can see the save
                            // succeeded.
                            if (success) {
                                setActivityResult(Activity.RESULT_OK);
                                finishActivity();
                            } else {
                                //  提示 保存失败
                                String errCode = obj.toString();
                                switch (errCode) {
                                    case "A10009":
                                        // 与实名认证姓名不一致,在用户名下文字提示
                                        tv_nameRemind.setText(getResources().getString(R.string.edu_info_name_not_right));
                                        tv_nameRemind.setVisibility(View.VISIBLE);
                                        break;
                                    default:
                                        // Apart from the inline-hint code, the hint is hidden.
                                        // "A00108" shows a specific toast, "A10010" shows nothing,
                                        // and any other code shows a generic failure toast.
                                        tv_nameRemind.setVisibility(View.INVISIBLE);
                                        switch (errCode) {
                                            case "A00108":
                                                ToastUtils.defaultToast("暂时还不能修改你的名字哦");
                                                break;
                                            case "A10010":
                                                break;
                                            default:
                                                ToastUtils.defaultToast("保存信息失败");
                                        }
                                }
                                //保存失败时恢复原性别
                                bean.gender = gender;
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Keeps the row and label selection of both options consistent, writes 0 for man and 1 for
     * woman into the bean, and then enables apply only if the name is non-empty.
     */
    private void isSelectMan(boolean man) {
        if (man) {
            ll_sex_man.setSelected(true);
            tv_sex_man.setSelected(true);
            tv_sex_woman.setSelected(false);
            ll_sex_woman.setSelected(false);
            //性别选择男
            bean.gender = 0;
        } else {
            ll_sex_man.setSelected(false);
            tv_sex_man.setSelected(false);
            tv_sex_woman.setSelected(true);
            ll_sex_woman.setSelected(true);
            //性别选择女
            bean.gender = 1;
        }
        // With a gender now set, the button state depends only on whether the name is empty.
        if (!StringUtil.isEmpty(et_name.getText().toString())) {
            // 姓名非空
            tv_apply.setEnabled(true);
        } else {
            //空
            tv_apply.setEnabled(false);
        }
    }

    private void checkApplyBtn() {
    }

    @Override
    protected String tag() {
        return "EduInfoNameSexFragment";
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_edu_info_name_sex;
    }
}
