/*
 * Lists the media of one cached album so the user can pick a portrait photo, and hands the pick
 * back to the calling activity. attachData reads "albumid" from the URI query, looks the album up
 * in AlbumDataManager's cache and adds one list item per media entry before redrawing. initView
 * builds a title bar whose left button closes the screen. A message with code 10 carries the
 * chosen id, which is returned as the "fileId" extra with RESULT_OK before the activity finishes.
 */
package com.iqiyi.lemon.ui.album.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.manager.AlbumDataManager;
import com.iqiyi.lemon.ui.album.view.TitleBarView;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 类描述：选择头像画面
 */
public class ChoosePicFragment extends BaseRvFragment {

    /**
     * Keeps its last value when a later query has no "albumid" key, because it is assigned only
     * when the key is present.
     */
    private String albumId;
    private TitleBarView titleBarView;
    private UiAlbumInfo uiAlbumInfo;
    private UiAlbumInfo.Type type;

    @Override
    protected void attachData(ArrayList<BaseRvItemInfo> infos) {
        Map<String, String> params = StringUtil.parseQuery(getUri().getQuery());

        boolean albumidExist = params.containsKey("albumid");
        logDebug("isAlbumIdExist=" + albumidExist);
        if (albumidExist) {
            albumId = params.get("albumid");
        }
        logDebug("attachData:albumid = " + albumId);

        // With no id, the method returns before clearing or redrawing, so the list keeps whatever
        // it showed before.
        if (StringUtil.isEmpty(albumId)) {
            return;
        }
        type = UiAlbumInfo.Type.DEFAULT;
        // The fragment's own list is cleared first so a repeated attachData does not stack a
        // second copy of the album.
        getInfos().clear();
        //先从缓存中拿相册
        uiAlbumInfo = AlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);
        logDebug("getAlbumById.onUpdated:uiAlbumInfo = " + JsonUtil.toJsonStringForDebug(uiAlbumInfo));
        // On a cache miss nothing is added, but updateView still runs, so the screen shows an
        // empty list instead of a stale one.
        if (uiAlbumInfo != null) {
            uiAlbumInfo.setType(type);
            for (int i = 0; i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
                // Each item carries the media entry, the constant 1 and its index. For example, an
                // album with three entries yields items indexed 0, 1 and 2.
                infos.add(new BaseRvItemInfo(null, uiAlbumInfo.getUiMediaInfos().get(i), 1, i));
            }
        }
        logDebug("getAlbumById.infos.size = " + infos.size());
        updateView();
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        super.initView(view, inflater);
        setRvFloatingValid(true);
        titleBarView = new TitleBarView(this, getTitleView());
        titleBarView.setTitle("选择人物头像");
        titleBarView.setRightBtn(4, 0, null);
        titleBarView.setLeftBtn(0, R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
    public void obtainMessage(int what, Object object) {
        super.obtainMessage(what, object);
        if (what == 10) {
            // A null payload is ignored, so the screen stays open rather than returning an empty
            // "fileId".
            if (object != null && getInfos() != null) {
                Intent intent = new Intent();
                intent.putExtra("fileId", object.toString());
                getActivity().setResult(Activity.RESULT_OK, intent);
                finishActivity();
            }
        }
    }
}
