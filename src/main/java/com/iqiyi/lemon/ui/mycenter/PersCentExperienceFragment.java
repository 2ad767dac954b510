/*
 * Shows a user's education and work history, and for the signed-in user also offers entry points
 * to add entries. refresh starts one network query per requested section and sets a busy flag for
 * each. Each reply fills or clears its shared list, then clears its flag on the UI thread. Once
 * every requested flag is clear, onLoadDataPost rebuilds the visible body from both lists, hides
 * the loading view and may notify a listener. Which areas appear depends on whether the queried
 * uid equals the signed-in uid and on which of the two lists are empty.
 */
package com.iqiyi.lemon.ui.mycenter;

import android.content.Intent;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseUiFragment;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.data.bean.EducationInfoBean;
import com.iqiyi.lemon.service.data.bean.WorkInfoBean;
import com.iqiyi.lemon.service.netstate.NetstateService;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.ui.localalbum.view.LoadingView;
import com.iqiyi.lemon.ui.mycenter.item.EducationExperienceItemView;
import com.iqiyi.lemon.ui.mycenter.item.WorkExperienceItemView;
import com.iqiyi.lemon.ui.mycenter.model.UiEducationInfo;
import com.iqiyi.lemon.ui.mycenter.model.UiWorkInfo;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.UiUtil;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 经历Module
 */
public class PersCentExperienceFragment extends BaseUiFragment {
    /**
     * Shared by the load callbacks and the view-building methods; always refilled in place with
     * clear and add, never replaced, so the accessors always return the same list.
     */
    private final ArrayList<UiEducationInfo> eduInfos = new ArrayList<>();
    private final ArrayList<UiWorkInfo> workInfos = new ArrayList<>();
    protected ArrayList<UiEducationInfo> getEduInfos() {
        return eduInfos;
    }
    protected ArrayList<UiWorkInfo> getWorkInfos() {
        return workInfos;
    }

    /**
     * Busy flags: set true before a section's query starts and set false on the UI thread when it
     * ends; checkDataRefreshComplete reads them to decide when both sections have finished.
     */
    private boolean isEducationDataRefreshing = false;
    private boolean isWorkDataRefreshing = false;

    /**
     * Signed-in user's id, read from PassportService in initData; it is sent with each query and
     * compared with uidQueried to pick the master or guest layout.
     */
    private long masterUid;
    /**
     * Id of the profile being shown, taken from the "uid_queried" scheme parameter, or 0 when that
     * parameter is missing or not valid.
     */
    private long uidQueried;

    private ConstraintLayout clTitle;
    private ConstraintLayout clBottom;
    private ConstraintLayout clBody;
    // Experience Area
    private NestedScrollView svExperienceArea;
    // Guest Empty Area
    private ConstraintLayout clGuestExperienceEmptyArea;
    // Education Module
    // Education Empty Area
    private ConstraintLayout clMasterEduEmptyArea;
    // Education Experience Area
    private ConstraintLayout clEducationExperienceArea;
    /**
     * Holds one generated item view per list entry; updateLLEducationExperienceArea rebuilds it on
     * each refresh.
     */
    private LinearLayout llEducationExperienceArea;
    private ConstraintLayout clEducationExperienceAddArea;
    private Group groupEducationExperienceAdd;

    private TextView tvEducationAreaDesc;
    // Work Module
    // Master Work Empty Area
    private ConstraintLayout clMasterWorkEmptyArea;
    // Work Experience Area
    private ConstraintLayout clWorkExperienceArea;
    /**
     * Holds one generated item view per work entry; updateLLWorkExperienceArea rebuilds it on each
     * refresh.
     */
    private LinearLayout llWorkExperienceArea;
    private ConstraintLayout clWorkExperienceAddArea;
    private Group groupWorkExperienceAdd;

    private TextView tvWorkAreaDesc;
    private LoadingView loadingView;

    /**
     * Callback fired after a refresh whose caller passed isNeedNotifyRefreshComplete as true, once
     * both the data and the body have been updated.
     */
    public interface OnStatusUpdateListener {
        void onRefreshComplete();
    }
    private OnStatusUpdateListener onStatusUpdateListener;

    private Handler handler = new Handler();

    public void setOnStatusUpdateListener(OnStatusUpdateListener onStatusUpdateListener) {
        this.onStatusUpdateListener = onStatusUpdateListener;
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_experience;
    }

    /**
     * Chooses which sections a refresh reloads; checkDataRefreshComplete uses the same value to
     * decide which busy flags must clear before the body is rebuilt.
     */
    public enum RefreshType {
        Refresh_Type_None,
        Refresh_Type_All,
        Refresh_Type_Education_Only,
        Refresh_Type_Work_Only
    }

    /**
     * The type of the most recent refresh call; completion checks compare against this value and
     * not against the type of the call that started a given query.
     */
    private RefreshType refreshType = RefreshType.Refresh_Type_None;

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        super.initView(view, inflater);
        // initData must run first because the body layout and both queries depend on masterUid and
        // uidQueried; the setup calls must run before refresh so the views exist when results
        // arrive.
        initData();
        setupTitleBar(view);
        setupBody(view);
        setupBottomBar(view);
        // The first load reloads both sections and asks for no listener notification.
        refresh(RefreshType.Refresh_Type_All, false);
    }

    @Override
    protected String tag() {
        return "PersCentExperienceFragment";
    }

    protected void initData() {
        masterUid = PassportService.getInstance().getUserIdAsLong();
        uidQueried = getUidQueriedFromSchemeParam();
    }

    private long getUidQueriedFromSchemeParam() {
        // A value that is present but not numeric makes Long.parseLong throw
        // NumberFormatException.
        String uidParm = getSchemeParams("uid_queried");
        if (StringUtil.isValid(uidParm)) {
            return Long.parseLong(uidParm);
        }
        return 0;
    }

    private boolean checkUidMaster() {
        // Master mode means the viewer is looking at their own profile, for example masterUid 42
        // and uidQueried 42; any other pair gives guest mode.
        return (uidQueried == masterUid)? true : false;
    }

    protected void setupTitleBar(View view) {
        clTitle = view.findViewById(R.id.cl_title);

        // The title bar and the bottom bar are looked up and then hidden straight away, so in this
        // class they never show.
        hideTitleBar();
    }

    protected void hideTitleBar() {
        clTitle.setVisibility(View.GONE);
    }

    protected void setupBottomBar(View view) {
        clBottom = view.findViewById(R.id.cl_bottom);

        hideBottomBar();
    }

    protected void hideBottomBar() {
        clBottom.setVisibility(View.GONE);
    }

    protected void setupBody(View view) {
        clBody = view.findViewById(R.id.cl_body);

        svExperienceArea = view.findViewById(R.id.sv_experience_area);

        clGuestExperienceEmptyArea = view.findViewById(R.id.cl_guest_experience_empty_area);

        clMasterEduEmptyArea = view.findViewById(R.id.cl_master_edu_empty_area);
        clEducationExperienceArea = view.findViewById(R.id.cl_education_experience_area);
        llEducationExperienceArea = view.findViewById(R.id.ll_education_experience_area);
        clEducationExperienceAddArea = view.findViewById(R.id.cl_education_experience_add_area);
        tvEducationAreaDesc = view.findViewById(R.id.tv_education_area_desc);

        clMasterWorkEmptyArea = view.findViewById(R.id.cl_master_work_empty_area);
        clWorkExperienceArea = view.findViewById(R.id.cl_work_experience_area);
        llWorkExperienceArea = view.findViewById(R.id.ll_work_experience_area);
        clWorkExperienceAddArea = view.findViewById(R.id.cl_work_experience_add_area);
        tvWorkAreaDesc = view.findViewById(R.id.tv_work_area_desc);

        groupEducationExperienceAdd = view.findViewById(R.id.group_education_experience_add);
        groupWorkExperienceAdd = view.findViewById(R.id.group_work_experience_add);

        // The add row under a list and the master empty placeholder both open the same add screen;
        // the work pair below works the same way.
        clEducationExperienceAddArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddEducationExperience();
            }
        });
        clMasterEduEmptyArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddEducationExperience();
            }
        });
        clWorkExperienceAddArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddWorkExperience();
            }
        });
        clMasterWorkEmptyArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddWorkExperience();
            }
        });
    }

    private void startAddEducationExperience() {
        Intent intent = SchemeUtil.getIntent(getContext(), SchemeUtil.getEduInfoFormLoginScheme(false));
        // Request code 120 is matched in onActivityResult so that only the education section
        // reloads.
        startActivityForResult(intent, 120);
    }

    private void startAddWorkExperience() {
        Intent intent = SchemeUtil.getIntent(getContext(), SchemeUtil.getWorkInfoScheme(false));
        // Request code 121 is matched in onActivityResult so that only the work section reloads.
        startActivityForResult(intent, 121);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The section reloads whatever the result code is, so a cancelled form also triggers a
        // query.
        if (requestCode == 120) {
            refresh(RefreshType.Refresh_Type_Education_Only, false);
        } else if (requestCode == 121) {
            refresh(RefreshType.Refresh_Type_Work_Only, false);
        }
    }

    /**
     * Runs only from onLoadDataPost, after every requested load has finished, so both lists are
     * final when the layout is chosen.
     */
    private void setBody() {
        if (checkUidMaster()) {
            setBodyForMaster();
        } else {
            setBodyForGuest();
        }
    }

    private void setBodyForMaster() {
        // Each section is handled on its own: an empty list shows its clickable master
        // placeholder, and a list with entries shows its module. The guest empty area is hidden in
        // all four cases.
        if (getEduInfos().isEmpty() && getWorkInfos().isEmpty()) {
            /** Work Module **/
            // Master Work Empty Area
            showMasterWorkEmptyArea();
            // Work Module
            hideWorkModule();
            /** Education Module **/
            // Master Education Empty Area
            showMasterEducationEmptyArea();
            // Education Module
            hideEducationModule();
        } else if (getEduInfos().isEmpty() && !getWorkInfos().isEmpty()) {
            /** Work Module **/
            // Master Work Empty Area
            hideMasterWorkEmptyArea();
            // Work Module
            showWorkModule();
            /** Education Module **/
            // Master Education Empty Area
            showMasterEducationEmptyArea();
            // Education Module
            hideEducationModule();
        } else if (!getEduInfos().isEmpty() && getWorkInfos().isEmpty()) {
            /** Work Module **/
            // Master Work Empty Area
            showMasterWorkEmptyArea();
            // Work Module
            hideWorkModule();
            /** Education Module **/
            // Master Education Empty Area
            hideMasterEducationEmptyArea();
            // Education Module
            showEducationModule();
        } else {
            /** Work Module **/
            // Master Work Empty Area
            hideMasterWorkEmptyArea();
            // Work Module
            showWorkModule();
            /** Education Module **/
            // Master Education Empty Area
            hideMasterEducationEmptyArea();
            // Education Module
            showEducationModule();
        }
        // Guest Empty Area
        hideGuestEmptyArea();
    }

    private void setBodyForGuest() {
        // A guest never sees the clickable placeholders; only when both lists are empty does the
        // single guest empty area appear, and otherwise each section shows exactly when it has
        // entries.
        if (getEduInfos().isEmpty() && getWorkInfos().isEmpty()) {
            /** Work Module **/
            // Work Module
            hideWorkModule();
            /** Education Module **/
            // Education Module
            hideEducationModule();
            // Guest Empty Area
            showGuestEmptyArea();
        } else if (getEduInfos().isEmpty() && !getWorkInfos().isEmpty()) {
            /** Work Module **/
            // Work Module
            showWorkModule();
            /** Education Module **/
            // Education Module
            hideEducationModule();
            // Guest Empty Area
            hideGuestEmptyArea();
        } else if (!getEduInfos().isEmpty() && getWorkInfos().isEmpty()) {
            /** Work Module **/
            // Work Module
            hideWorkModule();
            /** Education Module **/
            // Education Module
            showEducationModule();
            // Guest Empty Area
            hideGuestEmptyArea();
        } else {
            /** Work Module **/
            // Work Module
            showWorkModule();
            /** Education Module **/
            // Education Module
            showEducationModule();
            // Guest Empty Area
            hideGuestEmptyArea();
        }
        // Master Work Empty Area
        hideMasterWorkEmptyArea();
        // Master Education Empty Area
        hideMasterEducationEmptyArea();
    }

    // Work Module
    private void showWorkModule() {
        clWorkExperienceArea.setVisibility(View.VISIBLE);
        // The description text and the add-row rule both depend on master mode, so the same module
        // serves both viewers.
        tvWorkAreaDesc.setText(checkUidMaster()? R.string.master_work_area_desc : R.string.guest_work_area_desc);
        updateLLWorkExperienceArea();

        // The add row appears only for the master and only while there are fewer than 5 entries:
        // with 4 entries it is visible, with 5 it is gone.
        clWorkExperienceAddArea.setVisibility(checkUidMaster() && getWorkInfos().size() < 5? View.VISIBLE : View.GONE);
    }
    private void hideWorkModule() {
        clWorkExperienceArea.setVisibility(View.GONE);
    }
    // Master Work Empty Area
    private void showMasterWorkEmptyArea() {
        clMasterWorkEmptyArea.setVisibility(View.VISIBLE);
    }
    private void hideMasterWorkEmptyArea() {
        clMasterWorkEmptyArea.setVisibility(View.GONE);
    }
    /** Work Module **/

    /** Education Module **/
    // Education Module
    private void showEducationModule() {
        clEducationExperienceArea.setVisibility(View.VISIBLE);
        // The margin is set before the list is rebuilt so the section is placed correctly once it
        // becomes visible.
        adjustEducationModuleTopMargin();
        tvEducationAreaDesc.setText(checkUidMaster()? R.string.master_education_area_desc : R.string.guest_education_area_desc);
        updateLLEducationExperienceArea();

        // Same cap as the work module: the master can add while fewer than 5 education entries
        // exist.
        clEducationExperienceAddArea.setVisibility(checkUidMaster() && getEduInfos().size() < 5? View.VISIBLE : View.GONE);
    }
    private void hideEducationModule() {
        clEducationExperienceArea.setVisibility(View.GONE);
    }
    private void adjustEducationModuleTopMargin() {
        // Master layouts keep whatever margin the layout file gives; only the guest layout is
        // adjusted.
        if (!checkUidMaster()) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) clEducationExperienceArea.getLayoutParams();
            // When work is empty in guest mode, the work module is hidden and education is the top
            // block, so its gap drops to 0dp; otherwise it keeps 25dp below the work module.
            if (getWorkInfos().isEmpty() && !getEduInfos().isEmpty()) {
                params.topMargin = UiUtil.dip2px(getContext(), 0);
            } else {
                params.topMargin = UiUtil.dip2px(getContext(), 25);
            }
        }
    }
    // Master Education Empty Area
    private void showMasterEducationEmptyArea() {
        clMasterEduEmptyArea.setVisibility(View.VISIBLE);
    }
    private void hideMasterEducationEmptyArea() {
        clMasterEduEmptyArea.setVisibility(View.GONE);
    }
    /** Education Module **/

    /** Guest Empty Area **/
    private void showGuestEmptyArea() {
        clGuestExperienceEmptyArea.setVisibility(View.VISIBLE);
    }
    private void hideGuestEmptyArea() {
        clGuestExperienceEmptyArea.setVisibility(View.GONE);
    }
    /** Guest Empty Area **/

    private void showExperienceModule() {
    }
    private void hideExperienceModule() {
    }

    private void showLLEducationExperienceArea() {
        llEducationExperienceArea.setVisibility(View.VISIBLE);
    }
    private void hideLLEducationExperienceArea() {
        llEducationExperienceArea.setVisibility(View.GONE);
    }

    private void showLLWorkExperienceArea() {
        llWorkExperienceArea.setVisibility(View.VISIBLE);
    }
    private void hideLLWorkExperienceArea() {
        llWorkExperienceArea.setVisibility(View.GONE);
    }

    /**
     * An empty list only hides the container; a non-empty list is fully rebuilt each time, so old
     * item views never pile up across refreshes.
     */
    protected void updateLLEducationExperienceArea() {
        if (getEduInfos().isEmpty()) {
            hideLLEducationExperienceArea();
        } else {
            if (!getEduInfos().isEmpty()) {
                // Clearing first is what keeps a second refresh from adding duplicate rows next to
                // the old ones.
                llEducationExperienceArea.removeAllViews();
            }
            for (UiEducationInfo uiEducationInfo : getEduInfos()) {
                EducationExperienceItemView educationExperienceItemView = getEducationExperienceItemView();
                educationExperienceItemView.setView(uiEducationInfo);
                llEducationExperienceArea.addView(educationExperienceItemView);
            }
            showLLEducationExperienceArea();
            setScrollView();
        }
    }

    /**
     * A new item view is created for each entry; subclasses can override this factory to supply
     * another item view.
     */
    protected EducationExperienceItemView getEducationExperienceItemView() {
        return new EducationExperienceItemView(getContext());
    }

    /**
     * Same rebuild rule as the education list: hide when empty, otherwise remove all rows and add
     * one view per entry in list order.
     */
    protected void updateLLWorkExperienceArea() {
        if (getWorkInfos().isEmpty()) {
            hideLLWorkExperienceArea();
        } else {
            if (!getWorkInfos().isEmpty()) {
                llWorkExperienceArea.removeAllViews();
            }
            for (UiWorkInfo uiWorkInfo : getWorkInfos()) {
                WorkExperienceItemView workExperienceItemView = getWorkExperienceItemView();
                workExperienceItemView.setView(uiWorkInfo);
                llWorkExperienceArea.addView(workExperienceItemView);
            }
            showLLWorkExperienceArea();
            setScrollView();
        }
    }

    protected WorkExperienceItemView getWorkExperienceItemView() {
        return new WorkExperienceItemView(getContext());
    }

    private void setScrollView() {
    }

    /**
     * The loading view is attached to this container; subclasses can override it to cover a
     * different area.
     */
    protected ViewGroup getBodyView() {
        return clBody;
    }

    @Override
    public void showLoadingView() {
        // The loading view is created lazily on first use and reused after that; the isShowing
        // checks let overlapping show and hide calls pass harmlessly.
        if (loadingView == null) {
            loadingView = new LoadingView(this, getBodyView());
        }
        if (!loadingView.isShowing()) {
            loadingView.show();
        }
    }

    @Override
    public void hideLoadingView() {
        if (loadingView != null && loadingView.isShowing()) {
            loadingView.dismiss();
        }
    }

    /**
     * Stores the type and the notify choice before starting the queries, because the completion
     * path reads both fields. Refresh_Type_None only shows the loading view and starts no query.
     */
    public void refresh(RefreshType refreshType, boolean isNeedNotifyRefreshComplete) {
        this.refreshType = refreshType;
        // Replaced by each call, so the most recent refresh decides whether the listener is told.
        this.isNeedNotifyRefreshComplete = isNeedNotifyRefreshComplete;
        onLoadDataPre();
        if (refreshType == RefreshType.Refresh_Type_All) {
            updateEducationData();
            updateWorkData();
        } else if (refreshType == RefreshType.Refresh_Type_Education_Only) {
            updateEducationData();
        } else if (refreshType == RefreshType.Refresh_Type_Work_Only) {
            updateWorkData();
        }
    }

    private boolean isNeedNotifyRefreshComplete = false;

    private void onLoadDataPre() {
        showLoadingView();
    }

    /**
     * The order matters: the body is rebuilt from the finished lists before the loader is hidden
     * and before the listener hears that the refresh is done.
     */
    private void onLoadDataPost() {
        setBody();
        hideLoadingView();
        notifyDataRefreshComplete();
    }

    private void notifyDataRefreshComplete() {
        if (isNeedNotifyRefreshComplete && onStatusUpdateListener != null) {
            onStatusUpdateListener.onRefreshComplete();
        }
    }

    private void onLoadEducationDataPre() {
        isEducationDataRefreshing = true;
    }

    private void onLoadEducationDataPost() {
        // Clearing the flag and checking completion both happen inside the posted runnable, so
        // every flag update and body rebuild runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isEducationDataRefreshing = false;
                // During a Refresh_Type_All load, the first reply to arrive finds the other flag
                // still set and does nothing; only the second reply rebuilds the body.
                if (checkDataRefreshComplete()) {
                    onLoadDataPost();
                }
            }
        });
    }

    private void onLoadWorkDataPre() {
        isWorkDataRefreshing = true;
    }

    private void onLoadWorkDataPost() {
        // Mirrors the education completion: the work flag clears on the UI thread, then the shared
        // completion check runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isWorkDataRefreshing = false;
                if (checkDataRefreshComplete()) {
                    onLoadDataPost();
                }
            }
        });
    }

    /**
     * Example: with Refresh_Type_All, after education finishes the flags are false and true,
     * giving false; after work finishes both are false, giving true. A single-section type looks
     * only at its own flag.
     */
    private boolean checkDataRefreshComplete() {
        boolean isRefreshComplete = false;
        if (refreshType == RefreshType.Refresh_Type_All) {
            if (!isEducationDataRefreshing && !isWorkDataRefreshing) {
                isRefreshComplete = true;
            }
        } else if (refreshType == RefreshType.Refresh_Type_Education_Only) {
            if (!isEducationDataRefreshing) {
                isRefreshComplete = true;
            }
        } else if (refreshType == RefreshType.Refresh_Type_Work_Only) {
            if (!isWorkDataRefreshing) {
                isRefreshComplete = true;
            }
        } else {
            // nothing is being refreshed
            isRefreshComplete = true;
        }
        return isRefreshComplete;
    }

    public void updateEducationData() {
        getEducationExperienceInfo();
    }

    private void onLoadEducationDataSuccess(EducationInfoBean educationInfoBean) {
        // The old entries are dropped before the new ones are converted; isDataInvalid has already
        // made sure that data is not null, and the server's order is kept.
        getEduInfos().clear();
        for (EducationInfoBean.EducationInfoItemBean educationInfoItemBean : educationInfoBean.data) {
            UiEducationInfo uiEducationInfo = UiEducationInfo.convertEducationInfoItemBean(educationInfoItemBean);
            getEduInfos().add(uiEducationInfo);
        }
    }

    private void onLoadEducationDataError() {
        // Any failed or invalid load empties the list, so the body shows the empty state rather
        // than old entries.
        getEduInfos().clear();
    }

    private void getFakeWorkExperienceData() {
        UiEducationInfo uiEducationInfo1 = new UiEducationInfo();
        uiEducationInfo1.setUniversity("清华大学");
        uiEducationInfo1.setAcademy("计算机学院");
        uiEducationInfo1.setDegree("本科");
        uiEducationInfo1.setAdmissionYear(2000);
        getEduInfos().add(uiEducationInfo1);
        UiEducationInfo uiEducationInfo2 = new UiEducationInfo();
        uiEducationInfo2.setUniversity("清华大学");
        uiEducationInfo2.setAcademy("计算机学院");
        uiEducationInfo2.setDegree("硕士");
        uiEducationInfo2.setAdmissionYear(2004);
        getEduInfos().add(uiEducationInfo2);
        UiEducationInfo uiEducationInfo3 = new UiEducationInfo();
        uiEducationInfo3.setUniversity("清华大学");
        uiEducationInfo3.setAcademy("计算机学院");
        uiEducationInfo3.setDegree("博士");
        uiEducationInfo3.setAdmissionYear(2007);
        getEduInfos().add(uiEducationInfo3);
        UiEducationInfo uiEducationInfo4 = new UiEducationInfo();
        uiEducationInfo4.setUniversity("清华大学");
        uiEducationInfo4.setAcademy("计算机学院");
        uiEducationInfo4.setDegree("博士后");
        uiEducationInfo4.setAdmissionYear(2011);
        getEduInfos().add(uiEducationInfo4);
    }

    public void updateWorkData() {
        getWorkExperienceInfo();
    }

    private void onLoadWorkDataSuccess(WorkInfoBean workInfoBean) {
        // Replaces the list with the converted server items in their received order; data is known
        // to be non-null at this point.
        getWorkInfos().clear();
        for (WorkInfoBean.WorkInfoItemBean workInfoItemBean : workInfoBean.data) {
            UiWorkInfo uiWorkInfo = UiWorkInfo.convertWorkInfoItemBean(workInfoItemBean);
            getWorkInfos().add(uiWorkInfo);
        }
    }

    private void onLoadWorkDataError() {
        // As with education, an error leaves an empty list, which leads to the empty placeholder
        // or a hidden module.
        getWorkInfos().clear();
    }

    private void getFakeEducationExperienceData() {
        UiWorkInfo uiWorkInfo1 = new UiWorkInfo();
        uiWorkInfo1.setCompany("示例科技");
        uiWorkInfo1.setJobPosition("初级工程师");
        uiWorkInfo1.setHireDate("2012");
        getWorkInfos().add(uiWorkInfo1);
        UiWorkInfo uiWorkInfo2 = new UiWorkInfo();
        uiWorkInfo2.setCompany("示例科技");
        uiWorkInfo2.setJobPosition("中级工程师");
        uiWorkInfo2.setHireDate("2013");
        getWorkInfos().add(uiWorkInfo2);
        UiWorkInfo uiWorkInfo3 = new UiWorkInfo();
        uiWorkInfo3.setCompany("示例科技");
        uiWorkInfo3.setJobPosition("高级工程师");
        uiWorkInfo3.setHireDate("2014");
        getWorkInfos().add(uiWorkInfo3);
        UiWorkInfo uiWorkInfo4 = new UiWorkInfo();
        uiWorkInfo4.setCompany("示例科技");
        uiWorkInfo4.setJobPosition("研究员");
        uiWorkInfo4.setHireDate("2015");
        getWorkInfos().add(uiWorkInfo4);
        UiWorkInfo uiWorkInfo5 = new UiWorkInfo();
        uiWorkInfo5.setCompany("示例科技");
        uiWorkInfo5.setJobPosition("高级研究员");
        uiWorkInfo5.setHireDate("2016");
        getWorkInfos().add(uiWorkInfo5);
    }

    private void getEducationExperienceInfo() {
        // With no network, no request is sent, but the same start, clear and completion steps
        // still run, so the busy flag and the loading view are released as they are after a real
        // reply.
        if (NetstateService.hasNetwork()) {
            onLoadEducationDataPre();
            LemonApi.getInstance().queryEducationInfo(masterUid, uidQueried, new Callback<EducationInfoBean>() {
                @Override
                public void onResponse(Call<EducationInfoBean> call, Response<EducationInfoBean> response) {
                    // Only HTTP 200 counts as a server success; any other status, or a transport
                    // failure in onFailure, goes to the error path with a null body.
                    if (response.code() == 200) {
                        onResult(true, response.body());
                    } else {
                        onResult(false, null);
                    }
                }

                @Override
                public void onFailure(Call<EducationInfoBean> call, Throwable t) {
                    onResult(false, null);
                }

                // Both branches end in onLoadEducationDataPost, so the busy flag is cleared once
                // per request whether the reply succeeds or fails.
                protected void onResult(boolean isServerSuccess, EducationInfoBean educationInfoBean) {
                    if (isServerSuccess) {
                        if (isDataInvalid(educationInfoBean)) {
                            onLoadEducationDataError();
                        } else {
                            onLoadEducationDataSuccess(educationInfoBean);
                        }
                    } else {
                        onLoadEducationDataError();
                    }
                    onLoadEducationDataPost();
                }

                // Treats a reply as invalid when the body, its code or its data is null, or when
                // the code differs from the expected success code string; an invalid reply is
                // handled exactly like a failed request.
                private boolean isDataInvalid(EducationInfoBean educationInfoBean) {
                    if (educationInfoBean == null) {
                        return true;
                    }
                    if (educationInfoBean.code == null) {
                        return true;
                    }
                    if ((educationInfoBean.code != null) && !educationInfoBean.code.contentEquals("A00000")) {
                        return true;
                    }
                    if (educationInfoBean.data == null) {
                        // 无数据
                        return true;
                    }
                    return false;
                }
            });
        } else {
            onLoadEducationDataPre();
            getEduInfos().clear();
            onLoadEducationDataPost();
        }
    }

    private void getWorkExperienceInfo() {
        // Same flow as the education query: busy flag, async query with both uids, validation,
        // then completion on the UI thread, with an offline branch that completes straight away
        // with an empty list.
        if (NetstateService.hasNetwork()) {
            onLoadWorkDataPre();
            LemonApi.getInstance().queryWorkInfo(masterUid, uidQueried, new Callback<WorkInfoBean>() {
                @Override
                public void onResponse(Call<WorkInfoBean> call, Response<WorkInfoBean> response) {
                    if (response.code() == 200) {
                        onResult(true, response.body());
                    } else {
                        onResult(false, null);
                    }
                }

                @Override
                public void onFailure(Call<WorkInfoBean> call, Throwable t) {
                    onResult(false, null);
                }

                // The completion call runs after both outcomes, so the work flag is always cleared
                // once per request.
                protected void onResult(boolean isServerSuccess, WorkInfoBean workInfoBean) {
                    if (isServerSuccess) {
                        if (isDataInvalid(workInfoBean)) {
                            onLoadWorkDataError();
                        } else {
                            onLoadWorkDataSuccess(workInfoBean);
                        }
                    } else {
                        onLoadWorkDataError();
                    }
                    onLoadWorkDataPost();
                }

                // Applies the same checks as the education reply: a null body, a null or
                // unexpected code, or null data sends the reply down the error path.
                private boolean isDataInvalid(WorkInfoBean workInfoBean) {
                    if (workInfoBean == null) {
                        return true;
                    }
                    if (workInfoBean.code == null) {
                        return true;
                    }
                    if ((workInfoBean.code != null) && !workInfoBean.code.contentEquals("A00000")) {
                        return true;
                    }
                    if (workInfoBean.data == null) {
                        // 无数据
                        return true;
                    }
                    return false;
                }
            });
        } else {
            onLoadWorkDataPre();
            getWorkInfos().clear();
            onLoadWorkDataPost();
        }
    }
}
