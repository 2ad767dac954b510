/*
 * Album name and note editor shown under a title bar. setUiAlbumInfo fills the fields and should
 * be called before show, which uses the album type to pick the focused field and skips that step
 * when no album is set; showKeyboard later opens the keyboard on that same field. Done sends the
 * name and then the note to the fragment through obtainMessage with separate request codes, then
 * dismisses. Tapping the picture asks the fragment to choose a new one, and setImage loads the
 * chosen item into it.
 */
package com.iqiyi.lemon.ui.localalbum.view;

import android.content.Context;
import android.text.Selection;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.manager.LocalAlbumDataManager;
import com.iqiyi.lemon.ui.localalbum.utils.PicUtil;
import com.iqiyi.lemon.utils.StringUtil;

/**
 * Edits a local album's name and note; the name is editable only for PERSON and CREATE albums.
 */
public class LocalAlbumInfoEditView extends BaseAlbumInfoEditView {

    private UiAlbumInfo uiAlbumInfo;

    public LocalAlbumInfoEditView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public LocalAlbumInfoEditView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    @Override
    public void initView(Context context, View view) {
        super.initView(context, view);
        titleBarView.setTitle("编辑相册信息");
        titleBarView.setLeftBtn(0, R.drawable.icon_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleBarView.setRightBtn(0, "完成", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both texts are sent as typed, empty ones included, with the name first.
                getFragment().obtainMessage(Constant.REQUEST_CODE_ALBUM_INO_EDIT_NAME, et_name.getText().toString());
                getFragment().obtainMessage(Constant.REQUEST_CODE_ALBUM_INO_EDIT_NOTE, et_note.getText().toString());
                dismiss();
            }
        });

        titleBarView.show();

        iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first, and the choose-picture request, with null data,
                // follows 100 ms later on handler.
                hideKeyboard();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getFragment().obtainMessage(Constant.REQUEST_CODE_ALBUM_INO_ITEM_CHOOSE_PIC, null);
                    }
                },100);
            }
        });
    }

    public void setUiAlbumInfo(UiAlbumInfo uiAlbumInfo) {
        // A null album is stored, but the fields keep what they held.
        this.uiAlbumInfo = uiAlbumInfo;
        if (uiAlbumInfo != null) {
            setName(uiAlbumInfo.getName());
            setNote(uiAlbumInfo.getNote());
        }
    }

    @Override
    protected void setName(String name) {
        // The placeholder name 未命名 is shown as an empty field so the user starts from blank; any
        // other name, such as Trip, is shown unchanged.
        if (StringUtil.isValid(name) && name.equals("未命名")) {
            et_name.setText("");
        } else {
            et_name.setText(name);
        }
    }

    @Override
    public void show() {
        // Enables the show animation before the base show runs.
        setShowAnimation(true);

        if (uiAlbumInfo != null) {
            // PERSON and CREATE (made by the user): name focused with the caret at its end. The
            // default types: name locked, a tap shows a toast, and the note is focused.
            if (uiAlbumInfo.getType() == UiAlbumInfo.Type.PERSON || uiAlbumInfo.getType() == UiAlbumInfo.Type.CREATE) {
                et_name.requestFocus();
                iv_noteDelete.setVisibility(View.INVISIBLE);
                Selection.setSelection(et_name.getText(), et_name.getText().length());
            } else {
                view_nameSeparator.setVisibility(View.INVISIBLE);
                et_name.setFocusable(false);
                et_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getFragment().showLocalToast("默认相册不可编辑相册名");
                    }
                });
                iv_nameDelete.setVisibility(View.INVISIBLE);
                et_note.requestFocus();
                Selection.setSelection(et_note.getText(), et_note.getText().length());
            }
        }

        super.show();
    }

    public void setImage(String itemId) {
        // The default photo appears at once and stays if the lookup fails or returns null; on
        // success the file is drawn center-cropped using its cut range.
        iv_pic.setImageResource(R.drawable.default_photo);

        LocalAlbumDataManager.getInstance().getUiMediaInfo(itemId, new LocalAlbumDataManager.IGetMediaInfoCallback() {
            @Override
            public void onFinish(boolean isSuc, UiMediaInfo uiMediaInfo) {
                if (isSuc && uiMediaInfo != null) {
                    iv_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    PicUtil.setImage(getContext(), iv_pic, uiMediaInfo.getFilePath(),uiMediaInfo.getCutRange(), R.drawable.default_photo);
                }
            }
        });
    }

    @Override
    public void showKeyboard() {
        // Deferred 150 ms, then opens the keyboard on the field that show focused: the name for
        // PERSON and CREATE albums, otherwise the note. The album info must be set by then,
        // because its type is read without a null check.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditText editText = et_note;
                if (uiAlbumInfo.getType() == UiAlbumInfo.Type.PERSON || uiAlbumInfo.getType() == UiAlbumInfo.Type.CREATE) {
                    editText = et_name;
                }

                InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, 0);
            }
        },150);
    }

    @Override
    protected String tag() {
        return "LocalAlbumInfoEditView";
    }
}
