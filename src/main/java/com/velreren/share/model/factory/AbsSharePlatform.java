package com.velreren.share.model.factory;

import android.content.Context;

import org.velreren.share.bean.ShareParams;

/**
 * A share target. checkAndSetArgs checks the params against what the target can send and fills
 * its channel fields; share sends them.
 */
public abstract class AbsSharePlatform {

    protected abstract boolean checkAndSetArgs(Context context, ShareParams params);

    protected abstract void share(Context context, ShareParams params);

    /**
     * Shares when the params fit the target; false, with nothing sent, when they do not.
     */
    public boolean shareTo(Context context, ShareParams params) {
        if (!checkAndSetArgs(context, params)) {
            return false;
        }
        share(context, params);
        return true;
    }
}
