/*
 * Lets the user choose between student and working roles, or skip. Each role card opens its own
 * info screen for a result, and each tap logs a click event under the page name "documentpage".
 * onActivityResult finishes this screen on any result and passes on RESULT_OK only when the child
 * screen returned it. The skip button finishes without setting an OK result. Callers can therefore
 * treat RESULT_OK as "role info saved".
 */
package com.iqiyi.lemon.ui.cert.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StatusBarUtil;

public class RoleSelectionFragment extends BaseFragment {
    /**
     * The two request codes are distinct, but onActivityResult does not check which one came back.
     */
    private static final int RequestCode_Edu = 0;
    private static final int RequestCode_Work = 1;

    private boolean isFromLogin = false;

    public RoleSelectionFragment() {
    }

    @Override protected int attachLayoutId() {
        return R.layout.layout_role_selection;
    }

    @Override
    protected String tag() {
        return "RoleSelectionFragment";
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        // The "isLogin" scheme param only switches the title text, and a missing param reads as
        // false.
        isFromLogin = Boolean.parseBoolean(getSchemeParams("isLogin"));
        StatusBarUtil.setStatusBarIcon((BaseActivity) getContext(),true,false);
        TextView tvTitle = view.findViewById(R.id.role_selection_title_main);
        tvTitle.setText(isFromLogin ? R.string.role_selection_title_after_login : R.string.role_selection_title_normal);

        view.findViewById(R.id.role_selection_not_now).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishes without setActivityResult, so the caller never sees RESULT_OK from the
                // skip path.
                finishActivity();
                StatisticService.getInstance().OnRseatClick(
                        getStatisticCe(),
                        getStatisticPage(),
                        "",
                        "withhold"
                );
            }
        });

        view.findViewById(R.id.role_selection_role_student).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean isNeedFinish = true;
                startActivityForResult(SchemeUtil.getEduInfoFormLoginScheme(isNeedFinish), RequestCode_Edu);
                StatisticService.getInstance().OnRseatClick(
                        getStatisticCe(),
                        getStatisticPage(),
                        "",
                        "student"
                );
            }
        });
        // Both role cards reuse the same item layout, so the description and avatar are looked up
        // inside each card's container rather than by unique ids.
        TextView tvStudent = view.findViewById(R.id.role_selection_role_student).findViewById(R.id.item_role_selection_desc);
        tvStudent.setText(R.string.role_selection_role_student);
        View ivStudent = view.findViewById(R.id.role_selection_role_student).findViewById(R.id.item_role_selection_avatar);
        ivStudent.setBackground(LemonApplication.getInstance().getResources().getDrawable(R.drawable.role_student));

        view.findViewById(R.id.role_selection_role_working).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(SchemeUtil.getWorkInfoScheme(true), RequestCode_Work);
                StatisticService.getInstance().OnRseatClick(
                        getStatisticCe(),
                        getStatisticPage(),
                        "",
                        "worker"
                );
            }
        });
        TextView tvWorking = view.findViewById(R.id.role_selection_role_working).findViewById(R.id.item_role_selection_desc);
        tvWorking.setText(R.string.role_selection_role_working);
        View ivWorking = view.findViewById(R.id.role_selection_role_working).findViewById(R.id.item_role_selection_avatar);
        ivWorking.setBackground(LemonApplication.getInstance().getResources().getDrawable(R.drawable.role_working));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        QiyiLog.d(tag(), "onActivityResult : " + requestCode + ", " + resultCode);

        // A cancelled or failed child screen still closes this one, and only an OK result is
        // passed up.
        if (resultCode == Activity.RESULT_OK) {
            setActivityResult(Activity.RESULT_OK);
        }
        finishActivity();
    }

    /**
     * Page name reported with every click event logged above.
     */
    @Override
    protected String getStatisticPage() {
        return "documentpage";
    }

}
