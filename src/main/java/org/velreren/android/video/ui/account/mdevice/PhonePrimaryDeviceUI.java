package org.velreren.android.video.ui.account.mdevice;

import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.A_BaseUIPageActivity;
import org.velreren.android.video.ui.account.base.A_BaseUIPage;

/**
 * A page of PhoneAccountActivity's registry that no flow of this app reaches; it has no content
 * of its own (see README).
 */
public class PhonePrimaryDeviceUI extends A_BaseUIPage {

    /**
     * Opens this page with the device info as its data.
     */
    public static void toPrimaryDeviceUI(A_BaseUIPageActivity activity, MdeviceInfo mdeviceInfo) {
        activity.openUIPage(PhoneAccountActivity.UiId.PRIMARYDEVICE.ordinal(), mdeviceInfo);
    }

    @Override
    protected int getContentLayoutId() {
        return 0;
    }
}
