/*
 * Screen section for naming and describing a new user-defined local album, built on the shared
 * album info edit layout. initView retitles the bar and wires the back and create buttons and the
 * hints. The name field's change callback enables create only while the name is non-empty. Tapping
 * create sends the typed name and note to MediaScannerService, and the result is posted through
 * handler. On success the new album is cached, its detail screen opened and this screen finished;
 * on failure only the keyboard and loading view are hidden.
 */
package com.iqiyi.lemon.ui.localalbum.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.UiAlertDialog;
import com.iqiyi.lemon.service.mediascanner.MediaScannerService;
import com.iqiyi.lemon.service.mediascanner.db.realm.AlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.manager.LocalAlbumDataManager;
import com.iqiyi.lemon.ui.localalbum.utils.DataUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.List;

public class UserDefLocalAlbumInfoEditView extends BaseAlbumInfoEditView {

    /**
     * Each is set by its field's text-change callback. The name's first fires in initView (empty);
     * the note stays null until its field changes.
     */
    private String userDefLocalAlbumName;
    private String userDefLocalAlbumNote;
    private UiAlertDialog dialog;
    private UiAlertDialog remindDialog;

    public UserDefLocalAlbumInfoEditView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public UserDefLocalAlbumInfoEditView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    @Override
    public int attachLayoutId() {
        return super.attachLayoutId();
    }

    @Override
    public void initView(Context context, View view) {
        super.initView(context, view);
        titleBarView.setTitle("创建个人相册");
        titleBarView.setLeftBtn(0, R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragment().finishActivity();
            }
        });

        titleBarView.setRightBtn(0, "创建", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createUserDefLocalAlbum();
            }
        });

        titleBarView.show();
        showImage(false);
        setNameHint("填写相册名（必填）");
        setNoteHint("一句话介绍你的相册");
        tv_noteLength.setText("0/24");
        // The name starts empty, so 创建 starts greyed out and unclickable.
        setName("");
    }

    @Override
    protected void setName(String name) {
        super.setName(name);
    }

    /**
     * Null or invalid hints, as judged by StringUtil.isValid, are ignored and the current hint is
     * left in place.
     */
    protected void setNameHint(String hint) {
        if (StringUtil.isValid(hint)) {
            et_name.setHint(hint);
        }
    }

    protected void setNoteHint(String hint) {
        if (StringUtil.isValid(hint)) {
            et_note.setHint(hint);
        }
    }

    /**
     * text must be non-null, since isEmpty is called on it. Only an empty name disables create, so
     * a name made only of spaces still enables it; the grey and dark colours mirror the clickable
     * state.
     */
    @Override
    protected void onAlbumNameTextChanged(String text) {
        super.onAlbumNameTextChanged(text);
        userDefLocalAlbumName = text;
        if (userDefLocalAlbumName.isEmpty()) {
            titleBarView.getRightBtn().setTextColor(Color.parseColor("#CCCCCC"));
            titleBarView.getRightBtn().setClickable(false);
        } else {
            titleBarView.getRightBtn().setTextColor(Color.parseColor("#333333"));
            titleBarView.getRightBtn().setClickable(true);
        }
    }

    @Override
    protected void onAlbumNoteTextChanged(String text) {
        super.onAlbumNoteTextChanged(text);
        userDefLocalAlbumNote = text;
    }

    protected void requestNameFocus() {
        et_name.requestFocus();
    }

    /**
     * Focus goes to the name field before the view is attached, and the keyboard is requested only
     * after the view is on screen.
     */
    @Override
    public void show() {
        requestNameFocus();
        super.show();
        showKeyboard();
    }

    /**
     * Checked inside each posted callback, because by the time the post runs the fragment may be
     * detached or removing, or its activity may be finishing or destroyed; all fragment work is
     * skipped then.
     */
    private boolean isFragmentValid() {
        return getFragment().isAdded() && !getFragment().isDetached()
                && !getFragment().isRemoving() && getFragment().getActivity() != null
                && !getFragment().getActivity().isFinishing()
                && !getFragment().getActivity().isDestroyed();
    }

    /**
     * Uses the values stored by the text callbacks rather than reading the fields, so they reflect
     * the last change event.
     */
    protected void createUserDefLocalAlbum() {
        MediaScannerService.getInstance().createAlbum(userDefLocalAlbumName, userDefLocalAlbumNote, new MediaScannerService.IOnAlbumOpListener() {
            @Override
            public void onOpSuccess(final List<AlbumInfo> albums) {
                // A null or empty list, or a null first entry, is treated as failure, so the user
                // gets the failure path instead of a broken navigation.
                if (albums == null || albums.isEmpty() || albums.get(0) == null) {
                    onOpFail("createUserDefLocalAlbum, onOpSuccess, invalid album");
                    return;
                }
                QiyiLog.d(tag(), ": createUserDefLocalAlbum onSuccessful");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFragmentValid()) return;
                        UserDefLocalAlbumInfoEditView.this.hideKeyboard();

                        if (albums == null || albums.get(0) == null) {
                            return;
                        }
                        // Only the first returned album is used. It is converted and cached before
                        // its detail scheme is built from its id and started, then loading is
                        // hidden and this screen closed.
                        AlbumInfo newAlbumInfo = albums.get(0);
                        UiAlbumInfo uiAlbumInfo = DataUtil.parseUiAlbumInfo(newAlbumInfo);
                        LocalAlbumDataManager.getInstance().putAlbumInfoInCache(uiAlbumInfo);
                        String schemeStr = SchemeUtil.getLocalAlbumDetailScheme(uiAlbumInfo.getId(), true);
                        getFragment().startActivity(schemeStr);
                        getFragment().hideLoadingView();
                        getFragment().finishActivity();
                    }
                });
            }

            @Override
            public void onOpFail(final String msg) {
                QiyiLog.d(tag(), ": createUserDefLocalAlbum onFail: msg = " + msg);
                // Failure keeps this screen open; only the keyboard and loading view are
                // dismissed, behind the same fragment check as success.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFragmentValid()) return;
                        UserDefLocalAlbumInfoEditView.this.hideKeyboard();
                        getFragment().hideLoadingView();
                    }
                });
            }
        });
    }

    @Override
    protected String tag() {
        return "UserDefLocalAlbumInfoEditView";
    }
}
