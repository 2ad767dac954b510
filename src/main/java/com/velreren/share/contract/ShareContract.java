package com.velreren.share.contract;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import org.velreren.share.bean.ShareParams;

/**
 * The share panel (view) and what it asks of its presenter.
 */
public interface ShareContract {

    interface IView {
        /** Builds the panel, or shares at once when the params name a single target. */
        void initPop(Context context, ShareParams shareBean);

        /** Fills the shown panel with the targets. */
        void showPlatfroms();

        /** Tells the tester in a dialog that the share data does not fit the target. */
        void showDebugDialog(Activity activity, ShareParams shareBean, String platfrom);

        void showDialog();

        void dismissDialog();
    }

    interface IPresenter {
        void show(Activity activity, ShareParams shareBean);

        List<String> getUsefulSharePlatforms(Context context, ShareParams shareBean);

        /** Shares to the single target named, if any; true when it did. */
        boolean sendSingleShare(Context context, ShareParams shareBean, String platfrom);

        void doItemClickEvent(Context context, ShareParams shareBean, String platfrom);

        void doDialogDismissEvent(Context context, ShareParams shareBean);

        void doDismissByCancelBtnEvent(Context context, ShareParams shareBean);

        void doDismissByKeyDownEvent(Context context, ShareParams shareBean);

        void doWarnDialogDissmissEvent(Activity activity);
    }
}
