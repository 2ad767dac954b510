/*
 * Presenter between the share panel view and the share targets. show records the params for result
 * reporting, lets the view build the panel, and fills it only if the view marked it shown. A pick
 * runs share, which asks ShareFactory for the target and lets that target check and send. A failed
 * check either raises the debug warning, holding back the activity's finish until the warning
 * closes, or reports failure and finishes.
 */
package com.velreren.share.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velreren.share.R;
import com.velreren.share.contract.ShareContract;
import com.velreren.share.debug.DebugLog;
import com.velreren.share.helper.ShareBizHelper;
import com.velreren.share.helper.SharePlatfromsHelper;
import com.velreren.share.model.ShareResultTransfer;
import com.velreren.share.model.factory.AbsSharePlatform;
import com.velreren.share.model.factory.ShareFactory;
import com.velreren.share.toast.ToastUtils;

import java.util.List;

import org.velreren.share.bean.ShareParams;

/**
 * What the share panel does: which targets it offers, sharing to the one picked, and closing.
 * Share data that does not fit the target shows the tester's warning in debug mode and a failure
 * toast otherwise.
 */
public class SharePresenter implements ShareContract.IPresenter {

    private static final String TAG = "SharePresenter";

    private final ShareContract.IView mView;
    /** While the debug warning is up, closing the panel must not end the host activity. */
    private boolean mWarnShowing;

    public SharePresenter(ShareContract.IView view) {
        mView = view;
    }

    @Override
    public void show(Activity activity, ShareParams shareBean) {
        // Stored before initPop, which may share at once.
        ShareResultTransfer.getInstance().setShareBean(shareBean);
        // Cleared first so the check below reads only what initPop did; when initPop shared at
        // once, the panel stays unfilled.
        ShareBizHelper.setIsDialogShow(false);
        mView.initPop(activity, shareBean);
        if (ShareBizHelper.isDialogShow()) {
            mView.showPlatfroms();
        }
    }

    /**
     * The targets the params order, else those of the share type, less the ones the device
     * cannot serve.
     */
    @Override
    public List<String> getUsefulSharePlatforms(Context context, ShareParams shareBean) {
        // A non-empty order list wins over the share type; a type other than image or gif gets the
        // general list.
        List<String> order = shareBean.getOrderPlatfroms();
        if (order != null && !order.isEmpty()) {
            return SharePlatfromsHelper.getUsefulSharePlatfroms(context, false, order);
        }
        String type = shareBean.getShareType();
        if ("image".equals(type)) {
            return SharePlatfromsHelper.getUsefulImageSharePlatfroms(context);
        } else if ("gif".equals(type)) {
            return SharePlatfromsHelper.getUsefulGifSharePlatfroms(context);
        }
        return SharePlatfromsHelper.getUsefulSharePlatfroms(context);
    }

    @Override
    public boolean sendSingleShare(Context context, ShareParams shareBean, String platfrom) {
        // For a null or empty name nothing is shared and false is returned.
        if (TextUtils.isEmpty(platfrom)) {
            return false;
        }
        share(context, shareBean, platfrom);
        return true;
    }

    @Override
    public void doItemClickEvent(Context context, ShareParams shareBean, String platfrom) {
        // share runs before the panel closes, so a debug warning it raises has already set
        // mWarnShowing when the dismissal handler runs.
        share(context, shareBean, platfrom);
        mView.dismissDialog();
    }

    @Override
    public void doDialogDismissEvent(Context context, ShareParams shareBean) {
        ShareBizHelper.setIsDialogShow(false);
        // Closing the panel normally ends the host; while the warning is up,
        // doWarnDialogDissmissEvent does that instead.
        if (!mWarnShowing) {
            ShareBizHelper.finish(context);
        }
    }

    @Override
    public void doDismissByCancelBtnEvent(Context context, ShareParams shareBean) {
        mView.dismissDialog();
    }

    @Override
    public void doDismissByKeyDownEvent(Context context, ShareParams shareBean) {
        mView.dismissDialog();
    }

    @Override
    public void doWarnDialogDissmissEvent(Activity activity) {
        // Cleared before finishing so a later panel close ends the activity again.
        mWarnShowing = false;
        ShareBizHelper.finish(activity);
    }

    private void share(Context context, ShareParams shareBean, String platfrom) {
        AbsSharePlatform platform = ShareFactory.createSharePlatfrom(context, shareBean, platfrom);
        // For an unknown target name there is nothing to send, so the host simply finishes without
        // a result.
        if (platform == null) {
            DebugLog.log(TAG, "no share target " + platfrom);
            ShareBizHelper.finish(context);
            return;
        }
        // On success the target reports its own result and finishes, as ShareLink does.
        if (platform.shareTo(context, shareBean)) {
            return;
        }
        DebugLog.log(TAG, "share data does not fit " + platfrom + ": " + shareBean);
        // The warning needs debug mode and an Activity to host the dialog; a plain Context always
        // takes the toast path.
        if (DebugLog.isDebug() && context instanceof Activity) {
            mWarnShowing = true;
            mView.showDebugDialog((Activity) context, shareBean, platfrom);
        } else {
            ToastUtils.defaultToast(context, context.getString(R.string.sns_share_fail));
            ShareResultTransfer.getInstance().transforResult("failed");
            ShareBizHelper.finish(context);
        }
    }
}
