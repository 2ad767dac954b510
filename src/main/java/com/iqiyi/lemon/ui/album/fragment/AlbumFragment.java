/*
 * Shows one album as a RecyclerView list and runs multi-select editing over it. initView reads the
 * album id from the fragment URI. attachData then makes a new AlbumDataModel, shows the cached
 * album and starts a load, and each onUpdated call runs refreshData to bring getInfos() in line
 * with the album, keeping existing rows where it can. Selection lives in three maps keyed by file
 * id, albumId+date and albumId+date+place, plus fileAlbumMap from selected file to album id. The
 * choose methods keep these maps and the UiMediaInfo flags in step, and updateCountView reports
 * the result. UI events arrive as codes through obtainMessage.
 */
package com.iqiyi.lemon.ui.album.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.transition.Fade;
import android.transition.Slide;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.viewholder.BaseRvViewHolder;
import com.iqiyi.lemon.common.widget.UiAlertDialog;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRecyclerView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.service.permission.PermissionService;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.album.item.TimePlaceItemView;
import com.iqiyi.lemon.ui.album.manager.AlbumDataManager;
import com.iqiyi.lemon.ui.album.manager.AlbumDataModel;
import com.iqiyi.lemon.ui.album.utils.DataUtil;
import com.iqiyi.lemon.ui.album.view.AlbumDelBottomView;
import com.iqiyi.lemon.ui.album.view.AlbumNoPhotoView;
import com.iqiyi.lemon.ui.album.view.LocalAlbumInfoEditView;
import com.iqiyi.lemon.ui.album.view.TitleBarView;
import com.iqiyi.lemon.ui.albumshare.view.AlbumMenuView;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumFragment extends BaseRvFragment {
    protected TitleBarView titleBarView;
    private LocalAlbumInfoEditView localAlbumInfoEditView;
    private UiAlbumInfo uiAlbumInfo;
    private UiAlertDialog alertDialog;

    private AlbumDelBottomView delBottomView;
    private AlbumNoPhotoView albumNoPhotoView;
    private AlbumMenuView menu;

    /**
     * Raw screen width in pixels, set in initView. The floating header click handler splits it
     * into a left quarter, a middle and a right quarter.
     */
    private int screenWidth;
    /**
     * True while in selection mode. showEditingView sets it, and updateCountView only touches the
     * delete bar and the callback while it is true.
     */
    protected boolean isEditing = false;
    /**
     * Stored by getSelectedCount so showDelDialog can put the number in its title. It is only as
     * current as the last count refresh.
     */
    private int selectedCount;

    /**
     * Fold state per albumId+date+place group, written by message 14. refreshData hands it to
     * DataUtil.formatTimeLineData unless isUnfold is set, in which case null is passed instead.
     */
    private HashMap<String, Boolean> unfoldMap = new HashMap<>();

    protected HashMap<String, Boolean> fileSelectedMap = new HashMap<>(); // 照片是否被选中
    /**
     * Keys are plain string concatenations. With albumId "A", date "D" and place "P", the date key
     * is "AD" and the matching place key in the next map is "ADP".
     */
    protected HashMap<String, Boolean> dateSelectedMap = new HashMap<>(); // 日期是否被选中
    protected HashMap<String, Boolean> placeSelectedMap = new HashMap<>(); // 地点是否被选中

    /**
     * Passed directly to Callback.onSelectChange, so the receiver gets this field itself. Entries
     * are added and removed only through updateFileAlbumMap and deletePhotos.
     */
    protected HashMap<String, String> fileAlbumMap = new HashMap();//所有被选中照片所在相册

    protected String albumId;
    /**
     * While true, refreshData marks every item in each newly loaded page as selected, so
     * select-all still covers photos that arrive later.
     */
    private boolean isChooseAll = false;// 是否全选

    /**
     * Gates both setupWindowAnimations and the finish-after-transition path of the back button.
     */
    private boolean isShowSceneTransition = false;//是否显示转场动画

    private Callback callback;

    /**
     * Holds the finish flag from the latest onUpdated and is reset before each load. It decides
     * whether refreshData appends the view type 29 footer, and whether an almost empty list shows
     * the empty state.
     */
    private boolean isFinished = false;

    private boolean isShowInfo = true;//是否显示相册信息
    private boolean isShowTimeline = true;//是否显示时间轴
    /**
     * When false, updateCountView skips the delete bar but still notifies the callback.
     */
    private boolean isShowBottomView = true;

    private boolean isUnfold = false;// 是否展开所有

    /**
     * Created anew in every attachData, and released and nulled in onPause. refreshData reads it
     * without a null check, so it must run only while a model exists.
     */
    private AlbumDataModel albumDataModel;

    /**
     * Receives the album id and fileAlbumMap each time updateCountView runs in editing mode.
     */
    public interface Callback {
        void onSelectChange(String albumId, HashMap<String, String> map);
    }

    /**
     * 获取相册id
     */
    public String getAlbumId() {
        // Parses the query of the fragment URI and returns the value under the key spelled
        // "ablumid". For example, query ablumid=42&x=1 gives "42", and a query without the key
        // gives null, which makes initView stop early.
        Uri uri = getUri();
        String query = uri.getQuery();
        Map<String, String> paras = StringUtil.parseQuery(query);
        if (paras.containsKey("ablumid")) {
            return paras.get("ablumid");
        }
        return null;
    }

    /**
     * Read by attachData, refreshData and showNoPhotoView. When true, row 0 of the list is
     * reserved for the album info item of view type 33.
     */
    public void setShowInfo(boolean showInfo) {
        this.isShowInfo = showInfo;
    }

    /**
     * Takes effect on the next refreshData, where it decides whether unfoldMap is passed to the
     * timeline formatter.
     */
    public void setUnfold(boolean unfold) {
        this.isUnfold = unfold;
    }

    public void setShowBottomView(boolean showBottomView) {
        this.isShowBottomView = showBottomView;
    }

    public void setShowTimeline(boolean showTimeline) {
        this.isShowTimeline = showTimeline;
        // Floating headers come from the timeline rows, so header floating follows this flag.
        setRvFloatingValid(showTimeline);
    }

    @Override
    protected String tag() {
        return "AlbumFragment";
    }

    /**
     * Restarts loading for albumId. The previous model is released before a new one is made. A
     * missing "Album" permission, or an uncached or empty album, shows the empty state and starts
     * no load.
     */
    @Override
    protected void attachData(ArrayList<BaseRvItemInfo> itemList) {
        logDebug("attachData()");
        if (albumDataModel != null) {
            albumDataModel.release();
        }
        if (!PermissionService.getInstance().checkSystemPermission("Album")) {
            showNoPhotoView();
            return;
        }

        albumDataModel = new AlbumDataModel(albumId);

        logDebug("attachData:ablumid = " + albumId);
        if (StringUtil.isEmpty(albumId)) {
            return;
        }
        uiAlbumInfo = albumDataModel.getAlbumByIdFromCache(albumId);
        // An empty or unknown album never reaches getAlbumById, so no onUpdated callback will
        // follow.
        if (uiAlbumInfo == null || uiAlbumInfo.getCount() == 0) {
            showNoPhotoView();
            setNoPhotoTitleBar();
            return;
        }

        // The info row is replaced in place, so the rest of the list stays until refreshData
        // reconciles it.
        if (isShowInfo) {
            if (itemList.size() == 0) {
                itemList.add(new BaseRvItemInfo(uiAlbumInfo, 33));
            } else {
                itemList.set(0, new BaseRvItemInfo(uiAlbumInfo, 33));
            }
            updateViewByPosition(0);
        }

        // Reset before the load so the footer is not added until the model reports that it has
        // finished.
        isFinished = false;

        // Each onUpdated call records the finish flag and rebuilds the list through refreshData.
        albumDataModel.getAlbumById(getActivity(), albumId, new AlbumDataModel.IDataChangeCallback() {
            @Override
            public void onUpdated(boolean finish) {
                logDebug("getAlbumById.onUpdated:finish = " + finish);
                isFinished = finish;
                // The update can arrive after the fragment has lost its activity. In that case
                // only the finish flag is kept and the list is left alone.
                if (getActivity() == null) {
                    logDebug("getActivity() = null");
                    return;
                }

                refreshData();
            }
        });

    }

    /**
     * Hook called each time the album turns out to be empty. It does nothing here, so subclasses
     * can adjust the title bar.
     */
    protected void setNoPhotoTitleBar() {

    }

    /**
     * Closes the topmost layer first: the edit panel, then the alert dialog, then editing mode.
     * Returning true consumes the press; false lets back proceed.
     */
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
        } else {
            return false;
        }
    }

    /**
     * Rebuilds the list from the cached album without replacing getInfos(). It builds the target
     * list infosTemp, drops surplus rows, then walks both lists by index. Matching rows are kept;
     * from the first row that cannot be kept, everything is replaced from infosTemp. Selection
     * state from the maps is reapplied to each item on the way, and only the changed range is
     * redrawn.
     */
    private void refreshData() {
        logDebug("refreshData()");

        hideNoPhotoView();

        UiAlbumInfo uiAlbumInfoTemp = albumDataModel.getAlbumByIdFromCache(albumId);
        if (uiAlbumInfoTemp != null) {
            // uiAlbumInfo becomes a clone of the cached album, or null when the cache no longer
            // has it.
            uiAlbumInfo = (UiAlbumInfo) (albumDataModel.getAlbumByIdFromCache(albumId)).clone();
        } else {
            uiAlbumInfo = null;
        }


        // An album that vanished or has no photos leaves editing mode and shows the empty state.
        if (uiAlbumInfo == null || uiAlbumInfo.getCount() == 0) {
            logDebug("uiAlbumInfo = " + JsonUtil.toJsonStringForDebug(uiAlbumInfo));
            showEditingView(false);
            showNoPhotoView();
            setNoPhotoTitleBar();
            return;
        }

        // 更新相册信息
        if (isShowInfo) {
            if (getInfos().size() == 0) {
                getInfos().add(new BaseRvItemInfo(uiAlbumInfo, 33));
            } else {
                getInfos().set(0, new BaseRvItemInfo(uiAlbumInfo, 33));
            }
        }


        if (uiAlbumInfo != null) {
            uiAlbumInfo.setFinish(isFinished);
            logDebug("refreshData:isChooseAll = " + isChooseAll);

            if (isChooseAll) {// 如果之前点击了“全选”，在加载下一页数据时选择图片并更新UI
                for (int i = 0; i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
                    UiMediaInfo uiMediaInfo = uiAlbumInfo.getUiMediaInfos().get(i);
                    String date = uiMediaInfo.getDate();
                    String place = uiMediaInfo.getPlace();
                    String fileId = uiMediaInfo.getFileId();
                    placeSelectedMap.put(albumId + date + place, true);
                    fileSelectedMap.put(fileId, true);
                    dateSelectedMap.put(albumId + date, true);
                }
            }

            updateViewByPosition(0);

            ArrayList<BaseRvItemInfo> infosTemp = null;
            // 先准备好新的列表数据infosTemp
            if (isShowTimeline) {
                // With the timeline on, DataUtil builds the header and photo rows. unfoldMap
                // supplies each group's fold state unless isUnfold replaces it with null.
                infosTemp = DataUtil.formatTimeLineData(uiAlbumInfo.getUiMediaInfos(), isUnfold ? null : unfoldMap, true);
            } else {
                // Without the timeline, each photo becomes a plain view type 1 row with no header,
                // so floating headers are switched off.
                setRvFloatingValid(false);
                infosTemp = new ArrayList<>();
                for (int i = 0; i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
                    infosTemp.add(new BaseRvItemInfo(null, uiAlbumInfo.getUiMediaInfos().get(i), 1));
                }
            }

            if (isShowInfo) {
                // infosTemp is compared with getInfos() index for index, so the info item must
                // also sit at index 0 here.
                infosTemp.add(0, new BaseRvItemInfo(uiAlbumInfo, 33));
            }

            // 删除尾部的footerView
            if (getInfos().size() > 1 && getInfos().get(getInfos().size() - 1).getViewType() == 29) {
                getInfos().remove(getInfos().size() - 1);
                updateViewByPosition(getInfos().size() - 1);
            }

            logDebug("refreshData before update data: getInfos().size()  = " + getInfos().size() + ",infosTemp.size() = " + infosTemp.size());
            // 移除多余的以前的数据
            if (getInfos().size() > infosTemp.size()) {
                // Removing from the end keeps the lower indices valid while each removal is
                // reported to the adapter.
                for (int i = getInfos().size() - 1; i >= infosTemp.size(); i--) {
                    getInfos().remove(i);
                    updateViewByPosition(i);
                }
            }

            // 改变不同UI的item
            if (infosTemp != null) {
                // Lowest index at which rows were replaced or appended. Everything from there to
                // the end is redrawn as one range.
                int changePositionStart = -1;
                // Index 0 is skipped when it holds the album info item, whose data is not a
                // UiMediaInfo.
                for (int i = isShowInfo ? 1 : 0; i < infosTemp.size(); i++) {
                    // 更新日期和地点的选中状态
                    UiMediaInfo uiMediaInfo = (UiMediaInfo) infosTemp.get(i).getData();
                    String date = uiMediaInfo.getDate();
                    String place = uiMediaInfo.getPlace();
                    String fileId = uiMediaInfo.getFileId();

                    if (isChooseAll) {// 如果之前点击了“全选”，在加载下一页数据时选择图片并更新UI
                        uiMediaInfo.setDateSelected(true);
                        uiMediaInfo.setPlaceSelected(true);
                        uiMediaInfo.setSelected(true);
                    } else {
                        // A selected date flows down to the file. For example,
                        // dateSelectedMap["AD"] true selects the item and writes
                        // placeSelectedMap["ADP"] true. The place check then writes
                        // fileSelectedMap[fileId] true, and the file check applies it.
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
                        // The per-file entry is applied last. An explicit false here only survives
                        // when neither group check above wrote true for the file.
                        if (fileSelectedMap.containsKey(fileId)) {
                            uiMediaInfo.setSelected(fileSelectedMap.get(fileId));
                        }
                    }

                    // Keeps fileAlbumMap matched to the flags just applied, for header rows as
                    // well as photo rows.
                    updateFileAlbumMap(uiMediaInfo);

                    // For an existing row at index i of the same view type: a different file swaps
                    // the data in place; the same file keeps the row. A view type 21 row with the
                    // same file is redrawn, then still falls through to the truncate-and-append
                    // below, as does any row whose view type differs.
                    if (getInfos().size() > i) {// 更新以前有的item
                        UiMediaInfo uiMediaInfo1 = (UiMediaInfo) getInfos().get(i).getData();
                        if (infosTemp.get(i).getViewType() == getInfos().get(i).getViewType()) {
                            if (!uiMediaInfo1.getFileId().equals(uiMediaInfo.getFileId())) {
                                // 同类型不同照片时替换数据
                                getInfos().get(i).setData(uiMediaInfo);
                                // -1 means "nothing changed yet".
                                if (changePositionStart < 0) {
                                    changePositionStart = i;
                                }
                                continue;
                            }
                            if (getInfos().get(i).getViewType() != 21) {
                                continue;
                            }
                            if (uiMediaInfo1.getRelativeSize() != uiMediaInfo.getRelativeSize()) {
                                uiMediaInfo1.setRelativeSize(uiMediaInfo.getRelativeSize());
                                updateViewByPosition(i, 1);
                            }
                            updateViewByPosition(i, 1);
                        }
                    }

                    // 移除以前的数据
                    for (int j = getInfos().size() - 1; j >= i; j--) {
                        getInfos().remove(j);
                    }

                    // 把新数据添加上
                    getInfos().add(infosTemp.get(i));
                    if (changePositionStart < 0) {
                        changePositionStart = i;
                    }
                }
                logDebug("refreshData:changePositionStart = " + changePositionStart);
                // One range update covers replaced and appended rows. For example, start 5 in a
                // 12-row list redraws positions 5 to 11.
                if (changePositionStart >= 0) {
                    updateViewByPosition(changePositionStart, getInfos().size() - changePositionStart);
                }
            }

        }

        // Only a list longer than one row counts as content. A single row leaves editing mode, and
        // once loading has finished the empty state is shown.
        if (getInfos().size() > 1) {
            updateCountView();
            hideNoPhotoView();
            // The footer is added last and only once, after the final load.
            if (isFinished && getInfos().get(getInfos().size() - 1).getViewType() != 29) {
                getInfos().add(new BaseRvItemInfo(29));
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

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        super.initView(view, inflater);
        setRvFloatingValid(true); // 时间轴悬浮
        setupWindowAnimations();
        // albumId is read once here. attachData and every selection key use it.
        albumId = getAlbumId();
        logDebug("attachData:ablumid = " + albumId);
        // Without an album id, the title bar and the header click handling are never set up.
        if (StringUtil.isEmpty(albumId)) {
            return;
        }
        screenWidth = DensityUtil.getScreenOriginalWidth(getContext());
        initTitleBar();

        // The listener receives only an adapter position and coordinates. It therefore creates and
        // binds a fresh view holder for that position and calls the TimePlaceItemView handlers on
        // it directly.
        getRecyclerView().setOnFloatHeaderClickListener(new BaseRecyclerView.OnFlatingClickListener() {
            @Override
            public void onFlatingClick(int adapterPosition, float x, float y) {
                logDebug("OnFloatHeaderClick:adapterPosition = " + adapterPosition + ",x = " + x + ",y = " + y);
                // Only view type 21 rows are cast to TimePlaceItemView below, so any other row or
                // an out-of-range position is ignored.
                if (getInfos().size() <= adapterPosition
                        || getInfos().get(adapterPosition).getViewType() != 21) {
                    return;
                }

                // The right quarter toggles folding, the left quarter selects, and the middle does
                // nothing. On a 1080 px wide screen, x above 810 unfolds and x below 270 selects.
                if (x > screenWidth * 0.75f) { // 点击右侧区域时展开
                    logDebug("OnFloatHeaderClick:adapterPosition = " + adapterPosition + ",itemView = null");
                    BaseRvViewHolder itemViewHolder = (BaseRvViewHolder) adapter.onCreateViewHolder(getRecyclerView().getView(), adapter.getItemViewType(adapterPosition));
                    adapter.onBindViewHolder(itemViewHolder, adapterPosition);
                    TimePlaceItemView timePlaceItemView = (TimePlaceItemView) itemViewHolder.getBaseView();
                    timePlaceItemView.onUnfoldClick();
                } else if (x < screenWidth * 0.25f) {
                    BaseRvViewHolder itemViewHolder = (BaseRvViewHolder) adapter.onCreateViewHolder(getRecyclerView().getView(), adapter.getItemViewType(adapterPosition));
                    adapter.onBindViewHolder(itemViewHolder, adapterPosition);
                    TimePlaceItemView timePlaceItemView = (TimePlaceItemView) itemViewHolder.getBaseView();
                    int position = (int) timePlaceItemView.getTag();

                    // The tag read from the bound view must equal the clicked position before any
                    // handler runs.
                    if (position == adapterPosition) {
                        if (timePlaceItemView.getInfo().getName().equals("date")) {// 只显示日期时
                            timePlaceItemView.onDateClick();
                        } else if (timePlaceItemView.getInfo().getName().equals("place")) {// 只显示地点时
                            timePlaceItemView.onPlaceClick();
                        } else { // 同时显示日期和地点时
                            // With both date and place shown, the header is treated as 80 dp tall
                            // and its upper half picks the date. At density 3 that is 240 px, so y
                            // below 120 selects the date.
                            int height = DensityUtil.dip2px(getContext(), 80.0f);
                            logDebug("OnFloatHeaderClick:height = " + height);
                            if (y < height / 2.0f) { // 点击时间
                                timePlaceItemView.onDateClick();
                            } else {
                                timePlaceItemView.onPlaceClick();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps the file to the current albumId when any of its three selection flags is set and it is
     * not mapped yet, and removes it when none is set. A file that is already mapped keeps its
     * first album id.
     */
    private void updateFileAlbumMap(UiMediaInfo uiMediaInfo) {
        if (uiMediaInfo == null) {
            return;
        }
        String fileId = uiMediaInfo.getFileId();
        boolean select = uiMediaInfo.isDateSelected() || uiMediaInfo.isPlaceSelected() || uiMediaInfo.isSelected();
        if (select && !fileAlbumMap.containsKey(fileId) && fileAlbumMap.get(fileId) == null) {
            fileAlbumMap.put(fileId, albumId);
        } else if (!select) {
            fileAlbumMap.remove(fileId);
        }
    }

    /**
     * While editing, the right button acts as finish; otherwise it opens the menu. The back button
     * does nothing during editing, when showEditingView also clears its image.
     */
    protected void initTitleBar() {
        titleBarView = new TitleBarView(this, getTitleView());
        titleBarView.setTitle("");
        titleBarView.setRightBtn(0, R.drawable.icon_more, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEditing()) {
                    showEditingView(false);
                } else {
                    showMenu();
                }
            }
        });
        titleBarView.setLeftBtn(0, R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    /**
     * The menu is built once and reused. The first button enters editing with select-all cleared;
     * the second opens the album info editor.
     */
    protected void showMenu() {
        if (menu == null) {
            menu = new AlbumMenuView(this, (ViewGroup) getView());
            menu.setCount(2);
            menu.setFirstBtn(getResources().getString(R.string.album_detail_menu_btn_01), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menu.dismiss();
                    isChooseAll = false;
                    showEditingView(true);
                }
            }).setSecondBtn(getResources().getString(R.string.album_detail_menu_btn_02), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menu.dismiss();
                    showEditView();
                }
            });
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

    /**
     * Leaving editing clears every selection through chooseAll(false) and restores the back and
     * more icons. Entering hides the empty view and shows a finish label. Both paths end in
     * updateView, which also refreshes the count. titleBarView must exist, so initView must have
     * run with a valid album id.
     */
    public void showEditingView(boolean show) {
        this.isEditing = show;
        if (!show) {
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

    /**
     * Window transitions exist only from Lollipop on, so older versions get none. The enter fade
     * and the return slide each last 300 ms.
     */
    private void setupWindowAnimations() {
        if (!isShowSceneTransition) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Fade fade = new Fade();
            fade.setDuration(300);
            getActivity().getWindow().setEnterTransition(fade);

            Slide slide = new Slide();
            slide.setDuration(300);
            getActivity().getWindow().setReturnTransition(slide);
        }
    }

    public boolean isEditing() {
        logDebug("isEditing = " + isEditing);
        return isEditing;
    }

    /**
     * Request code 9 is the cover picker started by message 9. A returned fileId becomes the album
     * cover; on success the album is reloaded through attachData, and the edit panel shows the new
     * image. The keyboard is reopened for the edit panel after any result while the panel is
     * showing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9 && resultCode == Activity.RESULT_OK && data != null) {
            String fileId = data.getStringExtra("fileId");
            logDebug("onActivityResult:fileId = " + fileId);
            if (StringUtil.isValid(fileId)) {
                AlbumDataManager.getInstance().setAlbumCover(uiAlbumInfo.getAlbumInfoId(), fileId, new AlbumDataManager.ICallback() {
                    @Override
                    public void onFinish(boolean success) {
                        if (success) {
                            attachData(getInfos());
                        }

                        if (localAlbumInfoEditView.isShowing()) {
                            localAlbumInfoEditView.setImage(fileId);
                        }
                    }
                });
            }
        }
        if (localAlbumInfoEditView != null && localAlbumInfoEditView.isShowing()) {
            localAlbumInfoEditView.showKeyboard();
        }
    }

    /**
     * Applies one value everywhere. First it sets every list row of view type 21 or 1, with its
     * date and place keys. Then it sets every media item of uiAlbumInfo and its file key, updating
     * fileAlbumMap per file.
     */
    private void chooseAll(boolean chooseAll) {
        logDebug("chooseAll:" + chooseAll);
        isChooseAll = chooseAll;
        if (getInfos() != null) {
            // 改变其他选择状态
            for (int i = 1; i < getInfos().size(); i++) {
                int viewType = getInfos().get(i).getViewType();
                if (viewType == 21 || viewType == 1) {
                    UiMediaInfo data = (UiMediaInfo) getInfos().get(i).getData();
                    data.setSelected(chooseAll);
                    data.setDateSelected(chooseAll);
                    data.setPlaceSelected(chooseAll);
                    dateSelectedMap.put(albumId + data.getDate(), chooseAll);
                    placeSelectedMap.put(albumId + data.getDate() + data.getPlace(), chooseAll);
                }
            }
        }

        // 改变照片选择状态
        for (int i = 0; uiAlbumInfo != null && i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
            String fileId = uiAlbumInfo.getUiMediaInfos().get(i).getFileId();
            fileSelectedMap.put(fileId, chooseAll);
            UiMediaInfo uiMediaInfo = uiAlbumInfo.getUiMediaInfos().get(i);
            uiMediaInfo.setSelected(chooseAll);
            uiMediaInfo.setDateSelected(chooseAll);
            uiMediaInfo.setPlaceSelected(chooseAll);
            updateFileAlbumMap(uiMediaInfo);
        }

        updateView();
    }

    /**
     * Every full redraw also refreshes the selected count and the callback.
     */
    @Override
    protected void updateView() {
        super.updateView();
        updateCountView();
    }

    /**
     * Dispatches UI events by code. Codes 6, 7, 8, 11 and 14 need a non-null obj, and codes 6 to 9
     * read uiAlbumInfo, so they need a loaded album.
     */
    @Override
    public void obtainMessage(int what, Object obj) {
        super.obtainMessage(what, obj);
        if (what == 1) {//选择日期
            chooseDate(obj);
        } else if (what == 0) {//选择地点
            choosePlace(obj);
        } else if (what == 2) {
            showDelDialog();
        } else if (what == 3) {//选择照片
            updateViewWhenChooseItem();
        } else if (what == 5) {
            showEditView();
        } else if (what == 6 && obj != null) {
            final String name = obj.toString();
            // The name is saved through AlbumDataManager. It is copied into uiAlbumInfo and row 0
            // is redrawn only on success.
            AlbumDataManager.getInstance().setAlbumName(uiAlbumInfo.getId(), name, new AlbumDataManager.ICallback() {
                @Override
                public void onFinish(boolean success) {
                    if (success) {
                        uiAlbumInfo.setName(name);
                        updateViewByPosition(0);
                    } else {
                        showLocalToast("修改失败");
                    }
                }
            });
        } else if (what == 7 && obj != null) {
            final String note = obj.toString();
            // The note is applied locally before the save finishes and set again on success. On
            // failure a toast is shown.
            uiAlbumInfo.setNote(note);
            AlbumDataManager.getInstance().setAlbumNote(uiAlbumInfo.getId(), note, new AlbumDataManager.ICallback() {
                @Override
                public void onFinish(boolean success) {
                    if (success) {
                        uiAlbumInfo.setNote(obj.toString());
                        updateViewByPosition(0);
                    } else {
                        showLocalToast("修改失败");
                    }
                }
            });
            updateView();
        } else if (what == 8 && obj != null) {
            // obj is a Boolean: true shows the album name in the title bar, false clears it.
            boolean show = (boolean) obj;
            if (show) {
                titleBarView.setTitle(uiAlbumInfo.getName());
            } else {
                titleBarView.setTitle("");
            }
        } else if (what == 9) {
            // Opens the picture chooser for this album. Its result comes back through
            // onActivityResult with request code 9.
            String scheme = SchemeUtil.getChoosePicScheme();
            startActivityForResult(scheme + "?albumid=" + uiAlbumInfo.getId(), 9);
        } else if (what == 11 && obj != null) {
            chooseAll((boolean) obj);
        } else if (what == 14 && obj != null) {
            // 记录时间地点的展开状态后刷新
            UiMediaInfo data = (UiMediaInfo) obj;
            // Stores the group's fold state under its albumId+date+place key, then rebuilds the
            // whole list so the new state is used.
            unfoldMap.put(albumId + data.getDate() + data.getPlace(), data.isUnfold());
            refreshData();
        }
    }

    /**
     * The model is released and dropped on pause. Only the next attachData makes a new one.
     */
    @Override
    public void onPause() {
        if (albumDataModel != null) {
            albumDataModel.release();
            albumDataModel = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 选择日期
     */
    protected void chooseDate(Object obj) {
        // Sets every listed row sharing the clicked item's date to that item's isDateSelected
        // value, across the selected, date and place flags. It then records the date key, plus the
        // file and place keys for each item AlbumDataManager returns for that date. Rows not
        // listed yet pick up this state in refreshData.
        if (obj == null || getInfos() == null) {
            return;
        }

        UiMediaInfo uiMediaInfoCurrent = (UiMediaInfo) obj;
        boolean select = uiMediaInfoCurrent.isDateSelected();
        int changePositionStart = -1;
        int changePositionEnd = -1;

        for (int i = 0; i < getInfos().size(); i++) {
            if (getInfos().get(i).getViewType() == 21 ||
                    getInfos().get(i).getViewType() == 1) {
                UiMediaInfo uiMediaInfo = (UiMediaInfo) getInfos().get(i).getData();
                if (uiMediaInfoCurrent.getDate().equals(uiMediaInfo.getDate())) {
                    if (changePositionStart < 0) {
                        changePositionStart = i;
                    }
                    uiMediaInfo.setSelected(select);
                    uiMediaInfo.setDateSelected(select);
                    uiMediaInfo.setPlaceSelected(select);
                    changePositionEnd = i;
                }
            }
        }

        dateSelectedMap.put(albumId + uiMediaInfoCurrent.getDate(), select);
        List<UiMediaInfo> list = AlbumDataManager.getInstance().getAlbumPoiItems(uiMediaInfoCurrent.getAlbumId(), uiMediaInfoCurrent.getDate(), null);
        for (int i = 0; i < list.size(); i++) {
            String itemId = list.get(i).getFileId();
            fileSelectedMap.put(itemId, uiMediaInfoCurrent.isDateSelected());
            list.get(i).setDateSelected(uiMediaInfoCurrent.isDateSelected());

            updateFileAlbumMap(list.get(i));
            placeSelectedMap.put(albumId + list.get(i).getDate() + list.get(i).getPlace(), select);
        }

        // Redraws the span from the first to the last matching row. For example, matches at 3 and
        // 8 redraw 6 rows.
        updateViewByPosition(changePositionStart, changePositionEnd - changePositionStart + 1);

        updateCountView();
    }

    /**
     * 选择地点
     */
    protected void choosePlace(Object obj) {
        // Works like chooseDate, but for rows matching both date and place. Deselecting a place
        // also clears its date key, while selecting one leaves the date key alone;
        // updateViewWhenChooseItem then recomputes the header flags.
        if (obj == null || getInfos() == null) {
            return;
        }

        UiMediaInfo uiMediaInfoCurrent = (UiMediaInfo) obj;
        boolean select = uiMediaInfoCurrent.isPlaceSelected();
        int changePositionStart = -1;
        int changePositionEnd = -1;
        for (int i = 0; i < getInfos().size(); i++) {
            if (getInfos().get(i).getViewType() == 21 ||
                    getInfos().get(i).getViewType() == 1) {
                UiMediaInfo uiMediaInfo = (UiMediaInfo) getInfos().get(i).getData();
                if (uiMediaInfoCurrent.getDate().equals(uiMediaInfo.getDate()) && uiMediaInfoCurrent.getPlace().equals(uiMediaInfo.getPlace())) {
                    if (changePositionStart < 0) {
                        changePositionStart = i;
                    }

                    // Rows already in the target state keep their flags but still count toward the
                    // redraw range.
                    if ((uiMediaInfo.isPlaceSelected() != select) || (uiMediaInfo.isSelected() != select)) {
                        uiMediaInfo.setSelected(select);
                        uiMediaInfo.setPlaceSelected(select);
                    }
                    changePositionEnd = i;
                }
            }
        }

        if (!select) {
            dateSelectedMap.put(albumId + uiMediaInfoCurrent.getDate(), select);
        }
        placeSelectedMap.put(albumId + uiMediaInfoCurrent.getDate() + uiMediaInfoCurrent.getPlace(), select);

        List<UiMediaInfo> list = AlbumDataManager.getInstance().getAlbumPoiItems(uiMediaInfoCurrent.getAlbumId(), uiMediaInfoCurrent.getDate(), uiMediaInfoCurrent.getPlace());
        for (int i = 0; i < list.size(); i++) {
            String itemId = list.get(i).getFileId();
            fileSelectedMap.put(itemId, select);
            list.get(i).setSelected(select);
            list.get(i).setPlaceSelected(select);
            updateFileAlbumMap(list.get(i));
        }
        updateViewByPosition(changePositionStart, changePositionEnd - changePositionStart + 1);
        updateViewWhenChooseItem();
    }

    /**
     * 选择
     */
    private void updateViewWhenChooseItem() {
        // Recomputes header checkboxes bottom-up. Walking from the last row, each unselected photo
        // row (view type 1) clears both running flags and syncs its file key. Each named header
        // then takes the flags as its state and resets them for the group above. For example, rows
        // header, selected photo, unselected photo leave the header unselected.
        boolean isTotalDateSelected = true;
        boolean isTotalPlaceSelected = true;

        for (int i = getInfos().size() - 1; i >= (isShowInfo ? 1 : 0); i--) {// 显示相册信息时0位置为相册信息，所以需要从1开始
            BaseRvItemInfo baseRvItemInfo = getInfos().get(i);
            UiMediaInfo uiMediaInfo = (UiMediaInfo) getInfos().get(i).getData();
            if (baseRvItemInfo.getViewType() == 1) {
                if (!uiMediaInfo.isSelected()) {
                    isTotalDateSelected = false;
                    isTotalPlaceSelected = false;
                }
                String fileId = uiMediaInfo.getFileId();
                fileSelectedMap.put(fileId, uiMediaInfo.isSelected());
                updateFileAlbumMap(uiMediaInfo);
            } else if (getInfos().get(i).getViewType() == 21) {
                // A header with no name is skipped and resets nothing, so its photos count toward
                // the next named header above.
                if (StringUtil.isEmpty(baseRvItemInfo.getName())) {
                    continue;
                }

                if (baseRvItemInfo.getName().equals("date and place")) {// 时间地点同时存在
                    uiMediaInfo.setDateSelected(isTotalDateSelected);
                    uiMediaInfo.setPlaceSelected(isTotalPlaceSelected);
                    dateSelectedMap.put(albumId + uiMediaInfo.getDate(), isTotalDateSelected);
                    placeSelectedMap.put(albumId + uiMediaInfo.getDate() + uiMediaInfo.getPlace(), isTotalPlaceSelected);
                    isTotalDateSelected = true;
                    isTotalPlaceSelected = true;
                } else if (baseRvItemInfo.getName().equals("date")) {// 只显示时间
                    uiMediaInfo.setDateSelected(isTotalDateSelected);
                    uiMediaInfo.setPlaceSelected(isTotalDateSelected);
                    dateSelectedMap.put(albumId + uiMediaInfo.getDate(), isTotalDateSelected);
                    placeSelectedMap.put(albumId + uiMediaInfo.getDate() + uiMediaInfo.getPlace(), isTotalDateSelected);
                    isTotalDateSelected = true;
                    isTotalPlaceSelected = true;
                } else if (baseRvItemInfo.getName().equals("place")) {// 只显示地点
                    uiMediaInfo.setPlaceSelected(isTotalPlaceSelected);
                    placeSelectedMap.put(albumId + uiMediaInfo.getDate() + uiMediaInfo.getPlace(), isTotalPlaceSelected);
                    isTotalPlaceSelected = true;
                }
                updateViewByPosition(i, 1);
            }
        }

        updateCountView();
    }

    /**
     * The editor is built once and reused. Only PERSON albums show a cover image; others hide it.
     * uiAlbumInfo must already be loaded.
     */
    private void showEditView() {
        if (localAlbumInfoEditView == null) {
            localAlbumInfoEditView = new LocalAlbumInfoEditView(this, (ViewGroup) getView());
        }
        if (uiAlbumInfo.getType() == UiAlbumInfo.Type.PERSON) {
            localAlbumInfoEditView.setImage(uiAlbumInfo.getImageFileId());
        } else {
            localAlbumInfoEditView.showImage(false);
        }
        localAlbumInfoEditView.setUiAlbumInfo(uiAlbumInfo);
        localAlbumInfoEditView.show();
    }

    /**
     * With album info shown, the empty state is kept inside the list as the info row plus a view
     * type 35 row. Otherwise the list is emptied and the separate AlbumNoPhotoView is shown.
     */
    private void showNoPhotoView() {
        logDebug("showNoPhotoView()");

        //只保留相册信息
        getInfos().clear();
        if (isShowInfo) {
            getInfos().add(new BaseRvItemInfo(uiAlbumInfo, 33));
            getInfos().add(new BaseRvItemInfo(35));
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
        updateView();
    }

    protected void hideNoPhotoView() {
        logDebug("hideNoPhotoView()");
        if (albumNoPhotoView != null && albumNoPhotoView.isShowing()) {
            albumNoPhotoView.dismiss();
        } else {
            if (albumNoPhotoView == null) {
                logDebug("hideNoPhotoView:albumNoPhotoView = null");
            } else {
                logDebug("hideNoPhotoView:albumNoPhotoView.isShowing() = false");
            }
        }
    }

    private void showDelDialog() {
        logDebug("showDelDialog()");
        // The title gets the selected count when more than one photo is selected, and the literal
        // 这 otherwise. The number comes from selectedCount as of the last count refresh. The
        // negative button deletes and the positive one cancels.
        alertDialog = new UiAlertDialog.Builder(getContext()).setTitle(String.format(getContext().getResources().getString(R.string.album_detail_delete_tips),
                selectedCount > 1 ? "" + selectedCount : "这"))
                .setMessage(getContext().getResources().getString(R.string.album_detail_delete_tips_02))
                .setNegativeButton(R.string.common_remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deletePhotos();
                        alertDialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        alertDialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
    }

    private void deletePhotos() {
        // Collects, from the cached album, every photo whose file key is true and drops its
        // selection and album-map entries before the delete request. uiAlbumInfo is set to the
        // cached object itself here rather than to a clone. On success the list is rebuilt from
        // the cache.
        if (getInfos() == null) {
            return;
        }
        uiAlbumInfo = AlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);
        List<UiMediaInfo> delList = new ArrayList<>();
        for (int i = (uiAlbumInfo.getUiMediaInfos().size()) - 1; i >= 0; i--) {
            String fileId = uiAlbumInfo.getUiMediaInfos().get(i).getFileId();
            if (fileSelectedMap.containsKey(fileId) && fileSelectedMap.get(fileId)) {
                delList.add(uiAlbumInfo.getUiMediaInfos().get(i));
                fileSelectedMap.remove(fileId);
                fileAlbumMap.remove(fileId);
            }
        }


        AlbumDataManager.getInstance().deleteFiles(uiAlbumInfo.getId(), delList, new AlbumDataManager.ICallback() {
            @Override
            public void onFinish(boolean success) {
                if (success) {
                    refreshData();
                    showLocalToast(R.string.album_detail_delete_success);
                } else {
                    showLocalToast(R.string.album_detail_delete_fail);
                }
            }
        });
    }

    public int getSelectedCount() {
        // Counts true values rather than keys, because deselected files stay in the map as false.
        // The result is also stored in selectedCount.
        int count = 0;
        for (String key : fileSelectedMap.keySet()) {
            if (fileSelectedMap.get(key)) {
                count += 1;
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
        return fileSelectedMap.containsKey(fileId) && fileSelectedMap.get(fileId);
    }

    /**
     * Acts only in editing mode. It shows the delete bar with the count and ticks its checkbox
     * when the count equals the album's photo count, e.g. 12 of 12. It also sends fileAlbumMap to
     * the callback, which is notified even when the bar is disabled.
     */
    protected void updateCountView() {
        if (isEditing()) {
            if (isShowBottomView) {
                if (delBottomView == null) {
                    delBottomView = new AlbumDelBottomView(this, getBottomView());
                }
                if (!delBottomView.isShowing()) {
                    delBottomView.show();
                }
                int count = getSelectedCount();
                delBottomView.setCount(count);
                if (count == uiAlbumInfo.getUiMediaInfos().size()) {
                    delBottomView.setCheckBox(true);
                } else {
                    delBottomView.setCheckBox(false);
                }
            }
            if (callback != null) {
                callback.onSelectChange(albumId, fileAlbumMap);
            }
        }

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void hideBottomView() {
        if (delBottomView != null && delBottomView.isShowing()) {
            delBottomView.dismiss();
        }
    }

}
