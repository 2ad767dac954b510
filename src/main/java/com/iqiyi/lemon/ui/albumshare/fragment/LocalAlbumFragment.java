/*
 * Presents a local media picker: a title bar with a close button, an upload button and a tappable
 * title, and two child fragments stacked in one container, an album detail grid and an album list
 * that drops over it. Selection changes arrive from the detail fragment's callback as a
 * file-to-album map; updateCountMap turns that map into per-album counts in countMap. countMap is
 * the same object the list fragment reads when it is shown. Picking an album in the list hides the
 * list, points the detail fragment at that album and refreshes it. Upload tags the selected files
 * with the target album and queues them, and every exit resets the selection flags of the selected
 * media.
 */
package com.iqiyi.lemon.ui.albumshare.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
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
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.album.fragment.AlbumFragment;
import com.iqiyi.lemon.ui.album.manager.AlbumDataManager;
import com.iqiyi.lemon.ui.album.utils.DataUtil;
import com.iqiyi.lemon.ui.albumshare.model.AlbumShareDataManager;
import com.iqiyi.lemon.ui.albumshare.view.LocalAlbumTitleBarView;
import com.iqiyi.lemon.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalAlbumFragment extends BaseFragment {

    private RelativeLayout rl_title;
    private RelativeLayout rl_fragment;
    private LocalAlbumTitleBarView titleBarView;

    private LocalAlbumDetailFragment localAlbumDetailFragment;
    private LocalAlbumListFragment localAlbumListFragment;
    /**
     * Maps each selected file id to the id of the album it came from. It is replaced wholesale on
     * each selection change, and null means nothing is selected.
     */
    private HashMap<String, String> fileAlbumMap;
    /**
     * Created once and handed to the list fragment by reference. It is only ever cleared and
     * refilled, so reassigning it would leave the list reading a stale map.
     */
    private HashMap<String, Integer> countMap;

    private String localAlbumId;
    private String albumName;
    private String albumId;
    /**
     * Number of selected files as of the last selection change. A positive value enables the
     * upload button and makes upload report RESULT_OK.
     */
    private int count = 0;

    @Override
    protected int attachLayoutId() {
        return R.layout.layout_fragment;
    }

    @Override
    protected String tag() {
        return "LocalAlbumFragment";
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        // This is the target album for uploads. The parameter key is used exactly as spelled.
        albumId = getSchemeParams("ablumid");
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        StatusBarUtil.setStatusBarIcon((BaseActivity) getContext(),
                true, false);
        Looper.getMainLooper().getThread().setPriority(Thread.MAX_PRIORITY);
        rl_title = view.findViewById(R.id.rl_title);
        rl_fragment = view.findViewById(R.id.rl_fragment);

        titleBarView = new LocalAlbumTitleBarView(getContext(), rl_title);
        titleBarView.setLeftBtn(0, R.drawable.icon_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        ArrayList<UiAlbumInfo> allAlbums = AlbumDataManager.getInstance().getAllAlbums();
        titleBarView.addExtraRightBtn("上传", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击上传
                StatisticService.getInstance().OnRseatClick(getStatisticCe(), "sharelist",
                        "", "clickupload");
                NetstateService.checkNetCanDownloadUpload(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // Files are queued only when an upload model exists for albumId. Either
                        // way, the activity finishes, and RESULT_OK still follows count alone.
                        if (AlbumShareDataManager.getInstance().getAlbumUploadModel(albumId) != null) {
                            ArrayList<UiMediaInfo> selected = getSelectedFiles();
                            for (UiMediaInfo file : selected) {
                                file.setAlbumId(albumId);
                            }
                            AlbumShareDataManager.getInstance().getAlbumUploadModel(albumId).addUploadFiles(
                                    selected);
                        }
                        if (count > 0) {
                            getActivity().setResult(Activity.RESULT_OK);
                        }
                        finishActivity();
                    }
                });
            }
        });

        titleBarView.setRightBtnText("");
        titleBarView.show();

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The default is the album at index 1, and index 0 is never considered. The scan then
        // takes the first album from index 1 on whose id is numeric. For example, ids [a, "x",
        // "42"] pick "42", while ids [a, "x", "y"] keep "x".
        localAlbumId = allAlbums.get(1).getId();
        albumName = allAlbums.get(1).getName();
        for (int i = 1; i < allAlbums.size(); i++) {
            if (DataUtil.isNumeric(allAlbums.get(i).getId())) {
                localAlbumId = allAlbums.get(i).getId();
                albumName = allAlbums.get(i).getName();
                break;
            }
        }
        localAlbumDetailFragment = new LocalAlbumDetailFragment(localAlbumId);
        localAlbumDetailFragment.setCallback(new AlbumFragment.Callback() {
            @Override
            public void onSelectChange(String albumId, HashMap<String, String> fileAlbumId) {
                fileAlbumMap = fileAlbumId;
                // Counts are rebuilt before anything else so the list shows fresh numbers the next
                // time it is opened.
                updateCountMap();
                count = 0;
                if (fileAlbumMap != null) {
                    count = fileAlbumMap.size();
                }
                if (count > 0) {
                    titleBarView.getExtraRightBtn().setTextColor(getResources().getColor(R.color.textPink));
                    titleBarView.getExtraRightBtn().setEnabled(true);
                    // The count shows beside the upload button: three selected files give "3", and
                    // zero gives an empty label with the button disabled.
                    titleBarView.setRightBtnText("" + fileAlbumMap.size());
                } else {
                    titleBarView.getExtraRightBtn().setTextColor(getResources().getColor(R.color.colorC));
                    titleBarView.getExtraRightBtn().setEnabled(false);
                    titleBarView.setRightBtnText("");
                }
            }
        });
        countMap = new HashMap<>();
        localAlbumListFragment = new LocalAlbumListFragment();
        localAlbumListFragment.setCountMap(countMap);
        localAlbumListFragment.setCallback(new LocalAlbumListFragment.Callback() {
            @Override
            public void onSelectedAlbum(final String albumId, String name) {
                albumName = name;
                hideAlbumListFragment();
                titleBarView.setTitle(albumName);
                // The detail fragment gets its new album id, cleared content and timeline mode
                // first, so the delayed refresh loads the chosen album with these settings. Only
                // the all-person album, matched by name, hides the timeline.
                localAlbumDetailFragment.setAlbumId(albumId);
                localAlbumDetailFragment.clear();
                if (albumName.equals(AlbumDataManager.getInstance().getAllPersonAlbumName())) {
                    localAlbumDetailFragment.setShowTimeline(false);
                } else {
                    localAlbumDetailFragment.setShowTimeline(true);
                }
                localAlbumDetailFragment.setUnfold(true);
                new UiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        localAlbumDetailFragment.refresh();
                    }
                }, 300);
            }
        });
        ft.add(R.id.rl_fragment, localAlbumDetailFragment);
        // The list is added after the detail fragment into the same container, so its view sits
        // above the grid.
        ft.add(R.id.rl_fragment, localAlbumListFragment);
        ft.commitAllowingStateLoss();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One toggle is shared by the arrow and the title, so tapping either opens or
                // closes the list.
                if (localAlbumListFragment.isHidden()) {
                    showAlbumListFragment();
                } else {
                    hideAlbumListFragment();
                }
            }
        };
        titleBarView.addRightToTitleView(R.drawable.icon_arrow, listener);
        titleBarView.setTitle(albumName, listener);
        // The list is added visible, and this call hides it so the picker opens on the detail
        // grid.
        show();
    }

    /**
     * 显示视频和图片
     */
    private void show() {

        // Arrow rotation tracks list state: 0 means collapsed, 180 means open.
        titleBarView.getRightToTitleView().setRotation(0);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        ft.hide(localAlbumListFragment);
        ft.show(localAlbumDetailFragment);
        ft.commitAllowingStateLoss();

    }

    private void hideAlbumListFragment() {
        // The isHidden guard makes repeat calls harmless. The detail fragment's shade is removed
        // along with the list.
        if (!localAlbumListFragment.isHidden()) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_down, R.anim.slide_up);
            titleBarView.getRightToTitleView().setRotation(0);
            ft.hide(localAlbumListFragment);
            ft.commitAllowingStateLoss();
            localAlbumDetailFragment.hideShadeView();
        }
    }

    private void showAlbumListFragment() {
        if (localAlbumListFragment.isHidden()) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_down, R.anim.slide_up);
            titleBarView.getRightToTitleView().setRotation(180);
            ft.show(localAlbumListFragment);
            ft.commitAllowingStateLoss();
            // While the list is open, a tap on the shade over the grid closes the list.
            localAlbumDetailFragment.setShadeViewCLick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAlbumListFragment();
                }
            });
            localAlbumDetailFragment.showShadeView();
        }
    }

    /**
     * Rebuilds per-album counts, for example {f1:A, f2:A, f3:B} becomes {A:2, B:1}. A null
     * fileAlbumMap leaves the counts empty.
     */
    private void updateCountMap() {
        // The map is cleared in place so the list fragment's reference stays valid. If no files
        // are selected, it is left empty.
        countMap.clear();
        if (fileAlbumMap == null) {
            return;
        }
        for (String fileId : fileAlbumMap.keySet()) {
            String albumId = fileAlbumMap.get(fileId);
            if (countMap.containsKey(albumId)) {
                countMap.put(albumId, countMap.get(albumId) + 1);
            } else {
                countMap.put(albumId, 1);
            }
        }
    }

    /**
     * Collects the cached media info of each selected file. Returns an
     * empty list when nothing is selected.
     */
    private ArrayList<UiMediaInfo> getSelectedFiles() {
        // The order follows HashMap key iteration, not the order in which files were selected.
        // Entries are whatever the cache returns for each id.
        ArrayList<UiMediaInfo> files = new ArrayList<>();
        if (fileAlbumMap != null) {
            for (String fileId : fileAlbumMap.keySet()) {
                UiMediaInfo file = AlbumDataManager.getInstance().getMediaInfoFromCache(fileId);
                files.add(file);
            }
        }
        return files;
    }

    @Override
    public void finishActivity() {
        // Both close and upload end here. The three selection flags are reset on each selected
        // media object before the activity finishes, and null entries are skipped.
        ArrayList<UiMediaInfo> files = getSelectedFiles();
        if (files != null && files.size() > 0) {
            for (int i = 0; i < files.size(); i++) {
                UiMediaInfo mediaInfo = files.get(i);
                if (mediaInfo != null) {
                    mediaInfo.setDateSelected(false);
                    mediaInfo.setPlaceSelected(false);
                    mediaInfo.setSelected(false);
                }
            }
        }
        super.finishActivity();
        // The exit animation is set right after the finish request so it replaces the default
        // transition.
        getActivity().overridePendingTransition(R.anim.slide_no, R.anim.local_album_slide_down);
    }

    public interface Callback {
        void onFinish();

        void onCancel();
    }

}
