/*
 * Full-screen viewer for local album media that fills in the hooks of BaseMediaDetailFragment with
 * data from LocalAlbumDataManager. Albums are looked up in the manager's cache and cloned before
 * the base class gets them. Deletes go through the manager and report back with onDeleteFileFinish
 * and the index that was shown. Sharing chooses a content type from the current item, refuses
 * videos and paths containing .downloading, and shows a single ShareView that is created on first
 * use.
 */
package com.iqiyi.lemon.ui.localalbum.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.manager.LocalAlbumDataManager;
import com.iqiyi.lemon.ui.localalbum.view.ShareView;

public class MediaDetailFragment extends BaseMediaDetailFragment {

    @Override
    protected String tag() {
        return "MediaDetailFragment";
    }

    @Override
    protected void initView(View fragmentView, LayoutInflater inflater) {
        super.initView(fragmentView, inflater);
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
        // Hands back the result of clone() rather than the cached instance. Returns null when the
        // id is not in the cache.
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
        // curIdx is carried into the callback so the base class knows which page the finished
        // delete refers to. resultCode is passed on unchanged.
        LocalAlbumDataManager.getInstance().deleteFile(albumId, info.getFileId(), new LocalAlbumDataManager.ICallback() {
            @Override
            public void onFinish(boolean resultCode) {
                onDeleteFileFinish(resultCode, curIdx);
            }
        });
    }

    @Override
    protected boolean checkShareSupport(UiMediaInfo currentMediaInfo) {
        // The support check is only logged for videos. For a .downloading path it also shows a
        // toast each time it runs.
        ShareView.ShareContentType contenttype = getShareContentType(currentMediaInfo);
        return checkShareSupport(contenttype, currentMediaInfo);
    }

    @Override
    protected void showShareView() {
        final UiMediaInfo info = getCurrentMediaInfo();
        if (info == null) {
            return;
        }

        final ShareView.ShareContentType contenttype = getShareContentType(info);

        // The ShareView is created once and reused. A share request while it is already showing is
        // ignored, so the content on display is not replaced.
        if (checkShareSupport(contenttype, info)) {
            if (shareView == null) {
                shareView = new ShareView(getContext(), viewGroup);
            }

            if (!shareView.isShowing()) {
                shareView.setShareInfo(contenttype, info.getFilePath());
                shareView.setStatisticInfo(getStatisticCe(), getStatisticPage(), "");
                shareView.show();
            }
        }
    }

    /**
     * Gif is tested before video, so an item reporting both is shared as a gif. Anything that is
     * neither is shared as an image.
     */
    private ShareView.ShareContentType getShareContentType(UiMediaInfo info) {
        ShareView.ShareContentType contenttype = ShareView.ShareContentType.image;
        if (info.isGif()) {
            contenttype = ShareView.ShareContentType.gif;
        } else if (info.isVideo()) {
            contenttype = ShareView.ShareContentType.video;
        }
        return contenttype;
    }

    private boolean checkShareSupport(ShareView.ShareContentType contenttype, UiMediaInfo info) {
        //分享暂不支持本地视频
        if (contenttype == ShareView.ShareContentType.video) {
            QiyiLog.d(tag(), "local video share is not supported by ShareSDK");
            return false;
        }

        // 要分享的图片可能是下载中的文件，这种情况暂时不让分享
        if (info.getFilePath().contains(".downloading")) {
            QiyiLog.d(tag(), "not support .downloading file");
            Toast.makeText(getContext(), "not support .downloading file", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }
}
