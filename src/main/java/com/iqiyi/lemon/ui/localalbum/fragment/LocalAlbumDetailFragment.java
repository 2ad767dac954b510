/*
 * Shows one local album as a recycler list and lets the user select, remove and add photos, and
 * rename, re-cover or delete the album. The list is an optional album-info header row, then either
 * date/place timeline rows with photos or a flat photo list. The album id comes from the page URI.
 * attachData reads the cached album and subscribes to a LocalAlbumDataModel, and each update runs
 * refreshData, which rebuilds rows from a clone of the cached album and merges them into the
 * current list. Selection lives in string-keyed maps (per file, per albumId+date, per
 * albumId+date+place) that the choose methods update and refreshData reapplies. Child views report
 * back through obtainMessage action codes.
 */
package com.iqiyi.lemon.ui.localalbum.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.transition.Fade;
import android.transition.Slide;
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
import com.iqiyi.lemon.service.permission.PermissionService;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.item.TimePlaceItemView;
import com.iqiyi.lemon.ui.localalbum.manager.LocalAlbumDataManager;
import com.iqiyi.lemon.ui.localalbum.manager.LocalAlbumDataModel;
import com.iqiyi.lemon.ui.localalbum.utils.DataUtil;
import com.iqiyi.lemon.ui.localalbum.view.AlbumDelBottomView;
import com.iqiyi.lemon.ui.localalbum.view.AlbumNoPhotoView;
import com.iqiyi.lemon.ui.localalbum.view.LocalAlbumInfoEditView;
import com.iqiyi.lemon.ui.localalbum.view.TitleBarView;
import com.iqiyi.lemon.ui.sharedalbum.view.AlbumMenuView;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Protected fields, the protected selection methods and the empty onItemClick are the points a
 * subclass can build on; the public setters are meant to be called before data is attached, since
 * they only change flags read by later refreshes.
 */
public class LocalAlbumDetailFragment extends BaseRvFragment {
    protected TitleBarView titleBarView;
    /**
     * alertDialog is rebuilt on every showDelDialog call, while deleteAlbumDialog is built on
     * first use and then reused.
     */
    private UiAlertDialog alertDialog, deleteAlbumDialog;
    protected boolean isEditing = false;
    private AlbumMenuView menu;
    private AlbumDelBottomView delBottomView;

    /**
     * Keys are albumId+date+place, written when an unfold message arrives; refreshData hands this
     * map to DataUtil.formatTimeLineData unless isUnfold is set.
     */
    private HashMap<String, Boolean> unfoldMap = new HashMap<>();    //<日期poi，是否展开>
    /**
     * Entries set to false stay in the map, so getSelectedCount and isFileSelected count only true
     * values; deletePhotos removes the entries of files it sends for deletion.
     */
    protected HashMap<String, Boolean> fileSelectedMap = new HashMap<>();    //<文件id，是否选中>
    /**
     * Keys are albumId and date joined with no separator, the same form chooseDate, choosePlace
     * and updateViewWhenChooseItem write.
     */
    protected HashMap<String, Boolean> dateSelectedMap = new HashMap<>();    //<日期画像，是否选中>
    /**
     * Keys are albumId, date and place joined with no separator; a true entry makes refreshData
     * select every file of that group.
     */
    protected HashMap<String, Boolean> placeSelectedMap = new HashMap<>();    //<地点画像，是否选中>
    /**
     * Stays null until disableUiMediaInfosByAlbumId runs; isFileDisable treats null or a missing
     * key as enabled, and disabled photos are skipped by every selection path except chooseAll.
     */
    protected HashMap<String, Boolean> disableMap;                           //不可用文件者的标签
    /**
     * Filled by updateViewWhenChooseItem: a date key or date+place key maps to true when no
     * enabled photo sits under that header.
     */
    protected HashMap<String, Boolean> disablePoiMap = new HashMap<>();    //<日期，是否禁用>
    /**
     * Holds one entry per currently selected file, kept by updateFileAlbumMap, and is passed to
     * the Callback on each count refresh.
     */
    protected HashMap<String, String> fileAlbumMap = new HashMap<>();                //<文件id，相册Id>
    /**
     * Set only by chooseAll; while true, refreshData marks every fresh row and every map entry as
     * selected, so items that load later join the selection.
     */
    private boolean isChooseAll = false;
    private boolean isShowSceneTransition = false;
    /**
     * Last finish flag reported by the data model; refreshData uses it to trust the media list
     * size as the count, to append the no-more footer and to decide whether an empty list means an
     * empty album.
     */
    private boolean isFinished = false;
    protected String albumId;
    /**
     * Cached by getSelectedCount so that showDelDialog can put the number in its title.
     */
    private int selectedCount;
    /**
     * refreshData stores the result of clone() on the cached album here, while attachData and
     * deletePhotos store the cached object itself.
     */
    private UiAlbumInfo uiAlbumInfo;
    private LocalAlbumInfoEditView localAlbumInfoEditView;
    private AlbumNoPhotoView albumNoPhotoView;
    /**
     * Used to split taps on the floating timeline header into left, middle and right bands.
     */
    private int screenWidth;
    private LocalAlbumDataModel localAlbumDataModel;
    private Callback callback;
    private boolean isCreateAlbum;

    private boolean isShowInfo = true;        //是否显示相册信息
    private boolean isShowTimeline = true;    //是否显示时间线
    private boolean isShowBottomView = true;    //是否显示底部栏
    /**
     * When true, refreshData passes null instead of unfoldMap to DataUtil.formatTimeLineData, so
     * stored per-group unfold states are not applied.
     */
    private boolean isUnfold = false;        //是否展开地点图片

    /**
     * Reads the query of the page URI and returns the value under the key "ablumid", or null when
     * that key is absent.
     */
    public String getAlbumId() {
        Map<String, String> queryMap = StringUtil.parseQuery(getUri().getQuery());
        String id = null;
        if (queryMap.containsKey("ablumid")) {
            id = queryMap.get("ablumid");
        }
        return id;
    }

    public void setShowInfo(boolean showInfo) {
        isShowInfo = showInfo;
    }

    public void setUnfold(boolean unfold) {
        isUnfold = unfold;
    }

    public void setShowBottomView(boolean showBottomView) {
        isShowBottomView = showBottomView;
    }

    /**
     * Floating headers belong to timeline rows, so recycler floating support is switched together
     * with the timeline flag.
     */
    public void setShowTimeline(boolean showTimeline) {
        isShowTimeline = showTimeline;
        setRvFloatingValid(showTimeline);
    }

    /**
     * Replaces any model from an earlier call, shows the empty view when the "Album" permission is
     * missing, then reads the cached album, places the header row, and subscribes so every data
     * update runs refreshData; onActivityResult calls it again after a cover change.
     */
    @Override
    protected void attachData(ArrayList<BaseRvItemInfo> infos) {
        logDebug("attachData()");
        if (localAlbumDataModel != null) {
            localAlbumDataModel.release();
        }
        if (!PermissionService.getInstance().checkSystemPermission("Album")) {
            showNoPhotoView();
            return;
        }
        // The model is created before the id check, so an empty albumId leaves a model with no
        // subscription and nothing shown.
        localAlbumDataModel = new LocalAlbumDataModel(albumId);
        logDebug("attachData:ablumid = " + albumId);
        if (StringUtil.isEmpty(albumId)) {
            return;
        }
        uiAlbumInfo = localAlbumDataModel.getAlbumByIdFromCache(albumId);
        logDebug("attachData:uiAlbumInfo = " + JsonUtil.toJsonStringForDebug(uiAlbumInfo));
        // A null album, or one already finished with a count of zero, goes straight to the empty
        // view without subscribing; an unfinished album with count zero still subscribes so later
        // items can appear.
        if (uiAlbumInfo == null || (uiAlbumInfo.isFinish() && uiAlbumInfo.getCount() == 0)) {
            showNoPhotoView();
            return;
        }
        // Only PASSPORT, SCREENSHOOT and CREATE albums get the extra add button, which opens the
        // local album picker whose result onActivityResult handles.
        if (isShowAddView()) {
            titleBarView.addExtraRightBtn(R.drawable.icon_localalbum_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLocalAlbumView();
                }
            });
        }
        if (uiAlbumInfo.getCount() == 0) {
            showNoPhotoView();
        } else {
            // Index zero is reserved for the header: it is appended into an empty list and
            // otherwise overwritten in place, so callers must keep the header at position zero.
            if (isShowInfo) {
                if (infos.size() == 0) {
                    infos.add(new BaseRvItemInfo(uiAlbumInfo, ItemViewType.VIEW_ALBUM_DETAIL_HEADER));
                } else {
                    infos.set(0, new BaseRvItemInfo(uiAlbumInfo, ItemViewType.VIEW_ALBUM_DETAIL_HEADER));
                }
                updateViewByPosition(0);
            }
        }
        // Reset before subscribing so refreshData does not treat a finish from an earlier
        // subscription as the state of the new one.
        isFinished = false;
        localAlbumDataModel.getAlbumById(getActivity(), albumId, new LocalAlbumDataModel.IDataChangeCallback() {
            @Override
            public void onUpdated(final boolean finish) {
                logDebug("getAlbumById.onUpdated:finish = " + finish);
                isFinished = finish;
                // Updates can arrive after the fragment has left its activity; the finish flag is
                // still stored, but the list is left alone then.
                if (getActivity() == null) {
                    logDebug("getActivity() = null");
                    return;
                }
                refreshData();
            }
        });
    }

    /**
     * True only for a non-null album of type PASSPORT, SCREENSHOOT or CREATE.
     */
    public boolean isShowAddView() {
        return uiAlbumInfo != null && (uiAlbumInfo.getType() == UiAlbumInfo.Type.PASSPORT ||
                uiAlbumInfo.getType() == UiAlbumInfo.Type.SCREENSHOOT || uiAlbumInfo.getType() == UiAlbumInfo.Type.CREATE);
    }

    @Override
    protected boolean onBackPressed() {
        if (localAlbumInfoEditView != null && localAlbumInfoEditView.isShowing()) {
            localAlbumInfoEditView.dismiss();
            return true;
        } else if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            return true;
        } else if (isEditing()) {
            showEditingView(false);
            return true;
        }
        return false;
    }

    protected void refreshData() {
        logDebug("refreshData()");
        // The overlay is hidden first and shown again below if the album is still empty, so it
        // never covers rows rebuilt here.
        hideNoPhotoView();
        UiAlbumInfo uiAlbumTemp = localAlbumDataModel.getAlbumByIdFromCache(albumId);
        if (uiAlbumTemp != null) {
            // Count and finish adjustments below act on the cloned value, not on the album held by
            // the model cache.
            uiAlbumInfo = (UiAlbumInfo) uiAlbumTemp.clone();
        } else {
            uiAlbumInfo = null;
        }


        logDebug("refreshData:uiAlbumInfo = " + JsonUtil.toJsonStringForDebug(uiAlbumInfo));
        if (uiAlbumInfo != null) {
            // Once loading has finished, the number of loaded media becomes the displayed count,
            // overriding the stored one.
            if (isFinished && uiAlbumInfo.getUiMediaInfos() != null) {
                uiAlbumInfo.setCount(uiAlbumInfo.getUiMediaInfos().size());
            }
            if (isFinished && !uiAlbumInfo.isFinish()) {
                uiAlbumInfo.setFinish(true);
            }
            if (isShowInfo) {
                if (getInfos().size() == 0) {
                    getInfos().add(new BaseRvItemInfo(uiAlbumInfo, ItemViewType.VIEW_ALBUM_DETAIL_HEADER));
                } else {
                    getInfos().set(0, new BaseRvItemInfo(uiAlbumInfo, ItemViewType.VIEW_ALBUM_DETAIL_HEADER));
                }
                updateViewByPosition(0);
            }
        }

        // A missing album, or a finished album with no media, ends editing and shows the empty
        // state; an unfinished empty album falls through so rows can appear when more data
        // arrives.
        if (uiAlbumInfo == null || (isFinished && (uiAlbumInfo.getUiMediaInfos() == null || uiAlbumInfo.getUiMediaInfos().size() == 0))) {
            logDebug("uiAlbumInfo = " + JsonUtil.toJsonStringForDebug(uiAlbumInfo));
            showEditingView(false);
            showNoPhotoView();
        } else {
            if (uiAlbumInfo != null) {
                logDebug("refreshData:isChooseAll = " + isChooseAll);
                // The loop condition includes isChooseAll, so nothing runs when it is false;
                // otherwise every file, date and date+place key is marked true before the rows are
                // built.
                for (int i = 0; isChooseAll && i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
                    String date = uiAlbumInfo.getUiMediaInfos().get(i).getDate();
                    String place = uiAlbumInfo.getUiMediaInfos().get(i).getPlace();
                    String fileId = uiAlbumInfo.getUiMediaInfos().get(i).getFileId();
                    placeSelectedMap.put(albumId + date + place, true);
                    fileSelectedMap.put(fileId, true);
                    dateSelectedMap.put(albumId + date, true);
                }

                ArrayList<BaseRvItemInfo> infosTemp;
                if (isShowTimeline) {
                    // With the timeline, DataUtil.formatTimeLineData returns header and photo
                    // rows, honoring unfoldMap; without it, each media item becomes one photo row
                    // and floating headers are turned off.
                    infosTemp = DataUtil.formatTimeLineData(uiAlbumInfo.getUiMediaInfos(), isUnfold ? null : unfoldMap, true);
                } else {
                    setRvFloatingValid(false);
                    infosTemp = new ArrayList<>();
                    for (int i = 0; i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
                        infosTemp.add(new BaseRvItemInfo(null, uiAlbumInfo.getUiMediaInfos().get(i), ItemViewType.VIEW_PHOTO));
                    }
                }
                // Prepending the header makes index i in infosTemp line up with index i in the
                // displayed list for the merge below.
                if (isShowInfo) {
                    infosTemp.add(0, new BaseRvItemInfo(uiAlbumInfo, ItemViewType.VIEW_ALBUM_DETAIL_HEADER));
                }
                // The trailing no-more footer is taken off before merging so it is not compared
                // against a content row; it is appended again at the end once loading has
                // finished.
                if (getInfos().size() > 1 && getInfos().get(getInfos().size() - 1).getViewType() == ItemViewType.VIEW_NO_MORE) {
                    getInfos().remove(getInfos().size() - 1);
                    updateViewByPosition(getInfos().size() - 1);
                }
                logDebug("refreshData before update data: getInfos().size()  = " + getInfos().size() + ",infosTemp.size() = " + infosTemp.size());
                // Surplus rows are removed from the end one by one, each with its own
                // notification; for example 10 displayed rows and 7 new ones remove positions 9, 8
                // and 7.
                if (getInfos().size() > infosTemp.size()) {
                    for (int i = getInfos().size() - 1; i >= infosTemp.size(); i--) {
                        getInfos().remove(i);
                        updateViewByPosition(i);
                    }
                }
                // First changed position, or -1 while nothing has changed yet. All changed rows
                // from here on are notified as one range at the end.
                int changePositionStart = -1;
                if (infosTemp != null) {
                    // Every row after the optional header is cast to UiMediaInfo, so both timeline
                    // headers and photos must carry a UiMediaInfo as data.
                    for (int i = isShowInfo ? 1 : 0; i < infosTemp.size(); i++) {
                        UiMediaInfo uiMediaInfo = (UiMediaInfo) infosTemp.get(i).getData();
                        String date = uiMediaInfo.getDate();
                        String place = uiMediaInfo.getPlace();
                        String fileId = uiMediaInfo.getFileId();
                        if (isChooseAll) {
                            uiMediaInfo.setDateSelected(true);
                            uiMediaInfo.setPlaceSelected(true);
                            uiMediaInfo.setSelected(true);
                        } else if (infosTemp.get(i).getViewType() != ItemViewType.VIEW_PHOTO || !isFileDisable(uiMediaInfo.getFileId())) {
                            if (StringUtil.isValid(date) && dateSelectedMap.containsKey(albumId + date)) {
                                uiMediaInfo.setDateSelected(dateSelectedMap.get(albumId + date));
                                if (dateSelectedMap.get(albumId + date)) {
                                    uiMediaInfo.setSelected(true);
                                    placeSelectedMap.put(albumId + date + place, true);
                                }
                            }
                            if (StringUtil.isValid(place) && placeSelectedMap.containsKey(albumId + date + place)) {
                                uiMediaInfo.setPlaceSelected(placeSelectedMap.get(albumId + date + place));
                                if (placeSelectedMap.get(albumId + date + place)) {
                                    uiMediaInfo.setSelected(true);
                                    fileSelectedMap.put(fileId, true);
                                }
                            }
                            if (fileSelectedMap.containsKey(fileId)) {
                                uiMediaInfo.setSelected(fileSelectedMap.get(fileId));
                            }
                            if (infosTemp.get(i).getViewType() == ItemViewType.VIEW_PHOTO) {
                                // Only photo rows feed fileAlbumMap, so header rows never appear
                                // in what the Callback receives.
                                updateFileAlbumMap(uiMediaInfo);
                            }
                        }
                        // A row of the same type but a different file id only swaps its data and
                        // marks the change start; a same-file row that is not a timeline header is
                        // left as it is.
                        if (getInfos().size() > i) {
                            UiMediaInfo model = (UiMediaInfo) getInfos().get(i).getData();
                            if (infosTemp.get(i).getViewType() == getInfos().get(i).getViewType()) {
                                if (!model.getFileId().equals(uiMediaInfo.getFileId())) {
                                    getInfos().get(i).setData(uiMediaInfo);
                                    if (changePositionStart == -1) {
                                        changePositionStart = i;
                                    }
                                    continue;
                                }
                                if (getInfos().get(i).getViewType() != ItemViewType.VIEW_TIME_PLACE) {
                                    continue;
                                }
                                // Timeline header rows with the same file id copy a changed
                                // relative size onto the existing item and are refreshed, then
                                // continue to the replacement step below.
                                if (model.getRelativeSize() != uiMediaInfo.getRelativeSize()) {
                                    model.setRelativeSize(uiMediaInfo.getRelativeSize());
                                    updateViewByPosition(i, 1);
                                }
                                updateViewByPosition(i, 1);
                            }
                        }
                        // replace everything from this position on with the new item
                        for (int j = getInfos().size() - 1; j >= i; j--) {
                            getInfos().remove(j);
                        }
                        getInfos().add(infosTemp.get(i));
                        if (changePositionStart == -1) {
                            changePositionStart = i;
                        }
                    }
                    logDebug("refreshData:changePositionStart = " + changePositionStart);
                    // One range notification covers everything from the first changed row to the
                    // end; with the first change at 5 and 20 rows, the call is
                    // updateViewByPosition(5, 15).
                    if (changePositionStart >= 0) {
                        updateViewByPosition(changePositionStart, getInfos().size() - changePositionStart);
                    }
                }
            }
            // More than one row means content beyond a single row; the count bar is refreshed and,
            // after loading has finished, a footer is added unless one is already last. Otherwise
            // editing ends and the empty view appears only once loading has finished, so a partial
            // load shows no empty state.
            if (getInfos().size() > 1) {
                updateCountView();
                hideNoPhotoView();
                if (isFinished && getInfos().get(getInfos().size() - 1).getViewType() != ItemViewType.VIEW_NO_MORE) {
                    getInfos().add(new BaseRvItemInfo(ItemViewType.VIEW_NO_MORE));
                    updateViewByPosition(getInfos().size() - 1);
                }
            } else {
                showEditingView(false);
                if (isFinished) {
                    showNoPhotoView();
                }
            }
            logDebug("refreshData:getInfos().size() = " + getInfos().size());
        }
    }

    @Override
    protected void initView(View baseContent, LayoutInflater inflater) {
        super.initView(baseContent, inflater);
        setRvFloatingValid(true);
        setupWindowAnimations();
        albumId = getAlbumId();
        logDebug("attachData:ablumid = " + albumId);
        if (StringUtil.isEmpty(albumId)) {
            return;
        }
        String createParam = getSchemeParams("create_album");
        if (StringUtil.isValid(createParam) && createParam.equals("true")) {
            isCreateAlbum = true;
        }

        if (isCreateAlbum) {
            showLocalAlbumView();
            showGlobalToast(getResources().getString(R.string.album_create_tips));
        }
        screenWidth = DensityUtil.getScreenOriginalWidth(getContext());
        initTitleBar();
        // The floating header is only drawn, so a tap is handled by creating a throwaway view
        // holder, binding it to the tapped position and calling its click methods. With a
        // 1080-pixel-wide screen, x above 810 toggles unfolding, x below 270 selects a date or
        // place, and taps in the middle band do nothing.
        getRecyclerView().setOnFloatHeaderClickListener(new BaseRecyclerView.OnFlatingClickListener() {
            @Override
            public void onFlatingClick(int adapterPosition, float x, float y) {
                logDebug("OnFloatHeaderClick:adapterPosition = " + adapterPosition + ",x = " + x + ",y = " + y);
                BaseRvViewHolder viewHolder;
                if (getInfos().size() > adapterPosition && getInfos().get(adapterPosition).getViewType() == ItemViewType.VIEW_TIME_PLACE) {
                    if (x > screenWidth * 0.75f) {
                        logDebug("OnFloatHeaderClick:adapterPosition = " + adapterPosition + ",itemView = null");
                        viewHolder = (BaseRvViewHolder) adapter.onCreateViewHolder(getRecyclerView().getView(),
                                adapter.getItemViewType(adapterPosition));
                        adapter.onBindViewHolder(viewHolder, adapterPosition);
                        ((TimePlaceItemView) viewHolder.getBaseView()).onUnfoldClick();
                    } else if (x < screenWidth * 0.25f) {
                        viewHolder = (BaseRvViewHolder) adapter.onCreateViewHolder(getRecyclerView().getView(),
                                adapter.getItemViewType(adapterPosition));
                        adapter.onBindViewHolder(viewHolder, adapterPosition);
                        TimePlaceItemView timelineHeadItemView = (TimePlaceItemView) viewHolder.getBaseView();
                        // Only acts when the bound view's tag equals the tapped position; a "date"
                        // or "place" header gets that click directly.
                        if (((Integer) timelineHeadItemView.getTag()) == adapterPosition) {
                            if (timelineHeadItemView.getInfo().getName().equals("date")) {
                                timelineHeadItemView.onDateClick();
                            } else if (timelineHeadItemView.getInfo().getName().equals("place")) {
                                timelineHeadItemView.onPlaceClick();
                            } else {
                                // For any other header name the top half of an 80dp row means date
                                // and the bottom half place; at a density of 3 that is 240 pixels,
                                // so y below 120 picks the date.
                                int height = DensityUtil.dip2px(getContext(), 80.0f);
                                logDebug("OnFloatHeaderClick:height = " + height);
                                if (y < height / 2.0f) {
                                    timelineHeadItemView.onDateClick();
                                } else {
                                    timelineHeadItemView.onPlaceClick();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    private void updateFileAlbumMap(UiMediaInfo uiMediaInfo) {
        // A file counts as selected when any of its three flags is set; a selected file is added
        // only when absent, so its first album mapping stays, and an unselected one is removed.
        if (uiMediaInfo == null) {
            return;
        }
        String fileId = uiMediaInfo.getFileId();
        boolean isSelected = uiMediaInfo.isDateSelected() || uiMediaInfo.isPlaceSelected() || uiMediaInfo.isSelected();
        if (isSelected && !fileAlbumMap.containsKey(fileId) && fileAlbumMap.get(fileId) == null) {
            fileAlbumMap.put(fileId, albumId);
        } else if (!isSelected) {
            fileAlbumMap.remove(fileId);
        }
        logDebug("updateFileAlbumMap:fileAlbumMap.size = " + fileAlbumMap.size());
    }

    protected void initTitleBar() {
        // The right button closes editing mode while editing and opens the menu otherwise; the
        // back button does nothing while editing because showEditingView clears its icon.
        titleBarView = new TitleBarView(this, getTitleView());
        titleBarView.setTitle("");
        titleBarView.setRightBtn(0, R.drawable.icon_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing()) {
                    showEditingView(false);
                } else {
                    showMenu();
                }
            }
        });
        titleBarView.setLeftBtn(0, R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEditing()) {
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
    }

    private void showLocalAlbumView() {
        // Opens the local album picker for this album; the chosen files return through
        // onActivityResult with REQUEST_CODE_LOCAL_ALBUM and are added to the album there.
        startActivityForResult(SchemeUtil.getLocalAlbumSelectScheme(albumId, 0), Constant.REQUEST_CODE_LOCAL_ALBUM);
        getActivity().overridePendingTransition(R.anim.local_album_slide_up, R.anim.slide_no);
    }

    protected void showMenu() {
        // The menu is built on first use only, so its buttons reflect the album at that moment:
        // the select-to-edit button needs at least one media item, and the delete-album button
        // appears only for CREATE albums.
        if (menu == null) {
            menu = new AlbumMenuView(this, (ViewGroup) getView());
            if (uiAlbumInfo != null && uiAlbumInfo.getUiMediaInfos() != null && uiAlbumInfo.getUiMediaInfos().size() > 0) {
                menu.addButton(getResources().getString(R.string.album_detail_menu_btn_01), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menu.dismiss();
                        // Choosing this entry starts editing with no choose-all state, so
                        // selection begins from whatever the maps hold after the last reset.
                        isChooseAll = false;
                        showEditingView(true);
                    }
                });
            }
            menu.addButton(getResources().getString(R.string.album_detail_menu_btn_02), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.dismiss();
                    showEditView();
                }
            });
            if (uiAlbumInfo != null && uiAlbumInfo.getType() == UiAlbumInfo.Type.CREATE) {
                menu.addButton(getResources().getString(R.string.album_detail_menu_btn_03), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menu.dismiss();
                        showDeleteAlbumDialog();
                    }
                });
            }
            menu.create();
        }
        if (!menu.isShowing()) {
            menu.show();
        }
    }

    protected void hideMenu() {
        if (menu != null && menu.isShowing()) {
            menu.dismiss();
        }
    }

    public void showEditingView(boolean isEditing) {
        // Leaving editing clears every selection through chooseAll(false), restores both title
        // icons and hides the delete bar; entering hides the empty overlay, clears the back icon
        // and turns the right button into a finish label.
        this.isEditing = isEditing;
        if (!isEditing) {
            chooseAll(false);
            titleBarView.setLeftBtnImage(R.drawable.icon_back);
            titleBarView.setRightBtnImage(R.drawable.icon_more);
            hideBottomView();
        } else {
            hideNoPhotoView();
            titleBarView.setLeftBtnImage(0);
            titleBarView.setRightBtnText(getResources().getString(R.string.common_finish));
            updateCountView();
        }
        updateView();
    }

    private void setupWindowAnimations() {
        if (isShowSceneTransition) {
            // Transition classes exist only from API 21, hence the version check; the window gets
            // a 300 ms fade on enter and a 300 ms slide on return.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Fade fade = new Fade();
                fade.setDuration(300);
                getActivity().getWindow().setEnterTransition(fade);

                Slide slide = new Slide();
                slide.setDuration(300);
                getActivity().getWindow().setReturnTransition(slide);
            }
        }
    }

    public boolean isEditing() {
        logDebug("isEditing = " + isEditing);
        return isEditing;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        if (requestCode == Constant.REQUEST_CODE_ALBUM_INO_ITEM_CHOOSE_PIC && resultCode == Activity.RESULT_OK && dataIntent != null) {
            final String fileId = dataIntent.getStringExtra("fileId");
            logDebug("onActivityResult:fileId = " + fileId);
            if (StringUtil.isValid(fileId)) {
                LocalAlbumDataManager.getInstance().setAlbumCover(uiAlbumInfo.getAlbumInfoId(), fileId, new LocalAlbumDataManager.ICallback() {
                    @Override
                    public void onFinish(boolean isSuccess) {
                        if (isSuccess) {
                            attachData(getInfos());
                        }
                        if (localAlbumInfoEditView.isShowing()) {
                            localAlbumInfoEditView.setImage(fileId);
                        }
                    }
                });
            }
        } else if (requestCode == Constant.REQUEST_CODE_LOCAL_ALBUM && dataIntent != null) {
            // The picker returns a JSON array of UiMediaInfo objects, parsed with fastjson; only
            // their file ids are sent to addFilesToAlbum.
            String json = dataIntent.getStringExtra("intent_local_album_files");
            logDebug("onActivityResult:fileId = " + json);
            if (StringUtil.isValid(json)) {
                ArrayList<UiMediaInfo> datum = JSON.parseObject(json, new TypeReference<ArrayList<UiMediaInfo>>() {
                });
                List<String> fileIdList = new ArrayList<>();
                for (int i = 0; i < datum.size(); i++) {
                    fileIdList.add(datum.get(i).getFileId());
                }
                localAlbumDataModel.addFilesToAlbum(getActivity(), uiAlbumInfo.getAlbumInfoId(), fileIdList, new LocalAlbumDataModel.ICallback() {
                    @Override
                    public void onFinish(boolean isSuccess) {
                        // Whatever isSuccess is, the cached album is marked as not finished after
                        // the add completes.
                        LocalAlbumDataManager.getInstance().getAlbumByIdFromCache(uiAlbumInfo.getId()).setFinish(false);
                        logDebug("addFilesToAlbum:onFinish isSuccess = " + isSuccess);
                    }
                });
            }
        }
        // After any activity result, an open edit view gets its keyboard back.
        if (localAlbumInfoEditView != null && localAlbumInfoEditView.isShowing()) {
            localAlbumInfoEditView.showKeyboard();
        }
    }

    /**
     * Applies one choice to rows after the info row and to the whole media list. Only type-21 and
     * type-1 rows carry selection flags.
     */
    private void chooseAll(boolean isChoose) {
        // Also stores isChooseAll so later refreshes keep everything selected, and writes the date
        // and date+place keys for each timeline header or photo row.
        logDebug("chooseAll:" + isChoose);
        isChooseAll = isChoose;
        if (getInfos() != null) {
            for (int i = isShowInfo ? 1 : 0; i < getInfos().size(); i++) {
                int viewType = getInfos().get(i).getViewType();
                if (viewType == ItemViewType.VIEW_TIME_PLACE || viewType == ItemViewType.VIEW_PHOTO) {
                    UiMediaInfo uiMediaInfo = (UiMediaInfo) getInfos().get(i).getData();
                    uiMediaInfo.setSelected(isChoose);
                    uiMediaInfo.setDateSelected(isChoose);
                    uiMediaInfo.setPlaceSelected(isChoose);

                    dateSelectedMap.put(albumId + uiMediaInfo.getDate(), isChoose);
                    placeSelectedMap.put(albumId + uiMediaInfo.getDate() + uiMediaInfo.getPlace(), isChoose);
                }
            }
        }
        // The whole media list is marked, not just the displayed rows, so folded or not-yet-shown
        // files are counted and reach fileAlbumMap; disabled files are not skipped here.
        for (int i = 0; uiAlbumInfo != null && uiAlbumInfo.getUiMediaInfos() != null && i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
            String fileId = uiAlbumInfo.getUiMediaInfos().get(i).getFileId();
            fileSelectedMap.put(fileId, isChoose);
            uiAlbumInfo.getUiMediaInfos().get(i).setSelected(isChoose);
            uiAlbumInfo.getUiMediaInfos().get(i).setDateSelected(isChoose);
            uiAlbumInfo.getUiMediaInfos().get(i).setPlaceSelected(isChoose);
            updateFileAlbumMap(uiAlbumInfo.getUiMediaInfos().get(i));
        }
        updateView();
    }

    @Override
    protected void updateView() {
        super.updateView();
        updateCountView();
    }

    @Override
    public void obtainMessage(final int action, final Object data) {
        super.obtainMessage(action, data);
        if (action == Constant.REQUEST_CODE_CHOOSE_DATE) {
            chooseDate(data);
        } else if (action == Constant.REQUEST_CODE_CHOOSE_PLACE) {
            choosePlace(data);
        } else if (action == Constant.REQUEST_CODE_DELETE) {
            showDelDialog();
        } else if (action == Constant.REQUEST_CODE_CHOOSE) {
            updateViewWhenChooseItem();
        } else if (action == Constant.REQUEST_CODE_ALBUM_INO_EDIT) {
            showEditView();
        } else if (action == Constant.REQUEST_CODE_ALBUM_INO_EDIT_NAME && data != null) {
            final String name = data.toString();
            // The name is set on uiAlbumInfo only after the manager reports success; a failure
            // shows a toast and leaves the header unchanged.
            LocalAlbumDataManager.getInstance().setAlbumName(uiAlbumInfo.getId(), name, new LocalAlbumDataManager.ICallback() {
                @Override
                public void onFinish(boolean isSuccess) {
                    if (isSuccess) {
                        uiAlbumInfo.setName(name);
                        updateViewByPosition(0);
                    } else {
                        showLocalToast("修改失败");
                    }
                }
            });
        } else if (action == Constant.REQUEST_CODE_ALBUM_INO_EDIT_NOTE && data != null) {
            String note = data.toString();
            // The note is written to uiAlbumInfo before the call and again on success, so the
            // header shows the new note even if saving fails.
            uiAlbumInfo.setNote(note);
            LocalAlbumDataManager.getInstance().setAlbumNote(uiAlbumInfo.getId(), note, new LocalAlbumDataManager.ICallback() {
                @Override
                public void onFinish(boolean isSuccess) {
                    if (isSuccess) {
                        uiAlbumInfo.setNote(data.toString());
                        updateViewByPosition(0);
                    } else {
                        showLocalToast("修改失败");
                    }
                }
            });
            updateView();
        } else if (action == Constant.REQUEST_CODE_ALBUM_INO_ITEM_HIDE && data != null) {
            // The data object is cast to boolean: true puts the album name in the title, false
            // clears the title.
            if ((boolean) data) {
                titleBarView.setTitle(uiAlbumInfo.getName());
            } else {
                titleBarView.setTitle("");
            }
        } else if (action == Constant.REQUEST_CODE_ALBUM_INO_ITEM_CHOOSE_PIC) {
            // Opens the cover picker for this album; the picked file id comes back through
            // onActivityResult under the same request code.
            startActivityForResult(SchemeUtil.getChoosePicScheme() + "?albumid=" + uiAlbumInfo.getId(), Constant.REQUEST_CODE_ALBUM_INO_ITEM_CHOOSE_PIC);
        } else if (action == Constant.REQUEST_CODE_ALBUM_CHOOSE_ALL && data != null) {
            chooseAll((boolean) data);
        } else if (action == Constant.REQUEST_CODE_ALBUM_UNFOLD && data != null) {
            // The unfold state of the date+place group is stored, then refreshData rebuilds the
            // timeline so that group's photos are shown or hidden.
            UiMediaInfo uiMediaInfo = (UiMediaInfo) data;
            unfoldMap.put(albumId + uiMediaInfo.getDate() + uiMediaInfo.getPlace(), uiMediaInfo.isUnfold());
            refreshData();
        } else if (action == Constant.REQUEST_CODE_BTN_CLICK) {
            showLocalAlbumView();
        } else if (action == Constant.REQUEST_CODE_ITEM_CLICK && data != null) {
            onItemClick((UiMediaInfo) data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Setting the field to null after release makes whichever of onDestroy and finishActivity
        // runs second skip the release.
        if (localAlbumDataModel != null) {
            localAlbumDataModel.release();
            localAlbumDataModel = null;
        }
        super.onDestroy();
    }

    @Override
    public void finishActivity() {
        if (localAlbumDataModel != null) {
            localAlbumDataModel.release();
            localAlbumDataModel = null;
        }
        super.finishActivity();
    }

    /**
     * 过滤掉不可用的图片
     *
     * @param data
     */
    protected void chooseDate(Object data) {
        // The tapped header's date flag is the new state for every enabled row with the same date;
        // the affected rows are refreshed as one range, so rows 4 to 9 give
        // updateViewByPosition(4, 6).
        if (data == null || getInfos() == null) {
            return;
        }
        UiMediaInfo date = (UiMediaInfo) data;
        boolean isChoose = date.isDateSelected();
        int startPosition = -1;
        int endPosition = -1;
        for (int i = 0; i < getInfos().size(); i++) {
            if (getInfos().get(i).getViewType() != ItemViewType.VIEW_TIME_PLACE && getInfos().get(i).getViewType() != ItemViewType.VIEW_PHOTO) {
                continue;
            }
            UiMediaInfo uiMediaInfo = (UiMediaInfo) getInfos().get(i).getData();
            if (getInfos().get(i).getViewType() == ItemViewType.VIEW_PHOTO && isFileDisable(uiMediaInfo.getFileId())) {
                continue;
            }
            if (date.getDate().equals(uiMediaInfo.getDate())) {
                if (startPosition < 0) {
                    startPosition = i;
                }
                uiMediaInfo.setSelected(isChoose);
                uiMediaInfo.setDateSelected(isChoose);
                uiMediaInfo.setPlaceSelected(isChoose);
                endPosition = i;
            }
        }
        dateSelectedMap.put(albumId + date.getDate(), isChoose);
        // Passing null for the place asks the manager for every item of that date, so items in
        // folded groups also get their file, date+place and fileAlbumMap entries updated.
        List<UiMediaInfo> datum = LocalAlbumDataManager.getInstance().getAlbumPoiItems(date.getAlbumId(), date.getDate(), null);
        for (int i = 0; i < datum.size(); i++) {
            String fileId = datum.get(i).getFileId();
            if (isFileDisable(fileId)) {
                continue;
            }
            fileSelectedMap.put(fileId, date.isDateSelected());
            datum.get(i).setDateSelected(date.isDateSelected());
            updateFileAlbumMap(datum.get(i));
            placeSelectedMap.put(albumId + datum.get(i).getDate() + datum.get(i).getPlace(), isChoose);
        }
        updateViewByPosition(startPosition, endPosition - startPosition + 1);
        updateCountView();
    }

    /**
     * 将该相册中的所有文件标记为不可用
     *
     * @param albumId
     */
    public void disableUiMediaInfosByAlbumId(String albumId) {
        // Rebuilds the set from scratch: earlier entries are cleared and every file of the given
        // album, read from the cache, is marked disabled; an unknown album leaves nothing
        // disabled.
        if (disableMap == null) {
            disableMap = new HashMap<>();
        } else {
            disableMap.clear();
        }
        UiAlbumInfo albumInfo = LocalAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);
        if (albumInfo != null && albumInfo.getUiMediaInfos() != null) {
            for (int i = 0; i < albumInfo.getUiMediaInfos().size(); i++) {
                disableMap.put(albumInfo.getUiMediaInfos().get(i).getFileId(), true);
            }
        }
    }

    public boolean isFileDisable(String fileId) {
        // A missing key or a null map both count as enabled.
        boolean isDisable = false;
        if (disableMap != null && disableMap.containsKey(fileId)) {
            isDisable = disableMap.get(fileId);
        }
        return isDisable;
    }

    public boolean isPoiDisable(String poi) {
        // Keys take the albumId+date or albumId+date+place form written by
        // updateViewWhenChooseItem; missing keys mean not disabled.
        boolean isDisable = false;
        if (disablePoiMap != null && disablePoiMap.containsKey(poi)) {
            isDisable = disablePoiMap.get(poi);
        }
        logDebug("isPoiDisable:poi = " + poi +
                ",isDisable = " + isDisable +
                ",disablePoiMap = " + JsonUtil.toJsonStringForDebug(disablePoiMap));
        return isDisable;
    }

    /**
     * 过滤掉不可用的图片
     *
     * @param data
     */
    protected void choosePlace(Object data) {
        // Works like chooseDate but matches both date and place, and rewrites a row's flags only
        // when they differ from the new state.
        logDebug("choosePlace:data = " + JsonUtil.toJsonStringForDebug(data));
        if (data == null || getInfos() == null) {
            return;
        }
        UiMediaInfo place = (UiMediaInfo) data;
        boolean isChoose = place.isPlaceSelected();
        int startPosition = -1;
        int endPosition = -1;
        for (int i = 0; i < getInfos().size(); i++) {
            if (getInfos().get(i).getViewType() != ItemViewType.VIEW_TIME_PLACE && getInfos().get(i).getViewType() != ItemViewType.VIEW_PHOTO) {
                continue;
            }
            UiMediaInfo uiMediaInfo = (UiMediaInfo) getInfos().get(i).getData();
            if (getInfos().get(i).getViewType() == ItemViewType.VIEW_PHOTO) {
                String fileId = uiMediaInfo.getFileId();
                logDebug("choosePlace:fileId = " + fileId + ",isFileDisable = " + isFileDisable(fileId));
                if (isFileDisable(fileId)) {
                    continue;
                }
            }
            if (place.getDate().equals(uiMediaInfo.getDate()) &&
                    place.getPlace().equals(uiMediaInfo.getPlace())) {
                if (startPosition < 0) {
                    startPosition = i;
                }
                if (uiMediaInfo.isPlaceSelected() != isChoose ||
                        uiMediaInfo.isSelected() != isChoose) {
                    uiMediaInfo.setSelected(isChoose);
                    uiMediaInfo.setPlaceSelected(isChoose);
                }
                endPosition = i;
            }
        }
        // Clearing a place also clears its date key, since the date can no longer be fully
        // selected; selecting a place leaves the date key for updateViewWhenChooseItem to
        // recompute.
        if (!isChoose) {
            dateSelectedMap.put(albumId + place.getDate(), isChoose);
        }
        placeSelectedMap.put(albumId + place.getDate() + place.getPlace(), isChoose);
        // The manager returns every item of that date and place, including folded ones, so their
        // file map and fileAlbumMap entries follow the place choice.
        List<UiMediaInfo> datum = LocalAlbumDataManager.getInstance().getAlbumPoiItems(place.getAlbumId(), place.getDate(), place.getPlace());
        for (int i = 0; i < datum.size(); i++) {
            String fileId = datum.get(i).getFileId();
            if (isFileDisable(fileId)) {
                continue;
            }
            fileSelectedMap.put(fileId, isChoose);
            datum.get(i).setSelected(isChoose);
            datum.get(i).setPlaceSelected(isChoose);
            updateFileAlbumMap(datum.get(i));
        }
        updateViewByPosition(startPosition, endPosition - startPosition + 1);
        updateViewWhenChooseItem();
    }

    protected void updateViewWhenChooseItem() {
        // Rows are walked from the bottom up so each header has already seen the photos beneath
        // it, counting enabled photos and tracking whether all are selected. For rows date header,
        // place A, photo p1 selected, photo p2 not, place B, photo p3 selected: place B ends
        // selected with count 1, place A not selected, and the date header not selected with a
        // count of 3.
        int dateFileCount = 0;
        int placeFileCount = 0;
        boolean isDateAllSelected = true;
        boolean isPlaceAllSelected = true;        //当同一地点下的图片都被选中，状态才更改
        for (int i = getInfos().size() - 1; i >= (isShowInfo ? 1 : 0); i--) {
            BaseRvItemInfo item = getInfos().get(i);
            UiMediaInfo uiMediaInfo = (UiMediaInfo) item.getData();
            if (item.getViewType() == ItemViewType.VIEW_PHOTO) {
                if (isFileDisable(uiMediaInfo.getFileId())) {
                    continue;
                } else {
                    dateFileCount++;
                    placeFileCount++;
                }
                // An unselected photo also clears its own date and place flags and marks both
                // running groups as not fully selected.
                if (!uiMediaInfo.isSelected()) {
                    uiMediaInfo.setDateSelected(false);
                    uiMediaInfo.setPlaceSelected(false);
                    isDateAllSelected = false;
                    isPlaceAllSelected = false;
                }
                String fileId = uiMediaInfo.getFileId();
                fileSelectedMap.put(fileId, uiMediaInfo.isSelected());
                updateFileAlbumMap(uiMediaInfo);
            } else if (getInfos().get(i).getViewType() == ItemViewType.VIEW_TIME_PLACE &&
                    !StringUtil.isEmpty(item.getName())) {
                logDebug("updateViewWhenChooseItem:dateFileCount = " + dateFileCount +
                        ",placeFileCount = " + placeFileCount);
                // A combined header closes both groups and resets both counters; a date header
                // also resets both, while a place header resets only the place counters, so an
                // enclosing date header above still counts the photos of all its places.
                if (item.getName().equals("date and place")) {
                    uiMediaInfo.setDateSelected(isDateAllSelected);
                    uiMediaInfo.setPlaceSelected(isPlaceAllSelected);
                    dateSelectedMap.put(albumId + uiMediaInfo.getDate(), isDateAllSelected);
                    placeSelectedMap.put(albumId + uiMediaInfo.getDate() + uiMediaInfo.getPlace(), isPlaceAllSelected);
                    disablePoiMap.put(albumId + uiMediaInfo.getDate(), dateFileCount == 0);
                    disablePoiMap.put(albumId + uiMediaInfo.getDate() + uiMediaInfo.getPlace(), placeFileCount == 0);
                    dateFileCount = 0;
                    placeFileCount = 0;
                    isDateAllSelected = true;
                    isPlaceAllSelected = true;
                } else if (item.getName().equals("date")) {
                    uiMediaInfo.setDateSelected(isDateAllSelected);
                    uiMediaInfo.setPlaceSelected(isDateAllSelected);
                    dateSelectedMap.put(albumId + uiMediaInfo.getDate(), isDateAllSelected);
                    placeSelectedMap.put(albumId + uiMediaInfo.getDate() + uiMediaInfo.getPlace(), isDateAllSelected);
                    disablePoiMap.put(albumId + uiMediaInfo.getDate(), dateFileCount == 0);
                    dateFileCount = 0;
                    placeFileCount = 0;
                    isDateAllSelected = true;
                    isPlaceAllSelected = true;
                } else if (item.getName().equals("place")) {
                    uiMediaInfo.setPlaceSelected(isPlaceAllSelected);
                    placeSelectedMap.put(albumId + uiMediaInfo.getDate() + uiMediaInfo.getPlace(), isPlaceAllSelected);
                    disablePoiMap.put(albumId + uiMediaInfo.getDate() + uiMediaInfo.getPlace(), placeFileCount == 0);
                    placeFileCount = 0;
                    isPlaceAllSelected = true;
                }
                updateViewByPosition(i, 1);
            }
        }
        updateCountView();
    }

    private void showEditView() {
        // The edit view is created once and reused; PERSON albums show their cover image in it,
        // other types hide the image area.
        if (localAlbumInfoEditView == null) {
            localAlbumInfoEditView = new LocalAlbumInfoEditView(LocalAlbumDetailFragment.this, (ViewGroup) getView());
        }
        if (uiAlbumInfo.getType() == UiAlbumInfo.Type.PERSON) {
            localAlbumInfoEditView.setImage(uiAlbumInfo.getImageFileId());
        } else {
            localAlbumInfoEditView.showImage(false);
        }
        localAlbumInfoEditView.setUiAlbumInfo(uiAlbumInfo);
        localAlbumInfoEditView.show();
    }

    private void showNoPhotoView() {
        // With the header shown, the list becomes the header plus a no-content row; without it,
        // the list is emptied and an overlay view is shown over the body instead. Either way the
        // extra add button is hidden.
        logDebug("showNoPhotoView()");
        getInfos().clear();
        if (isShowInfo) {
            getInfos().add(new BaseRvItemInfo(uiAlbumInfo, ItemViewType.VIEW_ALBUM_DETAIL_HEADER));
            getInfos().add(new BaseRvItemInfo(ItemViewType.VIEW_ALBUM_NO_CONTENT));
        } else {
            if (albumNoPhotoView == null) {
                albumNoPhotoView = new AlbumNoPhotoView(this, getBodyView());
            }
            if (!albumNoPhotoView.isShowing()) {
                getInfos().clear();
                updateView();
                albumNoPhotoView.show();
            }
        }
        titleBarView.getExtraRightBtn().setVisibility(View.INVISIBLE);
        updateView();
    }

    protected void hideNoPhotoView() {
        // Only the overlay is dismissed here; the no-content row of header mode is replaced when
        // refreshData rebuilds the list.
        logDebug("hideNoPhotoView()");
        if (albumNoPhotoView != null && albumNoPhotoView.isShowing()) {
            albumNoPhotoView.dismiss();
        } else if (albumNoPhotoView == null) {
            logDebug("hideNoPhotoView:albumNoPhotoView = null");
        } else {
            logDebug("hideNoPhotoView:albumNoPhotoView.isShowing() = false");
        }
    }

    private void showDelDialog() {
        logDebug("showDelDialog()");
        UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
        // The title uses selectedCount as last cached by getSelectedCount: above one it shows the
        // number, otherwise a fixed word; the remove button runs deletePhotos and the other button
        // only closes the dialog.
        builder.setTitle(String.format(getContext().getResources().getString(R.string.album_detail_delete_tips),
                selectedCount > 1 ? "" + selectedCount : "这"))
                .setMessage(getContext().getResources().getString(R.string.album_detail_delete_tips_02))
                .setNegativeButton(R.string.common_remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePhotos();
                        alertDialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog = builder.create();
        alertDialog.show();
    }

    private void showDeleteAlbumDialog() {
        logDebug("showDeleteAlbumDialog()");
        // Built once and reused; on confirm the model deletes the album, and success finishes the
        // activity while failure shows a toast.
        if (deleteAlbumDialog == null) {
            UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
            builder.setTitle(getContext().getResources().getString(R.string.album_detail_delete_album_tips))
                    .setMessage(getContext().getResources().getString(R.string.album_detail_delete_tips_02))
                    .setNegativeButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteAlbumDialog.dismiss();
                            localAlbumDataModel.deleteAlbum(getActivity(), uiAlbumInfo.getAlbumInfoId(), new LocalAlbumDataModel.ICallback() {
                                @Override
                                public void onFinish(boolean isSuccess) {
                                    if (isSuccess) {
                                        finishActivity();
                                    } else {
                                        showLocalToast(R.string.album_detail_delete_album_error);
                                    }
                                }
                            });
                        }
                    })
                    .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteAlbumDialog.dismiss();
                        }
                    });
            deleteAlbumDialog = builder.create();
        }
        if (!deleteAlbumDialog.isShowing()) {
            deleteAlbumDialog.show();
        }
    }

    private void deletePhotos() {
        // Re-reads the cached album and collects every media item whose file entry is true,
        // removing those entries from both selection maps before the delete call, so they are
        // cleared even if deletion fails; on success refreshData rebuilds the list from the cache.
        if (getInfos() != null) {
            uiAlbumInfo = LocalAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);
            List<UiMediaInfo> uiMediaInfoList = new ArrayList<>();
            for (int i = uiAlbumInfo.getUiMediaInfos().size() - 1; i >= 0; i--) {
                String uuid = uiAlbumInfo.getUiMediaInfos().get(i).getFileId();
                if (fileSelectedMap.containsKey(uuid)
                        && fileSelectedMap.get(uuid)) {
                    uiMediaInfoList.add(uiAlbumInfo.getUiMediaInfos().get(i));
                    fileSelectedMap.remove(uuid);
                    fileAlbumMap.remove(uuid);
                }
            }
            LocalAlbumDataManager.getInstance().deleteFiles(uiAlbumInfo.getId(), uiMediaInfoList, new LocalAlbumDataManager.ICallback() {
                @Override
                public void onFinish(boolean isSuccess) {
                    if (isSuccess) {
                        refreshData();
                        showLocalToast(R.string.album_detail_delete_success);
                    } else {
                        showLocalToast(R.string.album_detail_delete_fail);
                    }
                }
            });
        }
    }

    public int getSelectedCount() {
        // Counts true entries only and caches the result in selectedCount for the delete dialog
        // title.
        int count = 0;
        for (String key : fileSelectedMap.keySet()) {
            if (fileSelectedMap.get(key)) {
                count++;
            }
        }
        logDebug("getSelectedCount:count = " + count);
        selectedCount = count;
        return count;
    }

    /**
     * Whether getSelectedCount counts this file.
     */
    public boolean isFileSelected(String fileId) {
        // A missing entry counts as not selected.
        return fileSelectedMap.containsKey(fileId) && fileSelectedMap.get(fileId);
    }

    protected void updateCountView() {
        // The work is posted to the UI thread because this also runs from data callbacks; nothing
        // happens outside editing mode or once the fragment has left its activity.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isEditing()) {
                    if (isShowBottomView) {
                        if (delBottomView == null) {
                            delBottomView = new AlbumDelBottomView(LocalAlbumDetailFragment.this, getBottomView());
                        }
                        if (!delBottomView.isShowing()) {
                            delBottomView.show();
                        }
                        int selectedCount = getSelectedCount();
                        delBottomView.setCount(selectedCount);
                        // The bar's checkbox is ticked only when the selected count equals the
                        // album's media count, for example 12 of 12; 11 of 12 leaves it clear.
                        if (selectedCount == uiAlbumInfo.getUiMediaInfos().size()) {
                            delBottomView.setCheckBox(true);
                        } else {
                            delBottomView.setCheckBox(false);
                        }
                    }
                    // The Callback is told about every change while editing, even when the bottom
                    // bar is turned off.
                    if (callback != null) {
                        callback.onSelectChange(albumId, fileAlbumMap);
                    }
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void hideBottomView() {
        if (delBottomView != null && delBottomView.isShowing()) {
            delBottomView.dismiss();
        }
    }

    /**
     * Called for REQUEST_CODE_ITEM_CLICK messages; does nothing here, so a subclass must override
     * it to react to item taps.
     */
    protected void onItemClick(UiMediaInfo uiMediaInfo) {

    }

    @Override
    protected String tag() {
        return "LocalAlbumDetailFragment";
    }

    /**
     * Receives this fragment's own fileAlbumMap object, so later selection changes show through in
     * any reference the receiver keeps.
     */
    public interface Callback {
        void onSelectChange(String albumId, HashMap<String, String> fileAlbumMap);
    }

}
