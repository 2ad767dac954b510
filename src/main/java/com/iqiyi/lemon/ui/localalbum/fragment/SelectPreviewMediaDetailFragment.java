/*
 * Single-item preview used while selecting local media. It reuses BaseMediaDetailFragment but
 * hides delete, turns off sharing and paging, and shows a checkbox. The checkbox starts from the
 * cb_checked scheme parameter and is disabled when the base class's cb_disable is set. Pressing
 * the back button writes the checkbox state into the activity result as
 * intent_local_album_file_selected with RESULT_OK, then finishes. Album lookup and delete follow
 * the same manager calls as the plain viewer.
 */
package com.iqiyi.lemon.ui.localalbum.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.manager.LocalAlbumDataManager;

public class SelectPreviewMediaDetailFragment extends BaseMediaDetailFragment {
    private CheckBox cb_select;

    @Override
    protected String tag() {
        return "MediaDetailFragment";
    }

    @Override
    protected void initView(View fragmentView, LayoutInflater inflater) {
        super.initView(fragmentView, inflater);

        // 这个页面不需要显示删除按钮
        deleteButton.setVisibility(View.GONE);

        // 显示选择框
        cb_select = fragmentView.findViewById(R.id.cb_media_detail_titlebar_select);
        cb_select.setVisibility(View.VISIBLE);
        // cb_disable is read only once, at view setup. Changing it afterwards does not update the
        // box.
        cb_select.setEnabled(!cb_disable);
        cb_select.setChecked(getCbChecked());

        // 返回时回传选择状态
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifySelectState(cb_select.isChecked());
                finishActivity();
            }
        });

        // Paging is off so the checkbox always refers to the one item shown.
        getViewPager().setScrollable(false);
    }

    @Override
    protected String attachMediaDetailDeleteTips() {
        return getContext().getResources().getString(R.string.album_detail_delete_tips);
    }

    @Override
    protected int attachShareButtonResId() {
        return R.drawable.media_detail_share;
    }

    @Override
    protected UiAlbumInfo getAlbumInfoByAlbumId(String albumId) {
        UiAlbumInfo albumInfo = LocalAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);
        if(albumInfo != null) {
            return (UiAlbumInfo)albumInfo.clone();
        }
        else {
            return null;
        }
    }

    @Override
    protected void onDeleteFile(String albumId, UiMediaInfo info, final int curIdx) {
        LocalAlbumDataManager.getInstance().deleteFile(albumId, info.getFileId(), new LocalAlbumDataManager.ICallback() {
            @Override
            public void onFinish(boolean resultCode) {
                onDeleteFileFinish(resultCode, curIdx);
            }
        });
    }

    @Override
    protected boolean checkShareSupport(UiMediaInfo currentMediaInfo) {
        return false;
    }

    @Override
    protected void showShareView() {
        // 选择预览界面不需要实现分享功能
    }

    private boolean getCbChecked(){
        // parseBoolean gives true only for "true" in any letter case. A missing or different value
        // gives false.
        boolean cbChecked = Boolean.parseBoolean(getSchemeParams("cb_checked"));

        QiyiLog.d(tag(), "cb_checked = " + cbChecked);

        return cbChecked;
    }

    private void notifySelectState(boolean isSelected){
        Intent data = new Intent();
        data.putExtra("intent_local_album_file_selected", isSelected);

        // setResult is skipped when the activity is null, finishing or destroyed.
        if(checkActivityValid()) {
            getActivity().setResult(Activity.RESULT_OK, data);
        }
    }

    private boolean checkActivityValid(){
        boolean isActivityValid = (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed());

        return isActivityValid;
    }

    /**
     * Returning null gives the base class no touch listener to attach on this screen.
     */
    @Override
    protected View.OnTouchListener attachOnTouchListener() {
        // 不设置触摸监听
        return null;
    }
}
