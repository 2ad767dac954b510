/*
 * Shows a share panel anchored to the bottom of the screen, with the available platforms in a
 * grid. Platform taps, the close button, the back key and dismissal are each reported to a
 * SharePresenter created in show. show must run first, because later steps read the mIpresenter,
 * mContext and mShareBean it sets. initPop builds the dialog and view tree once and shows it,
 * unless the presenter handles a single-platform share itself. showPlatfroms then fills the grid
 * from the presenter's platform list and starts the spring animation, using the adapter, grid and
 * animator that initPop created.
 */
package com.velreren.share.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.share.R;
import com.velreren.share.anim.SpringChainAnimator;
import com.velreren.share.contract.ShareContract;
import com.velreren.share.debug.BugHelper;
import com.velreren.share.debug.DebugLog;
import com.velreren.share.helper.ShareBizHelper;
import com.velreren.share.presenter.SharePresenter;

import java.util.ArrayList;
import java.util.Iterator;

import org.velreren.share.bean.ShareParams;

/**
 * 分享面板：以底部弹窗的形式展示可用的分享平台，点击事件交由 presenter 处理。
 */
public class SNSSharePopWindow implements ShareContract.IView, View.OnClickListener {

    private final static String TAG = "SNSSharePopWindow";
    /**
     * The Activity passed to show. It is used for inflation, for the dialog and for presenter
     * calls, and it is checked before the dialog is shown.
     */
    private Context mContext;

    private TextView mDialogTitle;
    private Dialog mDialog;
    private View mRootView;
    private ImageView mClose;
    private GridView mGridView;
    /**
     * Backing list of arrayAdapter. notifyGv refills it in place, so the adapter and the item
     * click listener always index the same list.
     */
    private ArrayList<ShareItem> shareItems;
    private ArrayAdapter<ShareItem> arrayAdapter;

    /**
     * Share parameters from the latest show call, passed back to the presenter with every event.
     */
    private ShareParams mShareBean;
    /**
     * 动画类
     */
    private SpringChainAnimator springChainAnimator;

    /**
     * Created in show. Each view event is reported to it together with mContext and mShareBean.
     */
    private ShareContract.IPresenter mIpresenter;

    public void show(Activity activity, ShareParams shareBean) {
        this.mShareBean = shareBean;
        this.mContext = activity;
        mIpresenter = new SharePresenter(this);
        mIpresenter.show(activity, shareBean);
    }

    @Override
    public void initPop(Context context, ShareParams shareBean) {
        initDialog(context, shareBean);
    }

    @Override
    public void showPlatfroms() {
        setDialogState();
    }

    @Override
    public void showDebugDialog(Activity activity, ShareParams shareBean, String platfrom) {
        warnTestEngineerForDebug(activity, shareBean, platfrom);
    }

    @Override
    public void showDialog() {
        // The flag is cleared first, so it stays false when there is no dialog or the activity is
        // gone. It becomes true only after show() has been called.
        ShareBizHelper.setIsDialogShow(false);
        // A context that is not an Activity becomes null here. The check treats null as a missing
        // activity, so the dialog is not shown.
        if (mDialog != null && checkCurrentActivityExist(mContext instanceof Activity ? (Activity) mContext : null)) {
            mDialog.show();
            ShareBizHelper.setIsDialogShow(true);
        }
    }

    @Override
    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_cancel) {
            // 点击取消按钮后 消失弹出层
            mIpresenter.doDismissByCancelBtnEvent(mContext, mShareBean);
        }
    }

    /**
     * 只是初始化 窗口与组件，并不绘制。
     */

    private void initShareView() {
        // Each part is built lazily and only once: the root view while mRootView is null, and the
        // dialog while mDialog is null. Repeated calls reuse them. Inflating with a null parent
        // works because the view becomes the dialog's content.
        if (mRootView == null) {
            mRootView = LayoutInflater.from(mContext).inflate(R.layout.main_player_share_entry, null);

            // Must run before anything touches the grid, adapter or animator, because initGv
            // creates all three.
            initGv();

            mClose = (ImageView) mRootView.findViewById(R.id.dialog_cancel);
            mDialogTitle = (TextView) mRootView.findViewById(R.id.tex_left_title);
            // Reads mShareBean, so show must have set it beforehand.
            setDialogTitle();

            mClose.setOnClickListener(this);
            mRootView.setFocusable(true);
            mRootView.setFocusableInTouchMode(true);
        }
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.AreaChooseDialog);
            mDialog.setContentView(mRootView);
            // The window attributes are changed in place to put the panel at the bottom at full
            // screen width. The transparent window background lets the layout's own background
            // show.
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Runs on every dismissal path, whether the close button, the back key or dismiss().
            // The animator is released each time and the presenter always hears about it.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (springChainAnimator != null) {
                        springChainAnimator.release();
                    }

                    mIpresenter.doDialogDismissEvent(mContext, mShareBean);
                }
            });
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the key-up of the back key is reported, so one press gives a single
                    // presenter call rather than one for down and one for up.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        mIpresenter.doDismissByKeyDownEvent(mContext, mShareBean);
                    }
                    // Returning false leaves the event unconsumed, so the dialog's default
                    // back-key handling still runs after the presenter is told.
                    return false;
                }
            });
        }
    }

    /**
     * 获取 有效的 弹出分享windown 的数据model
     */
    private void notifyGv() {
        // Cleared first so that repeated calls don't duplicate entries.
        shareItems.clear();

        // The grid follows the presenter's order. Each platform key is mapped to an index, and the
        // index is then mapped to a label and an icon. A key missing from the first switch keeps
        // -1, matches no case and is dropped. For example, ["qq", "other", "sina"] yields two
        // items: qq, then sina.
        Iterator<String> it = mIpresenter.getUsefulSharePlatforms(mContext, mShareBean).iterator();
        while (it.hasNext()) {
            //做转换
            String item = it.next();
            int i = -1;
            switch (item) {
                case "wechat":
                    i = 1;
                    break;
                case "wechat_pyq":
                    i = 2;
                    break;
                case "qq":
                    i = 3;
                    break;
                case "qqzone":
                    i = 4;
                    break;
                case "sina":
                    i = 5;
                    break;
                case "copylink":
                    i = 6;
                    break;
                case "paopao":
                    i = 0;
            }
            switch (i) {
                case 1:
                    shareItems.add(new ShareItem("wechat", R.string.sns_title_weixin_friends, R.drawable.share_sdk_login_wx));
                    break;
                case 2:
                    shareItems.add(new ShareItem("wechat_pyq", R.string.sns_title_weixin_friendsquan, R.drawable.share_sdk_login_pyq));
                    break;
                case 3:
                    shareItems.add(new ShareItem("qq", R.string.sns_title_qq, R.drawable.share_sdk_login_qq));
                    break;
                case 4:
                    shareItems.add(new ShareItem("qqzone", R.string.sns_title_qzone, R.drawable.share_sdk_login_qzone));
                    break;
                case 5:
                    shareItems.add(new ShareItem("sina", R.string.sns_title_weibo, R.drawable.share_sdk_login_sina));
                    break;
                case 6:
                    shareItems.add(new ShareItem("copylink", R.string.sns_title_link, R.drawable.share_sdk_login_link));
                    break;
                case 0:
                    shareItems.add(new ShareItem("paopao", R.string.sns_title_paopao, R.drawable.share_sdk_login_pp));
                default:
                    break;
            }

        }
        // With fewer than four items, the column count equals the item count. For example, two
        // platforms span two columns instead of leaving empty cells. Four or more items keep the
        // layout's column count.
        int count = shareItems.size();
        // 平台不足 4 个时按实际数量设置列数
        if (count < 4) {
            mGridView.setNumColumns(count);
        }
        arrayAdapter.notifyDataSetChanged();
        ShareBizHelper.sendPingback(mShareBean, 0);

        // The animator was built over mGridView in initGv and is released in the dismiss listener.
        springChainAnimator.start();

        // Runs only when BugHelper.setanim is set. It hands the dialog and the title view to the
        // animator's debug settings.
        if (BugHelper.setanim) {
            springChainAnimator.debugSetting((Activity) mContext, mDialog, mRootView.findViewById(R.id.tex_left_title));
        }

    }

    /**
     * 初始化 gv
     */

    private void initGv() {
        mGridView = (GridView) mRootView.findViewById(R.id.gv_share);
        shareItems = new ArrayList<>();
        // Resource id 0 is passed because getView inflates main_player_share_item itself instead
        // of using ArrayAdapter's default text layout.
        arrayAdapter = new ArrayAdapter<ShareItem>(mContext, 0, shareItems) {
            @NonNull
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is only rebound. A new row is inflated only when the grid
                // supplies none.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.main_player_share_item, parent, false);
                }
                final ShareItem shareItem = shareItems.get(position);

                // 设置分享平台对应的图片 和 名字
                final TextView textView = (TextView) convertView.findViewById(R.id.tv_share_item);
                textView.setText(shareItem.nameId);
                // The icon is drawn above the label as a top compound drawable, at its intrinsic
                // size.
                textView.setCompoundDrawablesWithIntrinsicBounds(0, shareItem.iconId, 0, 0);
                return convertView;
            }
        };
        mGridView.setAdapter(arrayAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes shareItems directly, which matches the adapter because both
                // use the same list.
                String sharePlatform = shareItems.get(position).platform;
                // 点击某一个分享平台后调用doItemClickEvent处理后续事件
                mIpresenter.doItemClickEvent(mContext, mShareBean, sharePlatform);
            }
        });
        // Bound to mGridView so it animates the grid cells. It is started in notifyGv and released
        // when the dialog is dismissed.
        springChainAnimator = new SpringChainAnimator(mGridView);
    }

    private void dismiss() {
        // Does nothing when the dialog was never built or is already hidden.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void setDialogState() {
        notifyGv();
        DebugLog.log(TAG, "intent to show share dialog" + mShareBean.toString());
    }

    /**
     * 设置 窗口标题
     */
    private void setDialogTitle() {
        // A null or empty title keeps the title text from the layout.
        if (mDialogTitle != null && !TextUtils.isEmpty(mShareBean.getDialogTitle())) {
            mDialogTitle.setText(mShareBean.getDialogTitle());
        }
    }


    /**
     * init 窗口前的入口方法
     * @param context
     * @param shareParams 分享参数
     */
    private void initDialog(Context context, final ShareParams shareParams) {

        // A missing context or missing parameters abort quietly, so nothing is shown.
        if (context == null || shareParams == null)
            return;

        // Exceptions from building or showing the dialog are caught and logged. The caller then
        // gets neither an error nor a dialog.
        try {
            // 处理仅选择分享到单个平台的逻辑，不弹出dialog
            if (handleSinglePaltform(shareParams.getPlatfrom()))
                return;
            // Once a dialog exists, building is skipped, so a later initPop only shows the
            // existing dialog again.
            if (mDialog == null) {
                initShareView();

            }
            showDialog();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log(TAG, "initDialog exception: " + e.getMessage());
        }

    }

    /**
     * 单独向平台分享
     * @param platfrom
     * @return
     */
    private boolean handleSinglePaltform(String platfrom) {
        // A true result makes initDialog return without building or showing the panel.
        return mIpresenter.sendSingleShare(mContext, mShareBean, platfrom);
    }

    /**
     * 这里主要用于调试
     */
    private void warnTestEngineerForDebug(final Activity activity, ShareParams shareParams, String sharePlatform) {

        // Shows a debug tip through BugHelper and tells the presenter when the user closes it.
        BugHelper.tipsForDebug(activity, shareParams, sharePlatform, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIpresenter.doWarnDialogDissmissEvent(activity);

            }
        });
    }


    private class ShareItem {  //为分享弹出层数据提供model
        String platform;  //平台名
        int nameId; //name id
        int iconId; //icon id

        ShareItem(String platform, int nameId, int iconId) {
            this.platform = platform;
            this.nameId = nameId;
            this.iconId = iconId;
        }
    }

    /**
     * if the activity passed in is null or is finishing by external reason,then do not show the dialog
     * because no window token exist and will cause the exception.
     */
    private boolean checkCurrentActivityExist(Activity activity) {
        // Starts as true and is cleared when the activity is null or finishing. On API 17 and
        // above, isDestroyed is also checked, since that method exists only from that level.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                result = false;
            }
        } else {
            if (activity == null || activity.isFinishing()) {
                result = false;
            }
        }
        return result;
    }
}
