/*
 * Shows a floating upload-status banner driven by an AlbumUploadModel. setModel binds the model
 * and wires the stop, delete and retry buttons. Each later updateView call reads the uploading and
 * failed counts and switches to one of three states: an uploading row with a spinning icon, a
 * failure row with retry and delete, or a done state that starts dismissal. Dismissal waits two
 * seconds and then fades out, and the dismissToken counter lets a newer updateView or dismiss call
 * cancel a pending hide. The stop and delete confirmations are lazily built dialogs that both
 * cancel the upload and hide the banner at once.
 */
package com.iqiyi.lemon.ui.sharedalbum.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.UiAlertDialog;
import com.iqiyi.lemon.common.widget.UiHandler;
import com.iqiyi.lemon.service.netstate.NetstateService;
import com.iqiyi.lemon.ui.localalbum.view.UiBaseView;
import com.iqiyi.lemon.ui.sharedalbum.model.AlbumUploadModel;
import com.iqiyi.lemon.utils.AnimUtil;

public class UploadTipsView extends UiBaseView {

    private RelativeLayout rl_body;
    private RelativeLayout rl_uploading;
    private RelativeLayout rl_fail;
    private ImageView iv_status;
    private TextView tv_tips;
    private TextView tv_retry;
    private TextView tv_stop;
    private TextView tv_delete;
    private AlbumUploadModel albumUploadModel;
    private UiAlertDialog stopDialog;
    private UiAlertDialog deleteDialog;
    /**
     * Failed count written into the title of the cached deleteDialog; showDeleteDialog rebuilds
     * the dialog when the model's count no longer matches it.
     */
    private int deleteDialogCount;
    /**
     * Generation counter for hide requests: dismiss captures a new value, and any later bump from
     * updateView or another dismiss makes the older delayed fade-out give up.
     */
    private int dismissToken;

    public UploadTipsView(Context context, ViewGroup rootView) {
        super(context, rootView);
    }

    public UploadTipsView(BaseRvFragment fragment, ViewGroup rootView) {
        super(fragment, rootView);
    }

    @Override
    public int attachLayoutId() {
        return R.layout.layout_upload_tips;
    }

    @Override
    public void initView(Context context, View view) {
        iv_status = (ImageView) view.findViewById(R.id.iv_status);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        tv_stop = (TextView) view.findViewById(R.id.tv_stop);
        tv_retry = (TextView) view.findViewById(R.id.tv_retry);
        tv_delete = (TextView) view.findViewById(R.id.tv_delete);
        rl_uploading = (RelativeLayout) view.findViewById(R.id.rl_uploading);
        rl_fail = (RelativeLayout) view.findViewById(R.id.rl_fail);
        rl_body = (RelativeLayout) view.findViewById(R.id.rl_body);

        // Both action rows start hidden, so only the icon and tip text show until updateView
        // chooses a state.
        setVisibility(rl_fail, View.GONE);
        setVisibility(rl_uploading, View.GONE);
    }

    /**
     * Must be called before updateView, which does nothing while the model is null; the click
     * handlers read the field at click time, so a later setModel redirects them too.
     */
    public void setModel(AlbumUploadModel albumUploadModel) {
        this.albumUploadModel = albumUploadModel;

        tv_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStopDialog();
            }
        });

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        tv_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext() has to be an Activity here or the cast throws; the retry itself is
                // handed to NetstateService as a Runnable rather than called directly.
                NetstateService.checkNetCanDownloadUpload((Activity)getContext(), new Runnable() {
                    @Override
                    public void run() {
                        UploadTipsView.this.albumUploadModel.retryUpload();
                    }
                });
            }
        });
    }

    /**
     * Uploading takes priority over failures: with 2 uploading and 1 failed the uploading row
     * shows, and only 0 uploading with 0 failed leads to dismiss.
     */
    public void updateView() {
        if (albumUploadModel == null) {
            return;
        }

        int uploadingCount = albumUploadModel.getUploadingCount();
        int failedCount = albumUploadModel.getFailedCount();

        if (uploadingCount != 0) {
            // Bumping the token voids any fade-out a previous dismiss has scheduled, so a banner
            // about to hide stays up when new uploads appear.
            dismissToken++;
            if (!isShowing()) {
                show();
            }

            iv_status.setImageResource(R.drawable.icon_loading);
            AnimUtil.showRotateAnimation(iv_status);
            tv_tips.setText("剩余上传 " + uploadingCount);
            setVisibility(rl_fail, View.GONE);
            setVisibility(rl_uploading, View.VISIBLE);
        } else if (failedCount != 0) {
            dismissToken++;
            if (!isShowing()) {
                show();
            }

            // The rotation started in the uploading state has to be cleared explicitly, or the
            // failure icon would keep spinning.
            iv_status.clearAnimation();
            iv_status.setImageResource(R.drawable.icon_photo_upload_fail);
            tv_tips.setText(failedCount + "项内容未上传");
            setVisibility(rl_fail, View.VISIBLE);
            setVisibility(rl_uploading, View.GONE);
        } else {
            iv_status.clearAnimation();
            iv_status.setImageResource(R.drawable.icon_photo_upload_success);
            tv_tips.setText("内容上传完成  ");
            setVisibility(rl_fail, View.GONE);
            setVisibility(rl_uploading, View.GONE);

            // The done state is drawn first, so the banner shows completion during the two-second
            // wait in dismiss.
            if (isShowing()) {
                dismiss();
            }
        }
    }

    @Override
    protected String tag() {
        return "UploadTipsView";
    }

    @Override
    public void show() {
        super.show();
        AnimUtil.showAlphaAnimation(getView(), 0, 1, 300);
    }

    /**
     * Closes any open confirmation dialog, then hides after a 2000 ms delay and a 300 ms fade;
     * each stage checks that dismissToken still equals the value taken here, so a later updateView
     * with pending work cancels the hide.
     */
    @Override
    public void dismiss() {
        if (stopDialog != null && stopDialog.isShowing()) {
            stopDialog.dismiss();
        }

        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }

        UiHandler handler = new UiHandler();
        final int token = ++dismissToken;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Another dismiss, or an updateView that found work, ran during the delay, so this
                // request is stale.
                if (token != dismissToken) {
                    return;
                }
                AnimUtil.showAlphaAnimation(getView(), 1, 0, 300, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (token == dismissToken) {
                            UploadTipsView.super.dismiss();
                        } else {
                            // A newer request arrived mid-fade; the view stays showing, so its
                            // alpha is put back to fully opaque.
                            getView().setAlpha(1);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }
        }, 2000);
    }

    private void showStopDialog() {
        logDebug("showDialog()");

        // Built once and reused, since its title does not depend on the model's counts.
        if (stopDialog == null) {
            UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
            builder.setTitle("放弃这次上传吗？")
                    .setNegativeButton("放弃",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                            albumUploadModel.cancelUpload();
                            dialog.dismiss();
                            // Calls the base dismiss directly, hiding the banner at once without
                            // the delay and fade of this class's dismiss.
                            UploadTipsView.super.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.common_cancel,new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                            dialog.dismiss();
                        }
                    });
            stopDialog = builder.create();
        }
        stopDialog.show();
    }

    private void showDeleteDialog() {
        logDebug("showDialog()");

        // Rebuilt when missing or when the count in its title is stale: a dialog built for 3
        // failures is rebuilt if the model now reports 2.
        if (deleteDialog == null || deleteDialogCount != albumUploadModel.getFailedCount()) {
            deleteDialogCount = albumUploadModel.getFailedCount();
            UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
            builder.setTitle("要删除这" + albumUploadModel.getFailedCount() + "项内容吗？")
                    .setNegativeButton(R.string.common_delete,new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                            // Confirming delete calls the same cancelUpload as the stop dialog,
                            // then hides the banner immediately.
                            albumUploadModel.cancelUpload();
                            dialog.dismiss();
                            UploadTipsView.super.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.common_cancel,new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                            dialog.dismiss();
                        }
                    });
            deleteDialog = builder.create();
        }
        deleteDialog.show();
    }
}
