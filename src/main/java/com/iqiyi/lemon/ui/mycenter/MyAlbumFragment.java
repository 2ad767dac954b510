/*
 * Shows the current user's albums as list rows. attachData only starts refresh, which asks the
 * shared-album manager for the server list. Its callback rebuilds the rows from the manager's
 * cache and reports to an optional status listener.
 */
package com.iqiyi.lemon.ui.mycenter;

import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;

import java.util.ArrayList;

/**
 * 我的时光卡片：当前用户所在的相册列表（行类型32，没有相册时为39）
 */
public class MyAlbumFragment extends BaseRvFragment {

    /**
     * onAlbumCountUpdate is called only when the fetch succeeds, while onRefreshComplete is called
     * after every finish, failed or not.
     */
    public interface OnStatusUpdateListener {
        void onAlbumCountUpdate(int count);

        void onRefreshComplete();
    }

    private OnStatusUpdateListener onStatusUpdateListener;

    public void setOnStatusUpdateListener(OnStatusUpdateListener onStatusUpdateListener) {
        this.onStatusUpdateListener = onStatusUpdateListener;
    }

    @Override
    protected void attachData(ArrayList<BaseRvItemInfo> infos) {
        // The passed list is ignored, and the rows are filled later from the asynchronous
        // callback.
        refresh();
    }

    public void refresh() {
        SharedAlbumDataManager.getInstance().getAllAlbumsFromServer(this, new SharedAlbumDataManager.AlbumShareCallback() {
            @Override
            public void onFinish(boolean result, Object resultObject) {
                // The loading view is hidden either way; on failure the rows already shown stay
                // unchanged.
                hideLoadingView();
                if (result) {
                    // Rows are read from the cache the successful fetch filled, not from
                    // resultObject.
                    ArrayList<UiAlbumInfo> albums = SharedAlbumDataManager.getInstance().getAllAlbumsFromCache();
                    // Clearing first keeps repeated refreshes from duplicating rows.
                    getInfos().clear();
                    for (UiAlbumInfo album : albums) {
                        getInfos().add(new BaseRvItemInfo(album, ItemViewType.VIEW_ALBUM_SHARE));
                    }
                    // An empty result still gets one placeholder row, so the list shows an empty
                    // state instead of nothing.
                    if (albums.isEmpty()) {
                        getInfos().add(new BaseRvItemInfo(ItemViewType.VIEW_ALBUM_SHARE_NO_ALBUM));
                    }
                    updateView();
                    if (onStatusUpdateListener != null) {
                        onStatusUpdateListener.onAlbumCountUpdate(albums.size());
                    }
                }
                if (onStatusUpdateListener != null) {
                    onStatusUpdateListener.onRefreshComplete();
                }
            }
        });
    }

    @Override
    protected String tag() {
        return "MyAlbumFragment";
    }
}
