/*
 * Shows one shared album as a pull-to-refresh timeline and lets members add, select and delete
 * photos, edit the album info, invite others or quit. The album is fetched by id through
 * AlbumShareDataManager, then pages of its files, and each callback ends in refreshData, which
 * clones the cached album, rebuilds the rows with DataUtil.formatTimeLineData and merges them into
 * getInfos() with ranged adapter updates. Selection lives in three maps keyed by file id, by date
 * and by date plus place; they outlive each rebuild and are applied again to the fresh rows.
 * Editing mode swaps the title bar buttons, shows a bottom delete bar and limits members who are
 * not the first member to their own photos. Uploads go through an AlbumUploadModel registered per
 * album id in the data manager, whose callback refreshes this list until onDestroy clears it.
 */
package com.iqiyi.lemon.ui.albumshare.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.viewholder.BaseRvViewHolder;
import com.iqiyi.lemon.common.widget.UiAlertDialog;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRecyclerView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.PullBaseView;
import com.iqiyi.lemon.service.netstate.NetstateService;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.service.permission.PermissionService;
import com.iqiyi.lemon.ui.album.AlbumConfig;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.album.item.TimePlaceItemView;
import com.iqiyi.lemon.ui.album.utils.DataUtil;
import com.iqiyi.lemon.ui.album.utils.NetworkUtil;
import com.iqiyi.lemon.ui.album.view.AlbumDelBottomView;
import com.iqiyi.lemon.ui.album.view.AlbumNoPhotoView;
import com.iqiyi.lemon.ui.album.view.TitleBarView;
import com.iqiyi.lemon.ui.albumshare.model.AlbumShareDataManager;
import com.iqiyi.lemon.ui.albumshare.model.AlbumUploadModel;
import com.iqiyi.lemon.ui.albumshare.view.AlbumMenuView;
import com.iqiyi.lemon.ui.albumshare.view.AlbumShareInfoEditView;
import com.iqiyi.lemon.ui.albumshare.view.InviteView;
import com.iqiyi.lemon.ui.albumshare.view.UploadTipsView;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds on BaseRvFragment for the row list getInfos(), the adapter and the loading, toast and
 * scheme helpers called below; every row's data is read back by casting, so the view type of a row
 * decides what its data must be.
 */
public class AlbumShareDetailFragment extends BaseRvFragment {
    // data
    private String albumId;
    /**
     * Set by refreshData to a clone of the cached album, or of the cached subset of the user's own
     * photos when onlyShowMyPhoto is true, so selection flags set on it stay out of the cache;
     * null when the cache has no entry. deletePhotos and its callback may instead assign the
     * cached instance itself when onlyShowMyPhoto is false.
     */
    private UiAlbumInfo uiAlbumInfo;
    /**
     * Looked up by albumId in initView, or created and registered there when absent; its callback
     * points back at this fragment until onDestroy sets it to null.
     */
    private AlbumUploadModel albumUploadModel;

    // view
    private TitleBarView titleBarView;
    private AlbumNoPhotoView albumNoPhotoView;
    /**
     * Created lazily by updateBottomView the first time editing mode needs it, then only shown or
     * dismissed.
     */
    private AlbumDelBottomView delBottomView;
    /**
     * Created on the first showMenu call and reconfigured with fresh buttons on every later call.
     */
    private AlbumMenuView menu;
    private InviteView inviteView;
    private UploadTipsView uploadTipsView;
    /**
     * Built again on every showDelDialog call so its title reflects the current delCount.
     */
    private UiAlertDialog deleteDialog;
    /**
     * Built once by showEditDialog and reused, because its text never changes.
     */
    private UiAlertDialog editDialog;
    /**
     * Built again on every showExitDialog call, because its title and message depend on the user's
     * role and the current member list.
     */
    private UiAlertDialog exitDialog;
    private UiAlertDialog firstUploadDialog;
    private UiAlertDialog removeByAdminDialog;

    private AlbumShareInfoEditView albumShareInfoEditView;

    /**
     * Changed only inside showEditingView. While true, pull-down and pull-up are turned off by
     * refreshData, and both the system back key and the title back button leave editing instead of
     * closing the page.
     */
    private boolean isEditing = false;
    /**
     * Cached by getDelCount, which updateBottomView calls, and read by showDelDialog to build the
     * dialog title.
     */
    private int delCount;

    /**
     * Maps a file id to its selected state. False entries are kept, so containsKey separates a
     * file the user cleared from one never touched, and deletePhotos deletes only ids mapped to
     * true.
     */
    private HashMap<String, Boolean> fileSelectedMap = new HashMap<>();
    /**
     * Keyed by the raw date string of a UiMediaInfo. refreshData uses a true entry to select every
     * item of that date and to store a true place key for it.
     */
    private HashMap<String, Boolean> dateSelectedMap = new HashMap<>();
    /**
     * Keyed by date and place joined with no separator: date "d1" and place "p1" give "d1p1". A
     * true entry selects every item of that date and place in refreshData and stores true for each
     * of their file ids.
     */
    private HashMap<String, Boolean> placeSelectedMap = new HashMap<>();
    /**
     * Set only by chooseAll. While true, refreshData marks every item of the album in all three
     * maps and forces every flag on the rebuilt rows, so pages loaded later also arrive selected.
     */
    private boolean isChooseAll = false;
    /**
     * Physical screen width in pixels, used to split taps on the floating header into a right
     * quarter that unfolds and a left quarter that selects.
     */
    private int screenWidth;
    /**
     * Index of the next file page to request. onPullDown resets it to 0, and getNextPage raises it
     * by one only after a successful fetch.
     */
    private int pageNum;
    /**
     * Made true on entering editing when the user is not the first member, false on entering as
     * that member and on leaving editing. When true, refreshData and deletePhotos read
     * getMyPhotoInAlbumFromCache instead of the full album.
     */
    private boolean onlyShowMyPhoto;
    /**
     * True only when the page URI has the query parameter create_album equal to "true"; initView
     * then opens the local album picker straight away and shows a toast.
     */
    private boolean isFromCreateAlbum;
    /**
     * When true, the title back button finishes through supportFinishAfterTransition after turning
     * floating headers off, instead of calling finishActivity.
     */
    private boolean isShowSceneTransition = false;

    /**
     * Request code for the local album picker started by showLocalAlbumView; onActivityResult
     * starts uploads only when it returns with RESULT_OK.
     */
    private final int REQUEST_CODE_LOCAL_ALBUM = 100;
    /**
     * Set when the album count equals the number of loaded items, or when a page fetch succeeds
     * with a null result. refreshData then appends one type 29 row and turns pull-up off.
     */
    private boolean isNoMoreData = false;

    /**
     * First load. Without the "Album" system permission it only shows the no-photo rows. It then
     * reads the album id from the scheme parameter "ablumid", spelled as the scheme key stands,
     * and returns early if that is empty.
     */
    @Override
    protected void attachData(ArrayList<BaseRvItemInfo> infos) {
        logDebug("attachData()");
        if (!PermissionService.getInstance().checkSystemPermission("Album")) {
            showNoPhotoView();
            return;
        }

        albumId = getSchemeParams("ablumid");
        logDebug("attachData:ablumid = " + albumId);
        if (StringUtil.isEmpty(albumId)) {
            return;
        }

        // With no network only the loading view is hidden; the list keeps whatever rows it already
        // has.
        if (!NetworkUtil.checkNetwokEnable(getActivity())) {
            hideLoadingView();
        } else {
            AlbumShareDataManager.getInstance().getAlbumByIdFromServer(this, albumId, new AlbumShareDataManager.AlbumShareCallback() {
                @Override
                public void onFinish(boolean isSuccess, Object obj) {
                    // Runs whether the fetch succeeded or not, because refreshData reads the cache
                    // and falls back to the no-photo rows when the cache has nothing.
                    refreshData();
                }
            });
        }
    }

    /**
     * Header refresh handler, also the first load from initView. It resets pageNum to 0 so that
     * the getNextPage call that follows a successful album fetch requests the first page, and
     * getNextPage stops the header spinner for that page.
     */
    private void onPullDown() {
        if (!PermissionService.getInstance().checkSystemPermission("Album")) {
            showNoPhotoView();
            return;
        }

        albumId = getSchemeParams("ablumid");
        logDebug("attachData:ablumid = " + albumId);
        if (StringUtil.isEmpty(albumId)) {
            return;
        }
        pageNum = 0;

        // The offline branch stops the header spinner and turns pull-down off, so the user cannot
        // retry by pulling. It shows the cached album with a type 42 row; obtainMessage code 16
        // later reloads from exactly that two-row state once the network is back.
        if (!NetstateService.hasNetwork()) {
            hideNoPhotoView();
            hideLoadingView();
            getRecyclerView().onHeaderRefreshComplete();
            getRecyclerView().setCanPullDown(false);

            UiAlbumInfo cachedAlbumInfo = AlbumShareDataManager.getInstance().getAlbumByIdFromCache(albumId);
            // Cloned so the header row does not share the cached object; when the cache has no
            // entry the header row carries null.
            uiAlbumInfo = cachedAlbumInfo != null ? (UiAlbumInfo) cachedAlbumInfo.clone() : null;
            getInfos().add(new BaseRvItemInfo(uiAlbumInfo, 33));
            getInfos().add(new BaseRvItemInfo(42));
            updateView();
            return;
        }

        if (NetworkUtil.checkNetwokEnable(getActivity())) {
            AlbumShareDataManager.getInstance().getAlbumByIdFromServer(this, albumId, new AlbumShareDataManager.AlbumShareCallback() {
                @Override
                public void onFinish(boolean isSuccess, Object obj) {
                    if (isSuccess) {
                        // Album metadata is in the cache now, so the files are fetched starting
                        // from page 0; getNextPage then calls refreshData.
                        getNextPage(false);
                    } else {
                        getRecyclerView().onHeaderRefreshComplete();
                        // The cached fallback with a type 41 row is used only when nothing is on
                        // screen yet, so a failed refresh keeps any rows already shown.
                        if (getInfos().size() == 0) {
                            hideNoPhotoView();
                            hideLoadingView();
                            uiAlbumInfo = (UiAlbumInfo) AlbumShareDataManager.getInstance().getAlbumByIdFromCache(albumId).clone();
                            getInfos().add(new BaseRvItemInfo(uiAlbumInfo, 33));
                            getInfos().add(new BaseRvItemInfo(41));
                            updateView();
                        }
                    }
                }
            });
        }
    }

    /**
     * Consumes every back press by returning true. It closes the topmost overlay first, in this
     * order: the info edit view, then the delete, exit, edit and first-upload dialogs. It then
     * leaves editing mode, and only finishes the activity when none of these applied.
     */
    @Override
    protected boolean onBackPressed() {
        if (albumShareInfoEditView != null && albumShareInfoEditView.isShowing()) {
            albumShareInfoEditView.dismiss();
            return true;
        }
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
            return true;
        }

        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
            return true;
        }

        if (editDialog != null && editDialog.isShowing()) {
            editDialog.dismiss();
            return true;
        }

        if (firstUploadDialog != null && firstUploadDialog.isShowing()) {
            firstUploadDialog.dismiss();
            return true;
        }

        if (isEditing) {
            showEditingView(false);
            return true;
        }
        finishActivity();
        return true;
    }

    /**
     * Rebuilds the list from the cache. An empty or missing album clears the title, hides the add
     * button and shows the no-photo rows. Otherwise it sets up the pull listeners, replaces the
     * header row, applies the selection maps to newly formatted rows and merges them into
     * getInfos() with ranged updates instead of a full refresh. It ends by appending the end row
     * when no more data remains, or by leaving editing when only the header is left.
     */
    private void refreshData() {
        logDebug("refreshData()");
        hideNoPhotoView();
        hideLoadingView();

        // The cache is checked for the full album even when the filtered "my photos" view is read
        // next; both results are cloned before use.
        if (AlbumShareDataManager.getInstance().getAlbumByIdFromCache(albumId) != null) {
            if (!onlyShowMyPhoto) {
                uiAlbumInfo = (UiAlbumInfo) AlbumShareDataManager.getInstance().getAlbumByIdFromCache(albumId).clone();
            } else {
                uiAlbumInfo = (UiAlbumInfo) AlbumShareDataManager.getInstance().getMyPhotoInAlbumFromCache(albumId).clone();
            }
        } else {
            uiAlbumInfo = null;
        }
        logDebug("uiAlbumInfo = " + JsonUtil.toJsonStringForDebug(uiAlbumInfo));
        if (uiAlbumInfo == null || uiAlbumInfo.getUiMediaInfos() == null || uiAlbumInfo.getUiMediaInfos().size() == 0) {
            titleBarView.setTitle("");
            titleBarView.getExtraRightBtn().setVisibility(View.INVISIBLE);
            showNoPhotoView();
            return;
        }
        // All pages are loaded when the server count matches what is in memory: a count of 30 with
        // 30 loaded items sets isNoMoreData.
        if (uiAlbumInfo.getCount() == uiAlbumInfo.getUiMediaInfos().size()) {
            isNoMoreData = true;
        }

        // Pulling is disabled while editing so that the rows being selected are not reloaded under
        // the user.
        getRecyclerView().setCanPullDown(!isEditing);
        getRecyclerView().setCanPullUp(!isEditing);
        // Set again on every refresh: a header pull restarts from page 0 through onPullDown, and a
        // footer pull appends the page at pageNum.
        getRecyclerView().setOnRefreshListener(new PullBaseView.OnRefreshListener() {
            @Override
            public void onHeaderRefresh(PullBaseView recyclerView) {
                onPullDown();
            }

            @Override
            public void onFooterRefresh(PullBaseView recyclerView) {
                getNextPage(true);
            }
        });
        titleBarView.getExtraRightBtn().setVisibility(isEditing ? View.INVISIBLE : View.VISIBLE);
        // Row 0 is kept as the type 33 header carrying the album, and both branches replace it
        // without shifting other rows.
        if (getInfos().size() == 0) {
            getInfos().add(new BaseRvItemInfo(uiAlbumInfo, 33));
        } else {
            getInfos().set(0, new BaseRvItemInfo(uiAlbumInfo, 33));
        }
        int changePositionStart;
        if (uiAlbumInfo != null) {
            logDebug("refreshData:isChooseAll = " + isChooseAll);
            // Fills all three maps for every item of the album, not only the loaded rows, so items
            // that arrive in later pages are already marked.
            if (isChooseAll) {
                for (int i = 0; i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
                    UiMediaInfo uiMediaInfo = uiAlbumInfo.getUiMediaInfos().get(i);
                    String localDate = uiMediaInfo.getDate();
                    String localPlace = uiMediaInfo.getPlace();
                    String fileId = uiMediaInfo.getFileId();
                    placeSelectedMap.put(localDate + localPlace, true);
                    fileSelectedMap.put(fileId, true);
                    dateSelectedMap.put(localDate, true);
                }
            }

            updateViewByPosition(0);

            changePositionStart = 0;
            // The header is put at index 0 of the new list so its indices line up with getInfos(),
            // where index 0 is also the header; the loop below therefore starts at 1.
            ArrayList<BaseRvItemInfo> infosTemp = DataUtil.formatTimeLineData(uiAlbumInfo.getUiMediaInfos(), null, true);
            infosTemp.add(0, new BaseRvItemInfo(uiAlbumInfo, 33));

            logDebug("refreshData before update data: getInfos().size()  = " + getInfos().size() + ",infosTemp.size() = " + infosTemp.size());

            //item数量变少了，从后往前删除
            if (getInfos().size() > infosTemp.size()) {
                // Removes from the end so the indices still to be removed stay valid, notifying
                // each removal: 10 current rows and 7 new rows remove indices 9, 8 and 7.
                for (int i = getInfos().size()-1;i >= infosTemp.size();i--) {
                    getInfos().remove(i);
                    updateViewByPosition(i);
                }
            }

            if (infosTemp != null) {
                // Every row formatTimeLineData returns is cast to UiMediaInfo, so each row it
                // produces must carry one.
                for (int i = 1; i < infosTemp.size(); i++) {
                    UiMediaInfo uiMediaInfo = (UiMediaInfo) infosTemp.get(i).getData();
                    String localDate = uiMediaInfo.getDate();
                    String localPlace = uiMediaInfo.getPlace();
                    String fileId = uiMediaInfo.getFileId();

                    //根据选中状态改变当前的数据
                    if (isChooseAll) {
                        uiMediaInfo.setDateSelected(true);
                        uiMediaInfo.setPlaceSelected(true);
                        uiMediaInfo.setSelected(true);
                    } else {
                        // A date mapped to true selects the item and stores true for its date plus
                        // place key, so the place check just below also fires and records the
                        // file. The empty branches keep whatever flags formatTimeLineData set.
                        if (!StringUtil.isValid(localDate) || !dateSelectedMap.containsKey(localDate)) {

                        } else {
                            uiMediaInfo.setDateSelected(dateSelectedMap.get(localDate));
                            if (dateSelectedMap.get(localDate)) {
                                uiMediaInfo.setSelected(true);
                                placeSelectedMap.put(localDate + localPlace, true);
                            }
                        }

                        // A place mapped to true selects the item and stores true for its file id,
                        // so the file check below confirms it.
                        if (!StringUtil.isValid(localPlace) || !placeSelectedMap.containsKey(localDate + localPlace)) {

                        } else {
                            uiMediaInfo.setPlaceSelected(placeSelectedMap.get(localDate + localPlace));
                            if (placeSelectedMap.get(localDate + localPlace)) {
                                uiMediaInfo.setSelected(true);
                                fileSelectedMap.put(fileId, true);
                            }
                        }

                        // Applied last, so a stored file value decides the selection unless the
                        // date or place step above has just stored true for this file.
                        if (fileSelectedMap.containsKey(fileId)) {
                            uiMediaInfo.setSelected(fileSelectedMap.get(fileId));
                        }
                    }

                    //更新视图
                    if (getInfos().size() > i) {
                        UiMediaInfo _uiMediaInfo = (UiMediaInfo) getInfos().get(i).getData();
                        // With the same view type at the same index: a different file id swaps the
                        // data into the old row and keeps it; the same file keeps rows of other
                        // types untouched. A same-file type 21 row copies the new relative size
                        // and is notified, then falls through and is replaced like any row whose
                        // type differs or that does not exist yet.
                        if (infosTemp.get(i).getViewType() == getInfos().get(i).getViewType()) {
                            if (!_uiMediaInfo.getFileId().equals(uiMediaInfo.getFileId())) {
                                getInfos().get(i).setData(uiMediaInfo);
                                if (changePositionStart == 0) {
                                    changePositionStart = i;
                                }
                                continue;
                            }
                            if (getInfos().get(i).getViewType() != 21) {
                                continue;
                            }
                            //重新计算相对尺寸
                            if (_uiMediaInfo.getRelativeSize() != uiMediaInfo.getRelativeSize()) {
                                _uiMediaInfo.setRelativeSize(uiMediaInfo.getRelativeSize());
                                updateViewByPosition(i, 1);
                            }
                            updateViewByPosition(i, 1);
                        }
                    }

                    // Records the first index that changes structurally, so one ranged update can
                    // cover everything from there to the end.
                    if (changePositionStart == 0) {
                        changePositionStart = i;
                    }

                    // Drops every old row from i onward before appending the new one, so later
                    // iterations find getInfos().size() equal to i and just append: 8 old rows
                    // with a mismatch at 4 remove rows 4 to 7 and then rebuild from 4.
                    for (int j = getInfos().size() - 1; j >= i; j--) {
                        getInfos().remove(j);
                    }

                    getInfos().add(infosTemp.get(i));
                }

                logDebug("refreshData:changePositionStart = " + changePositionStart);
                // Zero means every row was kept or updated in place, since the loop starts at
                // index 1.
                if (changePositionStart > 0) {
                    updateViewByPosition(changePositionStart, getInfos().size() - changePositionStart);
                }
            }
        }
        // More than one row means at least one timeline row exists besides the header.
        if (getInfos().size() > 1) {
            updateBottomView();
            hideNoPhotoView();

            if (isNoMoreData) {
                // Checks the last row so the type 29 end row is added only once across repeated
                // refreshes.
                if (getInfos().get(getInfos().size() - 1).getViewType() != 29) {
                    getInfos().add(new BaseRvItemInfo(29));
                    updateViewByPosition(getInfos().size() - 1, 1);
                }
                getRecyclerView().setCanPullUp(false);
            }
        } else {
            // Only the header remains, so editing is left and the no-photo rows replace the list.
            showEditingView(false);
            showNoPhotoView();
        }
        logDebug("refreshData:getInfos().size() = " + getInfos().size());
    }

    /**
     * Builds the title bar and floating header handling, reads the create_album flag, starts the
     * first load, then attaches the upload model. onPullDown must run before the model lookup
     * because it assigns albumId from the scheme parameters.
     */
    @Override
    protected void initView(View root, LayoutInflater inflater) {
        super.initView(root, inflater);
        setRvFloatingValid(true);
        setAutoRefresh(false);
        showLoadingView();
        screenWidth = DensityUtil.getScreenOriginalWidth(getContext());

        titleBarView = new TitleBarView(this, getTitleView());
        titleBarView.setTitle("");
        // The add button opens the local album picker. It stays hidden until refreshData finds
        // photos, and it is hidden again while editing.
        titleBarView.addExtraRightBtn(R.drawable.icon_add, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLocalAlbumView();
            }
        });
        titleBarView.setRightBtn(0, R.drawable.icon_more, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });
        // Back button priority: leave editing first, then finish with the shared element
        // transition when one is flagged, otherwise finish normally.
        titleBarView.setLeftBtn(0, R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEditing) {
                    showEditingView(false);
                } else if (isShowSceneTransition) {
                    setRvFloatingValid(false);
                    getActivity().supportFinishAfterTransition();
                } else {
                    finishActivity();
                }
            }
        });

        titleBarView.getExtraRightBtn().setVisibility(View.INVISIBLE);
        titleBarView.show();
        // Handles taps on the floating header of type 21 rows only. Because the header drawn on
        // screen is not an attached row view, it creates and binds a new view holder for that
        // position and calls the TimePlaceItemView handlers on it. With a width of 1080 px, x
        // above 810 unfolds and x below 270 selects; taps in the middle half do nothing.
        getRecyclerView().setOnFloatHeaderClickListener(new BaseRecyclerView.OnFlatingClickListener() {
            @Override
            public void onFlatingClick(int adapterPosition, float x, float y) {
                logDebug("OnFloatHeaderClick:adapterPosition = " + adapterPosition + ",x = " + x +",y = " + y);
                if (getInfos().get(adapterPosition).getViewType() == 21) {
                    if (x > screenWidth * 0.75f) {
                        logDebug("OnFloatHeaderClick:adapterPosition = " + adapterPosition +",itemView = null");
                        BaseRvViewHolder baseRvViewHolder = adapter.onCreateViewHolder(getRecyclerView().getView(),adapter.getItemViewType(adapterPosition));
                        adapter.onBindViewHolder(baseRvViewHolder,adapterPosition);
                        TimePlaceItemView timePlaceItemView = (TimePlaceItemView) baseRvViewHolder.getBaseView();
                        timePlaceItemView.onUnfoldClick();
                    } else if (x < screenWidth * 0.25f) {
                        BaseRvViewHolder baseRvViewHolder = adapter.onCreateViewHolder(getRecyclerView().getView(), adapter.getItemViewType(adapterPosition));
                        adapter.onBindViewHolder(baseRvViewHolder, adapterPosition);
                        TimePlaceItemView timePlaceItemView = (TimePlaceItemView) baseRvViewHolder.getBaseView();

                        // Acts only when the bound view's tag equals the adapter position. A row
                        // named "date" or "place" has a single target; any other name has two
                        // lines in an 80 dp header, where the top half selects the date and the
                        // bottom half the place (at 3x density that is 240 px, split at 120).
                        if ((int) timePlaceItemView.getTag() == adapterPosition) {
                            if (timePlaceItemView.getInfo().getName().equals("date")) {
                                timePlaceItemView.onDateClick();
                            } else if (timePlaceItemView.getInfo().getName().equals("place")) {
                                timePlaceItemView.onPlaceClick();
                            } else {
                                int height = DensityUtil.dip2px(getContext(), 80);
                                logDebug("OnFloatHeaderClick:height = " + height);

                                if (y < height / 2.0f) {
                                    //点击第一个
                                    timePlaceItemView.onDateClick();
                                } else {
                                    //点击第二个
                                    timePlaceItemView.onPlaceClick();
                                }
                            }
                        }
                    }
                }
            }
        });

        Map<String, String> params = StringUtil.parseQuery(getUri().getQuery());
        if (params.containsKey("create_album")) {
            String key = params.get("create_album");
            if (StringUtil.isValid(key) && key.equals("true")) {
                isFromCreateAlbum = true;
            }
        }

        onPullDown();

        // Reuses the model already registered for this album, so uploads started in an earlier
        // visit keep their state; a reload that reports more than zero makes the upload tips
        // visible at once.
        albumUploadModel = AlbumShareDataManager.getInstance().getAlbumUploadModel(albumId);
        if (albumUploadModel == null) {
            albumUploadModel = new AlbumUploadModel();
            albumUploadModel.setStatisticParams(getStatisticCe(), getStatisticPage());
            try {
                // A non-numeric album id is only logged, and the model keeps its default album id.
                albumUploadModel.setAlbumId(Long.parseLong(albumId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            AlbumShareDataManager.getInstance().addAlbumUploadModel(albumId, albumUploadModel);
        } else {
            if (albumUploadModel.reload() > 0) {
                showUploadTipsView();
            }
        }
        // Skipped once the fragment is detached. A successful upload adds one to the cached album
        // count, so the count compared with the loaded items in refreshData includes the new file;
        // the list and tips are refreshed after success and failure alike.
        albumUploadModel.setCallback(new AlbumShareDataManager.AlbumShareCallback() {
            @Override
            public void onFinish(boolean isSuccess, Object o) {
                if (isDetached()) {
                    return;
                }
                if (isSuccess) {
                    UiAlbumInfo tempUiAlbumInfo = AlbumShareDataManager.getInstance().getAlbumByIdFromCache(albumId);
                    if (tempUiAlbumInfo != null) {
                        tempUiAlbumInfo.setCount(tempUiAlbumInfo.getCount() + 1);
                    }
                }
                refreshData();
                showUploadTipsView();
            }
        });
        if (isFromCreateAlbum) {
            showLocalAlbumView();
            showGlobalToast(getResources().getString(R.string.album_create_tips));
        }
    }

    /**
     * Creates the tips view on first use, bound to albumUploadModel, shows it if hidden and
     * refreshes its contents on every call.
     */
    private void showUploadTipsView() {
        logDebug("showUploadTipsView()");
        if (uploadTipsView == null) {
            uploadTipsView = new UploadTipsView(this, getBodyView());
            uploadTipsView.setModel(albumUploadModel);
        }
        if (!uploadTipsView.isShowing()) {
            uploadTipsView.show();
        }
        uploadTipsView.updateView();
    }

    private void hideUploadTipsView() {
        if (uploadTipsView != null && uploadTipsView.isShowing()) {
            uploadTipsView.dismiss();
        }
    }

    /**
     * Switches editing mode. While not editing, the call returns early when checkCanDeletePhoto
     * fails; that success also guarantees uiAlbumInfo and its first member exist for the admin
     * test below. A call with the current state does nothing. Both directions end with
     * refreshData, which reloads from the full album or the user's own photos, then updateView.
     */
    public void showEditingView(boolean show) {
        logDebug("showEditingView:isEditing = " + show);
        if (!isEditing) {
            if (!checkCanDeletePhoto()) {
                return;
            }
        }

        if (isEditing == show) {
            return;
        } else {
            logDebug("showEditingView:isEditing = " + show + ",start");
            isEditing = show;
        }

        if (!isEditing) {
            onlyShowMyPhoto = false;
            chooseAll(false);
            titleBarView.setLeftBtnImage(R.drawable.icon_back);
            titleBarView.getLeftBtn().setVisibility(View.VISIBLE);
            titleBarView.getExtraRightBtn().setVisibility(View.VISIBLE);
            titleBarView.setRightBtn(0, R.drawable.icon_more, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMenu();
                }
            });
            hideBottomView();
        } else {
            hideNoPhotoView();
            titleBarView.getLeftBtn().setVisibility(View.INVISIBLE);
            titleBarView.getExtraRightBtn().setVisibility(View.INVISIBLE);
            titleBarView.setRightBtn(0, getResources().getString(R.string.common_finish), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showEditingView(false);
                }
            });
            // The first member counts as the admin; the user id string is compared with the uid
            // plus "", so uid 42 matches "42". Anyone else is limited to their own photos while
            // editing.
            if (!PassportService.getInstance().getUserId().equals(uiAlbumInfo.getMembers().get(0).getUid() + "")) { //不是管理员
                onlyShowMyPhoto = true;
            } else {
                onlyShowMyPhoto = false;
            }
            updateBottomView();
        }
        refreshData();
        updateView();
    }

    public boolean isEditing() {
        return isEditing;
    }

    /**
     * A successful pick shows the first-upload dialog only the first time, because AlbumConfig
     * stores the flag before the dialog opens, then starts uploading and refreshes. A result for
     * request code 21 only refreshes the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOCAL_ALBUM && resultCode == Activity.RESULT_OK) {
            if (!AlbumConfig.getHasUploaded(getContext())) {
                AlbumConfig.saveHasUploaded(getContext());
                showFirstUploadDialog();
            }

            albumUploadModel.startUploadFiles();
            refreshData();
            showUploadTipsView();
        }else if (requestCode == 21) {
            refreshData();
        }
    }

    /**
     * Sets the flag and all three selection flags on every loaded type 21 or type 1 row, skipping
     * the header at index 0, and stores the date and place keys. File ids are stored for every
     * item of uiAlbumInfo, so uiAlbumInfo must not be null here.
     */
    private void chooseAll(boolean bool) {
        logDebug("chooseAll:" + bool);
        isChooseAll = bool;
        if (getInfos() != null) {
            for (int i = 1; i < getInfos().size(); i++) {
                int viewType = getInfos().get(i).getViewType();
                if (viewType == 21 || viewType == 1) {
                    UiMediaInfo uiMediaInfo = (UiMediaInfo) getInfos().get(i).getData();
                    uiMediaInfo.setSelected(bool);
                    uiMediaInfo.setDateSelected(bool);
                    uiMediaInfo.setPlaceSelected(bool);
                    dateSelectedMap.put(uiMediaInfo.getDate(), bool);
                    placeSelectedMap.put(uiMediaInfo.getDate() + uiMediaInfo.getPlace(), bool);
                }
            }
        }
        for (int i = 0; i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
            fileSelectedMap.put(uiAlbumInfo.getUiMediaInfos().get(i).getFileId(), bool);
        }
        updateView();
    }

    /**
     * Also refreshes the bottom bar so its count follows every list refresh.
     */
    @Override
    protected void updateView() {
        super.updateView();
        updateBottomView();
    }

    /**
     * Routes integer message codes to handlers; codes 8, 11, 16 and 19 are ignored when object is
     * null, and codes 8 and 11 expect a Boolean.
     */
    @Override
    public void obtainMessage(int what, Object object) {
        super.obtainMessage(what, object);
        if (what == 1) {
            chooseDate(object);
        } else if (what == 0) {
            choosePlace(object);
        } else if (what == 2) {
            showDelDialog();
        } else if (what == 3) {
            updateViewWhenChooseItem();
        } else if (what == 5) {
            showEditView();
        } else if (what == 18) {
            if (!NetworkUtil.checkNetwokEnable(getActivity())) {
                hideLoadingView();
            } else {
                AlbumShareDataManager.getInstance().getAlbumByIdFromServer(this, albumId, new AlbumShareDataManager.AlbumShareCallback() {
                    @Override
                    public void onFinish(boolean isSuccess, Object obj) {
                        if (isSuccess) {
                            refreshData();
                        }
                    }
                });
            }
        } else if (what == 8 && object != null) {
            // Shows the album name in the title when the flag is true and an album is loaded,
            // otherwise clears the title.
            if ((boolean) object == true && uiAlbumInfo != null) {
                titleBarView.setTitle(uiAlbumInfo.getName());
            } else {
                titleBarView.setTitle("");
            }
        } else if (what == 9) {
            // Opens the picture chooser scheme with the album id as a query parameter, using
            // request code 9.
            startActivityForResult(SchemeUtil.getChoosePicScheme() + "?albumid=" + uiAlbumInfo.getId(), 9);
        } else if (what == 11 && object != null) {
            chooseAll((boolean) object);
        } else if (what == 17) {
            showLocalAlbumView();
        } else if (what == 19 && object != null) {
            showInviteView(object.toString());
        }else if (what == 16 && object != null) {
            // Reloads only when the list holds the header and a type 42 row and the network is
            // available. It clears the rows and starts again from the first page.
            if (getInfos().size() == 2 && getInfos().get(1).getViewType() == 42 && NetworkUtil.checkNetwokEnable((Activity) getContext())) {
                getInfos().clear();
                updateView();
                showLoadingView();
                onPullDown();
            }
        }
    }

    /**
     * Reuses one invite view and sets the album id on every call before showing it.
     */
    private void showInviteView(String albumId) {
        if (inviteView == null) {
            inviteView = new InviteView(this, (ViewGroup) getView());
        }
        inviteView.setAlbumId(albumId);
        if (!inviteView.isShowing()) {
            inviteView.show();
        }
    }

    private void hideInviteView() {
        if (inviteView != null && inviteView.isShowing()) {
            inviteView.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The upload model stays registered in AlbumShareDataManager after this fragment goes away, so
     * its callback is cleared before the base class tears down.
     */
    @Override
    public void onDestroy() {
        albumUploadModel.setCallback(null);
        super.onDestroy();
    }

    /**
     * The object is the UiMediaInfo of the tapped date, and its isDateSelected gives the new
     * state. Every loaded type 21 or type 1 row with that date gets all three flags, and one
     * ranged update covers the first to the last match: rows 3 to 7 give updateViewByPosition(3,
     * 5).
     */
    private void chooseDate(Object object) {
        if (object != null && getInfos() != null) {
            UiMediaInfo uiMediaInfo = (UiMediaInfo) object;
            boolean isChoose = uiMediaInfo.isDateSelected();
            int changePositionStart = -1;
            int changePositionEnd = -1;
            for (int i = 0; i < getInfos().size(); i++) {
                if (getInfos().get(i).getViewType() == 21 || getInfos().get(i).getViewType() == 1) {
                    UiMediaInfo data = (UiMediaInfo) getInfos().get(i).getData();
                    if (uiMediaInfo.getDate().equals(data.getDate())) {
                        if (changePositionStart < 0) {
                            changePositionStart = i;
                        }
                        data.setSelected(isChoose);
                        data.setDateSelected(isChoose);
                        data.setPlaceSelected(isChoose);
                        changePositionEnd = i;
                    }
                }
            }
            dateSelectedMap.put(uiMediaInfo.getDate(), isChoose);

            // Passing null as the place asks for the items of the whole date, so files and place
            // keys that are not loaded as rows are stored as well.
            List<UiMediaInfo> items = AlbumShareDataManager.getInstance().getAlbumPoiItems(uiMediaInfo.getAlbumId(), uiMediaInfo.getDate(), null);
            for (int i = 0; i < items.size(); i++) {
                fileSelectedMap.put(items.get(i).getFileId(), uiMediaInfo.isDateSelected());
                placeSelectedMap.put(items.get(i).getDate() + items.get(i).getPlace(),isChoose);
            }

            updateViewByPosition(changePositionStart, changePositionEnd - changePositionStart + 1);
            updateBottomView();
        }
    }

    /**
     * Same as chooseDate but limited to rows matching both date and place, and only the selected
     * and place flags change. It then calls updateViewWhenChooseItem so the date headers above
     * reflect the new state.
     */
    private void choosePlace(Object object) {
        if (object != null && getInfos() != null) {
            UiMediaInfo uiMediaInfo = (UiMediaInfo) object;
            boolean isChoose = uiMediaInfo.isPlaceSelected();
            int changePositionStart = -1;
            int changePositionEnd = -1;
            for (int i = 0; i < getInfos().size(); i++) {
                if (getInfos().get(i).getViewType() == 21 || getInfos().get(i).getViewType() == 1) {
                    UiMediaInfo data = (UiMediaInfo) getInfos().get(i).getData();
                    if (uiMediaInfo.getDate().equals(data.getDate()) && uiMediaInfo.getPlace().equals(data.getPlace())) {
                        if (changePositionStart < 0) {
                            changePositionStart = i;
                        }
                        if (data.isSelected() != isChoose || data.isPlaceSelected() != isChoose) {
                            data.setSelected(isChoose);
                            data.setPlaceSelected(isChoose);
                        }
                        changePositionEnd = i;
                    }
                }
            }

            // Clearing a place also stores its date as not selected, since the date can no longer
            // be fully selected; selecting a place leaves the date entry alone.
            if (!isChoose) {
                dateSelectedMap.put(uiMediaInfo.getDate(),isChoose);
            }

            placeSelectedMap.put(uiMediaInfo.getDate() + uiMediaInfo.getPlace(), isChoose);

            // Stores the new state for every file of this date and place, loaded or not.
            List<UiMediaInfo> items = AlbumShareDataManager.getInstance().getAlbumPoiItems(uiMediaInfo.getAlbumId(), uiMediaInfo.getDate(), uiMediaInfo.getPlace());
            for (int i = 0; i < items.size(); i++) {
                fileSelectedMap.put(items.get(i).getFileId(), isChoose);
            }

            updateViewByPosition(changePositionStart, changePositionEnd - changePositionStart + 1);
            updateViewWhenChooseItem();
        }
    }

    /**
     * Walks the rows upward from the last one to index 1, so each type 21 header is reached after
     * the items below it, carrying a date and a place accumulator. For example, date D, then place
     * P1 with items a (selected) and b (not), then place P2 with c (selected): P2 ends selected,
     * P1 not, and D not, because a place header resets only the place accumulator.
     */
    private void updateViewWhenChooseItem() {
        boolean isDateChoose = true;
        boolean isPlaceChoose = true;

        for (int i = getInfos().size() - 1; i >= 1; i--) {
            BaseRvItemInfo baseRvItemInfo = getInfos().get(i);
            UiMediaInfo uiMediaInfo = (UiMediaInfo) getInfos().get(i).getData();

            if (baseRvItemInfo.getViewType() == 1) {
                if (!uiMediaInfo.isSelected()) {
                    isDateChoose = false;
                    isPlaceChoose = false;
                }
                fileSelectedMap.put(uiMediaInfo.getFileId(), uiMediaInfo.isSelected());
            } else if (getInfos().get(i).getViewType() == 21) {
                // Type 21 rows with no name are left unchanged and are not notified.
                if (!StringUtil.isEmpty(baseRvItemInfo.getName())) {
                    if (baseRvItemInfo.getName().equals("date and place")) {
                        uiMediaInfo.setDateSelected(isDateChoose);
                        uiMediaInfo.setPlaceSelected(isPlaceChoose);
                        dateSelectedMap.put(uiMediaInfo.getDate(), isDateChoose);
                        placeSelectedMap.put(uiMediaInfo.getDate() + uiMediaInfo.getPlace(), isPlaceChoose);
                        isDateChoose = true;
                        isPlaceChoose = true;
                    } else if (baseRvItemInfo.getName().equals("date")) {
                        uiMediaInfo.setDateSelected(isDateChoose);
                        uiMediaInfo.setPlaceSelected(isDateChoose);
                        dateSelectedMap.put(uiMediaInfo.getDate(), isDateChoose);
                        placeSelectedMap.put(uiMediaInfo.getDate() + uiMediaInfo.getPlace(), isDateChoose);
                        isDateChoose = true;
                        isPlaceChoose = true;
                    } else if (baseRvItemInfo.getName().equals("place")) {
                        uiMediaInfo.setSelected(isPlaceChoose);
                        uiMediaInfo.setPlaceSelected(isPlaceChoose);
                        placeSelectedMap.put(uiMediaInfo.getDate() + uiMediaInfo.getPlace(), isPlaceChoose);
                        isPlaceChoose = true;
                    }
                    updateViewByPosition(i, 1);
                }
            }
        }
        updateBottomView();
    }

    /**
     * Info editing is refused with the once-a-week dialog when the review status equals 2, or when
     * fewer than 7 days separate the verify time from the server time. The limit 60*60*24*7*1000
     * is 604,800,000 ms, which fits in an int. The server time is used instead of the device
     * clock.
     */
    private void showEditView() {
        if (uiAlbumInfo.getReviewStatus() == 2) {
            showEditDialog();
            return;
        }

        if (StringUtil.isValid(uiAlbumInfo.getVerifyTime()) && StringUtil.isValid(uiAlbumInfo.getServerTime())) {
            long lastEditTime = TimeUtil.getMillis(uiAlbumInfo.getVerifyTime());
            long serverTime = TimeUtil.getMillis(uiAlbumInfo.getServerTime());
            logDebug("showEditView:lastEditTime = " + lastEditTime + ",serverTime = " + serverTime);
            if (serverTime - lastEditTime < 60 * 60 * 24 * 7 * 1000) {
                showEditDialog();
                return;
            }
        }

        // Created on first use; the image part is hidden and the current album is bound on every
        // call.
        if (albumShareInfoEditView == null) {
            albumShareInfoEditView = new AlbumShareInfoEditView(this, (ViewGroup) getView());
        }
        albumShareInfoEditView.showImage(false);
        albumShareInfoEditView.setUiAlbumInfo(uiAlbumInfo);

        albumShareInfoEditView.show();
    }

    /**
     * Replaces the whole list with the header, which may carry a null album, and a type 35 row.
     */
    private void showNoPhotoView() {
        logDebug("showNoPhotoView()");
        getInfos().clear();
        getInfos().add(new BaseRvItemInfo(uiAlbumInfo, 33));
        getInfos().add(new BaseRvItemInfo(35));
        updateView();
    }

    private void hideNoPhotoView() {
        if (albumNoPhotoView != null && albumNoPhotoView.isShowing()) {
            albumNoPhotoView.dismiss();
        }
    }

    /**
     * The title is a format string with one argument: a prefix followed by the count when delCount
     * is above 1, else the prefix alone. delCount holds the value from the last updateBottomView.
     * Deleting is wired to the negative button and cancelling to the positive one.
     */
    private void showDelDialog() {
        logDebug("showDelDialog()");
        UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());

        builder.setTitle(String.format(getContext().getResources().getString(R.string.album_share_delete_photo_tips), delCount > 1 ? "这" + delCount : "这"))
                .setNegativeButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePhotos();
                        deleteDialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDialog.dismiss();
                    }
                });
        deleteDialog = builder.create();

        deleteDialog.show();
    }

    private void showEditDialog() {
        logDebug("showEditDialog()");
        UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());

        if (editDialog == null) {
            builder.setTitle("相册信息一周只能编辑一次哦")
                    .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            editDialog.dismiss();
                        }
                    });
            editDialog = builder.create();
        }
        editDialog.show();
    }

    /**
     * Built once and reused; onActivityResult shows it only while AlbumConfig has not yet recorded
     * an upload.
     */
    private void showFirstUploadDialog() {
        logDebug("showFirstUploadDialog()");
        UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());

        if (firstUploadDialog == null) {
            builder.setTitle("排队通过安全验证后，内容对其他成员可见")
                    .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            firstUploadDialog.dismiss();
                        }
                    });
            firstUploadDialog = builder.create();
        }
        firstUploadDialog.show();
    }

    /**
     * The first member, matched by a valid user id, sees a message naming the second member when
     * others remain, or the delete variant of the texts when alone; every other user sees the
     * normal texts. Confirming calls albumQuit.
     */
    private void showExitDialog() {
        logDebug("showExitDialog()");
        UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
        String title, msg;
        if (StringUtil.isValid(PassportService.getInstance().getUserId()) && PassportService.getInstance().getUserId().equals(uiAlbumInfo.getMembers().get(0).getUid() + "")) {
            if (uiAlbumInfo.getMembers().size() > 1) {
                title = getContext().getResources().getString(R.string.album_share_exit_title);
                msg = String.format(getContext().getResources().getString(R.string.album_share_exit_msg), uiAlbumInfo.getMembers().get(1).nickName);
            } else {
                title = getContext().getResources().getString(R.string.album_share_exit_delete_title);
                msg = getContext().getResources().getString(R.string.album_share_exit_delete_msg);
            }
        } else {
            title = getContext().getResources().getString(R.string.album_share_exit_title);
            msg = getContext().getResources().getString(R.string.album_share_exit_msg_normal);
        }

        builder.setTitle(title)
                .setMessage(msg)
                .setNegativeButton(R.string.common_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        albumQuit();
                        exitDialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitDialog.dismiss();
                    }
                });
        exitDialog = builder.create();
        exitDialog.show();
    }

    /**
     * Returns without a message when offline. It reloads the album the user is editing, collects
     * every item whose file id maps to true and sends them to deleteFiles. Those ids are removed
     * from fileSelectedMap before the request, so after a failure the files are no longer marked.
     * Emptying the album leaves editing, which refreshes; otherwise the list is refreshed.
     */
    private void deletePhotos() {
        if (!NetworkUtil.checkNetwokEnable(getActivity())) {
            return;
        }
        if (getInfos() != null) {
            if (!onlyShowMyPhoto) {
                uiAlbumInfo = AlbumShareDataManager.getInstance().getAlbumByIdFromCache(albumId);
            } else {
                uiAlbumInfo = (UiAlbumInfo) AlbumShareDataManager.getInstance().getMyPhotoInAlbumFromCache(albumId).clone();
            }
            List<UiMediaInfo> delFiles = new ArrayList<>();
            // Walks the items from last to first, so delFiles holds them in reverse album order.
            for (int i = uiAlbumInfo.getUiMediaInfos().size() - 1; i >= 0; i--) {
                String fileId = uiAlbumInfo.getUiMediaInfos().get(i).getFileId();
                if (fileSelectedMap.containsKey(fileId)) {
                    if (fileSelectedMap.get(fileId)) {
                        delFiles.add(uiAlbumInfo.getUiMediaInfos().get(i));
                        fileSelectedMap.remove(fileId);
                    }
                }
            }
            AlbumShareDataManager.getInstance().deleteFiles(uiAlbumInfo.getId(), delFiles, new AlbumShareDataManager.AlbumShareCallback() {
                @Override
                public void onFinish(boolean isSuccess, Object o) {
                    if (isSuccess) {
                        if (!onlyShowMyPhoto) {
                            uiAlbumInfo = AlbumShareDataManager.getInstance().getAlbumByIdFromCache(albumId);
                        } else {
                            uiAlbumInfo = (UiAlbumInfo) AlbumShareDataManager.getInstance().getMyPhotoInAlbumFromCache(albumId).clone();
                        }
                        if (uiAlbumInfo != null && uiAlbumInfo.getUiMediaInfos() != null && uiAlbumInfo.getUiMediaInfos().size() == 0) {
                            showEditingView(false);
                        }  else {
                            refreshData();
                        }
                    } else {
                        showLocalToast(R.string.album_detail_delete_fail);
                    }
                }
            });
        }
    }

    /**
     * Counts the true values in fileSelectedMap and also stores the result in delCount: {a: true,
     * b: false, c: true} gives 2.
     */
    private int getDelCount() {
        Iterator entries = fileSelectedMap.keySet().iterator();
        int count = 0;
        while (entries.hasNext()) {
            String fileId = (String) entries.next();
            if (fileSelectedMap.get(fileId)) {
                count++;
            }
        }
        logDebug("getDelCount:count = " + count);
        delCount = count;
        return count;
    }

    /**
     * Does nothing outside editing. It shows the bar with the selected count and ticks its
     * checkbox only when the count equals the number of items in uiAlbumInfo, so 12 of 12 ticks it
     * and 11 of 12 does not.
     */
    private void updateBottomView() {
        if (isEditing) {
            if (delBottomView == null) {
                delBottomView = new AlbumDelBottomView(this, getBottomView());
            }
            if (!delBottomView.isShowing()) {
                delBottomView.show();
            }
            final int count = getDelCount();
            delBottomView.setCount(count);
            if (count == uiAlbumInfo.getUiMediaInfos().size()) {
                delBottomView.setCheckBox(true);
            } else {
                delBottomView.setCheckBox(false);
            }
        }
    }

    private void hideBottomView() {
        logDebug("hideBottomView()");
        if (delBottomView != null && delBottomView.isShowing()) {
            delBottomView.dismiss();
        }
    }

    /**
     * Fills the menu by role each time it opens. No buttons when the user is not logged in, the
     * album or members are missing, or the user id is invalid. A non-admin gets "delete my photos"
     * and exit when they authored a loaded photo, otherwise exit only. The admin gets delete, edit
     * and exit when the count is above zero, otherwise edit and exit.
     */
    private void showMenu() {
        if (menu == null) {
            menu = new AlbumMenuView(this, (ViewGroup) getView());
        }

        String userId = PassportService.getInstance().getUserId();
        if (!PassportService.getInstance().isLogin() || uiAlbumInfo == null || uiAlbumInfo.getMembers() == null || uiAlbumInfo.getMembers().size() < 1 || !StringUtil.isValid(userId)) {
            menu.setCount(0);
        } else {
            boolean isAdmin = false;
            if (userId.equals(uiAlbumInfo.getMembers().get(0).getUid() + "")) {
                isAdmin = true;
            }

            if (!isAdmin) {
                boolean isAllowEdit = false;
                // Authorship is checked only against the items already loaded in uiAlbumInfo, so
                // photos on pages not yet fetched do not count.
                for (int i = 0; i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
                    String authorId = uiAlbumInfo.getUiMediaInfos().get(i).getAuthorId();
                    if (StringUtil.isValid(authorId) && authorId.equals(PassportService.getInstance().getUserId())) {
                        isAllowEdit = true;
                        break;
                    }
                }
                menu.setCount(isAllowEdit ? 2 : 1);

                if (isAllowEdit) {
                    menu.setFirstBtn(getResources().getString(R.string.album_detail_menu_person_delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            menu.dismiss();
                            showEditingView(true);
                        }
                    })
                            .setSecondBtn(getResources().getString(R.string.album_detail_menu_exit), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    menu.dismiss();
                                    showExitDialog();
                                }
                            });
                } else {
                    menu.setFirstBtn(getResources().getString(R.string.album_detail_menu_exit), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showExitDialog();
                            menu.dismiss();
                        }
                    });
                }

            } else {
                if (uiAlbumInfo.getCount() > 0) {
                    menu.setCount(3);
                    menu.setFirstBtn(getResources().getString(R.string.album_detail_menu_admin_delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            menu.dismiss();
                            showEditingView(true);
                        }
                    })
                            .setSecondBtn(getResources().getString(R.string.album_detail_menu_admin_edit), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    menu.dismiss();
                                    showEditView();
                                }
                            })
                            .setThirdBtn(getResources().getString(R.string.album_detail_menu_exit), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    menu.dismiss();
                                    showExitDialog();
                                }
                            });

                    // When the admin is the only member, the exit button is relabelled as
                    // exit-and-delete.
                    if (uiAlbumInfo.getMembers() != null && uiAlbumInfo.getMembers().size() == 1) {
                        menu.setThirdBtnText(getResources().getString(R.string.album_detail_menu_exit_and_delete));
                    }
                } else {
                    menu.setCount(2);
                    menu.setFirstBtn(getResources().getString(R.string.album_detail_menu_admin_edit), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            menu.dismiss();
                            showEditView();
                        }
                    })
                            .setSecondBtn(getResources().getString(R.string.album_detail_menu_exit), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    menu.dismiss();
                                    showExitDialog();
                                }
                            });
                    if (uiAlbumInfo.getMembers() != null && uiAlbumInfo.getMembers().size() == 1) {
                        menu.setSecondBtnText(getResources().getString(R.string.album_detail_menu_exit_and_delete));
                    }
                }
            }
        }

        if (!menu.isShowing()) {
            menu.show();
        }

        if (!menu.isShowing()) {
            menu.show();
        }
    }

    /**
     * Uses the same role rules as showMenu: the first member may always delete, and anyone else
     * only after authoring at least one loaded photo. A true result means uiAlbumInfo has at least
     * one member.
     */
    private boolean checkCanDeletePhoto() {
        String userId = PassportService.getInstance().getUserId();
        if (PassportService.getInstance().isLogin() && uiAlbumInfo != null && uiAlbumInfo.getMembers() != null && uiAlbumInfo.getMembers().size() >= 1 && StringUtil.isValid(userId)) {
            if (userId.equals(uiAlbumInfo.getMembers().get(0).getUid() + "")) {
                return true;
            } else {
                for (int i = 0; i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
                    String authorId = uiAlbumInfo.getUiMediaInfos().get(i).getAuthorId();
                    if (StringUtil.isValid(authorId) && authorId.equals(PassportService.getInstance().getUserId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns without a message when offline. The loading view covers the request, and only a
     * successful quit closes the page.
     */
    private void albumQuit() {
        if (!NetworkUtil.checkNetwokEnable(getActivity())) {
            return;
        }
        showLoadingView();
        AlbumShareDataManager.getInstance().albumQuit(albumId, new AlbumShareDataManager.AlbumShareCallback() {
            @Override
            public void onFinish(boolean isSuccess, Object obj) {
                hideLoadingView();
                if (isSuccess) {
                    finishActivity();
                } else {
                    showLocalToast("退出失败");
                }
            }
        });
    }

    private void hideMenu() {
        if (menu != null && menu.isShowing()) {
            menu.dismiss();
        }
    }

    /**
     * Opens the local album picker for this album with request code REQUEST_CODE_LOCAL_ALBUM,
     * sliding it up from the bottom.
     */
    private void showLocalAlbumView() {
        startActivityForResult(SchemeUtil.getLocalAlbumScheme(albumId), REQUEST_CODE_LOCAL_ALBUM);
        getActivity().overridePendingTransition(R.anim.local_album_slide_up, R.anim.slide_no);
    }

    /**
     * Requests the page at pageNum. A pull-up stops the footer spinner, and page 0 stops the
     * header spinner left running by onPullDown. pageNum rises only on success, so a pull-down
     * followed by one success requests page 1 on the next pull-up. refreshData runs on failure
     * too, rebuilding from whatever the cache holds.
     */
    private void getNextPage(final boolean isPullUp) {
        if (!NetworkUtil.checkNetwokEnable(getActivity())) {
            hideLoadingView();
            return;
        }
        AlbumShareDataManager.getInstance().getAlbumFilesFromServer(this, albumId, pageNum, new AlbumShareDataManager.AlbumShareCallback() {
            @Override
            public void onFinish(boolean isSuccess, Object obj) {
                if (isPullUp) {
                    getRecyclerView().onFooterRefreshComplete();
                }
                if (pageNum == 0) {
                    getRecyclerView().onHeaderRefreshComplete();
                }
                if (isSuccess) {
                    pageNum++;
                    if (obj == null) {
                        isNoMoreData = true;
                    }
                }
                refreshData();
            }
        });
    }


    /**
     * Stops the header spinner and shows a dialog that ignores the back key and outside touches,
     * so the user can only confirm, which closes the page; the dialog is built once and reused.
     */
    public void removeByAdmin() {
        getRecyclerView().onHeaderRefreshComplete();
        if (removeByAdminDialog == null) {
            UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
            builder.setTitle("抱歉")
                    .setMessage("管理员将您从这个相册移除了")
                    .setCancelOnBackPress(false)
                    .setCancelOnOutsideClick(false)
                    .setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeByAdminDialog.dismiss();
                            finishActivity();
                        }
                    });
            removeByAdminDialog = builder.create();
        }
        removeByAdminDialog.show();
    }

    @Override
    public void finishActivity() {
        super.finishActivity();
    }

    /**
     * Page name also handed to the upload model's statistics in initView.
     */
    @Override
    public String getStatisticPage() {
        return "sharealbumdetails";
    }

    @Override
    protected String tag() {
        return "AlbumShareDetailFragment";
    }
}
