/*
 * Supplies the album-specific parts of the media detail screen that the base class calls into: the
 * delete-confirmation text, an album lookup in the AlbumDataManager cache, and file deletion
 * through the manager, whose result is handed back with the index that was current. Sharing maps
 * the media to a content type (gif, then video, else image). It refuses video and any path
 * containing ".downloading". Otherwise it lazily creates one ShareView, which is filled and shown
 * only when it is not already showing.
 */
package com.iqiyi.lemon.ui.album.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.album.manager.AlbumDataManager;
import com.iqiyi.lemon.ui.album.view.ShareView;

public class MediaDetailFragment extends BaseMediaDetailFragment {

    @Override
    protected String tag() {
        return "MediaDetailFragment";
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        super.initView(view, inflater);
    }

    @Override
    protected String attachMediaDetailDeleteTips() {
        return getContext().getResources().getString(R.string.album_detail_delete_tips);
    }

    @Override
    protected UiAlbumInfo getAlbumInfoByAlbumId(String albumId) {
        // Returns a clone of the cached album, not the cached instance, so the caller does not
        // hold the cache's own object. Returns null when the id is not in the cache.
        UiAlbumInfo tmpUiAlbumInfo = AlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);
        if (tmpUiAlbumInfo != null) {
            return (UiAlbumInfo) tmpUiAlbumInfo.clone();
        } else {
            return null;
        }
    }

    @Override
    protected void onDeleteFile(String albumId, UiMediaInfo uiMediaInfo, int curIdx) {
        // Deletion finishes in a callback, so curIdx is captured here and passed to
        // onDeleteFileFinish along with the success flag.
        AlbumDataManager.getInstance().deleteFile(albumId, uiMediaInfo.getFileId(), new AlbumDataManager.ICallback(){
            @Override
            public void onFinish(boolean res) {
                onDeleteFileFinish(res, curIdx);
            }
        });
    }

    @Override
    protected boolean checkShareSupport(UiMediaInfo uiMediaInfo) {
        // Uses the same rules as showShareView, so a media item that fails here is also refused
        // when sharing is attempted.
        ShareView.ShareContentType type = getShareContentType(uiMediaInfo);
        return checkShareSupport(type, uiMediaInfo);
    }

    @Override
    protected void showShareView() {
        UiMediaInfo uiMediaInfo = getCurrentMediaInfo();
        if (uiMediaInfo != null) {
            ShareView.ShareContentType type = getShareContentType(uiMediaInfo);
            if (checkShareSupport(type, uiMediaInfo)) {
                // Created on first share and reused after that, attached to the base class's
                // viewGroup.
                if (shareView == null) {
                    shareView = new ShareView(getContext(), viewGroup);
                }

                // While the panel is visible, a second request leaves it alone and does not reset
                // its content or statistics.
                if (!shareView.isShowing()) {
                    shareView.setShareInfo(type, uiMediaInfo.getFilePath());
                    shareView.setStatisticInfo(getStatisticCe(), getStatisticPage(), "");
                    shareView.show();
                }
            }
        }
    }

    private ShareView.ShareContentType getShareContentType(UiMediaInfo uiMediaInfo) {
        ShareView.ShareContentType type;
        // Gif is tested before video, so media reporting both flags is shared as a gif.
        if (uiMediaInfo.isGif()) {
            type = ShareView.ShareContentType.gif;
        } else if (uiMediaInfo.isVideo()) {
            type = ShareView.ShareContentType.video;
        } else {
            type = ShareView.ShareContentType.image;
        }
        return type;
    }

    private boolean checkShareSupport(ShareView.ShareContentType type, UiMediaInfo uiMediaInfo) {
        //不支持视频
        if (type == ShareView.ShareContentType.video) {
            QiyiLog.d(tag(), "local video share is not supported by ShareSDK");
            return false;
        }

        // Files whose path still contains ".downloading" are rejected. Every caller of this check,
        // including the single-argument overload, shows the toast.
        if (uiMediaInfo.getFilePath().contains(".downloading")) {
            QiyiLog.d(tag(), "not support .downloading file");
            Toast.makeText(getContext(), "not support .downloading file", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    @Override
    protected int attachShareButtonResId() {
        return R.drawable.media_detail_share;
    }
}
