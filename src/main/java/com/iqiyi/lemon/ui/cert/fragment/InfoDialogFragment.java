/*
 * Shows a pick list of colleges, departments or the three diploma levels in a dialog sized to the
 * screen. Its settings are stored in the fragment arguments in newInstance and read back in
 * initView. College and department lists load asynchronously from InfoAuthDataManager, and the
 * diploma list is built in place. A tap sends the item's name and code straight to the target
 * fragment's onActivityResult with RESULT_OK, then dismisses the dialog. The college code goes
 * back as an int extra, and department and diploma codes go back as String extras, so receivers
 * must read them to match.
 */
package com.iqiyi.lemon.ui.cert.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseDialogFragment;
import com.iqiyi.lemon.ui.cert.adapter.SelectUserInfoAdapter;
import com.iqiyi.lemon.ui.cert.bean.CollegesBean;
import com.iqiyi.lemon.ui.cert.bean.DepartmentBean;
import com.iqiyi.lemon.ui.cert.manager.InfoAuthDataManager;

import java.util.ArrayList;
import java.util.HashMap;

public class InfoDialogFragment extends BaseDialogFragment {
    private RecyclerView rvInfo;

    /**
     * Chooses the data source in initView and the dialog height in onStart.
     */
    private InfoType type;

    /**
     * Request code given back to the target fragment, so it can tell which picker replied.
     */
    private int target;

    /**
     * Lookup key passed to getColleges or getDepartments; the diploma list ignores it.
     */
    private int code;

    public final int SUCCESS = 200;

    /**
     * `target` serves both as the setTargetFragment request code and as the code passed back.
     * `code` is only forwarded to the InfoAuthDataManager lookups. All three go in the arguments, so
     * a dialog restored after rotation or process recreation has them.
     */
    public static InfoDialogFragment newInstance(Fragment targetFragment, int target, int code, InfoType type) {
        InfoDialogFragment fragment = new InfoDialogFragment();
        fragment.setTargetFragment(targetFragment, target);
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        args.putInt("target", target);
        args.putInt("code", code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.dialog_fragment_info;
    }

    @Override
    protected String tag() {
        return "InfoDialogFragment";
    }

    @Override
    protected void initView(View view) {
        // Needs the arguments from newInstance: with no arguments getArguments() is null, and a
        // null type makes the switch below throw.
        type = (InfoType) getArguments().getSerializable("type");
        target = getArguments().getInt("target");
        code = getArguments().getInt("code");
        rvInfo = view.findViewById(R.id.select_user_rv_info);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvInfo.setLayoutManager(mLayoutManager);

        switch (type) {
            case COLLEGE: {
                InfoAuthDataManager.getInstance().getColleges(code, new InfoAuthDataManager.InfoAuthCallback() {

                    @Override
                    public void onFinish(boolean isSuccess, Object object) {
                        // On failure no adapter is set, so the list stays empty and the user can
                        // only dismiss the dialog.
                        if (isSuccess) {
                            // The callback hands back a plain Object, and this unchecked cast
                            // assumes the college call delivers an ArrayList of CollegesDataBean.
                            ArrayList<CollegesBean.CollegesDataBean> collegesList = (ArrayList<CollegesBean.CollegesDataBean>)object;
                            ArrayList<String> names = new ArrayList<>();
                            ArrayList<Object> codes = new ArrayList<>();
                            for (CollegesBean.CollegesDataBean college : collegesList) {
                                names.add(college.name);
                                // names and codes are parallel lists, and index i in one pairs
                                // with index i in the other for the adapter.
                                codes.add(college.code);
                            }

                            rvInfo.setAdapter(new SelectUserInfoAdapter(names, codes, new SelectUserInfoAdapter.OnViewClickListener() {

                                @Override public void onSelectedView(HashMap<String, Object> selecedInfo) {
                                    // With no target fragment the pick is dropped, but the dialog
                                    // still closes.
                                    if (getTargetFragment() != null) {
                                        Intent intent = new Intent();
                                        intent.putExtra("name", selecedInfo.get("name").toString());
                                        // Only the college branch parses the code to an int, so
                                        // the receiver must use getIntExtra("code", …) here, while
                                        // the other two types send a String.
                                        intent.putExtra("code", Integer.parseInt(selecedInfo.get("code").toString()));

                                        // Calls the target directly, not through an activity, so
                                        // requestCode is exactly the target passed to newInstance.
                                        getTargetFragment().onActivityResult(target, Activity.RESULT_OK, intent);
                                    }
                                    dismiss();
                                }
                            }, mWidthPixels, mHeightPixels));
                        }
                    }
                });
            }
            break;
            case DEPARTMENT: {
                InfoAuthDataManager.getInstance().getDepartments(code, new InfoAuthDataManager.InfoAuthCallback() {

                    @Override
                    public void onFinish(boolean isSuccess, Object object) {
                        if (isSuccess) {
                            ArrayList<DepartmentBean.DepartmentDataBean> departmentList = (ArrayList<DepartmentBean.DepartmentDataBean>)object;
                            ArrayList<String> names = new ArrayList<>();
                            ArrayList<Object> codes = new ArrayList<>();
                            for (DepartmentBean.DepartmentDataBean department : departmentList) {
                                names.add(department.name);
                                codes.add(department.code);
                            }

                            rvInfo.setAdapter(new SelectUserInfoAdapter(names, codes, new SelectUserInfoAdapter.OnViewClickListener() {

                                @Override
                                public void onSelectedView(HashMap<String, Object> selecedInfo) {
                                    if (getTargetFragment() != null) {
                                        Intent intent = new Intent();
                                        intent.putExtra("name", selecedInfo.get("name").toString());
                                        // Department code goes back as its String form.
                                        intent.putExtra("code", selecedInfo.get("code").toString());

                                        getTargetFragment().onActivityResult(target, Activity.RESULT_OK, intent);
                                    }
                                    dismiss();
                                }
                            }, mWidthPixels, mHeightPixels));
                        }
                    }
                });
            }
            break;
            case DIPLOMA: {
                // Fixed list of bachelor's, master's and doctorate, with codes 0, 1 and 2 in that
                // order.
                ArrayList<String> names = new ArrayList<>(3);
                ArrayList<Object> codes = new ArrayList<>(3);
                names.add("本科");
                names.add("硕士");
                names.add("博士");
                codes.add(0);
                codes.add(1);
                codes.add(2);

                rvInfo.setAdapter(new SelectUserInfoAdapter(names, codes, new SelectUserInfoAdapter.OnViewClickListener() {

                    @Override
                    public void onSelectedView(HashMap<String, Object> selecedInfo) {
                        if (getTargetFragment() != null) {
                            Intent intent = new Intent();
                            intent.putExtra("name", selecedInfo.get("name").toString());
                            // The Integer code becomes the String "0", "1" or "2" in the extra.
                            intent.putExtra("code", selecedInfo.get("code").toString());

                            getTargetFragment().onActivityResult(target, Activity.RESULT_OK, intent);
                        }
                        dismiss();
                    }
                }, mWidthPixels, mHeightPixels));
            }
            break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() is null when the fragment is not shown as a dialog, and then the default
        // size is kept.
        Dialog dialog = getDialog();
        if (dialog != null) {
            if (InfoType.DIPLOMA.equals(type)) {
                // Example: on a 1080×1920 screen the diploma dialog is 777×518 (72% and 27%), and
                // the longer lists get 777×1036 (54%).
                dialog.getWindow().setLayout((int)(mWidthPixels * 0.72), (int)(mHeightPixels * 0.27));
            } else {
                dialog.getWindow().setLayout((int)(mWidthPixels * 0.72), (int)(mHeightPixels * 0.54));
            }
        }
    }

    /**
     * Java enums are Serializable, which lets newInstance store the type with putSerializable.
     */
    public enum InfoType {
        COLLEGE, DEPARTMENT, DIPLOMA
    }
}
