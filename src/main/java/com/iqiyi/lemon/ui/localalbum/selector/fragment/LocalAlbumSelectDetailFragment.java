/*
 * Turns the local album detail grid into a picker, with the type set by the host deciding what a
 * tap does. The constructor forces the unfolded, always-selecting layout and hides the info bar
 * and the bottom confirm box. With type 2 a tapped item goes straight to the Callback. With type
 * 1, batch date or place selection is refused when it would push the selection past 20. Other
 * types open a preview activity, whose returned selected flag is applied in onActivityResult. A
 * ShadeView over the body view is shown and hidden by the host while its album list is open.
 */
package com.iqiyi.lemon.ui.localalbum.selector.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.fragment.LocalAlbumDetailFragment;
import com.iqiyi.lemon.ui.localalbum.manager.LocalAlbumDataManager;
import com.iqiyi.lemon.ui.localalbum.selector.view.ShadeView;
import com.iqiyi.lemon.utils.SchemeUtil;

@SuppressLint("ValidFragment")
public class LocalAlbumSelectDetailFragment extends LocalAlbumDetailFragment{

    /**
     * Read only in onItemClick when type is 2, so other types never use it here.
     */
    private Callback callback;
    private int type;// type ~ 0 相册选择，1 共享相册选择，2 分享选择
    /**
     * Created lazily by setShadeViewCLick or showShadeView on first use, anchored on
     * getBodyView().
     */
    private ShadeView shadeView;

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @SuppressLint("ValidFragment")
    public LocalAlbumSelectDetailFragment(String albumId) {

        super();
        setAlbumId(albumId);
        setUnfold(true);
        setShowInfo(false); //筛选界面下不显示底边栏，拍摄时间、拍摄地点、文件大小
        setShowBottomView(false); //筛选界面不显示确定框
        isEditing = true; //筛选界面始终处于编辑选择态
    }

    @Override
    public void initView(View view, LayoutInflater inflater) {

        // Hidden after the base setup because LocalAlbumSelectFragment draws its own title bar
        // above this fragment.
        super.initView(view, inflater);
        hideTitleBar();
    }

    /**
     * Empties the list and redraws it when the host switches album; the new album's items arrive
     * later through refresh().
     */
    public void clear() {
        hideNoPhotoView();
        getInfos().clear();
        updateView();
    }

    /**
     * Re-attaches the current info list; the host posts this 300 ms after clear() and
     * setAlbumId().
     */
    public void refresh(){
        attachData(getInfos());
    }

    /*
    false 只能选择，不能预览
     */
    @Override
    public boolean isEditing() {
        // Depends only on type, not on the isEditing field set by the constructor and
        // showEditingView, so type 2 is select-only with no preview.
        return getType() != 2;
    }

    /*
    true 编辑选择态
     */
    @Override
    public void showEditingView(boolean editing) {

        // Only the field changes here; isEditing() above still answers from type alone.
        isEditing = editing;
        updateView();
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

    public void setShadeViewCLick(View.OnClickListener clickListener){

        // Whichever of this method and showShadeView runs first builds the shade, and the other
        // reuses it.
        if (shadeView == null){

            shadeView = new ShadeView(this, getBodyView());
        }
        shadeView.setOnclickListener(clickListener);
    }

    public void showShadeView(){

        if (shadeView == null){

            shadeView = new ShadeView(this, getBodyView());
        }
        // The isShowing check avoids a second show() while the shade is already up.
        if (!shadeView.isShowing()) {
            shadeView.show();
        }
    }

    public void hideShadeView(){

        // Does nothing if the shade was never built or is already hidden.
        if (shadeView != null && shadeView.isShowing()){
            shadeView.dismiss();
        }
    }

    @Override
    protected void refreshData() {

        super.refreshData();
        // After the base reload, selection-dependent UI is recomputed so that counts match the new
        // data.
        updateViewWhenChooseItem();
    }

    @Override
    protected void chooseDate(Object data){

        // Only the shared-album picker (type 1) enforces the upload limit; other types go straight
        // to the base behaviour.
        if (getType() != 1){
            super.chooseDate(data);
            return;
        }
        if (data != null && getInfos() != null){
            UiMediaInfo uiMediaInfo = (UiMediaInfo)data;
            // The limit is checked only when the tap turned the date on; unselecting never needs
            // it.
            if (uiMediaInfo.isDateSelected()){
                // 共享相册一次最多上传20个文件
                if (LocalAlbumDataManager.getInstance().getAlbumPoiItems(uiMediaInfo.getAlbumId(),uiMediaInfo.getDate(),null).size() + getSelectedCount() > 20){
                    showLocalToast(R.string.album_share_upload_more_than_20_tips);
                    uiMediaInfo.setDateSelected(false);
                    // The matching VIEW_TIME_PLACE header (same date and place) has its flags
                    // cleared, and only that row is redrawn; the loop stops at the first match.
                    for (int i = 0; i < getInfos().size(); i++) {
                        BaseRvItemInfo itemInfo = getInfos().get(i);
                        if (itemInfo.getViewType() == ItemViewType.VIEW_TIME_PLACE){
                            UiMediaInfo mediaInfo = (UiMediaInfo)itemInfo.getData();
                            if (mediaInfo.getDate().equals(uiMediaInfo.getDate()) && mediaInfo.getPlace().equals(uiMediaInfo.getPlace())) {
                                mediaInfo.setPlaceSelected(false);
                                mediaInfo.setSelected(false);
                                mediaInfo.setDateSelected(false);
                                updateViewByPosition(i);
                                break;
                            }
                        }
                    }
                    // Returning before super.chooseDate means none of the date's items get
                    // selected.
                    return;
                }
            }
        }
        super.chooseDate(data);
    }

    @Override
    protected void choosePlace(Object data){

        if (getType() != 1){
            super.choosePlace(data);
            return;
        }
        if (data != null && getInfos() != null){
            UiMediaInfo uiMediaInfo = (UiMediaInfo)data;
            // Same rule as chooseDate, but the count covers only the items with this date and this
            // place.
            if (uiMediaInfo.isPlaceSelected()){
                // 共享相册一次最多上传20个文件
                if (LocalAlbumDataManager.getInstance().getAlbumPoiItems(uiMediaInfo.getAlbumId(),uiMediaInfo.getDate(),uiMediaInfo.getPlace()).size() + getSelectedCount() > 20){
                    showLocalToast(R.string.album_share_upload_more_than_20_tips);
                    uiMediaInfo.setDateSelected(false);
                    for (int i = 0; i < getInfos().size(); i++) {
                        BaseRvItemInfo itemInfo = getInfos().get(i);
                        if (itemInfo.getViewType() == ItemViewType.VIEW_TIME_PLACE){
                            UiMediaInfo mediaInfo = (UiMediaInfo)itemInfo.getData();
                            if (mediaInfo.getDate().equals(uiMediaInfo.getDate()) && mediaInfo.getPlace().equals(uiMediaInfo.getPlace())) {
                                mediaInfo.setPlaceSelected(false);
                                mediaInfo.setSelected(false);
                                mediaInfo.setDateSelected(false);
                                updateViewByPosition(i);
                                break;
                            }
                        }
                    }
                    return;
                }
            }
        }
        super.choosePlace(data);
    }

    /**
     * Remembers the item sent to preview so onActivityResult can apply the returned flag; null
     * when the item was disabled.
     */
    private UiMediaInfo previewMediaInfo;

    @Override
    protected void onItemClick(UiMediaInfo uiMediaInfo) {

        // In the share flow a tap picks the item outright instead of opening a preview.
        if (getType() == 2){ //从分享进入
            if (callback != null) {
                callback.onSelectedItem(uiMediaInfo);
            }
        }
        else {

            boolean isDisable = isFileDisable(uiMediaInfo.getFileId());
            String albumId = uiMediaInfo.getAlbumId();
            int index = uiMediaInfo.getIndex();
            // Disabled files are always reported to the preview as selected, whatever their own
            // flag.
            boolean isSelected = isDisable ? true : uiMediaInfo.isSelected();
            String scheme = SchemeUtil.getSelectPreviewLocalMediadDetailScheme(albumId, index, isSelected, isDisable);
            // The preview's answer comes back through onActivityResult with
            // REQUEST_CODE_INTENT_PREVIEW.
            startActivityForResult(scheme, Constant.REQUEST_CODE_INTENT_PREVIEW);

            if (!isDisable){

                previewMediaInfo = uiMediaInfo;
            } else {

                previewMediaInfo = null;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == Constant.REQUEST_CODE_INTENT_PREVIEW && resultCode == Activity.RESULT_OK) {

            // Results are ignored when there is no pending item or it has since become disabled.
            if (data != null && previewMediaInfo != null && !isFileDisable(previewMediaInfo.getFileId())) {

                // Defaults to the current flag, so a missing extra counts as no change.
                boolean isSelected = data.getBooleanExtra("intent_local_album_file_selected", previewMediaInfo.isSelected());
                logDebug("onActivityResult:isSelected = " + isSelected);
                // previewMediaInfo is cleared only when the flag actually changed; otherwise it
                // stays set.
                if (isSelected != previewMediaInfo.isSelected()){

                    previewMediaInfo.setSelected(isSelected);
                    updateViewWhenChooseItem();
                    previewMediaInfo = null;
                }
            }
        }
    }

    @Override
    protected String tag() {

        return "LocalAlbumSelectDetailFragment";
    }

    /**
     * Implemented by the host for type 2 to receive the single tapped item.
     */
    public interface Callback {

        void onSelectedItem(UiMediaInfo info);
    }
}
