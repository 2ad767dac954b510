/*
 * Acts as an invisible relay that walks the user through up to two info screens and then reports
 * one outcome to InfoAuthManager. initView reads its settings from scheme params and either opens
 * one screen with startActivityForResult or ends at once. onActivityResult picks the next step
 * from the request code, which doubles as the step number. Step 0 may chain into step 1 when no
 * name info exists yet. isEduWorkInfoSucceed carries the step-0 result into the step-1 handling.
 * Each path ends by finishing this activity and calling handleBehaviorSubject with subjectId, a
 * flag and delayMS.
 */
package com.iqiyi.lemon.ui.cert.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.ui.cert.manager.InfoAuthManager;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StatusBarUtil;
import com.iqiyi.lemon.utils.StringUtil;

public class InfoAuthInterceptorFragment extends BaseFragment {
    private int step;
    private String subjectId = null;
    private int delayMS = 0;
    private boolean isContinueIfSkipped = false;
    private boolean isAfterLogin = false;

    /**
     * Starts true, so a flow that begins at step 1 depends only on the name screen's result.
     */
    private boolean isEduWorkInfoSucceed = true;

    public InfoAuthInterceptorFragment() {
    }

    @Override protected int attachLayoutId() {
        return R.layout.fragment_info_auth_interceptor;
    }
    @Override protected String tag() {
        return "InfoAuthInterceptorFragment";
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        StatusBarUtil.setStatusBarIcon((BaseActivity) getContext(),true,false);

        subjectId = getSchemeParams("info_auth_subject_id");
        // The step and delay params must be decimal integers, because Integer.parseInt throws on
        // null or other text; the boolean params read as false unless they equal "true" in any
        // case.
        step = Integer.parseInt(getSchemeParams("info_auth_step"));
        delayMS = Integer.parseInt(getSchemeParams("info_auth_delay_ms"));
        isContinueIfSkipped = Boolean.parseBoolean(getSchemeParams("info_auth_continue_if_skipped"));
        isAfterLogin = Boolean.parseBoolean(getSchemeParams("info_auth_is_after_login"));
        String targetScheme = null;
        if (step == 0) {
            targetScheme = SchemeUtil.getRoleSelectionScheme(isAfterLogin);
        } else if (step == 1) {
            boolean isNeedFinish = true;
            targetScheme = SchemeUtil.getEduInfoNameScheme(isNeedFinish);
        }

        QiyiLog.d(tag(), "initView : " + subjectId + ", " + step + ", " + targetScheme);
        // A step other than 0 or 1 leaves targetScheme null, so the else branch finishes at once
        // and reports false.
        if (!StringUtil.isEmpty(targetScheme)) {
            // Passing step as the request code lets onActivityResult tell the two screens apart.
            startActivityForResult(targetScheme, step);
        } else {
            finishActivity();
            boolean isGoTargetProfileUrl = false;
            InfoAuthManager.getInstance().handleBehaviorSubject(subjectId, isGoTargetProfileUrl, delayMS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        QiyiLog.d(tag(), "onActivityResult : " + requestCode + ", " + resultCode);

        // Request 0 is the step-0 screen; an OK result, or a skip when isContinueIfSkipped is set,
        // goes on, and anything else reports false.
        if (requestCode == 0) {
            isEduWorkInfoSucceed = resultCode == Activity.RESULT_OK;
            boolean isNeedCallbackSubject = isEduWorkInfoSucceed || isContinueIfSkipped;

            if (isNeedCallbackSubject) {
                if (InfoAuthManager.getInstance().hasNameInfo()) {
                    finishActivity();
                    InfoAuthManager.getInstance().handleBehaviorSubject(subjectId, isEduWorkInfoSucceed, delayMS);
                } else {
                    // Without name info the flow chains into the name screen as request 1 and
                    // stays open until that result comes back.
                    startActivityForResult(SchemeUtil.getEduInfoNameScheme(true), 1);
                }
            } else {
                finishActivity();
                boolean mIsGoTargetProfileUrl = false;
                InfoAuthManager.getInstance().handleBehaviorSubject(subjectId, mIsGoTargetProfileUrl, delayMS);
            }
        } else if (requestCode == 1) {
            finishActivity();
            // Example: step-0 OK, then name screen OK, gives true; starting at step 1, the default
            // true makes the flag equal to that screen's result.
            boolean isGoTargetProfileUrl = isEduWorkInfoSucceed && resultCode == Activity.RESULT_OK;
            InfoAuthManager.getInstance().handleBehaviorSubject(subjectId, isGoTargetProfileUrl, delayMS);
        }
    }
}
