/*
 * Shows a shared album's photos as one flat list for deletion, with a finish button and a bottom
 * bar that shows the selected count and a select-all box. Selection is kept in fileSelectedMap by
 * file id. Choose and choose-all messages write to it, and a delete message asks for confirmation
 * through AlbumDetailViewCtrl before deletePhotos sends the marked files to
 * SharedAlbumDataManager. initView must run first: it reads the album id, the cached album and
 * onlyShowMyPhoto, which decides whether refreshData and deletePhotos read the whole album or only
 * the user's own feed. After a successful delete the rows and bar are rebuilt from the cache, and
 * an empty list closes the activity.
 */
package com.iqiyi.lemon.ui.feed.fragment;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.ui.feed.view.AlbumDetailViewCtrl;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.utils.NetworkUtil;
import com.iqiyi.lemon.ui.localalbum.view.AlbumDelBottomView;
import com.iqiyi.lemon.ui.localalbum.view.TitleBarView;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumPicDelFragment extends BaseRvFragment {


    private String albumId;
    private TitleBarView titleBarView;
    /**
     * True when the current user is not the first listed member; refreshData and deletePhotos then
     * read only the user's own feed.
     */
    private boolean onlyShowMyPhoto;
    /**
     * Deselected files stay in the map as false entries, so counts must look at the values, not at
     * the map size.
     */
    private HashMap<String, Boolean> fileSelectedMap = new HashMap();
    /**
     * After refreshData this holds a clone of the cached album, and each refresh or successful
     * delete replaces it.
     */
    private UiAlbumInfo uiAlbumInfo;
    private AlbumDetailViewCtrl albumDetailViewCtrl;
    private AlbumDelBottomView delBottomView;

    @Override
    protected void attachData(ArrayList<BaseRvItemInfo> infos) {
        // The given list is ignored; rows are always rebuilt from the album cache.
        refreshData();
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        super.initView(rootView, inflater);
        showTitleBar();
        setBackgroundColor(Color.WHITE);
        // The scheme parameter key is read exactly as spelled here.
        albumId = getSchemeParams("ablumid");
        uiAlbumInfo = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);

        albumDetailViewCtrl = new AlbumDetailViewCtrl(this, getBodyView(), uiAlbumInfo);
        titleBarView = new TitleBarView(this, getTitleView());
        // The left button is hidden, so the finish button on the right is the title bar's only way
        // out.
        titleBarView.getLeftBtn().setVisibility(View.INVISIBLE);
        titleBarView.setBackgroundColor(Color.WHITE);
        titleBarView.setTitle(R.string.common_delete);
        titleBarView.setRightBtn(0, this.getResources().getString(R.string.common_finish), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        titleBarView.show();

        // Users other than the album owner may only delete their own photos
        String uid = PassportService.getInstance().getUserId();
        // The first member is taken as the owner, and its uid is compared as a string, so a uid of
        // 42 matches a user id of "42".
        if (uiAlbumInfo != null && uiAlbumInfo.getMembers() != null
                && !uid.equals(uiAlbumInfo.getMembers().get(0).getUid() + "")) {
            onlyShowMyPhoto = true;
        } else {
            onlyShowMyPhoto = false;
        }
        // Both pull gestures are off, so the list changes only through refreshData.
        getRecyclerView().setCanPullDown(false);
        getRecyclerView().setCanPullUp(false);

        updateBottomView();
    }

    /**
     * Creates the bar on first use, writes the selected count, and ticks the select-all box when
     * that count equals the total media count. The total adds the size of getUiMediaInfos to one
     * for each media entry in every feed, skipping null feeds and null media lists. For example,
     * no album-level items and feeds of 3 and 2 give 5, so the box is ticked only when 5 files are
     * selected.
     */
    private void updateBottomView() {
        if (delBottomView == null) {
            delBottomView = new AlbumDelBottomView(this, getBottomView());
        }
        if (!delBottomView.isShowing()) {
            delBottomView.show();
        }
        int count = getDelCount();
        delBottomView.setCount(count);
        // With no album the count is still shown, but the checkbox keeps its previous state.
        if (uiAlbumInfo == null) {
            return;
        }
        List<UiMediaInfo> mediaInfos = uiAlbumInfo.getUiMediaInfos();
        int size = 0;
        if (mediaInfos != null) {
            size = uiAlbumInfo.getUiMediaInfos().size();
        }
        for (int i = 0; i < uiAlbumInfo.getFeedList().size(); i ++) {
            if (uiAlbumInfo.getFeedList().get(i) != null && uiAlbumInfo.getFeedList().get(i).mediaList != null) {
                for (int j = 0; j < uiAlbumInfo.getFeedList().get(i).mediaList.size(); j++) {
                    size++;
                }
            }
        }
        boolean isChecked = count == size;
        delBottomView.setCheckBox(isChecked);
    }

    /**
     * Counts only entries whose value is true, so files that were selected and then cleared are
     * not counted.
     */
    private int getDelCount() {
        int count = 0;
        for (String fileId : this.fileSelectedMap.keySet()) {
            if (fileSelectedMap.get(fileId)) {
                count++;
            }
        }
        logDebug("getDelCount:count = " + count);
        return count;
    }

    /**
     * Handles row and bottom-bar messages after the base class. Delete shows a dialog with the
     * current count, and deletePhotos runs only from the dialog's callback. Choose-all reads a
     * Boolean payload and is ignored when obj is null.
     */
    @Override
    public void obtainMessage(int what, Object obj) {
        super.obtainMessage(what, obj);
        if (what == Constant.REQUEST_CODE_DELETE) {
            albumDetailViewCtrl.showDelDialog(getDelCount(), new Runnable() {
                @Override
                public void run() {
                    deletePhotos();
                }
            });
        } else if (what == Constant.REQUEST_CODE_CHOOSE) {
            updateViewWhenChooseItem();
        } else if (what == Constant.REQUEST_CODE_ALBUM_CHOOSE_ALL && obj != null) {
            chooseAll((boolean) obj);
        }
    }

    /**
     * Copies the isSelected flag of every photo row into the map, so the map mirrors all rows and
     * not just the one that was tapped, then recounts the bar.
     */
    private void updateViewWhenChooseItem() {
        for (int i = this.getInfos().size() - 1; i >= 0; i--) {
            BaseRvItemInfo baseRvItemInfo = getInfos().get(i);
            UiMediaInfo mediaInfo = (UiMediaInfo) getInfos().get(i).getData();
            if (baseRvItemInfo.getViewType() == ItemViewType.VIEW_PHOTO) {
                fileSelectedMap.put(mediaInfo.getFileId(), mediaInfo.isSelected());
            }
        }
        updateBottomView();
    }

    /**
     * Sets every photo row and its map entry to the given state and redraws the whole list so all
     * checkmarks change before the bar is recounted.
     */
    private void chooseAll(boolean isAllSelect) {
        if (getInfos() != null) {
            for (int i = 0; i < getInfos().size(); i++) {
                if (getInfos().get(i).getViewType() == ItemViewType.VIEW_PHOTO) {
                    UiMediaInfo mediaInfo = (UiMediaInfo) getInfos().get(i).getData();
                    mediaInfo.setSelected(isAllSelect);
                    fileSelectedMap.put(mediaInfo.getFileId(), isAllSelect);
                }
            }
        }
        updateView();
        updateBottomView();
    }

    /**
     * Does nothing without a network. Reloads the album or the user's own feed from the cache so
     * the selection is matched against the cached feeds and not only against the shown rows.
     */
    private void deletePhotos() {
        if (!NetworkUtil.checkNetwokEnable(getActivity())) {
            return;
        }
        if (getInfos() != null) {
            if (!onlyShowMyPhoto) {
                uiAlbumInfo = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);
            } else {
                UiAlbumInfo myFeed = SharedAlbumDataManager.getInstance().getMyFeedFromCache(albumId);
                // If no own feed is cached, nothing is sent and the selection stays as it is.
                if (myFeed == null) {
                    return;
                }
                uiAlbumInfo = (UiAlbumInfo) myFeed.clone();

            }
            final List<UiMediaInfo> delInfoList = new ArrayList<>();
            // Collects selected files from the last feed and last media backwards. Each match
            // leaves the map at once, before the server answers, and is marked again if the
            // delete fails.
            for (int i = uiAlbumInfo.getFeedList().size() - 1; i >= 0; i--) {
                for (int j = uiAlbumInfo.getFeedList().get(i).mediaList.size() - 1; j >= 0; j--) {
                    String fileId = uiAlbumInfo.getFeedList().get(i).mediaList.get(j).getFileId();
                    if (fileSelectedMap.containsKey(fileId) && fileSelectedMap.get(fileId)) {
                        delInfoList.add(uiAlbumInfo.getFeedList().get(i).mediaList.get(j));
                        fileSelectedMap.remove(fileId);
                    }
                }
            }
            // On success, the album is read from the cache again in the same way and the rows and
            // bar are rebuilt; on failure a toast is shown.
            SharedAlbumDataManager.getInstance().deleteFiles(uiAlbumInfo.getId(), delInfoList, new SharedAlbumDataManager.AlbumShareCallback() {
                @Override
                public void onFinish(boolean state, Object info) {
                    if (state) {
                        if (!onlyShowMyPhoto) {
                            uiAlbumInfo = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);
                        } else {

                            uiAlbumInfo = (UiAlbumInfo) SharedAlbumDataManager.getInstance().getMyFeedFromCache(albumId).clone();
                        }
                        refreshData();
                        updateBottomView();
                    } else {
                        for (UiMediaInfo delInfo : delInfoList) {
                            fileSelectedMap.put(delInfo.getFileId(), true);
                        }
                        showLocalToast(R.string.album_detail_delete_fail);
                    }
                }
            });
        }
    }


    /**
     * Reads the album or own feed from the cache and works on a clone. Every media item of every
     * non-null feed becomes a VIEW_PHOTO row, and the new rows are merged into the current ones
     * position by position.
     */
    public void refreshData() {
        logDebug("refreshData()");
        if (!onlyShowMyPhoto) {
            uiAlbumInfo = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);
        } else {
            uiAlbumInfo = SharedAlbumDataManager.getInstance().getMyFeedFromCache(albumId);
        }
        // With nothing cached, the current rows stay as they are.
        if (uiAlbumInfo == null) {
            logError("refreshData:albumInfo = null");
            return;
        }
        uiAlbumInfo = (UiAlbumInfo) uiAlbumInfo.clone();
        // A missing feed list becomes empty; that yields no rows, so the activity is closed below.
        if (uiAlbumInfo.getFeedList() == null)
            uiAlbumInfo.setFeedList(new ArrayList<UiFeedInfo>());
        List<UiFeedInfo> feedList = uiAlbumInfo.getFeedList();
        logDebug("refreshData: feedList = " + JsonUtil.toJsonStringForDebug(feedList));

        int i = 0;
        int k = 0;
        List<BaseRvItemInfo> infoList = new ArrayList<>();
        for (i = 0; i < feedList.size(); i++) {
            if (feedList.get(i) != null && feedList.get(i).mediaList != null) {
                for (int j = 0; j < feedList.get(i).mediaList.size(); j++) {
                    BaseRvItemInfo rvItemInfo = new BaseRvItemInfo(null,
                            feedList.get(i).mediaList.get(j),
                            ItemViewType.VIEW_PHOTO,
                            k);
                    infoList.add(rvItemInfo);
                    // k runs across all feeds, so feeds of 2 and 3 media give positions 0 to 4.
                    k++;
                }
            }
        }

        // Update only the positions that differ from the new list
        if (getInfos().size() > infoList.size()) {
            // Removing from the end keeps each index valid and leaves both lists the same length
            // for the compare loop.
            for (int m = getInfos().size() - 1; m >= infoList.size(); m--) {
                getInfos().remove(m);
                updateViewByPosition(m);
            }
        }
        for (int j = 0; j < getInfos().size(); j++) {
            // Rows are compared by their JSON form, so any serialized difference replaces the row
            // at that position.
            if (!JsonUtil.toJsonString(getInfos().get(j))
                    .equals(JsonUtil.toJsonString(infoList.get(j)))) {
                getInfos().set(j, infoList.get(j));
                updateViewByPosition(j);
            }
        }
        if (getInfos().size() < infoList.size()) {
            // Appends the new rows that lie beyond the current length.
            for (int j = getInfos().size(); j < infoList.size(); j++) {
                getInfos().add(infoList.get(j));
                updateViewByPosition(j);
            }
        }
        // An empty list closes the screen, including after the last photo has been deleted.
        if (getInfos().size() == 0) {
            finishActivity();
        }
    }

    @Override
    public String getStatisticPage() {
        return null;
    }


    /**
     * Reports edit mode unconditionally on this screen.
     */
    public boolean isEditing() {
        return true;
    }

    @Override
    protected String tag() {
        return "AlbumPicDelFragment";
    }
}
