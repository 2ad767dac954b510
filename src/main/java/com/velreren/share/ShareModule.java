package com.velreren.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velreren.share.helper.ShareBizHelper;
import com.velreren.share.view.SharePanelActivity;

import org.velreren.share.bean.ShareParams;

/**
 * The entry of the share library: opens the share panel for the params, or shares at once to the
 * single target they name. A context that is no Activity gets SharePanelActivity to host it.
 */
public class ShareModule {

    public static void showDialog(Context context, ShareParams params) {
        if (context == null || params == null) {
            return;
        }
        if (context instanceof Activity) {
            ShareBizHelper.setIsFromSharePanelActivity(false);
            ShareBizHelper.sendShareToPopuWindow((Activity) context, params);
        } else {
            Intent intent = new Intent(context, SharePanelActivity.class);
            intent.putExtra(SharePanelActivity.KEY_PARAMS, params);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
