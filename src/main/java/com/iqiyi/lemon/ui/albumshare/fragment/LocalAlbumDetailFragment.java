/*
 * Reuses AlbumFragment to show one local album in a mode that is always selecting, with the title
 * bar, info and bottom view hidden. The constructor sets the album and display flags, and the
 * owner drives the fragment through clear, refresh, showEditingView and the shade overlay methods.
 * Date and place selections are capped so that a batch never takes the selection past 20 items. A
 * group over the limit is unticked and its row redrawn before the base handler can run.
 */
package com.iqiyi.lemon.ui.albumshare.fragment;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.lemon.ui.album.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.album.fragment.AlbumFragment;
import com.iqiyi.lemon.ui.album.manager.AlbumDataManager;
import com.iqiyi.lemon.ui.albumshare.view.ShadeView;

@SuppressLint("ValidFragment")
public class LocalAlbumDetailFragment extends AlbumFragment {

    private ShadeView shadeView;

    /**
     * The album id arrives through a constructor argument instead of fragment arguments, which the
     * ValidFragment lint check flags.
     */
    @SuppressLint("ValidFragment")
    public LocalAlbumDetailFragment(String albumId) {

        setAlbumId(albumId);
        setUnfold(true);
        //不展示相册详情信息
        setShowInfo(false);
        setShowBottomView(false);
        // The inherited isEditing field is set here and by showEditingView, while the isEditing()
        // override returns true regardless.
        isEditing = true;
    }

    @Override
    public void initView(View rootView, LayoutInflater inflater) {
        super.initView(rootView, inflater);

        hideTitleBar();

    }

    @Override
    public String getAlbumId() {

        logDebug("getAlbumId:albumId = " + albumId);
        return albumId;
    }

    public void setAlbumId(String albumId) {

        logDebug("setAlbumId:albumId = " + albumId);
        this.albumId = albumId;
    }

    public void clear() {
        // Hides the no-photo view and empties the list; refresh() then reloads by passing that
        // same list to attachData.
        hideNoPhotoView();
        getInfos().clear();
        updateView();
    }

    public void refresh() {
        attachData(getInfos());
    }

    @Override
    public boolean isEditing() {

        return true;
    }

    @Override
    public void showEditingView(boolean isAlbumEditing) {

        isEditing = isAlbumEditing;

        updateView();
    }

    public void setShadeViewCLick(View.OnClickListener clickListener) {
        // Creates the shade lazily, the same way showShadeView does, so a click listener can be
        // attached before the shade is first shown.
        if (shadeView == null) {

            shadeView = new ShadeView(this, getBodyView());
        }

        shadeView.setOnclickListener(clickListener);

    }

    //相册主页视图遮罩层显示
    public void showShadeView() {

        if (shadeView == null) {

            shadeView = new ShadeView(this, getBodyView());
        }

        if (!shadeView.isShowing()) {
            shadeView.show();
        }
    }

    //相册主页视图遮罩层隐藏
    public void hideShadeView() {

        if (shadeView != null) {

            if (shadeView.isShowing()) {
                shadeView.dismiss();
            }
        }
    }


    /**
     * Overridden empty, so no no-photo title bar setup runs for this fragment.
     */
    @Override
    protected void setNoPhotoTitleBar() {

    }


    @Override
    protected void chooseDate(Object obj) {
        if (obj != null && getInfos() != null) {
            UiMediaInfo mediaInfo = (UiMediaInfo) obj;

            if (mediaInfo.isDateSelected()) {
                // Counts the album's items for that date (place null) plus those already selected;
                // for example, 15 on the date with 6 selected gives 21 > 20, so the tick is
                // undone.
                if (AlbumDataManager.getInstance().getAlbumPoiItems(mediaInfo.getAlbumId(), mediaInfo.getDate(), null).size() + getSelectedCount() > 20) {
                    showLocalToast("一次最多勾选20个");

                    //时间view取消状态
                    mediaInfo.setDateSelected(false);

                    // Finds the first type 21 row with the same date and place, clears its place,
                    // item and date flags, and redraws only that row.
                    for (int i = 0; i < getInfos().size(); i++) {
                        if (getInfos().get(i).getViewType() == 21) {
                            UiMediaInfo temp = (UiMediaInfo) getInfos().get(i).getData();

                            if (temp.getDate().equals(mediaInfo.getDate()) && temp.getPlace().equals(mediaInfo.getPlace())) {
                                temp.setPlaceSelected(false);
                                temp.setSelected(false);
                                temp.setDateSelected(false);
                                updateViewByPosition(i);
                                break;
                            }

                        }
                    }

                    return;
                }

            }
        }
        // Under the limit, or when unticking, the base class applies the selection.
        super.chooseDate(obj);
    }

    @Override
    protected void choosePlace(Object obj) {
        if (obj != null && getInfos() != null) {
            UiMediaInfo mediaInfo = (UiMediaInfo) obj;
            if (mediaInfo.isPlaceSelected()) {
                // Same limit, but counting only the items at this date and place.
                if (AlbumDataManager.getInstance().getAlbumPoiItems(mediaInfo.getAlbumId(), mediaInfo.getDate(), mediaInfo.getPlace()).size() + getSelectedCount() > 20) {
                    showLocalToast("一次最多勾选20个");

                    //时间view取消状态
                    mediaInfo.setDateSelected(false);

                    for (int i = 0; i < getInfos().size(); i++) {
                        if (getInfos().get(i).getViewType() == 21) {
                            UiMediaInfo temp = (UiMediaInfo) getInfos().get(i).getData();

                            if (temp.getDate().equals(mediaInfo.getDate()) && temp.getPlace().equals(mediaInfo.getPlace())) {
                                temp.setPlaceSelected(false);
                                temp.setSelected(false);
                                temp.setDateSelected(false);
                                updateViewByPosition(i);
                                break;
                            }

                        }
                    }

                    return;
                }
            }
        }
        // Under the limit, or when unticking a place, the base class applies the selection.
        super.choosePlace(obj);
    }

    @Override
    protected String tag() {

        return "LocalAlbumDetailFragment";
    }
}
