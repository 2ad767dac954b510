/*
 * Screen view for creating a shared album. It prefills a default name from the signed-in user's
 * name, tracks the name and note as they are typed, and on confirmation sends them through
 * LemonApi.createShareAlbum. The title bar's create button is greyed out while the name is empty;
 * tapping it opens a confirmation dialog whose confirm action shows a loading view and starts the
 * request. show() also displays a once-per-user reminder, recorded as comma-separated user ids in
 * a file in the app temp directory: the file is checked on the calling thread and appended to on a
 * background thread. On success the view opens the new album's detail scheme and finishes the
 * activity.
 */
package com.iqiyi.lemon.ui.album.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.UiAlertDialog;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.data.bean.ShareAlbumBean;
import com.iqiyi.lemon.service.data.callback.BaseRetrofit2Callback;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.utils.FileUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import retrofit2.Call;
import retrofit2.Response;

public class ShareAlbumInfoEditView extends BaseAlbumInfoEditView {

    /**
     * These hold the latest name and note reported by the text-change callbacks, and they are what
     * createShareAlbum sends, rather than a fresh read of the edit texts.
     */
    private String shareAlbumName;
    private String shareAlbumNote;

    /**
     * The reminder dialog and the create-confirmation dialog are kept in separate fields. The
     * reminder's button handler dismisses through remindDialog directly.
     */
    private UiAlertDialog remindDialog;

    private UiAlertDialog dialog;

    public ShareAlbumInfoEditView(Context context, ViewGroup viewgroup) {
        super(context, viewgroup);
    }

    public ShareAlbumInfoEditView(BaseRvFragment rvFragment, ViewGroup viewgroup) {
        super(rvFragment, viewgroup);
    }


    @Override
    protected String tag() {
        return "AlbumShareInfoEditView";
    }

    @Override
    public int attachLayoutId() {
        return super.attachLayoutId();
    }

    @Override
    public void initView(Context context, final View view) {
        super.initView(context, view);

        titleBarView.setTitle("创建共享相册");
        titleBarView.setLeftBtn(0, R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragment().finishActivity();
            }
        });
        // In the confirmation dialog, the negative button carries the confirm label and is the one
        // that starts creation. The positive button only closes the dialog.
        titleBarView.setRightBtn(0, "创建", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
                builder.setTitle(getContext().getResources().getString(R.string.album_create_tips_week))
                        .setNegativeButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getFragment().showLoadingView();
                                createShareAlbum();
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                ShareAlbumInfoEditView.this.dialog = builder.create();
                ShareAlbumInfoEditView.this.dialog.show();
            }
        });
        titleBarView.show();

        showImage(false);

        // The default name is the user name followed by a fixed suffix. Names longer than 9
        // characters are cut to their first 8: a 12-character name keeps 8 characters, while a
        // 9-character name is kept whole.
        String name = PassportService.getInstance().getUserName();
        String myShareAlbum;
        if(name.length() > 9) {
            myShareAlbum = "的相册";
            String formatMyShareAlbum = String.format("%s" + myShareAlbum, name.substring(0, 8));
            String defaultAlbumName = formatMyShareAlbum;
            setName(defaultAlbumName);
        } else {
            myShareAlbum = "的相册";
            String formatMyShareAlbum = String.format("%s" + myShareAlbum, name);
            String defaultAlbumName = formatMyShareAlbum;
            setName(defaultAlbumName);
        }

        String albumNameHint = "填写相册名（必填）";
        String albumNoteHint = "一句话介绍你的相册";
        setNameHint(albumNameHint);
        setNoteHint(albumNoteHint);
        // The note counter text starts at 0/12 before any note is typed.
        tv_noteLength.setText("0/12");
    }

    @Override
    protected void setName(String name) {
        super.setName(name);

    }

    protected void setNameHint(String nameHint) {
        if (StringUtil.isValid(nameHint))
            et_name.setHint(nameHint);

    }

    protected void setNoteHint(String noteHint) {
        if (StringUtil.isValid(noteHint))
            et_note.setHint(noteHint);
    }

    @Override
    protected void onAlbumNameTextChanged(String ShareAlbumName)
    {
        super.onAlbumNameTextChanged(ShareAlbumName);
        shareAlbumName = ShareAlbumName;

        // Only isEmpty is checked, so a name made only of spaces still enables the create button.
        if(this.shareAlbumName.isEmpty())
        {
            titleBarView.getRightBtn().setTextColor(Color.parseColor("#CCCCCC"));
            titleBarView.getRightBtn().setClickable(false);
        }else {
            titleBarView.getRightBtn().setTextColor(Color.parseColor("#333333"));
            titleBarView.getRightBtn().setClickable(true);
        }
    }

    @Override
    protected void onAlbumNoteTextChanged(String ShareAlbumNote) {
        super.onAlbumNoteTextChanged(ShareAlbumNote);

        shareAlbumNote = ShareAlbumNote;
        return;
    }

    protected void requestNameFocus() {
        et_name.requestFocus();
    }

    @Override
    public void show()
    {
        // Focus is requested before the base show and again when the reminder dialog shows and
        // dismisses, so the keyboard targets the name field in every case.
        requestNameFocus();
        super.show();
        // The record is saved right after the reminder is shown, not when it is dismissed, so the
        // user counts as reminded once the dialog appears.
        if (!checkRemindRedundant()) {
            showRemindDialog();
            saveRemindRecord();
        }
    }

    private void showRemindDialog()
    {
        UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
        builder.setTitle("共享相册其他人可见，支持多人上传，请勿上传违规内容。")
                .setPositiveButton("知道啦", new DialogInterface.OnClickListener() {

                    @Override

                    public void onClick(DialogInterface dialog, int which) {

                        remindDialog.dismiss();
                    }

                });

        remindDialog = builder.create();

        // The dismiss listener and the show listener both return focus to the name field and raise
        // the keyboard.
        remindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                requestNameFocus();
                showKeyboard();
            }
        });

        remindDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                requestNameFocus();
                showKeyboard();
            }
        });
        remindDialog.show();
    }

    /**
     * Returns true only when the record file exists and one comma-separated entry equals the
     * current user id. A missing file or any read error yields false, so the reminder is shown.
     */
    private boolean checkRemindRedundant()
    {
        boolean redundant = false;
        String remindRecordFilePath = String.format("%s/remindRecordFile.txt",LemonApplication.getInstance().getTempDirPath());

        if(FileUtil.judgeFileExists(remindRecordFilePath))
        {
            File remindRecord = new File(remindRecordFilePath);
            try {
                FileInputStream fis = new FileInputStream(remindRecord);
                byte [] buffer = new byte[fis.available()];
                fis.read(buffer);
                fis.close();

                String remindRecordString = new String(buffer,"utf-8");
                // Each record ends with a comma, so "12,34," splits to ["12","34"], because
                // String.split drops trailing empty strings.
                String [] s = remindRecordString.split(",");
                String userId = PassportService.getInstance().getUserId();
                for (int i = 0 ; i < s.length ; i++)
                {
                    if(s[i] != null && s[i].contentEquals(userId))
                    {
                        redundant = true;
                        break;
                    }
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return redundant;
    }

    private void saveRemindRecord()
    {
        // File creation and the append run on a new thread, off the caller's thread.
        new Thread(){
            @Override
            public void run() {
                String remindRecordFilePath = String.format("%s/remindRecordFile.txt",LemonApplication.getInstance().getTempDirPath());
                File remindRecord = new File(remindRecordFilePath);
                // The file is created first when missing; existence is then checked again so the
                // append is skipped if creation failed.
                if(!FileUtil.judgeFileExists(remindRecordFilePath))
                {
                    try {
                        remindRecord.createNewFile();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(FileUtil.judgeFileExists(remindRecordFilePath))
                {
                    try {
                        // append so that users already reminded stay recorded
                        FileOutputStream remindRecordOut = new FileOutputStream(remindRecord, true);
                        String writeString =  String.format("%s,",PassportService.getInstance().getUserId());
                        remindRecordOut.write(writeString.getBytes());
                        remindRecordOut.close();
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
        return;
    }

    protected void createShareAlbum() {

        // The user id string is parsed to a long before the request is built, so a non-numeric id
        // throws here and no request is sent.
        LemonApi.getInstance().createShareAlbum(Long.parseLong(PassportService.getInstance().getUserId()),
                shareAlbumName, shareAlbumNote, new BaseRetrofit2Callback<ShareAlbumBean>() {
                    @Override
                    public void onSuccessful(Call<ShareAlbumBean> call, Response<ShareAlbumBean> response) {
                        // A response with no body or no data is routed to onFail with an empty
                        // Throwable, so the loading view is hidden the same way as for a failed
                        // call.
                        if(response.body() == null || response.body().data == null)
                        {
                            onFail(call, new Throwable(""), response);
                            return;
                        }
                        QiyiLog.d(ShareAlbumInfoEditView.this.tag(),": createShareAlbum onSuccessful");
                        ShareAlbumInfoEditView.this.hideKeyboard();
                        // The id of the created album builds the detail scheme. The detail screen
                        // is started before the loading view is hidden and this activity is
                        // finished.
                        String albumDetailScheme = SchemeUtil.getAlbumShareDetailScheme(true,response.body().data.id,null);
                        ShareAlbumInfoEditView.this.getFragment().startActivity(albumDetailScheme);
                        ShareAlbumInfoEditView.this.getFragment().hideLoadingView();
                        ShareAlbumInfoEditView.this.getFragment().finishActivity();
                    }

                    @Override
                    public void onFail(Call<ShareAlbumBean> call, Throwable t, Response<ShareAlbumBean> response) {
                        QiyiLog.d(ShareAlbumInfoEditView.this.tag(),": createShareAlbum onFail");
                        ShareAlbumInfoEditView.this.getFragment().hideLoadingView();
                        // Non-200 responses are only logged; no message is shown to the user here.
                        if(response != null && response.code() != 200)
                        {
                            QiyiLog.d(ShareAlbumInfoEditView.this.tag(),": createShareAlbum onFail: response.code() != 200");
                        }
                    }
                });
    }
}
