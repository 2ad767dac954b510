/*
 * Copy-link target: it accepts any params with a non-empty url and copies that url into the
 * channel url. It then places the url on the clipboard labeled with the title, shows a toast,
 * reports success and finishes the host.
 */
package com.velreren.share.model.factory;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.velreren.share.R;
import com.velreren.share.helper.ShareBizHelper;
import com.velreren.share.model.ShareResultTransfer;
import com.velreren.share.toast.ToastUtils;

import org.velreren.share.bean.ShareParams;

/**
 * "copylink": puts the share's link on the clipboard.
 */
public class ShareLink extends AbsSharePlatform {

    @Override
    protected boolean checkAndSetArgs(Context context, ShareParams params) {
        // An empty url fails the check, so shareTo returns false and share never runs.
        if (TextUtils.isEmpty(params.getUrl())) {
            return false;
        }
        params.setChannelUrl(params.getUrl());
        return true;
    }

    @Override
    protected void share(Context context, ShareParams params) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(params.getTitle(), params.getChannelUrl()));
        ToastUtils.defaultToast(context.getString(R.string.sns_share_link_copied));
        // Setting the clipboard is the whole share, so success is reported at once.
        ShareResultTransfer.getInstance().transforResult("success");
        ShareBizHelper.finish(context);
    }
}
