/*
 * Edit screen for a shared album's name and note, built on the base album info editor.
 * setUiAlbumInfo fills the fields, and the title bar's done button asks for confirmation before
 * sending the new name and note to the album share data manager. On a success code the fragment
 * gets a message and the screen closes; any other result shows a toast.
 */
package com.iqiyi.lemon.ui.albumshare.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Selection;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.UiAlertDialog;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.utils.NetworkUtil;
import com.iqiyi.lemon.ui.album.view.BaseAlbumInfoEditView;
import com.iqiyi.lemon.ui.albumshare.model.AlbumShareDataManager;

public class AlbumShareInfoEditView extends BaseAlbumInfoEditView{
    private UiAlertDialog dialog;
    /**
     * Compared with the string form of the object returned to the edit callback.
     */
    private final String CODE_SUCCESS = "A00000";
    private final String CODE_REJECTED = "F10005";
    private UiAlbumInfo uiAlbumInfo;
    public AlbumShareInfoEditView(Context context, ViewGroup rootView) {
        super(context, rootView);
    }

    public AlbumShareInfoEditView(BaseRvFragment fragment, ViewGroup rootView) {
        super(fragment, rootView);
    }

    @Override
    public int attachLayoutId() {
        return super.attachLayoutId();
    }

    @Override
    public void initView(Context context, View view) {
        super.initView(context, view);
        tv_tips.setVisibility(View.VISIBLE);
        titleBarView.setTitle("编辑相册信息");
        titleBarView.setLeftBtn(0, R.drawable.icon_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleBarView.setRightBtn(0, "完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //name没有修改的话，直接dismiss
                if(uiAlbumInfo.getName().equals(et_name.getText().toString())){
                    dismiss();
                    return;
                }
                UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
                builder.setTitle(getContext().getResources().getString(R.string.album_share_detail_edit_album_info_tips))
                        .setNegativeButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                editAlbumInfo();
                                dialogInterface.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                // Kept in a field so dismiss can close it if the editor goes away while the dialog
                // is open.
                dialog = builder.create();
                dialog.show();

            }
        });
        titleBarView.show();

    }

    /**
     * Null leaves the fields as they are, but the done button and editAlbumInfo need a non-null
     * value.
     */
    public void setUiAlbumInfo(UiAlbumInfo uiAlbumInfo) {
        this.uiAlbumInfo = uiAlbumInfo;
        if(uiAlbumInfo != null){
            setName(uiAlbumInfo.getName());
            setNote(uiAlbumInfo.getNote());
        }

    }

    /**
     * 编辑相册信息
     */
    private void editAlbumInfo() {
        // Without network nothing is sent, and the button and loading view are not changed.
        if (NetworkUtil.checkNetwokEnable((Activity) getContext())) {
            // Disabled until the callback returns so repeated taps cannot send the edit twice;
            // success and failure both re-enable it and hide the loading view.
            titleBarView.getRightBtn().setClickable(false);
            getFragment().showLoadingView();
            AlbumShareDataManager.getInstance().editAlbumInfo(uiAlbumInfo.getId(), et_name.getText().toString(), et_note.getText().toString(),
                    new AlbumShareDataManager.AlbumShareCallback() {
                        @Override
                        public void onFinish(boolean success, Object object) {
                            titleBarView.getRightBtn().setClickable(true);
                            getFragment().hideLoadingView();
                            // Success needs the flag, a non-null result and a string form equal to
                            // CODE_SUCCESS; any other code shows the retry toast.
                            if (success && object != null && object.toString().equals(CODE_SUCCESS)) {
                                getFragment().obtainMessage(18,null);
                                dismiss();

                            } else {
                                getFragment().showLocalToast("修改失败，请稍后重试");
                            }
                        }
                    }
            );
        }
    }
    @Override
    public void show() {
        setShowAnimation(true);
        if(uiAlbumInfo != null){
            // Only with album info present, the name field takes focus with the cursor placed
            // after its last character.
            et_name.requestFocus();
            Selection.setSelection(et_name.getText(),et_name.getText().length());
        }
        super.show();

    }

    @Override
    public void dismiss() {
        // The confirmation dialog is closed first so it does not stay on screen after the editor
        // goes away.
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();

        }
        super.dismiss();


    }


    @Override
    protected String tag() {
        return "AlbumShareInfoEditView";
    }

}
