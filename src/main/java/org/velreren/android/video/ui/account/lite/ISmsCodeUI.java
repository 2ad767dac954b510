package org.velreren.android.video.ui.account.lite;

import android.view.View;

/**
 * A page with the SmsCodeViewHolder's code boxes.
 */
public interface ISmsCodeUI {
    /**
     * All boxes are filled.
     */
    void onSmsCodeFill();

    void onClickRetry();

    void showKeyboard(View view);

    /**
     * A code taken from a received SMS, put into the boxes.
     */
    void onPasteSms(String smsCode);
}
