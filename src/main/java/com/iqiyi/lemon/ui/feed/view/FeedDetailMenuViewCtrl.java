/*
 * Shows a full-screen popup at the bottom of the screen offering one action, delete or report, for
 * a feed, a comment or a comment reply. The popup then runs that action through a confirmation or
 * report dialog and a network request. show() stores the target ids, the fragment and the
 * callback, and it picks the button label. The confirm button dismisses the popup and then calls
 * delete() or report(), which read those stored fields. show() and the dismiss listener both
 * advance sessionId, and delete results are checked against it. createDialog is static and builds
 * the report dialog without using any controller state.
 */
package com.iqiyi.lemon.ui.feed.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.widget.UiAlertDialog;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.data.bean.FeedCommentResultBean;
import com.iqiyi.lemon.utils.DensityUtil;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance owns a single popup and reuses it across show() calls, so the target fields always
 * describe the item from the most recent successful show().
 */
public class FeedDetailMenuViewCtrl {

    protected static final String TAG = "FeedDetailMenuViewCtrl";

    /**
     * In the shown code onMenuResult is only ever called with true: from the dismiss listener when
     * isMenuActionSucceed is set, and from a delete whose result is success.
     */
    public interface FeedDetailMenuViewCtrlCallback {
        void onMenuResult(boolean menuActionSucceed);
    }

    public enum MenuType {
        Delete,
        Report
    }

    protected PopupWindow popupWindow;
    protected View contentView;
    protected UiAlertDialog deleteDialog;
    protected Dialog reportDialog;
    protected Button confirmBtn;

    protected MenuType menuType;
    /**
     * Target ids. A negative commentId means the target is the post itself, and a non-negative
     * commentReplyId together with a non-negative commentId means a reply. Every check uses >= 0.
     */
    protected long feedId;
    protected long postId;
    protected long commentId;
    protected long commentReplyId;
    /**
     * Incremented on every popup show and dismiss. A delete request keeps the value from when it
     * started, and its result is dropped once the popup has been shown or dismissed again.
     */
    protected int sessionId = 0;
    protected boolean isMenuActionSucceed = false;
    /**
     * Held weakly so the controller does not keep the fragment alive. delete() and report() return
     * silently once it is collected or detached from its activity.
     */
    protected WeakReference<Fragment> fragmentRef;

    protected FeedDetailMenuViewCtrlCallback callback;

    public FeedDetailMenuViewCtrl() {
        // Inflated with the application context and no parent, so the view does not depend on any
        // one activity and can be shown over whichever fragment show() receives.
        contentView = ((LayoutInflater) (LemonApplication.getInstance()).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.layout_feed_detail_menu, null);

        // The root fills the whole window, so a tap anywhere outside the child views that have
        // their own listeners closes the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.feed_detail_menu_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                    }
                });

        confirmBtn = (Button) contentView.findViewById(R.id.feed_detail_menu_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first runs the dismiss listener, which bumps sessionId. So delete()
                // captures the new value, and that value stays current until the next show or dismiss.
                popupWindow.dismiss();
                if (menuType == MenuType.Delete) {
                    delete(sessionId);
                } else if (menuType == MenuType.Report) {
                    report();
                }
            }
        });

        // MATCH_PARENT in both directions makes contentView cover the window, which lets its root
        // catch outside taps. The final true makes the popup focusable.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                sessionId ++;
                // Only success is forwarded here. A dismiss without a completed action does not
                // call the callback.
                if (callback != null && isMenuActionSucceed) {
                    callback.onMenuResult(isMenuActionSucceed);
                }
            }
        });
    }

    /**
     * Precondition: the fragment must be attached to an activity that has a decor view. If it is
     * not, the method logs and returns before touching any state, so the previous target fields
     * stay as they were.
     */
    public void show(MenuType type, long feedId, long postId, long commentId, long commentReplyId, Fragment fragment, FeedDetailMenuViewCtrlCallback callback) {
        View parentView = null;
        if (fragment != null && fragment.getActivity() != null && fragment.getActivity().getWindow() != null && fragment.getActivity().getWindow().getDecorView() != null) {
            parentView = fragment.getActivity().getWindow().getDecorView();
        }

        if (parentView == null) {
            QiyiLog.w(TAG, "show : parentView == null");
            return;
        }
        QiyiLog.d(TAG, "show : " + type + ", " + feedId + ", " + postId + ", " + commentId + ", " + commentReplyId);

        // Advancing the session here drops the result of any delete request still in flight from
        // an earlier item.
        sessionId ++;
        isMenuActionSucceed = false;
        this.menuType = type;
        this.feedId = feedId;
        this.postId = postId;
        this.commentId = commentId;
        this.commentReplyId = commentReplyId;
        this.fragmentRef = new WeakReference<>(fragment);
        this.callback = callback;

        // Example: commentId=5 and commentReplyId=-1 give the delete-comment label, while
        // commentId=-1 gives the delete-feed label whatever commentReplyId is. Any non-Delete type
        // gets the report label.
        int btnResId = 0;
        if (type == MenuType.Delete) {
            if (commentId >= 0) {
                if (commentReplyId >= 0) {
                    btnResId = R.string.feed_detail_menu_delete_comment_reply;
                } else {
                    btnResId = R.string.feed_detail_menu_delete_comment;
                }
            } else {
                btnResId = R.string.feed_detail_menu_delete_feed;
            }
        } else {
            btnResId = R.string.feed_detail_menu_report;
        }

        confirmBtn.setText(btnResId);
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows a confirmation dialog and sends the delete request only when the user confirms.
     * curSessionIdx is the session value from the confirm click, and the result is compared
     * against it.
     */
    protected void delete(final int curSessionIdx) {
        FragmentActivity activity = (fragmentRef != null && fragmentRef.get() != null) ? fragmentRef.get().getActivity() : null;
        QiyiLog.d(TAG, "delete : " + activity);
        if (activity == null) {
            return;
        }

        // The tip follows the same commentId/commentReplyId rules as the button label in show(),
        // so the dialog title matches the button text the user tapped.
        int tipResId = R.string.feed_detail_menu_delete_feed_dlg_tip;
        if (commentId >= 0) {
            if (commentReplyId >= 0) {
                tipResId = R.string.feed_detail_menu_delete_comment_reply_dlg_tip;
            } else {
                tipResId = R.string.feed_detail_menu_delete_comment_dlg_tip;
            }
        }

        UiAlertDialog.Builder builder = new UiAlertDialog.Builder(activity);
        builder.setTitle(tipResId);
        // The confirm text is placed on the negative button and cancel on the positive one, so the
        // negative listener is the one that sends the request.
        builder.setNegativeButton(R.string.feed_detail_menu_delete_dlg_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Callback<FeedCommentResultBean> resultCallback = new Callback<FeedCommentResultBean>() {
                    @Override
                    public void onResponse(Call<FeedCommentResultBean> call, Response<FeedCommentResultBean> response) {
                        // Success needs HTTP 200, a non-null body and a true data flag. A 500, or
                        // a 200 with no body, is reported as a failure.
                        onResult(response.code() == 200 && response.body() != null && response.body().data );
                    }

                    @Override
                    public void onFailure(Call<FeedCommentResultBean> call, Throwable t) {
                        onResult(false);
                    }

                    protected void onResult(boolean result) {
                        // Stale result: the popup has been shown or dismissed since this request started
                        // (for example shown again for another item). No toast and no callback in
                        // that case.
                        if (curSessionIdx != sessionId) {
                            QiyiLog.w(TAG, "delete.onResult : session invalid : " + curSessionIdx + ", " + sessionId);
                            return;
                        }

                        QiyiLog.d(TAG, "delete.onResult : " + result);
                        Toast.makeText(LemonApplication.getInstance(), result ? R.string.feed_detail_menu_delete_succeed : R.string.feed_detail_menu_delete_failed, Toast.LENGTH_SHORT).show();
                        if (callback != null && result) {
                            callback.onMenuResult(result);
                        }
                    }
                };

                // Example: commentId=5 with commentReplyId=9 deletes 9, and commentId=5 with
                // commentReplyId=-1 deletes 5. Deleting the post sends postId, not feedId.
                if (commentId >= 0 || commentReplyId >= 0) {
                    LemonApi.getInstance().deleteFeedComment(commentReplyId >= 0 ? commentReplyId : commentId, resultCallback);
                } else {
                    LemonApi.getInstance().deleteFeed(postId, resultCallback);
                }

                // Closes the dialog as soon as the request is queued, without waiting for the
                // response. The outcome is shown later by the toast in onResult.
                deleteDialog.dismiss();
            }
        }).setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteDialog.dismiss();
            }
        });

        // The button listeners read this field when they are clicked, so it must be assigned
        // before the dialog is shown.
        deleteDialog = builder.create();
        deleteDialog.show();
    }

    /**
     * Builds the report dialog for the current feedId. Unlike delete, the report has no session
     * check and no callback to the caller.
     */
    protected void report() {
        FragmentActivity activity = (fragmentRef != null && fragmentRef.get() != null) ? fragmentRef.get().getActivity() : null;
        QiyiLog.d(TAG, "report : " + activity);
        if (activity == null) {
            return;
        }

        reportDialog = createDialog(activity, new ReportDialogCallback() {
            @Override
            public void onReport(int index, String text) {
                QiyiLog.d(TAG, "report : onReport ; " + index + ", " + text);
                // Reports feedId with the selected reason index and its text. The response is only
                // logged.
                LemonApi.getInstance().reportFeed(feedId, index, text, new Callback<FeedCommentResultBean>() {
                    @Override
                    public void onResponse(Call<FeedCommentResultBean> call, Response<FeedCommentResultBean> response) {
                        QiyiLog.d(TAG, "report : onResponse : " + response.code());
                    }

                    @Override
                    public void onFailure(Call<FeedCommentResultBean> call, Throwable t) {
                        QiyiLog.w(TAG, "report : onFailure : " + t);
                    }
                });
                // The toast is shown as soon as the request is queued, so it appears whether the
                // request later succeeds or fails.
                Toast.makeText(LemonApplication.getInstance(), R.string.media_detail_report_dlg_commit_tip, Toast.LENGTH_SHORT).show();
            }
        });

        reportDialog.show();
    }

    public interface ReportDialogCallback {
        void onReport(int index, String desc);
    }

    /**
     * Static and independent of controller state. The dialog uses the given context, while the
     * content view is inflated with the application context.
     */
    public static Dialog createDialog(Context context, ReportDialogCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.AlertDialog);
        final View contentView = ((LayoutInflater) (LemonApplication.getInstance()).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.layout_media_detail_report_dlg, null);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The bottom margin is the virtual bar height minus the status bar height. For example,
        // 126 and 72 give 54, which lifts the panel. The value is negative when the status bar is
        // taller.
        int shiftBottom = DensityUtil.getVirtualBarHeight(context) - DensityUtil.getStatusHeight(context);
        lp.bottomMargin = shiftBottom;
        contentView.findViewById(R.id.rl_report_dialog).setLayoutParams(lp);

        dialog.addContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The close button and the full-screen backdrop below both dismiss the dialog. The
        // isShowing guard makes a second tap do nothing.
        contentView.findViewById(R.id.ib_report_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        contentView.findViewById(R.id.rl_report_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // itemText and itemLayoutArr must have the same length and order: row i shows reason i,
        // and i is the index passed to onReport.
        final int[] itemText = new int[] {
                R.string.media_detail_report_dlg_item0,
                R.string.media_detail_report_dlg_item1,
                R.string.media_detail_report_dlg_item2,
                R.string.media_detail_report_dlg_item3,
                R.string.media_detail_report_dlg_item4,
                R.string.media_detail_report_dlg_item5
        };

        int[] itemLayoutArr = new int[] {
                R.id.layout_report_item0,
                R.id.layout_report_item1,
                R.id.layout_report_item2,
                R.id.layout_report_item3,
                R.id.layout_report_item4,
                R.id.layout_report_item5
        };
        View itemView;
        TextView textView;
        final CheckBox[] checkBoxes = new CheckBox[itemLayoutArr.length];
        CheckBox chkBox;
        for (int i = 0; i < itemLayoutArr.length; i ++) {
            itemView = contentView.findViewById(itemLayoutArr[i]);

            // The row index is stored as the view's tag so each click listener can find its own
            // position.
            itemView.setTag(i);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Behaves like a radio group: only the tapped row's checkbox stays checked.
                    // The chosen index and text are then stored on contentView for the commit
                    // button to read.
                    int curIdx = (int) view.getTag();
                    for (int i = 0; i < checkBoxes.length; i ++) {
                        checkBoxes[i].setChecked(curIdx == i);
                    }
                    String desc = LemonApplication.getInstance().getString(itemText[curIdx]);
                    contentView.setTag(new Pair<>(curIdx, desc));
                }
            });

            textView = (TextView) itemView.findViewById(R.id.tv_report_item);
            textView.setText(itemText[i]);

            chkBox = (CheckBox) itemView.findViewById(R.id.chk_report_item);
            checkBoxes[i] = chkBox;
        }

        // Sets the default selection, both the visual check and the tag read by the commit button.
        checkBoxes[0].setChecked(true);
        contentView.setTag(new Pair<>(0, LemonApplication.getInstance().getString(itemText[0])));

        RelativeLayout btnLayout = (RelativeLayout) contentView.findViewById(R.id.rl_btn);
        RelativeLayout btn2Layout = (RelativeLayout) contentView.findViewById(R.id.rl_2btn);
        RelativeLayout btn3Layout = (RelativeLayout) contentView.findViewById(R.id.rl_3btn);
        // All three button bars are hidden first, then only the single-button bar is shown, so the
        // commit button is the only action in the dialog.
        btnLayout.setVisibility(View.GONE);
        btn2Layout.setVisibility(View.GONE);
        btn3Layout.setVisibility(View.GONE);

        btnLayout.setVisibility(View.VISIBLE);

        TextView commitView = (TextView) contentView.findViewById(R.id.btn);
        commitView.setText(R.string.media_detail_report_dlg_commit);
        commitView.setTextColor(context.getResources().getColor(R.color.orange));

        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the selected row, the first one unless another row has been tapped.
                // The dialog closes either way.
                if (callback != null && contentView.getTag() != null) {
                    Pair<Integer, String> tag = (Pair<Integer, String>) contentView.getTag();
                    callback.onReport(tag.first, tag.second);
                }

                dialog.dismiss();
            }
        });

        return dialog;
    }
}
