/*
 * Runs a four-step tabbed form: each tab header has a text view and an underline, held in parallel
 * arrays indexed like tabsTextIndex2Id, and each step is a child page in a ViewPager. Child pages
 * are built from per-index schemes through the application's URL mapping manager. tabHasSelected
 * records which steps are done. A tab header click can only open a step whose own step or previous
 * step is done. The public gotoNextTab marks a step done, clears every later step and advances the
 * pager. A returning activity result whose extras carry success=true finishes the host activity
 * with RESULT_OK.
 */
package com.iqiyi.lemon.ui.cert.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.ui.cert.bean.EduInfoDataBean;
import com.iqiyi.lemon.ui.cert.view.NoScrollViewPager;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StatusBarUtil;

import java.util.List;

/**
 * 认证界面
 */
public class EduInfoFragment extends BaseFragment implements View.OnClickListener {
    private NoScrollViewPager edu_viewpager;
    /**
     * Filled in initView at the same indices as tabsTextIndex2Id, so tv_edu[i] and view_edu[i]
     * belong to tab i.
     */
    private TextView tv_edu[];
    private View view_edu[];
    //这个界面是否是从登录跳转过来的
    private Boolean isFromLogin;
    private TextView tv_temporarily;
    private ImageView iv_back;
    //用来存储认证页面的信息
    public EduInfoDataBean dataBean = new EduInfoDataBean();
    //标签根据索引取对应资源id
    private Integer[] tabsTextIndex2Id = new Integer[]{
            R.id.tv_edu_colleges,
            R.id.tv_edu_departments,
            R.id.tv_edu_diplomas,
            R.id.tv_edu_enrollments
    };
    //线条根据索引取对应资源id
    private Integer[] tabsLineIndex2Id = new Integer[]{
            R.id.view_edu_colleges,
            R.id.view_edu_departments,
            R.id.view_edu_diplomas,
            R.id.view_edu_enrollments
    };
    //存储资源id对应的索引
    private SparseIntArray tabsId2Index = new SparseIntArray(4);

    //存储tab是否已经被选中，默认为false
    public Boolean[] tabHasSelected = new Boolean[]{false, false, false, false};

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        // The cast requires the host activity to be a BaseActivity, otherwise this throws
        // ClassCastException.
        StatusBarUtil.setStatusBarIcon((BaseActivity) getContext(), true,false);

        // Boolean.parseBoolean yields false for a missing parameter or anything other than "true"
        // (any case), so the field is never null when it is unboxed below.
        isFromLogin = Boolean.parseBoolean(getSchemeParams("isLogin"));

        edu_viewpager = view.findViewById(R.id.edu_viewpager);

        //创建TextView数组
        tv_edu = new TextView[tabsTextIndex2Id.length];
        //创建线条
        view_edu = new View[tabsTextIndex2Id.length];

        iv_back = view.findViewById(R.id.iv_back);
        tv_temporarily = view.findViewById(R.id.tv_temporarily);
        //根据从哪个页面跳转过来设置关闭按钮
        if (isFromLogin) {
            //从登录跳转过来的，右上角会有一个"稍后再说"
            tv_temporarily.setOnClickListener(this);
            //隐藏返回的按钮
            iv_back.setVisibility(View.INVISIBLE);
        } else {
            //从我的页面跳转过来的会有返回按钮
            iv_back.setOnClickListener(this);
            tv_temporarily.setVisibility(View.INVISIBLE);
        }

        // Builds the reverse map from view id to tab index, for example R.id.tv_edu_diplomas to 2,
        // so onClick can tell tab clicks apart from the back and "later" buttons.
        for (int i = 0; i < tabsTextIndex2Id.length; i++) {
            tabsId2Index.put(tabsTextIndex2Id[i], i);

            tv_edu[i] = view.findViewById(tabsTextIndex2Id[i]);
            tv_edu[i].setOnClickListener(this);

            view_edu[i] = view.findViewById(tabsLineIndex2Id[i]);
        }

        //设置默认选中第一个
        changeTab2Selected(0);

        initViewPager();
    }

    private void initViewPager() {

        // 设置预加载的界面数量
        edu_viewpager.setOffscreenPageLimit(tabsTextIndex2Id.length);

        edu_viewpager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // Positions outside 0..3 are logged and produce no page.
                if (i >= 0 && i < tabsTextIndex2Id.length) {
                    return getPagerFragment(SchemeUtil.getEduInfoPageScheme(i));
                } else {
                    QiyiLog.e(TAG, "viewPager getItem position " + i);
                    return null;
                }
            }

            @Override
            public int getCount() {
                return tabsTextIndex2Id.length;
            }
        });
        // Passing false jumps without a scroll animation; changeTabByIndex uses the same approach.
        edu_viewpager.setCurrentItem(0,false);
    }

    @Override
    public void onClick(View view) {
        // A default of -1 marks ids that are not in the map. Any other clicked view, that is the
        // back arrow or "later", closes the activity.
        if (tabsId2Index.get(view.getId(), -1) != -1) {
            //view是textView对应的id
            changeTabById(view.getId());
        } else {
            //view是右上角的返回 或者是 “稍后再说”
            finishActivity();
        }
    }

    /**
     * 跳转到下一个tab
     *
     * @param position
     */
    public void gotoNextTab(Integer position) {
        // Example with 4 tabs: position 1 marks tab 1 done, marks tabs 2 and 3 not done, clears
        // their pages' selections, then shows tab 2. Position 3 only marks the last tab done and
        // stays. Position 4 or more is ignored.
        if (position < tabsTextIndex2Id.length) {
            if (position < tabsTextIndex2Id.length - 1) {
                //选中当前position的tab
                changeTabSelectByIndex(position, true);
                // Child pages are read by list index and cast to EduInfoTabFragment so their
                // selections can be cleared.
                List<Fragment> fragments = getChildFragmentManager().getFragments();
                for (int i = position + 1; i < tabsTextIndex2Id.length; i++) {
                    //后面tab状态抹杀
                    changeTabSelectByIndex(i, false);
                    ((EduInfoTabFragment) fragments.get(i)).clearSelectedPosition();
                }
                //切换到position+1那一页
                changeTabByIndex(position + 1);
            } else {
                //如果是最后一个tab，设值为选中
                tabHasSelected[position] = true;
            }
        }
    }

    /**
     * 根据选中位置更换标签样式
     *
     * @param index
     * @param selected
     */
    private void changeTabSelectByIndex(Integer index, boolean selected) {
        tabHasSelected[index] = selected;
        // A finished tab is drawn in edu_info_bottom_line color and an unfinished one in
        // colorText9.
        tv_edu[index].setTextColor(getResources().getColor(selected ? R.color.edu_info_bottom_line : R.color.colorText9));
    }

    /**
     * 根据资源id跳转到对应tab
     *
     * @param tabId
     */
    private void changeTabById(Integer tabId) {
        Integer tabIndex = getTabIndex(tabId);
        // Tab 0 is always reachable. Tab n is reachable only if tab n-1 or tab n is done. For
        // example, with only tab 0 done, tab 1 opens but tab 2 does not.
        if (tabIndex == 0) {
            //目标是第一个tab
            changeTabByIndex(tabIndex);
        } else if (tabHasSelected[tabIndex - 1] || tabHasSelected[tabIndex]) {
            //前一个tab或目标tab已选中时才能跳转
            changeTabByIndex(tabIndex);
        }
    }

    /**
     * 根据索引设置所有标签不选中并且设置目标位置选中
     *
     * @param tabPosition
     */
    private void changeTabByIndex(Integer tabPosition) {
        //切换到选中状态之前，所有标签原为不选中状态
        changeAllTab2UnSelect();
        changeTab2Selected(tabPosition);
        edu_viewpager.setCurrentItem(tabPosition,false);
    }

    /**
     * 根据索引设置选中标签
     *
     * @param tabPosition
     */
    private void changeTab2Selected(Integer tabPosition) {
        // The current tab is styled black, 21sp, bold and underlined, which hides its
        // done/not-done color until it is unselected.
        tv_edu[tabPosition].setTextColor(getResources().getColor(R.color.black));//字体颜色变化
        tv_edu[tabPosition].setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);//字体大小变化
        tv_edu[tabPosition].setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//字体加粗
        view_edu[tabPosition].setVisibility(View.VISIBLE);//显示底线
    }

    /**
     * 标签原为不选中状态
     */
    private void changeAllTab2UnSelect() {
        for (int i = 0; i < tv_edu.length; i++) {
            // Unselecting keeps each tab's done/not-done color and restores 14sp normal text with
            // no underline.
            tv_edu[i].setTextColor(getResources().getColor(tabHasSelected[i] ? R.color.edu_info_bottom_line : R.color.colorText9));
            tv_edu[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);//字体恢复正常大小
            tv_edu[i].setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//字体不加粗
            view_edu[i].setVisibility(View.INVISIBLE);//隐藏底线
        }
    }

    /**
     * 根据资源id去SparseIntArray中取value
     *
     * @param tabId
     * @return
     */
    private Integer getTabIndex(Integer tabId) {
        // An unknown id falls back to index 0, the always-reachable first tab.
        return tabsId2Index.get(tabId, 0);
    }

    private Fragment getPagerFragment(String schema) {
        // The scheme string is parsed to a Uri, and the mapping manager resolves that Uri to the
        // Fragment for this page.
        Uri uri = LemonApplication.getInstance().getUrlMappingManager().parseUrlScheme(schema);
        return LemonApplication.getInstance().getUrlMappingManager().handleUrlFragment(uri);
    }

    @Override
    protected String tag() {
        return "EduInfoFragment";
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_edu_info;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QiyiLog.i(TAG, "EduInfoFragment onActivityResult:requestCode:" + requestCode);
        QiyiLog.i(TAG, "EduInfoFragment onActivityResult:resultCode:" + resultCode);
        // A null intent or null extras leaves the activity open, and so does a missing "success"
        // flag, since getBoolean defaults to false.
        Bundle bundle = data == null ? null : data.getExtras();
        if (bundle == null || !bundle.getBoolean("success")) {
            return;
        }
        // The result is set before finishing so the caller receives RESULT_OK.
        setActivityResult(Activity.RESULT_OK);
        finishActivity();
    }
}
