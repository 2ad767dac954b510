/*
 * Lists the members of a shared album and lets the album admin remove members in an editing mode,
 * or open an invite view. Loading starts from attachData or a pull-down refresh.
 * queryShareAlbumInfo refills uiAlbumMemberInfoMap on the UI thread, copies the first member into
 * adminUiAlbumMemberInfo, and onAlbumMemberUpdate then rebuilds the adapter list, the title bar
 * buttons and the title. The right button enters editing, which drops the admin from the map.
 * Position messages then add to or remove from the to-remove map. Confirming the dialog sends one
 * delete request per selected uid, counts each completion, and after the last one removes the
 * successful uids and refreshes. The left button leaves editing by putting the admin back first,
 * or closes the activity.
 */
package com.iqiyi.lemon.ui.albumshare.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.UiAlertDialog;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.PullBaseView;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.data.bean.CommonBean;
import com.iqiyi.lemon.service.data.bean.ShareAlbumBean;
import com.iqiyi.lemon.service.data.bean.UserInfoBean;
import com.iqiyi.lemon.service.data.callback.BaseRetrofit2Callback;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.ui.album.bean.UiAlbumMemberInfo;
import com.iqiyi.lemon.ui.album.view.TitleBarView;
import com.iqiyi.lemon.ui.albumshare.view.InviteView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Response;

public class AlbumMemberManageFragment extends BaseRvFragment {
    protected TitleBarView titleBarView;
    protected boolean isEditing = false;
    /**
     * Parsed from the scheme parameters in initView and passed to every query, delete and invite
     * call.
     */
    protected long albumId;
    private InviteView inviteView;
    //key : uid, value : uiAlbumMemberInfo
    private Map<String, UiAlbumMemberInfo> uiAlbumMemberInfoMap = new LinkedHashMap<>();
    //key : uid, value : uiAlbumMemberInfo
    private Map<String, UiAlbumMemberInfo> uiAlbumMemberInfoMap_to_remove = new HashMap<>();
    /**
     * Uids whose delete request succeeded in the current batch; every access is inside
     * synchronized(this).
     */
    private Set<String> uids_remove_success = new HashSet<>();
    /**
     * Batch size captured when removal is confirmed, so the finish counter compares against the
     * whole batch.
     */
    private int allAlbumMemberCount_to_remove = 0;
    /**
     * Counts finished delete requests, successes and failures alike; it is reset to 0 after each
     * batch.
     */
    private AtomicInteger atomicAlbumMemberCount_remove_finish = new AtomicInteger(0);
    protected UiAlertDialog removeDialog;
    /**
     * Set by a header refresh and cleared once the list is rebuilt or the query fails, so the pull
     * header is completed only once.
     */
    private boolean isPullDownRefresh = false;

    /**
     * Starts with a null uid, so isAdmin is false until the first query fills it. It is updated in
     * place, never replaced.
     */
    UiAlbumMemberInfo adminUiAlbumMemberInfo = new UiAlbumMemberInfo(null, null, null);

    @Override
    protected void initView(View contentView, LayoutInflater inflater) {
        albumId = getAlbumId();
        super.initView(contentView, inflater);
        titleBarView = new TitleBarView(this, getTitleView());
        titleBarView.setLeftBtn(0, R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLeftClick();
            }
        });
        titleBarView.setTitle("成员");
        // Hidden until the admin is known; onUpdateRemoveBtnVisibility sets up the right buttons
        // after the first load.
        titleBarView.getRightBtn().setVisibility(View.GONE);
        titleBarView.show();

        getRecyclerView().setCanPullDown(true);
        getRecyclerView().setCanPullUp(false);
        getRecyclerView().setOnRefreshListener(new PullBaseView.OnRefreshListener() {
            @Override
            public void onHeaderRefresh(PullBaseView refreshView) {
                // The flag tells updateAdapterData or the failure callback to end the header
                // refresh.
                isPullDownRefresh = true;
                queryShareAlbumInfo(albumId);
            }
            @Override
            public void onFooterRefresh(PullBaseView refreshView) {
            }

        });
    }

    @Override
    protected void attachData(ArrayList<BaseRvItemInfo> list) {
        // The passed list is not used; getInfos is filled later, when the query returns.
        queryShareAlbumInfo(albumId);
    }

    public boolean getIsEditing() {
        return isEditing;
    }
    protected void setIsEditing(boolean isEditing) {
        this.isEditing = isEditing;
        // Refreshes right away, so callers that change the map afterwards call onAlbumMemberUpdate
        // again.
        updateView();
    }

    @Override
    public void obtainMessage(int what, Object obj) {
        super.obtainMessage(what, obj);
        if(what == 16) {
            //选中和取消加载时，收集uid到removeSet，并更新右上角移除图标
            if(obj != null) {
                // obj carries a list position as an Integer and is unboxed by the cast.
                onSelectedAlbumMember((int)obj);
            }
        }
    }

    /**
     * Reads the selected flag already set on the item at that position in getInfos. For example,
     * selecting two members leaves two entries and a red badge showing 2; deselecting both empties
     * the map, hides the badge and greys the text.
     */
    private void onSelectedAlbumMember(int selectedPos) {
        BaseRvItemInfo itemInfo = getInfos().get(selectedPos);
        UiAlbumMemberInfo uiAlbumMemberInfo = (UiAlbumMemberInfo)itemInfo.getData();
        if(uiAlbumMemberInfo.getIsSelected() ) {
            uiAlbumMemberInfoMap_to_remove.put(uiAlbumMemberInfo.getUid(), uiAlbumMemberInfo);
        } else {
            uiAlbumMemberInfoMap_to_remove.remove(uiAlbumMemberInfo.getUid());
        }

        if (uiAlbumMemberInfoMap_to_remove.isEmpty()) {
            titleBarView.setRightBtnText("移除");
            titleBarView.getRightBtnFlag().setVisibility(View.INVISIBLE);
            titleBarView.setRightBtnTextColor(Color.parseColor("#CCCCCC"));
        } else {//在右上角显示需要移除的数量
            String str_number = String.format("移除");
            titleBarView.setRightBtnText(str_number);
            titleBarView.getRightBtnFlag().setVisibility(View.VISIBLE);
            titleBarView.getRightBtnFlag().setText(""+ uiAlbumMemberInfoMap_to_remove.size());
            titleBarView.setRightBtnTextColor(Color.parseColor("#FF0000"));
        }
    }

    private void showRemoveDialog() {
        UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
        String title = "要移除这 "+uiAlbumMemberInfoMap_to_remove.size()+" 位成员吗?";
        // The positive button only closes the dialog; removal starts from the negative button.
        builder.setTitle(title).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeDialog.dismiss();
            }
        }).setNegativeButton("移除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Captured before any request is sent, so a callback that finishes early cannot
                // see a smaller total.
                allAlbumMemberCount_to_remove = uiAlbumMemberInfoMap_to_remove.size();
                for(String uid : uiAlbumMemberInfoMap_to_remove.keySet()) {
                    // Each delete uses the current user as the requester and the selected uid,
                    // parsed from its string map key.
                    deleleShareAlbumMember(Long.parseLong(PassportService.getInstance().getUserId()), albumId, Long.parseLong(uid));
                }
            }
        });
        removeDialog = builder.create();
        removeDialog.show();
    }

    /**
     * Called once per delete request, whatever the outcome. For example, with 3 selected, 2
     * successes and 1 failure, the third call sees the counter reach 3 and the two successful uids
     * are removed.
     */
    private void onRemoveShareAlbumMemberFinish(boolean isSuccess, long userId, long albumId, long uid_remove) {
        if(isSuccess) {
            synchronized (this) {
                uids_remove_success.add(uid_remove+"");
            }
        } else {
            QiyiLog.d(tag(), "uid_remove_fail = " + uid_remove);
        }
        if(atomicAlbumMemberCount_remove_finish.incrementAndGet() == allAlbumMemberCount_to_remove ) {
            QiyiLog.d(tag(), "onRemoveShareAlbumMemberFinish, all finish, allAlbumMemberCount_to_remove = " + allAlbumMemberCount_to_remove);
            onRemoveShareAlbumMemberAllFinish();
        }
    }

    /**
     * Removes the succeeded uids from the member map under the lock, posts the UI refresh, and
     * then resets the whole batch state so the next confirmation starts from zero.
     */
    private void onRemoveShareAlbumMemberAllFinish() {
        synchronized (this) {
            Iterator iterator = uids_remove_success.iterator();
            while(iterator.hasNext()) {
                uiAlbumMemberInfoMap.remove(iterator.next());
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeDialog.dismiss();
                // While editing, the map excludes the admin, so removing every other member leaves
                // a count of 1 and editing is left through onLeftClick.
                if(getMemberCount() <= 1) {//只剩下admin，退出
                    onLeftClick();
                    return;
                }
                titleBarView.getRightBtnFlag().setVisibility(View.INVISIBLE);
                titleBarView.setRightBtnTextColor(Color.parseColor("#CCCCCC"));
                onAlbumMemberUpdate();
            }
        });

        uiAlbumMemberInfoMap_to_remove.clear();
        synchronized (this) {
            uids_remove_success.clear();
        }
        allAlbumMemberCount_to_remove = 0;
        atomicAlbumMemberCount_remove_finish.set(0);
    }

    private boolean isAdmin() {
        return isAdmin(PassportService.getInstance().getUserId());
    }
    /**
     * Returns false when either uid is null, for example before the first successful query.
     */
    public boolean isAdmin(String userId){
        String adminUid = adminUiAlbumMemberInfo.getUid();
        if(adminUid != null && userId != null) {
            return userId.contentEquals(adminUid);
        }
        return false;
    }
    private long getAlbumId() {
        String albumidStr = getSchemeParams("ablumid");
        // Long.parseLong throws NumberFormatException when the parameter is absent or not numeric.
        long albumId = Long.parseLong(albumidStr);
        QiyiLog.d(tag(), "ablumid = " + albumId);
        return albumId;
    }

    /**
     * Rebuilds getInfos from the map in insertion order and skips null values, so the admin shows
     * first whenever it is first in the map.
     */
    private void updateAdapterData() {
        if(uiAlbumMemberInfoMap == null) {
            QiyiLog.d(tag(), "updateData, uiAlbumMemberInfoMap is null");
            return;
        }
        if(!getInfos().isEmpty()) {
            getInfos().clear();
        }
        QiyiLog.d(tag(), "updateData: uiAlbumMemberInfoMap.size() = " + uiAlbumMemberInfoMap.size());
        for(Map.Entry<String, UiAlbumMemberInfo> entry : uiAlbumMemberInfoMap.entrySet()) {
            if(entry != null && entry.getValue() != null) {
                getInfos().add(new BaseRvItemInfo(entry.getValue(), 36));
            }
        }
        updateView();
        if(isPullDownRefresh) {
            getRecyclerView().onHeaderRefreshComplete();
            isPullDownRefresh = false;
        }
    }

    /**
     * Copies the fields into the existing admin object, so other code holding it sees the new
     * values. On the first load the old uid is null, so onAdminChanged runs.
     */
    private void setAdminUiAlbumMemberInfo(UiAlbumMemberInfo uiAlbumMemberInfo) {
        String oldAdminUid = adminUiAlbumMemberInfo.getUid();
        String newAdminUid = uiAlbumMemberInfo.getUid();
        adminUiAlbumMemberInfo.setUid(uiAlbumMemberInfo.getUid());
        adminUiAlbumMemberInfo.setNickname(uiAlbumMemberInfo.getNickname());
        adminUiAlbumMemberInfo.setUsericon(uiAlbumMemberInfo.getUsericon());
        adminUiAlbumMemberInfo.setIsSelected(uiAlbumMemberInfo.getIsSelected());

        if(oldAdminUid != null && newAdminUid != null && newAdminUid.contentEquals(oldAdminUid)) {//admin没变

        } else {
            onAdminChanged();
        }
    }

    private void onAdminChanged(){
        onUpdateRemoveBtnVisibility();
    }
    /**
     * Order matters: the buttons are set first, then the list, then the title. Outside editing,
     * three members give the title with 3 in parentheses; an empty map gives the plain title.
     */
    private void onAlbumMemberUpdate() {
        onUpdateRemoveBtnVisibility();
        updateAdapterData();
        String titleStr = null;
        if (getIsEditing()) {
            titleStr = "移除成员";
        } else {
            titleStr = uiAlbumMemberInfoMap.isEmpty() ? "成员" : String.format("成员（%d）", uiAlbumMemberInfoMap.size());
        }
        titleBarView.setTitle(titleStr);
    }

    /**
     * Adds one when the admin uid is missing from the map, as it is while editing. Two non-admin
     * entries without the admin give 3.
     */
    private int getMemberCount() {
        int memberCount = 1;
        if(uiAlbumMemberInfoMap.containsKey(adminUiAlbumMemberInfo.getUid())) {
            memberCount = uiAlbumMemberInfoMap.size();
        } else {
            memberCount = uiAlbumMemberInfoMap.size() + 1;
        }
        return memberCount;
    }
    /**
     * An admin with other members gets the remove button plus an extra add button. Everyone else
     * gets a single add button in the right slot, with the extra button hidden.
     */
    private void onUpdateRemoveBtnVisibility() {
        if(! getIsEditing()) {
            titleBarView.getRightBtnFlag().setVisibility(View.GONE);
        }
        if (isAdmin() && getMemberCount() > 1) {//只剩下admin自己时，隐藏移除成员按钮
            titleBarView.setRightBtn(0, R.drawable.icon_member_list_remove, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRightClick();
                }
            });
            if (getIsEditing()) {
                titleBarView.setRightBtnText("移除");
            }
            titleBarView.addExtraRightBtn(R.drawable.icon_member_list_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInviteView(albumId+"");
                }
            });
        } else {
            titleBarView.getExtraRightBtn().setVisibility(View.INVISIBLE);
            titleBarView.setRightBtn(0, R.drawable.icon_member_list_add, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showInviteView(albumId+"");
                }
            });
        }
    }

    /**
     * While editing, a click opens the confirmation only if something is selected. Otherwise it
     * switches to editing.
     */
    private void onRightClick() {
        if(getIsEditing()) {//点击移除成员按钮
            if (!uiAlbumMemberInfoMap_to_remove.isEmpty()) {
                showRemoveDialog();
            }
        } else {//移除成员按钮，非编辑状态
            // Pull-down is disabled while editing and enabled again in onLeftClick.
            getRecyclerView().setCanPullDown(false);

            setIsEditing(true);

            titleBarView.setLeftBtnImage(R.drawable.icon_close);
            titleBarView.setTitle("移除成员");
            titleBarView.getRightBtnFlag().setVisibility(View.INVISIBLE);
            titleBarView.getRightBtn().setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            titleBarView.setExtraRightBtnVisibility(View.INVISIBLE);
            titleBarView.setRightBtnText("移除");
            titleBarView.setRightBtnTextColor(Color.parseColor("#CCCCCC"));

            // The admin is taken out of the map so it can be neither listed nor selected;
            // getMemberCount makes up for its absence.
            uiAlbumMemberInfoMap.remove(adminUiAlbumMemberInfo.getUid());

            onAlbumMemberUpdate();
        }

    }
    /**
     * While editing, it restores the normal title bar and the member map. Otherwise it closes the
     * activity.
     */
    private void onLeftClick() {
        if(getIsEditing()) {//退出编辑状态
            titleBarView.getRightBtnFlag().setVisibility(View.GONE);
            titleBarView.setLeftBtnImage(R.drawable.icon_back);
            titleBarView.setTitle(uiAlbumMemberInfoMap.isEmpty() ? "成员" : String.format("成员（%d）", uiAlbumMemberInfoMap.size()));
            titleBarView.setRightBtnImage(R.drawable.icon_member_list_remove);
            titleBarView.setRightBtnTextColor(Color.parseColor("#000000"));
            titleBarView.setExtraRightBtnVisibility(View.VISIBLE);
            titleBarView.getRightBtn().setGravity(Gravity.CENTER);

            setIsEditing(false);
            uiAlbumMemberInfoMap_to_remove.clear();
            // A new LinkedHashMap with the admin put first, so the admin is at the top of the
            // rebuilt list.
            Map uiAlbumMemberInfoMap_new = new LinkedHashMap();
            uiAlbumMemberInfoMap_new.put(adminUiAlbumMemberInfo.getUid(), adminUiAlbumMemberInfo);
            uiAlbumMemberInfoMap_new.putAll(uiAlbumMemberInfoMap);
            uiAlbumMemberInfoMap = uiAlbumMemberInfoMap_new;
            onAlbumMemberUpdate();

            getRecyclerView().setCanPullDown(true);
            // The items wrap the same objects held in the map, so clearing their flags means the
            // next editing session starts with nothing selected.
            for(int i = 0; i < getInfos().size(); i++) {
                if(getInfos().get(i).getData() != null) {
                    ((UiAlbumMemberInfo)getInfos().get(i).getData()).setIsSelected(false);
                }
            }

        } else {
            finishActivity();
        }
    }

    private void queryShareAlbumInfo(long albumId) {
        // The requester id is the current user, parsed from its string form.
        LemonApi.getInstance().queryShareAlbumInfo(Long.parseLong(PassportService.getInstance().getUserId()), albumId, new BaseRetrofit2Callback<ShareAlbumBean>() {
            @Override
            public void onSuccessful(Call<ShareAlbumBean> call, Response<ShareAlbumBean> response) {
                QiyiLog.d(tag() , ": queryShareAlbumInfo onSuccessful");
                ShareAlbumBean shareAlbumBean = response.body();
                if(shareAlbumBean != null) {
                    final List<ShareAlbumBean.UserInfoAbstract> memberIdList = shareAlbumBean.data.memberIdList;
                    if(memberIdList == null  || memberIdList.isEmpty()) {
                        return;
                    }
                    // The server's first member is treated as the album admin.
                    final UiAlbumMemberInfo adminUiAlbumMemberInfo = memberIdList.get(0).toUiAlbumMemberInfo();

                    // The map, the admin and the title are all updated on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared and refilled, keyed by the uid string; if a uid appears
                            // twice, its later entry replaces the earlier value but keeps the
                            // first position.
                            uiAlbumMemberInfoMap.clear();
                            for(ShareAlbumBean.UserInfoAbstract userInfoAbstract : memberIdList) {
                                uiAlbumMemberInfoMap.put(Long.toString(userInfoAbstract.uid), userInfoAbstract.toUiAlbumMemberInfo());
                            }
                            setAdminUiAlbumMemberInfo(adminUiAlbumMemberInfo);
                            onAlbumMemberUpdate();
                        }
                    });
                }
            }

            @Override
            public void onFail(Call<ShareAlbumBean> call, Throwable t, Response<ShareAlbumBean> response) {
                QiyiLog.d(tag() , ": queryShareAlbumInfo onFail");
                if(response != null && response.code() != 200) {
                    QiyiLog.d(tag() , ": queryShareAlbumInfo onFail: response.code() = " + response.code());
                }
                // On failure only the pull header is completed; the map and the list stay as they
                // were.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isPullDownRefresh) {
                            getRecyclerView().onHeaderRefreshComplete();
                            isPullDownRefresh = false;
                        }
                    }
                });
            }
        });
    }

    /**
     * Both callbacks report to onRemoveShareAlbumMemberFinish, so failed requests still count
     * toward finishing the batch.
     */
    private void deleleShareAlbumMember(final long userId, final long albumId, final long uid_remove) {
        LemonApi.getInstance().deleteShareAlbumMember(userId, albumId, uid_remove, new BaseRetrofit2Callback<CommonBean>() {
            @Override
            public void onSuccessful(Call<CommonBean> call, Response<CommonBean> response) {
                QiyiLog.d(tag(), ": deleleShareAlbumMember onSuccessful");
                onRemoveShareAlbumMemberFinish(true, userId, albumId, uid_remove);
            }

            @Override
            public void onFail(Call<CommonBean> call, Throwable t, Response<CommonBean> response) {
                QiyiLog.d(tag(), ": deleleShareAlbumMember onFail");
                if(response != null && response.code() != 200) {
                    QiyiLog.d(tag(), ": deleleShareAlbumMember onFail: response.code() = " + response.code());
                }
                onRemoveShareAlbumMemberFinish(false, userId, albumId, uid_remove);
            }
        });
    }

    private void queryUsersInfo(String uids) {
        LemonApi.getInstance().queryUsersInfo(null, uids, new BaseRetrofit2Callback<UserInfoBean>() {
            @Override
            public void onSuccessful(Call<UserInfoBean> call, Response<UserInfoBean> response) {

            }

            @Override
            public void onFail(Call<UserInfoBean> call, Throwable t, Response<UserInfoBean> response) {
                // Failures are only logged; the response code is logged only when a response
                // exists and is not 200.
                QiyiLog.d(tag(), ": queryUsersInfo onFail");
                if(response != null && response.code() != 200) {
                    QiyiLog.d(tag(), ": queryUsersInfo onFail: response.code() != 200");
                }
            }
        });
    }
    /**
     * Joins the values with commas, so {3, 7, 9} gives "3,7,9". A null array gives null. Index 0
     * is read before the loop, so the array must have at least one element.
     */
    private String arrayToString(long[] longs) {
        if(longs == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(longs[0]);
        for(int i = 1; i < longs.length; i++) {
            stringBuilder.append("," + longs[i]);
        }
        return stringBuilder.toString();
    }

    /**
     * Created once over the fragment's root view. The album id is updated on every call, even when
     * the view is already showing.
     */
    private void showInviteView(String albumId) {
        if(inviteView == null) {
            inviteView = new InviteView(this, (ViewGroup)getView());
        }
        inviteView.setAlbumId(albumId);
        if(inviteView.isShowing()) {
            return;
        }
        inviteView.show();
    }
    private void hideInviteView() {
        // Does nothing when the invite view was never created or is not showing.
        if(inviteView == null || !inviteView.isShowing()) {
            return;
        }
        inviteView.dismiss();
    }

    @Override
    protected String tag() {
        return "AlbumMemberManageFragment";
    }

}
