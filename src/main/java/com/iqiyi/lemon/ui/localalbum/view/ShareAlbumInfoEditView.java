/*
 * A screen for creating a shared album, built on the name and note fields and title bar of
 * BaseAlbumInfoEditView. initView sets up the title bar: back closes the activity, and the create
 * button opens a confirm dialog whose confirm action shows loading and calls createShareAlbum.
 * Text-change callbacks copy the name and note into fields, and an empty name greys out the create
 * button. show() also shows a first-time reminder once per user, checking a SharedPreferences set
 * first and an older temp file second, and writes the user into the preferences. createShareAlbum
 * sends the user id, name and note to LemonApi; on success it either posts an event or opens the
 * album feed, depending on subFromType, then closes the page.
 */
package com.iqiyi.lemon.ui.localalbum.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import com.iqiyi.lemon.service.eventbus.Events;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.utils.FileUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 创建共享相册（名称，备注等信息填写界面）view
 */

public class ShareAlbumInfoEditView extends BaseAlbumInfoEditView {

    /*参数*/
    private int subFromType = 0;//具体来源类型
    /**
     * Holds the last value passed to onAlbumNameTextChanged; sent as the album name.
     */
    private String shareAlbumName;//共享相册名称
    /**
     * Holds the last note text; when empty, a single space is sent instead.
     */
    private String shareAlbumNote;//共享相册描述（备注）
    /**
     * The statistics fields are only used when statisticPage is non-empty.
     */
    private String statisticCe;//统计 ce
    private String statisticPage;//统计 page

    /*view*/
    private UiAlertDialog dialog;//创建共享相册弹窗
    /**
     * Read inside its own button handler, so it is assigned before show() is called.
     */
    private UiAlertDialog remindDialog;//创建第一次创建共享相册提醒弹窗


    public ShareAlbumInfoEditView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    /**
     * subFromType picks what happens after a successful create: 0 posts an event, 1 opens the feed
     * page, and any other value only logs. The two-argument constructor leaves it at 0.
     */
    public ShareAlbumInfoEditView(BaseRvFragment fragment, ViewGroup parent, int subFromType, String ce, String page) {
        super(fragment, parent);
        this.subFromType = subFromType;
        this.statisticCe = ce;
        this.statisticPage = page;
    }

    @Override
    public int attachLayoutId() {
        return super.attachLayoutId();
    }

    @Override
    public void initView(Context context, View view) {
        super.initView(context, view);

        /*标题*/
        titleBarView.setTitle("创建共享相册");
        titleBarView.setLeftBtn(0, R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragment().finishActivity();
            }
        });
        titleBarView.setRightBtn(0, "创建", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
                builder.setTitle(getContext().getResources().getString(R.string.album_create_tips_week))
                        .setNegativeButton(R.string.common_confirm, new DialogInterface.OnClickListener() {//确定
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Loading is shown before the request so it covers the wait; both
                                // onSuccessful and onFail hide it.
                                getFragment().showLoadingView();
                                createShareAlbum();
                                dialog.dismiss();

                                if (!StringUtil.isEmpty(statisticPage)) {
                                    StatisticService.getInstance().OnRseatClick(statisticCe, statisticPage, "", "create");
                                }
                            }
                        }).setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {//取消
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // A new dialog is built on every click; the field keeps the most recent one.
                dialog = builder.create();
                dialog.show();
            }
        });
        titleBarView.show();


        /*上传图片按钮 暂不使用 */
        showImage(false);
        String userName = PassportService.getInstance().getUserName();
        //如果姓名长度大于9，则截取前8个
        if (userName.length() > 9) {
            // For example, a 10-character name is cut to its first 8 characters plus the suffix,
            // while a 9-character name is kept whole.
            setName(String.format("%s的相册", userName.substring(0, 8)));
        } else {
            setName(String.format("%s的相册", userName));
        }
        setNameHint("填写相册名（必填）");
        setNoteHint("一句话介绍你的相册");
        // The note counter starts at 0 of 12 before any typing.
        tv_noteLength.setText("0/12");

        if (!StringUtil.isEmpty(statisticPage)) {
            StatisticService.getInstance().OnActionShow(statisticCe, statisticPage, "");
        }
    }

    @Override
    protected void setName(String name) {
        super.setName(name);
    }

    protected void setNameHint(String name) {
        // A hint that fails StringUtil.isValid is skipped, and the existing hint stays.
        if (StringUtil.isValid(name)) {
            et_name.setHint(name);
        }
    }

    protected void setNoteHint(String note) {
        if (StringUtil.isValid(note)) {
            et_note.setHint(note);
        }
    }

    /*事件*/
    @Override
    protected void onAlbumNameTextChanged(String s) {
        super.onAlbumNameTextChanged(s);
        shareAlbumName = s;
        //当共享相册名称是空字符串时，滞灰创建按钮
        if (shareAlbumName.isEmpty()) {
            titleBarView.getRightBtn().setTextColor(Color.parseColor("#CCCCCC"));
            titleBarView.getRightBtn().setClickable(false);
        } else {
            titleBarView.getRightBtn().setTextColor(Color.parseColor("#333333"));
            titleBarView.getRightBtn().setClickable(true);
        }
    }

    @Override
    protected void onAlbumNoteTextChanged(String s) {
        super.onAlbumNoteTextChanged(s);
        shareAlbumNote = s;
    }


    /**
     * 请求名称输入框获取焦点
     */
    protected void requestNameFocus() {
        et_name.requestFocus();
    }

    @Override
    public void show() {
        // Focus is requested before the base show; the reminder dialog requests it again when it
        // opens and closes.
        requestNameFocus();
        super.show();

        //首次创建共享相册弹窗
        boolean[] checkReds = checkRemindRedundant();
        boolean shown = false;
        boolean saved = true;
        if (checkReds != null) {
            shown = checkReds[0];
            saved = checkReds[1];
        }
        if (!shown) {
            showRemindDialog();
        }
        if (!saved) {
            saveRemindRecordToSharedPreferences();
        }
    }

    private void showRemindDialog() {
        final UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
        builder.setTitle("共享相册其他人可见，支持多人上传，请勿上传违规内容。")
                .setPositiveButton("知道啦", new DialogInterface.OnClickListener() {//知道啦
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remindDialog.dismiss();
                    }
                });
        remindDialog = builder.create();
        // Both opening and closing the reminder put focus and the keyboard on the name field, so
        // typing can start either way.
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
     * 检查当前用户是否首次创建共享相册弹窗记录保存
     *
     * @return {是否已提醒过, SharedPreferences 中是否已有记录}
     */
    private boolean[] checkRemindRedundant() {
        // saved is true only when the preferences set contains the user id. shown is also true
        // when the old file lists the user; thanks to ||, that file is read only when saved is
        // false.
        boolean shown = false;
        boolean saved = false;
        String userId = PassportService.getInstance().getUserId();
        SharedPreferences sharedPreferences = LemonApplication.getInstance().getSharedPreferences();
        if (sharedPreferences != null) {
            // This key must match the one used in saveRemindRecordToSharedPreferences.
            Set<String> set = sharedPreferences.getStringSet("FIRSTCreateShareAlbumREMIND", null);
            if (set != null) {
                //1、从 SharedPreferences 中查找
                for (String str : set) {
                    if (str != null) {
                        if (str.contentEquals(userId)) {
                            saved = true;
                            break;
                        }
                    }
                }
            }
        }
        //2、SharedPreferences 中没有记录时，再从旧的记录文件中查找
        shown = saved || checkRemindRedundantInOldFile();
        return new boolean[]{shown, saved};
    }

    private boolean checkRemindRedundantInOldFile() {
        boolean shown = false;
        // The old record is a comma-separated list of user ids in the app temp directory.
        String filePath = String.format("%s/remindRecordFile.txt", LemonApplication.getInstance().getTempDirPath());
        if (FileUtil.judgeFileExists(filePath)) {
            String userId = PassportService.getInstance().getUserId();
            File file = new File(filePath);
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                // Reads available() bytes in a single read. split(",") drops trailing empty
                // strings, so "a,b," gives ["a", "b"].
                byte[] buffer = new byte[fileInputStream.available()];
                fileInputStream.read(buffer);
                String data = new String(buffer, "utf-8");
                String[] datas = data.split(",");
                for (int i = 0; i < datas.length; i++) {
                    if (datas[i] != null) {
                        if (datas[i].contentEquals(userId)) {
                            shown = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return shown;
    }

    private void saveRemindRecordToSharedPreferences() {
        String userId = PassportService.getInstance().getUserId();
        SharedPreferences sharedPreferences = LemonApplication.getInstance().getSharedPreferences();
        if (sharedPreferences != null) {
            // The returned set is copied into a new HashSet before adding, because the instance
            // returned by getStringSet must not be modified.
            Set<String> set = sharedPreferences.getStringSet("FIRSTCreateShareAlbumREMIND", null);
            Set<String> setNT;
            if (set == null) {
                setNT = new HashSet<String>();
                setNT.add(userId);
            } else {
                setNT = new HashSet<String>(set);
                setNT.add(userId);
            }
            if (!setNT.isEmpty()) {
                // commit writes synchronously on the calling thread.
                sharedPreferences.edit().putStringSet("FIRSTCreateShareAlbumREMIND", setNT).commit();
            }
        }
    }


    private void saveRemindRecordToFile() {
        // Appends "userId," on a background thread and creates the file first if needed; this
        // matches the comma-separated format that checkRemindRedundantInOldFile parses.
        new Thread() {
            @Override
            public void run() {
                String filePath = String.format("%s/remindRecordFile.txt", LemonApplication.getInstance().getTempDirPath());
                File file = new File(filePath);
                if (!FileUtil.judgeFileExists(filePath)) {
                    try {
                        file.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (FileUtil.judgeFileExists(filePath)) {
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(file, true);
                        fileOutputStream.write(String.format("%s,", PassportService.getInstance().getUserId()).getBytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }.start();
    }


    /**
     * 创建共享相册
     */
    protected void createShareAlbum() {
        LemonApi.getInstance().createShareAlbum(
                Long.parseLong(PassportService.getInstance().getUserId()),
                shareAlbumName,
                StringUtil.isEmpty(shareAlbumNote) ? " " : shareAlbumNote,
                new BaseRetrofit2Callback<ShareAlbumBean>() {
                    @Override
                    public void onSuccessful(Call<ShareAlbumBean> call, Response<ShareAlbumBean> response) {
                        // A missing body or missing data is handled as a failure by calling onFail
                        // directly.
                        if (response.body() != null && response.body().data != null) {
                            QiyiLog.d(tag(), ": createShareAlbum onSuccessful : " + subFromType);
                            //隐藏键盘
                            hideKeyboard();
                            long resShareAlbumId = response.body().data.id;
                            //来源类型 0：发送相册创建事件
                            if (subFromType == 0) {
                                // Listeners get the new album id from the server response.
                                EventBus.getDefault().post(new Events.AlbumCreatedEvent(resShareAlbumId));
                            }
                            //来源类型 1：跳转到相册 feed 页
                            else if (subFromType == 1) {
                                getFragment().startActivity(SchemeUtil.getAlbumFeedTabScheme(String.valueOf(resShareAlbumId), 0));
                            } else {
                                QiyiLog.d(tag(), "createShareAlbum.onSuccessful : invalid subFromType : " + subFromType);
                            }
                            //隐藏加载界面并关闭当前页
                            getFragment().hideLoadingView();
                            getFragment().finishActivity();
                        } else {
                            onFail(call, new Throwable(""), response);
                            return;
                        }
                    }

                    @Override
                    public void onFail(Call<ShareAlbumBean> call, Throwable t, Response<ShareAlbumBean> response) {
                        QiyiLog.d(tag(), ": createShareAlbum onFail");
                        //隐藏加载界面
                        getFragment().hideLoadingView();

                        // A non-200 status is only logged; since loading is already hidden, the
                        // form stays open and usable.
                        if (response != null && response.code() != 200) {
                            QiyiLog.d(tag(), ": createShareAlbum onFail: response.code() != 200");
                        }
                    }
                });
    }


    @Override
    protected String tag() {
        // Log tag used by this class's QiyiLog calls; it differs from the class name.
        return "AlbumShareInfoEditView";
    }
}
