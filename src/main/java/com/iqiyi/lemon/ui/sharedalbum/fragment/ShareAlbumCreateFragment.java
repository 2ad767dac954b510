/*
 * Hosts the shared-album creation view and holds the values it needs from the launching scheme:
 * the origin type, the album category id and the category name. initView reads those parameters
 * and then shows ShareAlbumCreateView, which receives this fragment and can read them through the
 * public getters. attachData does nothing, so the list base loads no rows here.
 */
package com.iqiyi.lemon.ui.sharedalbum.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.ui.sharedalbum.view.ShareAlbumCreateView;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.ArrayList;

/**
 * 创建共享相册的fragment
 */
public class ShareAlbumCreateFragment extends BaseRvFragment{

    /**从哪里来*/
    int subFromType;

    /**创建共享相册的布局*/
    private ShareAlbumCreateView shareAlbumCreateView;

    /**创建的相册是哪个分类*/
    private int albumType;

    /**创建的相册是哪个分类的名称*/
    private String albumTypeName;


    @Override
    protected String tag() {
        return "ShareAlbumCreateFragment";
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        super.initView(view, inflater);
        initData();
        showShareAlbumCreateView();
    }

    @Override
    protected void attachData(ArrayList<BaseRvItemInfo> infos) {

    }

    protected void initData() {
        subFromType = getSubFromTypeFromSchemeParam();
        // A missing or non-numeric "share_album_type" becomes 0 through parseInt.
        albumType = parseInt(getSchemeParams("share_album_type"));
        // This default name is kept unless the scheme supplies a name that StringUtil.isValid
        // accepts.
        albumTypeName = "班级相册";
        String schemeAlbumTypeName = getSchemeParams("share_album_type_name");
        if (StringUtil.isValid(schemeAlbumTypeName)) {
            albumTypeName = schemeAlbumTypeName;
        }
    }

    private int getSubFromTypeFromSchemeParam() {
        int type = 0;
        String subFromTypeString = getSchemeParams("sub_from_type");
        if (StringUtil.isValid(subFromTypeString)) {
            type = parseInt(subFromTypeString);
        }
        return type;
    }

    /**
     * Any parse failure, including a null string, prints the stack trace and yields 0. For
     * example, "12" gives 12 and "x" gives 0.
     */
    private int parseInt(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getSubFromType() {
        return subFromType;
    }

    public int getShareAlbumType() {
        return albumType;
    }

    public String getShareAlbumTypeName() {
        return albumTypeName;
    }

    /**
     * 展示视图
     */
    private void showShareAlbumCreateView() {
        // The view is created lazily and only once, and show is skipped when it is already
        // showing, so repeated calls do not show it twice.
        if (shareAlbumCreateView == null) {
            shareAlbumCreateView = new ShareAlbumCreateView(this, getBodyView(), getStatisticCe(), getStatisticPage());
        }
        if (!shareAlbumCreateView.isShowing()) {
            shareAlbumCreateView.show();
        }

        // The title is hidden so the creation view in the body takes over the screen.
        getTitleView().setVisibility(View.GONE);
    }

    @Override
    public String getStatisticPage() {
        // This page name is also passed to ShareAlbumCreateView's constructor for its statistics.
        return "creatalbumpage";
    }
}
