/*
 * Hosts the full-screen picker. It reads scheme parameters and stacks a
 * LocalAlbumSelectDetailFragment and a LocalAlbumSelectListFragment in one container, with the
 * list hidden at first. Tapping the title or the arrow toggles the list and puts a shade over the
 * detail; choosing an album points the detail at it and reloads it after 300 ms. For types other
 * than 2, the detail's selection callback replaces fileAlbumMap, rebuilds the per-album countMap
 * shared with the list, and updates the counter on the right button. finishActivity returns the
 * selected files as JSON under intent_local_album_files and clears the selection flags in every
 * album. Type 2 returns the one tapped item at once.
 */
package com.iqiyi.lemon.ui.localalbum.selector.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.common.widget.UiHandler;
import com.iqiyi.lemon.service.netstate.NetstateService;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.fragment.LocalAlbumDetailFragment;
import com.iqiyi.lemon.ui.localalbum.manager.LocalAlbumDataManager;
import com.iqiyi.lemon.ui.localalbum.selector.view.LocalAlbumTitleBarView;
import com.iqiyi.lemon.ui.localalbum.utils.DataUtil;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.StatusBarUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

//分享相册选择界面
//分享到相册选择界面
//共享相册选择界面
public class LocalAlbumSelectFragment extends BaseFragment {

    private RelativeLayout rl_title;
    private RelativeLayout rl_fragment;
    private LocalAlbumSelectListFragment localAlbumSelectListFragment;
    private LocalAlbumSelectDetailFragment localAlbumSelectDetailFragment;
    private LocalAlbumTitleBarView titleBarView;

    /**
     * Maps album id to the number of selected files in it; the same instance is handed to the list
     * fragment, so it is rebuilt in place and never replaced.
     */
    private HashMap<String,Integer> countMap;
    /**
     * Keys are file keys looked up with getMediaInfoFromCache, and values are album ids; the whole
     * map is replaced by each selection callback.
     */
    private HashMap<String,String> fileAlbumMap;
    private String albumId;//相册id
    private String localAlbumId;//本地相册id
    private String albumName;//相册名称

    /**
     * Mirrors fileAlbumMap's size; finishActivity sets a result only while it is above zero.
     */
    private int count = 0;
    private int type = 0;// type ~ 0 相册选择，1 共享相册选择，2 分享选择

    @Override
    protected void initView(View view, LayoutInflater inflater) {

        // The key is read exactly as "ablumid", so callers must use the same key. In type 0 the
        // files of this album are disabled, and getSelectedFiles stamps this id onto every
        // returned file.
        albumId = getSchemeParams("ablumid");//相册id

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        StatusBarUtil.setStatusBarIcon((BaseActivity) getContext(), true,false);

        // Raises the main thread's priority to the maximum for as long as that thread lives.
        Looper.getMainLooper().getThread().setPriority(Thread.MAX_PRIORITY);

        rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
        rl_fragment = (RelativeLayout) view.findViewById(R.id.rl_fragment);

        titleBarView = new LocalAlbumTitleBarView(getContext(),rl_title);
        titleBarView.setLeftBtn(0,R.drawable.icon_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finishActivity(true);
            }
        });
        ArrayList<UiAlbumInfo> uiAlbumInfos = LocalAlbumDataManager.getInstance().getAllAlbums();
        //分享相册选择界面
        String from_type = getSchemeParams("from_type");  //接收key
        // A missing or invalid from_type leaves type 0; a valid but non-numeric string makes
        // Integer.parseInt throw NumberFormatException.
        if (StringUtil.isValid(from_type)) {

            type = Integer.parseInt(from_type);
        }

        titleBarView.setRightBtnText(""); //默认不要显示
        titleBarView.show();

        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        // Index 0 is never considered. The entry at index 1 is the default, then the first entry
        // from index 1 whose id DataUtil.isNumeric accepts wins; for example, if index 1 fails and
        // index 2 passes, index 2 is used.
        localAlbumId = uiAlbumInfos.get(1).getId();
        albumName = uiAlbumInfos.get(1).getName();
        for (int i = 1; i < uiAlbumInfos.size(); i++){
            if (DataUtil.isNumeric(uiAlbumInfos.get(i).getId())){
                localAlbumId = uiAlbumInfos.get(i).getId();
                albumName = uiAlbumInfos.get(i).getName();
                break;
            }
        }
        localAlbumSelectDetailFragment = new LocalAlbumSelectDetailFragment(localAlbumId);
        localAlbumSelectDetailFragment.setType(type);
        if (type != 2) {
            // Not registered for type 2, whose item callback is set in the switch below instead.
            localAlbumSelectDetailFragment.setCallback(new LocalAlbumDetailFragment.Callback() {
                @Override
                public void onSelectChange(String id, HashMap<String,String> map) {

                    fileAlbumMap = map;
                    // updateCountMap reads the new fileAlbumMap directly, so it must run after the
                    // assignment above.
                    updateCountMap();
                    count= 0;
                    if (fileAlbumMap != null){

                        count = fileAlbumMap.size();
                    }

                    // Example: 3 selected files give a pink, enabled button labelled "3"; zero
                    // gives grey, disabled and blank.
                    if (count > 0){
                        titleBarView.getExtraRightBtn().setTextColor(getResources().getColor(R.color.textPink));
                        titleBarView.getExtraRightBtn().setEnabled(true);
                        titleBarView.setRightBtnText(fileAlbumMap.size() + "");
                    } else{
                        titleBarView.getExtraRightBtn().setTextColor(getResources().getColor(R.color.colorC));
                        titleBarView.getExtraRightBtn().setEnabled(false);
                        titleBarView.setRightBtnText(""); //默认不要显示
                    }
                }
            });
        }

        countMap = new HashMap<>();
        localAlbumSelectListFragment = new LocalAlbumSelectListFragment();
        localAlbumSelectListFragment.setCountMap(countMap);
        localAlbumSelectListFragment.setType(type);
        localAlbumSelectListFragment.setCallback(new LocalAlbumSelectListFragment.Callback() {
            @Override
            public void onSelectedAlbum(String id, String name) {

                // A valid id and name mean an album was chosen; anything else is treated as a back
                // or close request.
                if (StringUtil.isValid(id) && StringUtil.isValid(name)) {
                    hideAlbumListFragment();

                    albumName = name;
                    titleBarView.setTitle(albumName);
                    localAlbumSelectDetailFragment.setAlbumId(id);
                    localAlbumSelectDetailFragment.clear();

                    // The timeline is hidden for the all-person album and for the share flow, and
                    // shown otherwise.
                    if (albumName.equals(LocalAlbumDataManager.getInstance().getAllPersonAlbumName()) || type==2){//不显示人物相册内的时间轴
                        localAlbumSelectDetailFragment.setShowTimeline(false);
                    }else {
                        localAlbumSelectDetailFragment.setShowTimeline(true);
                    }
                    localAlbumSelectDetailFragment.setUnfold(true);
                    UiHandler uiHandler = new UiHandler();
                    // The reload is posted 300 ms after clear() has emptied the detail list.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            localAlbumSelectDetailFragment.refresh();
                        }
                    },300);
                } else {
                    //相册列表显示时收起列表，否则结束此页面
                    if(!localAlbumSelectListFragment.isHidden()) {

                        hideAlbumListFragment();
                    } else {

                        finishActivity(true);
                    }
                }
            }
        });

        // Type-specific wiring runs after the generic setup, so the type 2 item callback and the
        // extra buttons for types 0 and 1 are added here.
        switch (type){

            case 2://从分享进入
                localAlbumSelectDetailFragment.setCallback(new LocalAlbumSelectDetailFragment.Callback() {
                    @Override
                    public void onSelectedItem(UiMediaInfo uiMediaInfo) {

                        Intent intent = new Intent();
                        ArrayList<UiMediaInfo> mediaInfos = new ArrayList<>();
                        mediaInfos.add(uiMediaInfo);
                        intent.putExtra("intent_local_album_files", JsonUtil.toJsonString(mediaInfos));
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        // Calls the base finish directly, skipping this class's finishActivity, so
                        // the selection flags are not cleared and the result set above is kept.
                        LocalAlbumSelectFragment.super.finishActivity();
                        getActivity().overridePendingTransition(R.anim.slide_no, R.anim.local_album_slide_down);
                    }
                });
                localAlbumSelectDetailFragment.setShowTimeline(false);
                titleBarView.getRightBtn().setVisibility(View.INVISIBLE);
                titleBarView.getExtraRightBtn().setVisibility(View.INVISIBLE);
                break;

            case 1://共享相册选择

                titleBarView.addExtraRightBtn(getContext().getResources().getString(R.string.common_upload), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        StatisticService.getInstance().OnRseatClick(getStatisticCe(),"sharealbumdetails","","clickupload");//共享相册详情点上传

                        // The screen closes with its result only if NetstateService runs the
                        // Runnable after its network check.
                        NetstateService.checkNetCanDownloadUpload(getActivity(), new Runnable() {
                            @Override
                            public void run() {

                                finishActivity(false);
                            }
                        });
                    }
                });
                break;

            case 0://相册选择

                //禁用当前相册内的文件，并展示添加按钮
                localAlbumSelectDetailFragment.disableUiMediaInfosByAlbumId(albumId);
                // The counter and the enabled state of this extra button are later driven by the
                // selection callback.
                titleBarView.addExtraRightBtn(getContext().getResources().getString(R.string.common_add), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        finishActivity(false);
                    }
                });
                break;
        }

        // Both fragments share rl_fragment, with the list added second so that it sits above the
        // detail.
        fragmentTransaction.add(R.id.rl_fragment,localAlbumSelectDetailFragment);
        fragmentTransaction.add(R.id.rl_fragment,localAlbumSelectListFragment);
        fragmentTransaction.commitAllowingStateLoss();

        //添加顶部标题点击事件及小箭头点击事件
        View.OnClickListener selectAlbumListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (localAlbumSelectListFragment.isHidden()) {
                    showAlbumListFragment();
                } else {
                    hideAlbumListFragment();
                }
            }
        };
        titleBarView.addRightToTitleView(R.drawable.icon_arrow, selectAlbumListener);
        titleBarView.setTitle(albumName, selectAlbumListener);

        // Starts with the list hidden, the detail shown and the arrow unrotated.
        show();
    }

    public int getType() {
        return type;
    }

    private void show(){

        titleBarView.getRightToTitleView().setRotation(0);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(localAlbumSelectListFragment);
        transaction.show(localAlbumSelectDetailFragment);
        transaction.commitAllowingStateLoss();
    }

    private void hideAlbumListFragment(){

        // The guard stops a hide, its animation and the shade dismissal from running twice; the
        // arrow rotation 0 marks the list as closed.
        if(!localAlbumSelectListFragment.isHidden()) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_down, R.anim.slide_up);
            titleBarView.getRightToTitleView().setRotation(0);
            fragmentTransaction.hide(localAlbumSelectListFragment);
            fragmentTransaction.commitAllowingStateLoss();

            localAlbumSelectDetailFragment.hideShadeView();
        }
    }

    private void showAlbumListFragment(){

        if(localAlbumSelectListFragment.isHidden()) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_down, R.anim.slide_up);
            // Rotation 180 marks the list as open; hideAlbumListFragment and show() set it back to
            // 0.
            titleBarView.getRightToTitleView().setRotation(180);
            fragmentTransaction.show(localAlbumSelectListFragment);
            fragmentTransaction.commitAllowingStateLoss();

            // Tapping the shade over the detail closes the list, just like tapping the title
            // again.
            localAlbumSelectDetailFragment.setShadeViewCLick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAlbumListFragment();
                }
            });
            localAlbumSelectDetailFragment.showShadeView();
        }
    }

    /**
     * Example: {a→X, b→X, c→Y} gives {X:2, Y:1}. fileAlbumMap must already be set by the caller.
     */
    private void updateCountMap(){

        countMap.clear();

        for (String key: fileAlbumMap.keySet()) {

            String value = fileAlbumMap.get(key);
            if (countMap.containsKey(value)){
                countMap.put(value,countMap.get(value) + 1);
            }
            else {
                countMap.put(value,1);
            }
        }
    }

    /**
     * Builds cached UiMediaInfo objects for each selected key, overwriting their album id with the
     * target album when one was passed in.
     */
    private ArrayList<UiMediaInfo> getSelectedFiles(){
        ArrayList<UiMediaInfo> uiMediaInfos = new ArrayList<>();
        if (fileAlbumMap != null){

            for (String url : fileAlbumMap.keySet()) {
                UiMediaInfo uiMediaInfo = LocalAlbumDataManager.getInstance().getMediaInfoFromCache(url);
                if (albumId != null) {
                    uiMediaInfo.setAlbumId(albumId);
                }
                uiMediaInfos.add(uiMediaInfo);
            }
        }
        return uiMediaInfos;
    }

    public void finishActivity(boolean isCancel){
        // A result is set only for a non-cancel finish with at least one file; cancel or an empty
        // selection leaves the activity result unset.
        if (count > 0 && !isCancel){
            Intent intent = new Intent();
            intent.putExtra("intent_local_album_files", JsonUtil.toJsonString(getSelectedFiles()));
            getActivity().setResult(Activity.RESULT_OK, intent);
        }

        // Date, place and item flags are cleared in every album, and then in the all-person album,
        // so the next selection session starts with nothing selected.
        ArrayList<UiAlbumInfo> uiAlbumInfos = LocalAlbumDataManager.getInstance().getAllAlbums();
        if (uiAlbumInfos != null) {
            for (int i = 0; i < uiAlbumInfos.size(); i++){
                UiAlbumInfo uiAlbumInfo = uiAlbumInfos.get(i);
                if (uiAlbumInfo.getUiMediaInfos() != null){
                    for (int j = 0; j < uiAlbumInfo.getUiMediaInfos().size() ; j++) {
                        UiMediaInfo uiMediaInfo = uiAlbumInfo.getUiMediaInfos().get(j);
                        if (uiMediaInfo != null) {
                            uiMediaInfo.setDateSelected(false);
                            uiMediaInfo.setPlaceSelected(false);
                            uiMediaInfo.setSelected(false);
                        }
                    }
                }
            }
        }

        UiAlbumInfo uiAlbumInfo = LocalAlbumDataManager.getInstance().getAllPersonAlbumInfo();
        if (uiAlbumInfo != null && uiAlbumInfo.getUiMediaInfos() != null) {
            for (int j = 0; j < uiAlbumInfo.getUiMediaInfos().size(); j++) {
                UiMediaInfo uiMediaInfo = uiAlbumInfo.getUiMediaInfos().get(j);
                if (uiMediaInfo != null) {
                    uiMediaInfo.setDateSelected(false);
                    uiMediaInfo.setPlaceSelected(false);
                    uiMediaInfo.setSelected(false);
                }
            }
        }

        super.finishActivity();
        // The same slide-down exit animation is used on every finish path in this class.
        getActivity().overridePendingTransition(R.anim.slide_no, R.anim.local_album_slide_down);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.layout_fragment;
    }

    @Override
    protected String tag() {
        return "LocalAlbumSelectFragment";
    }

    public interface Callback{
        void onCancel();
        void onFinish();
    }
}
