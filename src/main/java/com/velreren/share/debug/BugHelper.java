/*
 * Shows two debug-time dialogs about the data a caller is about to share. One replaces any earlier
 * fragment tagged "ShareDebugDialog" with a fresh ShareDebugDialog that lets the fields be edited,
 * but only while DebugLog.isDebug() is true. The other always opens an AlertDialog that lists the
 * same fields with an error message in red. The class also holds three public static flags that
 * callers can set.
 */
package com.velreren.share.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.TextView;

import org.velreren.share.bean.ShareParams;

public class BugHelper {
    /**
     * 打开分享AB
     */
    public static boolean SHARE_DEBUG_OPEN;
    /**
     * 微信分享触发方式
     */
    public static boolean WEIXIN_SCHEME_SWITCH_OPEN;
    /**
     * 自定义动画
     */
    public static boolean setanim;

    /**
     * Does nothing outside debug mode. The old dialog is removed in the same transaction that
     * shows the new one, so a repeated call replaces the earlier dialog instead of stacking a
     * second copy under the same tag.
     */
    public static void tipsForDebugAllShare(Activity activity, ShareParams shareBean, ShareDebugDismissListener dismissInterface) {

        if(DebugLog.isDebug()) {
            FragmentManager fragmentManager = activity.getFragmentManager();
            Fragment prev = fragmentManager.findFragmentByTag("ShareDebugDialog");
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (prev != null) {
                ft.remove(prev);
            }
            ShareDebugDialog dialog = ShareDebugDialog.newInstance(shareBean);
            // The listener is handed over before show(), so it is already in place when the dialog
            // later passes the possibly edited ShareParams back on dismissal.
            dialog.setDismissInterface(dismissInterface);
            dialog.show(ft, "ShareDebugDialog");
        }
    }

    /**
     * This method has no debug-mode check, unlike tipsForDebugAllShare. shareBean must be non-null
     * because its getters are called directly. Fields that are null appear as the text "null"
     * through string concatenation.
     */
    public static void tipsForDebug(Activity activity, ShareParams shareBean, String msg, DialogInterface.OnDismissListener onDismissListener) {
        String title = shareBean.getTitle();
        String des = shareBean.getDescription();
        String picUrl = shareBean.getImgUrl();
        String url = shareBean.getUrl();
        String shareType = String.valueOf(shareBean.getShareType());

        TextView textView = new TextView(activity);
        textView.setTextColor(Color.RED);
        final String showMsg = "错误信息为：" + msg
                + "\n\n " +
                "当前传给分享的数据为：\n\n" +
                " 标题title：" + title + "\n    (若为null，则有默认字段)\n\n"
                + " url：" + url + "\n\n"
                + " 描述des：" + des + "\n    (若为null，则有默认字段)\n\n" +
                " 图片：" + picUrl + "\n    (若为null，非截图、非截GIF分享 有默认爱奇艺logo)\n\n" +
                " 分享类型shareType：" + shareType + "\n    (0：视频或截视频分享 1：网页分享 2：文字分享 3：截图分享 4：截GIF分享)";
        textView.setText(showMsg);
        // show() returns the created AlertDialog, so the dismiss listener is attached to the
        // dialog that is already on screen.
        new AlertDialog.Builder(activity).setTitle("Debug模式下分享数据错误弹框，通知调用方检查数据").setView(textView).show().setOnDismissListener(onDismissListener);

    }
}
