/*
 * Gates interflow requests from other apps by checking the calling package's signature. It runs
 * only when the incoming intent carries interflow extras. On a match, the intent's extras are
 * forwarded to PhoneAccountActivity. On a mismatch, TOKEN_FAILED is sent back through
 * InterflowSdk. Game requests get one extra chance: an unknown signature is sent to the server for
 * verification, and then the check runs once more with hasVerified set.
 */
package org.velreren.android.video.ui.account.interflow;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.interflow.InterflowSdk;
import com.iqiyi.passportsdk.interflow.api.InterflowApi;
import com.iqiyi.passportsdk.interflow.core.LoginUISession;
import com.iqiyi.passportsdk.interflow.safe.SignChecker;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;

public class InterflowTransferActivity extends AccountBaseActivity{

    /**
     * Token value sent back to the caller whenever its package signature fails the check.
     */
    public static final String TOKEN_FAILED = "TOKEN_FAILED";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // Without interflow extras nothing is checked and the activity simply closes.
        if (LoginUISession.getInstance().hasAndSetInterflowExtra(intent)) {
            String bizType = PsdkUtils.getStringExtra(intent, "EXTRA_INTERFLOW_BIZ");
            if ("BIZ_GAME".equals(bizType)) {
                checkCallerForGame(intent, false);
                // The return skips the finish below because the game check may wait on a network
                // reply and finishes the activity itself.
                return;
            } else {
                checkCaller(intent);
            }
        }
        // Runs on every non-game path; the game path finishes once its sign check has
        // answered.
        finish(0, 0);
    }

    /**
     * hasVerified is false on the first call and true on the re-run after the server answers, so
     * the recursion goes at most two levels deep.
     */
    private void checkCallerForGame(final Intent intent, boolean hasVerified) {
        String callingPackage = PsdkUtils.getCallingPackageName(this);
        PassportLog.d("InterflowTransferActivity", "checkCallerForGame:" + callingPackage);

        if (!TextUtils.isEmpty(callingPackage) && SignChecker.checkCallerPackageSign(this, callingPackage)) {
            Intent i = new Intent(InterflowTransferActivity.this, PhoneAccountActivity.class);
            // All extras of the original intent are copied, so the caller's parameters reach
            // PhoneAccountActivity unchanged.
            i.putExtras(intent);
            startActivity(i);
            finish(0, 0);
        } else {
            // After a server round the check is not repeated: a second local failure replies
            // TOKEN_FAILED and closes.
            if (hasVerified) {
                InterflowSdk.sendInterflowToken(this, TOKEN_FAILED);
                finish(0, 0);
                return;
            }

            // unknown signature: ask the server to verify it, then check again
            final String packageSign = SignChecker.getPackageSign(Passport.getApplicationContext(), callingPackage);
            final String finalCallingPackage = callingPackage;
            showLoginLoadingBar(getString(R.string.psdk_loading_wait));
            // All three outcomes re-run the check with hasVerified true. Only onSuccess registers
            // the package and sign pair first. Failures and network errors therefore fall into the
            // TOKEN_FAILED branch unless the local check passes.
            InterflowApi.verifyGameSign(callingPackage, packageSign, new RequestCallback() {
                @Override
                public void onSuccess() {
                    SignChecker.addAuthorizedCaller(finalCallingPackage, packageSign);
                    dismissLoadingBar();
                    checkCallerForGame(intent, true);
                }

                @Override
                public void onFailed(String code, String msg) {
                    dismissLoadingBar();
                    checkCallerForGame(intent, true);
                }

                @Override
                public void onNetworkError() {
                    dismissLoadingBar();
                    checkCallerForGame(intent, true);
                }
            });
        }
    }

    /**
     * Unlike the game path, there is no server fallback here: an empty package or failed signature
     * replies TOKEN_FAILED at once.
     */
    private void checkCaller(final Intent intent) {
        String callingPackage = PsdkUtils.getCallingPackageName(this);
        PassportLog.d("InterflowTransferActivity", "callingPackage:" + callingPackage);

        if (!TextUtils.isEmpty(callingPackage) && SignChecker.checkCallerPackageSign(this, callingPackage)) {
            Intent i = new Intent(InterflowTransferActivity.this, PhoneAccountActivity.class);
            i.putExtras(intent);
            startActivity(i);
        } else {
            InterflowSdk.sendInterflowToken(this, TOKEN_FAILED);
        }
    }
}
