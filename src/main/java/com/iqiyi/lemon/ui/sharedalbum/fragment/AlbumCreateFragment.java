/*
 * Album-creation page that chooses its editor view from the scheme parameter from_type. A value of
 * 1 opens the shared-album info editor. A value of 0, which is also the result for a missing or
 * non-numeric value, opens the user-defined local album editor. Any other value is only logged.
 * Each editor is created on first use with this fragment and its body view, then shown unless it
 * is already showing.
 */
package com.iqiyi.lemon.ui.sharedalbum.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.ui.localalbum.view.ShareAlbumInfoEditView;
import com.iqiyi.lemon.ui.localalbum.view.UserDefLocalAlbumInfoEditView;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.ArrayList;

/**
 * 创建相册页
 */
public class AlbumCreateFragment extends BaseRvFragment {
    private ShareAlbumInfoEditView shareAlbumInfoEditView;
    private UserDefLocalAlbumInfoEditView userDefLocalAlbumInfoEditView;

    public AlbumCreateFragment() {
    }

    @Override
    protected void initView(View mBaseView,
                            LayoutInflater mInflater) {
        super.initView(mBaseView, mInflater);
        hideTitleBar();
        int fromType = getFromType();
        // Example: "1" selects the shared editor. "abc" or an absent parameter parses to 0 and
        // selects the local editor. "2" reaches the log branch, and no editor is shown.
        if (fromType == 1) {
            showShareAlbumInfoEditView();
        } else if (fromType == 0) {
            showUserDefLocalAlbumInfoEditView();
        } else {
            QiyiLog.d(tag(), "invalid fromType = " + fromType);
        }
    }

    /**
     * 获取页面入口类型
     */
    private int getFromType() {
        String fromType = getSchemeParams("from_type");
        try {
            // isValid handles the missing or invalid case and the catch handles non-numeric text,
            // so both yield 0 instead of throwing.
            return StringUtil.isValid(fromType) ? Integer.parseInt(fromType) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 获取子入口类型
     */
    private int getSubFromType() {
        String subFromType = getSchemeParams("sub_from_type");
        try {
            // Same defaulting as getFromType: a missing or non-numeric sub_from_type becomes 0.
            return StringUtil.isValid(subFromType) ? Integer.parseInt(subFromType) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 自定义本地相册信息编辑视图
     */
    private void showUserDefLocalAlbumInfoEditView() {
        // Created once and cached in the field, so later calls reuse the same instance.
        if (userDefLocalAlbumInfoEditView == null) {
            userDefLocalAlbumInfoEditView = new UserDefLocalAlbumInfoEditView(this, getBodyView());
        }
        // The isShowing check avoids calling show() again on a view that is already visible.
        if (!userDefLocalAlbumInfoEditView.isShowing()) {
            userDefLocalAlbumInfoEditView.show();
        }
    }

    /**
     * 共享相册创建信息编辑视图
     * 拉起共享相册信息编辑页面
     */
    private void showShareAlbumInfoEditView() {
        if (shareAlbumInfoEditView == null) {
            // Arguments are captured only at first creation. Later calls reuse this instance with
            // the sub-type, statistic value and page name it was built with.
            shareAlbumInfoEditView = new ShareAlbumInfoEditView(this, getBodyView(), getSubFromType(), getStatisticCe(), "creatalbumpage");
        }
        if (!shareAlbumInfoEditView.isShowing()) {
            shareAlbumInfoEditView.show();
        }

    }

    /**
     * Left empty: this page attaches no list items.
     */
    @Override
    protected void attachData(ArrayList<BaseRvItemInfo> rvItemInfoList) {

    }
}
