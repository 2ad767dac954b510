/*
 * Gives account activities a shared loading dialog, a finish that applies custom transition
 * animations, default no-op page hooks for subclasses to override, and a runtime-permission
 * helper. checkPermission either answers the callback at once or records the request under its
 * code; onRequestPermissionsResult later looks that record up, removes it and reports granted,
 * denied or never-ask-again. The loading dialog is dismissed when the activity is destroyed.
 */
package org.velreren.android.video.ui.account.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import org.velreren.android.video.ui.account.dialog.LoadingProgressDialog;

/**
 * Base of every account activity: the loading bar, finishing with custom animations and the
 * runtime-permission requests of the pages.
 */
public class AccountBaseActivity extends FragmentActivity {

    /**
     * Created lazily on the first showLoginLoadingBar and then reused, so later calls only swap
     * the text and show it again.
     */
    private LoadingProgressDialog mLoadingBar;
    /**
     * Pending permission requests by request code; a second request under the same code replaces
     * the first one's callback.
     */
    private final SparseArray<PermissionRequest> mPermissionRequests = new SparseArray<>();

    public void showLoginLoadingBar(String tips) {
        if (isFinishing()) {
            return;
        }
        if (mLoadingBar == null) {
            mLoadingBar = new LoadingProgressDialog(this);
            mLoadingBar.setIsLoginStyle(true);
            // Back cancels the bar, but touches outside it do not.
            mLoadingBar.setCancelable(true);
            mLoadingBar.setCanceledOnTouchOutside(false);
        }
        mLoadingBar.setDisplayedText(tips);
        mLoadingBar.show();
    }

    public void dismissLoadingBar() {
        if (mLoadingBar != null && mLoadingBar.isShowing()) {
            mLoadingBar.dismiss();
        }
    }

    public void finish(int enterAnim, int exitAnim) {
        // Calling overridePendingTransition right after finish makes the given animations replace
        // the default exit transition.
        finish();
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Pages ask the host to go on with a code check; hosts with such a page override it.
     */
    public void jumpToSmsVerifyPage(Context context, int loginBy, boolean isOpenthirdparty, Bundle transdata) {
    }

    /**
     * Page ids 6000 (verify the phone) and 6001 (verify a new device); hosts with such pages
     * override it.
     */
    public void jumpToPageId(int pageId) {
    }

    public String getRpage() {
        return "";
    }

    /**
     * Answers at once when the permission is held, else asks the user and answers in
     * onRequestPermissionsResult.
     */
    public void checkPermission(String permission, int requestCode, IPermissionCallBack callBack) {
        // Before Android M permissions are granted at install, so the callback hears "granted" at
        // once, synchronously and without a prompt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            callBack.onRequestPermissionsResult(permission, true, false);
            return;
        }
        mPermissionRequests.put(requestCode, new PermissionRequest(permission, callBack));
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequest request = mPermissionRequests.get(requestCode);
        if (request == null) {
            return;
        }
        // Removed before the callback, so a repeated result for the same code is ignored; codes
        // not registered here pass through untouched.
        mPermissionRequests.remove(requestCode);
        if (grantResults.length == 0) {
            // The request was interrupted; nothing was granted or denied.
            request.callBack.onNeverAskAgainChecked(true, false);
            return;
        }
        boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // A denial for which the system no longer offers a rationale is reported as
        // never-ask-again instead of a plain result; a denial that still has a rationale goes to
        // onRequestPermissionsResult with false.
        boolean neverAskAgain = !granted
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, request.permission);
        if (neverAskAgain) {
            request.callBack.onNeverAskAgainChecked(false, true);
        } else {
            request.callBack.onRequestPermissionsResult(request.permission, granted, false);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes, so the dialog is not left attached to a destroyed
        // activity.
        dismissLoadingBar();
        super.onDestroy();
    }

    public interface IPermissionCallBack {
        void onRequestPermissionsResult(String permission, boolean isAllowed, boolean alertForAskNeverShow);

        void onNeverAskAgainChecked(boolean hasCallWithEmptyPermissionArray, boolean ifHasAlwaysDeniedPermission);
    }

    private static class PermissionRequest {
        final String permission;
        final IPermissionCallBack callBack;

        PermissionRequest(String permission, IPermissionCallBack callBack) {
            this.permission = permission;
            this.callBack = callBack;
        }
    }
}
