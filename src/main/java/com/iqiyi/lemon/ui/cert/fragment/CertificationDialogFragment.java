/*
 * Runs the campus-mailbox verification dialog. The user enters a mail address, requests a code
 * through InfoAuthDataManager.sendMailCode, then submits the code through authMailCode. A
 * 60-second TimeCount locks the send button between requests, while the text watchers, the
 * countdown and the server callbacks all drive the same enabled and selected states of the two
 * buttons. checkAuth shows the dialog and returns its resultSubject, which is filled either in
 * onDismiss or, after a successful apply, by the CertificationOkDialogFragment that receives the
 * same subject.
 */
package com.iqiyi.lemon.ui.cert.fragment;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseDialogFragment;
import com.iqiyi.lemon.common.widget.UiToast;
import com.iqiyi.lemon.ui.cert.bean.VerifiedUserInfoDataBean;
import com.iqiyi.lemon.ui.cert.manager.InfoAuthDataManager;
import com.iqiyi.lemon.ui.cert.manager.InfoAuthManager;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Locale;

/**
 * 进行校园认证时弹出的dialog
 */

public class CertificationDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    // 发送验证码按钮和申请按钮
    private Button btn_send_code, btn_apply;
    // 计时
    private TimeCount time;

    // 邮箱和验证码输入框
    private EditText et_mail, et_code;
    // 邮箱文本框右侧x号，点击清除edittext
    private ImageView iv_mailDelete;
    // 邮箱文本框下提示信息
    private TextView tv_mailRemind;
    // 邮箱文本框下分割线
    private View view_mailSeparator;
    // 验证码文本框下提示信息
    private TextView tv_codeRemind;
    // 验证码分割线
    private View view_codeSeparator;

    // 认证成功后置为true，关闭时弹出认证成功的dialog
    private Boolean isApply = false;

    /**
     * Value emitted to callers of checkAuth; hasAuth carries whether the user counts as verified
     * at the moment of emission.
     */
    public static class CertificationResult {

        public boolean hasAuth;

        public CertificationResult(boolean flag) {
            this.hasAuth = flag;
        }
    }
    // 返回给Observable的数据
    private BehaviorSubject resultSubject = BehaviorSubject.create();

    // 发送验证码时服务器返回信息
    private String[] codeMessage = {"邮件发送成功","邮件发送失败","用户错误","输入的邮箱地址非校园邮箱,请重新输入","此邮箱已被认证,请重新输入"};
    // 点击申请，后台返回的信息
    private String[] applyMessage = {"邮件认证失败","用户错误","邮箱错误","此邮箱已被认证,请重新输入","验证码输入不正确","验证码已过期"};


    /**
     * The type string is only stored under the "type" argument key; this class never reads it
     * back.
     */
    public static CertificationDialogFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        CertificationDialogFragment fragment = new CertificationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 弹出窗口
     */
    @Deprecated
    public static Observable<CertificationResult> checkAuth(FragmentManager fm) {
        // Either way the caller gets a BehaviorSubject, which replays its latest value to a later
        // subscriber, so the true pushed before subscription in the verified branch still arrives.
        BehaviorSubject subject;
        if (InfoAuthManager.getInstance().hasVerified()) {
            subject = BehaviorSubject.create();
            subject.onNext(new CertificationResult(true));
        } else {
            InfoAuthManager.getInstance().checkVerified();
            CertificationDialogFragment dialog = newInstance("");
            dialog.show(fm, CertificationDialogFragment.class.getSimpleName());
            // Returns the dialog's own subject, which stays empty until the user skips or the
            // dialog is dismissed.
            subject = dialog.resultSubject;
        }
        return subject;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The success dialog is shown only when this dialog's own apply succeeded and the manager
        // still reports verified; it takes over the subject and emits true when it closes. Every
        // other dismissal emits the current verified status here.
        if (isApply && InfoAuthManager.getInstance().hasVerified()) {
            CertificationOkDialogFragment cod = CertificationOkDialogFragment
                    .newInstance("", resultSubject);
            cod.show(getFragmentManager(), CertificationOkDialogFragment.class.getSimpleName());
        } else {
            resultSubject.onNext(new CertificationResult(InfoAuthManager.getInstance().hasVerified()));
        }
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.dialog_fragment_certification;
    }

    @Override
    protected String tag() {
        return "CertificationDialogFragment";
    }

    /**
     * Looks up the views and registers listeners; TimeCount(60000, 1000) ticks about once a second
     * for a minute, so the send button label counts down from 60s.
     */
    @Override
    protected void initView(View rootView) {
        // 倒计时
        time = new TimeCount(60000,1000);

        // edittext
        et_mail = rootView.findViewById(R.id.et_mail);
        et_code = rootView.findViewById(R.id.et_code);

        // 删除图标
        iv_mailDelete = rootView.findViewById(R.id.iv_mailDelete);

        // 文本框提示
        tv_mailRemind = rootView.findViewById(R.id.tv_mailRemind);
        tv_codeRemind = rootView.findViewById(R.id.tv_codeRemind);

        // 分割线
        view_mailSeparator = rootView.findViewById(R.id.view_mailSeparator);
        view_codeSeparator = rootView.findViewById(R.id.view_codeSeparator);

        // 按钮
        btn_send_code = rootView.findViewById(R.id.btn_send_code);
        btn_apply = rootView.findViewById(R.id.btn_apply);

        // 暂不认证
        rootView.findViewById(R.id.tv_temporarily).setOnClickListener(this);

        // 邮箱右侧删除
        iv_mailDelete.setOnClickListener(this);

        // 点击发送验证码
        btn_send_code.setOnClickListener(this);

        // 点击申请进行校园能力认证
        btn_apply.setOnClickListener(this);

        // 添加EditText监听
        addListeners();

        // 按钮动画在第五版本取消
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStateListAnimator exists only from API 21, hence the version check; passing null
            // removes the default pressed elevation animation of the buttons.
            btn_send_code.setStateListAnimator(null);
            btn_apply.setStateListAnimator(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, although only the send and apply branches use them.
        String mail = et_mail.getText().toString();
        String code = et_code.getText().toString();

        switch (v.getId()) {

            case R.id.tv_temporarily:// 暂不认证
                resultSubject.onNext(new CertificationResult(InfoAuthManager.getInstance().hasVerified()));
                dismiss();
                break;

            case R.id.iv_mailDelete:// 清空邮箱输入框,点击事件根据et_mail的文本改变调整
                et_mail.setText("");
                unSelectSendCode();
                btn_apply.setSelected(false);
                break;

            case R.id.btn_send_code:// 点击发送验证码

                // 检查邮箱格式不为空不正确粗略提示
                if (!checkMail(mail))
                    return;

                // Disabling blocks repeated taps while the request is pending; the callback
                // re-enables it whatever the outcome.
                btn_send_code.setEnabled(false);//把发送按钮改为不可点击

                // 发送验证码
                InfoAuthDataManager.getInstance().sendMailCode(mail, new InfoAuthDataManager.InfoAuthCallback() {
                    @Override
                    public void onFinish(boolean response, Object msgSend) {
                        // Re-enabled even when response is false; after a successful send the
                        // countdown's first tick disables it again.
                        btn_send_code.setEnabled(true);//把发送按钮改为可点击
                        if (response) {
                            /*
                             *  0 邮件发送成功
                             *  1 邮件发送失败
                             *  2 用户错误
                             *  3 输入的邮箱地址非校园邮箱,请重新输入
                             *  4 此邮箱已被认证,请重新输入
                             */
                            int mode = (int) msgSend;
                            // Modes 3 and 4 concern the address itself, so they appear inline
                            // under the mail field with a pink separator, while modes 0 to 2 are
                            // toasted. For example mode 4 shows codeMessage[4] under the mail
                            // field, and mode 0 toasts the send-succeeded text and then starts the
                            // countdown.
                            if( mode == 3 || mode == 4 ) // 邮箱输提示
                                showMessage(false,tv_mailRemind,view_mailSeparator,codeMessage[mode]);
                            else{
                                showMessage(true, null,view_mailSeparator,codeMessage[mode]);
                                if(mode == 0){//邮件发送成功，将发送按钮改为变灰色，显示倒计时
                                    tv_mailRemind.setVisibility(View.INVISIBLE);
                                    btn_send_code.setSelected(true);
                                    time.start();//开始计时
                                }
                            }
                        }
                    }
                });

                break;

            case R.id.btn_apply:// 校园认证

                // 检查邮箱和验证码格式是否正确
                if (!checkMail(mail))
                    return;

                // The code is only checked for being non-empty; its content is judged by the
                // server.
                if (code.equals("")) {
                    UiToast.makeText(getActivity(), "验证码不能为空").show();
                    return;
                }

                // Only the code is passed to authMailCode; the typed address is checked locally by
                // checkMail but not sent with it.
                InfoAuthDataManager.getInstance().authMailCode(code, new InfoAuthDataManager.InfoAuthCallback() {
                    @Override
                    public void onFinish(boolean response, Object msgApply) {
                        if (response) {
                            /*
                             *  0 认证成功
                             *  1 用户错误
                             *  2 邮箱错误
                             *  3 此邮箱已被认证,请重新输入
                             *  4 验证码输入不正确
                             *  5 验证码已过期
                             */
                            int mode = (int) msgApply;

                            // Modes 1 and 2 are toasted, mode 0 completes the verification, and
                            // every other mode (3, 4 and 5 in the table above) appears inline
                            // under the code field.
                            switch (mode)
                            {
                                case 1: // 用户错误
                                case 2: // 邮箱错误
                                    showMessage(true, null,view_codeSeparator,applyMessage[mode]);
                                    break;

                                case 0:// 认证成功
                                    QiyiLog.i(tag(), "认证成功");
                                    // The verified flag must be set before dismiss, because
                                    // onDismiss checks hasVerified together with isApply to decide
                                    // whether to show the success dialog.
                                    InfoAuthManager.getInstance().setVerified(true);
                                    // The cached user info, when present, is updated and saved so
                                    // it agrees with the new verified state.
                                    VerifiedUserInfoDataBean data = InfoAuthFragment.getUserInfoCache();
                                    if (data != null) {
                                        data.verified = true;
                                        InfoAuthFragment.saveUserInfoCache(data);
                                    }
                                    // Set before dismiss() so that onDismiss sees it and hands the
                                    // subject to the success dialog.
                                    isApply = true;
                                    dismiss();
                                    break;
                                default:// 邮箱已被认证、验证码不正确或已过期
                                    showMessage(false,tv_codeRemind,view_codeSeparator,applyMessage[mode]);
                            }
                        }
                    }
                });
                break;
        }
    }

    // 添加输入框监听
    private void addListeners(){
        // 邮箱
        et_mail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            // An empty address hides the clear icon and deselects apply; non-empty text shows the
            // icon and selects the send button only if it contains "@", so "abc" leaves it
            // unselected and "abc@" selects it.
            @Override
            public void afterTextChanged(Editable editable) {

                // 填写正确邮箱格式才允许发送验证码
                if (editable.toString().equals("")) {
                    iv_mailDelete.setVisibility(View.INVISIBLE);
                    btn_apply.setSelected(false);
                }
                else
                {
                    iv_mailDelete.setVisibility(View.VISIBLE);
                    if (editable.toString().contains("@"))
                        btn_send_code.setSelected(true);
                    else
                        unSelectSendCode();
                }
            }
        });
        // 验证码
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            // Apply is selected only when the address contains "@" and the code is non-empty; this
            // check runs on edits of the code field.
            @Override
            public void afterTextChanged(Editable editable) {
                // 填写正确邮箱格式和验证码才允许认证
                if(( et_mail.getText().toString().contains("@") ) && (!et_code.getText().toString().equals("")))
                    btn_apply.setSelected(true);
                else
                    btn_apply.setSelected(false);
            }
        });
    }

    /**
     * @param ifToast true为toast提示,false为文本框下面的提示字
     * @param message 显示的提示信息
     */
    private void showMessage(boolean ifToast, TextView tv, View v, String message) {
        // The toast path resets the separator to colorC. The inline path paints it pink and needs
        // a non-null tv.
        // An answer that comes after the dialog was closed has nowhere to show.
        if (!isAdded())
            return;
        // v is used on both paths, so it must not be null; every caller here passes one of the two
        // separator views.
        if (ifToast) {
            UiToast.makeText(getActivity(), message).show();
            v.setBackgroundColor(getResources().getColor(R.color.colorC));
        } else {
            v.setBackgroundColor(getResources().getColor(R.color.textPink));
            tv.setText(message);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 检查邮箱格式
     * @param mail 需要检查的邮箱
     * @return
     * 1.邮箱为空 false
     * 2.正确邮箱 true
     * 3.不正确邮箱 false
     */
    private Boolean checkMail(String mail){
        // Only emptiness and the presence of "@" are checked, so "a@" passes while "a.edu" fails
        // with the format toast; each failure toasts and returns false.
        if (mail.equals("")) {
            UiToast.makeText(getActivity(), "邮件地址不能为空").show();
            return false;
        }
        if (!mail.contains("@")) {
            UiToast.makeText(getActivity(), "邮件格式错误").show();
            return false;
        }
        return true;
    }

    // 根据条件置灰发送按钮
    private void unSelectSendCode(){
        // While the button is disabled, during a pending send or the countdown, its selected state
        // is left as it is, so text edits cannot change the countdown button's look.
        if(btn_send_code.isEnabled())
            btn_send_code.setSelected(false);
    }

    /**
     * 设置弹出的dialog的位置（贴着底部）和大小
     */
    @Override
    public void onStart() {
        // Window attributes are applied in onStart, once the dialog window exists; -1 and -2 are
        // MATCH_PARENT and WRAP_CONTENT, giving a full-width sheet docked at the bottom.
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = -1;//宽度撑满
        wl.height = -2;//高度撑开
        window.setAttributes(wl);
    }

    /*
     * 定义一个倒计时的内部类
     */
    class TimeCount extends CountDownTimer
    {
        /**
         * A non-static inner class, so its callbacks can reach btn_send_code of the enclosing
         * dialog.
         */
        private TimeCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished)
        {//计时过程显示
            // Disabled again on every tick; the seconds are truncated by integer division, so
            // 42500 ms left shows 42s.
            btn_send_code.setEnabled(false);
            btn_send_code.setText( String.format(Locale.getDefault(),"%ds后重新发送",millisUntilFinished / 1000) );
        }

        @Override
        public void onFinish()
        {//计时完毕时触发
            // Only the label and enabled state are restored; the selected state set by the
            // successful send stays.
            btn_send_code.setText("重新获取验证码");
            btn_send_code.setEnabled(true);
        }
    }
}
