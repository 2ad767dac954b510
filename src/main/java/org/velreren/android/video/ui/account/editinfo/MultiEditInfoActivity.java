/*
 * Hosts the profile completion pages in one FrameLayout, replacing one fragment with the next
 * through addFragment, and owns the saving bar the pages show. A save starts with showLoadingBar
 * and ends with dismissLoadingBar(success, text, listener). That call toasts the text, closes the
 * bar and, on success, lets the drawable play its success state and reach the listener. The name
 * and avatar page gets back presses first.
 */
package org.velreren.android.video.ui.account.editinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.iqiyi.passportsdk.Passport;

import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.dialog.LoadingProgressDialog;
import org.velreren.basecore.widget.tips.ProgressLoadingDrawable;

/**
 * Profile completion after a registration: name and avatar, then gender, then birthday, one
 * page after the other.
 */
public class MultiEditInfoActivity extends AccountBaseActivity {

    private FrameLayout mContainer;
    private LoadingProgressDialog mLoadingBar;
    private ProgressLoadingDrawable mLoadingDrawable;
    private boolean mShowSuccessTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContainer = new FrameLayout(this);
        // The container needs an id for the fragment transactions and for findFragmentById in
        // onBackPressed.
        mContainer.setId(android.R.id.custom);
        setContentView(mContainer);
        // On recreation the fragment manager restores the current page itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            addFragment(new MultiEditInfoNameIconUI(), "MultiEditInfoNameIconUI", false);
        }
    }

    /**
     * Shows the page in place of the current one; with addToBackStack back returns to it.
     */
    public void addFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(mContainer.getId(), fragment, tag);
        if (addToBackStack) {
            ft.addToBackStack(tag);
        }
        // Allowing state loss keeps a replace after onSaveInstanceState from throwing, at the cost
        // that the change may not survive a process restart.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(mContainer.getId());
        // The name and avatar page decides what back does, and the activity does not finish here
        // on its own; other pages get the default behaviour.
        if (current instanceof MultiEditInfoNameIconUI) {
            ((MultiEditInfoNameIconUI) current).onBackPress();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A saving bar; with showSuccessTips the pages hear of a successful save from it.
     */
    public void showLoadingBar(String text, boolean cancelable, boolean showSuccessTips) {
        mShowSuccessTips = showSuccessTips;
        mLoadingDrawable = new ProgressLoadingDrawable();
        mLoadingBar = new LoadingProgressDialog(this);
        mLoadingBar.setIndeterminateDrawable(mLoadingDrawable);
        mLoadingBar.setCancelable(cancelable);
        mLoadingBar.setDisplayedText(text);
        mLoadingBar.show();
        mLoadingDrawable.start();
    }

    /**
     * Ends the saving bar with its result text; a success tells the listener.
     */
    public void dismissLoadingBar(boolean success, String text, ProgressLoadingDrawable.LoadListener listener) {
        if (!TextUtils.isEmpty(text)) {
            Passport.basecore().toast(this, text);
        }
        if (mLoadingBar != null) {
            mLoadingBar.dismiss();
            mLoadingBar = null;
        }
        // The listener is handed over only on success, so a failed save never reaches it. The
        // drawable field is cleared either way, so a second call only toasts.
        if (success && mLoadingDrawable != null) {
            mLoadingDrawable.setLoadListener(listener);
            mLoadingDrawable.loadSuccess(mShowSuccessTips);
        }
        mLoadingDrawable = null;
    }

    @Override
    public void dismissLoadingBar() {
        // This override also closes this class's bar but leaves mLoadingDrawable as it is.
        super.dismissLoadingBar();
        if (mLoadingBar != null) {
            mLoadingBar.dismiss();
            mLoadingBar = null;
        }
    }
}
