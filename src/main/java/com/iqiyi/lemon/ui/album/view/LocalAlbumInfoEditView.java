/*
 * Edit screen for a local album's name, note and cover, built on the fields of
 * BaseAlbumInfoEditView. setUiAlbumInfo fills the fields, and show decides by album type which
 * field is editable and focused. The done button hands the edited name and note to the fragment as
 * messages before closing. setImage loads the cover asynchronously over a placeholder, and
 * showKeyboard opens the soft keyboard on the focused field after a short delay.
 */
package com.iqiyi.lemon.ui.album.view;

import android.content.Context;
import android.text.Selection;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.album.manager.AlbumDataManager;
import com.iqiyi.lemon.ui.album.utils.PicUtil;
import com.iqiyi.lemon.utils.StringUtil;

public class LocalAlbumInfoEditView extends BaseAlbumInfoEditView {

    private UiAlbumInfo uiAlbumInfo;

    @Override
    protected String tag() {
        return "LocalAlbumInfoEditView";
    }

    public LocalAlbumInfoEditView(Context context, ViewGroup container) {
        super(context, container);
    }

    public LocalAlbumInfoEditView(BaseRvFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    @Override
    public void initView(Context context, View rootView) {
        super.initView(context, rootView);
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
                // The name goes out under message 6 and the note under 7, and both are sent before
                // the view is dismissed.
                getFragment().obtainMessage(6, et_name.getText().toString());
                getFragment().obtainMessage(7, et_note.getText().toString());
                dismiss();
            }
        });
        titleBarView.show();
        iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first, and message 9 is posted to the fragment 100 ms
                // later.
                hideKeyboard();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getFragment().obtainMessage(9, null);
                    }
                }, 100L);
            }
        });
    }

    public void setUiAlbumInfo(UiAlbumInfo uiAlbumInfo) {
        this.uiAlbumInfo = uiAlbumInfo;
        // A null info is stored but leaves the fields as they were; show and showKeyboard read the
        // stored value.
        if (uiAlbumInfo != null) {
            setName(uiAlbumInfo.getName());
            setNote(uiAlbumInfo.getNote());
        }
    }

    @Override
    protected void setName(String name) {
        // The literal 未命名 shows as an empty field; any other value, null included, is passed
        // straight to setText.
        if (StringUtil.isValid(name) && name.equals("未命名")) {
            et_name.setText("");
        } else {
            et_name.setText(name);
        }
    }

    @Override
    public void show() {
        setShowAnimation(true);

        // With no info set, neither branch runs and the fields keep their defaults.
        if (uiAlbumInfo != null) {
            // Person albums allow renaming, with the cursor at the end of the name. Other types
            // lock the name, answer taps on it with a toast, hide its delete icon and separator,
            // and focus the note instead.
            if (uiAlbumInfo.getType() == UiAlbumInfo.Type.PERSON) {
                et_name.requestFocus();
                iv_noteDelete.setVisibility(View.INVISIBLE);
                Selection.setSelection(et_name.getText(), et_name.getText().length());
            } else {
                view_nameSeparator.setVisibility(View.INVISIBLE);
                et_name.setFocusable(false);
                et_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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

    /**
     * 设置封面图片
     *
     * @param path 图片路径
     */
    public void setImage(final String path) {
        // The placeholder shows at once and remains if the lookup fails or returns nothing.
        iv_pic.setImageResource(R.drawable.bg_default_photo);
        AlbumDataManager.getInstance().getUiMediaInfo(path,new AlbumDataManager.IGetMediaInfoCallback() {
            @Override
            public void onFinish(boolean isSuccess, UiMediaInfo uiMediaInfo) {
                if (!isSuccess || uiMediaInfo == null) {
                    return;
                }
                iv_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The image is center-cropped and loaded from the media file using its cut range.
                PicUtil.setImage(getContext(),iv_pic, uiMediaInfo.getFilePath(), uiMediaInfo.getCutRange(),
                        R.drawable.bg_default_photo);
            }
        });
    }

    @Override
    public void showKeyboard() {
        // After 150 ms the keyboard opens on the same field that show focused: the name for person
        // albums, the note otherwise. setUiAlbumInfo must have been given a non-null info first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditText editText = et_note;
                if (uiAlbumInfo.getType() == UiAlbumInfo.Type.PERSON) {
                    editText = et_name;
                }
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 150L);
    }
}
