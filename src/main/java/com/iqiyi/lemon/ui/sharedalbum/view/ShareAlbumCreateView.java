/*
 * Drives a screen for creating a shared album, including its name, its announcement text and a
 * public or private choice. initView wires the title bar and the input areas. The name,
 * announcement and selection listeners store their values in fields, and every change to the name
 * or the selection recolors the title bar's create button. Tapping that button checks the fields
 * and opens a confirmation dialog. Confirming sends albumName, albumType, albumSubType and
 * albumAnnounceContent to LemonApi, then routes the result back onto the UI thread through
 * CreateShareAlbumCallBack.
 */
package com.iqiyi.lemon.ui.sharedalbum.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseUiFragment;
import com.iqiyi.lemon.common.widget.UiAlertDialog;
import com.iqiyi.lemon.common.widget.UiHandler;
import com.iqiyi.lemon.common.widget.UiToast;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.data.bean.ShareAlbumBean;
import com.iqiyi.lemon.service.eventbus.Events;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.ui.localalbum.view.UiBaseView;
import com.iqiyi.lemon.ui.sharedalbum.fragment.ShareAlbumCreateFragment;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareAlbumCreateView extends UiBaseView {

    /**
     * Selection between the two album kinds; NONE is reached by tapping the currently selected
     * option again, and blocks creation.
     */
    private enum ALBUM_SELECT_STATE {
        NONE,   // 未选择
        PUBLIC, // 公开相册
        PRIVATE // 私密相册
    }

    /**
     * Starts as PUBLIC with albumSubType "0", so a new album can be created without touching the
     * selection area; onAlbumSelectStateChanged keeps the two fields in step.
     */
    private ALBUM_SELECT_STATE albumSelectState = ALBUM_SELECT_STATE.PUBLIC;
    private String albumSubType = "0"; // 默认为0，0-公开；1-私密；

    private static final int MAX_ANNOUNCEMENT_WORD_NUM = 100;

    /**
     * Mirrors the name box's text through onAlbumNameTextChanged; it must be non-empty for
     * isAlbumCreateParamsReady to pass and is sent as the album name.
     */
    private String albumName;
    private String albumAnnounceContent;

    protected ViewGroup vg_titleBar;
    protected RelativeLayout rl_editName;
    protected TextView tv_nameRemind;
    protected EditText et_name;
    protected ImageView iv_nameDelete;

    @Override
    public int attachLayoutId() {
        return R.layout.view_album_info_edit_v2;
    }

    protected int attachTitleBarLayoutId() {
        return R.layout.layout_titlebar_create_album;
    }

    /**
     * Copied from the fragment in initData, then passed to createShareAlbumV2 and used in the
     * dialog title.
     */
    private int albumType;
    private String albumTypeName;

    /**
     * Statistic values from the four-argument constructor; the two-argument constructor leaves
     * them null.
     */
    private String statisticCe;
    private String statisticPage;

    protected UiHandler handler = new UiHandler();

    public ShareAlbumCreateView(Context context, ViewGroup intent) {
        super(context, intent);
    }

    /**
     * Use this constructor when a click statistic should be sent on confirm; ce and page become
     * statisticCe and statisticPage.
     */
    public ShareAlbumCreateView(BaseUiFragment fragment, ViewGroup intent, String ce, String page) {
        super(fragment, intent);
        statisticCe = ce;
        statisticPage = page;
    }

    /**
     * Assumes the hosting fragment is a ShareAlbumCreateFragment; any other fragment type throws
     * ClassCastException here.
     */
    protected void initData() {
        albumType = ((ShareAlbumCreateFragment)getFragment()).getShareAlbumType();
        albumTypeName = ((ShareAlbumCreateFragment)getFragment()).getShareAlbumTypeName();
    }

    @Override
    public void initView(Context ctx, View v) {
        // Runs first so albumType and albumTypeName are ready before the dialog or request need
        // them.
        initData();

        vg_titleBar = (ViewGroup) v.findViewById(R.id.rl_title);
        // Must come before updateCreateBtn below, which dereferences tvRightBtn assigned in
        // setupTitleBar.
        setupTitleBar();

        tv_tips = v.findViewById(R.id.tv_tips);

        setupAlbumNameArea(v);

        setupAlbumAnnounceArea(v);

        setupAlbumSubTypeSelectArea(v);

        // Colors the create button for the initial state: PUBLIC plus the default name, so it
        // starts in the ready color.
        updateCreateBtn();

        // Setting a click listener, even a null one, makes the root clickable in Android, so taps
        // on blank areas are consumed here instead of reaching views underneath.
        v.setOnClickListener(null);
    }

    /**
     * Create button; its text color reflects readiness, but it stays clickable and does its own
     * checks on tap.
     */
    TextView tvRightBtn;
    protected void setupTitleBar() {
        View v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(attachTitleBarLayoutId(), vg_titleBar, false);
        vg_titleBar.addView(v);

        ImageView leftBtn = v.findViewById(R.id.iv_leftBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragment().finishActivity();
            }
        });

        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setText(getContext().getResources().getText(R.string.album_create_title));
        tvTitle.setTextSize(18);
        tvTitle.setTextColor(getContext().getResources().getColor(R.color.colorText3));

        tvRightBtn = v.findViewById(R.id.tv_rightBtn);
        tvRightBtn.setVisibility(View.VISIBLE);
        tvRightBtn.setTextColor(getContext().getResources().getColor(R.color.colorC));
        tvRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same conditions as isAlbumCreateParamsReady, checked separately so each failure
                // shows its own reminder toast before the dialog can open.
                if (albumSelectState == ALBUM_SELECT_STATE.NONE) {
                    // 未选择相册类型
                    UiToast.makeText(getContext(), R.string.album_create_sub_type_remind, Toast.LENGTH_SHORT).show();
                } else if (albumName == null || albumName.isEmpty()) {
                    // 未输入相册名称
                    UiToast.makeText(getContext(), R.string.album_create_name_remind, Toast.LENGTH_SHORT).show();
                } else {
                    // 显示创建相册提醒
                    showCreateRemindDialog();
                }
            }
        });
    }

    private String getUserName() {
        return PassportService.getInstance().getUserName();
    }

    protected TextView tv_announceTitle;
    protected EditText et_announceContent;
    protected ImageView iv_announceDelete;

    private void setupAlbumNameArea(View v) {
        rl_editName = (RelativeLayout) v.findViewById(R.id.rl_editName);
        tv_nameRemind = (TextView) v.findViewById(R.id.tv_nameRemind);
        et_name = (EditText) v.findViewById(R.id.et_name);
        iv_nameDelete = (ImageView) v.findViewById(R.id.iv_nameDelete);
        iv_nameDelete.setVisibility(View.INVISIBLE);

        //设置输入框默认文案
        albumName = String.format("%s的相册", getUserName());
        et_name.setText(albumName);

        et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    // Counts raw characters against the fixed limit of 12 that afterTextChanged
                    // enforces.
                    tv_nameRemind.setText(String.format("相册名称 %d/%d",et_name.getText().length(),12));
                    if(et_name.getText().length() > 0){
                        iv_nameDelete.setVisibility(View.VISIBLE);
                    }
                }else{
                    tv_nameRemind.setText("相册名称");
                    iv_nameDelete.setVisibility(View.INVISIBLE);
                }
            }
        });

        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String str =  s.toString();
                logDebug("afterTextChanged:s.toString = " + str);
                if (str != null && getPrdDefStringLength(str) > 0) {
                    // For example, pasting 14 characters makes getPrdDefLimitString keep the first
                    // 12; the setText re-enters this watcher with 12 characters, and that nested
                    // pass updates the hint and albumName.
                    if (getPrdDefStringLength(str) > 12) {
                        //超出上限时截断文字，并把光标移到末尾
                        et_name.setText(getPrdDefLimitString(str, 12));
                        Selection.setSelection(et_name.getText(), et_name.getText().length());
                        // Returning skips the hint and onAlbumNameTextChanged for the untruncated
                        // text, which the nested call has already handled.
                        return;
                    }else{
                        et_name.setGravity(Gravity.LEFT);
                        iv_nameDelete.setVisibility(View.VISIBLE);
                    }
                }else{
                    et_name.setGravity(Gravity.LEFT);
                    iv_nameDelete.setVisibility(View.INVISIBLE);
                }
                //tip字号变小
                tv_nameRemind.setText(Html.fromHtml("<font color=\"#333333\">相册名称 "+getPrdDefStringLength(str)+ "</font><font size=\"3\" color=\"#333333\">/12</font>"));
                // Pushes the possibly empty name into albumName, which recolors the create button.
                onAlbumNameTextChanged(str);
            }
        });

        iv_nameDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing triggers afterTextChanged with an empty string, which hides the delete
                // icon and makes albumName empty.
                et_name.setText("");
            }
        });
    }

    private void setupAlbumAnnounceArea(View v) {
        tv_announceTitle = (TextView) v.findViewById(R.id.tv_announceTitle);
        et_announceContent = (EditText) v.findViewById(R.id.et_announceContent);
        iv_announceDelete = (ImageView) v.findViewById(R.id.iv_announceDelete);

        tv_announceTitle.setText("相册公告");
        iv_announceDelete.setVisibility(View.INVISIBLE);

        et_announceContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    tv_announceTitle.setText(String.format("相册公告 %d/%d", et_announceContent.getText().length(), MAX_ANNOUNCEMENT_WORD_NUM));
                    if(et_announceContent.getText().length() > 0) {
                        iv_announceDelete.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_announceTitle.setText("相册公告");
                    iv_announceDelete.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Seeds the stored announcement from the layout's initial text, because the watcher below
        // only fires on later edits.
        albumAnnounceContent = et_announceContent.getText().toString();
        et_announceContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before,
                                      int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String str =  s.toString();
                logDebug("afterTextChanged:s.toString = " + str);
                if (str != null && getPrdDefStringLength(str) > 0) {
                    if (getPrdDefStringLength(str) > MAX_ANNOUNCEMENT_WORD_NUM) {
                        //超出上限时截断文字，并把光标移到末尾
                        et_announceContent.setText(getPrdDefLimitString(str, MAX_ANNOUNCEMENT_WORD_NUM));
                        Selection.setSelection(et_announceContent.getText(), et_announceContent.getText().length());
                        return;
                    }else{
                        iv_announceDelete.setVisibility(View.VISIBLE);
                    }
                } else {
                    iv_announceDelete.setVisibility(View.INVISIBLE);
                }

                // Reads the length back from the field rather than from str; on this path they
                // match because over-limit text returned above.
                tv_announceTitle.setText(String.format("相册公告 %d/%d", et_announceContent.getText().length(), MAX_ANNOUNCEMENT_WORD_NUM));
                // Announcement changes only store the text; they do not affect button readiness.
                onAlbumAnnounceContentTextChanged(str);
            }
        });

        iv_announceDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_announceContent.setText("");
            }
        });
    }

    protected ViewGroup vg_publicAlbumArea;
    protected ImageView iv_publicAlbumSelectIcon;
    protected ViewGroup vg_privateAlbumArea;
    protected ImageView iv_privateAlbumSelectIcon;
    protected TextView tv_tips;

    private void setupAlbumSubTypeSelectArea(View v) {
        vg_publicAlbumArea = (ViewGroup) v.findViewById(R.id.rl_publicAlbumArea);
        iv_publicAlbumSelectIcon = (ImageView) v.findViewById(R.id.iv_publicAlbumSelectIcon);
        vg_privateAlbumArea = (ViewGroup) v.findViewById(R.id.rl_privateAlbumArea);
        iv_privateAlbumSelectIcon = (ImageView) v.findViewById(R.id.iv_privateAlbumSelectIcon);

        // Toggle behavior: tapping the selected option clears it to NONE, and tapping the other
        // option switches to it; the private area mirrors this.
        vg_publicAlbumArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (albumSelectState == ALBUM_SELECT_STATE.PUBLIC) {
                    albumSelectState = ALBUM_SELECT_STATE.NONE;
                } else {
                    albumSelectState = ALBUM_SELECT_STATE.PUBLIC;
                }
                onAlbumSelectStateChanged();
            }
        });

        vg_privateAlbumArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (albumSelectState == ALBUM_SELECT_STATE.PRIVATE) {
                    albumSelectState = ALBUM_SELECT_STATE.NONE;
                } else {
                    albumSelectState = ALBUM_SELECT_STATE.PRIVATE;
                }
                onAlbumSelectStateChanged();
            }
        });
    }

    // 统计半角和全角字符数量
    private int getPrdDefStringLength(String str) {
        // Both branches increment, so the result equals str.length(), and null gives 0.
        int count = 0;
        if (str != null) {
            int prdDefLimitNum = str.length();
            for (int i = 0; i < prdDefLimitNum; i++) {
                char temp = str.charAt(i);

                //0-127 是半角
                if (temp >= 0x0000 && temp <= 0x007F) {
                    count++;
                }else{
                    count++;
                }
            }
        }
        return count;
    }

    //截取字符串
    private String getPrdDefLimitString(String str, int prdDefLimit) {
        // Returns null only for a null str.
        String resultStr = null;
        int count = 0;
        if (str != null) {
            // Defaults to the last index, so a string within the limit is returned whole.
            int prdDefLimitNum = str.length()-1;
            if (getPrdDefStringLength(str) > prdDefLimit) {
                for (int i = 0; i < str.length(); i++) {
                    char temp = str.charAt(i);

                    //0-127 是半角
                    if (temp >= 0x0000 && temp <= 0x007F) {
                        count++;
                    }else{
                        count++;
                    }

                    // When count first passes the limit, the cut is placed one index earlier; for
                    // 14 characters and limit 12, i is 12, prdDefLimitNum becomes 11, and
                    // substring keeps 12 characters.
                    if (count > prdDefLimit) {
                        prdDefLimitNum = i-1;
                        break;
                    }
                }
            }
            resultStr = str.substring(0, prdDefLimitNum+1);
        }
        return resultStr;
    }

    /**
     * Protected hook; overriding it without calling through would leave albumName and the button
     * color stale.
     */
    protected void onAlbumNameTextChanged(String albumName) {
        this.albumName = albumName;
        updateCreateBtn();
    }

    protected void onAlbumAnnounceContentTextChanged(String albumAnnounceContent) {
        this.albumAnnounceContent = albumAnnounceContent;
    }

    private void onAlbumSelectStateChanged() {
        // Both icons are reset first, so at most one shows as selected and NONE shows neither.
        iv_publicAlbumSelectIcon.setBackgroundResource(R.drawable.radio_off);
        iv_privateAlbumSelectIcon.setBackgroundResource(R.drawable.radio_off);
        if (albumSelectState == ALBUM_SELECT_STATE.PUBLIC) {
            iv_publicAlbumSelectIcon.setBackgroundResource(R.drawable.radio_on);
        } else if (albumSelectState == ALBUM_SELECT_STATE.PRIVATE) {
            iv_privateAlbumSelectIcon.setBackgroundResource(R.drawable.radio_on);
        }

        // NONE maps to an empty sub type; the create button refuses NONE, so the empty value is
        // never sent.
        albumSubType = "";
        if (albumSelectState == ALBUM_SELECT_STATE.PUBLIC) {
            albumSubType = "0";
        } else if (albumSelectState == ALBUM_SELECT_STATE.PRIVATE) {
            albumSubType = "1";
        }

        updateCreateBtn();
    }

    private void updateCreateBtn() {
        // Gives visual feedback only; tvRightBtn must already exist, which initView guarantees.
        int color = getCreateBtnColor();
        tvRightBtn.setTextColor(color);
    }

    private int getCreateBtnColor() {
        boolean enabled = isAlbumCreateParamsReady();
        // colorText3 marks the ready state, and colorC is the color setupTitleBar starts with.
        return enabled ? getContext().getResources().getColor(R.color.colorText3) : getContext().getResources().getColor(R.color.colorC);
    }

    private boolean isAlbumCreateParamsReady() {
        return albumSelectState != ALBUM_SELECT_STATE.NONE
                && albumName != null && !albumName.isEmpty();
    }

    //----------------------------------------创建相册流程开始---------------------------------------------------//
    private interface CreateShareAlbumCallBack {
        /**
         * albumId is only meaningful when isSuccess is true; failures pass 0.
         */
        void onCreateShareAlbumFinish(boolean isSuccess, long albumId);
    }

    /**
     * Kept in a field so the dialog's button listeners can dismiss it; it is replaced each time
     * the dialog is shown.
     */
    private UiAlertDialog createRemindDialog;

    protected void showCreateRemindDialog() {
        UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
        // The tips text is used as a format string, so the extra argument only appears if the
        // returned text still holds a format specifier.
        builder.setTitle(String.format(attachCreateShareALbumTips(), "这"))
                .setMessage(attachCreateShareALbumSubTips())
                .setNegativeButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        createRemindDialog.dismiss();
                        ((ShareAlbumCreateFragment)getFragment()).showLoadingView();
                        createShareAlbum(new CreateShareAlbumCallBack() {
                            @Override
                            public void onCreateShareAlbumFinish(boolean isSuccess, final long albumId) {
                                // Drops the result if the fragment was removed while the request
                                // ran, because every step below needs the fragment and its
                                // activity.
                                if (getFragment() == null || !getFragment().isAdded() || getFragment().isDetached()) {
                                    return;
                                }
                                // Moves the result onto the UI thread, since it touches views,
                                // toasts and activity navigation.
                                getFragment().getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(isSuccess){
                                            //隐藏加载弹窗
                                            ((ShareAlbumCreateFragment)getFragment()).hideLoadingView();
                                            int subFromType = ((ShareAlbumCreateFragment)getFragment()).getSubFromType();
                                            // subFromType decides how the new album is announced:
                                            // 0 posts AlbumCreatedEvent, 1 opens the album feed
                                            // scheme, and any other value is only logged. In all
                                            // three cases the activity finishes.
                                            if(subFromType == 0){
                                                EventBus.getDefault().post(new Events.AlbumCreatedEvent(albumId));
                                            }else if(subFromType == 1){
                                                getFragment().startActivity(SchemeUtil.getAlbumFeedTabScheme(String.valueOf(albumId), 0));
                                            }else{
                                                QiyiLog.d(tag(), "createShareAlbum.onSuccessful : invalid subFromType : " + subFromType);
                                            }
                                            getFragment().finishActivity();
                                        }else{
                                            //隐藏加载弹窗
                                            ((ShareAlbumCreateFragment)getFragment()).hideLoadingView();
                                            UiToast.makeText(getContext(), "共享相册创建失败").show();
                                        }
                                    }
                                });
                            }
                        });

                        //埋点
                        if (!(StringUtil.isEmpty(statisticPage))) {
                            StatisticService.getInstance().OnRseatClick(statisticCe, statisticPage, "", "create");
                        }
                    }
                })
                .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        createRemindDialog.dismiss();
                    }
                });
        createRemindDialog = builder.create();
        createRemindDialog.show();
    }

    protected String attachCreateShareALbumTips() {
        // Any sub type other than "0" is labeled with the private wording; the format is filled
        // with the public or private word and albumTypeName.
        return String.format("你即将创建%s的%s", albumSubType.contentEquals("0") ? "公开" : "私密", albumTypeName);
    }

    protected String attachCreateShareALbumSubTips() {
        return getContext().getResources().getString(R.string.create_share_album_sub_tips);
    }

    private void createShareAlbum(final CreateShareAlbumCallBack createShareAlbumCallBack) {
        // Sends an empty string for the third argument and passes the stored fields as they are at
        // confirm time.
        long userId = PassportService.getInstance().getUserIdAsLong();
        LemonApi.getInstance().createShareAlbumV2(userId, albumName, "", albumType, albumSubType, albumAnnounceContent,
                new Callback<ShareAlbumBean>() {
                    @Override
                    public void onResponse(Call<ShareAlbumBean> call, Response<ShareAlbumBean> response) {
                        // Success needs HTTP 200 plus a non-null body and data; any other
                        // response, like a transport failure, reports false with albumId 0.
                        if (200 == response.code() && response.body() != null && response.body().data != null) {
                            long albumId = response.body().data.id;
                            createShareAlbumCallBack.onCreateShareAlbumFinish(true, albumId);
                        } else {
                            createShareAlbumCallBack.onCreateShareAlbumFinish(false, 0);
                        }
                    }

                    @Override
                    public void onFailure(Call<ShareAlbumBean> call, Throwable t) {
                        createShareAlbumCallBack.onCreateShareAlbumFinish(false, 0);
                    }
                });
    }
    //----------------------------------------创建相册流程结束---------------------------------------------------//

    @Override
    protected String tag() {
        return "ShareAlbumCreateView";
    }

}
