/*
 * Shows one work entry in the personal center. Each constructor inflates the row layout and looks
 * up the company and details text views, so setView can fill them later from a UiWorkInfo. The
 * company goes on the first line and the position and hire date go on the second.
 */
package com.iqiyi.lemon.ui.mycenter.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.ui.mycenter.model.UiWorkInfo;

/**
 * 个人中心工作信息item
 */
public class WorkExperienceItemView extends RelativeLayout {
    private Context context;

    private TextView tvCompany;
    private TextView tvOtherInfos;

    public WorkExperienceItemView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public WorkExperienceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public WorkExperienceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }


    /**
     * Every constructor ends here, so both text views are found before setView can run. The
     * inflated root is added as this layout's child.
     */
    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(attachLayoutId(), null);
        addView(view);
        initView(context, view);
    }

    private void initView(Context context, View view) {
        tvCompany = view.findViewById(R.id.tv_work_company);
        tvOtherInfos = view.findViewById(R.id.tv_work_other_infos);
    }

    /**
     * A null info returns early and leaves the earlier text on screen.
     */
    public void setView(UiWorkInfo workInfo) {
        if (workInfo != null) {
            tvCompany.setText(workInfo.getCompany());
            // The position and hire date are joined by two spaces and followed by 年入职. Because the
            // hire date is formatted with %s, it prints as it is, and a null prints as null.
            String otherInfos = String.format("%s  %s年入职", workInfo.getJobPosition(), workInfo.getHireDate());
            tvOtherInfos.setText(otherInfos);
        }
    }

    private int attachLayoutId() {
        return R.layout.item_work_experience;
    }

    private String tag() {
        return "WorkExperienceItemView";
    }
}
