/*
 * Receives the choice made in the mobile-network dialog; true allows the transfer.
 */
package com.iqiyi.lemon.service.netstate;

public interface OnMobileNetAskListener {
    void onSelected(boolean allowDownloadUpload);
}
