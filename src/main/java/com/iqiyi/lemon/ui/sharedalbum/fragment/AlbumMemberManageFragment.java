/*
 * Lists the members of one shared album, whose id comes from the page's scheme parameters, and
 * lets the album's admin select members and remove them. A refresh clears the member map, asks for
 * the album info, whose first member is taken as the admin, and asks for the first page of
 * members; later pages are merged into the same insertion-ordered map keyed by uid string. Every
 * change ends in onAlbumMemberUpdate, which rebuilds the adapter list from the map and updates the
 * title and the remove button. The right and left title buttons enter and leave editing mode, and
 * while editing, item clicks fill a removal map. Confirming the dialog sends one delete request
 * per selected uid, and a shared counter waits for every reply before the removed members are
 * dropped and the view is rebuilt on the UI thread.
 */
package com.iqiyi.lemon.ui.sharedalbum.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.UiAlertDialog;
import com.iqiyi.lemon.common.widget.UiToast;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.common.widget.recyclerview.PullBaseView;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.data.bean.AlbumMemberInfoBean;
import com.iqiyi.lemon.service.data.bean.CommonBean;
import com.iqiyi.lemon.service.data.bean.ShareAlbumBean;
import com.iqiyi.lemon.service.data.callback.BaseRetrofit2Callback;
import com.iqiyi.lemon.service.netstate.NetstateService;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumMemberInfo;
import com.iqiyi.lemon.ui.localalbum.view.TitleBarView;
import com.iqiyi.lemon.ui.mycenter.UserCenterFragment;
import com.iqiyi.lemon.ui.sharedalbum.view.InviteView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 共享相册成员管理列表
 */
public class AlbumMemberManageFragment extends BaseRvFragment {
    /**
     * Created in initView, and most methods below use it, so they must not run before initView.
     */
    protected TitleBarView titleBarView;

    /**
     * Decides what an item click does: while true it toggles the item for removal, otherwise it
     * opens that user's center page; changed through setIsEditing so the view is redrawn with it.
     */
    protected boolean isEditing = false;//标记当前是否正在编辑状态
    /**
     * Set in initData from the passport service and sent as the first argument of every member
     * page query.
     */
    private long uid; // 当前登录用户
    /**
     * Parsed from the scheme in initData; every album info, member and delete request uses it.
     */
    protected long albumId; // 指定的相册id

    //1.管理成员功能
    //1.1.存储从相册获取的成员信息
    private Map<String, UiAlbumMemberInfo> uiAlbumMemberInfoMap = new LinkedHashMap<>();

    //是否显示标题栏
    protected boolean isShowTitle = true;

    //2.移除成员功能
    private Map<String, UiAlbumMemberInfo> uiAlbumMemberInfoMap_to_remove = new HashMap<>();//保存待移除的成员信息
    /**
     * Written from delete callbacks and read by the all-finish step, always under this fragment's
     * monitor; entries are uid strings so they match the keys of the member map.
     */
    private Set<String> uids_remove_success = new HashSet<>();//保存移除成功的成员uid
    /**
     * Number of delete requests sent in the current round, e.g. 3 selected members means the third
     * reply ends the round.
     */
    private int allAlbumMemberCount_to_remove = 0;//待移除成员总数
    /**
     * Incremented once per delete reply, success or failure; when it reaches the round total the
     * round finishes and it is set back to 0.
     */
    private AtomicInteger atomicAlbumMemberCount_remove_finish = new AtomicInteger(0);//线程安全的移除完成计数器
    /**
     * Stays visible while delete requests are pending and is dismissed on the UI thread once all
     * of them have replied.
     */
    protected UiAlertDialog removeDialog;

    //3.下拉/上拉刷新标识
    private boolean isPullDownRefresh = false;
    /**
     * Together with isPullDownRefresh, records which refresh gesture is pending, so
     * updateAdapterData completes only that header or footer and then clears the flag.
     */
    private boolean isPullUpRefresh = false;

    //4.保存相册管理员信息
    UiAlbumMemberInfo adminUiAlbumMemberInfo = new UiAlbumMemberInfo(0, null, null);

    //网络请求分页
    private long lastAlbumMemberPageIndex = -1;
    /**
     * Members asked for per page request.
     */
    private final int albumMemberPageSize = 30;
    /**
     * Taken from has_more of the last page; its setter also turns pull-up on or off, and when
     * false a pull-up only shows a "no more" toast.
     */
    private boolean hasMoreAlbumMember = true;
    /**
     * Taken from totalElements of the last member page and shown in the title, so the title count
     * can exceed the number of loaded rows.
     */
    private long totalMemberCount = 0;

    @Override
    public String getStatisticPage() {
        return "memberpage";
    }

    /**
     * Parameters are read before super.initView so the first data load already has the album id
     * and uid.
     */
    @Override
    protected void initView(View view, LayoutInflater inflater) {
        //获取页面跳转参数
        initData();
        try {
            // A missing or non-numeric parameter throws and the empty catch leaves isShowTitle at
            // true; only a value of 0 hides the title bar.
            String isShowTitleString = getSchemeParams("album_member_show_title");
            isShowTitle = Integer.parseInt(isShowTitleString) != 0;
        } catch (Exception e) {
        }

        // The super call builds the views that getTitleView and getRecyclerView return below.
        super.initView(view, inflater);
        titleBarView = new TitleBarView(this, getTitleView());
        titleBarView.setLeftBtn(0,R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLeftClick();
            }
        });
        titleBarView.setTitle("成员");
        // The remove button stays hidden until the admin is known; onUpdateRemoveBtnVisibility
        // shows it for the admin.
        titleBarView.getRightBtn().setVisibility(View.GONE);// update visibility of remove btn
        if (isShowTitle) {
            titleBarView.show();
            getTitleView().setVisibility(View.VISIBLE);
        } else {
            titleBarView.dismiss();
            getTitleView().setVisibility(View.GONE);
        }
        getRecyclerView().setCanPullDown(true);
        // Pull-up starts disabled and is enabled by setHasMoreAlbumMember once a page reports more
        // members.
        getRecyclerView().setCanPullUp(false);
        getRecyclerView().setOnRefreshListener(new PullBaseView.OnRefreshListener() {
            @Override
            public void onHeaderRefresh(PullBaseView view) {
                // The flag is set before reloading so updateAdapterData knows to close the header
                // afterwards.
                isPullDownRefresh = true;
                refreshData();
            }

            @Override
            public void onFooterRefresh(PullBaseView view) {
                // Fetches the next page starting from the index the previous page returned.
                isPullUpRefresh = true;
                addData();
            }
        });
    }

    /**
     * Must run before refreshData, since both queries read albumId and uid.
     */
    protected void initData() {
        albumId = getAlbumId();
        uid = getUid();
    }

    private long getUid() {
        return PassportService.getInstance().getUserIdAsLong();
    }

    /**
     * The given infos are ignored; the list is built only from network results.
     */
    @Override
    protected void attachData(ArrayList<BaseRvItemInfo> infos) {
        refreshData();
    }

    public boolean getIsEditing() {
        return isEditing;
    }

    protected void setIsEditing(boolean isEditing) {
        this.isEditing = isEditing;
        updateView();
    }

    /**
     * For item clicks the payload is a Pair of adapter position and user id: the position is used
     * to toggle selection while editing, the id to open the user center otherwise.
     */
    @Override
    public void obtainMessage(int msgId, Object obj) {
        super.obtainMessage(msgId, obj);
        if (msgId == Constant.REQUEST_CODE_ITEM_CLICK && obj != null) {
            if (isEditing) {
                onSelectedAlbumMember(((Pair<Integer, Long>) obj).first);
            } else {
                UserCenterFragment.show((BaseActivity) getActivity(), ((Pair<Integer, Long>) obj).second);
            }
        }
    }

    /**
     * Reads the selection flag of the item at that position: a selected item is added to the
     * removal map under its uid string, an unselected one is taken out. The title button then
     * shows the count, e.g. two selected members give a red label with a badge of 2, while none
     * gives a grey label and a hidden badge.
     */
    private void onSelectedAlbumMember(int position) {
        BaseRvItemInfo info = getInfos().get(position);
        UiAlbumMemberInfo albumMemberInfo = ((UiAlbumMemberInfo) info.getData());
        if (albumMemberInfo.getIsSelected()) {
            uiAlbumMemberInfoMap_to_remove.put(String.valueOf(albumMemberInfo.getUid()), albumMemberInfo);//新增
        } else {//选中状态取消
            uiAlbumMemberInfoMap_to_remove.remove(String.valueOf(albumMemberInfo.getUid()));//移除
        }
        //update buttons's state
        if (uiAlbumMemberInfoMap_to_remove.isEmpty()) {
            titleBarView.setRightBtnText("移除");
            titleBarView.getRightBtnFlag().setVisibility(View.INVISIBLE);
            titleBarView.setRightBtnTextColor(Color.parseColor("#CCCCCC"));
        } else {//更新（新增/移除）后，仍包含项目，就更新提示文本
            titleBarView.setRightBtnText(String.format("移除"));
            titleBarView.getRightBtnFlag().setVisibility(View.VISIBLE);
            titleBarView.getRightBtnFlag().setText("" + uiAlbumMemberInfoMap_to_remove.size());
            titleBarView.setRightBtnTextColor(Color.RED);
        }
    }

    /**
     * The button labelled as cancel only closes the dialog, while the other one starts one delete
     * request per selected uid; the title carries the selected count.
     */
    private void showRemoveDialog() {//显示移除成员对话框
        UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
        builder.setTitle("要移除这 " + uiAlbumMemberInfoMap_to_remove.size() + " 位成员吗?")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog.dismiss();
                    }
                })
                .setNegativeButton("移除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // mark all album member uid count n, for using to wait for all of them is removed
                        allAlbumMemberCount_to_remove = uiAlbumMemberInfoMap_to_remove.size();
                        for (String uid : uiAlbumMemberInfoMap_to_remove.keySet()) {
                            // The current user's id is parsed from the passport's string id and
                            // sent as the admin id; a non-numeric id would throw here.
                            deleleShareAlbumMember(Long.parseLong(PassportService.getInstance().getUserId()),//管理员id
                                    AlbumMemberManageFragment.this.albumId, // 相册id
                                    Long.parseLong(uid));//待移除的成员uid
                            // 收到移除确认回报前，dialog仍保持显示状态
                        }
                    }
                });
        removeDialog = builder.create();
        removeDialog.show();
    }

    /**
     * Called from each delete callback on success and on failure; failed uids are only logged and
     * stay in the member map.
     */
    private void onRemoveShareAlbumMemberFinish(boolean success, long admin_uid, long share_album_id, long uid_remove) {
        if (success) {
            synchronized (AlbumMemberManageFragment.this) {
                uids_remove_success.add(uid_remove + "");// 加入移除成功的uid列表
            }
        } else {
            QiyiLog.d(tag(), "uid_remove_fail = " + uid_remove);
        }
        // incrementAndGet gives each reply its own number, so exactly the reply that reaches the
        // total, e.g. the 3rd of 3, starts the finish step.
        if (atomicAlbumMemberCount_remove_finish.incrementAndGet() == allAlbumMemberCount_to_remove) {//等待所有的请求回报结束
            QiyiLog.d(tag(), "onRemoveShareAlbumMemberFinish, all finish, allAlbumMemberCount_to_remove = " + allAlbumMemberCount_to_remove);
            onRemoveShareAlbumMemberAllFinish();
        }
    }

    /**
     * Removes each successfully deleted uid from the member map, then on the UI thread closes the
     * dialog and rebuilds the view. If at most one member remains, which getMemberCount counts as
     * the admin alone, it also leaves editing mode through onLeftClick, otherwise it only resets
     * the badge and the label color.
     */
    private void onRemoveShareAlbumMemberAllFinish() {
        synchronized (AlbumMemberManageFragment.this) {
            for (String uid : uids_remove_success) {
                uiAlbumMemberInfoMap.remove(uid);
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlbumMemberManageFragment.this.removeDialog.dismiss();
                // getMemberCount adds the admin when the admin key is missing, so a map with no
                // entries still counts 1 and editing mode is left.
                if (AlbumMemberManageFragment.this.getMemberCount() <= 1) {//adminUiAlbumMemberInfo may be not inserted
                    AlbumMemberManageFragment.this.onAlbumMemberUpdate();
                    onLeftClick();
                    return;
                }
                AlbumMemberManageFragment.this.titleBarView.getRightBtnFlag().setVisibility(View.INVISIBLE);
                AlbumMemberManageFragment.this.titleBarView.setRightBtnTextColor(Color.parseColor("#CCCCCC"));

                AlbumMemberManageFragment.this.onAlbumMemberUpdate();
            }
        });

        // clear remove task
        uiAlbumMemberInfoMap_to_remove.clear();
        synchronized (AlbumMemberManageFragment.this) {
            uids_remove_success.clear();
        }
        // Resetting the total and the counter to 0 prepares the next removal round to start
        // counting from scratch.
        allAlbumMemberCount_to_remove = 0;

        atomicAlbumMemberCount_remove_finish.set(0);
    }

    /**
     * Compares the logged-in user with the stored admin uid, which is 0 until album info has
     * arrived.
     */
    private boolean isAdmin() {
        return isAdmin(PassportService.getInstance().getUserIdAsLong());
    }

    public boolean isAdmin(long uid) {
        return uid == adminUiAlbumMemberInfo.getUid();
    }

    /**
     * Reads the "ablumid" scheme parameter; a missing or non-numeric value makes Long.parseLong
     * throw.
     */
    private long getAlbumId() {
        String albumIdAsString = getSchemeParams("ablumid");
        long id = Long.parseLong(albumIdAsString);

        QiyiLog.d(tag(), "ablumid = " + id);
        return id;
    }

    /**
     * 更新列表
     */
    private void updateAdapterData() {
        // Rebuilds the adapter list from scratch in the map's insertion order, skipping null
        // values, then redraws and completes any pending pull refresh.
        if (uiAlbumMemberInfoMap == null) {
            QiyiLog.d(tag(), "updateData, uiAlbumMemberInfoMap is null");
            return;
        }
        if (!getInfos().isEmpty()) {
            getInfos().clear();
        }
        QiyiLog.d(tag(), "updateData: uiAlbumMemberInfoMap.size() = " + uiAlbumMemberInfoMap.size());
        for (Map.Entry<String, UiAlbumMemberInfo> entry : uiAlbumMemberInfoMap.entrySet()) {
            if (entry != null && entry.getValue() != null) {
                getInfos().add(new BaseRvItemInfo(entry.getValue(), ItemViewType.VIEW_ALBUM_MEMBER));
            }
        }
        updateView();
        if (isPullDownRefresh) {
            getRecyclerView().onHeaderRefreshComplete();
            isPullDownRefresh = false;
        }
        if (isPullUpRefresh) {
            getRecyclerView().onFooterRefreshComplete();
            isPullUpRefresh = false;
        }
    }

    /**
     * Copies the new admin's fields into the existing admin object instead of replacing it, so the
     * entry that insertAdminAlbumMemberInfo puts in the map is the same object and sees the new
     * values. Only a changed uid, such as the first arrival replacing 0, triggers onAdminChanged.
     */
    private void setAdminUiAlbumMemberInfo(UiAlbumMemberInfo newUiAlbumMemberInfo) {
        final long old_admin_uid = adminUiAlbumMemberInfo.getUid();

        long newAdminUid = newUiAlbumMemberInfo.getUid();
        adminUiAlbumMemberInfo.setUid(newUiAlbumMemberInfo.getUid());
        adminUiAlbumMemberInfo.setNickname(newUiAlbumMemberInfo.getNickname());
        adminUiAlbumMemberInfo.setUsericon(newUiAlbumMemberInfo.getUsericon());
        adminUiAlbumMemberInfo.setIsSelected(newUiAlbumMemberInfo.getIsSelected());

        if (old_admin_uid != newAdminUid) {// admin change
            onAdminChanged();
        }
    }

    private void onAdminChanged() {
        onUpdateRemoveBtnVisibility();
    }

    /**
     * Common refresh after any member change: remove button, adapter list, then title; outside
     * editing the title shows totalMemberCount, e.g. 45 gives "成员（45）", and an empty map gives the
     * plain title.
     */
    private void onAlbumMemberUpdate() {
        onUpdateRemoveBtnVisibility();

        updateAdapterData();

        if (getIsEditing()) {//update title
            titleBarView.setTitle("移除成员");
        } else {
            titleBarView.setTitle(uiAlbumMemberInfoMap.isEmpty() ? "成员":String.format("成员（%d）",totalMemberCount));
        }
    }

    /**
     * Counts the admin even when the admin has no map entry, e.g. three members without the admin
     * key give 4.
     */
    private int getMemberCount() {
        // 管理员不在成员列表中时计入管理员
        return uiAlbumMemberInfoMap.containsKey(String.valueOf(adminUiAlbumMemberInfo.getUid())) ? uiAlbumMemberInfoMap.size() : uiAlbumMemberInfoMap.size() + 1;
    }

    /**
     * Only the admin, and only when someone besides the admin is counted, gets the remove button;
     * in every other case the extra right button is made invisible.
     */
    private void onUpdateRemoveBtnVisibility() {
        if (!getIsEditing()) {//非编辑状态隐藏（选中成员）数量
            titleBarView.getRightBtnFlag().setVisibility(View.GONE);
        }
        if (isAdmin() && getMemberCount() > 1) {// only admin can remove members
            titleBarView.setRightBtn(0, R.drawable.icon_member_list_remove, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRightClick();
                }
            });
            if (getIsEditing()) {
                titleBarView.setRightBtnText("移除");
            }
        } else {// update visibility of remove btn
            titleBarView.getExtraRightBtn().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * While editing, a click opens the confirm dialog only if something is selected; otherwise it
     * enters editing mode, turning off pull-down so a reload cannot clear the map mid-selection,
     * and shows a grey remove label until a member is picked.
     */
    private void onRightClick() {
        if (getIsEditing()) {//移除成员数组不为空时点击触发移除操作
            if (!uiAlbumMemberInfoMap_to_remove.isEmpty()) {
                showRemoveDialog();
            }
        } else {
            getRecyclerView().setCanPullDown(false);// disable refresh when editing
            setIsEditing(true);
            titleBarView.setLeftBtnImage(R.drawable.icon_close);
            titleBarView.setTitle("移除成员");
            titleBarView.getRightBtnFlag().setVisibility(View.INVISIBLE);

            titleBarView.getRightBtn().setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            titleBarView.setExtraRightBtnVisibility(View.INVISIBLE);

            // change right btn's text to 移除
            titleBarView.setRightBtnText("移除");
            titleBarView.setRightBtnTextColor(Color.parseColor("#CCCCCC"));
        }
    }

    /**
     * Takes the admin's entry out of the map and redraws.
     */
    private void removeAdminAlbumMemberInfo() {
        uiAlbumMemberInfoMap.remove(String.valueOf(adminUiAlbumMemberInfo.getUid()));
        onAlbumMemberUpdate();
    }

    /**
     * @see #onRightClick()
     */
    private void onLeftClick() {
        // Leaving editing mode restores the normal title bar, clears the removal map, re-enables
        // pull-down and clears the selection flag on every row; outside editing the button closes
        // the activity.
        if (getIsEditing()) {
            titleBarView.getRightBtnFlag().setVisibility(View.GONE);
            titleBarView.setLeftBtnImage(R.drawable.icon_back);
            titleBarView.setTitle(uiAlbumMemberInfoMap.isEmpty() ? "成员":String.format("成员（%d）",totalMemberCount));
            titleBarView.setRightBtnImage(R.drawable.icon_member_list_remove);
            titleBarView.setRightBtnTextColor(Color.BLACK);
            titleBarView.setExtraRightBtnVisibility(View.VISIBLE);
            titleBarView.getRightBtn().setGravity(Gravity.CENTER);
            setIsEditing(false);
            uiAlbumMemberInfoMap_to_remove.clear();// clear all selected info in editing state.
            getRecyclerView().setCanPullDown(true);// enable refresh when normal
            // update the selected property
            for (int i = 0; i < getInfos().size(); i++) {
                if (getInfos().get(i).getData() != null) {
                    ((UiAlbumMemberInfo) getInfos().get(i).getData()).setIsSelected(false);
                }
            }
        } else {
            finishActivity();
        }
    }

    /**
     * Builds a new ordered map with the admin first, then copies the old entries in; if the admin
     * key already exists its value is replaced by the old entry but its first position is kept.
     */
    private void insertAdminAlbumMemberInfo() {
        // insert admin
        Map<String, UiAlbumMemberInfo> newUiAlbumMemberInfoMap = new LinkedHashMap<>();
        newUiAlbumMemberInfoMap.put(String.valueOf(adminUiAlbumMemberInfo.getUid()), adminUiAlbumMemberInfo);
        newUiAlbumMemberInfoMap.putAll(uiAlbumMemberInfoMap);
        uiAlbumMemberInfoMap = newUiAlbumMemberInfoMap;

        onAlbumMemberUpdate();
    }

    /**
     * Order matters: reset first so the member query starts from index -1, and the album info
     * query names the admin, which decides whether the remove button is offered.
     */
    private void refreshData() {
        resetData();
        // the album info names the admin, whom only the remove button is offered to
        queryShareAlbumInfo(albumId);
        queryShareAlbumMembers(uid, albumId, lastAlbumMemberPageIndex, albumMemberPageSize);
    }

    /**
     * Clears members and paging so the next query starts from the first page, and re-allows
     * pull-up through the setter.
     */
    private void resetData() {
        uiAlbumMemberInfoMap.clear();
        setLastAlbumMemberPageIndex(-1);
        setHasMoreAlbumMember(true);
    }

    private void addData() {
        // Uses the index stored from the previous page to request the next one.
        if (hasMoreAlbumMember) {
            queryShareAlbumMembers(uid, albumId, lastAlbumMemberPageIndex, albumMemberPageSize);
        } else {
            UiToast.makeText(getContext(), R.string.common_no_more, Toast.LENGTH_SHORT).show();
        }
    }

    private void onLoadAlbumMemberDataPre() {
        // only set loading view when there is no album member ui item. (init state)
        if (getInfos().size() > 0 && getInfos().get(0).getViewType() == ItemViewType.VIEW_ALBUM_MEMBER) {
            // not init state, do nothing
        } else {
            this.showLoadingView();
        }
    }

    /**
     * Runs on the request's callback thread; each member is stored under its uid string, so a uid
     * repeated across pages overwrites its value but keeps its first position. The server's index
     * and has_more are kept for the next pull-up.
     */
    private void onLoadAlbumMemberDataSuccess(AlbumMemberInfoBean albumMemberInfoBean) {
        for (AlbumMemberInfoBean.AlbumMemberContentItemDataBean info : albumMemberInfoBean.data.content) {
            if (info != null && info.user != null) {
                uiAlbumMemberInfoMap.put(Long.toString(info.user.uid), UiAlbumMemberInfo.convertAlbumMemberContentItemData(info));
            }
        }
        setLastAlbumMemberPageIndex(albumMemberInfoBean.data.index);
        setHasMoreAlbumMember(albumMemberInfoBean.data.has_more);
    }

    private void onLoadAlbumMemberDataError() {
    }

    /**
     * Always posts to the UI thread, where the list is rebuilt from the map and the loading view
     * is hidden, even after an error or with no network.
     */
    private void onLoadAlbumMemberDataPost() {
        runOnUiThread(new Runnable() {// ui thread
            @Override
            public void run() {
                AlbumMemberManageFragment.this.onAlbumMemberUpdate();
                AlbumMemberManageFragment.this.hideLoadingView();
            }
        });
    }

    private void setLastAlbumMemberPageIndex(long lastAlbumMemberPageIndex) {
        this.lastAlbumMemberPageIndex = lastAlbumMemberPageIndex;
    }

    private void setHasMoreAlbumMember(boolean hasMoreAlbumMember) {
        this.hasMoreAlbumMember = hasMoreAlbumMember;
        // Pull-up is offered only while the server reports more members.
        getRecyclerView().setCanPullUp(hasMoreAlbumMember);
    }

    private void queryShareAlbumInfo(long shareAlbumId) {
        // The album info is requested with the logged-in user's id parsed from the passport string
        // id.
        LemonApi.getInstance().queryShareAlbumInfo(Long.parseLong(PassportService.getInstance().getUserId()),//管理员id
                shareAlbumId, // 相册id
                new BaseRetrofit2Callback<ShareAlbumBean>() {
                    @Override
                    public void onSuccessful(Call<ShareAlbumBean> call, Response<ShareAlbumBean> response) {
                        QiyiLog.d(AlbumMemberManageFragment.this.tag(), ": queryShareAlbumInfo onSuccessful");
                        ShareAlbumBean shareAlbumBean = response.body();

                        if (shareAlbumBean != null) {
                            final List<ShareAlbumBean.UserInfoAbstract> mMembersList = shareAlbumBean.data.memberIdList;

                            if (mMembersList != null && !mMembersList.isEmpty()) {
                                // the first member is the admin
                                UiAlbumMemberInfo uiAlbumMemberInfo = mMembersList.get(0).toUiAlbumMemberInfo();

                                // The map, the admin and the list are all updated on the UI thread,
                                // where the list is rebuilt from the map.
                                AlbumMemberManageFragment.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The map is rebuilt from the album info's member list on
                                        // the UI thread, then the admin is set, so
                                        // onAlbumMemberUpdate sees both together.
                                        uiAlbumMemberInfoMap.clear();//清除所有成员
                                        for (ShareAlbumBean.UserInfoAbstract album_member : mMembersList) {
                                            if (album_member != null)
                                                uiAlbumMemberInfoMap.put(Long.toString(album_member.uid), album_member.toUiAlbumMemberInfo());
                                        }
                                        AlbumMemberManageFragment.this.setAdminUiAlbumMemberInfo(uiAlbumMemberInfo);
                                        AlbumMemberManageFragment.this.onAlbumMemberUpdate();
                                    }
                                });

                            }
                        }
                    }

                    @Override
                    public void onFail(Call<ShareAlbumBean> call, Throwable error, Response<ShareAlbumBean> response) {
                        QiyiLog.d(AlbumMemberManageFragment.this.tag(), ": queryShareAlbumInfo onFail");
                        if (response != null && response.code() != 200) {
                            QiyiLog.d(AlbumMemberManageFragment.this.tag(), ": queryShareAlbumInfo onFail: response.code() = " + response.code());
                        }
                    }
                }
        );
    }


    private void queryShareAlbumMembers(long adminUid, long albumId, long index, int size) {
        // Without network no request is made, but the post step still runs so a pending header or
        // footer refresh is completed and the list redrawn.
        if (!NetstateService.hasNetwork()) {
            onLoadAlbumMemberDataPost();
            return;
        }
        onLoadAlbumMemberDataPre();
        LemonApi.getInstance().queryShareAlbumMembers(adminUid, albumId, index, size, new Callback<AlbumMemberInfoBean>() {
            @Override
            public void onResponse(Call<AlbumMemberInfoBean> call, Response<AlbumMemberInfoBean> response) {
                //success
                if (response.code() == 200) {
                    onResult(true, response.body());
                } else {
                    onResult(false, null);
                }
            }

            @Override
            public void onFailure(Call<AlbumMemberInfoBean> call, Throwable t) {
                onResult(false, null);
            }

            // Invalid data and failures both end in the empty error handler, and every path ends
            // in onLoadAlbumMemberDataPost.
            protected void onResult(boolean ok, AlbumMemberInfoBean data) {
                if (ok) {
                    if (isDataInvalid(data)) {
                        onLoadAlbumMemberDataError();
                    } else {
                        // The total is stored before the page is merged so the title built in the
                        // post step shows it.
                        AlbumMemberManageFragment.this.totalMemberCount = data.data.totalElements;
                        onLoadAlbumMemberDataSuccess(data);
                    }
                } else {
                    onLoadAlbumMemberDataError();
                }
                onLoadAlbumMemberDataPost();
            }

            // An empty content list is valid, so a final empty page still updates the page index,
            // has_more and the total.
            private boolean isDataInvalid(AlbumMemberInfoBean data) {
                // A null body, a null or non-"A00000" code, or missing data or content makes the
                // page invalid.
                return data == null
                        || data.code == null
                        || (data.code != null && !data.code.contentEquals("A00000"))
                        || data.data == null || data.data.content == null;
            }
        });

    }

    /**
     * Each reply, successful or failed, reports back with its uid so the finish counter always
     * reaches the round total.
     */
    private void deleleShareAlbumMember(long adminUid, long albumId, long uid_to_remove) {
        LemonApi.getInstance().deleteShareAlbumMember(adminUid,//管理员id
                albumId, // 相册id
                uid_to_remove,
                new BaseRetrofit2Callback<CommonBean>() {
                    @Override
                    public void onSuccessful(Call<CommonBean> call, Response<CommonBean> response) {
                        QiyiLog.d(AlbumMemberManageFragment.this.tag(), ": deleleShareAlbumMember onSuccessful");
                        onRemoveShareAlbumMemberFinish(true, adminUid, albumId, uid_to_remove);
                    }

                    @Override
                    public void onFail(Call<CommonBean> call, Throwable error, Response<CommonBean> response) {
                        QiyiLog.d(AlbumMemberManageFragment.this.tag(), ": deleleShareAlbumMember onFail");
                        if (response != null && response.code() != 200) {
                            QiyiLog.d(AlbumMemberManageFragment.this.tag(), ": deleleShareAlbumMember onFail: response.code() = " + response.code());
                        }
                        onRemoveShareAlbumMemberFinish(false, adminUid, albumId, uid_to_remove);
                    }
                }
        );
    }

    /**
     * Joins the ids with commas, e.g. {5, 7, 9} gives "5,7,9"; a null array gives null.
     */
    private String arrayToString(long[] uids_remove_success) {
        if (uids_remove_success == null) return null;
        StringBuilder sb = new StringBuilder();
        sb.append(uids_remove_success[0]);
        for (int i = 1; i < uids_remove_success.length; i++) {
            sb.append("," + uids_remove_success[i]);
        }
        return sb.toString();
    }

    /**
     * Created lazily on first use and reused afterwards.
     */
    private InviteView inviteView;

    /**
     * Attaches the invite view to this fragment's root view once, updates its album id on every
     * call, and shows it only if it is not already showing.
     */
    private void showInviteView(String albumId) {
        if (inviteView == null) {
            inviteView = new InviteView(AlbumMemberManageFragment.this, (ViewGroup) getView());
        }
        inviteView.setAlbumId(albumId);
        if (!inviteView.isShowing()) {
            inviteView.show();
        }
    }

    /**
     * Does nothing when the view was never created or is already hidden.
     */
    private void hideInviteView() {
        if (inviteView != null && inviteView.isShowing()) {
            inviteView.dismiss();
        }
    }

    @Override
    protected String tag() {
        return "AlbumMemberManageFragment";
    }
}
