/*
 * Lists the photos of one cached local album so the user can pick one, then returns the chosen
 * file id to the caller. attachData takes albumid from the URI query, looks the album up in
 * LocalAlbumDataManager's cache and adds one photo row per media entry. initView builds a title
 * bar whose left button closes the screen. When a row reports REQUEST_CODE_CHOOSE_PIC_FINISDH
 * through obtainMessage, the payload goes into the result intent as fileId with RESULT_OK.
 */
package com.iqiyi.lemon.ui.localalbum.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.manager.LocalAlbumDataManager;
import com.iqiyi.lemon.ui.localalbum.view.TitleBarView;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.ArrayList;
import java.util.Map;

public class ChoosePicFragment extends BaseRvFragment {

    private TitleBarView titleBarView;
    private String albumId;
    private UiAlbumInfo.Type type;
    private UiAlbumInfo uiAlbumInfo;

    @Override
    protected void attachData(ArrayList<BaseRvItemInfo> infos) {
        // Without an albumid key, albumId keeps its earlier value, which is null on the first
        // call. The empty check below then returns before the list is touched.
        Map<String, String> mParams = StringUtil.parseQuery(getUri().getQuery());
        boolean isAlbumIdExist = mParams.containsKey("albumid");
        logDebug("isAlbumIdExist=" + isAlbumIdExist);
        if (isAlbumIdExist) {
            albumId = mParams.get("albumid");
        }

        logDebug("attachData:albumid = " + albumId);

        if (StringUtil.isEmpty(albumId)) {
            return;
        }

        type = UiAlbumInfo.Type.DEFAULT;

        getInfos().clear();
        // A cache miss gives null. No rows are added in that case, but updateView still runs with
        // the cleared list.
        uiAlbumInfo = LocalAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);
        logDebug("getAlbumById.onUpdated:uiAlbumInfo = " + JsonUtil.toJsonStringForDebug(uiAlbumInfo));

        if (uiAlbumInfo != null) {
            // 设置类型
            uiAlbumInfo.setType(type);

            // 相册内的媒体文件
            for(int i=0; i<uiAlbumInfo.getUiMediaInfos().size(); i++){
                // The last argument is the item's index in the album's media list. For example,
                // the third photo is given 2.
                infos.add(new BaseRvItemInfo(null, uiAlbumInfo.getUiMediaInfos().get(i), ItemViewType.VIEW_PHOTO, i));
            }
        }

        // 动态展示结果
        logDebug("getAlbumById.infos.size = " + infos.size());
        updateView();
    }

    @Override
    protected void initView(View fragmentView, LayoutInflater inflater) {
        super.initView(fragmentView, inflater);
        setRvFloatingValid(true);

        titleBarView = new TitleBarView(this, getTitleView());
        titleBarView.setTitle("选择人物头像");
        titleBarView.setRightBtn(4, 0, null);
        titleBarView.setLeftBtn(0, R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        titleBarView.show();
    }

    @Override
    protected void updateView() {
        super.updateView();
    }

    @Override
    protected String tag() {
        return "ChoosePicFragment";
    }

    @Override
    public void obtainMessage(int what, Object obj) {
        super.obtainMessage(what, obj);
        // Acts only when a payload is present. Its toString becomes the fileId extra, and
        // finishing the activity hands the result back to whoever started it.
        if (what == Constant.REQUEST_CODE_CHOOSE_PIC_FINISDH &&
                obj != null && getInfos() != null) {
            Intent intent = new Intent();
            intent.putExtra("fileId", obj.toString());
            getActivity().setResult(Activity.RESULT_OK, intent);
            finishActivity();
        }
    }
}
