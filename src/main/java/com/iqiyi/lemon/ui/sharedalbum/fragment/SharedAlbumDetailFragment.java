/*
 * Shows one shared album as a timeline of photos grouped under date and place header rows, with
 * pull-down reload, pull-up paging, multi-select deletion, uploads and an album menu. initView
 * calls onPullDown, which reads the album id from the scheme, fetches the album and then the first
 * page of files; getNextPage fetches later pages, and every server callback ends in refreshData.
 * refreshData clones the cached album from SharedAlbumDataManager and merges freshly formatted
 * rows into getInfos() with ranged adapter updates. Selection lives in three maps keyed by file
 * id, date, and date plus place, so it survives reloads; chooseDate, choosePlace, chooseAll and
 * updateViewWhenChooseItem keep those maps and the row flags in step. Child views report user
 * actions through obtainMessage request codes, and an AlbumUploadModel stored per album id in the
 * data manager runs uploads and calls back to refresh.
 */
package com.iqiyi.lemon.ui.sharedalbum.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.viewholder.BaseRvViewHolder;
import com.iqiyi.lemon.common.widget.UiAlertDialog;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRecyclerView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.common.widget.recyclerview.PullBaseView;
import com.iqiyi.lemon.service.netstate.NetstateService;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.service.permission.PermissionService;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.ui.cert.manager.InfoAuthManager;
import com.iqiyi.lemon.ui.localalbum.AlbumConfig;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.Role;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMember;
import com.iqiyi.lemon.ui.localalbum.item.TimePlaceItemView;
import com.iqiyi.lemon.ui.localalbum.utils.DataUtil;
import com.iqiyi.lemon.ui.localalbum.utils.NetworkUtil;
import com.iqiyi.lemon.ui.localalbum.view.AlbumDelBottomView;
import com.iqiyi.lemon.ui.localalbum.view.AlbumNoPhotoView;
import com.iqiyi.lemon.ui.localalbum.view.TitleBarView;
import com.iqiyi.lemon.ui.sharedalbum.model.AlbumUploadModel;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.ui.sharedalbum.view.AlbumMenuView;
import com.iqiyi.lemon.ui.sharedalbum.view.AlbumShareInfoEditView;
import com.iqiyi.lemon.ui.sharedalbum.view.InviteView;
import com.iqiyi.lemon.ui.sharedalbum.view.UploadTipsView;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.TimeUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * description： 共享相册详情页
 */
public class SharedAlbumDetailFragment extends BaseRvFragment {

    /**
     * Original screen width in pixels, used to split floating-header taps into left, middle and
     * right zones.
     */
    private int       screenWidth;
    /**
     * True while the multi-select delete mode is on; it disables pull-down and pull-up and
     * switches the title bar buttons.
     */
    private boolean   isEditing                   = false;
    /**
     * Selection by file id; deletePhotos and getDelCount read only this map, so it is the source
     * of truth for what gets deleted.
     */
    private HashMap<String, Boolean> fileSelectedMap  = new HashMap<>();
    /**
     * Selection of a whole date group, keyed by the row's date string.
     */
    private HashMap<String, Boolean> dateSelectedMap  = new HashMap<>();
    /**
     * Selection of a place group, keyed by the date string followed directly by the place string,
     * so a date D and place P give the key "DP".
     */
    private HashMap<String, Boolean> placeSelectedMap = new HashMap<>();
    /**
     * Set by chooseAll; while true, refreshData marks every row selected, including rows from
     * pages loaded after the select-all.
     */
    private boolean   isChooseAll                 = false;
    private boolean   isFromCreateAlbum;
    /**
     * When true, the back button finishes with the shared-element return transition instead of
     * finishActivity.
     */
    private boolean   isShowSceneTransition       = false;
    /**
     * Read from the "ablumid" scheme parameter in attachData and onPullDown; null until one of
     * them runs.
     */
    private String    albumId;
    /**
     * Set while editing as a user who is not the first member; refreshData and deletePhotos then
     * read the my-photos view of the cache instead of the whole album.
     */
    private boolean   onlyShowMyPhoto;
    /**
     * Index of the next page to request; reset to 0 by onPullDown and increased by one after each
     * successful page fetch.
     */
    private int       pageNum;
    /**
     * Last selected count stored by getDelCount, used to word the delete confirmation.
     */
    private int       delCount;

    private TitleBarView                 titleBarView;
    /**
     * Clone of the cached album (full or my-photos) that the list was last built from; null when
     * the cache has no entry.
     */
    private UiAlbumInfo                  uiAlbumInfo;
    private AlbumNoPhotoView             albumNoPhotoView;
    private InviteView                   inviteView;
    private AlbumShareInfoEditView       albumShareInfoEditView;
    private AlbumUploadModel             albumUploadModel;
    private UploadTipsView               uploadTipsView;
    private AlbumDelBottomView           delBottomView;
    private AlbumMenuView                menu;
    private UiAlertDialog                deleteDialog;
    private UiAlertDialog                exitDialog;
    private UiAlertDialog                editDialog;
    private UiAlertDialog                firstUploadDialog;
    private UiAlertDialog                removeByAdminDialog;
    /**
     * Request code for the local album picker; onActivityResult starts uploads only for this code
     * with RESULT_OK.
     */
    private final int                    REQUEST_CODE_LOCAL_ALBUM = 100;
    /**
     * Set when the loaded list reaches the album count or a page comes back with no data; it adds
     * the no-more footer and stops pull-up.
     */
    private boolean                      isNoMoreData = false;
    /**
     * When true, index 0 of getInfos() holds the album header row, so the selection loops start at
     * 1.
     */
    private boolean                      isShowAlbumInfoHeader = false;



    @Override
    protected String tag() {
        return "SharedAlbumDetailFragment";
    }

    /**
     * Builds the title bar, wires the floating-header tap handling, starts the first load, and
     * attaches this fragment to the album's upload model. onPullDown must run before the upload
     * model lookup because it is what reads albumId from the scheme.
     */
    @Override
    protected void initView(View view, LayoutInflater inflater) {
        super.initView(view, inflater);
        setRvFloatingValid(true);
        setAutoRefresh(false);
        showLoadingView();
        screenWidth = DensityUtil.getScreenOriginalWidth(getContext());
        titleBarView = new TitleBarView(this, getTitleView());
        titleBarView.setTitle("时间轴");
        titleBarView.setBackgroundColor(Color.WHITE);
        setBackgroundColor(Color.WHITE);
        // The more button starts invisible; refreshData makes it visible once rows exist and the
        // user's role is neither NULL nor VISITOR.
        titleBarView.setRightBtn(View.INVISIBLE, R.drawable.icon_album_detail_more, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });
        titleBarView.setLeftBtn(View.VISIBLE, R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back first leaves editing mode; only when not editing does it close the screen.
                if (isEditing) {
                    showEditingView(false);
                } else {
                    if (isShowSceneTransition) {
                        setRvFloatingValid(false);
                        getActivity().supportFinishAfterTransition();
                    } else {
                        finishActivity();
                    }
                }
            }
        });
        titleBarView.show();
        // The floating header is drawn as a copy rather than a real child, so taps arrive as raw
        // coordinates with the adapter position and are routed by hand.
        getRecyclerView().setOnFloatHeaderClickListener(new BaseRecyclerView.OnFlatingClickListener() {
            @Override
            public void onFlatingClick(int adapterPosition, float x, float y) {
                logDebug("OnFloatHeaderClick:adapterPosition = " + adapterPosition + ",x = " + x + ",y = " + y);
                // only the time/place float header reacts to clicks
                if (getInfos().get(adapterPosition).getViewType() != ItemViewType.VIEW_TIME_PLACE) {
                    return;
                }
                // Tap zones come from the screen width: with a width of 1080 px, x above 810
                // unfolds the group, x below 270 toggles date or place selection, and taps in
                // between are ignored.
                if (x > screenWidth * 0.75f) {
                    logDebug("OnFloatHeaderClick:adapterPosition = " + adapterPosition + ",itemView = null");
                    // A throwaway holder is created and bound to the tapped position so the same
                    // TimePlaceItemView click logic runs as on a real row.
                    BaseRvViewHolder viewHolder = (BaseRvViewHolder) adapter.onCreateViewHolder(getRecyclerView().getView(),
                            adapter.getItemViewType(adapterPosition));
                    adapter.onBindViewHolder(viewHolder, adapterPosition);
                    TimePlaceItemView view = (TimePlaceItemView) viewHolder.getBaseView();
                    view.onUnfoldClick();
                } else if (x < screenWidth * 0.25f) {
                    BaseRvViewHolder viewHolder = (BaseRvViewHolder) adapter.onCreateViewHolder(getRecyclerView().getView(),
                            adapter.getItemViewType(adapterPosition));
                    adapter.onBindViewHolder(viewHolder, adapterPosition);
                    TimePlaceItemView view = (TimePlaceItemView) viewHolder.getBaseView();
                    // Acts only when the bound view's tag matches the tapped position.
                    if ((Integer) view.getTag() == adapterPosition) {
                        if (view.getInfo().getName().equals("date")) {
                            view.onDateClick();
                        } else if (view.getInfo().getName().equals("place")) {
                            view.onPlaceClick();
                        } else {
                            // For a combined header the row is treated as 80 dp tall and split in
                            // half: at density 3 that is 240 px, so y below 120 toggles the date
                            // and anything lower toggles the place.
                            int height = DensityUtil.dip2px(getContext(), 80);
                            logDebug("OnFloatHeaderClick:height = " + height);
                            if (y < height / 2.0f) {
                                view.onDateClick();
                            } else {
                                view.onPlaceClick();
                            }
                        }
                    }
                }
            }
        });
        // Only the exact string "true" marks the screen as opened right after creating the album;
        // that opens the picker and shows a tip at the end of initView.
        String create_album = getSchemeParams("create_album");
        if (StringUtil.isValid(create_album) && create_album.equals("true")) {
            isFromCreateAlbum = true;
        }
        onPullDown();
        // The upload model is kept in the data manager per album id, so reopening the same album
        // resumes its queue; reload returns the number of pending items, and any positive count
        // shows the tips bar at once.
        albumUploadModel = SharedAlbumDataManager.getInstance().getAlbumUploadModel(albumId);
        if (albumUploadModel == null) {
            albumUploadModel = new AlbumUploadModel();
            albumUploadModel.setStatisticParams(getStatisticCe(),getStatisticPage());
            try {
                // If albumId is not a number the exception is printed and the model keeps no album
                // id, but it is still registered under the string key.
                albumUploadModel.setAlbumId(Long.parseLong(albumId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedAlbumDataManager.getInstance().addAlbumUploadModel(albumId,albumUploadModel);
        } else {
            int count = albumUploadModel.reload();
            if (count > 0) {
                showUploadTipsView();
            }
        }

        albumUploadModel.setCallback(new SharedAlbumDataManager.AlbumShareCallback() {
            @Override
            public void onFinish(boolean success, Object obj) {
                // Guards against the callback arriving after the fragment is detached, when the
                // views it touches are no longer attached.
                if (isDetached()) {
                    return;
                }
                if(success) {
                    UiAlbumInfo uiAlbumInfo = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);
                    if(uiAlbumInfo != null) {
                        uiAlbumInfo.setCount(uiAlbumInfo.getCount() + 1);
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

    @Override
    public void sendPageStatistic() {
        StatisticService.getInstance().OnActionShowAlbum(getStatisticCe(),getStatisticPage(),getParentRSeat(),albumId);
    }

    @Override
    public String getStatisticPage() {
        return "sharealbumdetails";
    }

    /**
     * Base-class load hook: re-reads the album id, fetches the album from the server and rebuilds
     * the list whatever the result. Without the album permission it shows the empty state and
     * fetches nothing.
     */
    @Override
    protected void attachData(ArrayList<BaseRvItemInfo> items) {
        logDebug("attachData()");
        if (PermissionService.getInstance().checkSystemPermission("Album") == false) {
            showNoPhotoView();
            return;
        }
        albumId = getSchemeParams("ablumid");
        logDebug("attachData:ablumid = " + albumId);
        if (StringUtil.isEmpty(albumId)) {
            return;
        }
        // With no network it only hides the spinner and leaves the current rows in place.
        if (!NetworkUtil.checkNetwokEnable(getActivity())) {
            hideLoadingView();
            return;
        }
        SharedAlbumDataManager.getInstance().getAlbumByIdFromServer(this, albumId, new SharedAlbumDataManager.AlbumShareCallback() {
            @Override
            public void onFinish(boolean success, Object obj) {
                refreshData();
            }
        });
    }

    /**
     * Pull-down reload: restarts paging at page 0, refetches the album metadata and, on success,
     * requests page 0 through getNextPage. Without network or on failure it shows a status row
     * instead of photos.
     */
    private void onPullDown() {
        if (PermissionService.getInstance().checkSystemPermission("Album") == false) {
            showNoPhotoView();
            return;
        }
        albumId = getSchemeParams("ablumid");
        logDebug("attachData:ablumid = " + albumId);
        if (StringUtil.isEmpty(albumId)) {
            return;
        }
        pageNum = 0;
        // Offline: pull-down is disabled and a no-network row is added; obtainMessage later clears
        // that row and calls this method again when a tap finds the network back.
        if(!NetstateService.hasNetwork()) {
            hideNoPhotoView();
            hideLoadingView();
            getRecyclerView().onHeaderRefreshComplete();
            getRecyclerView().setCanPullDown(false);
            if(isShowAlbumInfoHeader) {
                uiAlbumInfo = (UiAlbumInfo)SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId).clone();
                getInfos().add(new BaseRvItemInfo(uiAlbumInfo, ItemViewType.VIEW_ALBUM_DETAIL_HEADER));
            }
            getInfos().add(new BaseRvItemInfo(ItemViewType.VIEW_NO_NETWORK));
            updateView();
            return;
        }
        // Here NetworkUtil is checked again after NetstateService; only when both report a
        // connection is the request sent.
        if (NetworkUtil.checkNetwokEnable(getActivity())) {
            SharedAlbumDataManager.getInstance().getAlbumByIdFromServer(this, albumId, new SharedAlbumDataManager.AlbumShareCallback() {
                @Override
                public void onFinish(boolean success, Object obj) {
                    if(success) {
                        getNextPage(false);
                    } else {
                        getRecyclerView().onHeaderRefreshComplete();
                        // The load-error row is shown only when nothing is listed yet, so a failed
                        // pull-down keeps an already loaded timeline on screen.
                        if (getInfos().size() == 0) {
                            hideNoPhotoView();
                            hideLoadingView();
                            UiAlbumInfo cachedAlbum = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);
                            // The cached album may be absent, so the header row can carry null
                            // data.
                            uiAlbumInfo = cachedAlbum != null ? (UiAlbumInfo) cachedAlbum.clone() : null;
                            if(isShowAlbumInfoHeader) {
                                getInfos().add(new BaseRvItemInfo(uiAlbumInfo, ItemViewType.VIEW_ALBUM_DETAIL_HEADER));
                            }
                            getInfos().add(new BaseRvItemInfo(ItemViewType.VIEW_LOAD_ERROR));
                            updateView();
                        }
                    }
                }
            });
        }
    }

    /**
     * Dismisses the topmost overlay in a fixed order (info editor, delete, exit, edit,
     * first-upload dialogs), then leaves editing mode, and only then closes the screen. It returns
     * true on every path, so the host never handles back itself.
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

    public UiAlbumInfo getAlbum(){
        return uiAlbumInfo;
    }
    /**
     * Rebuilds the list from the cached album and keeps the adapter in step with ranged updates
     * instead of a full reset. It picks the full album or the my-photos view by onlyShowMyPhoto,
     * sets the paging flags, reapplies selection from the three maps, and merges the new rows into
     * getInfos().
     */
    private void refreshData() {
        logDebug("refreshData()");
        hideNoPhotoView();
        hideLoadingView();
        if (SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId) != null) {
            if(!onlyShowMyPhoto) {
                // A clone is taken so the selection flags written below stay off the cached
                // object.
                uiAlbumInfo = (UiAlbumInfo) SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId).clone();
            } else {
                uiAlbumInfo = (UiAlbumInfo) SharedAlbumDataManager.getInstance().getMyPhotoInAlbumFromCache(albumId).clone();
            }
        } else {
            uiAlbumInfo = null;
        }
        logDebug("uiAlbumInfo = " + JsonUtil.toJsonStringForDebug(uiAlbumInfo));
        getRecyclerView().setCanPullDown(!isEditing);
        // The refresh listener is set on every rebuild: pull-down restarts from page 0 and pull-up
        // loads the next page.
        getRecyclerView().setOnRefreshListener(new PullBaseView.OnRefreshListener() {
            @Override
            public void onHeaderRefresh(PullBaseView pullBaseView) {
                onPullDown();
            }
            @Override
            public void onFooterRefresh(PullBaseView pullBaseView) {
                getNextPage(true);
            }
        });
        if (uiAlbumInfo == null || uiAlbumInfo.getUiMediaInfos() == null || uiAlbumInfo.getUiMediaInfos().size() == 0) {
            showNoPhotoView();
        } else {
            // When every item in the album is loaded the footer is added and pull-up stops; for
            // example a count of 40 with 40 loaded media sets isNoMoreData.
            if(uiAlbumInfo.getCount() == uiAlbumInfo.getUiMediaInfos().size()) {
                isNoMoreData = true;
            }
            getRecyclerView().setCanPullDown(!isEditing);
            getRecyclerView().setCanPullUp(!isEditing);
            if(isShowAlbumInfoHeader) {
                if (getInfos().size() == 0) {
                    getInfos().add(new BaseRvItemInfo(uiAlbumInfo, ItemViewType.VIEW_ALBUM_DETAIL_HEADER));
                } else {
                    getInfos().set(0, new BaseRvItemInfo(uiAlbumInfo, ItemViewType.VIEW_ALBUM_DETAIL_HEADER));
                }
                updateViewByPosition(0);
            }
            if (uiAlbumInfo != null) {
                logDebug("refreshData:isChooseAll = " + isChooseAll);
                // Select-all is pushed into the maps for every loaded media item, so later pages
                // and later reloads stay selected.
                if (isChooseAll) {
                    for (int i = 0; i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
                        UiMediaInfo uiMediaInfo = uiAlbumInfo.getUiMediaInfos().get(i);
                        String date = uiMediaInfo.getDate();
                        String place = uiMediaInfo.getPlace();
                        String fid = uiMediaInfo.getFileId();
                        placeSelectedMap.put(date + place, true);
                        fileSelectedMap.put(fid, true);
                        dateSelectedMap.put(date, true);
                    }
                }
                // Formats the flat media list into timeline rows: header rows of type
                // VIEW_TIME_PLACE and photo rows of type VIEW_PHOTO, each carrying a UiMediaInfo.
                ArrayList<BaseRvItemInfo> infosTemp = DataUtil.formatTimeLineData(uiAlbumInfo.getUiMediaInfos(), null, true);
                if(isShowAlbumInfoHeader) {
                    infosTemp.add(0, new BaseRvItemInfo(uiAlbumInfo, ItemViewType.VIEW_ALBUM_DETAIL_HEADER));
                }
                logDebug("refreshData before update data: getInfos().size()  = " + getInfos().size() + ",infosTemp.size() = " + infosTemp.size());
                // Trailing rows beyond the new length are removed from the end backwards, each
                // with its own adapter update.
                if(getInfos().size() > infosTemp.size()) {
                    for(int i = getInfos().size() - 1; i >= infosTemp.size(); i--) {
                        getInfos().remove(i);
                        updateViewByPosition(i);
                    }
                }
                if (infosTemp != null) {
                    int changePositionStart = -1;
                    // Selection is inherited downwards: a selected date selects its places and
                    // photos, and a selected place selects its photos and records their file ids,
                    // so a newly loaded photo under a selected group comes in selected.
                    for (int i = isShowAlbumInfoHeader ? 1 : 0; i < infosTemp.size(); i++) {
                        UiMediaInfo ui = (UiMediaInfo) infosTemp.get(i).getData();
                        String dateKey = ui.getDate();
                        String place = ui.getPlace();
                        String fid = ui.getFileId();
                        if (isChooseAll) {
                            ui.setDateSelected(true);
                            ui.setPlaceSelected(true);
                            ui.setSelected(true);
                        } else {
                            if (StringUtil.isValid(dateKey) && dateSelectedMap.containsKey(dateKey)) {
                                ui.setDateSelected(dateSelectedMap.get(dateKey));
                                if (dateSelectedMap.get(dateKey)) {
                                    ui.setSelected(true);
                                    placeSelectedMap.put(dateKey + place, true);
                                }
                            }
                            if (StringUtil.isValid(place) && placeSelectedMap.containsKey(dateKey + place)) {
                                ui.setPlaceSelected(placeSelectedMap.get(dateKey + place));
                                if (placeSelectedMap.get(dateKey + place)) {
                                    ui.setSelected(true);
                                    fileSelectedMap.put(fid, true);
                                }
                            }
                            if (fileSelectedMap.containsKey(fid)) {
                                ui.setSelected(fileSelectedMap.get(fid));
                            }
                        }

                        // Merge rule for an existing row of the same type: a different file id
                        // swaps the data in place and marks the start of the changed range; the
                        // same file id keeps a photo row untouched. A header row with the same id
                        // is refreshed and then falls through with the mismatched-type rows to the
                        // replacement below.
                        if (getInfos().size() > i) {
                            UiMediaInfo oldUi = (UiMediaInfo) getInfos().get(i).getData();
                            if (infosTemp.get(i).getViewType() == getInfos().get(i).getViewType()) {
                                if (!oldUi.getFileId().equals(ui.getFileId())) {
                                    getInfos().get(i).setData(ui);
                                    // -1 means "nothing changed yet".
                                    if (changePositionStart < 0) {
                                        changePositionStart = i;
                                    }
                                    continue;
                                }
                                if (getInfos().get(i).getViewType() != ItemViewType.VIEW_TIME_PLACE) {
                                    continue;
                                }
                                if (oldUi.getRelativeSize() != ui.getRelativeSize()) {
                                    oldUi.setRelativeSize(ui.getRelativeSize());
                                    updateViewByPosition(i, 1);
                                }
                                updateViewByPosition(i, 1);
                            }
                        }
                        // Replacement truncates everything from i onwards and appends the new row,
                        // so every later iteration also appends, and a single ranged update covers
                        // them all.
                        for (int j = getInfos().size() - 1; j >= i; j--) {
                            getInfos().remove(j);
                        }
                        getInfos().add(infosTemp.get(i));
                        if (changePositionStart < 0) {
                            changePositionStart = i;
                        }
                    }
                    logDebug("refreshData:changePositionStart = " + changePositionStart);
                    // One update covers all rows from the first changed index to the end; -1 means
                    // nothing changed in place or was appended.
                    if (changePositionStart >= 0) {
                        updateViewByPosition(changePositionStart, getInfos().size() - changePositionStart);
                    }
                }
            }
            // Rows beyond the optional header mean photos are listed; otherwise editing mode is
            // left and the empty state is shown.
            if(getInfos().size() > (isShowAlbumInfoHeader ? 1 : 0)) {
                if (uiAlbumInfo != null && uiAlbumInfo.getRole() != Role.NULL && uiAlbumInfo.getRole() != Role.VISITOR) {
                    titleBarView.getRightBtn().setVisibility(View.VISIBLE);
                }
                updateBottomView();
                hideNoPhotoView();
                if(isNoMoreData) {
                    // The footer is added only once, checked by looking at the last row's type.
                    if(getInfos().get(getInfos().size() - 1).getViewType() != ItemViewType.VIEW_NO_MORE) {
                        getInfos().add(new BaseRvItemInfo(ItemViewType.VIEW_NO_MORE));
                        updateViewByPosition(getInfos().size() - 1,1);
                    }
                    getRecyclerView().setCanPullUp(false);
                }
            } else {
                showEditingView(false);
                showNoPhotoView();
            }
            logDebug("refreshData:getInfos().size() = " + getInfos().size());
        }
    }

    @Override
    protected void updateView() {
        super.updateView();
        updateBottomView();
    }

    /**
     * Dispatches actions posted by child rows and views, keyed by request codes from Constant.
     */
    @Override
    public void obtainMessage(int what, Object obj) {
        super.obtainMessage(what, obj);
        if (what == Constant.REQUEST_CODE_CHOOSE_DATE) {
            chooseDate(obj);
        } else if (what == Constant.REQUEST_CODE_CHOOSE_PLACE) {
            choosePlace(obj);
        } else if (what == Constant.REQUEST_CODE_DELETE) {
            showDelDialog();
        } else if (what == Constant.REQUEST_CODE_CHOOSE) {
            updateViewWhenChooseItem();
        } else if (what == Constant.REQUEST_CODE_ALBUM_INO_EDIT) {
            showEditView();
        } else if (what == Constant.REQUEST_CODE_ALBUM_INO_EDIT_SUCCESS) {
            // After the album info is edited, the album is refetched and the list rebuilt only on
            // success.
            if (!NetworkUtil.checkNetwokEnable(getActivity())) {
                hideLoadingView();
                return;
            }
            SharedAlbumDataManager.getInstance().getAlbumByIdFromServer(this, albumId, new SharedAlbumDataManager.AlbumShareCallback() {
                @Override
                public void onFinish(boolean success, Object obj) {
                    if (success) {
                        refreshData();
                    }
                }
            });
        } else if (what == Constant.REQUEST_CODE_ALBUM_INO_ITEM_CHOOSE_PIC) {
            // Opens the picture chooser for this album with the same request code as the message.
            startActivityForResult(SchemeUtil.getChoosePicScheme() + "?albumid=" + uiAlbumInfo.getId(), Constant.REQUEST_CODE_ALBUM_INO_ITEM_CHOOSE_PIC);
        } else if (what == Constant.REQUEST_CODE_ALBUM_CHOOSE_ALL) {
            // The select-all value arrives boxed; a null value is ignored.
            if(obj == null) {
                return;
            }
            chooseAll((boolean)obj);
        } else if (what == Constant.REQUEST_CODE_BTN_CLICK) {
            showLocalAlbumView();
        } else if(what == Constant.REQUEST_CODE_INVITE_CLICK) {
            if(obj == null) {
                return;
            }
            showInviteView(obj.toString());
        } else if(what == Constant.REQUEST_CODE_ITEM_CLICK) {
            //没网->有网 并且当前页面没有内容-->重新刷新页面
            if(obj == null) {
                return;
            }
            // Reloads only when the list holds nothing but the no-network row and the network is
            // back, clearing it and showing the spinner first.
            if(getInfos().size() == 1 && getInfos().get(0).getViewType() == ItemViewType.VIEW_NO_NETWORK
                    && NetworkUtil.checkNetwokEnable((Activity)this.getContext())) {
                getInfos().clear();
                updateView();
                showLoadingView();
                onPullDown();
            }
        }
    }

    /**
     * The invite view is created once and reused; each call sets the album id before showing it.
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
     * The upload model outlives this fragment in the data manager, so its callback is cleared here
     * to stop finished uploads from reaching a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        albumUploadModel.setCallback(null);
        super.onDestroy();
    }

    /**
     * Applies a date header's toggle to every header and photo row of that date, records it in the
     * date map, and writes the file and place maps for that date's items fetched from the data
     * manager by album, author and date. Only the span from the first to the last matching row is
     * redrawn.
     */
    private void chooseDate(Object obj) {
        if (obj == null || getInfos() == null) {
            return;
        }
        UiMediaInfo ui = (UiMediaInfo) obj;
        boolean isChoose = ui.isDateSelected();
        int start = -1;
        int end = -1;
        for (int i = 0; i < getInfos().size(); i++) {
            if (getInfos().get(i).getViewType() == ItemViewType.VIEW_TIME_PLACE
                    || getInfos().get(i).getViewType() == ItemViewType.VIEW_PHOTO) {
                UiMediaInfo uiMediaInfo = (UiMediaInfo) getInfos().get(i).getData();
                if (ui.getDate().equals(uiMediaInfo.getDate())) {
                    if (start < 0) {
                        start = i;
                    }
                    uiMediaInfo.setSelected(isChoose);
                    uiMediaInfo.setDateSelected(isChoose);
                    uiMediaInfo.setPlaceSelected(isChoose);
                    end = i;
                }
            }
        }
        dateSelectedMap.put(ui.getDate(), isChoose);

        // The items come from the data manager rather than getInfos(), so the maps also cover
        // photos of that date outside the loaded rows.
        List<UiMediaInfo> infos = SharedAlbumDataManager.getInstance().getAlbumPoiItemsByUid(ui.getAlbumId(),
                ui.getAuthorId(), ui.getDate(), null);
        for (int i = 0; i < infos.size(); i++) {
            fileSelectedMap.put(infos.get(i).getFileId(), ui.isDateSelected());
            placeSelectedMap.put(infos.get(i).getDate() + infos.get(i).getPlace(), isChoose);
        }
        updateViewByPosition(start, end - start + 1);
        updateBottomView();
    }

    /**
     * Applies a place header's toggle to all rows with the same date and place, then recomputes
     * every header through updateViewWhenChooseItem, since a change in one place can change its
     * date header.
     */
    private void choosePlace(Object obj) {
        if (obj == null || getInfos() == null) {
            return;
        }
        UiMediaInfo ui = (UiMediaInfo) obj;
        boolean isChoose = ui.isPlaceSelected();
        int start = -1;
        int end = -1;
        for (int i = 0; i < getInfos().size(); i++) {
            if (getInfos().get(i).getViewType() == ItemViewType.VIEW_TIME_PLACE
                    || getInfos().get(i).getViewType() == ItemViewType.VIEW_PHOTO) {
                UiMediaInfo uiMediaInfo = (UiMediaInfo) getInfos().get(i).getData();
                if (ui.getDate().equals(uiMediaInfo.getDate()) && ui.getPlace().equals(uiMediaInfo.getPlace())) {
                    if (start < 0) {
                        start = i;
                    }
                    // Rows already in the target state are left unchanged.
                    if (uiMediaInfo.isSelected() != isChoose || uiMediaInfo.isPlaceSelected() != isChoose) {
                        uiMediaInfo.setSelected(isChoose);
                        uiMediaInfo.setPlaceSelected(isChoose);
                    }
                    end = i;
                }
            }
        }

        // Clearing a place means its date can no longer be fully selected, so the date entry is
        // cleared here; selecting a place leaves the date to be recomputed from the photo rows.
        if (isChoose == false) {
            dateSelectedMap.put(ui.getDate(), isChoose);
        }
        placeSelectedMap.put(ui.getDate() + ui.getPlace(), isChoose);
        List<UiMediaInfo> infos = SharedAlbumDataManager.getInstance().getAlbumPoiItemsByUid(ui.getAlbumId(),
                ui.getAuthorId(), ui.getDate(), ui.getPlace());
        for (int i = 0; i < infos.size(); i++) {
            fileSelectedMap.put(infos.get(i).getFileId(), isChoose);
        }
        updateViewByPosition(start, end - start + 1);
        updateViewWhenChooseItem();
    }

    /**
     * Recomputes every header's selection from the photo rows by walking the list bottom-up:
     * photos below a header accumulate "all selected" flags that the header then takes. For rows
     * [date D, place P1, photo a selected, place P2, photo b unselected], b sets both flags false,
     * P2 takes false and resets its flag, P1 takes true, and D takes false.
     */
    private void updateViewWhenChooseItem() {
        boolean dateIsSelect = true;
        boolean placeIsSelect = true;
        for (int i = getInfos().size() - 1; i >= (isShowAlbumInfoHeader ? 1 : 0); i--) {
            BaseRvItemInfo info = getInfos().get(i);
            UiMediaInfo ui = (UiMediaInfo) getInfos().get(i).getData();
            if (info.getViewType() == ItemViewType.VIEW_PHOTO) {
                if (ui.isSelected() == false) {
                    dateIsSelect = false;
                    placeIsSelect = false;
                }
                // The file map is refreshed from every photo row, so a single-photo toggle
                // reported by REQUEST_CODE_CHOOSE lands in the map used for deletion.
                fileSelectedMap.put(ui.getFileId(), ui.isSelected());
            } else if (getInfos().get(i).getViewType() == ItemViewType.VIEW_TIME_PLACE) {
                if (StringUtil.isEmpty(info.getName())) {
                    continue;
                }
                if (info.getName().equals("date and place")) {
                    ui.setDateSelected(dateIsSelect);
                    ui.setPlaceSelected(placeIsSelect);
                    dateSelectedMap.put(ui.getDate(), dateIsSelect);
                    placeSelectedMap.put(ui.getDate() + ui.getPlace(), placeIsSelect);
                    dateIsSelect = true;
                    placeIsSelect = true;
                } else if (info.getName().equals("date")) {
                    ui.setDateSelected(dateIsSelect);
                    ui.setPlaceSelected(dateIsSelect);
                    dateSelectedMap.put(ui.getDate(), dateIsSelect);
                    placeSelectedMap.put(ui.getDate() + ui.getPlace(), dateIsSelect);
                    dateIsSelect = true;
                    placeIsSelect = true;
                } else if (info.getName().equals("place")) {
                    ui.setPlaceSelected(placeIsSelect);
                    placeSelectedMap.put(ui.getDate() + ui.getPlace(), placeIsSelect);
                    placeIsSelect = true;
                }
                updateViewByPosition(i, 1);
            }
        }
        updateBottomView();
    }

    /**
     * Sets or clears every row and every date and place key on screen, then writes the file map
     * for every loaded media item of the album. The isChooseAll flag makes refreshData keep this
     * state on rows loaded later.
     */
    private void chooseAll(boolean isAll) {
        logDebug("chooseAll:" + isAll);
        isChooseAll = isAll;
        if (getInfos() != null) {
            for (int i = isShowAlbumInfoHeader ? 1 : 0; i < getInfos().size(); i++) {
                int type = getInfos().get(i).getViewType();
                if (type == ItemViewType.VIEW_TIME_PLACE || type == ItemViewType.VIEW_PHOTO) {
                    UiMediaInfo ui = (UiMediaInfo) getInfos().get(i).getData();
                    ui.setSelected(isAll);
                    ui.setDateSelected(isAll);
                    ui.setPlaceSelected(isAll);
                    dateSelectedMap.put(ui.getDate(), isAll);
                    placeSelectedMap.put(ui.getDate() + ui.getPlace(), isAll);
                }
            }
        }
        for(int i = 0;i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
            fileSelectedMap.put(uiAlbumInfo.getUiMediaInfos().get(i).getFileId(), isAll);
        }
        updateView();
    }

    /**
     * Opens the album info editor unless editing is blocked; a review status of 2 or a last
     * verification less than a week before the server time shows the once-a-week dialog instead.
     */
    private void showEditView() {
        if (uiAlbumInfo.getReviewStatus() == 2) {
            showEditDialog();
            return;
        }
        if(StringUtil.isValid(uiAlbumInfo.getVerifyTime()) && StringUtil.isValid(uiAlbumInfo.getServerTime())) {
            // The two timestamps use different formats, with dashes for the verification time and
            // slashes for the server time, so each is parsed with its own pattern.
            long lastEditTime = TimeUtil.getMillis(uiAlbumInfo.getVerifyTime(),"yyyy-MM-dd HH:mm:ss");
            long serverTime = TimeUtil.getMillis(uiAlbumInfo.getServerTime(),"yyyy/MM/dd HH:mm:ss");
            logDebug("showEditView:uiAlbumInfo.getVerifyTime() = " + uiAlbumInfo.getVerifyTime() + ",uiAlbumInfo.getServerTime() = " + uiAlbumInfo.getServerTime());
            logDebug("showEditView:lastEditTime = " + lastEditTime + ",serverTime = " + serverTime);
            // The window is 1000 * 3600 * 24 * 7 = 604,800,000 ms; if either timestamp string is
            // missing the check is skipped and the editor opens.
            if((serverTime - lastEditTime) < 1000 * 3600 * 24 * 7) {
                showEditDialog();
                return;
            }
        }
        if (albumShareInfoEditView == null) {
            albumShareInfoEditView = new AlbumShareInfoEditView(this, (ViewGroup) getView());
        }
        albumShareInfoEditView.showImage(false);
        albumShareInfoEditView.setUiAlbumInfo(uiAlbumInfo);
        albumShareInfoEditView.show();
    }

    /**
     * Replaces all rows with the empty-content row (after the header, when shown) and hides the
     * more button.
     */
    private void showNoPhotoView() {
        logDebug("showNoPhotoView()");
        getInfos().clear();
        titleBarView.getRightBtn().setVisibility(View.INVISIBLE);
        if(isShowAlbumInfoHeader) {
            getInfos().add(new BaseRvItemInfo(uiAlbumInfo, ItemViewType.VIEW_ALBUM_DETAIL_HEADER));
        }
        getInfos().add(new BaseRvItemInfo(ItemViewType.VIEW_ALBUM_NO_CONTENT));
        updateView();
    }

    private void hideNoPhotoView() {
        if (albumNoPhotoView != null && albumNoPhotoView.isShowing()) {
            albumNoPhotoView.dismiss();
        }
    }

    /**
     * Enters or leaves the multi-select delete mode and rebuilds the list. Entering is allowed
     * only when checkCanDeletePhoto passes, and a repeat call with the current state does nothing.
     */
    public void showEditingView(boolean isEditing) {
        logDebug("showEditingView:isEditing = " + isEditing);
        if(!this.isEditing) {
            if(!checkCanDeletePhoto()) {
                return;
            }
        }
        if (this.isEditing == isEditing) {
            return;
        }
        logDebug("showEditingView:isEditing = " + isEditing + ",start");
        this.isEditing = isEditing;
        // Leaving clears all selection through chooseAll(false) and restores the back and more
        // buttons; the more button returns only for roles other than NULL and VISITOR.
        if (isEditing == false) {
            onlyShowMyPhoto = false;
            chooseAll(false);
            titleBarView.setLeftBtnImage(R.drawable.icon_back);
            titleBarView.getLeftBtn().setVisibility(View.VISIBLE);
            if (uiAlbumInfo != null && uiAlbumInfo.getRole() != Role.NULL && uiAlbumInfo.getRole() != Role.VISITOR) {
                titleBarView.setRightBtn(View.VISIBLE, R.drawable.icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMenu();
                    }
                });
            }
            hideBottomView();
        } else {
            hideNoPhotoView();
            titleBarView.getLeftBtn().setVisibility(View.INVISIBLE);
            titleBarView.setRightBtn(View.VISIBLE, getResources().getString(R.string.common_finish), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showEditingView(false);
                }
            });
            // A user who is not the first member may delete only their own photos, so the list
            // switches to the my-photos view of the cache.
            if(!PassportService.getInstance().getUserId().equals("" + uiAlbumInfo.getMembers().get(0).getUid())) {
                onlyShowMyPhoto = true;
            } else {
                onlyShowMyPhoto = false;
            }
            updateBottomView();
            //底部更新
        }
        // refreshData runs after the flag change so pull-down and pull-up follow the new mode and
        // the list source matches onlyShowMyPhoto.
        refreshData();
        updateView();
    }

    public boolean isEditing() {
        return isEditing;
    }

    //-------------bottom pannel-------------
    private void showDelDialog() {
        logDebug("showDelDialog()");
        UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
        // With more than one selected photo the count is added after the prefix, e.g. 3 selected
        // gives the prefix followed by 3; 0 or 1 gives the prefix alone.
        String msg = String.format(getContext().getResources().getString(R.string.album_share_delete_photo_tips), delCount > 1 ? "这" + delCount : "这");
        builder.setTitle(msg).setNegativeButton(R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deletePhotos();
                deleteDialog.dismiss();
            }
        }).setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog = builder.create();
        deleteDialog.show();
    }

    /**
     * The dialog is built once and reused on later calls.
     */
    private void showEditDialog() {
        logDebug("showEditDialog()");
        UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
        if (editDialog == null) {
            builder.setTitle("相册信息一周只能编辑一次哦").setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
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
     * Shown once per install: onActivityResult calls it only while the stored has-uploaded flag is
     * unset, and saves the flag first.
     */
    private void showFirstUploadDialog() {
        logDebug("showFirstUploadDialog()");
        UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
        if (firstUploadDialog == null) {
            builder.setTitle("排队通过安全验证后，内容对其他成员可见").setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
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
     * Picks the exit wording by role: a first member with other members gets a message naming the
     * second member, a sole member gets the delete variant, and everyone else gets the normal
     * message.
     */
    private void showExitDialog() {
        logDebug("showExitDialog()");
        UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
        String title = null;
        String msg = null;
        String userId = PassportService.getInstance().getUserId();
        if (StringUtil.isValid(userId) && userId.equals("" + uiAlbumInfo.getMembers().get(0).getUid())) {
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
        builder.setTitle(title).setMessage(msg).setNegativeButton(R.string.common_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                albumQuit();
                exitDialog.dismiss();
            }
        }).setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialog.dismiss();
            }
        });
        exitDialog = builder.create();
        exitDialog.show();
    }

    /**
     * Deletes every file the file map marks true from the current album view, removing those keys
     * from the map before the request. On success it leaves editing mode if the album view is now
     * empty, otherwise it rebuilds the list; on failure it shows a toast.
     */
    private void deletePhotos() {
        if (!NetworkUtil.checkNetwokEnable(getActivity())) {
            return;
        }
        if (getInfos() == null) {
            return;
        }
        if(!onlyShowMyPhoto) {
            // For the full album the cached object itself is used, not a clone, so the result
            // reflects the cache after deleteFiles.
            uiAlbumInfo = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);
        } else {
            uiAlbumInfo = (UiAlbumInfo) SharedAlbumDataManager.getInstance().getMyPhotoInAlbumFromCache(albumId).clone();
        }
        List<UiMediaInfo> deletes = new ArrayList<>();
        for(int i = uiAlbumInfo.getUiMediaInfos().size() - 1; i >= 0; i--) {
            String fileId = uiAlbumInfo.getUiMediaInfos().get(i).getFileId();
            if (fileSelectedMap.containsKey(fileId) && fileSelectedMap.get(fileId)) {
                deletes.add(uiAlbumInfo.getUiMediaInfos().get(i));
                fileSelectedMap.remove(fileId);
            }
        }
        SharedAlbumDataManager.getInstance().deleteFiles(uiAlbumInfo.getId(),deletes, new SharedAlbumDataManager.AlbumShareCallback() {
            @Override
            public void onFinish(boolean success, Object obj) {
                if (success) {
                    if(!onlyShowMyPhoto) {
                        uiAlbumInfo = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);
                    } else {
                        uiAlbumInfo = (UiAlbumInfo) SharedAlbumDataManager.getInstance().getMyPhotoInAlbumFromCache(albumId).clone();
                    }
                    if (uiAlbumInfo != null && uiAlbumInfo.getUiMediaInfos() != null && uiAlbumInfo.getUiMediaInfos().size() == 0) {
                        showEditingView(false);
                    } else {
                        refreshData();
                    }
                } else {
                    showLocalToast(R.string.album_detail_delete_fail);
                }
            }
        });
    }


    /**
     * Counts true values in the file map and stores the result in delCount for the confirmation
     * text.
     */
    private int getDelCount() {
        int count = 0;
        for (String fid : fileSelectedMap.keySet()) {
            if (fileSelectedMap.get(fid)) {
                count++;
            }
        }
        logDebug("getDelCount:count = " + count);
        delCount = count;
        return count;
    }

    /**
     * Acts only in editing mode: shows the delete bar, sets the count, and ticks select-all when
     * the count equals the number of loaded media, e.g. 12 of 12.
     */
    private void updateBottomView() {
        if (isEditing) {
            if (delBottomView == null) {
                delBottomView = new AlbumDelBottomView(this, getBottomView());
            }
            if (!delBottomView.isShowing()) {
                delBottomView.show();
            }
            int count = getDelCount();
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
     * The menu opens only after the user info check emits a complete result; an incomplete result
     * is filtered out and nothing appears.
     */
    private void showMenu() {
        InfoAuthManager.getInstance().checkUserInfo(this)
                .filter(new Predicate<InfoAuthManager.CheckUserInfoResult>() {
                    @Override
                    public boolean test(InfoAuthManager.CheckUserInfoResult result) throws Exception {
                        return result.isUserInfoComplete;
                    }
                })
                .subscribe(new Consumer<InfoAuthManager.CheckUserInfoResult>() {
                    @Override
                    public void accept(InfoAuthManager.CheckUserInfoResult result) throws Exception {
                        if (result.isUserInfoComplete) {
                            checkAuthAndShowMenu();
                        }
                    }
                });
    }

    /**
     * Rebuilds the menu from scratch on each open. The first member gets the delete button when
     * the album count is above zero; any other member gets it only if they authored at least one
     * loaded photo. Without login or members the menu is created with no buttons.
     */
    private void checkAuthAndShowMenu() {
        if (menu == null) {
            menu = new AlbumMenuView(this, (ViewGroup) getView());
        } else {
            menu.clear();
        }
        String userId = PassportService.getInstance().getUserId();
        if (PassportService.getInstance().isLogin() && uiAlbumInfo != null && uiAlbumInfo.getMembers() != null && uiAlbumInfo.getMembers().size() >= 1
                && StringUtil.isValid(userId)) {
            List<UiMember> members = uiAlbumInfo.getMembers();
            if (userId.equals("" + members.get(0).getUid()) == false) {
                for (int i = 0; i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
                    String authorId = uiAlbumInfo.getUiMediaInfos().get(i).getAuthorId();
                    if (StringUtil.isValid(authorId) && authorId.equals(PassportService.getInstance().getUserId())) {
                        menu.addButton(getResources().getString(R.string.album_detail_menu_person_delete), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                menu.dismiss();
                                showEditingView(true);
                            }
                        });
                        break;
                    }
                }
            } else {
                if (uiAlbumInfo.getCount() > 0) {
                    menu.addButton(getResources().getString(R.string.album_detail_menu_admin_delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menu.dismiss();
                            showEditingView(true);
                        }
                    });
                }
            }
        }
        menu.create();
        if (!menu.isShowing()) {
            menu.show();
        }
    }

    /**
     * True when the logged-in user is the first member or authored at least one loaded photo;
     * otherwise false, including when not logged in or when the album is not loaded.
     */
    private boolean checkCanDeletePhoto() {
        String userId = PassportService.getInstance().getUserId();
        if (PassportService.getInstance().isLogin() && uiAlbumInfo != null && uiAlbumInfo.getMembers() != null && uiAlbumInfo.getMembers().size() >= 1
                && StringUtil.isValid(userId)) {
            if (userId.equals("" + uiAlbumInfo.getMembers().get(0).getUid())) {
                return true;
            }
            for (int i = 0; i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
                String authorId = uiAlbumInfo.getUiMediaInfos().get(i).getAuthorId();
                if (StringUtil.isValid(authorId) && authorId.equals(PassportService.getInstance().getUserId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Leaves the album on the server; the screen closes only on success, and a failure shows a
     * toast with the spinner hidden.
     */
    private void albumQuit() {
        if(!NetworkUtil.checkNetwokEnable(getActivity())) {
            return;
        }
        showLoadingView();
        SharedAlbumDataManager.getInstance().albumQuit(albumId, new SharedAlbumDataManager.AlbumShareCallback() {
            @Override
            public void onFinish(boolean success, Object obj) {
                hideLoadingView();
                if(success) {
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
     * The tips bar is created once and bound to the upload model; each call refreshes its content.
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
     * Opens the local album picker for this album with the slide-up animation; the result comes
     * back to onActivityResult with REQUEST_CODE_LOCAL_ALBUM.
     */
    private void showLocalAlbumView() {
        startActivityForResult(SchemeUtil.getLocalAlbumSelectScheme(this.albumId, 1), REQUEST_CODE_LOCAL_ALBUM);
        getActivity().overridePendingTransition(R.anim.local_album_slide_up,
                R.anim.slide_no);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked files come back as a JSON array under "intent_local_album_files" and are parsed
        // into UiMediaInfo objects with a fastjson TypeReference to keep the generic type.
        if (requestCode == REQUEST_CODE_LOCAL_ALBUM && resultCode == Activity.RESULT_OK) {
            if(AlbumConfig.getHasUploaded(getContext()) == false) {
                AlbumConfig.saveHasUploaded(getContext());
                showFirstUploadDialog();
            }
            if(data != null) {
                String files = data.getStringExtra("intent_local_album_files");
                if(StringUtil.isValid(files)) {
                    ArrayList<UiMediaInfo> infos = JSON.parseObject(files, new TypeReference<ArrayList<UiMediaInfo>>(){});
                    albumUploadModel.addUploadFiles(infos);
                }
            }
            // Uploading starts even when no files came back, so any files still queued in the
            // model are also sent.
            albumUploadModel.startUploadFiles();
            refreshData();
            showUploadTipsView();
        } else if(requestCode == Constant.REQUEST_CODE_PHOTO_PREVIEW) {
            refreshData();
        }
    }

    /**
     * Fetches page pageNum of the album's files into the cache, then rebuilds the list. isPullUp
     * says whether the footer spinner must be stopped.
     */
    private void getNextPage(final boolean isPullUp) {
        if (!NetworkUtil.checkNetwokEnable(getActivity())) {
            hideLoadingView();
            return;
        }
        SharedAlbumDataManager.getInstance().getAlbumFilesFromServer(this, albumId, pageNum, new SharedAlbumDataManager.AlbumShareCallback() {
            @Override
            public void onFinish(boolean success, Object obj) {
                if(isPullUp) {
                    getRecyclerView().onFooterRefreshComplete();
                }
                // Page 0 comes from a pull-down, so the header spinner is stopped too.
                if(pageNum == 0) {
                    getRecyclerView().onHeaderRefreshComplete();
                }

                if (success) {
                    pageNum++;
                    // A successful response with no data means the last page was reached.
                    if(obj == null) {
                        isNoMoreData = true;
                    }
                }
                refreshData();
            }
        });
    }


    /**
     * Shows a blocking notice that cannot be closed by back or an outside tap; its only button
     * closes the screen.
     */
    public void removeByAdmin(){
        getRecyclerView().onHeaderRefreshComplete();
        if(removeByAdminDialog == null) {
            UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
            builder.setTitle("抱歉")
                    .setMessage("管理员将您从这个相册移除了")
                    .setCancelOnBackPress(false)
                    .setCancelOnOutsideClick(false).setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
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
}
