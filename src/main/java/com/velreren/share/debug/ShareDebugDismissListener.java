/*
 * Single-method listener that receives the ShareParams it concerns.
 */
package com.velreren.share.debug;

import org.velreren.share.bean.ShareParams;

public interface ShareDebugDismissListener {
    void onDismiss(ShareParams shareParams);
}
