/*
 * An editor for a shared album's name and note, built on BaseAlbumInfoEditView. setUiAlbumInfo
 * must be called before "完成" is tapped, because that handler reads the saved name and note to
 * compare them with the edited fields. If nothing changed, the view just closes. Otherwise a
 * confirmation dialog appears, and confirming calls editAlbumInfo, which sends the new values to
 * SharedAlbumDataManager. On success the hosting fragment is told and the view is dismissed; on
 * failure a toast is shown and the view stays open.
 */
package com.iqiyi.lemon.ui.sharedalbum.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Selection;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseUiFragment;
import com.iqiyi.lemon.common.widget.UiAlertDialog;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.utils.NetworkUtil;
import com.iqiyi.lemon.ui.localalbum.view.BaseAlbumInfoEditView;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.utils.FragmentUtil;
import com.iqiyi.lemon.utils.StringUtil;

public class AlbumShareInfoEditView extends BaseAlbumInfoEditView {

    private UiAlbumInfo uiAlbumInfo;
    private UiAlertDialog dialog;

    /**
     * editAlbumInfo treats the edit as successful only when the result's string form equals this
     * code.
     */
    private final String CODE_SUCCESS = "A00000";
    private final String CODE_REJECTED = "F10005";

    public AlbumShareInfoEditView(Context mContext, ViewGroup parent) {
        super(mContext, parent);
    }

    public AlbumShareInfoEditView(BaseUiFragment mFragment, ViewGroup parent) {
        super(mFragment, parent);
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
                if (StringUtil.isEquals(uiAlbumInfo.getName(), et_name.getText().toString())
                        && StringUtil.isEquals(uiAlbumInfo.getNote(), et_note.getText().toString())) {
                    dismiss();
                    return;
                }

                UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
                builder.setTitle(getContext().getResources().getString(R.string.album_share_detail_edit_album_info_tips))
                        .setNegativeButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                editAlbumInfo();

                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                // The dialog is kept in a field so that dismiss can close it together with this
                // view.
                dialog = builder.create();
                dialog.show();
            }
        });

        titleBarView.show();
    }

    public void setUiAlbumInfo(UiAlbumInfo uiAlbumInfo) {
        this.uiAlbumInfo = uiAlbumInfo;

        if (uiAlbumInfo != null) {
            setName(uiAlbumInfo.getName());
            setNote(uiAlbumInfo.getNote());
        }
    }

    /**
     * 编辑相册信息
     */
    private void editAlbumInfo() {
        // The context is cast to Activity, so this view must be hosted by an Activity. If the
        // network check fails, nothing more happens here.
        if (NetworkUtil.checkNetwokEnable((Activity) getContext())) { // 网络可用
            // Disabling the button blocks a second submit while the request is pending; the
            // callback enables it again.
            titleBarView.getRightBtn().setClickable(false);

            getFragment().showLoadingView();

            SharedAlbumDataManager.getInstance().editAlbumInfo(uiAlbumInfo.getId(), et_name.getText().toString(),
                    et_note.getText().toString(), new SharedAlbumDataManager.AlbumShareCallback() {
                @Override
                public void onFinish(boolean success, Object result) {
                    // If the fragment is no longer valid, the callback returns before touching any
                    // views or the fragment.
                    if (!FragmentUtil.isValid(getFragment())) return; // Fragment非有效状态

                    titleBarView.getRightBtn().setClickable(true);
                    getFragment().hideLoadingView();

                    // A request can report success and still be rejected here unless its result
                    // code matches CODE_SUCCESS, in which case the failure toast is shown.
                    if (success && result != null && result.toString().equals(CODE_SUCCESS)) { // 修改相册信息成功
                        getFragment().obtainMessage(Constant.REQUEST_CODE_ALBUM_INO_EDIT_SUCCESS, null);
                        dismiss();
                    } else {
                        getFragment().showLocalToast("修改失败，请稍后重试");
                    }
                }
            });
        }
    }

    @Override
    public void show() {
        setShowAnimation(true);

        if (uiAlbumInfo != null) {
            // Focuses the name field and puts the cursor after its last character, so editing
            // starts at the end of the existing name.
            et_name.requestFocus();
            Selection.setSelection(et_name.getText(), et_name.getText().length());
        }

        super.show();
    }

    @Override
    public void dismiss() {
        // 消失
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        super.dismiss();
    }

    @Override
    protected String tag() {
        return "AlbumShareInfoEditView";
    }
}
