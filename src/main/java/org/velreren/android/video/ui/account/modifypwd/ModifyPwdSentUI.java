package org.velreren.android.video.ui.account.modifypwd;

import org.velreren.android.video.ui.account.base.A_BaseUIPage;

/**
 * A page of PhoneAccountActivity's registry that no flow of this app reaches; it has no content
 * of its own (see README).
 */
public class ModifyPwdSentUI extends A_BaseUIPage {

    @Override
    protected int getContentLayoutId() {
        return 0;
    }
}
