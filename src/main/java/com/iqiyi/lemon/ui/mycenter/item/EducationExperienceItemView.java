/*
 * Shows one education entry in the personal center. Each constructor inflates the row layout and
 * looks up its two text views, so setView can fill them later from a UiEducationInfo. The first
 * line shows the university, and the second joins academy, degree and admission year.
 */
package com.iqiyi.lemon.ui.mycenter.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.ui.mycenter.model.UiEducationInfo;

/**
 * 个人中心学校信息item
 */
public class EducationExperienceItemView extends RelativeLayout {
    private Context context;
    private TextView tvUniversity;
    private TextView tvOtherInfos;

    public EducationExperienceItemView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public EducationExperienceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public EducationExperienceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }


    /**
     * Every constructor ends here, so the text views are found before setView can run. The layout
     * is inflated without a parent and then added as this layout's child.
     */
    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(attachLayoutId(), null);
        addView(view);
        initView(context, view);
    }

    private void initView(Context context, View view) {
        tvUniversity = view.findViewById(R.id.tv_education_university);
        tvOtherInfos = view.findViewById(R.id.tv_education_other_infos);
    }

    /**
     * A null info returns early and leaves whatever text was shown before.
     */
    public void setView(UiEducationInfo educationInfo) {
        if (educationInfo != null) {
            tvUniversity.setText(educationInfo.getUniversity());
            // The fields are separated by two spaces and the year gets the 级 suffix, so academy A,
            // degree 硕士 and year 15 give "A  硕士  15级". A null academy or degree prints as the text
            // null.
            String otherInfos = String.format("%s  %s  %d级", educationInfo.getAcademy(), educationInfo.getDegree(), educationInfo.getAdmissionYear());
            tvOtherInfos.setText(otherInfos);
        }
    }

    private int attachLayoutId() {
        return R.layout.item_education_experience;
    }

    private String tag() {
        return "EducationExperienceItemView";
    }
}
