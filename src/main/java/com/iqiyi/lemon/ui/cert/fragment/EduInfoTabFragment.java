/*
 * Provides one tab of a step-by-step education picker, and the "edu_page_id" scheme parameter
 * decides which tab it is. Tab 0 loads colleges from EduInfoDataManager. Tab 1 loads the chosen
 * college's departments each time it becomes visible. Tab 2 shows three fixed degrees, and tab 3
 * lists years from the current year down to 1980. Every tab fills the parallel names and codes
 * lists, builds a SelectEduInfoAdapter over them, and on a tap writes the choice into the parent
 * EduInfoFragment's dataBean before moving on with gotoNextTab. Tabs 0 and 1 keep a
 * SearchInputView whose callback maps hit indexes back into the same lists.
 */
package com.iqiyi.lemon.ui.cert.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.ui.cert.adapter.SelectEduInfoAdapter;
import com.iqiyi.lemon.ui.cert.bean.EduInfoCollegesBean;
import com.iqiyi.lemon.ui.cert.bean.EduInfoDepartmentBean;
import com.iqiyi.lemon.ui.cert.manager.EduInfoDataManager;
import com.iqiyi.lemon.ui.feed.view.SearchInputView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class EduInfoTabFragment extends BaseFragment {

    private TextView tv_edu_info_search_nothing;
    private RecyclerView rv_edu_info;
    private SearchInputView searchInputView;
    /**
     * Filled from the display metrics in initData and handed to every adapter this tab builds,
     * including the department adapter built later in setUserVisibleHint.
     */
    private Integer mWidthPixels;
    private Integer mHeightPixels;
    /**
     * Stays 0 until initView parses the scheme parameter, so a setUserVisibleHint call that comes
     * before initView never starts a department load.
     */
    private Integer pageId = 0;
    /**
     * names and codes are parallel: index i of names is the label shown and index i of codes is
     * its value. The search callback looks codes up by original index, so both lists must keep the
     * same length and order.
     */
    private ArrayList<SpannableString> names = new ArrayList<SpannableString>();
    /**
     * Holds whatever the source gives (college or department codes, or Integers for degrees and
     * years); readers turn the value back with toString.
     */
    private ArrayList<Object> codes = new ArrayList<>();
    private SelectEduInfoAdapter adapter;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser && searchInputView != null) {
            //离开tab的时候复位搜索与输入法
            searchInputView.clearInput();
            searchInputView.hideSoftInput(getActivity());
        }

        //院系tab可见且尚未选择时, 按已选学校加载院系信息
        final Fragment parent = getParentFragment();
        if (parent instanceof EduInfoFragment) {
            final EduInfoFragment eduInfoFragment = (EduInfoFragment) parent;
            // Departments are fetched again on every visit while the parent has not marked tab 1
            // as chosen. The request uses the collegeCode that tab 0's tap stored.
            if (this.pageId == 1 && isVisibleToUser && !eduInfoFragment.tabHasSelected[1]) {
                EduInfoDataManager.getInstance().getEduInfoDepartments(eduInfoFragment.dataBean.collegeCode, new EduInfoDataManager.EduInfoCallback() {
                    @Override
                    public void onFinish(boolean success, Object result) {
                        if (success) {
                            ArrayList<EduInfoDepartmentBean.EduInfoDepartmentDataBean> datas = (ArrayList<EduInfoDepartmentBean.EduInfoDepartmentDataBean>) result;
                            //搜索用
                            List<SearchInputView.Searchable> searchables = new ArrayList<>();
                            // Cleared first because this load can run many times on the same
                            // fragment, unlike tab 0, which appends once.
                            names.clear();
                            codes.clear();

                            for (EduInfoDepartmentBean.EduInfoDepartmentDataBean data : datas) {
                                names.add(new SpannableString(data.name));
                                codes.add(data.code);
                                // 搜索用
                                searchables.add(new EduInfoItem(data.name));
                            }
                            searchInputView.setSearchContent(searchables);

                            // A new adapter replaces the previous one on each load; the search
                            // callback reads the adapter field when it fires, so it always works
                            // on the latest one.
                            adapter = new SelectEduInfoAdapter(names, codes, new SelectEduInfoAdapter.OnViewClickListener() {
                                @Override
                                public void onSelectedView(HashMap<String, Object> map) {
                                    Fragment parent = getParentFragment();
                                    if (parent instanceof EduInfoFragment) {
                                        searchInputView.clearInput();
                                        // 移动item到中间偏上位置
                                        showItemMiddle();
                                        EduInfoFragment eduInfoFragment = (EduInfoFragment) parent;
                                        eduInfoFragment.gotoNextTab(pageId);
                                        eduInfoFragment.dataBean.depart = map.get("name").toString();
                                        // The department code is stored as a string, while the
                                        // college code is parsed to an int.
                                        eduInfoFragment.dataBean.departCode = map.get("code").toString();
                                    }
                                }
                            }, mWidthPixels, mHeightPixels);
                            rv_edu_info.setAdapter(adapter);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_edu_info_tab;
    }

    @Override
    protected String tag() {
        return "EduInfoTabFragment";
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        // Integer.parseInt throws if the parameter is not an integer string, and initView does not
        // catch it.
        pageId = Integer.parseInt(getSchemeParams("edu_page_id"));
        searchInputView = rootView.findViewById(R.id.siv_search);
        tv_edu_info_search_nothing = rootView.findViewById(R.id.tv_edu_info_search_nothing);
        QiyiLog.d(TAG, "viewPager ID:" + pageId);
        rv_edu_info = rootView.findViewById(R.id.rv_edu_info);
        // A vertical LinearLayoutManager is needed because showItemMiddle casts the layout manager
        // to this type to scroll.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        rv_edu_info.setLayoutManager(manager);
        initData();
    }

    private void initData() {
        //获取屏幕宽高信息
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWidthPixels = dm.widthPixels;
        mHeightPixels = dm.heightPixels;

        switch (pageId) {
            case 0:
                // The list arrives asynchronously. Until the callback runs, names and codes are
                // empty and adapter is still null.
                EduInfoDataManager.getInstance().getEduColleges(-1, new EduInfoDataManager.EduInfoCallback() {
                    @Override
                    public void onFinish(boolean success, Object result) {
                        if (success) {
                            ArrayList<EduInfoCollegesBean.EduInfoCollegesDataBean> datas = (ArrayList<EduInfoCollegesBean.EduInfoCollegesDataBean>) result;
                            //搜索用
                            List<SearchInputView.Searchable> searchables = new ArrayList<>();

                            for (EduInfoCollegesBean.EduInfoCollegesDataBean data : datas) {
                                names.add(new SpannableString(data.name));
                                codes.add(data.code);
                                // 搜索用
                                searchables.add(new EduInfoItem(data.name));
                            }
                            searchInputView.setSearchContent(searchables);

                            adapter = new SelectEduInfoAdapter(names, codes, new SelectEduInfoAdapter.OnViewClickListener() {
                                @Override
                                public void onSelectedView(HashMap<String, Object> map) {
                                    Fragment parent = getParentFragment();
                                    if (parent instanceof EduInfoFragment) {
                                        searchInputView.clearInput();
                                        // 移动item到中间偏上位置
                                        showItemMiddle();
                                        EduInfoFragment eduInfoFragment = (EduInfoFragment) parent;
                                        eduInfoFragment.dataBean.college = map.get("name").toString();
                                        // The college name and code are stored before gotoNextTab,
                                        // so the department tab can use collegeCode when it
                                        // becomes visible.
                                        eduInfoFragment.dataBean.collegeCode = Integer.parseInt(map.get("code").toString());
                                        eduInfoFragment.gotoNextTab(pageId);
                                    }
                                }
                            }, mWidthPixels, mHeightPixels);
                            rv_edu_info.setAdapter(adapter);
                        }
                    }
                });
                break;
            case 1:
                // 院系数据在setUserVisibleHint中加载
                break;
            // The degree codes 0, 1 and 2 follow the order of the labels. The choice is stored as
            // diplomaEnum in string form ("0", "1" or "2").
            case 2:
                // 学历选项写死在本地
                names.add(new SpannableString("本科"));
                names.add(new SpannableString("硕士"));
                names.add(new SpannableString("博士"));
                codes.add(0);
                codes.add(1);
                codes.add(2);
                adapter = new SelectEduInfoAdapter(names, codes, new SelectEduInfoAdapter.OnViewClickListener() {
                    @Override
                    public void onSelectedView(HashMap<String, Object> map) {
                        Fragment parent = getParentFragment();
                        if (parent instanceof EduInfoFragment) {
                            showItemMiddle();
                            EduInfoFragment eduInfoFragment = (EduInfoFragment) parent;
                            eduInfoFragment.dataBean.diplomaName = map.get("name").toString();
                            eduInfoFragment.dataBean.diplomaEnum = map.get("code").toString();
                            eduInfoFragment.gotoNextTab(pageId);
                        }
                    }
                }, mWidthPixels, mHeightPixels);
                rv_edu_info.setAdapter(adapter);
                // Search is hidden here and in tab 3 because these lists are fixed and short.
                searchInputView.setVisibility(View.GONE);
                break;
            case 3:
                Calendar calendar = Calendar.getInstance();
                int currentYear = calendar.get(Calendar.YEAR);
                // The list runs newest first and includes both ends, so a current year Y gives Y −
                // 1979 rows, with 1980 last.
                for (int i = currentYear; i >= 1980; i--) {
                    names.add(new SpannableString("" + i));
                    codes.add(i);
                }
                adapter = new SelectEduInfoAdapter(names, codes, new SelectEduInfoAdapter.OnViewClickListener() {
                    @Override
                    public void onSelectedView(HashMap<String, Object> map) {
                        Fragment parent = getParentFragment();
                        if (parent instanceof EduInfoFragment) {
                            showItemMiddle();
                            final EduInfoFragment eduInfoFragment = (EduInfoFragment) parent;
                            eduInfoFragment.dataBean.year = Integer.parseInt(map.get("code").toString());
                            // 跳转后弹出确认框
                            eduInfoFragment.gotoNextTab(pageId);
                            // The year is stored before the dialog is built, so the dialog
                            // receives a dataBean that already holds every choice.
                            final EduInfoConfirmDialogFragment dialog = EduInfoConfirmDialogFragment.newInstance(eduInfoFragment, eduInfoFragment.dataBean, 0);
                            dialog.show(eduInfoFragment.getFragmentManager(), EduInfoConfirmDialogFragment.class.getSimpleName());
                        }
                    }
                }, mWidthPixels, mHeightPixels);
                rv_edu_info.setAdapter(adapter);
                searchInputView.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // 设置搜索回调接口
        searchInputView.setSearchCallback(new SearchInputView.SearchCallback() {
            @Override
            public void onSearchResult(List<Pair<SpannableString, Integer>> result, SearchInputView.SearchCallbackType type) {
                QiyiLog.d("SearchInputView", "onSearchResult : " + type + ", " + result.size());
                //输入为空则展示所有数据, 否则展示搜索结果
                if (result.size() == 0 && searchInputView.isEmptyInput()) {
                    adapter.updateNameAndCode(names, codes, null, false);
                } else {
                    ArrayList<SpannableString> searchResultNames = new ArrayList<>();
                    ArrayList<Object> searchResultCodes = new ArrayList<>();
                    ArrayList<Integer> searchResultPos = new ArrayList<>();
                    // Each Pair's second value is the item's index in the full lists; a hit at
                    // index 7, for example, takes codes.get(7) and records position 7 so the
                    // adapter can map the row back.
                    for (Pair data : result) {
                        //忽略了原始名称，展示的高亮名称
                        searchResultNames.add((SpannableString) data.first);
                        searchResultCodes.add(codes.get((Integer) data.second));
                        searchResultPos.add((Integer) data.second);
                    }
                    adapter.updateNameAndCode(searchResultNames, searchResultCodes, searchResultPos, true);
                    if (result.size() == 0) {
                        //无搜索到展示无结果提示
                        tv_edu_info_search_nothing.setVisibility(View.VISIBLE);
                    } else {
                        tv_edu_info_search_nothing.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Brings back the full list first, so the selected position counts rows of the full list
     * rather than the filtered one. It then scrolls so the selected row sits five rows below the
     * top: a selection at 12 scrolls to row 7, and a selection at 3 clamps to row 0.
     */
    private void showItemMiddle() {
        // 移动item到中间偏上位置
        adapter.updateNameAndCode(names, codes, null, false);
        adapter.notifyDataSetChanged();
        int pos = adapter.getSelectedPosition() - 5;
        if (pos < 0) {
            ((LinearLayoutManager) rv_edu_info.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        } else {
            ((LinearLayoutManager) rv_edu_info.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
        }
    }

    /**
     * Lets the parent reset this tab's selection. It does nothing while no adapter exists, for
     * example before tab 1's departments arrive.
     */
    public void clearSelectedPosition() {
        if (adapter != null) {
            adapter.clearSelectedPosition();
        }
    }

    /**
     * 自定义的可搜索的类
     */
    private class EduInfoItem implements SearchInputView.Searchable {

        private String searchKey;

        public EduInfoItem(String searchKey) {
            this.searchKey = searchKey;
        }

        @Override
        public String getSearchKey() {
            return searchKey;
        }
    }
}
